/*
 * Carries hideSpinner onto the UI thread when the reader calls it from another thread, fading the
 * overlay out.
 */
package com.sollario.readersdk.fragments;

class SpinnerHideRunnable implements Runnable {

    final SpinnerDisplayListener listener; //==SpinnerDisplayListener.this

    SpinnerHideRunnable(SpinnerDisplayListener listener) {
        this.listener = listener;
    }

    public void run() {
        listener.container.hideLoadingSpinner(true);
    }
}
