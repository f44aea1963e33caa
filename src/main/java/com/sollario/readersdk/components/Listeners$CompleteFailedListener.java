package com.sollario.readersdk.components;

/**
 * Two outcomes, complete or failed, neither carrying a payload.
 */
public interface Listeners$CompleteFailedListener {
	void complete();
	void failed();
}
