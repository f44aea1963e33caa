// Stand-in for the push SDK's UAirship singleton (not rebuilt here); only the type is used, as the argument
// of Autopilot.onAirshipReady.
package com.urbanairship;

public class UAirship {
}
