// Stand-in for the push SDK's Autopilot (not rebuilt here): the hook the app extends to be told when the
// push SDK is ready. Only the member the wrapper overrides is present.
package com.urbanairship;

public abstract class Autopilot {
    public void onAirshipReady(UAirship airship) {
    }
}
