package com.sollario.readersdk.components;

public interface Listeners$SavedContentListener {
	/**
	 * Separate callbacks for saved pages and saved editions, neither carrying data.
	 */
	void savedPagesChanged();
	void savedEditionsChanged();
}
