package com.sollario.readersdk.components;

public interface Listeners$OverlayListener {
	/**
	 * Paired calls without arguments. The implementer holds any overlay state.
	 */
	void showOverlay();
	void hideOverlay();
}
