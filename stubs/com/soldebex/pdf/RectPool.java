// Part of the PDF library stand-in (the library is not rebuilt here): a pool of android.graphics.Rect for reuse.
package com.soldebex.pdf;

import java.util.ArrayDeque;

public class RectPool {
	private final ArrayDeque<android.graphics.Rect> free = new ArrayDeque<>();
	private int maxSize = 64;

	public static final RectPool holder = new RectPool();

	public static class Holder {
		public static final RectPool pool = holder;
		public static final RectPool INSTANCE = holder;
	}

	public synchronized void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public synchronized android.graphics.Rect acquire() {
		android.graphics.Rect r = free.poll();
		return r != null ? r : new android.graphics.Rect();
	}

	public synchronized void release(android.graphics.Rect r) {
		if (r != null && free.size() < maxSize) free.push(r);
	}

	public void recycle(android.graphics.Rect r) {
		release(r);
	}

	public synchronized void clear() {
		free.clear();
	}
}
