package com.sollario.readersdk.components;

public interface Listeners$EditionsListener {
	/**
	 * Every callback receives only the edition GUID, never an edition object.
	 */
	void downloadStarted(String editionGuid);
	void editionFinished(String editionGuid);
	void editionDeleted(String editionGuid);
}
