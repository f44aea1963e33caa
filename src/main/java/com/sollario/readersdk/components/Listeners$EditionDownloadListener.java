package com.sollario.readersdk.components;

import com.sollario.httputils.DownloaderException;

public interface Listeners$EditionDownloadListener {
	/**
	 * Failure arrives as a DownloaderException. Finishing carries no payload.
	 */
	void updateEditionProgress(Integer progress);
	void editionDownloadFailed(DownloaderException e);
	void editionDownloadFinished();
}
