package com.sollario.readersdk.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The reader's navigation bar: first, previous, page number, next, last and menu, built in code.
 */
public class PageNavigation extends LinearLayout {

	public Button startButton, leftButton, rightButton, endButton, menuButton;
	public TextView pageNumber;

	public PageNavigation(Context context) {
		this(context, null);
	}

	public PageNavigation(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		startButton = addButton("|<");
		leftButton = addButton("<");
		pageNumber = new TextView(context);
		pageNumber.setGravity(Gravity.CENTER);
		addView(pageNumber, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		rightButton = addButton(">");
		endButton = addButton(">|");
		menuButton = addButton("\u2261");
	}

	protected Button addButton(String text) {
		Button button = new Button(getContext());
		button.setText(text);
		// the theme's 88dp minimum would leave the page number no room on a phone
		button.setMinWidth(0);
		button.setMinimumWidth(0);
		addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return button;
	}
}
