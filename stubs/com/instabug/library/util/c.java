// Stands in for the SDK's obfuscated name of DrawableUtils.styleDrawable.
package com.instabug.library.util;

import android.graphics.drawable.Drawable;

public class c {
	public static Drawable a(Drawable drawable) {
		return DrawableUtils.styleDrawable(drawable);
	}
}
