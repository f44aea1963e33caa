/*
 * Robolectric tests of text search and link taps in a PDFViewCtrl over a generated three-page
 * document. searchSelectsWord runs findText with a listener that collects each search result, then
 * reads the selection made on the page where the word was found. linkTapReachesInterceptor adds a
 * URI link annotation to page 1, attaches a ToolManager and registers an interceptor on the shared
 * ActionUtils instance, then taps inside and outside the link.
 */
package com.soldebex.pdf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.soldebex.pdf.annots.Link;
import com.soldebex.pdf.tools.ToolManager;
import com.soldebex.pdf.utils.ActionUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PdfViewSearchLinkTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private PDFViewCtrl open() throws Exception {
		PDFViewCtrl ctrl = PdfTestDocs.show();
		ctrl.setDoc(new PDFDoc(PdfTestDocs.make(tmp.getRoot(), 3, null).getPath()));
		PdfTestDocs.layout(ctrl);
		return ctrl;
	}

	/** findText goes to the page holding the word and selects it: its text and its place on the page. */
	@Test
	public void searchSelectsWord() throws Exception {
		PDFViewCtrl ctrl = open();
		final List<PDFViewCtrl.TextSearchResult> results = new ArrayList<>();
		ctrl.setTextSearchListener(new PDFViewCtrl.TextSearchListener() {
			public void onTextSearchStart() { }
			public void onTextSearchProgress(int progress) { }
			public void onTextSearchEnd(PDFViewCtrl.TextSearchResult result) { results.add(result); }
		});
		// The selection comes back as "needle" for the query NEEDLE, so this search matches
		// regardless of case.
		ctrl.findText("NEEDLE", false, true, false, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[FOUND]", results.toString());
		assertEquals(2, ctrl.getCurrentPage());
		assertTrue(ctrl.hasSelectionOnPage(2));
		PDFViewCtrl.Selection sel = ctrl.getSelection(2);
		assertEquals("needle", sel.getAsUnicode());
		double[] q = sel.getQuads();
		// One quad: four corner points as x,y pairs.
		assertEquals(8, q.length);
		// The first corner lies between x 100 and 250 near y 100, and the third corner's y is
		// above the first's.
		assertTrue(q[0] > 100 && q[2] < 250 && q[1] > 90 && q[1] < 110 && q[5] > q[1]);

		// A word missing from the document ends with NOT_FOUND as the second result.
		ctrl.findText("haystack", false, false, false, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PDFViewCtrl.TextSearchResult.NOT_FOUND, results.get(1));
	}

	/** A link the app adds (URI action) is tapped: the tool manager hands its action to the app's interceptor. */
	@Test
	public void linkTapReachesInterceptor() throws Exception {
		PDFViewCtrl ctrl = open();
		PDFDoc doc = ctrl.getDoc();
		Page page = doc.getPage(1);
		// The link covers (50,50) to (150,100) in page units on page 1.
		page.annotPushBack(Link.create(doc, new Rect(50, 50, 150, 100), Action.createURI(doc, "https://example.org/a")));
		// The ToolManager hooks itself onto ctrl; no reference is kept.
		new ToolManager(ctrl);
		final List<String> urls = new ArrayList<>();
		ActionUtils.getInstance().setActionInterceptCallback((param, c) -> {
			urls.add(param.getAction().getSDFObj().findObj("URI").getAsPDFText());
			return true;
		});
		// The link's centre (100,75) on page 1, converted to screen coordinates.
		double[] pt = ctrl.convPagePtToScreenPt(100, 75, 1);
		long t = SystemClock.uptimeMillis();
		ctrl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (float) pt[0], (float) pt[1], 0));
		ctrl.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, (float) pt[0], (float) pt[1], 0));
		// A second of looper time lets the tap be recognised, including any wait for a possible
		// double tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("[https://example.org/a]", urls.toString());
		// getLinkAt reports the same URI at that screen point.
		assertEquals("https://example.org/a", ctrl.getLinkAt((int) pt[0], (int) pt[1]).url);

		// A point outside the link; these events start 2 s later so the two taps are not read as a
		// double tap.
		pt = ctrl.convPagePtToScreenPt(250, 350, 1);
		ctrl.dispatchTouchEvent(MotionEvent.obtain(t + 2000, t + 2000, MotionEvent.ACTION_DOWN, (float) pt[0], (float) pt[1], 0));
		ctrl.dispatchTouchEvent(MotionEvent.obtain(t + 2000, t + 2050, MotionEvent.ACTION_UP, (float) pt[0], (float) pt[1], 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Still one URI: the tap outside the link reached no interceptor.
		assertEquals(1, urls.size());
	}
}
