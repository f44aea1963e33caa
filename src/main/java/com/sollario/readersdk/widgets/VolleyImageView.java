/*
 * Loads its URL through the Volley ImageLoader inside setImageUrl rather than at layout time. The
 * returned container is kept so a new URL or a detach can cancel the request. Each bitmap that
 * arrives, from the network or from an immediate cache hit, is shown and reported to
 * mResponseObserver, and each error is reported too. A bitmap given to setLocalImageBitmap blocks
 * later response bitmaps and the error image until the next setImageUrl clears it.
 */
package com.sollario.readersdk.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.sollario.readersdk.components.Listeners;

/**
 * A NetworkImageView that reports each load (network or immediate cache hit) to a ResponseObserver, and can show a
 * local bitmap that no URL load overwrites until the next setImageUrl.
 */
public class VolleyImageView extends NetworkImageView {

	protected Listeners.ResponseObserver mResponseObserver;
	protected ImageLoader.ImageContainer mImageContainer;
	protected Bitmap mLocalBitmap;
	/**
	 * Default and error image ids are kept here so the overridden setImageUrl and its listener can
	 * apply them.
	 */
	protected int mDefaultImageId;
	protected int mErrorImageId;

	public VolleyImageView(Context context) {
		super(context);
	}

	public VolleyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setResponseObserver(Listeners.ResponseObserver observer) {
		mResponseObserver = observer;
	}

	public void setLocalImageBitmap(Bitmap bitmap) {
		mLocalBitmap = bitmap;
		super.setImageBitmap(bitmap);
	}

	@Override
	public void setDefaultImageResId(int defaultImage) {
		mDefaultImageId = defaultImage;
		super.setDefaultImageResId(defaultImage);
	}

	@Override
	public void setErrorImageResId(int errorImage) {
		mErrorImageId = errorImage;
		super.setErrorImageResId(errorImage);
	}

	@Override
	public void setImageUrl(String url, ImageLoader imageLoader) {
		// Cleared first, so the response for this new URL is allowed to show.
		mLocalBitmap = null;
		if (mImageContainer != null)
			mImageContainer.cancelRequest();
		mImageContainer = null;
		if (mDefaultImageId != 0)
			super.setImageResource(mDefaultImageId);
		else
			super.setImageBitmap(null);
		// An empty URL only clears the view, as NetworkImageView does.
		if (TextUtils.isEmpty(url))
			return;
		// A cache hit can call onResponse within get, before mImageContainer is assigned.
		mImageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				Bitmap bitmap = response.getBitmap();
				// A null bitmap, as in the immediate call a cache miss gets, leaves the
				// placeholder showing and is not reported.
				if (bitmap == null || mLocalBitmap != null)
					return;
				VolleyImageView.super.setImageBitmap(bitmap);
				if (mResponseObserver != null)
					mResponseObserver.onSuccess(VolleyImageView.this, bitmap);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// The observer still hears of the error even when a local bitmap keeps the error
				// image off.
				if (mErrorImageId != 0 && mLocalBitmap == null)
					VolleyImageView.super.setImageResource(mErrorImageId);
				if (mResponseObserver != null)
					mResponseObserver.onError(VolleyImageView.this, error);
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Loading is done by setImageUrl above; NetworkImageView's own layout-time load would blank the view.
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancelling stops a late response from setting a bitmap on the detached view or reaching
		// the observer.
		if (mImageContainer != null)
			mImageContainer.cancelRequest();
		mImageContainer = null;
		super.onDetachedFromWindow();
	}
}
