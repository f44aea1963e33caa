/*
 * Robolectric tests for link taps on PDF pages. An article link opens a popover screen whose web
 * views page through the articles, serve the stylesheet from the downloaded edition, handle the
 * app's readerapp links and e-mail links, and send the reader back to a page; an external link
 * opens a view intent and is tracked. Both tests use the Screens helpers to open the reader,
 * launch and read the started screen, and pass results back. Every TrackingListener call is
 * recorded in tracked through a dynamic proxy set up before each test.
 */
package com.sollario.readersdk.fragments.subsections;

import static com.sollario.readersdk.components.DownloadService.serve;
import static com.sollario.readersdk.fragments.subsections.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sollario.readersdk.R;
import com.sollario.readersdk.activity.FragmentHolderActivity;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.fragments.Fragment_ReaderContainer;
import com.sollario.readersdk.fragments.Fragment_Webview;
import com.sollario.readersdk.fragments.infinity.Fragment_InfinityVerticalPage;
import com.sollario.readersdk.fragments.subsections.popovers.Fragment_PopoverItem;
import com.sollario.readersdk.fragments.subsections.popovers.Fragment_ReaderPopover;
import com.sollario.server.ReaderServer;
import com.soldebex.pdf.PDFViewCtrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class PopoverAndLinksTest {
	/**
	 * Copy-on-write, so appends from any thread do not clash with the test reading the list.
	 */
	final List<String> tracked = new CopyOnWriteArrayList<>();

	@Before
	public void start() throws Exception {
		startSdk();
		// One handler answers every TrackingListener method: it records the method name, plus the
		// third argument for trackExternalLink, and returns null, which suits only void or object
		// return types.
		ReaderManager.mTrackingListener = (Listeners.TrackingListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[]{Listeners.TrackingListener.class}, (proxy, method, args) -> {
					tracked.add(method.getName() + (method.getName().equals("trackExternalLink") ? " " + args[2] : ""));
					return null;
				});
	}

	/** The page's PDF control, once its document is in (its managed download served). */
	static PDFViewCtrl page(Fragment_ReaderContainer reader, String pageNum) throws Exception {
		PDFViewCtrl[] found = new PDFViewCtrl[1];
		waitFor(() -> serve(true) >= 0 && (found[0] = find(reader.readerFragment.getChildFragmentManager(), pageNum)) != null && found[0].getDoc() != null);
		return found[0];
	}

	static PDFViewCtrl find(FragmentManager fm, String pageNum) {
		for (Fragment f : fm.getFragments()) {
			// pageNum is compared as a string with the page fragment's readerPage.pageNum.
			if (f instanceof Fragment_InfinityVerticalPage && pageNum.equals(((Fragment_InfinityVerticalPage) f).readerPage.pageNum) && f.getView() != null)
				return (PDFViewCtrl) f.getView().findViewById(R.id.pdfPage_pdfView);
			// Recurses only into added fragments.
			PDFViewCtrl inner = f.isAdded() ? find(f.getChildFragmentManager(), pageNum) : null;
			if (inner != null)
				return inner;
		}
		return null;
	}

	/** A finger tap on a point of the page (PDF points, from the bottom left); the control reads the event's screen position. */
	static void tap(PDFViewCtrl ctrl, double x, double y) {
		double[] at = ctrl.convPagePtToScreenPt(x, y, 1);
		int[] loc = new int[2];
		ctrl.getLocationOnScreen(loc);
		float sx = (float) at[0] + loc[0], sy = (float) at[1] + loc[1];
		long t = SystemClock.uptimeMillis();
		ctrl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, sx, sy, 0));
		ctrl.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, sx, sy, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Finds the popover item whose pageNumber equals position, or null while it is not yet
	 * created.
	 */
	static Fragment_PopoverItem item(Fragment_ReaderPopover popover, int position) {
		for (Fragment f : popover.getChildFragmentManager().getFragments())
			if (f instanceof Fragment_PopoverItem && ((Fragment_PopoverItem) f).pageNumber == position)
				return (Fragment_PopoverItem) f;
		return null;
	}

	@Test
	public void anArticleLinkOpensItsPopoversWhichPageShareResizeAndGoBackToTheArticlesPage() throws Exception {
		Fragment_ReaderContainer reader = openReader(E1);
		// the page's own download lands first: the edition's unzip rewrites the same file in place
		page(reader, "1");
		// The whole edition is downloaded through the menu so the popovers can read its files.
		reader.processMenuClick(new RoboMenuItem(R.id.action_dledition));
		waitFor(() -> serve(true) >= 0 && ReaderManager.isDownloadedEdition(E1));

		// The point 150, 350 in PDF points holds the article link; launch returns the popover
		// screen the reader started.
		tap(page(reader, "1"), 150, 350);
		FragmentHolderActivity screen = launch(reader);
		Fragment_ReaderPopover popover = hosted(screen);
		TextView count = (TextView) screen.findViewById(R.id.reader_popover_countText);
		// Wait until the count reads "1 / 4" and the first item's web view has loaded its HTML.
		waitFor(() -> "1 / 4".equals(count.getText().toString()) && item(popover, 0) != null && item(popover, 0).mWebView != null
				&& shadowOf(item(popover, 0).mWebView).getLastLoadDataWithBaseURL() != null);
		WebView web = item(popover, 0).mWebView;
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>Harbour bridge reopens after repairs</h1>"));
		assertTrue(tracked.contains("trackArticlePopoverOpened"));

		// the article's stylesheet comes from the downloaded edition's folder
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The stylesheet request is intercepted and answered from the edition's folder, byte for
		// byte the stub file.
		WebResourceResponse css = client.shouldInterceptRequest(web, ReaderServer.BASE + "popovers/assets/popover.css");
		assertEquals("text/css", css.getMimeType());
		byte[] served = Files.readAllBytes(new File("stubs/server-data/assets/popover.css").toPath());
		assertEquals(new String(served, "UTF-8"), new String(readAll(css), "UTF-8"));
		// Finishing the page hides the loading text next to the web view.
		client.onPageFinished(web, "https://edition.example");
		assertEquals(View.GONE, ((View) web.getParent()).findViewById(R.id.loading_text).getVisibility());

		// the article's own text-size and share links, tapped in turn
		Matcher links = Pattern.compile("href=\"(readerapp://[^\"]+)\"").matcher(shadowOf(web).getLastLoadDataWithBaseURL().data);
		int tapped = 0;
		for (; links.find(); tapped++)
			assertTrue(client.shouldOverrideUrlLoading(web, links.group(1)));
		assertEquals(3, tapped);
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The share text is the launch URL for this edition's page 1.
		assertEquals(ReaderServer.BASE + "launch.aspx?eid=" + E1 + "&pnum=1", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("[trackArticleTextSizeChange, trackArticleTextSizeChange, shareArticle]",
				tracked.subList(tracked.size() - 3, tracked.size()).toString());
		// an e-mail link opens a send intent instead of loading in the web view
		assertTrue(client.shouldOverrideUrlLoading(web, "mailto:desk@example.com"));
		assertEquals(Intent.ACTION_SEND, shadowOf(screen).getNextStartedActivity().getAction());

		// Next, next, previous leaves the popover on article 2 of 4.
		screen.findViewById(R.id.reader_popover_buttonNext).performClick();
		screen.findViewById(R.id.reader_popover_buttonNext).performClick();
		screen.findViewById(R.id.reader_popover_buttonPrevious).performClick();
		waitFor(() -> "2 / 4".equals(count.getText().toString()));
		// Back ends the popover screen; deliver hands its result to the reader, which moves to
		// pager index 1.
		screen.onBackPressed();
		deliver(reader, screen);
		waitFor(() -> current(reader) == 1);
	}

	@Test
	public void anExternalLinkOpensAViewIntentAndIsTrackedAndTheWebViewShowsItsUrl() throws Exception {
		Fragment_ReaderContainer reader = openReader(E1);
		// The point 150, 35 near the page's bottom holds an external link, which starts a view
		// intent and is tracked with its target.
		tap(page(reader, "1"), 150, 35);
		String target = ReaderServer.BASE + "launch.aspx?eid=" + E1 + "&pnum=2";
		Intent view = shadowOf(reader.getActivity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(target), view.getData());
		assertTrue(tracked.contains("trackExternalLink " + target));

		// Fragment_Webview opened on its own with the same URL loads it and hides the loading text
		// when the page finishes.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHolderActivity.class);
		intent.putExtra(FragmentHolderActivity.FRAGMENT_CLASS, Fragment_Webview.class.getName());
		intent.putExtra(Fragment_Webview.ARGS_URL, target);
		FragmentHolderActivity screen = Robolectric.buildActivity(FragmentHolderActivity.class, intent).setup().get();
		WebView web = (WebView) screen.findViewById(R.id.inbox_webview);
		assertEquals(target, shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onPageFinished(web, target);
		assertEquals(View.GONE, screen.findViewById(R.id.loading_text).getVisibility());
	}

	/**
	 * Copies the response stream until a read returns 0 or less.
	 */
	static byte[] readAll(WebResourceResponse r) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = r.getData().read(buf)) > 0; )
			out.write(buf, 0, n);
		return out.toByteArray();
	}
}
