// Stands in for the SDK's cache of bugs parked while the user records a video or takes a screenshot.
package com.instabug.library.bugreporting;

import com.instabug.library.bugreporting.model.Bug;

import java.util.ArrayList;
import java.util.List;

public class BugsCacheManager {
	private static final List<Bug> hangingBugs = new ArrayList<>();

	public static void addHangingBug(Bug bug) {
		hangingBugs.add(bug);
	}

	public static List<Bug> getHangingBugs() {
		return hangingBugs;
	}
}
