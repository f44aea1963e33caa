// Stands in for the bug-reporting SDK's feature list (its states are held by FeaturesManager).
package com.instabug.library;

public enum Feature {
	CONSOLE_LOGS, TRACK_USER_STEPS, VIEW_HIERARCHY, DISCLAIMER, IN_APP_MESSAGING, WHITE_LABELING;

	public enum State {
		ENABLED, DISABLED
	}
}
