package com.sollario.readersdk.components.downloads.manager;

import static com.sollario.readersdk.components.DownloadService.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;

import com.sollario.httputils.DownloaderException;
import com.sollario.readersdk.components.Listeners;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SollarioDownloadManagerTest {

	@Test
	public void cancelsADownloadThatMakesNoProgressForTwoChecks() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SollarioDownloadManager manager = new SollarioDownloadManager(context);
		final List<Object> events = new CopyOnWriteArrayList<>();
		String url = "http://127.0.0.1:8089/slow.pdf";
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
		}, new Object[] { "extras" }, null);
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		long id = ((com.sollario.readersdk.components.objects.DownloadPacket) manager.mCurrentDownloads.get(url)).mDownloadId;
		shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_RUNNING);

		manager.setFailureTimeOut(50);
		waitFor(() -> !events.isEmpty());

		assertEquals(DownloaderException.ERROR.REQUEST_TOO_SLOW, events.get(0));
		assertFalse(manager.isDownloading(url));
		assertEquals(0, shadowOf(dm).getRequestCount());
	}
}
