/*
 * A ViewPager adapter that creates one fragment per entry of pageGroups and hands each one the
 * shared edition and listeners. In double-paged mode a Fragment_InfinityDPS receives the whole
 * group. Otherwise a Fragment_InfinityHorizontalPage receives the group's first element, which is
 * itself a list. getItem copies these fields when it creates a fragment, so they have to be set
 * before the pager asks for pages.
 */
package com.sollario.readersdk.adapters;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.fragments.infinity.Fragment_InfinityDPS;
import com.sollario.readersdk.fragments.infinity.Fragment_InfinityHorizontalPage;

import java.util.ArrayList;

public class InfinityHorizontalAdapter extends FragmentStatePagerAdapter {

    /**
     * A list of groups, each cast to ArrayList. A null list gives zero pages.
     */
    public ArrayList pageGroups;
    public boolean isDoublePaged;
    public EditionStub mEdition;
    public ViewPager.OnPageChangeListener verticalPageChangeListener;
    public View.OnClickListener pageClickListener;
    public Listeners.ScaleChangeListener scaleChangeListener;

    public InfinityHorizontalAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return pageGroups != null ? pageGroups.size() : 0;
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        android.support.v4.app.Fragment fragment = null;
        try {
            if (isDoublePaged) {
                Fragment_InfinityDPS dpsFragment = new Fragment_InfinityDPS();
                dpsFragment.mEdition = mEdition;
                dpsFragment.pages = (ArrayList) pageGroups.get(position);
                dpsFragment.pageClickListener = pageClickListener;
                dpsFragment.verticalPageChangeListener = verticalPageChangeListener;
                dpsFragment.isDoublePaged = true;
                dpsFragment.scaleChangeListener = scaleChangeListener;
                fragment = dpsFragment;
            } else {
                Fragment_InfinityHorizontalPage fragment1 = new Fragment_InfinityHorizontalPage();
                fragment1.mEdition = mEdition;
                fragment1.verticalPageChangeListener = verticalPageChangeListener;
                fragment1.pageClickListener = pageClickListener;
                ArrayList pageGroup = (ArrayList) pageGroups.get(position);
                // In single-page mode only element 0 of the group is used, and it is cast to a
                // list of pages. An empty group throws here, and getItem returns null.
                fragment1.pages = (ArrayList) pageGroup.get(0);
                fragment1.scaleChangeListener = scaleChangeListener;
                fragment = fragment1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Null when building the fragment failed, since the exception is caught and only printed.
        return fragment;
    }

}
