package com.sollario.readersdk.components;

public interface Listeners$DeletedSavedContentListener {
	/**
	 * Receives the deleted object together with its list position.
	 */
	void deleteItem(Object obj, int position);
}
