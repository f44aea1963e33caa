/*
 * Extends ViewPager so touch paging can be switched off: while mEnabledPaging is false, both touch
 * hooks return false without reaching ViewPager, so swipes neither scroll pages nor get taken from
 * child views.
 */
package com.sollario.readersdk.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose touch paging can be switched off (mEnabledPaging / setSwipeLocked).
 */
public class CustomViewPager extends ViewPager {

	public boolean mEnabledPaging = true;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only touch is blocked; setCurrentItem still changes pages while locked.
	 */
	public void setSwipeLocked(boolean locked) {
		mEnabledPaging = !locked;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mEnabledPaging && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mEnabledPaging && super.onInterceptTouchEvent(ev);
	}
}
