/*
 * Tests the disclaimer screens that list what a bug report will contain. setUp starts the SDK,
 * opens InstabugActivity and starts a BUG report carrying one console-log line. keys re-reads
 * DisclaimerItems.getStateItems on each call, so it reflects the current feature state. The tests
 * check navigation from the list, which rows are left out, and recognition of the disclaimer URI.
 */
package com.instabug.library.bugreporting.disclaimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.instabug.library.Feature;
import com.instabug.library.FeaturesManager;
import com.instabug.library.Instabug;
import com.instabug.library.InstabugActivity;
import com.instabug.library.R;
import com.instabug.library.bugreporting.BugReportingController;
import com.instabug.library.bugreporting.model.Bug;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DisclaimerScreensTest {
	private InstabugActivity activity;

	@Before
	public void setUp() {
		Instabug.start((Application) RuntimeEnvironment.getApplication());
		activity = Robolectric.buildActivity(InstabugActivity.class).setup().get();
		Bug bug = BugReportingController.getInstance().startBug(activity, Bug.Type.BUG);
		bug.getState().getConsoleLog().add("E/Reader: page 3 failed");
	}

	@After
	public void tearDown() {
		// Console logs are re-enabled after each test, so one that disables them does not change
		// the next.
		FeaturesManager.getInstance().setFeatureState(Feature.CONSOLE_LOGS, Feature.State.ENABLED);
	}

	private List<String> keys() {
		List<String> keys = new ArrayList<>();
		for (Object item : DisclaimerItems.getStateItems()) keys.add(((Disclaimer) item).getKey());
		return keys;
	}

	private Fragment current() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.instabug_fragment_container);
	}

	@Test
	public void listsTheReportDataAndOpensALogRow() {
		activity.show(DisclaimerFragment.newInstance(), false);
		ListView list = (ListView) activity.findViewById(R.id.instabug_disclaimer_list);
		DisclaimerAdapter adapter = (DisclaimerAdapter) list.getAdapter();
		int consoleRow = keys().indexOf("CONSOLE LOG");

		// A tap on the DEVICE row is expected to open nothing and leave the list screen in place.
		list.performItemClick(null, keys().indexOf("DEVICE"), 0);
		assertTrue(current() instanceof DisclaimerFragment);

		// Position and id are both the console row's index; the details screen replaces the list
		// only after pending transactions run.
		list.performItemClick(null, consoleRow, consoleRow);
		activity.getSupportFragmentManager().executePendingTransactions();
		assertTrue(current() instanceof DisclaimerDetailsFragment);
		// The details show the one-line log in brackets, and the toolbar carries the row's key.
		assertEquals("[E/Reader: page 3 failed]", ((TextView) activity.findViewById(R.id.instabug_disclaimer_details)).getText().toString());
		assertEquals("CONSOLE LOG", ((TextView) activity.findViewById(R.id.instabug_toolbar_title)).getText().toString());
		assertTrue(adapter.getDisclaimer(consoleRow).isAttachment());
	}

	@Test
	public void emptyValuesAndDisabledLogsAreLeftOut() {
		assertTrue(keys().contains("DEVICE"));
		// This report sets no user attributes and records no network log, so those rows are
		// expected to be missing.
		assertFalse(keys().contains("USER ATTRIBUTES"));
		assertFalse(keys().contains("NETWORK LOG"));
		FeaturesManager.getInstance().setFeatureState(Feature.CONSOLE_LOGS, Feature.State.DISABLED);
		// keys is read again after disabling, so the console row drops out.
		assertFalse(keys().contains("CONSOLE LOG"));
	}

	@Test
	public void recognisesTheDisclaimerLink() {
		assertTrue(DisclaimerItems.isDisclaimerUri(Uri.parse("instabug://instabug.com/disclaimer")));
		// Only the exact path matches; a trailing slash is rejected.
		assertFalse(DisclaimerItems.isDisclaimerUri(Uri.parse("instabug://instabug.com/disclaimer/")));
	}
}
