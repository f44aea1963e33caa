/*
 * Lets loadReader, running on the load thread, fade out the overlay by handing this to
 * runOnUiThread.
 */
package com.sollario.readersdk.fragments;

class HideLoadingSpinnerRunnable implements Runnable {

    final Fragment_ReaderContainer container; //==Fragment_ReaderContainer.this

    HideLoadingSpinnerRunnable(Fragment_ReaderContainer container) {
        this.container = container;
    }

    public void run() {
        container.hideLoadingSpinner(true);
    }
}
