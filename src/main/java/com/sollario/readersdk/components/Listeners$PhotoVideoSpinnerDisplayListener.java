package com.sollario.readersdk.components;

import com.sollario.readersdk.components.downloads.DownloadErrorHolder$DownloadError;

public interface Listeners$PhotoVideoSpinnerDisplayListener {
	void showSpinner();
	void hideSpinner();
	/**
	 * Errors arrive separately from hideSpinner, so implementers choose whether to hide.
	 */
	void downloadError(DownloadErrorHolder$DownloadError downloadError);
}
