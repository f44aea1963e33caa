// Part of the PDF library stand-in (the library is not rebuilt here): paints one annotation of the annotation
// layer, either a bitmap or vector data, into its rect. This stand-in draws bitmaps; vector data (which only the
// native annotation layer produces) is kept but not drawn.
package com.soldebex.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class CurvePainter {
	final Bitmap bitmap;
	final int[] data;
	final android.graphics.Rect rect = new android.graphics.Rect();
	boolean multBlend;

	public CurvePainter(Bitmap bitmap) {
		this.bitmap = bitmap;
		data = null;
	}

	public CurvePainter(int[] data) {
		bitmap = null;
		this.data = data;
	}

	public static CurvePainter create(CurvePainter p) {
		if (p == null) return null;
		CurvePainter c = p.bitmap != null ? new CurvePainter(p.bitmap) : new CurvePainter(p.data);
		c.rect.set(p.rect);
		c.multBlend = p.multBlend;
		return c;
	}

	public void setRect(android.graphics.Rect r) {
		rect.set(r);
	}

	public void setMultBlend(boolean mult) {
		multBlend = mult;
	}

	/** Draws at (l,t) in the canvas; the scales are relative to the zoom the painter was made at (1 = as made). */
	public void draw(Canvas canvas, double l, double t, double sx, double sy, double sx2, double sy2) {
		if (bitmap == null) return;
		Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
		if (multBlend) p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		canvas.drawBitmap(bitmap, null, new android.graphics.RectF((float) l, (float) t,
				(float) (l + rect.width()), (float) (t + rect.height())), p);
	}
}
