/*
 * Callback type for publishing a Volley cache entry under a URL key.
 */
package com.sollario.downloads.interfaces;

import com.android.volley.Cache;

public interface Listeners {
	public interface CacheListener {
		public void cacheEntry(Cache.Entry entry, String url);
	}
}
