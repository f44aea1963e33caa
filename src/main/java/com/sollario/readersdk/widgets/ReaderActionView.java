/*
 * Builds in code a row of an icon followed by a text, both vertically centred, and exposes both as
 * public fields for callers to fill.
 */
package com.sollario.readersdk.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Menu action view of an icon and a text.
 */
public class ReaderActionView extends LinearLayout {

	public ImageView mMenuItemIcon;
	public TextView mMenuItemText;

	public ReaderActionView(Context context) {
		this(context, null);
	}

	public ReaderActionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		mMenuItemIcon = new ImageView(context);
		addView(mMenuItemIcon);
		mMenuItemText = new TextView(context);
		addView(mMenuItemText);
	}
}
