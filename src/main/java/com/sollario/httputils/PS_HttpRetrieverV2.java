/*
 * Works like the plain retriever, but the DownloaderException travels on to the listener, so it
 * can see the failure kind and the HTTP status.
 */
package com.sollario.httputils;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Fetches a url as text off the main thread; finished(body) or failed(error), on the main thread.
 */
public class PS_HttpRetrieverV2 extends AsyncTask<Void, Void, Object> {

	public interface HttpRetrieverListenerV2 {
		void cancelled();
		void failed(DownloaderException e);
		void finished(String result);
	}

	protected final String mUrl;
	protected final HttpRetrieverListenerV2 mListener;

	public PS_HttpRetrieverV2(Context context, String url, HttpRetrieverListenerV2 listener) {
		mUrl = url;
		mListener = listener;
	}

	public void execute() {
		executeOnExecutor(THREAD_POOL_EXECUTOR);
	}

	@Override
	protected Object doInBackground(Void... params) {
		try {
			return PS_HttpUtils.get(mUrl);
		} catch (DownloaderException e) {
			// Returning the exception as the task's result carries it to the main thread, where
			// onPostExecute tells it apart from a body by its type.
			return e;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if (mListener == null)
			return;
		if (result instanceof String)
			mListener.finished((String) result);
		else
			mListener.failed((DownloaderException) result);
	}
}
