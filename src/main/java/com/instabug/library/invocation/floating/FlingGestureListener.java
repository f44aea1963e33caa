/*
 * Accepts a fling only if it moved more than 90 px down and less than 90 px sideways, e.g. from
 * (100,100) to (130,250).
 */
package com.instabug.library.invocation.floating;

import android.view.GestureDetector;
import android.view.MotionEvent;

class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onFling(MotionEvent start, MotionEvent finish, float velX, float velY) {
        float xDelta = Math.abs(finish.getX() - start.getX());
        float yDelta = finish.getY() - start.getY();
        return xDelta < 90 && yDelta > 90;
    }
}
