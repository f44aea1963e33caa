// Stands in for the SDK's branding logo: the logo drawable drawn into a bitmap.
package com.instabug.library.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.instabug.library.Instabug;
import com.instabug.library.R;

public class InstabugLogoProvider {
	public static Bitmap getInstabugLogo() {
		Drawable logo = Instabug.getApplicationContext().getResources().getDrawable(R.drawable.instabug_ic_logo);
		Bitmap bitmap = Bitmap.createBitmap(logo.getIntrinsicWidth(), logo.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		logo.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		logo.draw(new Canvas(bitmap));
		return bitmap;
	}
}
