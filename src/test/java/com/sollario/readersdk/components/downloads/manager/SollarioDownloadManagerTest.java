/*
 * Exercises two ways SollarioDownloadManager fails a download: a stalled download cancelled by its
 * progress checks, and one whose target path cannot be written. Both use a shared helper that
 * records listener outcomes. Both wait on the main looper for an outcome and then check that the
 * manager no longer tracks the URL.
 */
package com.sollario.readersdk.components.downloads.manager;

import static com.sollario.readersdk.components.DownloadService.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;

import com.sollario.httputils.DownloaderException;
import com.sollario.readersdk.components.DownloadService;
import com.sollario.readersdk.components.Listeners;
import com.sollario.server.ReaderServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SollarioDownloadManagerTest {

	/** Downloads url into target with a listener that records "complete" or the failure's error. */
	static List<Object> download(SollarioDownloadManager manager, String url, String target) {
		Context context = RuntimeEnvironment.getApplication();
		// Receives either "complete" or the DownloaderException.ERROR value; the returned list is
		// polled by waitFor.
		final List<Object> events = new CopyOnWriteArrayList<>();
		manager.download(url, "slow", context.getPackageName() + " slow", new Listeners.ManagedDownloadListener() {
			@Override
			public void progressUpdate(int percent, Object[] extras) {
			}

			@Override
			public void downloadComplete(long id, String localUri, Object[] extras) {
				events.add("complete");
			}

			@Override
			public void downloadFailed(Object[] extras, DownloaderException e) {
				events.add(e.error());
			}
		}, new Object[] { "extras" }, target);
		return events;
	}

	@Test
	public void cancelsADownloadThatMakesNoProgressForTwoChecks() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SollarioDownloadManager manager = new SollarioDownloadManager(context);
		String url = "http://127.0.0.1:8089/slow.pdf";
		// serve is never called in this test, so the request's bytes so far never change.
		List<Object> events = download(manager, url, null);
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		// mCurrentDownloads maps the URL to a DownloadPacket holding the system download id, which
		// leads to the shadow request.
		long id = ((com.sollario.readersdk.components.objects.DownloadPacket) manager.mCurrentDownloads.get(url)).mDownloadId;
		// Marking the request running without adding bytes makes it look active but stalled.
		shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_RUNNING);

		// A 50 ms failure timeout lets the no-progress checks end well inside waitFor's 20 s
		// limit.
		manager.setFailureTimeOut(50);
		waitFor(() -> !events.isEmpty());

		assertEquals(DownloaderException.ERROR.REQUEST_TOO_SLOW, events.get(0));
		assertFalse(manager.isDownloading(url));
		// Cancelling must also remove the request from the system download manager, leaving none.
		assertEquals(0, shadowOf(dm).getRequestCount());
	}

	@Test
	public void aTargetThatCannotBeOpenedFailsTheDownload() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ReaderServer.start();
		SollarioDownloadManager manager = new SollarioDownloadManager(context);
		File target = new File(context.getFilesDir(), "taken/watch.html");
		// Creating a folder under target makes target itself a directory, so it cannot be opened
		// as a file.
		new File(target, "in-the-way").mkdirs();
		List<Object> events = download(manager, "http://127.0.0.1:8089/youtube/watch?v=a", target.getPath());
		// Serving and broadcasting completion makes the manager handle the finished file. That
		// must end in EXCEPTION, because target is a directory.
		DownloadService.serve(true);
		waitFor(() -> !events.isEmpty());

		assertEquals(DownloaderException.ERROR.EXCEPTION, events.get(0));
		assertFalse(manager.isDownloading("http://127.0.0.1:8089/youtube/watch?v=a"));
	}
}
