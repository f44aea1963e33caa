/*
 * Exercises the floating triggers inside a plain activity: the floating button, the screenshot
 * bar, the screenshot return path for a parked report, and the recording button with its mute and
 * stop controls. A shared Calls listener counts invocations and recording stops. find() searches
 * the activity's decor view, so a trigger view that was removed comes back as null. The SDK
 * package is instrumented so its clock follows Robolectric's looper time, which the recording
 * tests advance with idleFor.
 */
package com.instabug.library.invocation.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.instabug.library.Instabug;
import com.instabug.library.InstabugActivity;
import com.instabug.library.InstabugState;
import com.instabug.library.bugreporting.BugReportingController;
import com.instabug.library.bugreporting.model.Bug;
import com.instabug.library.R;
import com.instabug.library.internal.view.floatingactionbutton.RecordingFloatingActionButton.RecordingState;
import com.instabug.library.internal.view.floatingactionbutton.StopFloatingActionButton;
import com.instabug.library.invocation.InvocationListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

// instrumented, so the SDK's System.currentTimeMillis follows the test clock
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.instabug.library")
public class FloatingDisplaysTest {
	/**
	 * Counts callbacks instead of acting on them; GestureTriggersTest reuses it. Each test
	 * instance gets a new one, so counts start at zero.
	 */
	static class Calls implements InvocationListener {
		int invocations, stops;

		@Override
		public void onInvocationRequested(Uri... uris) { invocations++; }

		@Override
		public void onRecordingStopped() { stops++; }
	}

	private final Calls calls = new Calls();
	private ActivityController<Activity> controller;
	private Activity activity;
	private AudioManager audio;

	@Before
	public void setUp() {
		Instabug.start((Application) RuntimeEnvironment.getApplication());
		// setup() brings the activity to resumed, so triggers can attach views to its window.
		controller = Robolectric.buildActivity(Activity.class).setup();
		activity = controller.get();
		// Kept to read the microphone mute state that the recording controls change.
		audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
	}

	private View find(int id) {
		return activity.getWindow().getDecorView().findViewById(id);
	}

	@Test
	public void floatingButtonInvokesOnTap() {
		FloatingButtonManager manager = new FloatingButtonManager(calls);
		manager.show();
		find(R.id.instabug_floating_button).performClick();
		// One tap gives exactly one invocation, and hide() must then take the button out of the
		// window.
		assertEquals(1, calls.invocations);

		manager.hide();
		assertNull(find(R.id.instabug_floating_button));
	}

	@Test
	public void screenshotBarRemovesItselfThenInvokes() {
		FloatingBarManager bar = new FloatingBarManager(calls);
		bar.show();
		// The bar is already gone right after its single invocation.
		find(R.id.instabug_btn_floating_bar).performClick();
		assertEquals(1, calls.invocations);
		assertNull(find(R.id.instabug_btn_floating_bar));
	}

	@Test
	public void screenshotFromAParkedReportIsAttachedAndTheReportReturns() {
		Bug bug = BugReportingController.getInstance().startBug(activity, Bug.Type.BUG);
		// A bug is started and the state set to TAKING_SCREENSHOT, then the activity is paused and
		// resumed before the bar is clicked. The click must write a non-empty screenshot as the
		// bug's first attachment, set the state back to ENABLED and start the SDK activity again.
		Instabug.setState(InstabugState.TAKING_SCREENSHOT);
		controller.pause().resume();
		find(R.id.instabug_btn_floating_bar).performClick();

		assertTrue(new File(bug.getAttachments().get(0).getLocalPath()).length() > 0);
		assertEquals(InstabugState.ENABLED, Instabug.getState());
		Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(InstabugActivity.class.getName(), back.getComponent().getClassName());
	}

	@Test
	public void recordingButtonRecordsMutesAndStops() {
		FloatingButtonTrigger trigger = new FloatingButtonTrigger(calls);
		trigger.show();
		DraggableRecordingButton button = (DraggableRecordingButton) find(R.id.instabug_floating_button);

		// first tap: invocation, mic on, the mute and stop buttons open (the button starts in a corner)
		button.performClick();
		assertEquals(1, calls.invocations);
		assertEquals(RecordingState.RECORDING, button.getRecordingState());
		assertFalse(audio.isMicrophoneMute());
		assertNotNull(trigger.muteButton.getParent());

		// 2100 ms is just over two seconds of looper time, and the label must read 0:02.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals("0:02", button.getText().toString());

		// Mute toggles: the first click mutes the microphone and clears audioEnabled, and the
		// second click unmutes.
		trigger.muteButton.performClick();
		assertTrue(audio.isMicrophoneMute());
		assertFalse(trigger.audioEnabled);
		trigger.muteButton.performClick();
		assertFalse(audio.isMicrophoneMute());

		// The stop button is found by type among the children of the mute button's parent.
		ViewGroup container = (ViewGroup) trigger.muteButton.getParent();
		View stop = null;
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i) instanceof StopFloatingActionButton) stop = container.getChildAt(i);
		}
		// the stop button is sized before it was ever laid out
		assertTrue(stop.getLayoutParams().width > 0);
		// Stop reports exactly one stop, leaves the microphone muted and removes the floating
		// button.
		stop.performClick();
		assertEquals(1, calls.stops);
		assertTrue(audio.isMicrophoneMute());
		assertNull(find(R.id.instabug_floating_button));
	}

	@Test
	public void recordingStopsWhenTheActivityGoes() {
		FloatingButtonTrigger trigger = new FloatingButtonTrigger(calls);
		trigger.show();
		find(R.id.instabug_floating_button).performClick();
		// Destroying the activity while recording must still end the recording. After 1100 ms of
		// looper time, one stop is reported and the recording flag is cleared.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(1, calls.stops);
		assertFalse(trigger.recording);
	}
}
