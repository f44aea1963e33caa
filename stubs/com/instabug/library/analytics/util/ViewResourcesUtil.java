// Stands in for the SDK's telemetry helper: a view id as its resource entry name.
package com.instabug.library.analytics.util;

import android.content.Context;
import android.content.res.Resources;

public class ViewResourcesUtil {
	public static String getViewResourceIdAsString(Context context, int id) {
		try {
			return context.getResources().getResourceEntryName(id);
		} catch (Resources.NotFoundException e) {
			return String.valueOf(id);
		}
	}
}
