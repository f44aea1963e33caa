/*
 * Posted to the container's view when an edition download finishes. On the UI thread it shows a
 * short completion toast, and does nothing if the fragment has lost its activity by then.
 */
package com.sollario.readersdk.fragments;

import android.widget.Toast;

import com.sollario.readersdk.R;

class DownloadFinishedRunnable implements Runnable {

    final DownloadListener listener; //==DownloadListener.this

    DownloadFinishedRunnable(DownloadListener listener) {
        this.listener = listener;
    }

    public void run() {
        if (listener.container.getActivity() == null) {
            return;
        }
        Toast.makeText(listener.container.getActivity(), listener.container.getString(R.string.reader_complete), Toast.LENGTH_SHORT).show();

        listener.container.getResources().getBoolean(R.bool.enableInfinityReader);
    }
}
