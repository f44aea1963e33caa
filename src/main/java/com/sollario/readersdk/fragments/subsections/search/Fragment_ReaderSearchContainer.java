/*
 * Hosts the search results screen by nesting a Fragment_ReaderV3Search in its own layout and
 * driving that child from a SearchView in the options menu. onActivityCreated builds the child
 * with a copy of this fragment's arguments and the shared mSearchUpdateListener. setupMenu wires
 * the SearchView, and each accepted query goes through doSearch to the child's updateQuery. A
 * query reaches the child only while StaticUtils.isConnected reports a connection; otherwise a
 * toast is shown instead.
 */
package com.sollario.readersdk.fragments.subsections.search;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.fragments.Fragment_Basic;
import com.sollario.readersdk.utils.StaticUtils;

public class Fragment_ReaderSearchContainer extends Fragment_Basic {

    /**
     * Handed to the child search fragment in onActivityCreated, so it must be assigned before that
     * callback; assigning it later does not reach the child.
     */
    public Listeners.SearchUpdateListener mSearchUpdateListener;

    protected Fragment_ReaderV3Search searchFragment;

    protected SearchView searchView;

    protected TextView searchQueryText;

    public EditionStub mEdition;

    protected View.OnClickListener searchButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            searchButtonClicked();
        }
    };

    protected SearchView.OnCloseListener searchButtonClosedClick = new SearchView.OnCloseListener() {
        @Override
        public boolean onClose() {
            return searchButtonClosed();
        }
    };

    @Override
    public int getMenuLayout() {
        return R.menu.ps_reader_search;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ps_fragment_reader_search, container, false);
    }

    /**
     * Runs when the collapsed SearchView is tapped open and searches with whatever text is already
     * in the field, but only for three or more characters: "ab" is ignored and "abc" is searched.
     */
    protected void searchButtonClicked() {
        try {
            String searchTerm = searchQueryText.getText().toString();

            if (!TextUtils.isEmpty(searchTerm) && searchTerm.length() > 2) {
                doSearch(searchTerm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning false lets the SearchView apply its default close behaviour of clearing and
     * collapsing the field.
     */
    protected boolean searchButtonClosed() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            Bundle bundle = getArguments();
            if (bundle != null && bundle.containsKey("edition")){
                mEdition = bundle.getParcelable("edition");
            }

            // The child gets its own copy of the arguments, including the edition and any "query"
            // and "eGuid" keys the base search fragment reads in onCreate.
            Bundle searchBundle = new Bundle();
            if (bundle != null) {
                searchBundle.putAll(bundle);
            }

            // searchFragment stays null until this point, which doSearch checks before forwarding
            // a query.
            searchFragment = new Fragment_ReaderV3Search();
            searchFragment.mSearchUpdateListener = mSearchUpdateListener;
            searchFragment.setArguments(searchBundle);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.readerSearch_fragment, searchFragment);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setupMenu(Menu menu) {
        try {
            searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setOnSearchClickListener(searchButtonClick);
            searchView.setOnCloseListener(searchButtonClosedClick);
            searchView.setQueryHint(getString(R.string.search_hint));

            // On submit the field is cleared and collapsed before searching. The submitted text is
            // already held in query, so clearing does not lose it, and returning true marks the
            // submit as handled.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    searchView.clearFocus();
                    searchView.setQuery("", false);
                    searchView.setIconified(true);

                    doSearch(query);

                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            });


            // The SearchView's inner text field is found by its framework resource name so its
            // text and hint can be drawn in white; searchButtonClicked also reads this field.
            int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            searchQueryText = (TextView) searchView.findViewById(id);
            searchQueryText.setTextColor(Color.WHITE);
            searchQueryText.setHintTextColor(Color.WHITE);

            //Set to open
            searchView.setIconified(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void doSearch(String query) {
        try {
            // Offline, the query is dropped with a toast and the child fragment is left as it was.
            if (StaticUtils.isConnected(getActivity())){
                if (searchFragment != null){
                    searchFragment.updateQuery(query);
                }
            }else{
                Toast.makeText(getActivity(), getString(R.string.Search_failed), Toast.LENGTH_SHORT).show();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
