/*
 * Drives the saved-content screen from an open reader under Robolectric: downloads started from
 * the reader show as rows with a progress bar and a cancel button, saved pages can be marked and
 * deleted in edit mode, and a picked row goes back to the reader as an activity result. Each test
 * opens the reader with openReader and has it start the saved-content screen. It then launches
 * that screen from the recorded intent, and at the end passes the screen's result through deliver
 * and waits on awaitReader or the pager position. row finds list rows by title prefix, and
 * editSavedPages builds the edit-mode state that two tests share.
 */
package com.sollario.readersdk.fragments.subsections;

import static com.sollario.readersdk.components.DownloadService.serve;
import static com.sollario.readersdk.fragments.subsections.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sollario.readersdk.R;
import com.sollario.readersdk.activity.FragmentHolderActivity;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.fragments.Fragment_ReaderContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SavedContentTest {

	/**
	 * Each test starts with the local server and SDK running and the publication's edition list
	 * loaded, so edition(...) lookups resolve.
	 */
	@Before
	public void start() throws Exception {
		startSdk();
	}

	/**
	 * Returns the first attached child whose title starts with the given text, or null. Only rows
	 * currently laid out are searched, and an edition title is also a prefix of that edition's
	 * page titles, so callers pass the full page title in the pages list.
	 */
	static View row(RecyclerView list, String title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.savedContent_title);
			if (t != null && t.getText().toString().startsWith(title))
				return list.getChildAt(i);
		}
		return null;
	}

	@Test
	public void downloadsShowProgressAndCancelAndTheFinishedEditionOpensInTheReader() throws Exception {
		// The reader opens on E2 and its download action starts the open edition's download, which
		// is the row cancelled below; E1's download is started straight through ReaderManager, so
		// the list will hold two rows.
		Fragment_ReaderContainer reader = openReader(E2);
		reader.processMenuClick(new RoboMenuItem(R.id.action_dledition));
		ReaderManager.downloadEdition(edition(E1), null);
		// Both zip URLs must be downloading before the screen opens, so both rows appear.
		waitFor(() -> ReaderManager.mDownloadManager.isDownloading(ReaderManager.getEditionZipUrl(E1, pub()))
				&& ReaderManager.mDownloadManager.isDownloading(ReaderManager.getEditionZipUrl(E2, pub())));

		reader.openSavedContent();
		FragmentHolderActivity saved = launch(reader);
		RecyclerView list = (RecyclerView) saved.findViewById(R.id.recyclerView);
		waitFor(() -> list.getChildCount() == 2);
		// E1's row starts with an indeterminate bar while no progress has arrived.
		ProgressBar bar = (ProgressBar) row(list, "Thu 17 Dec 2026").findViewById(R.id.progressBar);
		assertTrue(bar.isIndeterminate());

		// Cancelling E2's row removes it from the list and stops E2's download.
		row(list, "Wed 16 Dec 2026").findViewById(R.id.cancel_btn).performClick();
		waitFor(() -> list.getChildCount() == 1);
		assertFalse(ReaderManager.isDownloadingEdition(E2, pub()));

		// serve(true) comes first in the && chain, so it runs on every poll; the wait ends once E1
		// is stored and its row has no progress bar.
		waitFor(() -> serve(true) >= 0 && ReaderManager.isDownloadedEdition(E1) && row(list, "Thu 17 Dec 2026").findViewById(R.id.progressBar) == null);
		// The bar captured earlier now shows determinate progress above zero.
		assertFalse(bar.isIndeterminate());
		assertTrue(bar.getProgress() > 0);

		// Tapping the finished edition sets the screen's result; deliver hands it to the reader,
		// which must reload with E1.
		row(list, "Thu 17 Dec 2026").performClick();
		deliver(reader, saved);
		awaitReader(reader, E1);
	}

	/** Saves pages 2 and 3, opens them in the saved content and starts edit mode. */
	static FragmentHolderActivity editSavedPages(Fragment_ReaderContainer reader) throws Exception {
		// Positions are visited 2, 1, 0: positions 2 and 1 are saved, and the reader is left at 0
		// so a later jump to position 2 is a real move.
		for (int page : new int[]{2, 1, 0}) {
			pager(reader).setCurrentItem(page);
			// The pager must settle on the page before the save action runs, so the action applies
			// to that page.
			waitFor(() -> current(reader) == page);
			if (page > 0)
				reader.processMenuClick(new RoboMenuItem(R.id.action_dlpage));
		}

		reader.openSavedContent();
		FragmentHolderActivity saved = launch(reader);
		RecyclerView list = (RecyclerView) saved.findViewById(R.id.recyclerView);
		((RadioButton) saved.findViewById(R.id.pages_rb)).setChecked(true);
		// Checking the pages radio switches the list to saved pages, which must show both saved
		// rows.
		waitFor(() -> list.getChildCount() == 2);

		row(list, "Thu 17 Dec 2026 Page 2").performLongClick();
		// The condition is already true, so this only idles the main looper once and lets edit
		// mode set up its views before returning.
		waitFor(() -> true);
		return saved;
	}

	@Test
	public void editModeDeletesASavedPageAfterConfirmingAndAPickedPageOpensInTheReader() throws Exception {
		Fragment_ReaderContainer reader = openReader(E1);
		FragmentHolderActivity saved = editSavedPages(reader);
		RecyclerView list = (RecyclerView) saved.findViewById(R.id.recyclerView);
		// In edit mode every row shows its delete toggle; clicking it opens the row's
		// confirmation, and cancel hides it again without deleting.
		View toggle = row(list, "Thu 17 Dec 2026 Page 2").findViewById(R.id.savedContent_toggleDelete);
		assertEquals(View.VISIBLE, toggle.getVisibility());
		toggle.performClick();
		View confirm = row(list, "Thu 17 Dec 2026 Page 2").findViewById(R.id.confirmationContainer);
		assertEquals(View.VISIBLE, confirm.getVisibility());
		confirm.findViewById(R.id.cancel_btn).performClick();
		assertEquals(View.GONE, confirm.getVisibility());
		// Marking again and confirming deletes: the row leaves the list and ReaderManager keeps
		// one saved page.
		toggle.performClick();
		confirm.findViewById(R.id.delete_btn).performClick();
		waitFor(() -> list.getChildCount() == 1);
		assertEquals(1, ReaderManager.getSavedPages().size());

		// Edit, tapped while the edit bar is open, leaves edit mode and closes the bar
		Fragment_SavedEditions screen = hosted(saved);
		screen.processMenuClick(new RoboMenuItem(R.id.action_edit));
		waitFor(() -> true);
		assertNull(screen.actionMode);
		assertEquals(View.GONE, row(list, "Thu 17 Dec 2026 Page 3").findViewById(R.id.savedContent_toggleDelete).getVisibility());
		// Page 3 was saved at position 2, so picking it must move the reader's pager there.
		row(list, "Thu 17 Dec 2026 Page 3").performClick();
		deliver(reader, saved);
		waitFor(() -> current(reader) == 2);
	}

	@Test
	public void aMarkedRowsHolderReboundToAnotherPageShowsThatPageUnmarked() throws Exception {
		FragmentHolderActivity saved = editSavedPages(openReader(E1));
		RecyclerView list = (RecyclerView) saved.findViewById(R.id.recyclerView);
		// A row is marked, then its holder is bound by hand to the other page's position; the
		// holder must show the new title with the confirmation hidden, and its toggle must stay
		// visible because edit mode is still on.
		View marked = row(list, "Thu 17 Dec 2026 Page 2");
		marked.findViewById(R.id.savedContent_toggleDelete).performClick();
		assertEquals(View.VISIBLE, marked.findViewById(R.id.confirmationContainer).getVisibility());

		// scrolling hands the marked row's holder to the other page
		int other = list.getChildAdapterPosition(row(list, "Thu 17 Dec 2026 Page 3"));
		list.getAdapter().onBindViewHolder(list.getChildViewHolder(marked), other);
		assertTrue(((TextView) marked.findViewById(R.id.savedContent_title)).getText().toString().startsWith("Thu 17 Dec 2026 Page 3"));
		assertEquals(View.GONE, marked.findViewById(R.id.confirmationContainer).getVisibility());
		assertEquals(View.VISIBLE, marked.findViewById(R.id.savedContent_toggleDelete).getVisibility());
	}

	/**
	 * Same pager lookup as current(), used to move the reader between pages.
	 */
	static android.support.v4.view.ViewPager pager(Fragment_ReaderContainer reader) {
		return (android.support.v4.view.ViewPager) reader.readerFragment.getView().findViewById(R.id.readerFragment_pager);
	}
}
