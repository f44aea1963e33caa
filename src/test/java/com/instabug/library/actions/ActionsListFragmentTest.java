/*
 * Tests ActionsListFragment inside InstabugActivity with two items. Each item's action adds its
 * title to ran when run, so ran shows exactly which actions ran. setUp starts the SDK and shows
 * the fragment before each test. The tests cover tapping a row, a rotation, tapping the title, and
 * a fragment whose stored list is gone.
 */
package com.instabug.library.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import com.instabug.library.Instabug;
import com.instabug.library.InstabugActivity;
import com.instabug.library.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class ActionsListFragmentTest {
	private final ArrayList<String> ran = new ArrayList<>();
	private ActivityController<InstabugActivity> controller;
	private InstabugActivity activity;
	private ActionsListFragment fragment;

	private ActionItem item(final String title) {
		ActionItem item = new ActionItem();
		item.setTitle(title);
		// fromCallable defers call until subscription, so building or showing the list leaves ran
		// empty.
		item.setAction(Observable.fromCallable(new Callable<String>() {
			@Override
			public String call() {
				ran.add(title);
				return title;
			}
		}));
		return item;
	}

	@Before
	public void setUp() {
		Instabug.start((Application) RuntimeEnvironment.getApplication());
		controller = Robolectric.buildActivity(InstabugActivity.class).setup();
		activity = controller.get();
		ArrayList<ActionItem> items = new ArrayList<>();
		items.add(item("Attach a file"));
		items.add(item("Record audio"));
		fragment = ActionsListFragment.newInstance("Add", items);
		activity.show(fragment, false);
	}

	@Test
	public void tappingARowRunsItsActionAndClosesTheList() {
		ListView list = (ListView) activity.findViewById(R.id.instabug_actions_list);
		assertEquals("Add", ((TextView) activity.findViewById(R.id.instabug_fragment_title)).getText().toString());
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(ran.isEmpty());

		// Position 1 and id 1 select the second row, "Record audio".
		list.performItemClick(null, 1, 1);
		// Pending transactions are run so the fragment's removal has happened before the container
		// is checked.
		activity.getSupportFragmentManager().executePendingTransactions();
		assertEquals("[Record audio]", ran.toString());
		assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.instabug_fragment_container));
	}

	@Test
	public void listSurvivesARotation() {
		// recreate destroys and rebuilds the activity as a rotation does; the rebuilt list must
		// still hold both rows.
		activity = controller.recreate().get();
		assertEquals(2, ((ListView) activity.findViewById(R.id.instabug_actions_list)).getAdapter().getCount());
	}

	@Test
	public void tappingTheTitleClosesTheScreen() {
		activity.findViewById(R.id.instabug_fragment_title).performClick();
		assertTrue(activity.isFinishing());
		assertTrue(ran.isEmpty());
	}

	@Test
	public void aListLostWithTheProcessClosesTheScreen() {
		// Built from arguments alone, with -1 as its list key rather than through newInstance, as
		// a fragment restored after the process died would be; the screen is expected to finish.
		ActionsListFragment restored = new ActionsListFragment();
		android.os.Bundle args = new android.os.Bundle();
		args.putString("title", "Add");
		args.putInt("actionsListKey", -1);
		restored.setArguments(args);
		activity.show(restored, false);
		assertTrue(activity.isFinishing());
	}
}
