/*
 * Invokes the SDK when the device is shaken. show starts the shake detector and hide stops it.
 * Each detected shake asks the invocation listener for an invocation with an empty URI array.
 */
package com.instabug.library.invocation.floating;

import android.content.Context;
import android.net.Uri;

import com.instabug.library.invocation.InvocationListener;
import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.library.util.ShakeDetector;

public class ShakeTrigger implements FloatingDisplay, ShakeDetector.OnShakeListener {

    private ShakeDetector shakeDetector; //the shake detector to invoke SDK when user shake the phone
    private InvocationListener invocationCallback;

    public ShakeTrigger(Context context, InvocationListener invocationCallback) {
        this.invocationCallback = invocationCallback;
        shakeDetector = new ShakeDetector(context, this);
    }

    @Override
    public void show() {
        shakeDetector.start();
    }

    /**
     * Passes the value to the detector unchanged; no range check is done here.
     */
    public void setShakeSensitivity(int shakeSensitivity) {
        shakeDetector.setSensitivity(shakeSensitivity);
    }

    @Override
    public void hide() {
        shakeDetector.stop();
    }

    @Override
    public void onShake() {
        InstabugSDKLogger.d(this, "Shake detected, invoking SDK");
        //shake detected, invocation callback
        invocationCallback.onInvocationRequested(new Uri[0]);
    }
}
