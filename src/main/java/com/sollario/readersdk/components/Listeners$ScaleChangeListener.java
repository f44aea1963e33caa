package com.sollario.readersdk.components;

public interface Listeners$ScaleChangeListener {
	/**
	 * Receives the new scale factor as a double.
	 */
	void scaledChanged(double scale);
}
