/*
 * Runs the bug-reporting flow started by InstabugExample.start end to end under Robolectric.
 * startAndShake adds a fake accelerometer, starts the SDK and opens a plain Activity, keeping it
 * in reader. It then sends one shake reading and builds the InstabugActivity the shake started.
 * One test walks through email validation, a gallery attachment that is removed and picked again,
 * and a screenshot taken through the floating bar, then reads the report JSON from the outbox. The
 * other tests follow the disclaimer link and let the options screen time out.
 */
package com.instabug.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.instabug.library.InstabugActivity;
import com.instabug.library.R;
import com.instabug.library.bugreporting.BugReportingController;
import com.instabug.library.bugreporting.disclaimer.DisclaimerFragment;
import com.instabug.library.invocation.InstabugInvocationEvent;
import com.instabug.library.invocation.InvocationManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InstabugExampleTest {
	private final Application app = (Application) RuntimeEnvironment.getApplication();
	private ActivityController<Activity> reader;

	/** Starts the SDK as the example does, opens an app screen and shakes the device. */
	private InstabugActivity startAndShake() {
		// The sensor is added before the SDK starts, so it already exists whenever the SDK
		// registers a listener.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(accelerometer);

		InstabugExample.start(app);
		reader = Robolectric.buildActivity(Activity.class).setup();
		assertNotNull("floating button over the app", reader.get().getWindow().getDecorView().findViewById(R.id.instabug_floating_button));

		// A sideways reading of 40 m/s², far above the 9.8 of gravity on Z, counts as the shake.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{40, 0, 9.8f}).build());
		assertEquals(InstabugInvocationEvent.SHAKE, InvocationManager.getInstance().getCurrentInvocationEvent());
		// Robolectric does not launch activities itself, so the Intent the shake started is taken
		// from the app screen and built here.
		return Robolectric.buildActivity(InstabugActivity.class, shadowOf(reader.get()).getNextStartedActivity()).setup().get();
	}

	private static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	private static void pickFromGallery(Activity screen, File image) {
		// The storage grant lets the gallery button open a picker. The picker Intent is then
		// answered with the file's URI as if the user had chosen it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		screen.findViewById(R.id.instabug_btn_gallery).performClick();
		Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
	}

	@Test
	public void aReportWithCommentEmailGalleryImageAndScreenshotLandsInTheOutbox() throws Exception {
		InstabugActivity screen = startAndShake();
		screen.findViewById(R.id.instabug_option_report_bug).performClick();
		type(screen, R.id.instabug_edit_text_message, "The page does not turn");
		type(screen, R.id.instabug_edit_text_email, "reader@example");
		screen.findViewById(R.id.instabug_toolbar_action).performClick();
		// An address without a domain suffix is refused with a toast, and no report reaches the
		// outbox.
		assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast());
		File outbox = BugReportingController.getOutbox(app);
		assertEquals(0, outbox.list().length);
		type(screen, R.id.instabug_edit_text_email, "reader@example.com");

		// a picked image is attached as a copy: Remove deletes the copy, the user's own picture stays
		File image = new File(app.getFilesDir(), "holiday.png");
		// Three arbitrary bytes are enough; the content is never decoded, and the size is checked
		// again on the sent copy.
		Files.write(image.toPath(), new byte[]{1, 2, 3});
		pickFromGallery(screen, image);
		ViewGroup list = (ViewGroup) screen.findViewById(R.id.instabug_attachments);
		File copy = new File(BugReportingController.getInstance().getBug().getAttachments().get(0).getLocalPath());
		assertEquals(new File(app.getFilesDir(), "instabug_attachments"), copy.getParentFile());
		((ViewGroup) list.getChildAt(0)).getChildAt(1).performClick();
		assertEquals(0, list.getChildCount());
		assertFalse(copy.exists());
		assertTrue(image.exists());
		pickFromGallery(screen, image);

		// the report is parked; the app's screen, resumed twice, carries one capture bar
		screen.findViewById(R.id.instabug_btn_screenshot).performClick();
		// The screenshot button finishes the SDK screen so the user can capture the app screen.
		assertTrue(screen.isFinishing());
		reader.pause().resume().pause().resume();
		// The plain Activity sets no content view, so the single child is the capture bar, added
		// once despite two resumes.
		assertEquals(1, ((ViewGroup) reader.get().findViewById(android.R.id.content)).getChildCount());
		reader.get().findViewById(R.id.instabug_btn_floating_bar).performClick();
		// The bar starts InstabugActivity from the application, so the Intent is taken from the
		// application's shadow. The toolbar action then sends the report.
		screen = Robolectric.buildActivity(InstabugActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		screen.findViewById(R.id.instabug_toolbar_action).performClick();

		// After the earlier failed send, the outbox holds only this report.
		JSONObject report = new JSONObject(new String(Files.readAllBytes(new File(outbox, outbox.list()[0]).toPath()), "UTF-8"));
		System.out.println("Report in " + outbox + ": " + report);
		assertEquals("The page does not turn", report.getString("message"));
		assertEquals("reader@example.com", report.getString("email"));
		assertEquals(Activity.class.getName(), report.getJSONObject("state").getString("current_view"));
		JSONArray attachments = report.getJSONArray("attachments");
		File sent = new File(attachments.getJSONObject(0).getString("path"));
		assertEquals(new File(app.getFilesDir(), "instabug_attachments"), sent.getParentFile());
		assertEquals(3, sent.length());
		// The second attachment is the screenshot, which must be a non-empty file.
		assertTrue(new File(attachments.getJSONObject(1).getString("path")).length() > 0);
	}

	@Test
	public void theDisclaimerLinkOpensTheReportDataRows() {
		InstabugActivity screen = startAndShake();
		screen.findViewById(R.id.instabug_option_report_bug).performClick();
		TextView line = (TextView) screen.findViewById(R.id.instabug_text_disclaimer);
		((Spanned) line.getText()).getSpans(0, line.length(), ClickableSpan.class)[0].onClick(line);
		assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.instabug_fragment_container) instanceof DisclaimerFragment);
		assertTrue(((ListView) screen.findViewById(R.id.instabug_disclaimer_list)).getCount() > 0);
	}

	@Test
	public void optionsOpenedByAShakeCloseThemselvesAfterTenSeconds() {
		InstabugActivity screen = startAndShake();
		// Advancing the main looper clock by ten seconds runs the delayed close without waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(screen.isFinishing());
	}
}
