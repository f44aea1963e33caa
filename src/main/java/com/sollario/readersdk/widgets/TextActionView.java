/*
 * Builds in code one vertically centred row holding a border, a text and a second border, in that
 * order. The three views are public fields, so callers set the text and style the borders
 * directly.
 */
package com.sollario.readersdk.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Menu action view of a text between two thin borders.
 */
public class TextActionView extends LinearLayout {

	public TextView mVariableText;
	public View mTextVaribleBorderLeft, mTextVaribleBorderRight;

	public TextActionView(Context context) {
		this(context, null);
	}

	public TextActionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		mTextVaribleBorderLeft = addBorder();
		mVariableText = new TextView(context);
		addView(mVariableText);
		mTextVaribleBorderRight = addBorder();
	}

	/**
	 * Each border is 1 pixel wide, in pixels and not dp, and as tall as the row.
	 */
	protected View addBorder() {
		View border = new View(getContext());
		border.setBackgroundColor(0xFF888888);
		addView(border, new LayoutParams(1, LayoutParams.MATCH_PARENT));
		return border;
	}
}
