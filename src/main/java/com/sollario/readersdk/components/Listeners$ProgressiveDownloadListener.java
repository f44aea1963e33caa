package com.sollario.readersdk.components;

public interface Listeners$ProgressiveDownloadListener {

    void progressiveDownloadComplete();
    void progressiveDownloadUpdate(int progress);
    /**
     * Java is case-sensitive, so implementations must match this capitalised name exactly.
     */
    void ProgressiveDownloadFailed();

}
