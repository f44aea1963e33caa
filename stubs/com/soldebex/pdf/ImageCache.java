// Part of the PDF library stand-in (the library is not rebuilt here): a pool of bitmaps kept for reuse by size.
package com.soldebex.pdf;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImageCache {
	private static final int MAX = 8;
	private final List<Bitmap> pool = new ArrayList<>();
	private boolean enabled = true;

	public static class Holder {
		public static final ImageCache INSTANCE = new ImageCache();
	}

	public static class BitmapPoolHolder {
		public static final ImageCache INSTANCE = new ImageCache();
	}

	/** A pooled bitmap of exactly w x h, taken out of the pool, or null. */
	public synchronized Bitmap getBitmap(int w, int h) {
		for (Iterator<Bitmap> it = pool.iterator(); it.hasNext(); ) {
			Bitmap b = it.next();
			if (b.getWidth() == w && b.getHeight() == h && b.isMutable()) {
				it.remove();
				return b;
			}
		}
		return null;
	}

	public synchronized void addBitmap(Bitmap b) {
		if (enabled && b != null && !b.isRecycled() && pool.size() < MAX) pool.add(b);
	}

	public synchronized void clear() {
		pool.clear();
	}

	public synchronized void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
