/*
 * Robolectric tests that run Fragment_ReaderContainer inside FragmentHolderActivity. Each test
 * calls open, which injects flags and recording listeners before the container attaches, waits for
 * its load thread and page adapter, and returns the inner Fragment_Infinity_Reader. The test then
 * works the pager, navigation bar, menu, thumbnails, lifecycle or configuration, and checks the
 * recorded page changes, overlay and progress events, saved pages, toasts and started intents.
 * waitFor is the shared clock: it advances the main looper and calls DownloadService.serve(true)
 * between checks, so background downloads move forward only while a test waits. Before each test,
 * startSdk starts the SDK and clears ReaderManager.mEditionPageTimeStamp.
 */
package com.sollario.readersdk.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.soldebex.pdf.PDFViewCtrl;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.DownloadService;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.activity.FragmentHolderActivity;
import com.sollario.readersdk.components.io.SavedReaderContentIO;
import com.sollario.readersdk.components.objects.DownloadPacket;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.ReaderAdvert;
import com.sollario.readersdk.components.objects.ReaderPage;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.fragments.infinity.Fragment_InfinityDPS;
import com.sollario.readersdk.utils.StaticUtils;
import com.sollario.readersdk.fragments.infinity.Fragment_Infinity_Reader;
import com.sollario.readersdk.fragments.subsections.Fragment_Advert;
import com.sollario.readersdk.fragments.subsections.Fragment_EditionArchive;
import com.sollario.readersdk.widgets.PageNavigation;
import com.sollario.readersdk.widgets.ReaderActionView;
import com.sollario.readersdk.widgets.V3_PDFViewCtrl;
import com.sollario.server.ReaderServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ReaderContainerTest {

	/**
	 * Edition ids used as ReaderManager map keys and in the extras; pdfFile builds every path
	 * under EDITION_1.
	 */
	static final String EDITION_1 = "3f2a9c10-5b7d-4e21-8c44-1a2b3c4d5e01";
	static final String EDITION_3 = "3f2a9c10-5b7d-4e21-8c44-1a2b3c4d5e03";

	/**
	 * Set by the lifecycle callback in open, so it always points at the container attached most
	 * recently; a second open in the same test replaces it.
	 */
	Fragment_ReaderContainer container;
	/**
	 * pageChanges and advertsSeen are appended together in mPageChangeListener, so the same index
	 * in each list belongs to the same callback.
	 */
	final List<Integer> pageChanges = new ArrayList<>();
	final List<ReaderAdvert> advertsSeen = new ArrayList<>();
	/**
	 * Read by the advert interface each time the container asks, so a test must assign it before
	 * open; it stays null otherwise.
	 */
	ReaderAdvert[] adverts;
	final List<String> overlay = new ArrayList<>();
	/**
	 * Progressive download callbacks in order: each update adds its percent, completion adds 100
	 * and failure adds -1.
	 */
	final List<Integer> progress = new ArrayList<>();
	/**
	 * Copied into useProgressiveDownload at pre-attach, so it only takes effect if set before
	 * open.
	 */
	boolean progressive;
	/**
	 * Kept so tests can drive configuration changes and pause, stop and destroy after open.
	 */
	ActivityController<FragmentHolderActivity> controller;

	@Before
	public void startSdk() throws Exception {
		DownloadService.startSdk();
		// Without this, a page timestamp left by an earlier test could move the pager when the
		// same edition opens.
		ReaderManager.mEditionPageTimeStamp = null;
	}

	/**
	 * A four-page stub under the app's publication guid; the page count is held as a string.
	 */
	static EditionStub edition(String guid) {
		EditionStub stub = new EditionStub();
		stub.mEditionGuid = guid;
		stub.mPubGuid = RuntimeEnvironment.getApplication().getString(R.string.publicationGuid);
		stub.mName = "Edition";
		stub.mPageCount = "4";
		return stub;
	}

	/**
	 * Polls condition until it is true, failing after about 20 seconds of wall time. Each round
	 * advances the main looper by 50 ms of scheduler time, serves pending downloads and sleeps 20
	 * ms so worker threads can run. Exceptions from condition propagate.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline uses the real clock because idleFor moves only Robolectric's simulated
		// time.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			DownloadService.serve(true);
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(20);
		}
		// Drains anything the last serve or check posted, so the caller's assertions see settled
		// views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the reader as the app does: FragmentHolderActivity with loadThisFragment, fields set before attach. */
	Fragment_Infinity_Reader open(Bundle extras) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHolderActivity.class);
		intent.putExtra(FragmentHolderActivity.FRAGMENT_CLASS, Fragment_ReaderContainer.class.getName());
		intent.putExtras(extras);
		controller = Robolectric.buildActivity(FragmentHolderActivity.class, intent);
		// Registered before setup so the callback sees the container before its own lifecycle
		// methods run and can read these fields; false keeps child managers out, so nested
		// fragments are not hooked.
		controller.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentPreAttached(FragmentManager fm, Fragment f, Context context) {
				// Only the container is configured; the reader and page fragments pass through
				// untouched.
				if (f instanceof Fragment_ReaderContainer) {
					container = (Fragment_ReaderContainer) f;
					// With the internal bar, menu and spinners on, the tests find PageNavigation,
					// the toolbar menu and the load overlay inside the container's own views.
					container.useInternalNavigationBar = true;
					container.useInternalMenu = true;
					container.useInternalProgressSpinners = true;
					container.useProgressiveDownload = progressive;
					container.mProgressDownloadListener = new Listeners.ProgressiveDownloadListener() {
						public void progressiveDownloadComplete() {
							progress.add(100);
						}

						public void progressiveDownloadUpdate(int percent) {
							progress.add(percent);
						}

						public void ProgressiveDownloadFailed() {
							progress.add(-1);
						}
					};
					container.mOverlayListener = new Listeners.OverlayListener() {
						public void showOverlay() {
							overlay.add("show");
						}

						public void hideOverlay() {
							overlay.add("hide");
						}
					};
					// Records the one-based? no: the pager position as given, plus the advert or
					// null for that position.
					container.mPageChangeListener = (position, advert) -> {
						pageChanges.add(position);
						advertsSeen.add(advert);
					};
					// Returns the field's value at call time rather than a copy taken here.
					container.setAdvertInterface(() -> adverts);
				}
			}
		}, false);
		controller.setup();
		// mLoadThread may be assigned after setup returns, so wait for it first and then join so
		// the load has finished before the pager is checked.
		waitFor(() -> container.mLoadThread != null);
		container.mLoadThread.join();
		// At least one page must be in the adapter; the tests assert exact counts afterwards.
		waitFor(() -> container.readerFragment != null && container.readerFragment.pageAdapter != null && container.readerFragment.pageAdapter.getCount() > 0);
		return container.readerFragment;
	}

	/**
	 * The edition stub goes in as a parcelable under the key "edition".
	 */
	static Bundle editionArgs(String guid) {
		Bundle extras = new Bundle();
		extras.putParcelable("edition", edition(guid));
		return extras;
	}

	@Test
	public void opensTheEditionAndASwipeMovesPageThumbnailsAndListener() throws Exception {
		Fragment_Infinity_Reader reader = open(editionArgs(EDITION_1));
		// In portrait each of the four pages is its own pager item.
		assertEquals(4, reader.pageAdapter.getCount());
		assertEquals("Edition", ((FragmentHolderActivity) container.getActivity()).getSupportActionBar().getTitle());
		waitFor(() -> ReaderManager.mSections.get(EDITION_1) != null);
		View loadOverlay = container.getView().findViewById(R.id.readerView_loadOverlay);
		// The load overlay goes GONE once loading is done; the first overlay event must be show
		// and the last hide.
		waitFor(() -> loadOverlay.getVisibility() == View.GONE);
		assertEquals("show", overlay.get(0));
		assertEquals("hide", overlay.get(overlay.size() - 1));

		ViewPager pager = (ViewPager) reader.getView().findViewById(R.id.readerFragment_pager);
		pager.setCurrentItem(2);
		// Idling delivers the page-change callbacks that setCurrentItem posted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, reader.mHorizontalPageNumber);
		assertEquals(2, reader.thumbnailGroupAdapter.selectedGroup);
		assertEquals(Integer.valueOf(2), pageChanges.get(pageChanges.size() - 1));
		PageNavigation nav = (PageNavigation) reader.getView().findViewById(R.id.readerFragment_pageNavigation);
		// Pager index 2 is shown one-based: index 2 of 4 pages reads "3 / 4".
		assertEquals("3 / 4", nav.pageNumber.getText().toString());

		// PDF documents load asynchronously, so wait until some page view has one and use the
		// first.
		waitFor(() -> pdfViews(reader.getView()).stream().anyMatch(v -> v.getDoc() != null));
		V3_PDFViewCtrl page = pdfViews(reader.getView()).stream().filter(v -> v.getDoc() != null).findFirst().get();
		double fitted = page.getZoom();
		// Zoom limits 1x-6x, relative to the fitted zoom (at least 1 for the upper limit).
		page.setZoom(fitted / 10);
		// A tenth of the fitted zoom is below the lower limit, so the zoom clamps back up to
		// exactly the fitted value.
		assertEquals(fitted, page.getZoom(), 1e-6);
		page.setZoom(fitted * 20);
		// Twenty times is past the upper limit, which is 6 × max(fitted, 1): fitted 0.5 gives 6,
		// fitted 2 gives 12.
		assertEquals(6 * Math.max(fitted, 1), page.getZoom(), 1e-6);
	}

	@Test
	public void aWidePageInPortraitIsFittedToWidth() throws Exception {
		Fragment_Infinity_Reader reader = open(editionArgs(EDITION_1));
		// page 4, not yet shown, is a wide spread already on disk
		File file = pdfFile(page(reader, 3));
		// The reader's folder may not exist yet when the file is written ahead of the download.
		file.getParentFile().mkdirs();
		// A one-page 1200 × 800 point PDF written with PDFBox at the path pdfFile computes for
		// page 4.
		try (PDDocument wide = new PDDocument()) {
			wide.addPage(new PDPage(new PDRectangle(1200, 800)));
			wide.save(file);
		}
		((ViewPager) reader.getView().findViewById(R.id.readerFragment_pager)).setCurrentItem(3);
		// A width over 1000 points picks out the wide page among whatever page views the pager has
		// loaded.
		waitFor(() -> pdfViews(reader.getView()).stream().anyMatch(v -> v.getDoc() != null && v.getDoc().getPage(1).getPageWidth() > 1000));
		V3_PDFViewCtrl page = pdfViews(reader.getView()).stream().filter(v -> v.getDoc() != null && v.getDoc().getPage(1).getPageWidth() > 1000).findFirst().get();
		// 1200 wide by 800 high is wider than tall, so in portrait the page is fitted to width.
		assertEquals(PDFViewCtrl.PageViewMode.FIT_WIDTH, page.getPageViewMode());
	}

	/** The first page of a group, and where the reader keeps its PDF. */
	static ReaderPage page(Fragment_Infinity_Reader reader, int group) {
		// Raw casts: a group is a list of lists, and the first element of its first list is the
		// group's first page; in landscape a group is a spread.
		return (ReaderPage) ((ArrayList) ((ArrayList) reader.mPageGroups.get(group)).get(0)).get(0);
	}

	static File pdfFile(ReaderPage page) {
		// Files dir, then pdfs, publication guid and EDITION_1, then the MD5 of the page URL as
		// the file name; pages of other editions do not map here.
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "pdfs/" + RuntimeEnvironment.getApplication().getString(R.string.publicationGuid) + "/" + EDITION_1 + "/" + StaticUtils.makeMd5(page.pdfUrl));
	}

	/**
	 * Depth-first search of the view tree; it does not look inside a found V3_PDFViewCtrl.
	 */
	static List<V3_PDFViewCtrl> pdfViews(View view) {
		List<V3_PDFViewCtrl> found = new ArrayList<>();
		if (view instanceof V3_PDFViewCtrl)
			found.add((V3_PDFViewCtrl) view);
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				found.addAll(pdfViews(((ViewGroup) view).getChildAt(i)));
		return found;
	}

	static int current(Fragment_Infinity_Reader reader) {
		return ((ViewPager) reader.getView().findViewById(R.id.readerFragment_pager)).getCurrentItem();
	}

	/**
	 * Depth-first through child fragment managers, returning the first match; null entries in
	 * getFragments are skipped without recursing.
	 */
	static <T> T find(Class<T> type, FragmentManager fm) {
		for (Fragment f : fm.getFragments()) {
			if (type.isInstance(f))
				return type.cast(f);
			T inner = f == null ? null : find(type, f.getChildFragmentManager());
			if (inner != null)
				return inner;
		}
		return null;
	}

	@Test
	public void withProgressiveDownloadTheOpenedEditionIsFetchedPageByPageInPlace() throws Exception {
		// Must be set before open, which copies it into useProgressiveDownload.
		progressive = true;
		// the device holds pages 3 and 4 back; page 3, started by the progressive download, is joined by its page
		DownloadService.held.add(EDITION_1 + "_3.pdf");
		// Keys are the edition id plus the page file name.
		DownloadService.held.add(EDITION_1 + "_4.pdf");
		Fragment_Infinity_Reader reader = open(editionArgs(EDITION_1));
		String page3 = page(reader, 2).pdfUrl;
		// The progressive download has started page 3 before the pager reaches it.
		waitFor(() -> ReaderManager.mDownloadManager.isDownloading(page3));
		((ViewPager) reader.getView().findViewById(R.id.readerFragment_pager)).setCurrentItem(2);
		// Swiping to page 3 attaches the pager's request to the running download's packet, so its
		// extras grow to two.
		waitFor(() -> ((DownloadPacket) ReaderManager.mDownloadManager.mCurrentDownloads.get(page3)).mExtras.size() == 2);
		// Only page 3 is let go; page 4 stays held, so completion must not fire yet.
		DownloadService.held.remove(EDITION_1 + "_3.pdf");
		// Two real seconds of serving so any early completion would have been recorded.
		long settled = System.currentTimeMillis() + 2000;
		waitFor(() -> System.currentTimeMillis() > settled);
		assertFalse(progress.contains(100));
		// each step rebuilds the pager and keeps the page on screen
		assertEquals(2, current(reader));
		// Releasing page 4 lets the progressive download finish.
		DownloadService.held.clear();
		waitFor(() -> progress.contains(100));
		// Exactly one 100 in progress, and the pager is still on index 2 after the rebuilds.
		assertEquals(1, Collections.frequency(progress, 100));
		assertEquals(2, current(reader));
		for (int group = 0; group < 4; group++)
			assertTrue(pdfFile(page(reader, group)).exists());
		// An index above 0 means at least one update came before completion.
		assertTrue(progress.indexOf(100) > 0);
		assertEquals("1", reader.getPageNumber(0));
		assertTrue(page(reader, 0).pdfUrl.endsWith("_1.pdf"));
	}

	@Test
	public void navigationBarMovesThroughThePagesAndThePageDialogJumps() throws Exception {
		Fragment_Infinity_Reader reader = open(editionArgs(EDITION_1));
		PageNavigation nav = (PageNavigation) reader.getView().findViewById(R.id.readerFragment_pageNavigation);
		assertEquals(View.VISIBLE, nav.getVisibility());
		// Right from index 0 goes to 1; end goes to the last index, 3; right at the last index
		// stays there; left and start move back.
		nav.rightButton.performClick();
		assertEquals(1, current(reader));
		nav.endButton.performClick();
		assertEquals(3, current(reader));
		nav.rightButton.performClick();
		assertEquals(3, current(reader));
		nav.leftButton.performClick();
		assertEquals(2, current(reader));
		nav.startButton.performClick();
		assertEquals(0, current(reader));

		// Tapping the page number opens a dialog whose spinner lists the four pages; picking entry
		// 2 and the button jumps the pager and the reader's horizontal page number to index 2.
		nav.pageNumber.performClick();
		android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		android.widget.Spinner spinner = (android.widget.Spinner) dialog.findViewById(R.id.spinnerView);
		assertEquals(4, spinner.getCount());
		spinner.setSelection(2);
		dialog.findViewById(R.id.spinnerButton).performClick();
		assertEquals(2, current(reader));
		assertEquals(2, reader.mHorizontalPageNumber);

		RecyclerView thumbnails = (RecyclerView) reader.getView().findViewById(R.id.readerFragment_thumbnails);
		// The thumbnail row at adapter position 1; tapping its first child moves the pager to
		// index 1.
		ViewGroup row = (ViewGroup) thumbnails.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.thumbnails_listView);
		row.getChildAt(0).performClick();
		assertEquals(1, current(reader));
	}

	@Test
	public void menuDownloadsAndSharesTheCurrentPageAndGoesToTodaysPaper() throws Exception {
		String pub = RuntimeEnvironment.getApplication().getString(R.string.publicationGuid);
		// The edition list must be loaded before getDefaultEdition can pick the newest edition,
		// taken here for the final check.
		ReaderManager.downloadEditions(pub);
		waitFor(() -> ReaderManager.mEditionStubs.get(pub) != null);
		EditionStub newest = ReaderManager.getDefaultEdition();
		Fragment_Infinity_Reader reader = open(editionArgs(EDITION_3));
		((ViewPager) reader.getView().findViewById(R.id.readerFragment_pager)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		Menu menu = ((Toolbar) container.getActivity().findViewById(R.id.toolbar)).getMenu();

		// The saved page is named from the edition name and the one-based page: index 2 becomes
		// "Edition Page 3".
		assertTrue(menu.performIdentifierAction(R.id.action_dlpage, 0));
		assertTrue(SavedReaderContentIO.loadSavedPages(container.getActivity()).containsKey("Edition Page 3"));

		assertTrue(menu.performIdentifierAction(R.id.action_sharePage, 0));
		// The share chooser may start asynchronously; the wrapped send intent carries the page
		// name in its subject.
		waitFor(() -> shadowOf(container.getActivity()).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(container.getActivity()).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("Edition Page 3"));

		assertTrue(menu.performIdentifierAction(R.id.action_dledition, 0));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.reader_downloadingEdition), ShadowToast.getTextOfLatestToast());

		menu.performIdentifierAction(R.id.action_todayspaper, 0);
		// Today's paper switches mEdition at once; the adapter catches up later, so wait until it
		// holds the same edition object and its four pages.
		assertEquals(newest.mEditionGuid, reader.mEdition.mEditionGuid);
		waitFor(() -> reader.pageAdapter.getCount() == 4 && reader.mEdition == reader.pageAdapter.mEdition);
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void onTabletsTheArchiveMenuItemShowsIconAndTextAndOpensTheArchive() throws Exception {
		open(editionArgs(EDITION_1));
		Menu menu = ((Toolbar) container.getActivity().findViewById(R.id.toolbar)).getMenu();
		ReaderActionView archive = (ReaderActionView) menu.findItem(R.id.action_readerarchive).getActionView();
		assertEquals("Archive", archive.mMenuItemText.getText().toString());
		archive.performClick();
		Intent started = shadowOf(container.getActivity()).getNextStartedActivity();
		assertEquals(Fragment_EditionArchive.class.getName(), started.getStringExtra(FragmentHolderActivity.FRAGMENT_CLASS));
	}

	/** Page 3 of EDITION_1 as a saved page, in the extras that open it. */
	static Bundle savedPageArgs(SavedReaderPage saved) {
		// Fills in the given object and returns the bundle; pageNumber is one-based, so 3 means
		// pager index 2 in portrait and the "2 - 3" spread in landscape.
		saved.editionGuid = EDITION_1;
		saved.publicationGuid = RuntimeEnvironment.getApplication().getString(R.string.publicationGuid);
		saved.name = "Edition Page 3";
		saved.pageNumber = 3;
		Bundle extras = new Bundle();
		extras.putSerializable("editionPage", saved);
		return extras;
	}

	@Test
	public void opensASavedPageTheDefaultEditionAndRestoresTheLastPage() throws Exception {
		SavedReaderPage saved = new SavedReaderPage();
		Fragment_Infinity_Reader reader = open(savedPageArgs(saved));
		// The saved page's one-based 3 lands on pager index 2.
		waitFor(() -> current(reader) == 2);

		ReaderManager.downloadEditions(saved.publicationGuid);
		waitFor(() -> ReaderManager.mEditionStubs.get(saved.publicationGuid) != null);
		// An empty bundle opens the default edition; this second open replaces container and
		// controller.
		assertEquals(ReaderManager.getDefaultEdition().mEditionGuid, open(new Bundle()).mEdition.mEditionGuid);

		// A stored position of 3 with the current time makes the next open of EDITION_1 restore
		// pager index 3.
		ReaderManager.mEditionPageTimeStamp.put(EDITION_1, new Object[]{3, System.currentTimeMillis()});
		Fragment_Infinity_Reader restored = open(editionArgs(EDITION_1));
		waitFor(() -> current(restored) == 3);
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeShowsSpreadsWithTheirThumbnails() throws Exception {
		Fragment_Infinity_Reader reader = open(editionArgs(EDITION_1));
		// Four pages become three spreads, the second labelled "2 - 3"; Fragment_InfinityDPS hosts
		// them and the thumbnails gain left and right views.
		assertEquals(3, reader.pageAdapter.getCount());
		assertNotNull(find(Fragment_InfinityDPS.class, reader.getChildFragmentManager()));
		RecyclerView thumbnails = (RecyclerView) reader.getView().findViewById(R.id.readerFragment_thumbnails);
		assertNotNull(thumbnails.getChildAt(0).findViewById(R.id.thumbnails_listView_left));
		assertEquals("2 - 3", reader.getPageNumber(1));

		container.openPagesBrowser();
		Intent browser = shadowOf(container.getActivity()).getNextStartedActivity();
		Intent picked = new Intent().putExtra("eGuid", EDITION_1).putExtra("position", 4);
		// The browser's result asks for position 4 of EDITION_1, which lands on spread index 2.
		shadowOf(container.getActivity()).receiveResult(browser, Activity.RESULT_OK, picked);
		assertEquals(2, current(reader));
		((ViewPager) reader.getView().findViewById(R.id.readerFragment_pager)).setCurrentItem(1);
		// The "2 - 3" spread at index 1 loads a document with two pages.
		waitFor(() -> pdfViews(reader.getView()).stream().anyMatch(v -> v.getDoc() != null && v.getDoc().getPageCount() == 2));
	}

	@Test
	@Config(qualifiers = "land")
	public void aSavedPageOpensOnItsSpreadInLandscape() throws Exception {
		Fragment_Infinity_Reader reader = open(savedPageArgs(new SavedReaderPage()));
		waitFor(() -> current(reader) > 0);
		// Saved page 3 opens on the spread that holds it, labelled "2 - 3".
		assertEquals("2 - 3", reader.getPageNumber(current(reader)));
	}

	@Test
	public void rotatingToLandscapeRegroupsIntoSpreadsOnTheSamePage() throws Exception {
		Fragment_Infinity_Reader reader = open(editionArgs(EDITION_1));
		((ViewPager) reader.getView().findViewById(R.id.readerFragment_pager)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		// Qualifiers must change before configurationChange so the new configuration is landscape.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, reader.pageAdapter.getCount());
		// Portrait index 2, page 3, maps to spread index 1, "2 - 3", so the same page stays on
		// screen.
		assertEquals(1, current(reader));
		assertEquals("2 - 3", reader.getPageNumber(current(reader)));
	}

	@Test
	public void advertsShowBetweenPagesAndATapOpensTheirLink() throws Exception {
		ReaderAdvert advert = new ReaderAdvert();
		advert.pageNumber = 1;
		advert.imagePortrait = ReaderServer.BASE + "get_image.aspx?h=100&eid=" + EDITION_1 + "&pnum=1";
		advert.imageLandscape = advert.imagePortrait;
		advert.userClickUri = "http://127.0.0.1:8089/advertiser";
		adverts = new ReaderAdvert[]{advert};
		Fragment_Infinity_Reader reader = open(editionArgs(EDITION_1));
		// One advert turns four pages into five items: index 2 is the advert and page 3 moves to
		// index 3.
		assertEquals(5, reader.pageAdapter.getCount());

		((ViewPager) reader.getView().findViewById(R.id.readerFragment_pager)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(advert, advertsSeen.get(advertsSeen.size() - 1));
		assertEquals("Advert", reader.getPageNumber(2));
		assertEquals("3", reader.getPageNumber(3));
		((ViewPager) reader.getView().findViewById(R.id.readerFragment_pager)).setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		// Saving from index 3 still names page 3 and its _3.pdf URL, so the advert does not shift
		// page numbering.
		container.processMenuClick(new RoboMenuItem(R.id.action_dlpage));
		SavedReaderPage saved = (SavedReaderPage) SavedReaderContentIO.loadSavedPages(container.getActivity()).get("Edition Page 3");
		assertTrue(saved.pdfUrl.endsWith("_3.pdf"));

		Fragment_Advert advertFragment = find(Fragment_Advert.class, reader.getChildFragmentManager());
		// Tapping the advert image starts an ACTION_VIEW intent for its click URI.
		advertFragment.getView().findViewById(R.id.readerAdvert_imageView).performClick();
		Intent view = shadowOf(container.getActivity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(advert.userClickUri, view.getDataString());
	}

	@Test
	public void theEditionDownloadedToastIsDroppedWhenTheReaderIsGoneBeforeItRuns() throws Exception {
		open(editionArgs(EDITION_1));
		// The runnable is built while the reader is alive, then run after destroy; no toast at all
		// may appear.
		Runnable toast = new DownloadFinishedRunnable(new DownloadListener(container));
		controller.pause().stop().destroy();
		toast.run();
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}
}
