package com.sollario.readersdk.components;

public interface Listeners$PDFChangeListener {
	void moved();
	/**
	 * onMove alone returns a value. The other methods are notifications.
	 */
	boolean onMove();
	void tapped();
	
	void scaleBegin();
	void scaleChange();
}
