package com.sollario.readersdk.components;

import java.util.ArrayList;

public interface Listeners$SearchUpdateListener {
	/**
	 * isPrimarySearch lets one listener separate primary from other result updates.
	 */
	public void searchResultsChanged(ArrayList results, boolean isPrimarySearch);
	public void searchQueryChanged(String filterText);
}
