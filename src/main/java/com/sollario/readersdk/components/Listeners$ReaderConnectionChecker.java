package com.sollario.readersdk.components;

public interface Listeners$ReaderConnectionChecker {
	/**
	 * The result is reported through callbacks, not returned, so checks may complete later.
	 */
	void isConnected();
	void isDisconnected();
}
