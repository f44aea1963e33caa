/*
 * Completes the fade started in hideLoadingSpinner. When the alpha animation ends,
 * removeLoadingSpinner sets the overlay GONE. The start and repeat callbacks are empty.
 */
package com.sollario.readersdk.fragments;

import android.animation.Animator;

class RemoveSpinnerAnimatorListener implements Animator.AnimatorListener {

    final Fragment_ReaderContainer container; //==Fragment_ReaderContainer.this

    RemoveSpinnerAnimatorListener(Fragment_ReaderContainer container) {
        this.container = container;
    }

    public void onAnimationStart(Animator animation) {
    }

    public void onAnimationRepeat(Animator animation) {
    }

    public void onAnimationEnd(Animator animation) {
        container.removeLoadingSpinner(container.mFadeOverlay);
    }

    public void onAnimationCancel(Animator animation) {
    }
}
