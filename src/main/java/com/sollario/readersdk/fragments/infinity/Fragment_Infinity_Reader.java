/*
 * Shows an edition as a horizontally paged reader, one pager position per page group. loadContent
 * fetches the edition's page list from the permanent cache or the network and hands it to
 * EditionPageGroupParser. Its editionParsed callback fills mPageGroups and calls updateAdapter,
 * which builds a display list with advert groups inserted, then loads the section list and starts
 * a full or progressive download. mPageGroups never holds adverts, while the pager, thumbnails and
 * mHorizontalPageNumber count advert groups, so getPageNumber, getAdvert and downloadPage convert
 * between the two. Rotating regroups pages into single pages (portrait) or spreads (landscape) and
 * returns to the page that was showing. The reading position is kept per edition in the static
 * ReaderManager.mEditionPageTimeStamp map, which is saved to a file on every page change.
 */
package com.sollario.readersdk.fragments.infinity;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.sollario.readersdk.R;
import com.sollario.readersdk.adapters.InfinityHorizontalAdapter;
import com.sollario.readersdk.adapters.InfinityThumbnailGroupAdapter;
import com.sollario.httputils.DownloaderException;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.downloads.DownloadErrorHolder;
import com.sollario.readersdk.components.downloads.ProgressiveDownloader;
import com.sollario.readersdk.components.downloads.RequestQueueSingleton;
import com.sollario.readersdk.components.downloads.parsers.EditionPageGroupParser;
import com.sollario.readersdk.components.io.SavedReaderContentIO;
import com.sollario.readersdk.components.objects.AdvertReaderPage;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.InfinityReaderSection;
import com.sollario.readersdk.components.objects.ReaderAdvert;
import com.sollario.readersdk.components.objects.ReaderPage;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.fragments.Fragment_Basic;
import com.sollario.readersdk.utils.StaticUtils;
import com.sollario.readersdk.widgets.CustomViewPager;
import com.sollario.readersdk.widgets.PageNavigation;
import com.soldebex.pdf.PDFNet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_Infinity_Reader extends Fragment_Basic
{
    /**
     * At most one progressive download runs per fragment: downloadProgressively starts one only
     * while this is null, and loadContent and onDestroy cancel it and clear it.
     */
    protected ProgressiveDownloader mProgressiveDownloader;
    /**
     * Page PDF URLs waiting to be fetched; being a stack, downloadWaitingPage takes the most
     * recently pushed URL first.
     */
    protected Stack mWaitingPages;
    protected RequestQueueSingleton.DownloadListener mDownloadListener;

    /**
     * Current pager position, advert groups included; in double-paged mode it is a spread index
     * rather than a page index.
     */
    public int mHorizontalPageNumber = 0;
    /**
     * Index into the first inner list of a page group; getReaderPage and downloadPage read it
     * together with the horizontal position.
     */
    protected int mVerticalPageNumber = 0;
    /**
     * Stays -1 until an edition is parsed, then holds the number of advert-free groups, which is a
     * number of spreads in double-paged mode.
     */
    protected int mTotalPages = -1;
    protected CustomViewPager mViewPager;
    protected PageNavigation mPageNavigation;
    public InfinityHorizontalAdapter pageAdapter;

    protected String mSectionsLink;
    protected String mEditionUrl;
    protected String folderPath;
    /**
     * Set in setupViews from the orientation (landscape means spreads), so it is already known
     * when onActivityCreated converts a saved position.
     */
    public boolean isDoublePaged = false;
    public EditionStub mEdition;
    /**
     * List of page groups, each a list of inner lists of ReaderPage objects; getReaderPage and
     * getPageUrlsForGroup depend on this three-level shape, and adverts are never stored here.
     */
    public ArrayList mPageGroups;
    /**
     * Filled by getInterstitialAds from mAdvertInterface; an empty or null result from the
     * interface leaves the previous adverts in place.
     */
    public ReaderAdvert[] mAdverts;
    public Listeners.ReaderAdvertInterface mAdvertInterface;
    protected RecyclerView mThumbnails;
    public InfinityThumbnailGroupAdapter thumbnailGroupAdapter;
    /**
     * The thumbnail position highlighted last, so updateThumbnails can redraw it unselected; -1
     * means none yet.
     */
    protected int previousPage = -1;
    protected String activeDownloadUrl;
    protected LinearLayoutManager layoutManager;

    /**
     * Read only in onCreateView, so it must be set before the view is created.
     */
    public boolean useInternalMenu = false;
    /**
     * Read in setupViews and toggleUi; setting it after the view exists has no effect until the
     * next orientation change on a phone.
     */
    public boolean useInternalNavigationBar = false;
    /**
     * When true, checkIsDownloading starts downloadProgressively if no full edition download is
     * already running.
     */
    public boolean useProgressiveDownload = false;
    public Listeners.ProgressiveDownloadListener mProgressiveListener;
    protected Listeners.ProgressiveDownloadListener mInternalProgressiveListener;

    public Listeners.EditionLoadedListener mEditionLoadedListener;
    public Listeners.EditionDownloadListener mEditionDownloadListener;
    public Listeners.PageChangeListener mPageChangeListener;
    protected Listeners.ThumbClickListener thumbClickListener;
    protected Listeners.ScaleChangeListener scaleChangeListener;

    public Listeners.PhotoVideoSpinnerDisplayListener contentLoadedSpinner;

    protected View.OnClickListener startClickListener;
    protected View.OnClickListener endClickListener;
    protected View.OnClickListener leftClickListener;
    protected View.OnClickListener rightClickListener;
    protected View.OnClickListener pageNumberClickListener;

    /**
     * Attached to the menu button once, in setupViews; a listener assigned after the view is built
     * is never attached.
     */
    public View.OnClickListener menuClickListener;

    /**
     * When set, the next updateThumbnails reports a page change only for position 0;
     * updateThumbnails clears it after every call.
     */
    protected boolean doNotTrack = false;
    /**
     * Makes setDoublePaged rebuild even when the mode has not changed and stops updateThumbnails
     * from calling mPageChangeListener; it is cleared again after one updateThumbnails call.
     */
    protected boolean isFromForceRefresh = false;

    @Override
    protected int getLayout()
    {
        return R.layout.ps_fragment_reader_internals;
    }

    public Fragment_Infinity_Reader()
    {

    }

    /**
     * Turns a single-page index into a spread index: odd values round up before halving, so 3
     * becomes 4 then 2, 4 becomes 2, and 0 stays 0. This matches the grouping where the first page
     * stands alone and later pages are paired.
     */
    public void SetHorizontalPageFromSaved()
    {
        try
        {
            if(isDoublePaged)
            {
                if(mHorizontalPageNumber%2==1)
                {
                    mHorizontalPageNumber++;
                }
                mHorizontalPageNumber = mHorizontalPageNumber/2;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The true argument requests that this fragment be a part of the option menu
        if(useInternalMenu)
        {
            setHasOptionsMenu(true);
        }

        // The base class builds the view; setupViews then finds the pager, navigation bar and
        // thumbnail list inside it.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setupViews(view);

        return view;
    }

    protected void setupViews(View view)
    {
        try
        {
            // Created here, before any download callback can use it.
            mWaitingPages = new Stack();

            final View childView = view.findViewById(R.id.readerFragment_pager);

            if (childView instanceof CustomViewPager)
            {
                mViewPager = (CustomViewPager) childView;

                // Page selection is the single place that records the position, refreshes
                // thumbnails and tracking; jumpToPage relies on setCurrentItem firing this
                // callback.
                mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
                {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                    {

                    }

                    @Override
                    public void onPageSelected(int i)
                    {
                        mHorizontalPageNumber = i;
                        updateThumbnails(i);
                        trackPageChange(i);
                    }

                    @Override
                    public void onPageScrollStateChanged(int i)
                    {

                    }
                });
            }

            final View childView2 = view.findViewById(R.id.readerFragment_pageNavigation);

            if(childView2 instanceof PageNavigation)
            {
                mPageNavigation = (PageNavigation)childView2;

                // Each navigation button is optional in the layout; only the buttons that exist
                // get a listener.
                if(mPageNavigation.startButton != null)
                {
                    startClickListener = new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            moveStart();
                        }
                    };
                    mPageNavigation.startButton.setOnClickListener(startClickListener);
                }

                if(mPageNavigation.endButton != null)
                {
                    endClickListener = new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            moveEnd();
                        }
                    };

                    mPageNavigation.endButton.setOnClickListener(endClickListener);
                }

                if(mPageNavigation.leftButton != null)
                {
                    leftClickListener = new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            moveDirection(-1);
                        }
                    };

                    mPageNavigation.leftButton.setOnClickListener(leftClickListener);
                }

                if(mPageNavigation.rightButton != null)
                {
                    rightClickListener = new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            moveDirection(1);
                        }
                    };

                    mPageNavigation.rightButton.setOnClickListener(rightClickListener);
                }

                if(mPageNavigation.pageNumber != null)
                {
                    pageNumberClickListener = new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            openPageNumberSpinner();
                        }
                    };

                    mPageNavigation.pageNumber.setOnClickListener(pageNumberClickListener);
                }

                if(mPageNavigation.menuButton != null)
                {
                    // Uses whatever menuClickListener holds now, which may be null.
                    mPageNavigation.menuButton.setOnClickListener(menuClickListener);
                }

                // The bar's starting visibility; toggleUi can later hide or show it on phones.
                if(useInternalNavigationBar)
                {
                    mPageNavigation.setVisibility(View.VISIBLE);
                }
                else
                {
                    mPageNavigation.setVisibility(View.GONE);
                }
            }

            final View thumbnails = view.findViewById(R.id.readerFragment_thumbnails);

            if(thumbnails instanceof RecyclerView)
            {
                mThumbnails = (RecyclerView)thumbnails;
                // Thumbnails scroll sideways so that thumbnail position i lines up with pager
                // position i.
                layoutManager = new LinearLayoutManager(view.getContext());
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                mThumbnails.setLayoutManager(layoutManager);
                thumbnailGroupAdapter = new InfinityThumbnailGroupAdapter();
            }

            Configuration configuration = this.getResources().getConfiguration();
            // Must be known before onActivityCreated, which converts the saved page and restores
            // the timestamp using this flag.
            isDoublePaged = (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);

            // Wraps the caller's progressive listener: every event is forwarded first, then the
            // pager is rebuilt so that newly downloaded pages appear.
            mInternalProgressiveListener = new Listeners.ProgressiveDownloadListener()
            {
                @Override
                public void progressiveDownloadUpdate(int progress)
                {
                    if(mProgressiveListener != null)
                    {
                        mProgressiveListener.progressiveDownloadUpdate(progress);
                    }

                    // Rebuilds only once the first page of the first group exists; updateAdapter
                    // swaps in a new pager adapter, so jumpToPage puts the reader back on its
                    // position.
                    if(getReaderPage(0,0) != null)
                    {
                        updateAdapter();
                        jumpToPage(0, mHorizontalPageNumber);
                    }
                }

                @Override
                public void ProgressiveDownloadFailed()
                {
                    if(mProgressiveListener != null)
                    {
                        mProgressiveListener.ProgressiveDownloadFailed();
                    }
                }

                @Override
                public void progressiveDownloadComplete()
                {
                    if(mProgressiveListener != null)
                    {
                        mProgressiveListener.progressiveDownloadComplete();
                    }

                    // On completion the position is read back from the timestamp map, which
                    // updateThumbnails has been saving meanwhile, before the rebuild.
                    setHorizontalPage();
                    if(getReaderPage(0,0) != null)
                    {
                        updateAdapter();
                        jumpToPage(0, mHorizontalPageNumber);
                    }
                }
            };

            scaleChangeListener = new Listeners.ScaleChangeListener()
            {
                @Override
                public void scaledChanged(double scale)
                {
                    // Below a scale of 1.0 swiping is locked so that page gestures do not change
                    // pages; at 1.0 or above swiping works again.
                    if(scale < 1.0)
                    {
                        mViewPager.setSwipeLocked(true);
                    }
                    else
                    {
                        mViewPager.setSwipeLocked(false);
                    }
                }
            };
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        try
        {
            if (isAdded())
            {
                // The PDF library is initialised before any page content is loaded.
                PDFNet.initialize(getActivity(), R.raw.pdfnet, "YOUR_PDFNET_LICENSE_KEY");
                PDFNet.setViewerCache(0,false);
                // The timestamp map is static and shared by all reader instances, so it is loaded
                // from storage only the first time.
                if(ReaderManager.mEditionPageTimeStamp == null)
                {
                    ReaderManager.mEditionPageTimeStamp = SavedReaderContentIO.loadTimeStamps(getActivity());
                }
                // With no arguments nothing is loaded and the spinner is left unchanged.
                Bundle bundle = getArguments();

                if (bundle != null)
                {
                    // An "edition" argument opens a whole edition; otherwise a "savedPage"
                    // argument opens the edition that the saved page belongs to.
                    Serializable object = bundle.getSerializable("edition");

                    if (object instanceof EditionStub)
                    {
                        mEdition = (EditionStub) object;
                        // A full edition resumes from its saved timestamp, if one is recent
                        // enough.
                        setHorizontalPage();
                    }
                    else
                    {
                        //Not an edition so lets see if we got a saved page
                        object = bundle.getSerializable("savedPage");

                        if(object instanceof SavedReaderPage)
                        {
                            SavedReaderPage page = (SavedReaderPage)object;

                            mEdition = new EditionStub();
                            mEdition.mEditionGuid = page.editionGuid;
                            mEdition.mPubGuid = page.publicationGuid;
                            mEdition.mPubName = page.publicationName;
                            mEdition.mName = page.name;
                            // SavedReaderPage numbers are 1-based, so saved page 5 becomes index
                            // 4, which is spread 2 when double-paged, as in setHorizontalPage.
                            mHorizontalPageNumber = page.pageNumber-1;
                            if(isDoublePaged)
                                mHorizontalPageNumber = (mHorizontalPageNumber + 1) / 2;
                        }
                    }

                    // If neither argument holds a usable object there is nothing to load, so only
                    // the spinner is hidden.
                    if(mEdition != null)
                    {
                        loadContent();
                    }
                    else if (contentLoadedSpinner != null)
                    {
                        contentLoadedSpinner.hideSpinner();
                    }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setHorizontalPage()
    {
        try
        {
            // Each entry is a two-element array: the stored index at 0 and the save time in
            // milliseconds at 1. A missing map or edition throws and the catch leaves the position
            // unchanged.
            Object[] times = (Object[]) ReaderManager.mEditionPageTimeStamp.get(mEdition.mEditionGuid);

            if (times != null)
            {
                // The stored index comes from updateThumbnails: in double-paged mode spread 2 is
                // stored as 3, and here 3 rounds up to 4 and halves back to 2. Spread 0 is stored
                // as -1; Java gives -1 % 2 == -1 and -1 / 2 == 0, so it returns to 0.
                mHorizontalPageNumber = (int) times[0];
                long time = (long)times[1];
                long milTime = System.currentTimeMillis() - time;
                // Saved positions are only restored within 30 minutes
                if (milTime <= 1800000L)
                {
                    if(isDoublePaged)
                    {
                        if (mHorizontalPageNumber % 2 == 1)
                        {
                            mHorizontalPageNumber++;
                        }
                        mHorizontalPageNumber = mHorizontalPageNumber / 2;
                    }
                }
                else
                {
                    // A stale position restarts the edition at the first page.
                    mHorizontalPageNumber = 0;
                }
            }
            else
            {
                // No saved entry for this edition means it starts at the first page.
                mHorizontalPageNumber = 0;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void loadContent()
    {
        try
        {
            // Listeners hear about the edition before any download starts.
            if(mEditionLoadedListener != null)
            {
                mEditionLoadedListener.editionLoaded(mEdition);
            }

            if(mProgressiveDownloader != null)
            {
                //Cancel any previous progressive downloads
                mProgressiveDownloader.cancel();
                mProgressiveDownloader = null;
            }

            // The title is set only when the host is an AppCompatActivity with a support action
            // bar and the edition has a name.
            if(getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null && mEdition.mName != null)
            {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mEdition.mName);
            }

            // Kept in a field, but download receives the object as it is now, so reassigning the
            // field later in downloadSections does not change this request's callbacks.
            mDownloadListener = new RequestQueueSingleton.DownloadListener()
            {
                @Override
                public void onSuccess(String url, boolean fromCache, Cache.Entry entry)
                {
                    parseDownloadedEdition(entry);
                }

                @Override
                public void onFailure(String url, DownloadErrorHolder.DownloadError error, int status)
                {
                    if(isAdded() && getActivity() != null)
                    {
                        // Either the edition listener is told or a toast is shown, never both.
                        if(mEditionDownloadListener != null)
                        {
                            mEditionDownloadListener.editionDownloadFailed(new DownloaderException(DownloaderException.ERROR.BADDOWNLOAD_NOCACHE, null, status));
                        }
                        else
                        {
                            Toast.makeText(getActivity(), getResources().getString(R.string.error_editionError), Toast.LENGTH_SHORT).show();
                        }

                        if (contentLoadedSpinner != null)
                        {
                            contentLoadedSpinner.hideSpinner();
                        }
                    }
                }

                @Override
                public void onAddedToDownloadQueue()
                {
                }
            };

            thumbClickListener = new Listeners.ThumbClickListener()
            {
                @Override
                public void pageClicked(int pageNum, int groupPosition)
                {
                    jumpToPage(mVerticalPageNumber, groupPosition);
                }
            };

            // Fills the URL template with the app id, the edition guid and a platform id that
            // differs between phones and other devices.
            mEditionUrl = getString(R.string.urls_editionPages);
            mEditionUrl = mEditionUrl.replace("{APP_ID}", ReaderManager.mAppId);
            mEditionUrl = mEditionUrl.replace("{EGUID}", mEdition.mEditionGuid);
            mEditionUrl = mEditionUrl.replace("{PLATFORMID}", (ReaderManager.mIsPhone) ? "3" : "1");

            // A permanently cached copy is parsed at once without a spinner; only a network fetch
            // shows one, and the success or failure callback hides it.
            Cache.Entry entry = RequestQueueSingleton.getInstance().getPermCacheEntry(mEditionUrl);

            if(entry != null)
            {
                parseDownloadedEdition(entry);
            }
            else
            {
                if (contentLoadedSpinner != null)
                {
                    contentLoadedSpinner.showSpinner();
                }

                RequestQueueSingleton.getInstance().download(getActivity(), mEditionUrl, true, mDownloadListener);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void parseDownloadedEdition(Cache.Entry entry)
    {
        try
        {
            // Response bytes are decoded with the charset from the response headers.
            String data = new String(entry.data, HttpHeaderParser.parseCharset(entry.responseHeaders));
            RequestQueueSingleton.getInstance().fileWasGood(mEditionUrl, entry);

            if(isAdded())
            {
                EditionPageGroupParser pageGroupParser = new EditionPageGroupParser();
                // The parser receives the current mode so that the groups it builds match the
                // display.
                pageGroupParser.isDoublePaged = this.isDoublePaged;
                pageGroupParser.listener = new Listeners.EditionParserListener()
                {
                    @Override
                    public void editionParseFailed()
                    {
                        if(isAdded() && getActivity() != null)
                        {
                            Toast.makeText(getActivity(), getResources().getString(R.string.error_editionError), Toast.LENGTH_SHORT).show();
                        }

                        if (contentLoadedSpinner != null)
                        {
                            contentLoadedSpinner.hideSpinner();
                        }
                    }

                    @Override
                    public void editionParsed(ArrayList groups, int scrollPosition)
                    {
                        // A null group list is ignored, which leaves the spinner as it is.
                        if(groups != null)
                        {
                            mPageGroups = groups;

                            // mTotalPages is set after updateAdapter, so the label written inside
                            // updateThumbnails uses the old total; the template text below
                            // replaces it.
                            updateAdapter();
                            mTotalPages = mPageGroups.size();

                            // With a navigation bar and at least one group, the spinner stays up
                            // until parseSections hides it; otherwise it is hidden here.
                            if(mPageNavigation != null && mTotalPages > 0)
                            {
                                String pageNumber = getString(R.string.reader_pageNumText);
                                pageNumber = pageNumber.replace("{PAGENUM}",getPageNumber(mHorizontalPageNumber));
                                pageNumber = pageNumber.replace("{TOTALPAGES}", Integer.toString(mTotalPages));
                                mPageNavigation.pageNumber.setText(pageNumber);
                            }
                            else
                            {
                                if (contentLoadedSpinner != null)
                                {
                                    contentLoadedSpinner.hideSpinner();
                                }
                            }
                            // Sections load first, then the edition is attached to a running full
                            // download or starts a progressive one.
                            downloadSections();
                            checkIsDownloading();
                        }
                    }
                };
                pageGroupParser.execute(data);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void forceRefresh()
    {
        try
        {
            if (isAdded())
            {
                // The flag makes setDoublePaged rebuild even if the mode is unchanged and keeps
                // this rebuild from calling the page-change listener.
                this.isFromForceRefresh = true;
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    setDoublePaged(true);
                }
                else
                {
                    setDoublePaged(false);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setDoublePaged(boolean doublePage)
    {
        try
        {
            // Without a mode change or a forced refresh nothing is regrouped, but toggleUi below
            // still runs.
            if(this.isDoublePaged != doublePage || isFromForceRefresh)
            {
                this.isDoublePaged = doublePage;

                if(mPageGroups != null && mViewPager != null)
                {
                    //Make sure to jump back to same page when returning
                    int pageGroupToFind = mViewPager.getCurrentItem();
                    // The first page of the group on screen, advert groups included, is remembered
                    // so it can be found again after regrouping.
                    ArrayList currentDisplayedPageGroup = (ArrayList) pageAdapter.pageGroups.get(pageGroupToFind);
                    ArrayList firsPages = (ArrayList) currentDisplayedPageGroup.get(0);
                    ReaderPage pageToFind = (ReaderPage)firsPages.get(0);
                    ArrayList newPageGroups = new ArrayList();
                    ArrayList pageGroup = new ArrayList();
                    ArrayList pages = new ArrayList();

                    // The existing groups are flattened into one list of inner lists; mPageGroups
                    // holds no adverts, so adverts are not duplicated and updateAdapter places
                    // them again.
                    for(Object pageG : mPageGroups)
                    {
                        for(Object pG : ((ArrayList)pageG))
                        {
                            pages.add(pG);
                        }
                    }
                    pages.trimToSize();
                    int count = 0;
                    int total = pages.size();

                    // Regrouping puts each inner list alone in single-page mode. In double-paged
                    // mode the first stands alone and later ones are paired, with a last odd one
                    // alone: for 5 items the groups are [0], [1,2], [3,4], and for 4 they are [0],
                    // [1,2], [3].
                    for(Object pG : pages)
                    {
                        pageGroup.add(pG);

                        if(!this.isDoublePaged || count >= total - 1)
                        {
                            pageGroup.trimToSize();
                            newPageGroups.add(pageGroup);
                            pageGroup = new ArrayList();
                        }
                        else if(count % 2 == 0)
                        {
                            pageGroup.trimToSize();
                            newPageGroups.add(pageGroup);
                            pageGroup = new ArrayList();
                        }
                        count++;
                    }
                    newPageGroups.trimToSize();
                    this.mPageGroups = newPageGroups;
                    // updateAdapter calls updateThumbnails, which clears doNotTrack, so the value
                    // is saved and put back for the jump below.
                    boolean skipTracking = doNotTrack;
                    updateAdapter();
                    doNotTrack = skipTracking;

                    //Return to the correct page
                    boolean admatch = (pageToFind instanceof AdvertReaderPage);
                    AdvertReaderPage advert = null;

                    if(admatch)
                    {
                        advert = (AdvertReaderPage)pageToFind;
                    }

                    int pageCount = 0;
                    boolean foundPage = false;

                    // The search runs over the adapter's list, which includes advert groups, so
                    // pageCount is a pager position.
                    for(Object pG : pageAdapter.pageGroups)
                    {
                        for(Object row : ((ArrayList)pG))
                        {
                            for(Object pdfPage : ((ArrayList)row))
                            {
                                if(advert != null)
                                {
                                    if(pdfPage instanceof AdvertReaderPage)
                                    {
                                        if(((AdvertReaderPage)pdfPage).readerAdvert.pageNumber == advert.readerAdvert.pageNumber)
                                        {
                                            foundPage = true;
                                            break;
                                        }
                                    }
                                }
                                else
                                {
                                    if(((ReaderPage)pdfPage).pageNum != null && ((ReaderPage)pdfPage).pageNum.equals(pageToFind.pageNum))
                                    {
                                        foundPage = true;
                                        break;
                                    }
                                }
                            }

                            // A break only leaves the innermost loop, so foundPage is checked
                            // again to leave the two outer loops.
                            if(foundPage)
                            {
                                break;
                            }
                        }

                        if(foundPage)
                        {
                            break;
                        }

                        // If nothing matches, pageCount ends equal to the number of groups.
                        pageCount++;
                    }

                    // With tracking suppressed, this jump's onPageSelected does not report a
                    // change unless it lands on position 0; the flag is cleared afterwards.
                    jumpToPage(0, pageCount);
                    doNotTrack = false;
                }
            }

            // toggleUi changes views, which Android allows only on the main thread, so calls from
            // other threads are posted to the view.
            if(Looper.myLooper() == Looper.getMainLooper())
            {
                toggleUi();
            }
            else
            {
                getView().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        toggleUi();
                    }
                });
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void jumpToPage(int vPageNum, int hPageNum)
    {
        try
        {
            // When the pager is already on hPageNum nothing happens, so no onPageSelected fires
            // and the position is not reset.
            if(mViewPager !=null && mViewPager.getCurrentItem() != hPageNum)
            {
                boolean isLanscape = isDoublePaged;
                // setCurrentItem triggers onPageSelected, which also stores the position,
                // refreshes thumbnails and tracks the change.
                mViewPager.setCurrentItem(hPageNum);
                mHorizontalPageNumber = hPageNum;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void moveStart()
    {
        // Position 0 is always the first edition page, because adverts are only inserted after a
        // group.
        mHorizontalPageNumber = 0;
        jumpToPage(0, mHorizontalPageNumber);
    }

    protected void moveEnd()
    {
        if(mPageGroups != null)
        {
            // The last position counts advert groups, since the adapter's count includes them.
            mHorizontalPageNumber = pageAdapter.getCount() - 1;
            jumpToPage(0, mHorizontalPageNumber);
        }
    }

    protected void moveDirection(int direction)
    {
        if (mPageGroups != null)
        {
            // Moves that would leave the pager's range (adverts included) are ignored.
            if (mHorizontalPageNumber + direction >= 0 && mHorizontalPageNumber + direction < pageAdapter.getCount())
            {
                mHorizontalPageNumber += direction;
                jumpToPage(0, mHorizontalPageNumber);
            }
        }
    }

    protected void moveDown()
    {

    }

    protected void moveUp()
    {

    }

    protected void openPageNumberSpinner()
    {
        try
        {
            // The dialog is shown before its spinner and button are set up; showing it does not
            // stop the code after it.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.ps_view_reader_pagenumber, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(view);
            final AlertDialog dialog = builder.show();
            final Spinner spinner = (Spinner)view.findViewById(R.id.spinnerView);
            final Button button = (Button)view.findViewById(R.id.spinnerButton);

            button.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v)
                {
                    // Spinner entries are built one per pager position, so the selected index is a
                    // pager position directly.
                    int hPage = spinner.getSelectedItemPosition();
                    jumpToPage(0,hPage);
                    dialog.hide();
                    dialog.dismiss();
                }
            });

            ArrayList goups = new ArrayList();
            int count = pageAdapter.getCount();

            // One entry per pager position, labelled as in getPageNumber.
            for(int i = 0; i < count; i++)
            {
                goups.add(getPageNumber(i));
            }

            goups.trimToSize();
            ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, goups);
            spinner.setAdapter(adapter);
            // The spinner opens on the current position.
            spinner.setSelection(mHorizontalPageNumber);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    protected InfinityHorizontalAdapter getPagerAdapter()
    {
        try
        {
            // A new adapter is made on every rebuild, backed by the child fragment manager, with
            // the vertical and scale listeners attached.
            InfinityHorizontalAdapter adapter = new InfinityHorizontalAdapter(getChildFragmentManager());

            // A vertical page change calls jumpToPage with the unchanged horizontal position.
            adapter.verticalPageChangeListener = new ViewPager.SimpleOnPageChangeListener()
            {
                @Override
                public void onPageSelected(int pageNum)
                {
                    jumpToPage(pageNum, mHorizontalPageNumber);
                }
            };

            // Passes on the listener that locks swiping while zoomed out below a scale of 1.0.
            adapter.scaleChangeListener = scaleChangeListener;

            return adapter;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    protected void updateAdapter()
    {
        try
        {
            if(isAdded())
            {
                // Adverts are fetched again on each rebuild, so a new list from mAdvertInterface
                // takes effect here.
                getInterstitialAds();
                ArrayList pages = null;
                // Without adverts both adapters share mPageGroups itself; with adverts they get a
                // new list with advert groups added, and mPageGroups stays unchanged.
                if(mAdverts != null && mAdverts.length > 0)
                {
                    SparseArray sparseArray = new SparseArray();

                    for(ReaderAdvert a : mAdverts)
                    {
                        // Adverts are keyed by pageNumber; SparseArray.append behaves like put for
                        // a key that is already present, so a later advert with the same
                        // pageNumber replaces the earlier one.
                        sparseArray.append(a.pageNumber, a);
                    }
                    ArrayList newPageGroups = new ArrayList();

                    int count = 0;

                    // count is the index of the first page of each group: 0, 1, 2 in single-page
                    // mode and 0, 2, 4 in double-paged mode. An advert whose pageNumber equals a
                    // group's count goes right after that group, so pageNumber 2 follows the third
                    // group single-paged and the second group as spreads.
                    for(Object g : mPageGroups)
                    {
                        newPageGroups.add(g);
                        ReaderAdvert countAdvert = (ReaderAdvert)sparseArray.get(count, null);

                        if(countAdvert != null)
                        {
                            // The advert group has the same three-level shape as a page group, one
                            // list holding one list holding the AdvertReaderPage, so getAdvert can
                            // read it at [0][0].
                            ArrayList advertPageRow = new ArrayList();

                            AdvertReaderPage advert = new AdvertReaderPage();
                            advert.isAdvert = true;
                            advert.readerAdvert = countAdvert;
                            advertPageRow.add(advert);

                            ArrayList advertRow = new ArrayList();
                            advertRow.add(advertPageRow);
                            advertRow.trimToSize();
                            newPageGroups.add(advertRow);
                        }

                        count += (isDoublePaged)?2:1;
                    }
                    newPageGroups.trimToSize();
                    pages = newPageGroups;
                }

                if(thumbnailGroupAdapter != null && mThumbnails != null)
                {
                    // Thumbnails and pager get the same list, so thumbnail position i is pager
                    // position i.
                    thumbnailGroupAdapter.pageGroups = (pages != null) ? pages : this.mPageGroups;
                    thumbnailGroupAdapter.isDoublePaged = isDoublePaged;
                    thumbnailGroupAdapter.pageClickListener = thumbClickListener;
                    thumbnailGroupAdapter.notifyDataSetChanged();
                    mThumbnails.setAdapter(thumbnailGroupAdapter);
                }

                // A new adapter on every rebuild; the pager is reset by setAdapter, which is why
                // callers follow up with jumpToPage.
                pageAdapter = getPagerAdapter();
                pageAdapter.pageGroups = (pages != null) ? pages : this.mPageGroups;
                pageAdapter.mEdition = mEdition;
                pageAdapter.isDoublePaged = isDoublePaged;
                pageAdapter.notifyDataSetChanged();

                if(mViewPager != null)
                {
                    mViewPager.setAdapter(pageAdapter);
                }

                // Saves the timestamp and refreshes the label for the current position.
                updateThumbnails(mHorizontalPageNumber);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void updateThumbnails(int position)
    {
        try
        {
            if(thumbnailGroupAdapter != null && mThumbnails != null)
            {
                // Both the new and the previous thumbnail are redrawn, so the highlight moves
                // instead of collecting.
                thumbnailGroupAdapter.selectedGroup = position;
                mThumbnails.smoothScrollToPosition(position);
                thumbnailGroupAdapter.notifyItemChanged(position);

                if(previousPage != -1)
                {
                    thumbnailGroupAdapter.notifyItemChanged(previousPage);
                }
            }

            // In double-paged mode the stored value is position*2 minus one: spread 0 is stored as
            // -1, 1 as 1, 2 as 3. setHorizontalPage maps these back to 0, 1 and 2.
            Object[] times = null;
            int timeVal = (isDoublePaged)?position*2: position;

            if(isDoublePaged)
            {
                if(timeVal%2 == 0)
                    timeVal--;
            }

            times = new Object[]{timeVal, System.currentTimeMillis()};

            // The whole map is written to storage on each page change, so the position survives
            // the process; a null mEdition throws here and the catch skips the label and listener
            // steps.
            ReaderManager.mEditionPageTimeStamp.put(mEdition.mEditionGuid, times);
            SavedReaderContentIO.saveToFile(getActivity(),ReaderManager.mEditionPageTimeStamp ,"editionPageTimeStamp");

            String pageNumber = getPageNumber(mHorizontalPageNumber);

            if(mPageNavigation != null)
            {
                // The label uses mHorizontalPageNumber; when called from onPageSelected that field
                // has already been set to position.
                mPageNavigation.pageNumber.setText(pageNumber + " / " + mTotalPages);
            }

            // A forced refresh never reports; with doNotTrack set, only position 0 is reported.
            // The advert at that position, or null, is passed along.
            if(mPageChangeListener != null && !this.isFromForceRefresh)
            {
                if(!doNotTrack || position == 0)
                    mPageChangeListener.pageChangedTo(position,getAdvert(position));
            }

            // Both flags last for exactly one call and are cleared here.
            previousPage = position;
            doNotTrack = false;
            isFromForceRefresh = false;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    protected ReaderAdvert getAdvert(int position)
    {
        try
        {
            // Without adverts no position can be an advert, so null comes back without reading the
            // pager.
            if(mAdverts != null && mAdverts.length > 0)
            {
                // The pager's current adapter is read because its list includes advert groups; a
                // position out of range throws and the catch returns null.
                PagerAdapter currentAdapter = mViewPager.getAdapter();

                if (currentAdapter instanceof InfinityHorizontalAdapter)
                {
                    ArrayList pageGroup = (ArrayList) ((InfinityHorizontalAdapter) currentAdapter).pageGroups.get(position);

                    if (pageGroup != null && pageGroup.size() > 0)
                    {
                        ArrayList pages = (ArrayList) pageGroup.get(0);

                        if (pages != null && pages.size() > 0)
                        {
                            Object page = pages.get(0);
                            if (page instanceof AdvertReaderPage)
                            {
                                return ((AdvertReaderPage) page).readerAdvert;
                            }
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    protected void getInterstitialAds()
    {
        try
        {
            if(mAdvertInterface != null)
            {
                // An empty or null array keeps the adverts already held.
                ReaderAdvert[] advertArray = mAdvertInterface.getAdverts();

                if(advertArray != null && advertArray.length > 0)
                {
                    mAdverts = advertArray;
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void checkPagesAround()
    {
        try
        {
            synchronized (mWaitingPages)
            {
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void downloadWaitingPage()
    {
        try
        {
            if(!mWaitingPages.isEmpty())
            {
                // Pops the newest URL; the local file name is the MD5 of the URL, placed under
                // folderPath.
                activeDownloadUrl = (String)mWaitingPages.pop();
                String pdfName = StaticUtils.makeMd5(activeDownloadUrl);
                String filePath = folderPath + pdfName;
                Object[] objects = new Object[2];
                objects[0] = filePath;
                objects[1] = activeDownloadUrl;
                ReaderManager.mDownloadManager.download(activeDownloadUrl, pdfName, ReaderManager.getName() + " " + mApplication.getString(R.string.downloadManager_downloadingPage), new Listeners.ManagedDownloadListener()
                {
                    @Override
                    public void downloadComplete(long download_id, String file_location, Object[] args)
                    {
                        // After one page finishes, the rest of the waiting stack is discarded.
                        mWaitingPages.clear();
                    }

                    @Override
                    public void downloadFailed(Object[] args, DownloaderException e)
                    {
                        // On failure the next waiting URL is tried, repeating until a download
                        // succeeds or the stack is empty.
                        activeDownloadUrl = null;
                        downloadWaitingPage();
                    }

                    @Override
                    public void progressUpdate(int progress, Object[] args)
                    {

                    }
                }, objects, filePath);

            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void trackPageChange(int position)
    {
        if(ReaderManager.mTrackingListener != null)
        {
            // The tracker receives the display label, which is "Advert" for advert positions.
            String pageNumber = getPageNumber(position);
            ReaderManager.mTrackingListener.trackPageChange(mEdition, pageNumber);
        }
    }

    public void downloadEdition()
    {
        try
        {
            // The thumbnail of page 1 is requested together with the full edition download.
            ReaderManager.downloadPageThumbnail(1, mEdition.mPubGuid, mEdition.mEditionGuid);
            ReaderManager.downloadEdition(mEdition, mEditionDownloadListener);
            Toast.makeText(getActivity(), getString(R.string.reader_downloadingEdition), Toast.LENGTH_SHORT).show();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void checkIsDownloading()
    {
        try
        {
            // If the zip download for this edition is already running, this fragment's listener is
            // attached to it instead of starting another download.
            String editionUrl = ReaderManager.getEditionZipUrl(mEdition.mEditionGuid, mEdition.mPubGuid);

            if(ReaderManager.mDownloadManager.isDownloading(editionUrl))
            {
                Object[] params = new Object[2];
                params[0] = mEdition;
                params[1] = mEditionDownloadListener;
                ReaderManager.mDownloadManager.addDownloadListener(editionUrl, params);
            }
            else if(useProgressiveDownload)
            {
                // A progressive download is tried only when no full download is running.
                downloadProgressively();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void downloadPage()
    {
        try
        {
            HashMap map = SavedReaderContentIO.loadSavedPages(getActivity());
            // The pager index counts advert groups; mPageGroups does not.
            int group = mHorizontalPageNumber;
            // Example: with one advert group at pager position 3, position 5 maps to group 4.
            for (int i = 0; i < mHorizontalPageNumber; i++)
                if (getAdvert(i) != null) group--;
            // Uses the first inner list of that group and mVerticalPageNumber within it; a missing
            // page returns null and nothing is saved.
            ReaderPage page = getReaderPage(group,mVerticalPageNumber);

            if(page != null)
            {
                // A spread label such as "4 - 5" is cut at the dash, so the first page, 4, is
                // saved. On an advert position the label is "Advert", parseInt throws and the
                // catch returns before anything is saved.
                String[] pageNum2 = getPageNumber(mHorizontalPageNumber).split("-");
                String pageNum = pageNum2[0].trim();
                SavedReaderPage fPage = new SavedReaderPage();
                fPage.name = mEdition.mName + " " + "Page" + " " + pageNum;
                fPage.pageIdentifier = page.pageIdentifier;
                fPage.pdfUrl = page.pdfUrl;
                fPage.preview = page.preview;
                fPage.suggestDpsMode = page.suggestDpsMode;
                fPage.viewId = page.viewId;
                fPage.editionGuid = mEdition.mEditionGuid;
                fPage.publicationGuid = mEdition.mPubGuid;
                fPage.publicationName = mEdition.mPubName;
                fPage.pageNumber = Integer.parseInt(pageNum);
                // Saved pages are keyed by their name, so saving the same page again overwrites
                // the entry rather than adding one.
                map.put(fPage.name, fPage);
                ReaderManager.downloadPageThumbnail(fPage.pageNumber, mEdition.mPubGuid, mEdition.mEditionGuid);
                SavedReaderContentIO.saveToFile(getActivity(), map, "savedEditionPages.bodge");
                Toast.makeText(getActivity(), getString(R.string.reader_downloadingPage), Toast.LENGTH_SHORT).show();

                if(ReaderManager.mTrackingListener != null)
                {
                    ReaderManager.mTrackingListener.downloadPage(fPage);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void downloadProgressively()
    {
        try
        {
            // Starts only when online, the edition is neither downloading nor downloaded, no
            // progressive download is active and there are groups; a null mPageGroups throws and
            // is caught.
            if(StaticUtils.isConnected(getActivity()) && !ReaderManager.isDownloadingEdition(mEdition.mEditionGuid, mEdition.mPubGuid) && !ReaderManager.isDownloadedEdition(mEdition.mEditionGuid) && mProgressiveDownloader == null && mPageGroups.size() > 0)
            {
                ReaderManager.downloadPageThumbnail(1, mEdition.mPubGuid, mEdition.mEditionGuid);
                mProgressiveDownloader = new ProgressiveDownloader();
                mProgressiveDownloader.editionGuid = mEdition.mEditionGuid;
                mProgressiveDownloader.mApplication = mApplication;
                // A copy of the advert-free group list: the downloader reorders its list.
                mProgressiveDownloader.pageGroups = new ArrayList(mPageGroups);
                mProgressiveDownloader.publicationGuid = mEdition.mPubGuid;
                // Pages go under the app's files directory, in a folder per publication and
                // edition.
                mProgressiveDownloader.folderPath = getActivity().getFilesDir() + "/pdfs/" + mEdition.mPubGuid + "/" + mEdition.mEditionGuid + "/";
                mProgressiveDownloader.mListener = mInternalProgressiveListener;
                mProgressiveDownloader.downloadPages();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void downloadSections()
    {
        try
        {
            if(isAdded())
            {
                // The section list URL is the base string with the edition guid appended.
                mSectionsLink = getString(R.string.urls_editioncontents) + mEdition.mEditionGuid;
                mDownloadListener = new RequestQueueSingleton.DownloadListener() {
                    @Override
                    public void onSuccess(String url, boolean fromCache, Cache.Entry entry)
                    {
                        parseSections(url, fromCache, entry);
                    }

                    @Override
                    public void onFailure(String url, DownloadErrorHolder.DownloadError error, int status)
                    {
                        if(isAdded() && getActivity() != null)
                        {
                            Toast.makeText(getActivity(), getResources().getString(R.string.error_editionError), Toast.LENGTH_SHORT).show();
                            if (contentLoadedSpinner != null)
                            {
                                contentLoadedSpinner.hideSpinner();
                            }
                        }
                    }

                    @Override
                    public void onAddedToDownloadQueue()
                    {
                    }
                };

                // As for the edition itself, a permanent cache entry is parsed at once and
                // otherwise the list is downloaded.
                Cache.Entry entry = RequestQueueSingleton.getInstance().getPermCacheEntry(mSectionsLink);

                if(entry != null)
                {
                    parseSections(mSectionsLink, true, entry);
                }
                else
                {
                    RequestQueueSingleton.getInstance().download(getActivity(), mSectionsLink, true, mDownloadListener);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void parseSections(String url, boolean fromCache, Cache.Entry entry)
    {
        try
        {
            // Empty data skips parsing, but the position is still restored and the spinner hidden
            // below.
            String data = new String(entry.data, HttpHeaderParser.parseCharset(entry.responseHeaders));

            if(!TextUtils.isEmpty(data))
            {
                JSONObject rootObject = new JSONObject(data);

                // Only a fresh download is reported with fileWasGood; a cached entry was already
                // stored.
                if(!fromCache)
                {
                    RequestQueueSingleton.getInstance().fileWasGood(url, entry);
                }

                // The expected form is an object with a "contents" array of {"page", "name"}
                // objects.
                JSONArray sectionsArray = rootObject.optJSONArray("contents");

                if(sectionsArray != null)
                {
                    int count = sectionsArray.length();

                    if(count > 0)
                    {
                        ArrayList sections = new ArrayList(count);

                        for(int i = 0; i < count; i++)
                        {
                            JSONObject sectionJson = sectionsArray.optJSONObject(i);

                            if(sectionJson != null)
                            {
                                // Entries missing "page" (default -1) or with an empty name are
                                // dropped.
                                int pageNum = sectionJson.optInt("page", -1);
                                String name = sectionJson.optString("name", "");

                                if(pageNum != -1 && !name.equals(""))
                                {
                                    InfinityReaderSection section = new InfinityReaderSection();
                                    section.sectionName = name;
                                    section.pageNumber = pageNum;
                                    sections.add(section);
                                }
                            }
                        }
                        sections.trimToSize();
                        // Stored per edition guid only when the array held entries; an empty or
                        // missing array leaves any earlier sections in place.
                        ReaderManager.mSections.put(mEdition.mEditionGuid, sections);
                    }
                }
            }

            // Restores the saved position now that loading is finished.
            jumpToPage(0, mHorizontalPageNumber);

            // At position 0 the pager is usually already there, so jumpToPage fires no
            // onPageSelected and the first page is tracked here instead.
            if(mHorizontalPageNumber == 0)
            {
                trackPageChange(mHorizontalPageNumber);
            }

            if (contentLoadedSpinner != null)
            {
                contentLoadedSpinner.hideSpinner();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // Bad JSON still restores the position and hides the spinner, so the reader does not
            // stay in its loading state.
            jumpToPage(0, mHorizontalPageNumber);

            if (contentLoadedSpinner != null)
            {
                contentLoadedSpinner.hideSpinner();
            }
        }
    }

    protected void toggleUi()
    {
        try
        {
            if(isAdded())
            {
                // Only phones change their chrome; on other devices the action bar and navigation
                // bar are left alone.
                if (ReaderManager.mIsPhone)
                {
                    ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                    // In landscape the action bar and navigation bar are hidden to give the pages
                    // more room. In portrait the action bar returns, and the navigation bar only
                    // when useInternalNavigationBar is set.
                    if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    {
                        if (actionBar != null)
                        {
                            actionBar.hide();
                        }

                        if (mPageNavigation != null)
                        {
                            mPageNavigation.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        if (actionBar != null)
                        {
                            actionBar.show();
                        }

                        if (useInternalNavigationBar)
                        {

                            if (mPageNavigation != null)
                            {
                                mPageNavigation.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    protected ArrayList getPageUrlsForGroup(int position)
    {
        try
        {
            // position indexes the advert-free list; an index past the end returns null, and a
            // negative one throws and is caught, returning null.
            if(position < mPageGroups.size())
            {
                ArrayList page = (ArrayList)mPageGroups.get(position);

                if(page != null)
                {
                    ArrayList urls = new ArrayList();

                    // Collects the pdfUrl of every page in every inner list of the group, in
                    // order.
                    for (Object vPage : page)
                    {
                        for (Object p : (ArrayList) vPage)
                        {
                            ReaderPage pdfPage = (ReaderPage) p;
                            urls.add(pdfPage.pdfUrl);
                        }
                    }
                    urls.trimToSize();
                    return urls;
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    protected ReaderPage getReaderPage(int pageGroupPosition, int pageNumber)
    {
        try
        {
            if(mPageGroups != null && mPageGroups.size() > 0)
            {
                // Reads the first inner list of the group and takes element pageNumber from it;
                // any index error is caught and gives null.
                ArrayList pages = (ArrayList) mPageGroups.get(pageGroupPosition);

                if(pages != null && pages.size() > 0)
                {
                    ArrayList row = (ArrayList) pages.get(0);

                    if(row != null && row.size() > 0)
                    {
                        return (ReaderPage)row.get(pageNumber);
                    }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public String getPageNumber(int position)
    {
        try
        {
            if(mPageGroups != null)
            {
                // counted is the number of advert groups before position, so position - counted is
                // the index in mPageGroups.
                int counted = 0;
                if(mAdverts != null && mAdverts.length > 0)
                {
                    // An advert position is labelled "Advert" instead of a number.
                    if (getAdvert(position) != null)
                    {
                        return "Advert";
                    }

                    for (int i = 0; i < position; i++)
                    {
                        ReaderAdvert advert = getAdvert(i);
                        counted += (advert != null) ? 1 : 0;
                    }
                }

                // Positions past the last group give null.
                if(position - counted < mPageGroups.size())
                {
                    String pageNum = null;
                    ArrayList pages = (ArrayList) mPageGroups.get(position - counted);

                    // Spread labels follow the regrouping: group 0 is "1" ("1 - 2" if it holds two
                    // items), group k is "2k" or "2k - 2k+1", so group 2 with two pages gives "4 -
                    // 5". Single-page mode shows index plus one.
                    if (isDoublePaged)
                    {
                        if(position - counted != 0)
                        {
                            pageNum = Integer.toString((position - counted) * 2);
                        }
                        else
                        {
                            pageNum = "1";
                        }

                        if (pages.size() > 1)
                        {
                            if (position - counted != 0)
                            {
                                pageNum += " - " + Integer.toString((position - counted) * 2 + 1);
                            }
                            else
                            {
                                pageNum += " - 2";
                            }
                        }
                    } else
                        pageNum = Integer.toString((position - counted) + 1);

                    return pageNum;
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onDestroy()
    {
        try
        {
            // Stops the progressive download so that its listener does not call back into a
            // destroyed fragment.
            if(mProgressiveDownloader != null)
            {
                //Cancel any previous progressive downloads
                mProgressiveDownloader.cancel();
                mProgressiveDownloader = null;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        try
        {
            // Suppresses page-change reports for the rebuild that rotation causes; if no rebuild
            // happens the flag stays set until updateThumbnails next runs.
            doNotTrack = true;
            // The resources' current orientation decides the mode: landscape gives spreads and
            // portrait gives single pages.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                setDoublePaged(true);
            }
            else
            {
                setDoublePaged(false);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
