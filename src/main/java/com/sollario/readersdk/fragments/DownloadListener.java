/*
 * Edition download callback that loadReader hands to the reader. Only completion is acted on: it
 * posts DownloadFinishedRunnable to the container's view so the toast runs on the UI thread. The
 * progress and failure callbacks are empty.
 */
package com.sollario.readersdk.fragments;

import com.sollario.httputils.DownloaderException;
import com.sollario.readersdk.components.Listeners;

class DownloadListener implements Listeners.EditionDownloadListener {

    final Fragment_ReaderContainer container; //==Fragment_ReaderContainer.this

    DownloadListener(Fragment_ReaderContainer container) {
        this.container = container;
    }

    public void editionDownloadFinished() {
        try {
            // The isAdded check stops getView() being used after the fragment is detached. Any
            // other exception, such as a null view, is printed and dropped.
            if (container.isAdded()) {
                container.getView().post(new DownloadFinishedRunnable(this));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateEditionProgress(Integer percentComplete) {
    }

    public void editionDownloadFailed(DownloaderException e) {
    }
}
