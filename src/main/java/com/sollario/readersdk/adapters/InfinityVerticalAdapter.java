/*
 * Pager adapter that creates one fragment for each entry in pages. An AdvertReaderPage gets an
 * advert fragment. Every other ReaderPage gets a vertical page fragment that carries the edition,
 * the display settings, the page's identifiers and the two listeners. The public fields must be
 * set before the pager asks for items.
 */
package com.sollario.readersdk.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.AdvertReaderPage;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.ReaderPage;
import com.sollario.readersdk.fragments.infinity.Fragment_InfinityVerticalPage;
import com.sollario.readersdk.fragments.subsections.Fragment_Advert;

import java.util.ArrayList;

public class InfinityVerticalAdapter extends FragmentStatePagerAdapter {
    public ArrayList pages;
    public View.OnClickListener pageClickListener;
    public Listeners.ScaleChangeListener scaleChangeListener;
    public boolean isDoublePaged;
    public EditionStub mEdition;

    /**
     * Passed to each page fragment as it is created.
     */
    public float screenDensity;


    public InfinityVerticalAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager.
        return pages != null ? pages.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        try {
            // Entries must be ReaderPage. Only an AdvertReaderPage gets the advert fragment; a
            // page the parser flagged isAdvert (no pdf URL) gets a page fragment.
            ReaderPage page = (ReaderPage) pages.get(position);
            if (!(page instanceof AdvertReaderPage)) {
                // The settings are copied at creation, and fragments are created only when the
                // pager asks for them. Changing these fields therefore affects only fragments
                // created afterwards.
                Fragment_InfinityVerticalPage fragment = new Fragment_InfinityVerticalPage();
                fragment.mEdition = this.mEdition;
                fragment.screenDensity = this.screenDensity;
                fragment.isDoublePaged = this.isDoublePaged;
                fragment.viewId = page.viewId;
                fragment.pdfUrl = page.pdfUrl;
                fragment.pid = page.pageIdentifier;
                fragment.readerPage = page;
                fragment.pageClickListener = this.pageClickListener;
                fragment.scaleChangeListener = this.scaleChangeListener;
                return fragment;
            } else {
                Fragment_Advert fragment = new Fragment_Advert();
                fragment.advertReaderPage = (AdvertReaderPage) page;
                return fragment;
            }
        }
        catch(Exception e){
            // Any failure, such as an entry that is not a ReaderPage, is printed and null is
            // returned.
            e.printStackTrace();
            return null;
        }
    }
}
