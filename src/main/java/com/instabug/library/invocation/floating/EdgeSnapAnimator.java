/*
 * Moves the draggable button toward a target point on the main thread, reposting itself once per
 * pass until it arrives.
 */
package com.instabug.library.invocation.floating;

import android.os.Handler;
import android.os.Looper;

class EdgeSnapAnimator implements Runnable {
    private float startX;
    private float startY;
    private long startTime;
    final DraggableRecordingButton owner;
    private Handler handler;

    EdgeSnapAnimator(DraggableRecordingButton owner) {
        this.owner = owner;
        this.handler = new Handler(Looper.getMainLooper());
    }

    final void cancel() {
        this.handler.removeCallbacks(this);
    }

    final void animateTo(float targetX, float targetY) {
        // startX/startY hold the target point; startTime marks the start of the 400 ms run.
        this.startX = targetX;
        this.startY = targetY;
        this.startTime = System.currentTimeMillis();
        this.handler.post(this);
    }

    @Override
    public void run() {
        if (owner.getParent() != null) {
            // Each pass covers fraction t of the remaining distance, with t rising to 1 at 400 ms;
            // at t = 1 the button lands on the target and posting stops, and it also stops once
            // the button is detached.
            float t = Math.min(1, (System.currentTimeMillis() - startTime) / 400f);
            float dx = (startX - owner.owner.buttonX) * t;
            float dy = (startY - owner.owner.buttonY) * t;
            owner.moveTo((int) (owner.owner.buttonX + dx), (int) (owner.owner.buttonY + dy));

            if (t < 1) {
                handler.post(this);
            }
        }
    }
}
