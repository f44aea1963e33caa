/*
 * Exercises the reader's edition search screen against the local server. The search box drives a
 * ViewFlipper and fills a ListView, the archive radio button widens the search beyond this
 * edition, and a picked result is returned to the reader, which reopens at that result's edition
 * and page. The flipper shows child 2 before any search and with a result list, and child 1 for a
 * query that finds nothing. One test swaps the embedded search fragment's listener to record the
 * size of each result callback. Another builds V3_SearchAdapter directly to check row reuse.
 */
package com.sollario.readersdk.fragments.subsections;

import static com.sollario.readersdk.fragments.subsections.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sollario.readersdk.R;
import com.sollario.readersdk.activity.FragmentHolderActivity;
import com.sollario.readersdk.adapters.V3_SearchAdapter;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.fragments.Fragment_ReaderContainer;
import com.sollario.readersdk.fragments.subsections.search.Fragment_ReaderV3Search;
import com.sollario.readersdk.readertools.xml.searchresults.PS_SearchResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Before
	public void start() throws Exception {
		startSdk();
	}

	@Test
	public void searchesThisEditionAndTheArchiveAndAPickedResultOpensItsEditionAtItsPage() throws Exception {
		Fragment_ReaderContainer reader = openReader(E1);
		reader.openEditionSearch();
		FragmentHolderActivity search = launch(reader);
		SearchView box = (SearchView) ((android.support.v7.widget.Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
		ViewFlipper flipper = (ViewFlipper) search.findViewById(R.id.search_vf);
		ListView list = (ListView) search.findViewById(android.R.id.list);

		// expanding with a query of two letters searches nothing
		box.setIconified(true);
		// The box is collapsed first so that setIconified(false) is a real expansion that carries
		// the preset, unsubmitted query.
		box.setQuery("ha", false);
		box.setIconified(false);
		waitFor(() -> true);
		// Child 2 with no adapter means no search ran.
		assertEquals(2, flipper.getDisplayedChild());
		assertEquals(null, list.getAdapter());

		// Passing true submits the query; one with no hits switches the flipper to child 1.
		box.setQuery("nothing like this", true);
		waitFor(() -> flipper.getDisplayedChild() == 1);

		box.setQuery("harbour", true);
		waitFor(() -> flipper.getDisplayedChild() == 2 && list.getCount() == 2);
		// With no convertView, getView builds a fresh row for index 1, the second hit, which is on
		// page 4.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Page 4", ((TextView) row.findViewById(R.id.tv_pnum)).getText().toString());
		Spanned summary = (Spanned) ((TextView) row.findViewById(R.id.tv_summary)).getText();
		// Exactly one bold span, and it covers the query word inside the summary.
		StyleSpan[] bold = summary.getSpans(0, summary.length(), StyleSpan.class);
		assertEquals(1, bold.length);
		assertEquals("harbour", summary.subSequence(summary.getSpanStart(bold[0]), summary.getSpanEnd(bold[0])).toString());
		((RadioButton) search.findViewById(R.id.archive_rb)).setChecked(true);
		// Checking the archive radio reruns the same query beyond this edition: three hits instead
		// of two.
		waitFor(() -> flipper.getDisplayedChild() == 2 && list.getCount() == 3);

		// a result of another edition opens that edition at its page
		box.setQuery("library", true);
		waitFor(() -> flipper.getDisplayedChild() == 2 && list.getCount() == 2);
		View other = list.getAdapter().getView(1, null, list);
		// The row joins the other edition's name and its page label.
		assertEquals("Wed 16 Dec 2026 Page 2", ((TextView) other.findViewById(R.id.tv_name)).getText() + " " + ((TextView) other.findViewById(R.id.tv_pnum)).getText());
		// Clicking sets the screen's result; after deliver the reader reloads E2 and its pager
		// moves to position 1, which is page 2.
		list.performItemClick(other, 1, 0);
		deliver(reader, search);
		awaitReader(reader, E2);
		waitFor(() -> current(reader) == 1);
	}

	@Test
	public void theEmbeddedSearchReportsEachResponsesOwnResults() throws Exception {
		Fragment_ReaderContainer reader = openReader(E1);
		reader.openEditionSearch();
		FragmentHolderActivity search = launch(reader);
		Fragment_ReaderV3Search results = (Fragment_ReaderV3Search) search.getSupportFragmentManager().findFragmentById(R.id.readerSearch_fragment);
		List<Integer> counts = new ArrayList<>();
		// Replaces the fragment's listener so each searchResultsChanged call records its list
		// size; query-change callbacks are ignored.
		results.mSearchUpdateListener = new Listeners.SearchUpdateListener() {
			public void searchResultsChanged(ArrayList list, boolean isPrimarySearch) {
				counts.add(list.size());
			}

			public void searchQueryChanged(String filterText) {
			}
		};
		results.updateQuery("harbour");
		// Each query waits for its own callback before the next is sent, so the counts are
		// recorded in order.
		waitFor(() -> counts.size() == 1);
		results.updateQuery("nothing like this");
		waitFor(() -> counts.size() == 2);
		// The empty second response reports 0 instead of repeating the first response's 2.
		assertEquals(Arrays.asList(2, 0), counts);
	}

	/**
	 * An E1 result with the given page and summary; summary may be null.
	 */
	static PS_SearchResult result(int page, String summary) {
		PS_SearchResult result = new PS_SearchResult();
		result.eid = E1;
		result.pnum = page;
		result.name = "Thu 17 Dec 2026";
		result.summary = summary;
		return result;
	}

	@Test
	public void aRecycledRowOfAResultWithoutSummaryShowsNoSummary() throws Exception {
		// The first summary holds HTML-escaped bold tags, the second has none.
		ArrayList results = new ArrayList(Arrays.asList(result(1, "the &lt;b&gt;harbour&lt;/b&gt; bridge"), result(2, null)));
		// Rows are inflated in a context themed with ColouredActionBarTheme so that attributes
		// coming from the theme resolve.
		Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.ColouredActionBarTheme);
		V3_SearchAdapter adapter = new V3_SearchAdapter(results, context);
		ListView list = new ListView(context);
		View row = adapter.getView(0, null, list);
		// The escaped tags are decoded and applied as markup, leaving only the words as text.
		assertEquals("the harbour bridge", ((TextView) row.findViewById(R.id.tv_summary)).getText().toString());
		// Row 0's view is passed as convertView for result 2; its summary must be cleared to
		// empty, not left showing the earlier text.
		View recycled = adapter.getView(1, row, list);
		assertEquals("Page 2", ((TextView) recycled.findViewById(R.id.tv_pnum)).getText().toString());
		assertEquals("", ((TextView) recycled.findViewById(R.id.tv_summary)).getText().toString());
	}
}
