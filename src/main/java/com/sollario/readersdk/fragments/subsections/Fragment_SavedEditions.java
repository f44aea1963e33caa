/*
 * Shows the user's saved editions or saved pages in one vertical list, switching data set when the
 * radio group's checked button changes. Both tabs share a single SavedContentAdapter: each
 * populate method swaps the adapter's deletion and click listeners, then loads items in a runnable
 * posted to the list. Tapping an item puts it in the hosting activity's result and finishes that
 * activity. A long-press, or the Edit action, toggles edit mode on the adapter; a long-press also
 * opens an action mode whose destruction toggles edit mode back. A listener registered with
 * ReaderManager in onCreateView and removed in onDestroy refreshes the list when saved content
 * changes.
 */
package com.sollario.readersdk.fragments.subsections;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.sollario.readersdk.R;
import com.sollario.readersdk.adapters.SavedContentAdapter;
import com.sollario.readersdk.components.Listeners.DeletedSavedContentListener;
import com.sollario.readersdk.components.Listeners.SavedContentListener;
import com.sollario.readersdk.components.io.SavedReaderContentIO;
import com.sollario.readersdk.components.objects.DownloadPacket;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.fragments.Fragment_Basic;
import com.sollario.readersdk.widgets.TextActionView;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Fragment_SavedEditions extends Fragment_Basic
{

    /**
     * Flipped only by toggleEdit, which copies it into the adapter each time.
     */
    protected boolean mEditMode;
    /**
     * Holds the id of the checked radio button, or -1 while no tab has been chosen. It is written
     * to instance state so onResume can reload the same tab after recreation.
     */
    protected int mCurrentTab = -1;
    protected RadioGroup mRadioGroup;
    protected RecyclerView mRecyclerView;
    protected TextActionView mEditMenuItem;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected SavedContentAdapter mSavedContentAdapter;
    protected OnClickListener mPageClickListener, mEditionClickListener;
    protected DeletedSavedContentListener mDeletePageListener, mDeleteEditionListener;
    protected SavedContentListener mSavedContentListener;
    protected static final String SAVED_ARGS_CURRENTTAB = "currentTab";

    /**
     * Non-null while the contextual bar is shown and reset to null in onDestroyActionMode. The
     * long-click listener and the Edit handlers check it to decide between opening, finishing or
     * only toggling.
     */
    public ActionMode actionMode;
    protected ActionMode.Callback actionModeCallback;
    protected OnLongClickListener mLongClickListener;

    /**
     * Returns a vertical LinearLayoutManager, or null if building it throws; onCreateView passes
     * the result straight to the RecyclerView.
     */
    protected RecyclerView.LayoutManager getLayoutManager(Context context)
    {
        RecyclerView.LayoutManager layoutManager = null;

        try
        {
            //Instantiates the layout manager of the recyclerview
            layoutManager = new LinearLayoutManager(context);
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return layoutManager;
    }

    @Override
    public int getMenuLayout()
    {
        return -1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The bundle is null on a first creation, so the tab stays -1. This runs before onResume,
        // so a restored tab is already set when onResume reloads the list.
        if (savedInstanceState != null)
        {
            mCurrentTab = savedInstanceState.getInt(SAVED_ARGS_CURRENTTAB);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.ps_fragment_reader_savedcontent, container, false);
        // Each check change goes through savedSelectionChanged, which loads the chosen tab and
        // records its id.
        mRadioGroup = (RadioGroup) view.findViewById(R.id.readerSaved_rg);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                savedSelectionChanged(checkedId);
            }
        });

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        mLayoutManager = getLayoutManager(view.getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Deletion listener for the pages tab. It removes the page through ReaderManager when the
        // item is a SavedReaderPage, and it tells the adapter to remove the row at the given
        // position whatever the item's type.
        mDeletePageListener = new DeletedSavedContentListener()
        {
            @Override
            public void deleteItem(Object object, int position)
            {
                try
                {
                    if (object instanceof SavedReaderPage)
                    {
                        SavedReaderPage savedReaderPage = (SavedReaderPage) object;

                        if (savedReaderPage != null)
                        {
                            ReaderManager.deletePage(savedReaderPage);
                        }
                    }
                    mSavedContentAdapter.notifyItemRemoved(position);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };

        // Deletion listener for the editions tab, with the same shape as the page listener but
        // deleting through ReaderManager.deleteEdition.
        mDeleteEditionListener = new DeletedSavedContentListener()
        {
            @Override
            public void deleteItem(Object object, int position)
            {
                try
                {
                    if (object instanceof EditionStub)
                    {
                        EditionStub es = (EditionStub) object;
                        ReaderManager.deleteEdition(es);
                    }
                    mSavedContentAdapter.notifyItemRemoved(position);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };

        // The tapped item is read from the view's tag under savedItem_content. If the tag is not a
        // page, the activity still finishes with RESULT_OK and an intent that has no extra.
        mPageClickListener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    Object tag = v.getTag(R.id.savedItem_content);
                    Intent intent = new Intent();
                    if (tag instanceof SavedReaderPage)
                    {
                        SavedReaderPage page = (SavedReaderPage) tag;

                        // Builds the page's preview URL by appending a query to the image URL
                        // resource. For example, cover size 300, edition E1, page 4 and
                        // publication P9 give base + "h=300&eid=E1&pnum=4&pguid=P9". The URL is
                        // stored on the page object before that object is put in the intent.
                        String url = getString(R.string.urls_getImage) + "h=" + ReaderManager.mEditionCoverSize + "&" + "eid=" + page.editionGuid + "&" + "pnum=" + page.pageNumber + "&" + "pguid=" + page.publicationGuid;
                        page.preview = url;

                        intent.putExtra("editionPage", page);
                    }
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };

        mEditionClickListener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    Object tag = v.getTag(R.id.savedItem_content);
                    Intent intent = new Intent();
                    if (tag instanceof EditionStub)
                    {
                        EditionStub es = (EditionStub) tag;

                        // The cast picks the Parcelable overload of putExtra.
                        intent.putExtra("edition", (Parcelable) es);
                    }
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };

        // onCreateView can run again on the same fragment instance. Removing the previous listener
        // first keeps only one listener from this fragment registered with ReaderManager.
        if (mSavedContentListener != null)
        {
            ReaderManager.mSavedContentListeners.remove(mSavedContentListener);
        }
        mSavedContentListener = new SavedContentListener()
        {
            @Override
            public void savedEditionsChanged()
            {
                // A tab of -1 means nothing has been chosen yet, and onResume then shows editions,
                // so edition changes refresh in that state too. A finished download reports from
                // the unzip thread, so the refresh is posted to the list.
                if (mCurrentTab == R.id.editions_rb || mCurrentTab == -1)
                {
                    mRecyclerView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mSavedContentAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void savedPagesChanged()
            {
                // Refreshes only while the pages tab is the recorded tab, and calls the adapter
                // directly without posting.
                if (mCurrentTab == R.id.pages_rb)
                {
                    mSavedContentAdapter.notifyDataSetChanged();
                }
            }
        };
        ReaderManager.mSavedContentListeners.add(mSavedContentListener);

        // Starts edit mode and the action mode only when no action mode is open. Returning true
        // consumes the long press.
        mLongClickListener = new OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                if (actionMode == null)
                {
                    toggleEdit();
                    setActionMode();
                }
                return true;
            }
        };

        // Must run before any long press, so that setActionMode passes a non-null callback to
        // startActionMode.
        setupContextMenu();

        return view;
    }

    @Override
    public void onDestroy()
    {
        // The listener is dropped in onDestroy rather than when the view goes away, so a destroyed
        // view's listener stays registered until the fragment itself is destroyed.
        ReaderManager.mSavedContentListeners.remove(mSavedContentListener);
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        try
        {
            // Reloads on every resume, so content changed while the fragment was hidden is shown.
            // With no tab recorded, editions are loaded but mCurrentTab stays -1;
            // savedEditionsChanged accepts that case.
            if(mCurrentTab != -1)
            {
                savedSelectionChanged(mCurrentTab);
            }
            else
            {
                populateSavedEditions();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        outState.putInt(SAVED_ARGS_CURRENTTAB, mCurrentTab);
        super.onSaveInstanceState(outState);
    }

    /**
     * Populates the saved edition's recyclerview
     */
    protected void populateSavedEditions()
    {
        try
        {
            // The adapter is created once, by whichever populate method runs first, and is then
            // shared by both tabs.
            if (mSavedContentAdapter == null)
            {
                //To instantiate the adapter
                mSavedContentAdapter = new SavedContentAdapter();
                mSavedContentAdapter.mApplication = mApplication;
                mSavedContentAdapter.mLongClickListener = mLongClickListener;
            }

            // Empties the list that the adapter currently holds and clears any marks left from the
            // other tab before the adapter is attached.
            if (mSavedContentAdapter.mSavedItems != null)
            {
                mSavedContentAdapter.mSavedItems.clear();
            }
            if (mSavedContentAdapter.mMarkedForDeletion != null)
            {
                mSavedContentAdapter.mMarkedForDeletion.clear();
            }

            //Attaching the adapter to the recycler view
            mRecyclerView.setAdapter(mSavedContentAdapter);

            // Points deletions and taps at the edition handlers. The page tab sets its own
            // handlers in populateSavedPages.
            mSavedContentAdapter.mDeletionListener = mDeleteEditionListener;
            mSavedContentAdapter.mItemClickListener = mEditionClickListener;

            // The load runs later, on the list's message queue. isAdded guards against a fragment
            // that was detached before the runnable ran, since getActivity is needed for loading.
            mRecyclerView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (isAdded())
                    {
                        // While the load runs, the adapter holds no item list; the new list is
                        // assigned whole at the end.
                        mSavedContentAdapter.mSavedItems = null;
                        final Set<Map.Entry<String, EditionStub>> esSet = SavedReaderContentIO.loadSavedEditions(getActivity()).entrySet();
                        final ArrayList<EditionStub> es = new ArrayList<>();

                        // Skips null entries, null stubs and stubs without an edition guid, so
                        // every listed edition has a guid.
                        for (Map.Entry<String, EditionStub> c : esSet)
                        {
                            if (c != null)
                            {
                                EditionStub editionStub = c.getValue();

                                if (editionStub != null)
                                {
                                    if (!TextUtils.isEmpty(editionStub.mEditionGuid))
                                    {
                                        es.add(editionStub);
                                    }
                                }
                            }
                        }

                        //Editions that are still downloading are listed as well
                        ConcurrentHashMap<String, DownloadPacket> currentDownloads = ReaderManager.mDownloadManager.mCurrentDownloads;
                        // Editions in progress come from the download manager's current downloads.
                        // Only the first element of each extras array is used, and only when it is
                        // an EditionStub with a non-empty guid.
                        if (currentDownloads != null)
                        {
                            for (Map.Entry<String, DownloadPacket> entry : currentDownloads.entrySet())
                            {
                                if (entry != null)
                                {
                                    ConcurrentLinkedQueue<Object[]> packetExtras = entry.getValue().mExtras;
                                    if (packetExtras != null)
                                    {
                                        for (Object[] packetExtra : packetExtras)
                                        {
                                            if (packetExtra != null && packetExtra[0] != null && packetExtra[0] instanceof EditionStub)
                                            {
                                                EditionStub editionStub = (EditionStub) packetExtra[0];
                                                if (editionStub != null && !TextUtils.isEmpty(editionStub.mEditionGuid))
                                                {
                                                    es.add(editionStub);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        es.trimToSize();

                        // The new list replaces the adapter's list, and one full refresh redraws
                        // the rows.
                        mSavedContentAdapter.mSavedItems = es;
                        mSavedContentAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Populates the saved pages's recyclerview
     */
    protected void populateSavedPages()
    {
        try
        {
            if (mSavedContentAdapter == null)
            {
                //To instantiate the adapter
                mSavedContentAdapter = new SavedContentAdapter();
                mSavedContentAdapter.mApplication = mApplication;
                mSavedContentAdapter.mLongClickListener = mLongClickListener;
            }

            if (mSavedContentAdapter.mSavedItems != null)
            {
                mSavedContentAdapter.mSavedItems.clear();
            }
            if (mSavedContentAdapter.mMarkedForDeletion != null)
            {
                mSavedContentAdapter.mMarkedForDeletion.clear();
            }

            //Attaching the adapter to the recycler view
            mRecyclerView.setAdapter(mSavedContentAdapter);

            mSavedContentAdapter.mDeletionListener = mDeletePageListener;
            mSavedContentAdapter.mItemClickListener = mPageClickListener;

            // Page loading is posted in the same way, but every map value is added as-is, with no
            // null or guid filter.
            mRecyclerView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    mSavedContentAdapter.mSavedItems = null;
                    final Set<Map.Entry<String, SavedReaderPage>> esSet = SavedReaderContentIO.loadSavedPages(getActivity()).entrySet();
                    final ArrayList<SavedReaderPage> es = new ArrayList<>();

                    for (Map.Entry<String, SavedReaderPage> c : esSet)
                    {
                        es.add(c.getValue());
                    }

                    es.trimToSize();

                    mSavedContentAdapter.mSavedItems = es;
                    mSavedContentAdapter.notifyDataSetChanged();
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public boolean processMenuClick(MenuItem item)
    {
        boolean processed = false;

        int id = item.getItemId();

        try
        {
            // If an action mode is open, finishing it runs onDestroyActionMode, which toggles edit
            // mode. So edit mode is toggled once on either path, never twice.
            if (id == R.id.action_edit)
            {
                if (actionMode != null)
                {
                    actionMode.finish();
                }
                else
                {
                    toggleEdit();
                }
                processed = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Menu items other than Edit are passed to the base class.
        if (!processed)
        {
            return super.processMenuClick(item);
        }

        return true;
    }

    /**
     * Handles the events, when the savedselection is changed
     * @param checkedId id of the checked radio button
     */
    protected void savedSelectionChanged(int checkedId)
    {
        try
        {
            // Any other id loads nothing, but it is still recorded as the current tab below.
            if (checkedId == R.id.pages_rb)
            {
                populateSavedPages();
            }
            else if (checkedId == R.id.editions_rb)
            {
                populateSavedEditions();
            }

            // Recorded after populating, so savedEditionsChanged and savedPagesChanged use the new
            // tab from then on.
            mCurrentTab = checkedId;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Creates an actionmode
     */
    protected void setActionMode()
    {
        try
        {
            if (actionMode == null)
            {
                // Starts the contextual bar on the hosting activity with the callback built in
                // setupContextMenu, then titles it with the edit-saved-content string.
                actionMode = getActivity().startActionMode(actionModeCallback);
                actionMode.setTitle(getString(R.string.cab_editSavedContent));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Creating an actionmodecallback
     */
    protected void setupContextMenu()
    {
        // onCreateActionMode returns true so the bar is shown. onPrepareActionMode returns false,
        // meaning it changes nothing. Clicking any action item finishes the mode.
        actionModeCallback = new ActionMode.Callback()
        {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu)
            {
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu)
            {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item)
            {
                boolean result = false;

                item.getItemId();

                mode.finish();
                return result;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode)
            {
                // Ending the mode toggles edit mode, which turns it off when it was entered by a
                // long press. Clearing actionMode lets the next long press open a new bar.
                toggleEdit();
                actionMode = null;
            }
        };
    }

    @Override
    public void setupMenu(Menu menu)
    {
        super.setupMenu(menu);

        try
        {
            if(menu != null)
            {
                // Only a TextActionView gets its label and click handler set here. Its click
                // handler behaves like the action_edit branch of processMenuClick.
                MenuItem item = menu.findItem(R.id.action_edit);
                View view = item.getActionView();

                if (view instanceof TextActionView)
                {
                    mEditMenuItem = (TextActionView) view;
                    mEditMenuItem.mVariableText.setText(getString(R.string.Edit));

                    mEditMenuItem.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (actionMode != null)
                            {
                                actionMode.finish();
                            }
                            else
                            {
                                toggleEdit();
                            }
                        }
                    });

                    // Hides both side borders of the action view, leaving only its text.
                    mEditMenuItem.mTextVaribleBorderLeft.setVisibility(View.GONE);
                    mEditMenuItem.mTextVaribleBorderRight.setVisibility(View.GONE);
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Enabling or disabling the edit mode of the saved edition's or saved pages
     */
    protected void toggleEdit()
    {
        try
        {
            // Flips edit mode and sets the action view's label to Done while editing and to Edit
            // otherwise, when that view was found in setupMenu.
            if (mEditMode)
            {
                mEditMode = false;
                if(mEditMenuItem != null)
                {
                    mEditMenuItem.mVariableText.setText(getString(R.string.Edit));
                }
            }
            else
            {
                mEditMode = true;
                if(mEditMenuItem != null)
                {
                    mEditMenuItem.mVariableText.setText(getString(R.string.Done));
                }
            }

            mSavedContentAdapter.mEditMode = mEditMode;
            // Clears the marks at every switch, so items marked in one edit session are not
            // carried into the next; the refresh then redraws rows for the new mode.
            mSavedContentAdapter.mMarkedForDeletion.clear();
            mSavedContentAdapter.notifyDataSetChanged();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
