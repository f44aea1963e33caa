/*
 * Ends an active recording when the stop mini button is tapped.
 */
package com.instabug.library.invocation.floating;

import android.view.View;

import com.instabug.library.Instabug;
import com.instabug.library.util.MicUtils;

class StopClickListener implements View.OnClickListener {
    final FloatingButtonTrigger owner;

    StopClickListener(FloatingButtonTrigger owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Acts only while recording: it removes the overlay, reports the stop, clears the flag and
        // cancels the timer, so a later tap on the floating button starts a new recording.
        if (owner.recording) {
            owner.removeContainer();
            owner.callback.onRecordingStopped();
            owner.recording = false;
            owner.handler.removeCallbacks(owner.timerTask);

            // Mutes the mic only if audio was left enabled.
            if (owner.audioEnabled) {
                MicUtils.muteMic(Instabug.getApplicationContext());
            }
        }
    }
}
