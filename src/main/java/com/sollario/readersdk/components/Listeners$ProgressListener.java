package com.sollario.readersdk.components;

public interface Listeners$ProgressListener {
    void finished();
    void interupted();
    /**
     * Three signals: finished, interupted, or progress as a boxed Integer.
     */
    void updateProgress(Integer progress);
}
