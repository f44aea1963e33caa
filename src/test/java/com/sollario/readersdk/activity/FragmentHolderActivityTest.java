/*
 * Robolectric tests of FragmentHolderActivity, which hosts a fragment named by class in its start
 * intent. BusyFragment stands in for a hosted screen so the tests can switch Back on and off and
 * see which menu item reached it; start builds the intent with class, title and boolean flags and
 * runs the activity through setup. The tests check the action bar, menu routing, Back, the title
 * tap, dialog sizing and recreation from saved state.
 */
package com.sollario.readersdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.sollario.readersdk.R;
import com.sollario.readersdk.fragments.Fragment_Basic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class FragmentHolderActivityTest {

	/** A screen as the SDK's own are: it vetoes Back while busy and brings a menu. */
	public static class BusyFragment extends Fragment_Basic {
		/**
		 * While true, canGoBack returns false and the activity must not finish.
		 */
		boolean busy;
		/**
		 * Last item passed to processMenuClick, for the test to compare.
		 */
		MenuItem clicked;

		@Override
		public boolean canGoBack() {
			return !busy;
		}

		@Override
		public int getMenuLayout() {
			return R.menu.ps_reader_main;
		}

		@Override
		public boolean processMenuClick(MenuItem item) {
			clicked = item;
			// Reports the click as handled only for action_dledition; any other item returns
			// false.
			return item.getItemId() == R.id.action_dledition;
		}
	}

	/**
	 * Each flag name becomes a true boolean extra; setup takes the activity through create, start
	 * and resume.
	 */
	private static FragmentHolderActivity start(String... flags) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHolderActivity.class);
		intent.putExtra(FragmentHolderActivity.FRAGMENT_CLASS, BusyFragment.class.getName());
		intent.putExtra(FragmentHolderActivity.FRAGMENT_TITLE, "Archive");
		for (String flag : flags)
			intent.putExtra(flag, true);
		ActivityController<FragmentHolderActivity> controller = Robolectric.buildActivity(FragmentHolderActivity.class, intent);
		return controller.setup().get();
	}

	@Test
	public void hostsTheNamedFragmentWithTitleBackArrowBackAndMenu() {
		FragmentHolderActivity activity = start();
		// The fragment, created from its class name, sits in the fragmentHolder_fragment
		// container.
		BusyFragment fragment = (BusyFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder_fragment);
		assertNotNull(fragment);
		assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

		Menu menu = activity.mToolbar.getMenu();
		assertNotNull(menu.findItem(R.id.action_dledition));
		// The menu selection is routed to the hosted fragment.
		activity.onOptionsItemSelected(menu.findItem(R.id.action_dledition));
		assertSame(menu.findItem(R.id.action_dledition), fragment.clicked);

		fragment.busy = true;
		// Back while busy is vetoed by the fragment.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		fragment.busy = false;
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void titleTapCloses() {
		FragmentHolderActivity activity = start();
		TextView title = (TextView) activity.findViewById(R.id.title);
		assertEquals("Archive", title.getText().toString());
		title.performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void dialogWithoutBackArrow() {
		FragmentHolderActivity activity = start(FragmentHolderActivity.ARGS_IS_DIALOG, FragmentHolderActivity.ARGS_REMOVE_BACK_ARROW);
		assertFalse(activity.isFinishing());
		float scale = activity.getResources().getDisplayMetrics().density;
		// As a dialog the window is 570 dp wide, converted to pixels with the density: 570 px at
		// density 1, 1140 px at density 2.
		assertEquals((int) (570 * scale), activity.getWindow().getAttributes().width);
		assertNotNull(activity.findViewById(R.id.fragmentHolder_container).getBackground());
		assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

		// Home still finishes the activity even though the arrow is hidden.
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void recreatingFromSavedStateKeepsOneHostedFragment() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHolderActivity.class);
		intent.putExtra(FragmentHolderActivity.FRAGMENT_CLASS, BusyFragment.class.getName());
		ActivityController<FragmentHolderActivity> controller = Robolectric.buildActivity(FragmentHolderActivity.class, intent).setup();
		// recreate destroys and rebuilds the activity from saved state; the fragment manager
		// restores the fragment, so the activity must not add a second one.
		FragmentHolderActivity activity = controller.recreate().get();
		int hosted = 0;
		for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments())
			if (f instanceof BusyFragment)
				hosted++;
		assertEquals(1, hosted);
		// displayedFragment points at the restored fragment, not at a new copy.
		assertSame(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder_fragment), activity.displayedFragment);
	}
}
