/*
 * Shows the popovers of one edition in a pager and reports their opening and closing to the
 * reader's tracking listener. onActivityCreated reads the arguments, fills the edition GUID into
 * the feed URL, wires the buttons and listeners, then calls downloadPopoversList, which picks a
 * retriever mode from the build flag, connectivity and whether a stored feed file exists. The
 * retriever hands the feed to parsePopoverList; on a no-cache failure tryLoadFromEditionDir reads
 * a file named by the URL's MD5 from the cache folder instead. Parsed stubs go to loadStubs, which
 * builds the adapter and jumps to the starting id. Child pages report loaded popovers into
 * mPopovers, and the tracking methods share mCurrentPopover and hasTrackedCurrent to pair opened
 * and closed events.
 */
package com.sollario.readersdk.fragments.subsections.popovers;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollario.httputils.DownloaderException;
import com.sollario.httputils.PS_HttpRetrieverV25;
import com.sollario.readersdk.R;
import com.sollario.readersdk.adapters.PopoverAdapter;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.downloads.parsers.PopoverListParser;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.InfinityReaderSection;
import com.sollario.readersdk.components.objects.Popover;
import com.sollario.readersdk.components.objects.PopoverStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.fragments.Fragment_Basic;
import com.sollario.readersdk.utils.StaticUtils;
import com.sollario.readersdk.widgets.CustomViewPager;
import com.sollario.utilities.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class Fragment_ReaderPopover extends Fragment_Basic {
    public static final String TAG = Fragment_ReaderPopover.class.getSimpleName();

    //Passed in
    public static final String ARGS_CACHE_PATH = "cachePath";
    /**
     * The bundle holds a Parcelable EditionStub under this key, not a plain string; without it no
     * URL is completed and no download starts.
     */
    public static final String ARGS_EDITION = "editionGuid";
    /**
     * Matched as a substring of each stub's url, both when filtering to one stub and when choosing
     * the first page.
     */
    public static final String ARGS_STARTING_ID = "startingId";
    public static final String ARGS_PARENT_PAGE = "parentPage";
    public static final String ARGS_SECTIONS = "editionSections";

    //Views
    protected CustomViewPager mPager;
    protected TextView mPopoverCount;
    protected Button mButtonNext;
    protected Button mButtonPrevious;
    protected ProgressBar mLoadingSpinner;
    protected View mToolBar;

    //Data
    protected EditionStub edition;
    /**
     * Set for each download and nulled once success or a parse failure has been reported, so each
     * result is reported to the retriever at most once.
     */
    protected PS_HttpRetrieverV25 mDownloader;
    /**
     * Holds PopoverStub items and is cast on each read; it stays null until a feed parses to a
     * non-empty list.
     */
    protected ArrayList mPopoverStubs;
    protected PopoverAdapter mPagerAdapter;
    protected Popover mCurrentPopover;
    /**
     * Popovers keyed by pager position, filled as child pages finish loading, so updatePage can
     * find a page's popover when it is selected later.
     */
    protected SparseArray mPopovers;

    //URLs
    protected String mDownloadUrl;
    /**
     * Joined to an MD5 name by plain concatenation in tryLoadFromEditionDir, so it must end with a
     * path separator for that lookup to land inside the folder.
     */
    protected String mCacheFolder;

    //Child page
    protected String mStartingId;
    /**
     * Reset to false on every page selection and set once the opened event for the current page is
     * sent, so a page reporting its load again is not tracked twice.
     */
    protected boolean hasTrackedCurrent = false;

    //Settings
    protected boolean mAllowSwiping = true;

    //Listeners
    protected ViewPager.OnPageChangeListener mPageChangeListener;
    protected Listeners.PopoverLoadedListener loadedListener;
    protected PS_HttpRetrieverV25.HttpRetrieverListenerV25 mPopoverListListener;

    @Override
    protected int getLayout() {
        return R.layout.ps_fragment_reader_popoverlist;
    }

    @Override
    public boolean canGoBack() {
        try {
            if(mPopoverStubs!=null && mPopoverStubs.size()>0){
                // The pager's current item is used as an index into the stubs; any exception here
                // is caught, so a bad index only skips setting the result.
                PopoverStub stub = (PopoverStub) mPopoverStubs.get(mPager.getCurrentItem());
                if(stub!=null){
                    String parentPage = Integer.toString(stub.parentPageNumber);
                    Intent i = new Intent();
                    i.putExtra("parentPage",parentPage);
                    // Puts the shown stub's parent page number, as a string extra, into the
                    // activity result with code 785 before the default back handling runs.
                    getActivity().setResult(785,i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.canGoBack();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        mPager = (CustomViewPager) v.findViewById(R.id.reader_popover_viewPager);
        mLoadingSpinner = (ProgressBar) v.findViewById(R.id.reader_webview_loadingSpinner);
        mPopoverCount = (TextView) v.findViewById(R.id.reader_popover_countText);
        mButtonNext = (Button) v.findViewById(R.id.reader_popover_buttonNext);
        mButtonPrevious = (Button) v.findViewById(R.id.reader_popover_buttonPrevious);
        mToolBar = v.findViewById(R.id.reader_popover_toolbar);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With this build flag off, the toolbar is hidden, pager paging is disabled, the buttons
        // get no listeners and parsePopoverList keeps at most one stub.
        mAllowSwiping = getResources().getBoolean(R.bool.buildFlag_reader_allowPopupSwiping);
        //if we do not allow swiping, hide the toolbar
        if(!mAllowSwiping){
            mToolBar.setVisibility(View.GONE);
            mPager.mEnabledPaging = false;
        }

        //Prepare SparseArray for storing popovers
        mPopovers = new SparseArray();

        Bundle bundle = getArguments();
        if(bundle !=null) {
            // The template comes from resources; its {EDITION_GUID} placeholder is only replaced
            // when an edition was passed in.
            mDownloadUrl = getString(R.string.dns_root)+getString(R.string.urls_readerPopovers);

            //check if a cache path has been passed in
            String cachePath = bundle.getString(ARGS_CACHE_PATH);
            if(!TextUtils.isEmpty(cachePath))
                mCacheFolder = cachePath;

            //try and read the edition
            EditionStub edition = bundle.getParcelable(ARGS_EDITION);
            if(edition !=null) {
                this.edition = edition;
                mDownloadUrl = mDownloadUrl.replace("{EDITION_GUID}", edition.mEditionGuid);

                //check if a starting ID has been passed in
                String startingId = bundle.getString(ARGS_STARTING_ID);
                if (!TextUtils.isEmpty(startingId))
                    mStartingId = startingId;

                //set the next/prev button click listeners if we're allowing swipes
                if (mAllowSwiping) {
                    mButtonPrevious.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mPopoverStubs != null && mPager != null) {
                                // Stops at the first page so the index never goes below zero.
                                if (mPager.getCurrentItem() > 0) {
                                    mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
                                }
                            }
                        }
                    });

                    mButtonNext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (mPopoverStubs != null && mPager != null) {
                                    if (mPager.getCurrentItem() < mPopoverStubs.size()) {
                                        mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                //Setup the loaded listener (for tracking)
                loadedListener = new Listeners.PopoverLoadedListener() {
                    @Override
                    public void loaded(Popover popover, int position) {
                        try {
                            // Stored before tracking so the popover can still be found by
                            // updatePage if its page is selected after it loaded.
                            mPopovers.put(position, popover);
                            trackPopoverLoaded(popover, position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                //Setup the feed listener
                mPopoverListListener = new PS_HttpRetrieverV25.HttpRetrieverListenerV25() {
                    @Override
                    public void cancelled() {

                    }

                    @Override
                    public void finished(String feed, boolean fromCache) {
                        parsePopoverList(feed, fromCache);
                    }

                    @Override
                    public void failed(DownloaderException exception) {
                        try {
                            // Failures other than no-cache tell the retriever the file did not
                            // parse and drop it; a no-cache failure falls back to the file stored
                            // in the cache folder.
                            if(!exception.error().equals(DownloaderException.ERROR.BADDOWNLOAD_NOCACHE)){
                                if(mDownloader!=null){
                                    mDownloader.fileDidNotParse(getActivity(), mDownloadUrl, "feeds",false,true,false);
                                    mDownloader = null;
                                }
                            }else{
                                tryLoadFromEditionDir();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                //finally download the popover list
                downloadPopoversList();
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Sends a closed event for the popover still on screen when the fragment goes away.
            trackPopoverClosed();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    protected void parsePopoverList(String feed, boolean fromCache){
        try {
            // A null result loads nothing, but the spinner is still hidden below.
            ArrayList<PopoverStub> results = PopoverListParser.parsePopoverList(feed);
            if(results!=null){
                // Parse success is reported only for network results and only while the fragment
                // is attached, since getActivity is needed.
                if(mDownloader!=null && !fromCache && isAdded()) {
                    mDownloader.fileParsedCorrectly(getActivity(), mDownloadUrl, "feeds", fromCache);
                    mDownloader = null;
                }
                // An empty list leaves the current stubs and pager untouched.
                if(results.size()>0){
                    //filter to one item if appropriate
                    if(!mAllowSwiping){
                        mPopoverStubs = new ArrayList<>();
                        for (PopoverStub stub: results) {
                            // Only the first stub whose url contains mStartingId (or, without one,
                            // the first stub) is kept. If none match, the pager gets an empty list.
                            if(mStartingId == null || stub.url.contains(mStartingId)) {
                                mPopoverStubs.add(stub);
                                break;
                            }
                        }
                    }else{
                        mPopoverStubs = results;
                    }

                    loadStubs();
                }
            }
            // Runs after every parse that does not throw, including null and empty results.
            hideLoadingSpinner();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void downloadPopoversList() {
        try {
            //show a loading panel
            showLoadingSpinner();
            //Use the cached file if we've specified it
            if(getResources().getBoolean(R.bool.buildFlag_reader_forceCache) && ReaderManager.editionFeedFileExists(mDownloadUrl, edition.mEditionGuid,  edition.mPubGuid)) {
                mDownloader = new PS_HttpRetrieverV25(getActivity(), mDownloadUrl, "feeds", true, true, true, mPopoverListListener);
            }else {
                if (NetworkUtils.isConnected(getActivity())) {
                    if (ReaderManager.editionFeedFileExists(mDownloadUrl, edition.mEditionGuid,  edition.mPubGuid))
                        mDownloader = new PS_HttpRetrieverV25(getActivity(), mDownloadUrl, "feeds", true, true, true, mPopoverListListener);
                    else
                        mDownloader = new PS_HttpRetrieverV25(getActivity(), mDownloadUrl, "feeds", true, mPopoverListListener);
                } else {
                    mDownloader = new PS_HttpRetrieverV25(getActivity(), mDownloadUrl, "feeds", true, true, true, mPopoverListListener);
                }
            }

            // Results arrive through mPopoverListListener; edition is non-null here because the
            // only call is made after that check.
            mDownloader.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void tryLoadFromEditionDir(){
        try {
            // The cached feed's file name is the MD5 of the full download URL.
            String md5 = StaticUtils.makeMd5(mDownloadUrl);
            File file = new File(mCacheFolder + md5);
            if(file.exists()){
                String response = StaticUtils.loadFileAsString(getActivity(), file.getAbsolutePath());
                if(!TextUtils.isEmpty(response)){
                    parsePopoverList(response, true);
                }
            }else{
                hideLoadingSpinner();
            }
        }catch(Exception e){e.printStackTrace();}
    }

    protected void showLoadingSpinner() {
        try {
            if(mLoadingSpinner !=null) {
                // The spinner is only shown while connected; offline it is hidden, since the list
                // comes from stored data.
                if(StaticUtils.isConnected(getActivity())){
                    if(mLoadingSpinner.getVisibility()!=View.VISIBLE) mLoadingSpinner.setVisibility(View.VISIBLE);
                }else{
                    if(mLoadingSpinner.getVisibility()!=View.GONE) mLoadingSpinner.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void hideLoadingSpinner() {
        try {
            if(isAdded() && mLoadingSpinner !=null && mLoadingSpinner.getVisibility()!=View.GONE) {
                // Retriever callbacks can reach this off the main thread, so the view change is
                // posted to the UI thread unless already on it.
                if(Looper.getMainLooper().equals(Looper.myLooper())){
                    mLoadingSpinner.setVisibility(View.GONE);
                }else{
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoadingSpinner.setVisibility(View.GONE);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // viewpager code
    protected void loadStubs(){
        try {
            // Pages are nested fragments, so the child fragment manager owns them and they go away
            // with this fragment.
            mPagerAdapter = new PopoverAdapter(getChildFragmentManager());
            mPagerAdapter.mStubs = mPopoverStubs;
            mPagerAdapter.mCachePath = mCacheFolder;
            mPagerAdapter.loadedListener = loadedListener;
            mPagerAdapter.edition = edition;

            // The names of the files in the cache folder go to the adapter; if the path is not a
            // directory that list is left unset.
            if (!TextUtils.isEmpty(mCacheFolder)) {
                File folder = new File(mCacheFolder);
                if (folder.isDirectory()) {
                    String[] contents = folder.list();
                    ArrayList<String> results = new ArrayList<>();
                    Collections.addAll(results, contents);
                    results.trimToSize();

                    mPagerAdapter.mCacheFolder = results;
                }
            }

            if(isAdded()) {
                // The adapter is posted to the UI thread so this works whichever thread called
                // loadStubs; it is skipped when the fragment is detached.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPager.setAdapter(mPagerAdapter);
                    }
                });
            }


            if(mAllowSwiping) {
                mPageChangeListener = new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        hasTrackedCurrent = false;
                        updatePage(position);
                    }
                };
                // Only registered when swiping is allowed; with one stub there is no page change
                // to track.
                mPager.setOnPageChangeListener(mPageChangeListener);
            }

            //if a starting value exists, scroll to it
            if(!TextUtils.isEmpty(mStartingId)){
                // Finds the first stub whose url contains the starting id; -1 means none matched
                // and the pager stays on page zero.
                int foundPosition = -1;
                int maxSize = mPopoverStubs.size();
                for(int cnt = 0; cnt< maxSize; cnt++){
                    if(((PopoverStub)mPopoverStubs.get(cnt)).url.contains(mStartingId)){
                        foundPosition = cnt;
                        break;
                    }
                }

                if(foundPosition!=-1) {
                    mPager.setCurrentItem(foundPosition);
                    // ViewPager reports a selection only when the item changes, so landing on page
                    // 0 would never call updatePage; it is called directly here.
                    if (foundPosition == 0) updatePage(foundPosition);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void updatePage(int pageNum){
        try {
            if(mAllowSwiping && mPopoverCount!=null) {
                // Uses the pager's current item, not pageNum, for the label; on the third of five
                // stubs it reads "3 / 5".
                mPopoverCount.setText(Integer.toString(mPager.getCurrentItem() + 1) + " / " + mPopoverStubs.size());
            }

            // Null when the page's fragment has not loaded yet; tracking then waits until
            // loadedListener calls trackPopoverLoaded for it.
            Popover selected = (Popover) mPopovers.get(pageNum);
            if(selected!=null){
                trackPopoverClosed();
                mCurrentPopover = selected;
                trackPopoverLoaded(mCurrentPopover, pageNum);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void trackPopoverClosed(){

        try {
            if(mCurrentPopover !=null) {
                if (ReaderManager.mTrackingListener != null) {
                    // The section is looked up from the edition GUID and the popover's parent page
                    // so the event carries its section.
                    InfinityReaderSection section = ReaderManager.findSection(edition.mEditionGuid, mCurrentPopover.parentPage);
                    ReaderManager.mTrackingListener.trackArticlePopoverClosed(mCurrentPopover, section);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void trackPopoverLoaded(Popover popover, int pageNum){
        try {
            // ViewPager also builds pages next to the visible one; their loads are stored in
            // mPopovers but not tracked until selected.
            if(pageNum == mPager.getCurrentItem()) {
                // Example: page 2 is selected before it loads, so the flag is false and the
                // current popover is still page 1's; when page 2 loads, page 1 is closed, page 2
                // becomes current and is opened, and the flag blocks a second opened event.
                if(!hasTrackedCurrent && mCurrentPopover != popover) trackPopoverClosed();
                mCurrentPopover = popover;
                if(!hasTrackedCurrent) {
                    hasTrackedCurrent = true;
                    if (ReaderManager.mTrackingListener != null) {
                        InfinityReaderSection section = ReaderManager.findSection(edition.mEditionGuid, mCurrentPopover.parentPage);
                        ReaderManager.mTrackingListener.trackArticlePopoverOpened(popover, section);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
