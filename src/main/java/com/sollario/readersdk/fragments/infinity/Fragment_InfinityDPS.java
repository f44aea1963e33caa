/*
 * Fragment holding a vertical pager that can merge two parallel lists of ReaderPage into combined
 * double-page entries. Its owner fills the public fields (pages, edition, listeners) before the
 * fragment is attached. onCreateView inflates the pager; onActivityCreated restores the edition,
 * flag and position from saved state; then createDps builds doublePages and setupViews hands them
 * to an InfinityVerticalAdapter. moveUp, moveDown and moveTo step the pager within doublePages.
 */
package com.sollario.readersdk.fragments.infinity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollario.readersdk.R;
import com.sollario.readersdk.adapters.InfinityVerticalAdapter;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.ReaderPage;
import com.sollario.readersdk.fragments.Fragment_Basic;
import com.sollario.readersdk.utils.StaticUtils;
import com.sollario.readersdk.widgets.VerticalViewPager;

import java.util.ArrayList;

public class Fragment_InfinityDPS extends Fragment_Basic {

    /**
     * Only passed on to the adapter; createDps merges whenever pages has two or more lists,
     * whatever this flag is.
     */
    public boolean isDoublePaged = false;

    public EditionStub mEdition;

    /**
     * A list of lists of ReaderPage, of which only the first two are read; it is not saved with
     * the instance state.
     */
    public ArrayList pages;
    /**
     * Only saved and restored in this class.
     */
    public int horizontalPosition;

    public View.OnClickListener pageClickListener;
    public ViewPager.OnPageChangeListener verticalPageChangeListener;
    public Listeners.ScaleChangeListener scaleChangeListener;

    /**
     * Either a new list of merged pages or the very list object at pages.get(0).
     */
    protected ArrayList doublePages;

    protected VerticalViewPager verticalViewPager;
    protected ViewGroup rootView;

    protected InfinityVerticalAdapter verticalAdapter;

    public Fragment_InfinityDPS() {
    }
    
    /**
     * Any exception, such as a null or empty pages list, is logged and setupViews is skipped,
     * which leaves the pager without an adapter.
     */
    protected void createDps() {
        try {
            // With one list, that list is used as is, with no cloning.
            if(pages.size() > 1) {
                // Looping to the longer length keeps the tail of the longer list; sizes 3 and 2
                // give 3 entries, where entries 0 and 1 are merged and entry 2 is a clone of the
                // first list's third page.
                int largestSize = Math.max(((ArrayList)pages.get(0)).size(), ((ArrayList)pages.get(1)).size());
                for(int i=0 ; i < largestSize; i++) {
                    ReaderPage page1 = null;
                    ReaderPage page2 = null;
                    ReaderPage newPage = null;
                    if(i < ((ArrayList)pages.get(0)).size()) {
                        page1 = (ReaderPage) ((ArrayList) pages.get(0)).get(i);
                    }
                    if(i < ((ArrayList)pages.get(1)).size()) {
                        page2 = (ReaderPage) ((ArrayList) pages.get(1)).get(i);
                    }
                    // At most one side is null here, because i is below the size of at least one
                    // list.
                    if (page2 == null) {
                        newPage = page1.clone();
                    } else {
                        if (page1 == null) {
                            newPage = page2.clone();
                        } else {
                            // Each string field of the pair is joined with a comma, so ids "p1"
                            // and "p2" become "p1,p2", while pageNum uses ", ", giving "1, 2".
                            // suggestDpsMode and isAdvert stay false, and loadedSafely holds only
                            // if both halves were loaded safely.
                            newPage = new ReaderPage();
                            newPage.pageIdentifier = page1.pageIdentifier + "," + page2.pageIdentifier;
                            newPage.pdfUrl = page1.pdfUrl + "," + page2.pdfUrl;
                            newPage.viewId = page1.viewId + "," + page2.viewId;
                            newPage.preview = page1.preview + "," + page2.preview;
                            newPage.loadedSafely = page1.loadedSafely && page2.loadedSafely;
                            newPage.pageNum = page1.pageNum +", "+page2.pageNum;
                        }
                    }
                    // doublePages must already exist; onActivityCreated creates it just before
                    // calling this method.
                    doublePages.add(newPage);
                }
            }else{
                // Shares the list object, so later changes to that inner list reach the adapter
                // too.
                doublePages = (ArrayList) pages.get(0);
            }
            // Runs only if building finished without an exception.
            setupViews();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null if building fails; setupViews then throws on its first field write and only
     * logs the error.
     */
    protected InfinityVerticalAdapter getPagerAdapter() {
        try {
            InfinityVerticalAdapter iva = new InfinityVerticalAdapter(getChildFragmentManager());
            iva.screenDensity = (StaticUtils.getScreenDensityScale(getActivity()));
            iva.scaleChangeListener = scaleChangeListener;
            return iva;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public void moveDown(){
        try {
            // Steps one entry forward; if the pager does not exist yet, the exception is only
            // logged.
            if (verticalViewPager.getCurrentItem() < doublePages.size()) {
                verticalViewPager.setCurrentItem(verticalViewPager.getCurrentItem() + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void moveTo(int posInPDF) {
        try {
            // Does nothing when already at that position; out-of-range positions such as -1 or
            // doublePages.size() are ignored silently.
            if (verticalViewPager.getCurrentItem() != posInPDF) {
                if (posInPDF < 0 || posInPDF >= doublePages.size()) return;
                verticalViewPager.setCurrentItem(posInPDF);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void moveUp(){
        try{
            // Stops at the first entry.
            if (verticalViewPager.getCurrentItem() > 0) {
                verticalViewPager.setCurrentItem(verticalViewPager.getCurrentItem() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only the edition, the flag and the position come back; pages and the listeners must be
        // set again by the owner after recreation.
        if(savedInstanceState != null){
            mEdition = savedInstanceState.getParcelable(EditionStub.EDITION);
            isDoublePaged = savedInstanceState.getBoolean("isDoublePaged");
            horizontalPosition = savedInstanceState.getInt("pageNumber");
        }

        // A fresh list on every build, so a recreated fragment does not append to old entries.
        doublePages = new ArrayList();

        createDps();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to
        // container itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.ps_view_verticalpager, container, false);
        verticalViewPager = (VerticalViewPager) rootView.findViewById(R.id.view_verticalViewPager);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        // These keys must match the ones read in onActivityCreated.
        outState.putParcelable(EditionStub.EDITION, mEdition);
        outState.putBoolean("isDoublePaged", isDoublePaged);
        outState.putInt("pageNumber", horizontalPosition);

        super.onSaveInstanceState(outState);
    }

    protected void setupViews() {
        try {
            // The adapter is built on the child fragment manager, so its page fragments belong to
            // this fragment.
            verticalAdapter = getPagerAdapter();
            verticalAdapter.pageClickListener = pageClickListener;
            verticalAdapter.mEdition = mEdition;
            verticalAdapter.pages = doublePages;
            verticalAdapter.isDoublePaged = isDoublePaged;

            // The listener is set before the adapter, so it is already in place when the adapter
            // is attached.
            verticalViewPager.setOnPageChangeListener(verticalPageChangeListener);
            verticalViewPager.setAdapter(verticalAdapter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
