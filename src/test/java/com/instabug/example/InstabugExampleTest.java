package com.instabug.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.instabug.library.InstabugActivity;
import com.instabug.library.R;
import com.instabug.library.bugreporting.BugReportingController;
import com.instabug.library.invocation.InstabugInvocationEvent;
import com.instabug.library.invocation.InvocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InstabugExampleTest {
	private final Application app = (Application) RuntimeEnvironment.getApplication();

	/** Starts the SDK as the example does, opens an app screen and shakes the device. */
	private InstabugActivity startAndShake() {
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(accelerometer);

		InstabugExample.start(app);
		Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
		assertNotNull("floating button over the app", reader.getWindow().getDecorView().findViewById(R.id.instabug_floating_button));

		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{40, 0, 9.8f}).build());
		assertEquals(InstabugInvocationEvent.SHAKE, InvocationManager.getInstance().getCurrentInvocationEvent());
		return Robolectric.buildActivity(InstabugActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get();
	}

	@Test
	public void shakeOpensTheOptionsAndABugReportLandsInTheOutbox() throws Exception {
		InstabugActivity screen = startAndShake();
		System.out.println("Invocation screen: " + screen.getString(R.string.instabug_str_invocation_dialog_title));

		screen.findViewById(R.id.instabug_option_report_bug).performClick();
		BugReportingController.getInstance().getBug().setMessage("The page does not turn");
		screen.findViewById(R.id.instabug_toolbar_action).performClick();

		File outbox = BugReportingController.getOutbox(app);
		String report = new String(Files.readAllBytes(new File(outbox, outbox.list()[0]).toPath()), "UTF-8");
		System.out.println("Report in " + outbox + ": " + report);
		assertTrue(report.contains("\"message\":\"The page does not turn\""));
	}

	@Test
	public void optionsOpenedByAShakeCloseThemselvesAfterTenSeconds() {
		InstabugActivity screen = startAndShake();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(screen.isFinishing());
	}
}
