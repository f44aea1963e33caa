/*
 * Shows the load overlay on the UI thread after showLoadingSpinner posts it, but only while
 * attached, with a view and online. It makes mFadeOverlay visible and fades it in over one second
 * when useInternalProgressSpinners is set. mOverlayListener is told in any case.
 */
package com.sollario.readersdk.fragments;

import android.animation.ObjectAnimator;
import android.view.View;

import com.sollario.readersdk.utils.StaticUtils;

class ShowOverlayRunnable implements Runnable {

    final Fragment_ReaderContainer container; //==Fragment_ReaderContainer.this

    ShowOverlayRunnable(Fragment_ReaderContainer container) {
        this.container = container;
    }

    public void run() {
        try {
            if (container.isAdded() && container.getView() != null && StaticUtils.isConnected(container.getActivity())) {
                if ((container.mFadeOverlay != null) && container.useInternalProgressSpinners) {
                    container.mFadeOverlay.setVisibility(View.VISIBLE);
                    // Starting from 0 resets the alpha of 0 left by an earlier fade-out, so the
                    // overlay fades fully back in.
                    ObjectAnimator oa = ObjectAnimator.ofFloat(container.mFadeOverlay, "Alpha", 0.0f, 1.0f);
                    oa.setDuration(1000);
                    oa.start();
                }

                if (container.mOverlayListener != null) {
                    container.mOverlayListener.showOverlay();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
