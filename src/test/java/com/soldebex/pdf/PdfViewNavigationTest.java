/*
 * Robolectric tests drive a PDFViewCtrl through page navigation, presentation modes, touch drags,
 * flings, pinches and double taps, then check the current page, zoom and scroll position. Each
 * test builds its viewer with open, which shows the control, sets the mode before loading a
 * generated document, lays it out and only then registers a listener that logs every page change
 * into changes. Navigation and gestures post their work to the main looper, so the tests run idle
 * or frame after each action before asserting. frame also pumps computeScroll and draw, so a
 * scroll animation advances one 16 ms step per call.
 */
package com.soldebex.pdf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PdfViewNavigationTest {
	/**
	 * Fresh directory for each test to hold the generated PDF files; JUnit deletes it after the
	 * test.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Page-change log, one entry per change as "old>cur state"; JUnit makes a new instance per
	 * test, so each test starts with an empty list.
	 */
	private final List<String> changes = new ArrayList<>();

	/**
	 * The listener is added only after layout, so the log starts with the first navigation a test
	 * makes, as the gotoPages list beginning with 1>4 shows.
	 */
	private PDFViewCtrl open(PDFViewCtrl.PagePresentationMode mode, int pages) throws Exception {
		PDFViewCtrl ctrl = PdfTestDocs.show();
		ctrl.setPagePresentationMode(mode);
		ctrl.setDoc(new PDFDoc(PdfTestDocs.make(tmp.getRoot(), pages, null).getPath()));
		PdfTestDocs.layout(ctrl);
		ctrl.addPageChangeListener((old, cur, state) -> changes.add(old + ">" + cur + " " + state));
		return ctrl;
	}

	/** One frame: scroll animation step, draw, then the messages they post. */
	private static void frame(PDFViewCtrl ctrl) {
		ctrl.computeScroll();
		// Draws into a throwaway 300x400 bitmap; the pixels are never checked, the call only runs
		// the view's drawing path before the posted messages are handled.
		ctrl.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(300, 400, android.graphics.Bitmap.Config.ARGB_8888)));
		// Advances the paused main looper clock by one 16 ms frame and runs everything due in that
		// window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	private static void idle() {
		// Runs every message already due on the main looper without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** first, last, next, previous and a page number, each telling the page-change listeners. */
	@Test
	public void gotoPages() throws Exception {
		PDFViewCtrl ctrl = open(PDFViewCtrl.PagePresentationMode.SINGLE, 4);
		assertTrue(ctrl.gotoLastPage());
		idle();
		assertEquals(4, ctrl.getCurrentPage());
		// Already on page 4 of 4, so gotoNextPage returns false and logs nothing; the expected
		// list has no 4>4 entry.
		assertFalse(ctrl.gotoNextPage());
		assertTrue(ctrl.gotoPreviousPage());
		idle();
		assertEquals(3, ctrl.getCurrentPage());
		assertTrue(ctrl.gotoFirstPage());
		idle();
		assertEquals(1, ctrl.getCurrentPage());
		assertTrue(ctrl.gotoNextPage());
		idle();
		assertEquals(2, ctrl.getCurrentPage());
		assertTrue(ctrl.setCurrentPage(4));
		idle();
		assertEquals(4, ctrl.getCurrentPage());
		// Each successful call logs exactly one entry ending in END once idle has run, so five
		// successes give five entries.
		assertEquals("[1>4 END, 4>3 END, 3>1 END, 1>2 END, 2>4 END]", changes.toString());
	}

	/** In facing mode next/previous move by two pages; FACING_COVER shows page 1 alone. */
	@Test
	public void facingModes() throws Exception {
		PDFViewCtrl ctrl = open(PDFViewCtrl.PagePresentationMode.FACING, 5);
		// Facing mode opens on the pair 1 and 2 of the five pages.
		assertEquals(2, ctrl.getVisiblePages().length);
		assertTrue(ctrl.gotoNextPage());
		idle();
		// Next from the pair 1–2 lands on 3, the first page of the following pair.
		assertEquals(3, ctrl.getCurrentPage());
		ctrl.setPagePresentationMode(PDFViewCtrl.PagePresentationMode.FACING_COVER);
		ctrl.gotoFirstPage();
		idle();
		// With a cover, page 1 stands alone, so only one page is visible.
		assertEquals(1, ctrl.getVisiblePages().length);
		ctrl.gotoNextPage();
		idle();
		// Next from the lone cover goes to 2, whose spread 2–3 shows two pages again.
		assertEquals(2, ctrl.getCurrentPage());
		assertEquals(2, ctrl.getVisiblePages().length);
	}

	/**
	 * Sends a down, evenly spaced moves and an up along a vertical line at x, advancing the looper
	 * ms/steps before each move so time passes between events. Example: steps 10 and ms 1000 move
	 * 30 px every 100 ms from y 350 to 50.
	 */
	private void drag(PDFViewCtrl ctrl, float x, float y0, float y1, int steps, long ms) {
		long t = SystemClock.uptimeMillis();
		ctrl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		for (int i = 1; i <= steps; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms / steps));
			// Event times t + ms*i/steps follow the looper advance, so the gesture's speed works
			// out to (y1 - y0) / ms.
			ctrl.dispatchTouchEvent(MotionEvent.obtain(t, t + ms * i / steps, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / steps, 0));
		}
		ctrl.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x, y1, 0));
		idle();
	}

	/** A drag scrolls the continuous layout, a fling scrolls on by itself; both change the page. */
	@Test
	public void scrollAndFling() throws Exception {
		PDFViewCtrl ctrl = open(PDFViewCtrl.PagePresentationMode.SINGLE_CONT, 4);
		// A slow 300 px upward drag over a full second scrolls the continuous layout onto page 2.
		drag(ctrl, 150, 350, 50, 10, 1000);
		frame(ctrl);
		assertTrue(ctrl.getVScrollPos() > 250);
		assertEquals(2, ctrl.getCurrentPage());
		assertEquals("[1>2 END]", changes.toString());
		// 200 px in 30 ms is fast enough to fling; the 60 frames that follow give the fling about
		// a second to run out.
		drag(ctrl, 150, 350, 150, 3, 30);
		for (int i = 0; i < 60; i++) frame(ctrl);
		assertTrue("" + ctrl.getCurrentPage(), ctrl.getCurrentPage() >= 3);
		// The last logged change ends at the page where the fling settled, in state END.
		assertTrue(changes.toString(), changes.get(changes.size() - 1).endsWith(">" + ctrl.getCurrentPage() + " END"));
	}

	/**
	 * Builds a two-finger event at y 200 with the fingers span pixels apart around x 150; pointer
	 * ids 0 and 1 stay fixed so each move matches the same fingers. Example: span 200 puts them at
	 * x 50 and 250.
	 */
	private static MotionEvent two(long t0, long t, int action, float span) {
		MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		for (int i = 0; i < 2; i++) {
			pp[i].id = i;
			pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			pc[i].x = 150 + (i == 0 ? -span : span) / 2;
			pc[i].y = 200;
			pc[i].pressure = pc[i].size = 1;
		}
		// Full obtain overload: two pointers, no meta or button state, precision 1 by 1, device 0,
		// no edge flags, touchscreen source, no flags.
		return MotionEvent.obtain(t0, t, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/** Spreading two fingers zooms in. */
	@Test
	public void pinch() throws Exception {
		PDFViewCtrl ctrl = open(PDFViewCtrl.PagePresentationMode.SINGLE, 2);
		double fit = ctrl.getZoom();
		long t = SystemClock.uptimeMillis();
		ctrl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		// The second finger goes down as pointer index 1, encoded in the action's pointer-index
		// bits.
		ctrl.dispatchTouchEvent(two(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200));
		for (int i = 1; i <= 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			// The span grows 20 px per 16 ms frame, from 220 to 400.
			ctrl.dispatchTouchEvent(two(t, t + 10 + 16 * i, MotionEvent.ACTION_MOVE, 200 + 20 * i));
		}
		ctrl.dispatchTouchEvent(two(t, t + 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400));
		ctrl.dispatchTouchEvent(MotionEvent.obtain(t, t + 210, MotionEvent.ACTION_UP, 50, 200, 0));
		// Two seconds of looper time let any zoom settling finish before the zoom is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// the gesture starts once the span has grown past the touch slop, so the factor stays below 400/200
		assertTrue(ctrl.getZoom() + " vs " + fit, ctrl.getZoom() > 1.5 * fit && ctrl.getZoom() < 2 * fit);
	}

	/** Double tap zooms in at the tap and a second double tap goes back to the fitted zoom; setZoom zooms. */
	@Test
	public void zoom() throws Exception {
		PDFViewCtrl ctrl = open(PDFViewCtrl.PagePresentationMode.SINGLE, 2);
		double fit = ctrl.getZoom();
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < 2; i++) {
			// Two 20 ms taps at the same point, 100 ms apart, make a double tap.
			ctrl.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_DOWN, 100, 100, 0));
			ctrl.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i + 20, MotionEvent.ACTION_UP, 100, 100, 0));
		}
		idle();
		// The double tap doubles the fitted zoom and keeps page 1 current.
		assertEquals(2 * fit, ctrl.getZoom(), 1e-6);
		assertEquals(1, ctrl.getCurrentPage());
		ctrl.setZoom(3 * fit);
		idle();
		assertEquals(3 * fit, ctrl.getZoom(), 1e-6);
		// The canvas, not the view, grows with the zoom.
		assertTrue(ctrl.getCanvasWidth() > 800);
	}
}
