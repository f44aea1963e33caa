/*
 * Adapts the base search list for use inside Fragment_ReaderSearchContainer. A search runs only
 * once both a query and an edition id are present, queries arrive through updateQuery, and the
 * chosen radio option is remembered for later queries. Each query change and each response is
 * reported to mSearchUpdateListener, and each query to ReaderManager's tracking listener. Tapping
 * a result returns its page, edition id and name to the host activity and finishes it.
 */
package com.sollario.readersdk.fragments.subsections.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.sollario.readersdk.adapters.V3_SearchAdapter;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.readertools.xml.searchresults.PS_SearchResult;
import com.sollario.readersdk.readertools.xml.searchresults.PS_SearchResults;

public class Fragment_ReaderV3Search extends V3_Search_Fragment {

    public Listeners.SearchUpdateListener mSearchUpdateListener;

    public EditionStub mEdition;

    protected int mCheckedId;

    /**
     * Left empty so the base onListItemClick does not finish the activity; this class's own
     * onListItemClick finishes it after adding the edition name.
     */
    @Override
    protected void finishActivity() {

    }

    /**
     * Called on every finished response, including ones with zero results, so the listener fires
     * once per response with that response's results (the base keeps the first adapter).
     */
    @Override
    protected V3_SearchAdapter getAdapter(PS_SearchResults results) {
        V3_SearchAdapter adapter = super.getAdapter(results);
        if (adapter != null){
            if (mSearchUpdateListener != null){
                mSearchUpdateListener.searchResultsChanged(parseResults(results.results), pubSearch);
            }
        }
        return adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            //Hides search and progress
            setViewflipperChild(2);

            Bundle bundle = getArguments();
            if (bundle != null && bundle.containsKey("edition")){
                mEdition = bundle.getParcelable("edition");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void doSearch(int checkedId) {
        if (TextUtils.isEmpty(query) || TextUtils.isEmpty(editionGuid)){
            //Wait for query update
        }else{
            super.doSearch(checkedId);
        }

        // The option is stored even when the search is skipped, so the next updateQuery reruns
        // with the last chosen option. Before any choice it is 0, which the base treats as a
        // single-edition search.
        mCheckedId = checkedId;
    }

    public void updateQuery(String query){
        try {
            this.query = query;

            if (mSearchUpdateListener != null){
                mSearchUpdateListener.searchQueryChanged(query);
            }

            doSearch(mCheckedId);

            if (!TextUtils.isEmpty(this.query)){
                setSearchText();
            }

            // Reported after doSearch so pubSearch reflects this search when it ran; if the search
            // was skipped, pubSearch still holds the previous search's value.
            if (ReaderManager.mTrackingListener != null){
                ReaderManager.mTrackingListener.search(mEdition, query, pubSearch);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        V3_SearchAdapter adapter = (V3_SearchAdapter)l.getAdapter();
        PS_SearchResult item = adapter.getItem(position);

        Intent intent = new Intent();
        intent.putExtra("position", item.pnum);
        intent.putExtra("eGuid", item.eid);
        intent.putExtra("EDITIONNAME", item.name);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}
