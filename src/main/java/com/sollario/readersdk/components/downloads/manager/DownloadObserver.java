/*
 * Listens for content changes and turns DownloadManager rows into progress and failure callbacks
 * on a listener. When the change URI ends in a numeric download id, only that download is queried
 * and reported. When the URI ends in my_downloads nothing is reported, and with no URI every
 * download row is scanned. Running downloads yield a rounded percentage, while failed ones, or any
 * whose reason code is 500, yield a failure call carrying that reason.
 */
package com.sollario.readersdk.components.downloads.manager;

import android.app.DownloadManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.sollario.readersdk.components.Listeners.DownloadProgressListener;

public class DownloadObserver extends ContentObserver {

    /**
     * Both fields must be assigned before changes arrive: a null listener makes onChange return at
     * once, while a null manager throws inside the try and the exception is only printed.
     */
    public DownloadProgressListener mProgressListener;
    public DownloadManager mDownloadManager;

    public DownloadObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Forwards with a null URI, so the single-argument form scans all downloads.
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        Cursor cursor = null;
        try {
            if (mProgressListener == null)
                return;
            DownloadManager.Query query = new DownloadManager.Query();
            // An unfiltered query of every download, which is closed and replaced when the URI
            // names a specific id.
            cursor = mDownloadManager.query(query);

            if (cursor == null)
                return;

            if (uri != null) {
                String uriPath = uri.getLastPathSegment();
                if (!(uriPath.equalsIgnoreCase("my_downloads"))) {
                    // Any slash is stripped before parsing; a segment that is not a number throws
                    // NumberFormatException, which the catch prints.
                    long id = Long.parseLong(uriPath.replace("/", ""));
                    query.setFilterById(id);
                    // Re-run the query so the filter applies
                    cursor.close();
                    cursor = mDownloadManager.query(query);
                    if (cursor == null)
                        return;
                    if (cursor.moveToFirst()) {
                        String requestUrl = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
                        int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        String downloadReason = Integer.toString(cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON)));
                        if (downloadStatus == DownloadManager.STATUS_RUNNING) {
                            int bytesSoFar = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            int totalBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            // For example, 2,500 of 10,000 bytes gives 0.25 times 100, which
                            // rounds to 25.
                            int progress = (int) Math.round(((double) bytesSoFar / (double) totalBytes) * 100);
                            mProgressListener.downloadProgressUpdate(id, progress, requestUrl);
                        } else if (downloadStatus == DownloadManager.STATUS_FAILED || "500".equalsIgnoreCase(downloadReason)) {
                            mProgressListener.failed(id, requestUrl, downloadReason);
                        }
                    }
                }
                cursor.close();
                return;
            }
            // The cursor starts before the first row, so moveToNext visits each download once.
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
                String requestUrl = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));

                int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                String downloadReason = Integer.toString(cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON)));

                if (downloadStatus == DownloadManager.STATUS_RUNNING) {
                    int bytesSoFar = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int totalBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    int progress = (int) Math.round(((double) bytesSoFar / (double) totalBytes) * 100);

                    mProgressListener.downloadProgressUpdate(id, progress, requestUrl);
                } else if (downloadStatus == DownloadManager.STATUS_FAILED || "500".equalsIgnoreCase(downloadReason)) {
                    mProgressListener.failed(id, requestUrl, downloadReason);
                }
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closes the cursor when an exception skipped the explicit close calls.
            if (cursor != null)
                cursor.close();
        }

    }
}
