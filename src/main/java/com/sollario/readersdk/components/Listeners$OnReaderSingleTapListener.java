package com.sollario.readersdk.components;

import android.view.MotionEvent;

public interface Listeners$OnReaderSingleTapListener {
	/**
	 * Receives the raw MotionEvent of a single tap.
	 */
	void onReaderSingleTap(MotionEvent event);
}
