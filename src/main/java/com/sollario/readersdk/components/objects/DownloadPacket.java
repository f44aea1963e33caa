/*
 * Plain public-field holder grouping a download id, target file name, progress value and two
 * thread-safe queues.
 */
package com.sollario.readersdk.components.objects;

import java.util.concurrent.ConcurrentLinkedQueue;

public class DownloadPacket {

    public ConcurrentLinkedQueue mExtras;
    public ConcurrentLinkedQueue mListeners;
    public int mProgress;
    public long mDownloadId;
    public String mTargetFileName;

}
