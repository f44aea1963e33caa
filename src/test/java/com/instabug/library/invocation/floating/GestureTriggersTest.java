/*
 * Feeds synthetic sensor and touch input to the shake and two-finger swipe triggers and checks
 * when they invoke. accelerate() posts one accelerometer reading with gravity on z and a chosen x.
 * swipe() builds a timed leftward gesture with one or two pointers and delivers it to a trigger or
 * to an activity window through a small Feed adapter. Invocations are counted by the Calls
 * listener borrowed from FloatingDisplaysTest.
 */
package com.instabug.library.invocation.floating;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Window;

import com.instabug.library.Instabug;
import com.instabug.library.InstabugActivity;
import com.instabug.library.invocation.InstabugInvocationEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class GestureTriggersTest {
	private final FloatingDisplaysTest.Calls calls = new FloatingDisplaysTest.Calls();

	/**
	 * A Robolectric shadow sensor, which the shake test adds to the shadow manager before showing
	 * the trigger.
	 */
	private static final Sensor ACCELEROMETER = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	private static void accelerate(ShadowSensorManager sensors, float x) {
		// Only x varies; z holds standard gravity, so a resting device reads about 1 g.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(ACCELEROMETER, new float[]{x, 0, SensorManager.GRAVITY_EARTH}).build());
	}

	@Test
	public void shakeInvokesOnlyWhileShown() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(ACCELEROMETER);
		ShakeTrigger trigger = new ShakeTrigger(context, calls);
		trigger.show();
		// An x of 1 is not a shake, while 40 is and gives exactly one invocation.
		accelerate(sensors, 1f);
		assertEquals(0, calls.invocations);
		accelerate(sensors, 40f);
		assertEquals(1, calls.invocations);

		trigger.hide();
		// After hide and a 600 ms pause, a strong reading invokes nothing.
		SystemClock.sleep(600);
		accelerate(sensors, 40f);
		assertEquals(1, calls.invocations);
	}

	/**
	 * Builds an event from flat x,y pairs, one pointer per pair with ids 0 to n-1. For example,
	 * four values give n = 2. down is the gesture start, at is the event time, and the trailing
	 * arguments set meta and button state, precision 1, and device, edge flags, source and flags
	 * to 0.
	 */
	private static MotionEvent event(long down, long at, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(down, at, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static void swipe(final TwoFingerSwipeTrigger trigger, boolean twoFingers) {
		swipe(new Feed() {
			@Override
			public void handleTouchEvent(MotionEvent event) {
				trigger.handleTouchEvent(event);
			}
		}, twoFingers);
	}

	private static void swipe(final Window.Callback window, boolean twoFingers) {
		swipe(new Feed() {
			@Override
			public void handleTouchEvent(MotionEvent event) {
				window.dispatchTouchEvent(event);
			}
		}, twoFingers);
	}

	interface Feed {
		void handleTouchEvent(MotionEvent event);
	}

	/**
	 * Timeline from t: the first finger goes down at (600, 500) and, for two fingers, a second
	 * goes down at y 600 after 5 ms. Five moves follow, 10 ms apart, stepping x by 80 to 520, 440,
	 * 360, 280 and 200. The second pointer lifts at 55 ms and the last at 60 ms at x 180, a
	 * leftward travel of 420 px in 60 ms.
	 */
	private static void swipe(Feed trigger, boolean twoFingers) {
		long t = SystemClock.uptimeMillis();
		trigger.handleTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, 600, 500));
		// Pointer index 1, shifted by ACTION_POINTER_INDEX_SHIFT into the action bits, marks the
		// second finger as the one going down.
		if (twoFingers) trigger.handleTouchEvent(event(t, t + 5, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 600, 500, 600, 600));
		for (int i = 1; i <= 5; i++) {
			float x = 600 - i * 80;
			if (twoFingers) trigger.handleTouchEvent(event(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, 500, x, 600));
			else trigger.handleTouchEvent(event(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, 500));
		}
		if (twoFingers) trigger.handleTouchEvent(event(t, t + 55, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 500, 200, 600));
		trigger.handleTouchEvent(event(t, t + 60, MotionEvent.ACTION_UP, 180, 500));
	}

	@Test
	public void twoFingerLeftSwipeInvokesAndOneFingerDoesNot() {
		TwoFingerSwipeTrigger trigger = new TwoFingerSwipeTrigger(RuntimeEnvironment.getApplication(), calls);
		trigger.show();
		// One finger gives no invocation and two fingers give one; after hide, a two-finger swipe
		// adds none.
		swipe(trigger, false);
		assertEquals(0, calls.invocations);
		swipe(trigger, true);
		assertEquals(1, calls.invocations);

		trigger.hide();
		swipe(trigger, true);
		assertEquals(1, calls.invocations);
	}

	@Test
	public void swipeOverAnAppScreenOpensTheOptions() {
		// Started with TWO_FINGER_SWIPE_LEFT, a swipe sent through an app screen's window callback
		// must start the SDK activity.
		Instabug.start((Application) RuntimeEnvironment.getApplication(), InstabugInvocationEvent.TWO_FINGER_SWIPE_LEFT);
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		swipe(screen.getWindow().getCallback(), true);
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(InstabugActivity.class.getName(), started.getComponent().getClassName());
		Instabug.start((Application) RuntimeEnvironment.getApplication());
	}
}
