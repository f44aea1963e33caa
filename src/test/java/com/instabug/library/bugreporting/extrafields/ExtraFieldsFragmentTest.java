/*
 * Tests the screen that asks for extra report fields. setUp adds a required "Order" and an
 * optional "Note" to the settings, then chooses BUG, types a comment and taps send, which is
 * expected to open this screen. Its linearLayout holds one EditText per field in the order added.
 * tearDown clears the fields and re-enables the submitted screen so the settings do not leak into
 * other tests.
 */
package com.instabug.library.bugreporting.extrafields;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.instabug.library.Instabug;
import com.instabug.library.InstabugActivity;
import com.instabug.library.R;
import com.instabug.library.bugreporting.BugReportingController;
import com.instabug.library.bugreporting.model.Bug;
import com.instabug.library.bugreporting.model.ExtraReportField;
import com.instabug.library.bugreporting.presenter.ReportSubmittedFragment;
import com.instabug.library.settings.SettingsManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ExtraFieldsFragmentTest {
	private Application app;
	private InstabugActivity activity;

	@Before
	public void setUp() {
		app = (Application) RuntimeEnvironment.getApplication();
		Instabug.start(app);
		SettingsManager.getInstance().getExtraReportFields().add(new ExtraReportField("Order", true));
		SettingsManager.getInstance().getExtraReportFields().add(new ExtraReportField("Note", false));
		activity = Robolectric.buildActivity(InstabugActivity.class).setup().get();
		// reached as a user does: the report screen's comment, then its send
		activity.onTypeSelected(Bug.Type.BUG);
		((EditText) activity.findViewById(R.id.instabug_edit_text_message)).setText("Crash on page 3");
		activity.findViewById(R.id.instabug_toolbar_action).performClick();
	}

	@After
	public void tearDown() {
		SettingsManager.getInstance().getExtraReportFields().clear();
		SettingsManager.getInstance().setReportSubmittedScreenEnabled(true);
	}

	private EditText field(int i) {
		// Index 0 is "Order" and index 1 is "Note", following the order they were added.
		return (EditText) ((LinearLayout) activity.findViewById(R.id.linearLayout)).getChildAt(i);
	}

	private void send() {
		activity.findViewById(R.id.instabug_toolbar_action).performClick();
		// Pending transactions are run so the screen shown after sending is in place before any
		// assertion.
		activity.getSupportFragmentManager().executePendingTransactions();
	}

	@Test
	public void requiredFieldIsAskedForThenValuesAreSentWithTheReport() throws Exception {
		assertEquals("Order", field(0).getHint().toString());
		send();
		// The empty required field is named in a toast, and no report reaches the outbox.
		assertEquals("Please fill in Order", ShadowToast.getTextOfLatestToast());
		File outbox = BugReportingController.getOutbox(app);
		assertEquals(0, outbox.list().length);

		field(0).setText("42");
		send();
		JSONObject sent = new JSONObject(new String(Files.readAllBytes(new File(outbox, outbox.list()[0]).toPath()), "UTF-8"));
		// The value follows its label on its own line after the comment; the empty optional Note
		// adds nothing, and the submitted screen is then shown.
		assertEquals("Crash on page 3\nOrder:\n42", sent.getString("message"));
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.instabug_fragment_container) instanceof ReportSubmittedFragment);
	}

	@Test
	public void withoutTheSubmittedScreenTheActivityCloses() {
		// With the submitted screen off, a successful send is expected to finish the activity
		// instead.
		SettingsManager.getInstance().setReportSubmittedScreenEnabled(false);
		field(0).setText("42");
		send();
		assertTrue(activity.isFinishing());
	}
}
