package com.sollario.readersdk.components;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.sollario.readersdk.widgets.VolleyImageView;

public interface Listeners$ResponseObserver {
	/**
	 * Both callbacks name the VolleyImageView, so one observer can serve several views.
	 */
	public void onError(VolleyImageView volleyImageView, VolleyError e);
	public void onSuccess(VolleyImageView volleyImageView, Bitmap callerImageBitmap);
}
