/*
 * Checks that InfinityReaderToolManager, installed on a real PDF view control laid out in an
 * activity, reports the control's gestures to its PDFChangeListener. A double tap followed by an
 * upward drag must produce moved, onMove and scaleChange, and neither tapped nor scaleBegin.
 */
package com.sollario.readersdk.readertools;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.sollario.readersdk.components.Listeners;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.PDFViewCtrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The reader's tool manager hands the control's gestures to its PDFChangeListener (set up as Fragment_InfinityVerticalPage.setupPdfTools does). */
@RunWith(RobolectricTestRunner.class)
public class InfinityReaderToolManagerTest {
	/**
	 * A TreeSet keeps each callback name once and sorted, so the final check compares a fixed
	 * alphabetical string whatever the order or number of calls.
	 */
	final Set<String> heard = new TreeSet<>();

	/**
	 * Sends one event at x 150 and the given y, with t0 as the gesture's down time and t as its
	 * event time, then runs 10 ms of main-looper time so delayed gesture messages are handled.
	 */
	void touch(PDFViewCtrl ctrl, long t0, long t, int action, float y) {
		ctrl.dispatchTouchEvent(MotionEvent.obtain(t0, t, action, 150, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	@Test
	public void gesturesReachTheChangeListener() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		PDFViewCtrl ctrl = new PDFViewCtrl(a, null);
		a.setContentView(ctrl, new FrameLayout.LayoutParams(300, 400));
		ctrl.setDoc(new PDFDoc("stubs/server-data/3f2a9c10-5b7d-4e21-8c44-1a2b3c4d5e01/1.pdf"));
		// A 300 by 400 layout keeps every touch, from y 100 to 300, inside the control.
		ctrl.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		ctrl.layout(0, 0, 300, 400);
		InfinityReaderToolManager tools = new InfinityReaderToolManager(ctrl);
		tools.changeListener = new Listeners.PDFChangeListener() {
			public void moved() { heard.add("moved"); }
			public boolean onMove() { heard.add("onMove"); return false; }
			public void tapped() { heard.add("tapped"); }
			public void scaleBegin() { heard.add("scaleBegin"); }
			public void scaleChange() { heard.add("scaleChange"); }
		};
		ctrl.setToolManager(tools);
		long t = SystemClock.uptimeMillis();
		// double tap: zooms in, so the drag after it can scroll
		for (int i = 0; i < 2; i++) {
			// Two taps 100 ms apart, each held for 20 ms.
			touch(ctrl, t, t + 100 * i, MotionEvent.ACTION_DOWN, 200);
			touch(ctrl, t, t + 100 * i + 20, MotionEvent.ACTION_UP, 200);
		}
		// A second of looper time lets the double-tap zoom finish before the drag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		t = SystemClock.uptimeMillis();
		touch(ctrl, t, t, MotionEvent.ACTION_DOWN, 300);
		// Five moves 40 ms apart from y 300, going 260, 220, 180, 140 and 100, then a lift at 220
		// ms.
		for (int i = 1; i <= 5; i++)
			touch(ctrl, t, t + 40 * i, MotionEvent.ACTION_MOVE, 300 - 40 * i);
		touch(ctrl, t, t + 220, MotionEvent.ACTION_UP, 100);
		assertEquals("[moved, onMove, scaleChange]", heard.toString());
	}
}
