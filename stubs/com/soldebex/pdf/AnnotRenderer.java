// Part of the PDF library stand-in (the library is not rebuilt here): the page previews (tile type 3) by page.
package com.soldebex.pdf;

import android.graphics.Bitmap;

import java.util.Map;
import java.util.TreeMap;

public class AnnotRenderer {
	private final Map<Integer, ThumbnailInfo> thumbs = new TreeMap<>();

	public synchronized void addThumbnail(int page, Bitmap bitmap, Rect pageBox, Rect visibleBox) {
		ThumbnailInfo info = new ThumbnailInfo();
		info.bitmap = bitmap;
		info.pageBox = pageBox;
		info.visibleBox = info.box = visibleBox;
		thumbs.put(page, info);
	}

	public synchronized ThumbnailInfo getThumbnail(int page) {
		return thumbs.get(page);
	}

	public ThumbnailInfo get(int page) {
		return getThumbnail(page);
	}

	public synchronized int[] getPageIds() {
		int[] ids = new int[thumbs.size()];
		int i = 0;
		for (int id : thumbs.keySet()) ids[i++] = id;
		return ids;
	}

	public synchronized int getThumbnailCount() {
		return thumbs.size();
	}

	public synchronized void removeThumbnail(int page) {
		thumbs.remove(page);
	}

	public synchronized void clear() {
		thumbs.clear();
	}

	public void release() {
		clear();
	}
}
