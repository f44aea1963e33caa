// Part of the PDF library stand-in (the library is not rebuilt here): the library's log, written to logcat.
package com.soldebex.pdf;

import android.util.Log;

public class PDFNetInternalTools {
	public static void logMessage(int level, String message, String file, int line) {
		Log.println(Math.max(Log.VERBOSE, Math.min(Log.ASSERT, level + 2)), "PDFNet", file + ":" + line + " " + message);
	}
}
