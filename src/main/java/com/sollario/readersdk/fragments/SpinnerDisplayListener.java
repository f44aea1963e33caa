/*
 * Reader callback that drives the container's overlay: hideSpinner and downloadError fade it out,
 * and showSpinner shows it. Each call does nothing once the container is detached. On the main
 * thread it calls the container directly. From another thread it hands a small Runnable to
 * runOnUiThread, since the overlay views may only be changed on the UI thread. A download error
 * only hides the overlay; the error value is never read.
 */
package com.sollario.readersdk.fragments;

import android.os.Looper;

import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.downloads.DownloadErrorHolder;

class SpinnerDisplayListener implements Listeners.PhotoVideoSpinnerDisplayListener {

    final Fragment_ReaderContainer container; //==Fragment_ReaderContainer.this

    SpinnerDisplayListener(Fragment_ReaderContainer container) {
        this.container = container;
    }

    public void hideSpinner() {
        try {
            if (container.isAdded()) {
                if (Looper.getMainLooper().equals(Looper.myLooper())) {
                    container.hideLoadingSpinner(true);
                } else {
                    // A different Runnable is used for each callback, but the hide and error paths
                    // run the same hideLoadingSpinner(true).
                    container.getActivity().runOnUiThread(new SpinnerHideRunnable(this));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showSpinner() {
        try {
            if (container.isAdded()) {
                if (Looper.getMainLooper().equals(Looper.myLooper())) {
                    container.showLoadingSpinner();
                } else {
                    container.getActivity().runOnUiThread(new SpinnerShowRunnable(this));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void downloadError(DownloadErrorHolder.DownloadError error) {
        try {
            if (container.isAdded()) {
                if (Looper.getMainLooper().equals(Looper.myLooper())) {
                    container.hideLoadingSpinner(true);
                } else {
                    container.getActivity().runOnUiThread(new DownloadErrorHideRunnable(this));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
