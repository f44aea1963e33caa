package com.sollario.downloads.cache;

import com.android.volley.Cache;

public abstract class BufferedDiskBasedCache implements Cache {
    @Override
    public void put(String key, Entry entry) {
        throw null;
    }

	@Override
	public Entry get(String key) {
		throw null;
	}

	public boolean hasEntry(String key) {
		throw null;
	}
}
