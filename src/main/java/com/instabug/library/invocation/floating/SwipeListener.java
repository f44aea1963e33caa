/*
 * Turns a left fling into an SDK invocation, but only after the trigger has seen a move made with
 * two or more fingers.
 */
package com.instabug.library.invocation.floating;

import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.instabug.library.util.InstabugSDKLogger;

class SwipeListener extends GestureDetector.SimpleOnGestureListener {
    final TwoFingerSwipeTrigger trigger;

    SwipeListener(TwoFingerSwipeTrigger trigger) {
        this.trigger = trigger;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velX, float velY) {
        // isSwipeLeft needs both events and more horizontal than vertical travel toward the left.
        if (trigger.isSwipeLeft(e1, e2) && trigger.twoFingerActive) {
            InstabugSDKLogger.d(this, "Two fingers swiped left, invoking SDK");
            trigger.invocationCallback.onInvocationRequested(new Uri[0]);
        }
        // Cleared after every fling, whether or not it fired, so each invocation needs new
        // two-finger movement.
        trigger.twoFingerActive = false;
        return false;
    }
}
