// Part of the PDF library stand-in (the library is not rebuilt here): one rendered tile (layer 0) or annotation
// bitmap (layer 1) of a page, at x,y pixels from the page's top-left corner.
package com.soldebex.pdf;

import android.graphics.Bitmap;

public class AnnotEntry {
	public int x, y, width, height, dx, dy, type, page, sequence, index;
	public boolean selected, multiply;
	public long id, handle;
	public Bitmap bitmap;
	public CurvePainter curve, drawer;
}
