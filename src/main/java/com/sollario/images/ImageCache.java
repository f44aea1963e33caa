/*
 * Abstract holder of an LRU memory cache and a list that BitmapWorkerTask locks before reading.
 */
package com.sollario.images;

import android.support.v4.util.LruCache;

import java.util.ArrayList;

public abstract class ImageCache {
	public LruCache mMemoryCache;
	public ArrayList mIgnoredRecycler;
}
