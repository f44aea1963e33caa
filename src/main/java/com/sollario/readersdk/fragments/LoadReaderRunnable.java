/*
 * Body of the thread that loadContent starts. It runs loadReader, which builds and commits the
 * reader fragment.
 */
package com.sollario.readersdk.fragments;

class LoadReaderRunnable implements Runnable {

    final Fragment_ReaderContainer container; //==Fragment_ReaderContainer.this

    LoadReaderRunnable(Fragment_ReaderContainer container) {
        this.container = container;
    }

    public void run() {
        container.loadReader();
    }
}
