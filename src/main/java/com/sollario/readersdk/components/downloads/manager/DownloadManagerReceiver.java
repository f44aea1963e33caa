/*
 * Reacts only to the system's download-complete broadcast, looks the download up by id, and on
 * success passes its id, local uri and source uri to downloadComplete. Both public fields have to
 * be set before a broadcast arrives, because they are used without a null check.
 */
package com.sollario.readersdk.components.downloads.manager;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

/**
 * Hands each finished system download to the SollarioDownloadManager (failures arrive through the
 * DownloadObserver).
 */
public class DownloadManagerReceiver extends BroadcastReceiver {

	public DownloadManager mDownloadManager;
	public SollarioDownloadManager mNewsdayDownloadManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction()))
			return;
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		Cursor cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(id));
		if (cursor == null)
			return;
		try {
			// A status other than success, or an id with no row, is ignored.
			if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL)
				mNewsdayDownloadManager.downloadComplete(id, cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)), cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)));
		} finally {
			// The cursor is closed on every path once the query has returned one.
			cursor.close();
		}
	}
}
