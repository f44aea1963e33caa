// Stands in for the SDK's drawable styling: tints a copy of the drawable with the primary color.
package com.instabug.library.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.instabug.library.settings.SettingsManager;

public class DrawableUtils {
	public static Drawable styleDrawable(Drawable drawable) {
		Drawable styled = drawable.mutate();
		styled.setColorFilter(SettingsManager.getInstance().getPrimaryColor(), PorterDuff.Mode.SRC_IN);
		return styled;
	}
}
