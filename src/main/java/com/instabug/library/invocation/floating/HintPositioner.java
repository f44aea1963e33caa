/*
 * Places the hint to the left of the floating button, once the hint has been laid out and has a
 * size.
 */
package com.instabug.library.invocation.floating;

import android.widget.FrameLayout;

class HintPositioner implements Runnable {
    final FrameLayout.LayoutParams params;
    final FloatingButtonTrigger owner;

    HintPositioner(FloatingButtonTrigger owner, FrameLayout.LayoutParams params) {
        this.owner = owner;
        this.params = params;
    }

    @Override
    public void run() {
        // The hint's right edge meets the button's left edge.
        params.leftMargin = owner.buttonParams.leftMargin - owner.hintView.getWidth();
        params.rightMargin = owner.screenWidth - owner.buttonParams.leftMargin;
        // With buttonParams.height equal to fabSize this is (fabSize - hintHeight) / 2, which
        // centres the hint; 112 and 60 give 26.
        params.topMargin = owner.buttonParams.topMargin + (((owner.buttonParams.height + owner.fabSize) / 2 - owner.hintView.getHeight()) / 2);
        owner.hintView.setLayoutParams(params);
    }
}
