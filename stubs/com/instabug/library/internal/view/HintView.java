// Stands in for the SDK's hint bubble: a dark rounded label.
package com.instabug.library.internal.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

public class HintView extends TextView {
	public HintView(Context context) {
		super(context);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xcc000000);
		background.setCornerRadius(8 * context.getResources().getDisplayMetrics().density);
		setBackgroundDrawable(background);
		setTextColor(0xffffffff);
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad / 2, pad, pad / 2);
	}
}
