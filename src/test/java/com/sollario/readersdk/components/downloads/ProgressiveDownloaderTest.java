/*
 * Runs ProgressiveDownloader end to end against the local test server, with DownloadService
 * playing the system download service. The test first lists editions through ReaderManager, then
 * downloads and parses the first edition's page feed. It hands the parsed groups to a
 * ProgressiveDownloader whose fields it sets directly. Page 1 is queued beforehand on the shared
 * download manager and held back, so the downloader meets a page already in flight. The test then
 * releases that page and checks that completion comes only after page 1 is on disk, and that
 * popovers and their assets were saved.
 */
package com.sollario.readersdk.components.downloads;

import static com.sollario.readersdk.components.DownloadService.serve;
import static com.sollario.readersdk.components.DownloadService.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.volley.Cache;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.DownloadService;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.downloads.parsers.EditionPageGroupParser;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.ReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.utils.StaticUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ProgressiveDownloaderTest {

	/**
	 * Mixed list: Integers come from progress updates and Strings from completion or failure,
	 * which the waits tell apart by type.
	 */
	final List<Object> events = new CopyOnWriteArrayList<>();

	@Test
	public void downloadsPagesPopoversAndAssetsOneByOne() throws Exception {
		DownloadService.startSdk();
		Application app = RuntimeEnvironment.getApplication();
		String pub = app.getString(R.string.publicationGuid);
		// Filled in order by the nested callbacks: index 0 is the first EditionStub and index 1
		// the parsed page groups, so a size of 2 means both steps ran.
		final ArrayList<Object> parsed = new ArrayList<>();
		ReaderManager.mEditionsDownloadlistener = new Listeners.EditionsDownloadListener() {
			@Override
			public void editionsDownloaded(ArrayList stubs) {
				EditionStub edition = (EditionStub) stubs.get(0);
				parsed.add(edition);
				// Each callback starts the next step: the editions list triggers the download of
				// the edition's pages feed, and its body goes to the parser.
				RequestQueueSingleton.getInstance().download(app, ReaderManager.getEditionPagesUrl(edition), true, new RequestQueueSingleton.DownloadListener() {
					@Override
					public void onAddedToDownloadQueue() {
					}

					@Override
					public void onSuccess(String url, boolean fromCache, Cache.Entry entry) {
						EditionPageGroupParser parser = new EditionPageGroupParser();
						parser.listener = new Listeners.EditionParserListener() {
							@Override
							public void editionParsed(ArrayList groups, int scrollPosition) {
								parsed.add(groups);
							}

							@Override
							public void editionParseFailed() {
							}
						};
						// The cached entry's raw bytes are parsed as a string; results arrive
						// through the listener assigned just above, so it must be set before
						// execute.
						parser.execute(new String(entry.data));
					}

					@Override
					public void onFailure(String url, DownloadErrorHolder.DownloadError error, int status) {
					}
				});
			}

			@Override
			public void editionsFailed() {
			}
		};
		ReaderManager.downloadEditions();
		waitFor(() -> parsed.size() == 2);
		EditionStub edition = (EditionStub) parsed.get(0);
		ArrayList groups = (ArrayList) parsed.get(1);
		// groups nests three deep (group, then a page list, then a page); this takes the first
		// page of the first list of the first group.
		ReaderPage page1 = (ReaderPage) ((ArrayList) ((ArrayList) groups.get(0)).get(0)).get(0);

		ProgressiveDownloader downloader = new ProgressiveDownloader();
		downloader.editionGuid = edition.mEditionGuid;
		downloader.publicationGuid = pub;
		// folderPath must end with a slash because file paths are formed by appending the MD5 of a
		// URL, as page1Path shows.
		downloader.folderPath = app.getFilesDir() + "/pdfs/" + pub + "/" + edition.mEditionGuid + "/";
		String page1Path = downloader.folderPath + StaticUtils.makeMd5(page1.pdfUrl);
		downloader.pageGroups = groups;
		downloader.mApplication = app;
		downloader.mListener = new Listeners.ProgressiveDownloadListener() {
			@Override
			public void progressiveDownloadComplete() {
				// Records whether page 1's file existed when completion fired, so finishing
				// without waiting for the held page becomes a distinct event.
				events.add(new File(page1Path).exists() ? "complete" : "complete before page 1");
			}

			@Override
			public void progressiveDownloadUpdate(int progress) {
				events.add(progress);
			}

			@Override
			public void ProgressiveDownloadFailed() {
				events.add("failed");
			}
		};
		// page 1 is already being fetched for the page on screen, and the device holds that download back for now
		DownloadService.held.add(page1.pdfUrl);
		// Queues page 1 through the shared manager into the same path the downloader would use, so
		// the downloader finds that URL already downloading.
		ReaderManager.mDownloadManager.download(page1.pdfUrl, "page 1", "page 1", null, new Object[] { page1Path, page1.pdfUrl }, page1Path);
		downloader.downloadPages();
		// serve(true) >= 0 always holds; it serves the queue on every poll. This wait ends once
		// the downloader's current URL is page 1, or as soon as any end string arrives.
		waitFor(() -> serve(true) >= 0 && (page1.pdfUrl.equals(downloader.currentUrl) || events.stream().anyMatch(e -> e instanceof String)));
		DownloadService.held.clear();
		// After the hold is cleared, page 1 gets served too, and serving goes on until completion
		// or failure.
		waitFor(() -> serve(true) >= 0 && (events.contains("complete") || events.contains("failed")));

		assertEquals("complete", events.get(events.size() - 1));
		// A progress update of 0 must have been reported; the Integer is autoboxed, so it matches
		// an Integer event, not a String.
		assertTrue(events.contains(0));
		assertTrue(new File(page1Path).length() > 0);
		// The popovers feed URL is the DNS root plus the readerPopovers template with the edition
		// GUID filled in.
		String popovers = app.getString(R.string.dns_root) + app.getString(R.string.urls_readerPopovers).replace("{EDITION_GUID}", edition.mEditionGuid);
		assertTrue(ReaderManager.fileExists(popovers));
		// popoverList is read with valueAt, so its first value is a list of popover item URLs.
		// Each saved item is named by the MD5 of its URL, as assets are.
		String item = (String) ((ArrayList) downloader.mPopoverDownloader.popoverList.valueAt(0)).get(0);
		assertTrue(new File(downloader.folderPath + StaticUtils.makeMd5(item)).length() > 0);
		String asset = (String) downloader.mPopoverDownloader.assetsList.get(0);
		assertTrue(new File(downloader.folderPath + StaticUtils.makeMd5(asset)).length() > 0);
	}
}
