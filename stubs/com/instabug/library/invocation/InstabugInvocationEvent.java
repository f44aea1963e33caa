// Stands in for the SDK's list of invocation triggers.
package com.instabug.library.invocation;

public enum InstabugInvocationEvent {
	NONE, SHAKE, FLOATING_BUTTON, TWO_FINGER_SWIPE_LEFT
}
