// Stands in for the SDK's second name of the bug controller: it reaches BugReportingController's bug.
package com.instabug.library.bugreporting;

import android.content.Context;

import com.instabug.library.bugreporting.model.Bug;

public class BugReportManager {
	private static final BugReportManager INSTANCE = new BugReportManager();

	public static BugReportManager getInstance() {
		return INSTANCE;
	}

	public Bug getBug() {
		return BugReportingController.getInstance().getBug();
	}

	public void submitBug(Context context) {
		BugReportingController.getInstance().submitBug(context);
	}
}
