// Part of the PDF library stand-in (the library is not rebuilt here): a page's low-resolution preview with the
// crop box it covers (pageBox) and the box the view shows (visibleBox, box).
package com.soldebex.pdf;

import android.graphics.Bitmap;

public class ThumbnailInfo {
	public Bitmap bitmap;
	public Rect pageBox, visibleBox, box;
}
