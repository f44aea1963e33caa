// Part of the PDF library stand-in (the library is not rebuilt here): the tiles the renderer delivered, per page
// and layer (0 page tiles, 1 annotation bitmaps), plus the canvases and tile patterns the control asks for.
package com.soldebex.pdf;

import android.graphics.Bitmap;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AnnotCache {
	public boolean hasTileSequence;
	public long tileSequence, annotSequence;
	private final List<Map<Long, AnnotEntry>> layers = new ArrayList<>();
	private final SparseArray<CanvasEntry> canvases = new SparseArray<>();
	private final SparseArray<PageTile> patterns = new SparseArray<>();

	public static class CanvasEntry {
		public final int id;
		public boolean valid = true;

		CanvasEntry(int id) {
			this.id = id;
		}
	}

	public static class PageTile {
	}

	public AnnotCache() {
		layers.add(new LinkedHashMap<Long, AnnotEntry>());
		layers.add(new LinkedHashMap<Long, AnnotEntry>());
	}

	private static long key(int page, long id) {
		return ((long) page << 32) ^ id;
	}

	public void addTile(long id, int page, long xOff, long yOff, int xpos, int ypos, int w, int h, Bitmap bitmap,
			CurvePainter painter, int seq, int layer, boolean multiply, int index) {
		AnnotEntry e = new AnnotEntry();
		e.id = e.handle = id;
		e.page = page;
		e.x = xpos;
		e.y = ypos;
		e.dx = (int) xOff;
		e.dy = (int) yOff;
		e.width = w;
		e.height = h;
		e.bitmap = bitmap;
		e.curve = e.drawer = painter;
		e.sequence = seq;
		e.type = layer;
		e.multiply = multiply;
		e.index = index;
		layers.get(layer).put(key(page, id), e);
	}

	public Collection<AnnotEntry> getEntries(int page, int layer) {
		List<AnnotEntry> out = new ArrayList<>();
		for (AnnotEntry e : layers.get(layer).values()) if (e.page == page) out.add(e);
		return out;
	}

	public Collection<AnnotEntry> getTiles(int page, int layer) {
		return getEntries(page, layer);
	}

	public Collection<AnnotEntry> getAnnotTiles(int page) {
		return getEntries(page, 1);
	}

	public AnnotEntry get(int page, long id, int layer) {
		return layers.get(layer).get(key(page, id));
	}

	public CanvasEntry getCanvas(int id) {
		return canvases.get(id);
	}

	public void createCanvas(int id) {
		canvases.put(id, new CanvasEntry(id));
	}

	public void invalidateCanvas(int id) {
		CanvasEntry c = canvases.get(id);
		if (c != null) c.valid = false;
	}

	public PageTile getPattern(int index) {
		return patterns.get(index);
	}

	public void createPattern(int index) {
		patterns.put(index, new PageTile());
	}

	public boolean isEmpty() {
		return layers.get(0).isEmpty() && layers.get(1).isEmpty();
	}

	public boolean isLayerEmpty(int layer) {
		return layers.get(layer).isEmpty();
	}

	public boolean isValidAnnotSequence(long seq) {
		return seq >= annotSequence;
	}

	public void clear() {
		for (Map<Long, AnnotEntry> l : layers) l.clear();
		canvases.clear();
		patterns.clear();
		hasTileSequence = false;
	}

	public void clearLayer(int layer) {
		layers.get(layer).clear();
	}

	public void removePage(int page, int layer) {
		layers.get(layer).values().removeAll(getEntries(page, layer));
	}

	public void removeTile(int page, long id, int seq, int layer) {
		layers.get(layer).remove(key(page, id));
	}

	public void resizeAnnotTile(long id, int page, int xOff, int yOff, int xpos, int ypos, int w, int h) {
		AnnotEntry e = get(page, id, 1);
		if (e == null) return;
		e.dx = xOff; e.dy = yOff; e.x = xpos; e.y = ypos; e.width = w; e.height = h;
	}

	public void reindexAnnotTile(long id, int page, int index) {
		AnnotEntry e = get(page, id, 1);
		if (e != null) e.index = index;
	}

	public int getTileCount() {
		return layers.get(0).size() + layers.get(1).size();
	}
}
