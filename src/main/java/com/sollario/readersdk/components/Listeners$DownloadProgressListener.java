package com.sollario.readersdk.components;

public interface Listeners$DownloadProgressListener {
	/**
	 * Both callbacks carry uniqueId, so one listener can follow several downloads.
	 */
	void downloadProgressUpdate(long length, int totalSize, String uniqueId);
	void failed(long length, String reason, String uniqueId);
}
