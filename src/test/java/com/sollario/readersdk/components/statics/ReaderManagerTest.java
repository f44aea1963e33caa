package com.sollario.readersdk.components.statics;

import static com.sollario.readersdk.components.DownloadService.serve;
import static com.sollario.readersdk.components.DownloadService.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.sollario.httputils.DownloaderException;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.DownloadService;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.utils.StaticUtils;
import com.sollario.server.ReaderServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ReaderManagerTest {

	Application app;
	String pub;
	final List<Object> editionEvents = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() throws Exception {
		DownloadService.startSdk();
		app = RuntimeEnvironment.getApplication();
		pub = app.getString(R.string.publicationGuid);
		ReaderManager.mEditionsDownloadlistener = new Listeners.EditionsDownloadListener() {
			@Override
			public void editionsDownloaded(ArrayList stubs) {
				editionEvents.add(stubs);
			}

			@Override
			public void editionsFailed() {
				editionEvents.add("failed");
			}
		};
	}

	void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!online)
			shadowOf(cm).setActiveNetworkInfo(null);
	}

	EditionStub listEditions() throws Exception {
		ReaderManager.downloadEditions();
		waitFor(() -> !editionEvents.isEmpty());
		return ReaderManager.getDefaultEdition();
	}

	static class Recorder implements Listeners.EditionDownloadListener {
		final List<Integer> progress = new CopyOnWriteArrayList<>();
		final List<Object> ends = new CopyOnWriteArrayList<>();

		@Override
		public void editionDownloadFinished() {
			ends.add("finished");
		}

		@Override
		public void editionDownloadFailed(DownloaderException e) {
			ends.add(e.error());
		}

		@Override
		public void updateEditionProgress(Integer percent) {
			progress.add(percent);
		}
	}

	@Test
	public void listsEditionsOnlineThenOfflineFromTheCache() throws Exception {
		EditionStub first = listEditions();
		ArrayList online = (ArrayList) editionEvents.get(0);
		assertEquals(3, online.size());
		assertEquals(pub, first.mPubGuid);
		assertEquals(first, ReaderManager.findEdition(first.mEditionGuid.toUpperCase()));

		setOnline(false);
		editionEvents.clear();
		ReaderManager.downloadEditions();
		assertEquals(3, ((ArrayList) editionEvents.get(0)).size());

		editionEvents.clear();
		ReaderManager.downloadEditions("not-a-publication");
		assertEquals("failed", editionEvents.get(0));
	}

	@Test
	public void downloadsAWholeEditionUnzipsItAndFinishesOnce() throws Exception {
		EditionStub edition = listEditions();
		Recorder recorder = new Recorder();
		ReaderManager.downloadEdition(edition, recorder);
		ReaderManager.downloadEdition(edition, recorder);
		assertTrue(ReaderManager.isDownloadingEdition(edition.mEditionGuid, pub));
		waitFor(() -> serve(true) >= 0 && !recorder.ends.isEmpty());
		Thread.sleep(200);

		assertEquals(java.util.Collections.singletonList("finished"), recorder.ends);
		assertTrue(recorder.progress.get(0) < 50 && recorder.progress.get(1) > 50);
		assertEquals(100, (int) recorder.progress.get(recorder.progress.size() - 1));
		File folder = new File(app.getFilesDir(), "pdfs/" + pub + "/" + edition.mEditionGuid);
		String page1 = ReaderServer.BASE + "pdf/" + edition.mEditionGuid + "/" + edition.mEditionGuid + "_1.pdf";
		assertTrue(new File(folder, StaticUtils.makeMd5(page1)).isFile());
		assertFalse(new File(app.getFilesDir(), "zips/" + pub + "/" + edition.mEditionGuid).exists());
		assertTrue(ReaderManager.isDownloadedEdition(edition.mEditionGuid));
		assertFalse(ReaderManager.isDownloading());
		assertTrue(ReaderManager.calculateSizeForEdition(edition) > 0);
	}

	@Test
	public void cancelsAnEditionDownload() throws Exception {
		EditionStub edition = listEditions();
		Recorder recorder = new Recorder();
		ReaderManager.downloadEdition(edition, recorder);
		String zipUrl = ReaderManager.getEditionZipUrl(edition.mEditionGuid, pub);
		waitFor(() -> ReaderManager.mDownloadManager.isDownloading(zipUrl));

		ReaderManager.cancelEditionDownload(edition.mEditionGuid, pub);

		assertEquals(java.util.Collections.singletonList(DownloaderException.ERROR.REQUEST_CANCELLED), recorder.ends);
		assertFalse(ReaderManager.isDownloadingEdition(edition.mEditionGuid, pub));
		assertEquals(0, serve(true));
	}

	@Test
	public void resumesTheUnzipOfAZipFinishedWhileTheAppWasGone() throws Exception {
		EditionStub edition = listEditions();
		ReaderManager.downloadEdition(edition, new Recorder());
		String zipUrl = ReaderManager.getEditionZipUrl(edition.mEditionGuid, pub);
		waitFor(() -> ReaderManager.mDownloadManager.isDownloading(zipUrl));
		assertEquals(1, serve(false));

		ReaderManager.init(app);
		ReaderManager.queryDownloads();

		waitFor(() -> ReaderManager.isDownloadedEdition(edition.mEditionGuid));
		File folder = new File(app.getFilesDir(), "pdfs/" + pub + "/" + edition.mEditionGuid);
		assertTrue(folder.list().length > 3);
	}
}
