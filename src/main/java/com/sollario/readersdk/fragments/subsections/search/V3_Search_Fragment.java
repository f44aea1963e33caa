/*
 * Lists search results for a query against an edition. onCreate takes the query and edition id
 * from the arguments, and onViewCreated starts a search when both are present and calls doSearch
 * again whenever the radio option changes. doSearch builds a URL, fetches it with
 * PS_HttpRetrieverV2 and fills the list from the parsed XML. The ViewFlipper shows child 0 while a
 * request is pending, child 1 when there is nothing to show and child 2 for the list.
 * Fragment_ReaderV3Search overrides getAdapter, doSearch and finishActivity to change this flow.
 */
package com.sollario.readersdk.fragments.subsections.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.sollario.httputils.DownloaderException;
import com.sollario.httputils.PS_HttpRetrieverV2;
import com.sollario.readersdk.R;
import com.sollario.readersdk.adapters.V3_SearchAdapter;
import com.sollario.readersdk.readertools.xml.PS_XmlParser;
import com.sollario.readersdk.readertools.xml.editions.PS_Edition;
import com.sollario.readersdk.readertools.xml.searchresults.PS_SearchResult;
import com.sollario.readersdk.readertools.xml.searchresults.PS_SearchResults;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class V3_Search_Fragment extends ListFragment {

	protected V3_SearchAdapter adapter;
	
    protected String query = "";
    protected String editionGuid = "";

    protected boolean pubSearch;

    /**
     * Reset at the start of each search so that cancelled and failed together show at most one
     * error per request.
     */
    protected boolean alreadyErrored = false;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ps_v3_search_frag, container, false);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // A missing key gives null, which TextUtils.isEmpty treats as empty, so no title is
            // set and onViewCreated starts no search.
            query = getArguments().getString("query");

            editionGuid = getArguments().getString("eGuid");
        }

        if (!TextUtils.isEmpty(query)){
            setSearchText();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

		RadioGroup group = (RadioGroup)getView().findViewById(R.id.search_rg);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                doSearch(checkedId);
            }
        });

        if (TextUtils.isEmpty(query) || TextUtils.isEmpty(editionGuid)){
            //Wait for query update
        }else{
            doSearch(0);
        }
    }

    /**
     * Hands the tapped result's page number and edition id back as the activity result, then calls
     * finishActivity, which in this class ends the activity.
     */
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        V3_SearchAdapter adapter = (V3_SearchAdapter)l.getAdapter();
        PS_SearchResult item = adapter.getItem(position);

        Intent intent = new Intent();
        intent.putExtra("position", item.pnum);
        intent.putExtra("eGuid", item.eid);
        getActivity().setResult(Activity.RESULT_OK, intent);
        finishActivity();
    }

    protected void doSearch(int checkedId) {
        alreadyErrored = false;

        setViewflipperChild(0);

        //Archive option searches across publications
        pubSearch = false;
        // Only the archive radio button turns on a cross-publication search; 0, used for the first
        // search, or any other id gives an edition search.
        if (checkedId != 0 && checkedId == R.id.archive_rb){
            pubSearch = true;
        }

        String url = buildSearchUrl(query, editionGuid, pubSearch);

        // buildSearchUrl returns null only when UTF-8 encoding throws; in that case no request is
        // made and child 1 is shown.
        if (TextUtils.isEmpty(url)){
            setViewflipperChild(1);
        }else{
            PS_HttpRetrieverV2 objectRetriever = new PS_HttpRetrieverV2(getActivity(), url, new PS_HttpRetrieverV2.HttpRetrieverListenerV2() {
                @Override
                public void cancelled() {
                    try {
                        if (isAdded() && !alreadyErrored){
                            alreadyErrored = true;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), "Could not load search results at present", Toast.LENGTH_SHORT).show();
                                    //Hide progress
                                    setViewflipperChild(1);
                                }
                            });
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void failed(DownloaderException httpEx) {
                    try {
                        if (isAdded() && !alreadyErrored){
                            alreadyErrored = true;
                            // A NO_NETWORK_WITHCACHE failure still marks the request as errored,
                            // but it shows no toast and leaves the flipper unchanged.
                            if (!httpEx.error().equals(DownloaderException.ERROR.NO_NETWORK_WITHCACHE)){
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), "Could not load search results at present", Toast.LENGTH_SHORT).show();
                                        //Hide progress
                                        setViewflipperChild(1);
                                    }
                                });
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void finished(String response) {
                    try {
                        if (isAdded()){
                            PS_SearchResults results = new PS_XmlParser().parseSearchResultsResponse(response);
                            // Called on every response for its side effects: the first call
                            // creates the adapter, and an override can react to each response.
                            getAdapter(results);

                            if (results.count == 0){
                                //Hide progress
                                setViewflipperChild(1);
                            }else{
                                setViewflipperChild(2);

                                // The first response with results attaches the adapter. Every
                                // response refills it, filtered with the current pubSearch.
                                if (getListAdapter() == null){
                                    setListAdapter(adapter);
                                }
                                adapter.updateData(parseResults(results.results));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // an unreadable response is reported as cancelled() reports it
                        cancelled();
                    }
                }
            });

            objectRetriever.execute();
        }
    }

    protected String buildSearchUrl(String query, String editionGuid, boolean pubSearch){
        try {
            // Runs of two or more whitespace characters collapse to one space before URL encoding,
            // so "red  car" becomes "red car" and then "red+car".
            String formattedQuery = URLEncoder.encode(query.replaceAll("\\s{2,}", " "), "UTF-8");

            String url = getString(R.string.urls_search) + "q=" + formattedQuery + "&eid=" + editionGuid;
            // For query "tax" and edition id E, an edition search yields the urls_search string
            // followed by "q=tax&eid=E&t=e&s=pa&p=0&rp=0&f=360&sm=month".
            if (pubSearch){
                url += "&t=p&s=epa";
            }else{
                url += "&t=e&s=pa";
            }
            url += "&p=0&rp=0&f=360&sm=month";

            return url;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Needs a host that is an AppCompatActivity with a support action bar; the title shows the
     * current query, for example "Results for tax".
     */
    protected void setSearchText(){
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Results for " + query);
    }

    /**
     * Needs the fragment's view to exist, so it can only be called once the view has been created.
     */
    protected void setViewflipperChild(int position){
		ViewFlipper vf = (ViewFlipper)getView().findViewById(R.id.search_vf);
		vf.setDisplayedChild(position);
	}

    /**
     * Builds the adapter only once, from the first response's filtered results; later calls return
     * the same adapter, and finished replaces its data through updateData.
     */
    protected V3_SearchAdapter getAdapter(PS_SearchResults results){
        if (adapter == null){
            ArrayList filteredResults = parseResults(results.results);
            adapter = new V3_SearchAdapter(filteredResults, getActivity());
        }
        return adapter;
    }

    protected void finishActivity(){
        getActivity().finish();
    }

    /**
     * Returning null here leaves parseResults with nothing to filter against, so every result is
     * kept.
     */
    protected ArrayList getEditions(){
        return null;
    }

    //Keeps only results whose edition is in the known editions, if any match
    protected ArrayList parseResults(ArrayList list){
        // Filtering applies only to cross-publication searches. With three results and an editions
        // list whose guids match one of them, one result is returned; if none match, all three are
        // returned.
        if (pubSearch){
            ArrayList<PS_SearchResult> out = new ArrayList<PS_SearchResult>();
            int searchSize = list.size();
            ArrayList archiveList = getEditions();
            if (archiveList != null){
                int archiveSize = archiveList.size();

                if (archiveSize > 0){
                    for (int i = 0; i < searchSize; i++){
                        for (int j = 0; j < archiveSize; j++){
                            if (((PS_SearchResult)list.get(i)).eid.equals(((PS_Edition) archiveList.get(j)).editionguid)){
                                out.add((PS_SearchResult)list.get(i));
                                // Stops at the first matching edition, so a result is added once
                                // even if several editions share its guid.
                                break;
                            }
                        }
                    }
                }
            }
            if (out.size() > 0){
                return out;
            }else{
                return list;
            }
        }else{
            return list;
        }
    }
}
