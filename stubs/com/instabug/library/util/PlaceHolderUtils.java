// Stands in for the SDK's custom-text lookup: the text set for the key, else the bundled fallback.
package com.instabug.library.util;

import com.instabug.library.InstabugCustomTextPlaceHolder;
import com.instabug.library.settings.SettingsManager;

public class PlaceHolderUtils {
	public static String getPlaceHolder(InstabugCustomTextPlaceHolder.Key key, String fallback) {
		String text = SettingsManager.getInstance().getCustomPlaceHolders().get(key);
		return text != null ? text : fallback;
	}
}
