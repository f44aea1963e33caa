/*
 * Robolectric tests for three screens the reader starts for a result: the edition archive, the
 * pages browser and the sections list. Each test opens E1, launches the screen and checks its
 * items and labels, then makes a pick whose result deliver hands back, moving the reader to
 * another edition or page.
 */
package com.sollario.readersdk.fragments.subsections;

import static com.sollario.readersdk.fragments.subsections.Screens.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.sollario.readersdk.R;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.activity.FragmentHolderActivity;
import com.sollario.readersdk.fragments.Fragment_ReaderContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReaderScreensTest {

	@Before
	public void start() throws Exception {
		startSdk();
	}

	@Test
	public void archiveShowsTheCoversAndThePickedEditionOpensInTheReader() throws Exception {
		Fragment_ReaderContainer reader = openReader(E1);
		reader.openEditionArchive();
		FragmentHolderActivity archive = launch(reader);
		RecyclerView grid = (RecyclerView) archive.findViewById(R.id.recyclerView);
		// Three edition covers; the icon of the second card turns visible once its cover has
		// loaded.
		assertEquals(3, grid.getAdapter().getItemCount());
		View card = grid.getChildAt(1);
		assertEquals("Wed 16 Dec 2026", ((TextView) card.findViewById(R.id.grid_item_tv)).getText().toString());
		waitFor(() -> card.findViewById(R.id.grid_item_icon).getVisibility() == View.VISIBLE);

		card.performClick();
		// Picking the second card opens edition E2 in the same reader.
		deliver(reader, archive);
		awaitReader(reader, E2);
	}

	@Test
	public void pagesBrowserShowsThumbnailsAndThePickedPageIsShown() throws Exception {
		Fragment_ReaderContainer reader = openReader(E1);
		reader.openPagesBrowser();
		FragmentHolderActivity pages = launch(reader);
		GridView grid = (GridView) pages.findViewById(R.id.grid);
		// One cell per page, labelled one-based, so cell 2 reads "Page 3" and picking it shows
		// pager index 2.
		assertEquals(4, grid.getCount());
		View cell = grid.getChildAt(2);
		assertEquals("Page 3", ((TextView) cell.findViewById(R.id.grid_item_tv)).getText().toString());
		waitFor(() -> cell.findViewById(R.id.grid_item_icon).getVisibility() == View.VISIBLE);

		grid.performItemClick(cell, 2, 0);
		deliver(reader, pages);
		waitFor(() -> current(reader) == 2);
	}

	@Test
	public void sectionsListTheContentsAndThePickedSectionsPageIsShown() throws Exception {
		Fragment_ReaderContainer reader = openReader(E1);
		// the reader fetches the contents after its pages
		waitFor(() -> ReaderManager.mSections.get(E1) != null);
		Intent intent = new Intent(reader.getActivity(), FragmentHolderActivity.class);
		intent.putExtra(FragmentHolderActivity.FRAGMENT_CLASS, Fragment_EditionSections.class.getName());
		intent.putExtra("eGuid", E1);
		reader.startActivityForResult(intent, 1990);
		FragmentHolderActivity sections = launch(reader);
		RecyclerView list = (RecyclerView) sections.findViewById(R.id.recyclerView);
		// Four sections; the one at position 2, "Business", sends the reader to pager index 2.
		assertEquals(4, list.getAdapter().getItemCount());
		View business = list.getChildAt(2);
		assertEquals("Business", ((TextView) business.findViewById(android.R.id.text1)).getText().toString());

		business.performClick();
		deliver(reader, sections);
		waitFor(() -> current(reader) == 2);
	}
}
