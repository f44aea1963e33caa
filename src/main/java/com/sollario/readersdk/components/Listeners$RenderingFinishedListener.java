package com.sollario.readersdk.components;

public interface Listeners$RenderingFinishedListener {
	/**
	 * A single callback without arguments, signalling that rendering finished.
	 */
	void renderingFinished();

}
