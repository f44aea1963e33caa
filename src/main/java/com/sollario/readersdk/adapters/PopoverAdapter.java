/*
 * Pager adapter that creates one popover item fragment for each PopoverStub in mStubs. Each
 * fragment receives the stub's URL, the shared cache settings, the edition, the loaded listener
 * and its own position.
 */
package com.sollario.readersdk.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.PopoverStub;
import com.sollario.readersdk.fragments.subsections.popovers.Fragment_PopoverItem;

import java.util.ArrayList;

public class PopoverAdapter extends FragmentStatePagerAdapter {

    public ArrayList mStubs;
    public EditionStub edition;
    /**
     * Passed as-is to every fragment, so they all share the same list.
     */
    public ArrayList mCacheFolder;
    public String mCachePath;
    public Listeners.PopoverLoadedListener loadedListener;


    public PopoverAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {

        return mStubs != null ? mStubs.size() : 0;
    }

    @Override
    public Fragment getItem(int pageNumber) {

        try{

            Fragment_PopoverItem fragment = new Fragment_PopoverItem();
            // Throws if the entry is not a PopoverStub. The catch below handles it.
            fragment.mDownloadUrl = ((PopoverStub)mStubs.get(pageNumber)).url;
            fragment.mCacheFolder = this.mCacheFolder;
            fragment.mCachePath = this.mCachePath;
            fragment.loadedListener = this.loadedListener;
            // The fragment is given its position, so it knows which page of the pager it is.
            fragment.pageNumber = pageNumber;
            fragment.edition = this.edition;
            return fragment;
        }
        catch(Exception e){
            // A failure is printed and no fragment is returned.
            e.printStackTrace();
            return null;
        }
    }
}
