/*
 * Takes the url as the first execute argument. Any failure, or data BitmapFactory cannot decode,
 * yields null, so the listener has to handle a null bitmap.
 */
package com.sollario.readersdk.components.downloads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

/**
 * Fetches and decodes one image url off the main thread; finished(bitmap or null) on the main thread.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

	public interface BitmapDownloadedListener {
		void finished(Bitmap bitmap);
	}

	protected final BitmapDownloadedListener mListener;

	public DownloadImageTask(BitmapDownloadedListener listener) {
		mListener = listener;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		try {
			InputStream in = new URL(urls[0]).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				// The stream is closed even when decoding throws.
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (mListener != null)
			mListener.finished(bitmap);
	}
}
