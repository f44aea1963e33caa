/*
 * Wraps the blocking PS_HttpUtils.get in an AsyncTask and turns its outcome into one of two
 * listener calls.
 */
package com.sollario.httputils;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Fetches a url as text off the main thread; finished(body) or cancelled() on failure, on the main thread.
 */
public class PS_HttpRetriever extends AsyncTask<Void, Void, String> {

	public interface HttpRetrieverListener {
		void finished(String result);
		void cancelled();
	}

	protected final String mUrl;
	protected final HttpRetrieverListener mListener;

	public PS_HttpRetriever(Context context, String url, HttpRetrieverListener listener) {
		mUrl = url;
		mListener = listener;
	}

	public void execute() {
		// The thread pool lets several fetches run at once instead of queueing on AsyncTask's
		// serial default executor.
		executeOnExecutor(THREAD_POOL_EXECUTOR);
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			return PS_HttpUtils.get(mUrl);
		} catch (DownloaderException e) {
			e.printStackTrace();
			// The kind of error is lost here, so the listener only learns of a failure through
			// cancelled().
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (mListener == null)
			return;
		if (result != null)
			mListener.finished(result);
		else
			mListener.cancelled();
	}
}
