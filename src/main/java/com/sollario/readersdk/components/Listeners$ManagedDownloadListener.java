package com.sollario.readersdk.components;

import com.sollario.httputils.DownloaderException;

public interface Listeners$ManagedDownloadListener {

    /**
     * The same args array reaches every callback, carrying caller context.
     */
    void downloadComplete(long download_id, String file_location, Object[] args);
    void progressUpdate(int progress, Object[] args);
    void downloadFailed(Object[] args, DownloaderException e);
}
