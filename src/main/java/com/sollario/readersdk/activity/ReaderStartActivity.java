package com.sollario.readersdk.activity;

import android.os.Bundle;
import android.util.Log;

import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Const;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.ReaderAdvert;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.fragments.Fragment_ReaderContainer;

import java.util.ArrayList;

/**
 * The start, as the app's managed reader activity sets the SDK going: starts the SDK, lists the editions of the
 * publication named in the resources, then hosts the reader on the newest edition with the reader listeners
 * handed in and the reader's own menu and navigation bar on.
 */
public class ReaderStartActivity extends FragmentHolderActivity implements Listeners.EditionsDownloadListener,
        Listeners.EditionLoadedListener, Listeners.PageChangeListener {

    private static final String TAG = "ReaderStart";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // an empty class name sets the host up without a fragment until the editions are in
        getIntent().putExtra(FRAGMENT_CLASS, "");
        super.onCreate(savedInstanceState);
        // after a restart the restored reader stays, and gets the listeners again
        displayedFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentHolder_fragment);
        if (displayedFragment != null)
            handInListeners((Fragment_ReaderContainer) displayedFragment);
        ReaderManager.init(getApplication());
        ReaderManager.mEditionsDownloadlistener = this;
        ReaderManager.downloadEditions(getString(R.string.publicationGuid));
    }

    @Override
    public void editionsDownloaded(ArrayList editions) {
        if (displayedFragment != null)
            return;
        Bundle args = new Bundle();
        args.putParcelable(Const.ReaderRelated.ARGS_EDITION, ReaderManager.getDefaultEdition());
        loadByReflection(Fragment_ReaderContainer.class.getName(), args);
        handInListeners((Fragment_ReaderContainer) displayedFragment);
        loadFragment(false);
    }

    private void handInListeners(Fragment_ReaderContainer reader) {
        reader.mEditionLoadedListener = this;
        reader.mPageChangeListener = this;
        // no menu or navigation bar of its own here, so the reader brings its own
        reader.useInternalMenu = true;
        reader.useInternalNavigationBar = true;
    }

    @Override
    public void editionsFailed() {
        Log.e(TAG, "The editions list could not be had");
    }

    @Override
    public void editionLoaded(EditionStub editionStub) {
        Log.i(TAG, "Edition loaded: " + editionStub.mName);
    }

    @Override
    public void pageChangedTo(int pagePosition, ReaderAdvert advert) {
        Log.i(TAG, "Page " + pagePosition);
    }
}
