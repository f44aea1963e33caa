package com.sollario.readersdk.components.downloads;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.sollario.downloads.cache.BufferedDiskBasedCache;
import com.sollario.downloads.cache.CacheEntryRequest;
import com.sollario.images.ImageHandler;

import java.io.File;

/**
 * The app's one Volley queue (also reached as com.sollario.downloads.RequestQueueSingleton), with a
 * permanent cache of feeds known to be good, used when offline or when a fetch fails.
 */
public class RequestQueueSingleton extends com.sollario.downloads.RequestQueueSingleton {

	public interface DownloadListener {
		void onAddedToDownloadQueue();
		void onSuccess(String url, boolean fromCache, Cache.Entry entry);
		void onFailure(String url, DownloadErrorHolder.DownloadError error, int httpStatus);
	}

	protected BufferedDiskBasedCache mPermCache;
	protected ImageLoader mImageLoader;
	protected Context mApplication;

	protected RequestQueueSingleton() {}

	public static synchronized RequestQueueSingleton getInstance() {
		if (mInstance == null)
			mInstance = new RequestQueueSingleton();
		return (RequestQueueSingleton) mInstance;
	}

	/** Once per application (a test's new Application gets a new queue). */
	public synchronized void initaliseMeOnce(Context context, String cacheDir) {
		if (mRequestQueue != null && mApplication == context.getApplicationContext())
			return;
		if (mRequestQueue != null)
			mRequestQueue.stop();
		mApplication = context.getApplicationContext();
		mRequestQueue = new RequestQueue(new DiskBasedCache(new File(cacheDir, "volley"), 20 * 1024 * 1024), new BasicNetwork(new HurlStack()));
		mRequestQueue.start();
		mPermCache = new BufferedDiskBasedCache(new File(cacheDir, "permanent"), 50 * 1024 * 1024);
		final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>(40);
		mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return bitmaps.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				bitmaps.put(url, bitmap);
			}
		});
		ImageHandler.getInstance().init(context, new BufferedDiskBasedCache(new File(cacheDir, "images"), 50 * 1024 * 1024));
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	/** GET through the queue (its own HTTP cache first); addHeaders sends the feed headers. Callbacks on the main thread. */
	public void download(Context context, String url, boolean addHeaders, final DownloadListener listener) {
		Cache.Entry cached = mRequestQueue.getCache().get(url);
		final boolean fromCache = cached != null && !cached.refreshNeeded();
		Request request = new CacheEntryRequest(url, addHeaders, new CacheEntryRequest.CacheEntrySuccessListener() {
			@Override
			public void onSuccess(String url, Cache.Entry entry) {
				listener.onSuccess(url, fromCache, entry);
			}
		}, new CacheEntryRequest.CacheEntryFailureListener() {
			@Override
			public void onErrorSFResponse(String url, CacheEntryRequest sf, VolleyError error) {
				listener.onFailure(url, DownloadErrorHolder.volleyErrorToDownloadError(error), error.networkResponse != null ? error.networkResponse.statusCode : 0);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		addToRequestQueue(request);
		listener.onAddedToDownloadQueue();
	}

	public Cache.Entry getPermCacheEntry(String url) {
		return mPermCache.get(url);
	}

	/** The entry parsed: keep it as the permanent copy of the url. */
	public void fileWasGood(String url, Cache.Entry entry) {
		if (entry != null)
			mPermCache.put(url, entry);
	}

	/** The entry did not parse: drop it from both caches. */
	public void fileWasBad(String url) {
		mRequestQueue.getCache().remove(url);
		mPermCache.remove(url);
	}
}
