package com.instabug.library.invocation.floating;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.view.MotionEvent;

import com.instabug.library.invocation.InvocationListener;

/**
 * Two-finger left swipe trigger. Touches are only handled between show() and hide(), because
 * hide() drops the gesture detector.
 */
public class TwoFingerSwipeTrigger implements FloatingDisplay {
    private Context context;
    InvocationListener invocationCallback;

    /**
     * Set by a move with two or more pointers and cleared by every fling. Only a fling that
     * follows such a move can invoke.
     */
    boolean twoFingerActive = false;

    private GestureDetectorCompat gestureDetector;
    private SwipeListener listener;

    public TwoFingerSwipeTrigger(Context context, InvocationListener invocationCallback) {
        this.context = context;
        this.invocationCallback = invocationCallback;
    }

    /**
     * Leftward means x decreased by at least the vertical travel. For example, x 300→100 and y
     * 50→120 gives 200 >= 70, which is true. A null event gives false.
     */
    final boolean isSwipeLeft(MotionEvent e1, MotionEvent e2) {
        return e1 != null && e2 != null && e1.getX() > e2.getX() &&
                e1.getX() - e2.getX() >= Math.abs(e1.getY() - e2.getY());
    }

    @Override
    public void show() {
        listener = new SwipeListener(this);
        gestureDetector = new GestureDetectorCompat(context, listener);
    }

    public void handleTouchEvent(MotionEvent event) {
        if (gestureDetector == null) return;

        // Masking strips the pointer index bits, so multi-pointer move events still match
        // ACTION_MOVE.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
            //Ignore moves made with fewer than two fingers.
            if (event.getPointerCount() < 2) return;
            twoFingerActive = true;
        }
        //Here we give the touch event to the gesture detector. When it detects a two-finger swipe
        //to the left, our listener invokes the SDK.
        gestureDetector.onTouchEvent(event);
    }

    @Override
    public void hide() {
        listener = null;
        gestureDetector = null;
    }
}
