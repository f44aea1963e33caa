/*
 * Runs each lookup as an anonymous AsyncTask on the thread pool that picks between the cache file
 * and the network, then reports to the listener on the main thread. The instance keeps the last
 * fresh body in mDownloaded between finished and the caller's parse verdict, so
 * fileParsedCorrectly has to be called on the same instance after finished(..., false).
 * fileDidNotParse starts a separate retriever that shares the same listener.
 */
package com.sollario.httputils;

import android.content.Context;
import android.os.AsyncTask;

import com.sollario.readersdk.utils.StaticUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Feed fetcher with a file cache in files/&lt;folder&gt;/&lt;md5(normalizeUrl(url))&gt;.
 * A fresh download is handed to finished(body, false) and only written to the cache once the caller
 * reports fileParsedCorrectly; fileDidNotParse falls back to the cached copy
 * (finished(body, true)) or reports failed(BADDOWNLOAD_NOCACHE).
 * Flags: saveToCache, useCacheOnFailure, cacheFirst (serve the cached copy without fetching).
 */
public class PS_HttpRetrieverV25 {

	public interface HttpRetrieverListenerV25 {
		void cancelled();
		void failed(DownloaderException e);
		void finished(String result, boolean fromFile);
	}

	protected final Context mContext;
	protected final String mUrl, mFolder;
	protected final boolean mSaveToCache, mUseCacheOnFailure, mCacheFirst;
	protected final HttpRetrieverListenerV25 mListener;
	protected String mDownloaded;

	public PS_HttpRetrieverV25(Context context, String url, String folder, boolean saveToCache, HttpRetrieverListenerV25 listener) {
		this(context, url, folder, saveToCache, false, false, listener);
	}

	public PS_HttpRetrieverV25(Context context, String url, String folder, boolean saveToCache, boolean useCacheOnFailure, boolean cacheFirst, HttpRetrieverListenerV25 listener) {
		// The application context outlives any Activity that is passed in, so the background task
		// does not hold on to a screen.
		mContext = context.getApplicationContext();
		mUrl = url;
		mFolder = folder;
		mSaveToCache = saveToCache;
		mUseCacheOnFailure = useCacheOnFailure;
		mCacheFirst = cacheFirst;
		mListener = listener;
	}

	protected static File cacheFile(Context context, String url, String folder) {
		File dir = new File(context.getFilesDir(), folder);
		dir.mkdirs();
		// Equivalent urls share one file because the name is the MD5 of the normalized url, and
		// mkdirs creates the folder on first use.
		return new File(dir, StaticUtils.makeMd5(PS_HttpUtils.normalizeUrl(url)));
	}

	public void execute() {
		// The constructor flags become start's cacheFirst and useCache, and a network fetch is
		// always allowed.
		start(mCacheFirst, mUseCacheOnFailure, true);
	}

	/** Parsing the result failed: serve the cached copy when useCache, else report BADDOWNLOAD_NOCACHE. */
	public void fileDidNotParse(Context context, String url, String folder, boolean saveToCache, boolean useCache, boolean fetch) {
		// Clearing the body first means a later fileParsedCorrectly on this instance writes
		// nothing, so a body that failed to parse never reaches the cache.
		mDownloaded = null;
		// With useCache the new retriever serves the cache file first. With useCache false and
		// fetch true it downloads again and reports any error as is. With both false it reports
		// BADDOWNLOAD_NOCACHE.
		new PS_HttpRetrieverV25(context, url, folder, saveToCache, useCache, useCache, mListener).start(useCache, useCache, fetch);
	}

	/** The caller parsed the result: a fresh download becomes the cached copy. */
	public void fileParsedCorrectly(Context context, String url, String folder, boolean fromDisk) {
		// Only a network body that this instance delivered, and that saveToCache allows, is
		// written; a copy read from disk already is the cache.
		if (fromDisk || !mSaveToCache || mDownloaded == null)
			return;
		FileOutputStream out = null;
		try {
			// Overwrites any earlier cache file. The path comes from the arguments, not from this
			// instance's own url and folder.
			out = new FileOutputStream(cacheFile(context, url, folder));
			out.write(mDownloaded.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}

	protected void start(final boolean cacheFirst, final boolean useCache, final boolean fetch) {
		new AsyncTask<Void, Void, Object[]>() {
			@Override
			protected Object[] doInBackground(Void... params) {
				File cached = cacheFile(mContext, mUrl, mFolder);
				try {
					// With cacheFirst an existing file wins, and no request is made.
					if (cacheFirst && cached.exists())
						return new Object[] { StaticUtils.loadFileAsString(mContext, cached.getAbsolutePath()), true };
					if (fetch)
						try {
							return new Object[] { PS_HttpUtils.get(mUrl), false };
						} catch (DownloaderException e) {
							// A failed fetch ends here only when there is no cache to fall back
							// on; with useCache it drops through to the file check below.
							if (!useCache)
								return new Object[] { e };
						}
					if (useCache && cached.exists())
						return new Object[] { StaticUtils.loadFileAsString(mContext, cached.getAbsolutePath()), true };
				} catch (Exception e) {
					// A file read error is logged and becomes BADDOWNLOAD_NOCACHE below.
					e.printStackTrace();
				}
				// Reached when nothing was served: for example fetch is false and there is no
				// file, or a fetch failed with useCache and no file exists; in that case the
				// network error itself is lost.
				return new Object[] { new DownloaderException(DownloaderException.ERROR.BADDOWNLOAD_NOCACHE) };
			}

			@Override
			protected void onPostExecute(Object[] result) {
				if (mListener == null)
					return;
				// Error results are one-element arrays, so result[1] is read only on the success
				// branch.
				if (result[0] instanceof DownloaderException) {
					mListener.failed((DownloaderException) result[0]);
				} else {
					// Only a network body is kept for fileParsedCorrectly; a cached copy leaves
					// mDownloaded as it was.
					if (!(Boolean) result[1])
						mDownloaded = (String) result[0];
					mListener.finished((String) result[0], (Boolean) result[1]);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
