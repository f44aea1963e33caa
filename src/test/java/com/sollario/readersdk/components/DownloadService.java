package com.sollario.readersdk.components;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.sollario.server.ReaderServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Test side of the system download service, which Robolectric's DownloadManager does not run:
 * fetches each enqueued request into its destination, reports half-way progress, marks it
 * successful and (if asked) broadcasts ACTION_DOWNLOAD_COMPLETE. Also the common test start.
 */
public final class DownloadService {

	/** URL endings that the device holds back: serve leaves their downloads pending. */
	public static final Set<String> held = ConcurrentHashMap.newKeySet();

	/** Server up, then ReaderManager.init. */
	public static void startSdk() throws Exception {
		ReaderServer.start();
		held.clear();
		com.sollario.readersdk.components.statics.ReaderManager.init(RuntimeEnvironment.getApplication());
	}

	/** Serves every enqueued, not yet served download; returns how many. */
	public static int serve(boolean broadcast) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor cursor = dm.query(new DownloadManager.Query());
		int served = 0;
		while (cursor.moveToNext()) {
			long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
			DownloadManager.Request request = shadowOf(dm).getRequest(id);
			ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
			if (shadow.getStatus() == DownloadManager.STATUS_SUCCESSFUL || held.stream().anyMatch(shadow.getUri().toString()::endsWith))
				continue;
			File file = new File(context.getCacheDir(), "system-downloads/" + id);
			file.getParentFile().mkdirs();
			long length = 0;
			try (InputStream in = new URL(shadow.getUri().toString()).openStream(); FileOutputStream out = new FileOutputStream(file)) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; length += n)
					out.write(buf, 0, n);
			}
			request.setDestinationUri(Uri.fromFile(file));
			shadow.setTotalSize(length);
			shadow.setBytesSoFar(length / 2);
			shadow.setStatus(DownloadManager.STATUS_RUNNING);
			context.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/" + id), null);
			shadow.setBytesSoFar(length);
			shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
			if (broadcast)
				context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
			served++;
		}
		cursor.close();
		return served;
	}

	/** Runs the main looper until the condition holds (20 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(10);
		}
	}
}
