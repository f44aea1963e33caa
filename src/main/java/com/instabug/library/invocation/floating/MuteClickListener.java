/*
 * Matches the mic and the trigger's audioEnabled flag to the mute button's isMuted state at click
 * time. audioEnabled later sets the button's state on reattach and decides whether stopping mutes
 * the mic.
 */
package com.instabug.library.invocation.floating;

import android.view.View;

import com.instabug.library.Instabug;
import com.instabug.library.util.MicUtils;

class MuteClickListener implements View.OnClickListener {
    final FloatingButtonTrigger owner;

    MuteClickListener(FloatingButtonTrigger owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.muteButton.isMuted()) {
            MicUtils.muteMic(Instabug.getApplicationContext());
            owner.audioEnabled = false;
        } else {
            MicUtils.unmuteMic(Instabug.getApplicationContext());
            owner.audioEnabled = true;
        }
    }
}
