/*
 * Carries showSpinner onto the UI thread when the reader calls it from another thread, to show the
 * overlay.
 */
package com.sollario.readersdk.fragments;

class SpinnerShowRunnable implements Runnable {

    final SpinnerDisplayListener listener; //==SpinnerDisplayListener.this

    SpinnerShowRunnable(SpinnerDisplayListener listener) {
        this.listener = listener;
    }

    public void run() {
        listener.container.showLoadingSpinner();
    }
}
