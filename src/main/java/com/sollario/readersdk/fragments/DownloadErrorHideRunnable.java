/*
 * Runs on the UI thread after a download error is reported off the main thread, and fades out the
 * container's load overlay.
 */
package com.sollario.readersdk.fragments;

class DownloadErrorHideRunnable implements Runnable {

    final SpinnerDisplayListener listener; //==SpinnerDisplayListener.this

    DownloadErrorHideRunnable(SpinnerDisplayListener listener) {
        this.listener = listener;
    }

    public void run() {
        listener.container.hideLoadingSpinner(true);
    }
}
