// Stands in for the SDK's mute button: a round button that flips muted/unmuted on each click before its
// click listener runs.
package com.instabug.library.internal.view.floatingactionbutton;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.widget.ImageButton;

public class MuteFloatingActionButton extends ImageButton {
	private boolean muted;

	public MuteFloatingActionButton(Context context) {
		super(context);
		unmute();
	}

	public boolean isMuted() {
		return muted;
	}

	public void mute() {
		muted = true;
		setBackgroundDrawable(oval(0xff9e9e9e));
	}

	public void unmute() {
		muted = false;
		setBackgroundDrawable(oval(0xff4caf50));
	}

	@Override
	public boolean performClick() {
		if (muted) unmute();
		else mute();
		return super.performClick();
	}

	static ShapeDrawable oval(int color) {
		ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
		drawable.getPaint().setColor(color);
		return drawable;
	}
}
