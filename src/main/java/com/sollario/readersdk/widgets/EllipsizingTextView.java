/*
 * Shows text cut to mMaxLines lines with a trailing ellipsis, while the full spanned text stays in
 * mFullText. Changes to the text, the size or maxLines only set mStale, and the next onDraw
 * recomputes the cut before drawing. mProgrammaticChange keeps that recomputed setText from
 * replacing mFullText.
 */
package com.sollario.readersdk.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that ends text longer than its maxLines with an ellipsis, keeping the text's spans.
 */
public class EllipsizingTextView extends TextView {

	protected static final String ELLIPSIS = "\u2026";
	protected int mMaxLines;
	protected CharSequence mFullText;
	protected boolean mStale;
	protected boolean mProgrammaticChange;

	public EllipsizingTextView(Context context) {
		super(context);
		// The field has no initializer, so a value the TextView constructor set through the
		// setMaxLines override survives; 0 means none was set, and it becomes no limit.
		if (mMaxLines == 0)
			mMaxLines = Integer.MAX_VALUE;
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (mMaxLines == 0)
			mMaxLines = Integer.MAX_VALUE;
	}

	@Override
	public void setMaxLines(int maxLines) {
		super.setMaxLines(maxLines);
		mMaxLines = maxLines;
		mStale = true;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		if (!mProgrammaticChange) {
			mFullText = text;
			mStale = true;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mStale = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mStale) {
			mStale = false;
			ellipsize();
		}
		super.onDraw(canvas);
	}

	protected void ellipsize() {
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		// Before the first layout the width is 0 and nothing is cut; onSizeChanged marks the text
		// stale again once a size arrives.
		if (mFullText == null || width <= 0)
			return;
		CharSequence result = mFullText;
		if (createLayout(mFullText, width).getLineCount() > mMaxLines) {
			int end = createLayout(mFullText, width).getLineEnd(mMaxLines - 1);
			SpannableStringBuilder trimmed = new SpannableStringBuilder(mFullText, 0, end).append(ELLIPSIS);
			while (end > 0 && createLayout(trimmed, width).getLineCount() > mMaxLines) {
				end--;
				trimmed = new SpannableStringBuilder(mFullText, 0, end).append(ELLIPSIS);
			}
			result = trimmed;
		}
		// An equal text skips setText and the extra redraw it would cause.
		if (!result.equals(getText())) {
			mProgrammaticChange = true;
			try {
				setText(result, BufferType.SPANNABLE);
			} finally {
				mProgrammaticChange = false;
			}
		}
	}

	protected Layout createLayout(CharSequence text, int width) {
		return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(), getLineSpacingExtra(), false);
	}
}
