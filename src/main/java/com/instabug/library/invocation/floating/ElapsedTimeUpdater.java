/*
 * Once per second while the current activity is alive, shows the recording time on the floating
 * button and schedules itself again.
 */
package com.instabug.library.invocation.floating;

import android.app.Activity;

import com.instabug.library.internal.time.TimeFormatter;
import com.instabug.library.tracking.InstabugInternalTrackingDelegate;

class ElapsedTimeUpdater implements Runnable {
    final FloatingButtonTrigger owner;

    ElapsedTimeUpdater(FloatingButtonTrigger owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Activity activity = InstabugInternalTrackingDelegate.getInstance().getCurrentActivity();
        if (owner.isActivityAlive(activity)) {
            long recordingTimeMillis = System.currentTimeMillis() - owner.recordingStartTime;
            owner.floatingButton.setText(TimeFormatter.formatElapsedTime(recordingTimeMillis));
            owner.handler.postDelayed(this, 1000);
        } else {
            // If the activity is gone, tears down the way the stop button does: removes the
            // overlay, reports the stop, clears the recording flag and cancels pending ticks,
            // leaving the mic as it is.
            owner.removeContainer();
            owner.callback.onRecordingStopped();
            owner.recording = false;
            owner.handler.removeCallbacks(owner.timerTask);
        }
    }
}
