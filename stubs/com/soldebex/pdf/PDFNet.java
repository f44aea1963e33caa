// Stands in for the PDF library's global set-up (the library is not rebuilt here). The renderer is Apache PDFBox,
// which needs no set-up, so initialize checks nothing and only records that it ran.
package com.soldebex.pdf;

import android.content.Context;

public class PDFNet {
	static boolean initialized;

	public static void initialize(Context context, int resourceId, String key) {
		initialized = true;
	}

	public static void setViewerCache(int maxCacheSize, boolean onDisk) {
	}
}
