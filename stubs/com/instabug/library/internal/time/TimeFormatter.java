// Stands in for the SDK's time formatter: elapsed time as m:ss (or h:mm:ss).
package com.instabug.library.internal.time;

import java.util.Locale;

public class TimeFormatter {
	public static String formatElapsedTime(long millis) {
		long s = millis / 1000;
		if (s >= 3600) return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
		return String.format(Locale.US, "%d:%02d", s / 60, s % 60);
	}
}
