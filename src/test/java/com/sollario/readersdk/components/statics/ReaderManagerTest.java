/*
 * Drives ReaderManager's static API against the local test server, with DownloadService serving
 * the system download queue and waitFor pumping the main looper. setUp starts the server and SDK
 * and installs a listener that records edition list results, which most tests reach through
 * listEditions. The tests cover listing editions online and from the cache, and downloading,
 * cancelling and resuming whole editions with their unzip step. They also cover deletion rules for
 * saved editions and pages, sharing links, thumbnails and cached feeds, and the failure paths that
 * reach edition listeners. State lives in ReaderManager statics, so each test relies on setUp
 * running startSdk first.
 */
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

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.sollario.httputils.PS_HttpRetrieverV25;
import com.sollario.readersdk.components.downloads.RequestQueueSingleton;
import com.sollario.readersdk.components.io.SavedReaderContentIO;
import com.sollario.readersdk.components.objects.SavedReaderPage;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ReaderManagerTest {

	Application app;
	String pub;
	/**
	 * Holds either a stub list from editionsDownloaded or the string "failed".
	 */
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
		// Passing true changes nothing, so this cannot restore a network once the active network
		// info has been cleared.
		if (!online)
			shadowOf(cm).setActiveNetworkInfo(null);
	}

	/**
	 * Starts an edition list download, waits for either listener call, and returns ReaderManager's
	 * default edition.
	 */
	EditionStub listEditions() throws Exception {
		ReaderManager.downloadEditions();
		waitFor(() -> !editionEvents.isEmpty());
		return ReaderManager.getDefaultEdition();
	}

	/**
	 * Records every progress percent and every end (finished or the error value), so tests can
	 * assert a single end and the order of progress.
	 */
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
		// Looking up the upper-cased GUID must return the same stub, so edition lookup ignores
		// case.
		assertEquals(first, ReaderManager.findEdition(first.mEditionGuid.toUpperCase()));

		setOnline(false);
		editionEvents.clear();
		// Offline, the list must arrive from the cache during the call itself, because the event
		// is read at once without waitFor.
		ReaderManager.downloadEditions();
		assertEquals(3, ((ArrayList) editionEvents.get(0)).size());

		editionEvents.clear();
		// Still offline, a publication with nothing cached must fail.
		ReaderManager.downloadEditions("not-a-publication");
		assertEquals("failed", editionEvents.get(0));
	}

	@Test
	public void downloadsAWholeEditionUnzipsItAndFinishesOnce() throws Exception {
		EditionStub edition = listEditions();
		Recorder recorder = new Recorder();
		ReaderManager.downloadEdition(edition, recorder);
		// Asking twice for the same edition while it downloads must still produce one finished
		// end.
		ReaderManager.downloadEdition(edition, recorder);
		assertTrue(ReaderManager.isDownloadingEdition(edition.mEditionGuid, pub));
		// serve(true) >= 0 always holds; it serves queued downloads on every poll until an end
		// arrives.
		waitFor(() -> serve(true) >= 0 && !recorder.ends.isEmpty());
		// The short pause gives any second end time to arrive before the single-end check.
		Thread.sleep(200);

		assertEquals(java.util.Collections.singletonList("finished"), recorder.ends);
		// Progress must cross 50 between its first two updates and end at exactly 100.
		assertTrue(recorder.progress.get(0) < 50 && recorder.progress.get(1) > 50);
		assertEquals(100, (int) recorder.progress.get(recorder.progress.size() - 1));
		File folder = new File(app.getFilesDir(), "pdfs/" + pub + "/" + edition.mEditionGuid);
		String page1 = ReaderServer.BASE + "pdf/" + edition.mEditionGuid + "/" + edition.mEditionGuid + "_1.pdf";
		// Unzipped pages are named by the MD5 of their server URL, and the edition's zips folder
		// must be gone afterwards.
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
		// Waits until the manager tracks the zip URL, so the cancel hits a queued system download.
		waitFor(() -> ReaderManager.mDownloadManager.isDownloading(zipUrl));

		// Checked without waitFor, so REQUEST_CANCELLED must reach the listener during the cancel
		// call. serve returning 0 shows the system request was removed too.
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
		// serve(false) completes the zip without broadcasting ACTION_DOWNLOAD_COMPLETE, so the
		// manager never hears of it; exactly one download was queued.
		assertEquals(1, serve(false));

		// A fresh init followed by queryDownloads must find the finished zip in the system
		// download manager and unzip it.
		ReaderManager.init(app);
		ReaderManager.queryDownloads();

		waitFor(() -> ReaderManager.isDownloadedEdition(edition.mEditionGuid));
		File folder = new File(app.getFilesDir(), "pdfs/" + pub + "/" + edition.mEditionGuid);
		assertTrue(folder.list().length > 3);
	}

	@Test
	public void keepsListsAndDeletesSavedEditionsAndPages() throws Exception {
		EditionStub e1 = edition("E1"), e2 = edition("E2");
		String pdf1 = ReaderServer.BASE + "pdf/E1/E1_1.pdf", pdf2 = ReaderServer.BASE + "pdf/E1/E1_2.pdf";
		String thumb1 = app.getString(R.string.urls_getImage) + "h=200&eid=E1&pnum=1&pguid=" + pub;
		// File sizes sum to 100 + 50 + 10 + 7 = 167, the total calculateSizeForDownloads must
		// report.
		File f1 = file("E1", pdf1, 100), f2 = file("E1", pdf2, 50), t1 = file("E1", thumb1, 10), g = file("E2", "x", 7);
		ReaderManager.saveEdition(e1);
		ReaderManager.saveEdition(e2);
		SavedReaderPage page = new SavedReaderPage();
		page.name = "E1 page 1";
		page.editionGuid = "E1";
		page.publicationGuid = pub;
		page.pageNumber = 1;
		page.pdfUrl = pdf1;
		HashMap pages = new HashMap();
		pages.put(page.name, page);
		// Writes the saved-pages map into the file ReaderManager reads, marking page 1 of E1, with
		// pdf1, as a saved page.
		SavedReaderContentIO.saveToFile(app, pages, "savedEditionPages.bodge");
		final List<String> changes = new ArrayList<>();
		ReaderManager.mSavedContentListeners.add(new Listeners.SavedContentListener() {
			@Override
			public void savedPagesChanged() {
				changes.add("pages");
			}

			@Override
			public void savedEditionsChanged() {
				changes.add("editions");
			}
		});

		assertEquals(2, ReaderManager.getSavedEditions().size());
		assertEquals(1, ReaderManager.getSavedPages().size());
		assertEquals(167, ReaderManager.calculateSizeForDownloads());

		// Deleting E1 keeps pdf1, still used by the saved page, and the thumbnail, but removes
		// pdf2.
		ReaderManager.deleteEdition(e1);
		assertTrue(f1.exists() && t1.exists());
		assertFalse(f2.exists());
		assertFalse(ReaderManager.isDownloadedEdition("E1"));

		// Deleting the last saved page removes its PDF, and getSavedPages then returns null, not
		// an empty map.
		ReaderManager.deletePage(page);
		assertFalse(f1.exists());
		assertNull(ReaderManager.getSavedPages());

		ReaderManager.deleteAllEditions();
		assertFalse(g.exists());
		assertFalse(ReaderManager.isDownloadedEdition("E2"));
		assertNull(ReaderManager.getSavedEditions());
		// One listener call per change, in order: editions for deleteEdition, pages for
		// deletePage, editions for deleteAllEditions.
		assertEquals(Arrays.asList("editions", "pages", "editions"), changes);
	}

	EditionStub edition(String guid) {
		EditionStub stub = new EditionStub();
		stub.mEditionGuid = guid;
		stub.mPubGuid = pub;
		stub.mName = guid;
		return stub;
	}

	/**
	 * Writes size zero bytes at the path used for a URL's file in an edition folder: pdfs,
	 * publication, edition, then the MD5 of the URL.
	 */
	File file(String edition, String url, int size) throws Exception {
		File f = new File(app.getFilesDir(), "pdfs/" + pub + "/" + edition + "/" + StaticUtils.makeMd5(url));
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[size]);
		}
		return f;
	}

	/**
	 * Waits for the next started activity, checks that it is a chooser, and returns the text of
	 * the share intent wrapped inside it.
	 */
	String shareText(FragmentActivity activity) throws Exception {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void sharesAShortenedLinkOrTheLongOneWhenTheShortenerFails() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Fragment fragment = new Fragment();
		activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
		EditionStub e1 = edition("E1");

		ReaderManager.doShare(fragment, e1, "3", false);
		String text = shareText(activity);
		// With the working queue the shortener on the test server answers, so the shared text
		// carries a short link under s/.
		assertTrue(text, text.startsWith(app.getString(R.string.share_content) + " " + ReaderServer.BASE + "s/"));

		// Swaps the private mRequestQueue by reflection for a queue whose network throws
		// NoConnectionError on every request, so the shortener call fails.
		Field queue = com.sollario.downloads.RequestQueueSingleton.class.getDeclaredField("mRequestQueue");
		queue.setAccessible(true);
		RequestQueue failing = new RequestQueue(new NoCache(), request -> { throw new NoConnectionError(); });
		failing.start();
		queue.set(RequestQueueSingleton.getInstance(), failing);
		ReaderManager.doShare(fragment, e1, "3", true);
		// When the shortener fails, the long launch link with the edition id is shared instead.
		assertEquals(app.getString(R.string.share_content) + " " + ReaderServer.BASE + "launch.aspx?eid=E1", shareText(activity));
	}

	@Test
	public void savesPageThumbnailsAndFindsCachedFeeds() throws Exception {
		String eguid = listEditions().mEditionGuid;
		String thumb = app.getString(R.string.urls_getImage) + "h=200&eid=" + eguid + "&pnum=2&pguid=" + pub;
		// The thumbnail is saved in the edition folder under the MD5 of its image URL.
		// editionFeedFileExists must find it, while fileExists must not.
		ReaderManager.downloadPageThumbnail(2, pub, eguid);
		File file = new File(app.getFilesDir(), "pdfs/" + pub + "/" + eguid + "/" + StaticUtils.makeMd5(thumb));
		waitFor(() -> serve(true) >= 0 && file.length() > 0);
		assertTrue(ReaderManager.editionFeedFileExists(thumb, eguid, pub));
		assertFalse(ReaderManager.fileExists(thumb));

		String feed = app.getString(R.string.dns_root) + app.getString(R.string.urls_readerPopovers).replace("{EDITION_GUID}", eguid);
		final PS_HttpRetrieverV25[] retriever = new PS_HttpRetrieverV25[1];
		final List<Object> results = new ArrayList<>();
		// On each result the listener records fromFile and passes the same URL and folder back to
		// fileParsedCorrectly.
		retriever[0] = new PS_HttpRetrieverV25(app, feed, "feeds", true, new PS_HttpRetrieverV25.HttpRetrieverListenerV25() {
			@Override
			public void cancelled() {
			}

			@Override
			public void failed(DownloaderException e) {
				results.add(e);
			}

			@Override
			public void finished(String result, boolean fromFile) {
				results.add(fromFile);
				retriever[0].fileParsedCorrectly(app, feed, "feeds", fromFile);
			}
		});
		retriever[0].execute();
		waitFor(() -> !results.isEmpty());
		// false means this first fetch came from the network, not from a saved file.
		assertEquals(false, results.get(0));
		// fileExists must still find the feed when the URL's scheme is written in upper case.
		assertTrue(ReaderManager.fileExists(feed.replace("http://", "HTTP://")));
		assertTrue(ReaderManager.editionFeedFileExists(feed, eguid, pub));
	}

	@Test
	public void reportsAFeedFailureAndAMissingZipToTheEditionsListeners() throws Exception {
		EditionStub unknown = edition("no-such-edition");
		Recorder recorder = new Recorder();
		// An edition the server does not know must end with EXCEPTION and leave nothing
		// downloading.
		ReaderManager.downloadEdition(unknown, recorder);
		waitFor(() -> !recorder.ends.isEmpty());
		assertEquals(DownloaderException.ERROR.EXCEPTION, recorder.ends.get(0));
		assertFalse(ReaderManager.isDownloading());

		EditionStub e1 = edition("E1");
		Recorder unzip = new Recorder();
		ReaderManager.mEditionDownloadListeners.put("E1", new ArrayList(Arrays.asList(unzip)));
		// Calls unzipEdition directly with a hand-built extras array and a zip path that does not
		// exist. The registered listener must get IOEXCEPTION exactly once, and the edition must
		// stop counting as downloading.
		ReaderManager.unzipEdition("/missing/zip", new Object[] { e1, unzip, "/missing/zip", "url", 0L });
		waitFor(() -> !unzip.ends.isEmpty());
		assertEquals(java.util.Collections.singletonList(DownloaderException.ERROR.IOEXCEPTION), unzip.ends);
		assertFalse(ReaderManager.isDownloadingEdition("E1", pub));
	}

	@Test
	public void aFailedUnzipOfAWaitingDownloadStillUnzipsTheNextOne() throws Exception {
		EditionStub good = listEditions(), bad = edition("E1");
		File zip = new File(app.getCacheDir(), "waiting-good"), junk = new File(app.getCacheDir(), "waiting-junk");
		// Copies a real edition zip from the server and writes a junk file that is not a zip, one
		// per waiting entry.
		try (java.io.InputStream in = new java.net.URL(ReaderManager.getEditionZipUrl(good.mEditionGuid, pub)).openStream()) {
			java.nio.file.Files.copy(in, zip.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		try (FileOutputStream out = new FileOutputStream(junk)) {
			out.write("not a zip".getBytes());
		}
		// a stack: the junk entry, pushed last, is unzipped first
		ReaderManager.mWaitingDownloads.add(new Object[] { "edition", zip.getPath(), good.toString(), 1L, "u1" });
		ReaderManager.mWaitingDownloads.add(new Object[] { "edition", junk.getPath(), bad.toString(), 2L, "u2" });

		// A single call must handle both waiting entries: the junk one fails, and the good one
		// after it must still unzip.
		ReaderManager.handleWaitingDownload();

		waitFor(() -> ReaderManager.isDownloadedEdition(good.mEditionGuid));
		assertFalse(ReaderManager.isDownloadedEdition("E1"));
	}
}
