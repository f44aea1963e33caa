package com.sollario.downloads.cache;

import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;

/**
 * Disk cache of Volley entries that keeps them whatever their TTLs (the permanent feed cache and
 * the image handler's local cache).
 */
public class BufferedDiskBasedCache extends DiskBasedCache {

	public BufferedDiskBasedCache(File rootDirectory, int maxCacheSizeInBytes) {
		super(rootDirectory, maxCacheSizeInBytes);
		initialize();
	}

	public synchronized boolean hasEntry(String key) {
		return key != null && get(key) != null;
	}
}
