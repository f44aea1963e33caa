/*
 * Same vertical pager setup as the DPS fragment, but it shows pages directly, with no merging and
 * no saved state. Its owner sets pages, edition and listeners before the fragment is attached;
 * onCreateView inflates the pager, onActivityCreated wires the InfinityVerticalAdapter, and
 * moveUp, moveDown and moveTo navigate within pages.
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
import com.sollario.readersdk.fragments.Fragment_Basic;
import com.sollario.readersdk.utils.StaticUtils;
import com.sollario.readersdk.widgets.VerticalViewPager;

import java.util.ArrayList;

public class Fragment_InfinityHorizontalPage extends Fragment_Basic {

    public EditionStub mEdition;

    /**
     * Handed to the adapter in the place where the DPS fragment passes its merged list; it also
     * bounds moveTo and moveDown.
     */
    public ArrayList pages;
    public View.OnClickListener pageClickListener;
    public ViewPager.OnPageChangeListener verticalPageChangeListener;
    public Listeners.ScaleChangeListener scaleChangeListener;

    protected ViewGroup rootView;
    protected VerticalViewPager verticalViewPager;

    protected InfinityVerticalAdapter verticalAdapter;

    public Fragment_InfinityHorizontalPage() {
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
            if (verticalViewPager.getCurrentItem() < pages.size()) {
                verticalViewPager.setCurrentItem(verticalViewPager.getCurrentItem() + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void moveTo(int posInPDF) {
        try {
            // Does nothing when already there; positions below 0 or at pages.size() and above are
            // ignored silently.
            if (verticalViewPager.getCurrentItem() != posInPDF) {
                if (posInPDF < 0 || posInPDF >= pages.size()) return;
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
        // No state is restored, so after recreation the adapter gets whatever pages the owner has
        // set by this point.
        super.onActivityCreated(savedInstanceState);
        setupViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.ps_view_verticalpager, container, false);
        verticalViewPager = (VerticalViewPager) rootView.findViewById(R.id.view_verticalViewPager);
        return rootView;
    }

    /**
     * isDoublePaged is never set here, so the adapter keeps whatever value it starts with.
     */
    protected void setupViews() {
        try {
            verticalAdapter = getPagerAdapter();
            verticalAdapter.pageClickListener = pageClickListener;
            verticalAdapter.mEdition = mEdition;
            verticalAdapter.pages = pages;

            // The listener is set before the adapter, so it is in place when the adapter is
            // attached.
            verticalViewPager.setOnPageChangeListener(verticalPageChangeListener);
            verticalViewPager.setAdapter(verticalAdapter);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
