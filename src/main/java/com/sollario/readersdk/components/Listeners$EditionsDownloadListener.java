package com.sollario.readersdk.components;

import java.util.ArrayList;

public interface Listeners$EditionsDownloadListener {
	/**
	 * Only success delivers editions. The failure callback carries no reason.
	 */
	void editionsDownloaded(ArrayList editions);
	void editionsFailed();
}
