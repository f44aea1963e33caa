/*
 * Used by onActivityCreated when it runs off the main thread, to call showLoadingSpinner on the UI
 * thread.
 */
package com.sollario.readersdk.fragments;

class ShowLoadingSpinnerRunnable implements Runnable {

    final Fragment_ReaderContainer container; //==Fragment_ReaderContainer.this

    ShowLoadingSpinnerRunnable(Fragment_ReaderContainer container) {
        this.container = container;
    }

    public void run() {
        container.showLoadingSpinner();
    }
}
