// Part of the PDF library stand-in (the library is not rebuilt here): the shared rect pool, under the name the
// control clears it by.
package com.soldebex.pdf;

public class RectCache {
	public static class Holder {
		public static final RectCache INSTANCE = new RectCache();
	}

	public void clear() {
		RectPool.holder.clear();
	}
}
