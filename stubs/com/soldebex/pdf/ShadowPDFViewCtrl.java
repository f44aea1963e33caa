// Stands in for the PDF library's native viewer behind PDFViewCtrl's `native` methods (the library is not rebuilt
// here). A Robolectric shadow (registered in src/test/resources/robolectric.properties) whose methods keep the
// natives' names and signatures; one Java viewer per handle does the layout (SINGLE/FACING/FACING_COVER, the _CONT
// modes as one vertical stack), zoom, scrolling, point conversions and navigation, and hands on to Apache PDFBox
// for rendering pages (delivered as page previews, tile type 3), thumbnails, text search and links.
// Natives not written here keep Robolectric's default (they do nothing and return 0/false/null).
package com.soldebex.pdf;

import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Viewers live in a static map keyed by the first handle PDFViewCtrlCreate returns, and most
 * methods fetch theirs with v(handle), so a call after Destroy or with an unknown handle ends in a
 * NullPointerException. Rendering, thumbnails and search run to completion on the calling thread
 * and report through the RenderCallback before they return.
 */
@Implements(PDFViewCtrl.class)
public class ShadowPDFViewCtrl extends ShadowViewGroup {
	private static final int SINGLE = 1, SINGLE_CONT = 2, FACING = 3, FACING_CONT = 4, FACING_COVER = 5, FACING_COVER_CONT = 6;
	private static final int FIT_PAGE = 1, FIT_WIDTH = 2, FIT_HEIGHT = 3, ZOOM = 4;
	private static final Map<Long, Viewer> viewers = new ConcurrentHashMap<>();
	private static long nextHandle = 1;

	@RealObject
	private PDFViewCtrl realCtrl;

	/** A found or selected run of text on one page: quads of 8 page-space numbers each. */
	static final class Sel {
		final int page;
		final double[] quads;
		final String text;

		Sel(int page, double[] quads, String text) {
			this.page = page;
			this.quads = quads;
			this.text = text;
		}
	}

	/** The state of one native viewer. Lengths are canvas pixels unless named in points (pt). */
	static final class Viewer {
		final PDFViewCtrl ctrl;
		final PDFViewCtrl.RenderCallback cb;
		PDFDoc doc;
		PDFRenderer renderer;
		double[] pw = new double[0], ph = new double[0];
		int viewW, viewH, cur = 1, viewMode = FIT_PAGE, refViewMode = FIT_PAGE, presMode = SINGLE, pageBox = Page.e_crop;
		int[] spacing = {4, 4, 0, 0};
		int thumbSize = 256, seq;
		double zoom = 1, sx, sy, findProgress;
		volatile boolean findCancelled;
		final Map<Integer, Double> rendered = new HashMap<>();
		final List<Sel> sels = new ArrayList<>();
		Sel selection;
		Rect lastRect;

		Viewer(PDFViewCtrl ctrl, PDFViewCtrl.RenderCallback cb) {
			this.ctrl = ctrl;
			this.cb = cb;
		}

		int n() {
			return pw.length;
		}

		boolean cont() {
			return presMode == SINGLE_CONT || presMode == FACING_CONT || presMode == FACING_COVER_CONT;
		}

		boolean facing() {
			return presMode >= FACING;
		}

		boolean cover() {
			return presMode == FACING_COVER || presMode == FACING_COVER_CONT;
		}

		int groupOf(int page) {
			if (!facing()) return page;
			return cover() ? (page == 1 ? 1 : page / 2 + 1) : (page + 1) / 2;
		}

		int groupCount() {
			return n() == 0 ? 0 : groupOf(n());
		}

		int[] pagesOf(int g) {
			int first = !facing() ? g : cover() ? (g == 1 ? 1 : 2 * g - 2) : 2 * g - 1;
			int count = !facing() || (cover() && g == 1) || first + 1 > n() ? 1 : 2;
			return count == 1 ? new int[]{first} : new int[]{first, first + 1};
		}

		double groupWpt(int g) {
			double w = 0;
			for (int p : pagesOf(g)) w += pw[p - 1];
			return w;
		}

		double groupHpt(int g) {
			double h = 0;
			for (int p : pagesOf(g)) h = Math.max(h, ph[p - 1]);
			return h;
		}

		int[] groupsShown() {
			if (n() == 0) return new int[0];
			if (!cont()) return new int[]{groupOf(cur)};
			int[] gs = new int[groupCount()];
			for (int i = 0; i < gs.length; i++) gs[i] = i + 1;
			return gs;
		}

		double gapsW(int g) {
			return spacing[0] * (pagesOf(g).length - 1);
		}

		double contentW() {
			double w = 0;
			for (int g : groupsShown()) w = Math.max(w, groupWpt(g) * zoom + gapsW(g));
			return w + 2 * spacing[2];
		}

		double contentH() {
			double h = 0;
			int[] gs = groupsShown();
			for (int g : gs) h += groupHpt(g) * zoom;
			return h + spacing[1] * Math.max(0, gs.length - 1) + 2 * spacing[3];
		}

		double canvasW() {
			return Math.max(contentW(), viewW);
		}

		double canvasH() {
			return Math.max(contentH(), viewH);
		}

		/** Page rects {page, left, top, right, bottom} of the groups shown (or of group g alone when g > 0). */
		List<double[]> layout(int only) {
			List<double[]> out = new ArrayList<>();
			double cw = canvasW(), offY = (canvasH() - contentH()) / 2 + spacing[3], top = offY;
			for (int g : only > 0 ? new int[]{only} : groupsShown()) {
				double gw = groupWpt(g) * zoom + gapsW(g), gh = groupHpt(g) * zoom, left = (cw - gw) / 2;
				for (int p : pagesOf(g)) {
					double w = pw[p - 1] * zoom, h = ph[p - 1] * zoom, t = top + (gh - h) / 2;
					out.add(new double[]{p, left, t, left + w, t + h});
					left += w + spacing[0];
				}
				top += gh + spacing[1];
			}
			return out;
		}

		double[] rectOf(int page) {
			for (double[] r : layout(cont() ? 0 : groupOf(page))) if ((int) r[0] == page) return r;
			return null;
		}

		static double[] flat(List<double[]> rects) {
			double[] a = new double[rects.size() * 5];
			for (int i = 0; i < rects.size(); i++) System.arraycopy(rects.get(i), 0, a, 5 * i, 5);
			return a;
		}

		List<double[]> rectsIn(double x1, double y1, double x2, double y2) {
			List<double[]> out = new ArrayList<>();
			for (double[] r : layout(0))
				if (r[1] < Math.max(x1, x2) && r[3] > Math.min(x1, x2) && r[2] < Math.max(y1, y2) && r[4] > Math.min(y1, y2)) out.add(r);
			return out;
		}

		double fitZoom(int mode, int g) {
			if (n() == 0 || viewW <= 0 || viewH <= 0) return zoom;
			double w = 0;
			for (int gg : cont() ? groupsShown() : new int[]{g}) w = Math.max(w, groupWpt(gg));
			double fw = (viewW - gapsW(g) - 2 * spacing[2]) / w, fh = (viewH - 2 * spacing[3]) / groupHpt(g);
			switch (mode) {
				case FIT_PAGE: return Math.min(fw, fh);
				case FIT_WIDTH: return fw;
				case FIT_HEIGHT: return fh;
				default: return zoom;
			}
		}

		void refit() {
			if (viewMode != ZOOM) zoom = fitZoom(viewMode, groupOf(cur));
			clampScroll();
		}

		void clampScroll() {
			sx = Math.max(0, Math.min(sx, canvasW() - viewW));
			sy = Math.max(0, Math.min(sy, canvasH() - viewH));
			if (cont()) cur = pageAtView();
		}

		/** The page with the largest visible area. */
		int pageAtView() {
			int best = cur;
			double max = 0;
			for (double[] r : rectsIn(sx, sy, sx + viewW, sy + viewH)) {
				double a = (Math.min(r[3], sx + viewW) - Math.max(r[1], sx)) * (Math.min(r[4], sy + viewH) - Math.max(r[2], sy));
				if (a > max) {
					max = a;
					best = (int) r[0];
				}
			}
			return best;
		}

		int pageAtCanvas(double x, double y) {
			for (double[] r : layout(0)) if (x >= r[1] && x <= r[3] && y >= r[2] && y <= r[4]) return (int) r[0];
			return 0;
		}

		boolean setCurrentPage(int page) {
			if (page < 1 || page > n()) return false;
			cur = page;
			if (cont()) {
				double[] r = rectOf(page);
				sy = r[2] - spacing[1];
				clampScroll();
				cur = page;
			} else {
				sx = sy = 0;
				refit();
			}
			return true;
		}

		boolean gotoGroup(int g) {
			return g >= 1 && g <= groupCount() && g != groupOf(cur) && setCurrentPage(pagesOf(g)[0]);
		}

		/** Page point (PDF user space of the page's crop box, y up) to the page's offset in displayed points (y down). */
		double[] pageToDisplay(int page, double x, double y) {
			Page p = doc.getPage(page);
			Rect c = p.getCropBox();
			double u = x - c.getX1(), v = c.getY2() - y, wu = c.getWidth(), hu = c.getHeight();
			switch (p.getRotation()) {
				case 1: return new double[]{hu - v, u};
				case 2: return new double[]{wu - u, hu - v};
				case 3: return new double[]{v, wu - u};
				default: return new double[]{u, v};
			}
		}

		double[] displayToPage(int page, double dx, double dy) {
			Page p = doc.getPage(page);
			Rect c = p.getCropBox();
			double wu = c.getWidth(), hu = c.getHeight(), u, v;
			switch (p.getRotation()) {
				case 1: u = dy; v = hu - dx; break;
				case 2: u = wu - dx; v = hu - dy; break;
				case 3: u = wu - dy; v = dx; break;
				default: u = dx; v = dy;
			}
			return new double[]{c.getX1() + u, c.getY2() - v};
		}

		double[] pageToCanvas(int page, double x, double y) {
			double[] d = pageToDisplay(page, x, y), r = rectOf(page);
			return new double[]{r[1] + d[0] * zoom, r[2] + d[1] * zoom};
		}

		double[] canvasToPage(int page, double x, double y) {
			double[] r = rectOf(page);
			return displayToPage(page, (x - r[1]) / zoom, (y - r[2]) / zoom);
		}

		int pageOr(int page, double canvasX, double canvasY) {
			if (page >= 1) return page;
			int p = pageAtCanvas(canvasX, canvasY);
			return p >= 1 ? p : cur;
		}

		boolean zoomAt(double x, double y, double z) {
			if (z <= 0 || n() == 0) return false;
			double old = zoom;
			int page = pageOr(-1, sx + x, sy + y);
			double[] pt = canvasToPage(page, sx + x, sy + y);
			zoom = z;
			viewMode = ZOOM;
			double[] c = pageToCanvas(page, pt[0], pt[1]);
			sx = c[0] - x;
			sy = c[1] - y;
			clampScroll();
			return old != z;
		}

		BufferedImage image(int page, double scale) throws IOException {
			doc.lockRead();
			try {
				return renderer.renderImage(page - 1, (float) scale, ImageType.RGB);
			} finally {
				doc.unlockRead();
			}
		}

		static int[] argb(BufferedImage img) {
			return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
		}

		void render() {
			if (doc == null || viewW <= 0 || viewH <= 0) return;
			cb.RenderBegin(ctrl, false);
			try {
				List<double[]> visible = cont() ? rectsIn(sx, sy, sx + viewW, sy + viewH) : layout(0);
				// previews of pages no longer shown are dropped
				List<Integer> shown = new ArrayList<>();
				for (double[] r : visible) shown.add((int) r[0]);
				for (Integer page : new ArrayList<>(rendered.keySet()))
					if (!shown.contains(page)) {
						rendered.remove(page);
						cb.RemoveTileProc(-1, 0, page, seq);
					}
				for (double[] r : visible) {
					int page = (int) r[0];
					// one bitmap pixel per canvas pixel, at most 2048 on a side
					double scale = Math.min(zoom, 2048 / Math.max(pw[page - 1], ph[page - 1]));
					Double done = rendered.get(page);
					if (done != null && done == scale && ctrl.pageCache.getThumbnail(page) != null) continue;
					BufferedImage img = image(page, scale);
					int w = img.getWidth(), h = img.getHeight();
					rendered.put(page, scale);
					cb.DeluxeCreateTileProc(ctrl, argb(img), w, h, w, page, 0L, 0L, page, 0, 0, 0, 0, 3, ++seq);
				}
			} catch (IOException e) {
				cb.ErrorReportProcCallback(e.getMessage());
			} finally {
				cb.RenderEnd(false);
			}
		}

		void setDoc(PDFDoc d) {
			doc = d;
			renderer = new PDFRenderer(d.pd());
			int n = d.getPageCount();
			pw = new double[n];
			ph = new double[n];
			for (int i = 1; i <= n; i++) {
				Page p = d.getPage(i);
				pw[i - 1] = p.getPageWidth();
				ph[i - 1] = p.getPageHeight();
			}
			cur = 1;
			sx = sy = 0;
			rendered.clear();
			sels.clear();
			selection = null;
			refit();
		}

		Sel keep(Sel s) {
			sels.add(s);
			return s;
		}

		/** Text of a page with the position of each character (null for the separators PDFBox adds). */
		Sel find(String pattern, boolean matchCase, boolean wholeWord, int page) throws IOException {
			final StringBuilder text = new StringBuilder();
			final List<TextPosition> pos = new ArrayList<>();
			PDFTextStripper stripper = new PDFTextStripper() {
				@Override
				protected void writeString(String s, List<TextPosition> tps) {
					if (text.length() > 0) {
						text.append(' ');
						pos.add(null);
					}
					for (TextPosition tp : tps) {
						String u = tp.getUnicode();
						for (int i = 0; i < u.length(); i++) {
							text.append(u.charAt(i));
							pos.add(tp);
						}
					}
				}
			};
			stripper.setSortByPosition(true);
			stripper.setStartPage(page);
			stripper.setEndPage(page);
			doc.lockRead();
			try {
				stripper.writeText(doc.pd(), new StringWriter());
			} finally {
				doc.unlockRead();
			}
			String hay = matchCase ? text.toString() : text.toString().toLowerCase(Locale.ROOT);
			String needle = matchCase ? pattern : pattern.toLowerCase(Locale.ROOT);
			for (int i = hay.indexOf(needle); i >= 0 && needle.length() > 0; i = hay.indexOf(needle, i + 1)) {
				int end = i + needle.length();
				if (wholeWord && ((i > 0 && Character.isLetterOrDigit(hay.charAt(i - 1)))
						|| (end < hay.length() && Character.isLetterOrDigit(hay.charAt(end))))) continue;
				return keep(new Sel(page, quads(page, pos.subList(i, end)), text.substring(i, end)));
			}
			return null;
		}

		/** One quad per line of the characters (bottom-left, bottom-right, top-right, top-left), in page space. */
		double[] quads(int page, List<TextPosition> tps) {
			List<Double> q = new ArrayList<>();
			double x1 = 0, x2 = 0, top = 0, bottom = 0;
			Float line = null;
			for (int i = 0; i <= tps.size(); i++) {
				TextPosition tp = i < tps.size() ? tps.get(i) : null;
				if (i < tps.size() && tp == null) continue;
				if (line != null && (tp == null || tp.getYDirAdj() != line)) {
					double[] a = displayToPage(page, x1, bottom), b = displayToPage(page, x2, top);
					for (double d : new double[]{a[0], a[1], b[0], a[1], b[0], b[1], a[0], b[1]}) q.add(d);
					line = null;
				}
				if (tp == null) break;
				if (line == null) {
					line = tp.getYDirAdj();
					x1 = tp.getXDirAdj();
					top = tp.getYDirAdj() - tp.getHeightDir();
					bottom = tp.getYDirAdj();
				}
				x2 = Math.max(x2, tp.getXDirAdj() + tp.getWidthDirAdj());
				top = Math.min(top, tp.getYDirAdj() - tp.getHeightDir());
			}
			double[] out = new double[q.size()];
			for (int i = 0; i < out.length; i++) out[i] = q.get(i);
			return out;
		}

		/** The topmost annotation of the page under the screen point, widened by the tolerances (screen px). */
		Annot annotAt(int x, int y, double tolX, double tolY) {
			double cx = sx + x, cy = sy + y;
			int page = pageAtCanvas(cx, cy);
			if (page < 1) return null;
			double[] pt = canvasToPage(page, cx, cy);
			double tx = tolX / zoom, ty = tolY / zoom;
			List<Annot> annots = doc.getPage(page).getAnnots();
			for (int i = annots.size() - 1; i >= 0; i--) {
				Rect r = annots.get(i).getRect();
				if (new Rect(r.x1 - tx, r.y1 - ty, r.x2 + tx, r.y2 + ty).contains(pt[0], pt[1])) return annots.get(i);
			}
			return null;
		}
	}

	static Viewer v(long handle) {
		return viewers.get(handle);
	}

	// lifecycle and document

	@Implementation
	protected long[] PDFViewCtrlCreate(PDFViewCtrl.RenderCallback callback) {
		long h;
		synchronized (viewers) {
			h = nextHandle;
			nextHandle += 2;
		}
		viewers.put(h, new Viewer(realCtrl, callback));
		// Only h keys a Viewer; h + 1 is returned but never registered, so a call made with it
		// finds no Viewer.
		return new long[]{h, h + 1};
	}

	@Implementation
	protected static void Destroy(long handle) {
		viewers.remove(handle);
	}

	@Implementation
	protected static void SetDoc(long handle, long docHandle) {
		v(handle).setDoc(PDFDoc.__Create(docHandle));
	}

	@Implementation
	protected static void CloseDoc(long handle) {
		Viewer v = v(handle);
		v.doc = null;
		v.renderer = null;
		v.pw = v.ph = new double[0];
		v.rendered.clear();
		v.sels.clear();
		v.selection = null;
		v.sx = v.sy = 0;
	}

	@Implementation
	protected static void DocLockRead(long handle) {
		v(handle).doc.lockRead();
	}

	@Implementation
	protected static void DocUnlockRead(long handle) {
		v(handle).doc.unlockRead();
	}

	@Implementation
	protected static boolean DocTryLockRead(long handle, int timeoutParam) {
		try {
			return v(handle).doc.lock.readLock().tryLock(timeoutParam, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			return false;
		}
	}

	@Implementation
	protected static void DocLock(long handle, boolean acquireLock) {
		// acquireLock is ignored in this stub: the write lock is always taken, blocking until it
		// is free.
		v(handle).doc.lock();
	}

	@Implementation
	protected static void DocUnlock(long handle) {
		v(handle).doc.unlock();
	}

	@Implementation
	protected static boolean DocTryLock(long handle, int timeoutParam) {
		try {
			return v(handle).doc.lock.writeLock().tryLock(timeoutParam, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			return false;
		}
	}

	// modes and layout

	@Implementation
	protected static void SetPageViewMode(long handle, int mode) {
		Viewer v = v(handle);
		v.viewMode = mode;
		v.refit();
	}

	@Implementation
	protected static int GetPageViewMode(long handle) {
		return v(handle).viewMode;
	}

	@Implementation
	protected static void SetPageRefViewMode(long handle, int mode) {
		v(handle).refViewMode = mode;
	}

	@Implementation
	protected static int GetPageRefViewMode(long handle) {
		return v(handle).refViewMode;
	}

	@Implementation
	protected static void SetPagePresentationMode(long handle, int mode) {
		Viewer v = v(handle);
		v.presMode = mode;
		if (v.n() > 0) v.setCurrentPage(v.cur);
	}

	@Implementation
	protected static int GetPagePresentationMode(long handle) {
		return v(handle).presMode;
	}

	@Implementation
	protected static void SetPageSpacing(long handle, int horizontal, int vertical, int padH, int padV) {
		v(handle).spacing = new int[]{horizontal, vertical, padH, padV};
		v(handle).refit();
	}

	@Implementation
	protected static int[] GetPageSpacing(long handle) {
		return v(handle).spacing.clone();
	}

	@Implementation
	protected static void SetPageBox(long handle, int box) {
		// The chosen box is only stored here; page sizes in the layout always come from the crop
		// box (see setDoc), and rendering uses PDFBox's default, the crop box.
		v(handle).pageBox = box;
	}

	@Implementation
	protected static int GetPageBox(long handle) {
		return v(handle).pageBox;
	}

	@Implementation
	protected static void UpdatePageLayout(long handle) {
		Viewer v = v(handle);
		if (v.doc != null) {
			int cur = v.cur;
			v.setDoc(v.doc);
			v.setCurrentPage(cur);
		}
	}

	// viewport and geometry

	@Implementation
	protected static void OnSize(long handle, int w, int h, int encoderW, boolean repaint) {
		Viewer v = v(handle);
		// encoderW and repaint are ignored in this stub; only the view size changes and the zoom
		// is refitted, and nothing is rendered until RequestRender or Update.
		v.viewW = w;
		v.viewH = h;
		v.refit();
	}

	@Implementation
	protected static void OnScroll(long handle, int dx, int dy, boolean adjustScroll) {
		// adjustScroll is ignored in this stub; the scroll is always clamped to the canvas.
		Viewer v = v(handle);
		v.sx += dx;
		v.sy += dy;
		v.clampScroll();
	}

	@Implementation
	protected static double GetHScrollPos(long handle) {
		return v(handle).sx;
	}

	@Implementation
	protected static double GetVScrollPos(long handle) {
		return v(handle).sy;
	}

	@Implementation
	protected static double GetCanvasWidth(long handle) {
		return v(handle).canvasW();
	}

	@Implementation
	protected static double GetCanvasHeight(long handle) {
		return v(handle).canvasH();
	}

	@Implementation
	protected static int GetTilingRegionWidth(long handle) {
		// In this stub the tiling region is just the canvas size, truncated to whole pixels.
		return (int) v(handle).canvasW();
	}

	@Implementation
	protected static int GetTilingRegionHeight(long handle) {
		return (int) v(handle).canvasH();
	}

	@Implementation
	protected static double[] GetPageRects(long handle, double x1, double y1, double x2, double y2) {
		return Viewer.flat(v(handle).rectsIn(x1, y1, x2, y2));
	}

	@Implementation
	protected static double[] GetPageRectsOnCanvas(long handle, int canvasId) {
		Viewer v = v(handle);
		return v.n() == 0 ? new double[0] : Viewer.flat(v.layout(v.cont() ? 0 : v.groupOf(Math.max(1, Math.min(canvasId, v.n())))));
	}

	/** The first page of the canvas (the pages shown side by side) holding the current page. */
	@Implementation
	protected static int GetCurCanvasId(long handle) {
		Viewer v = v(handle);
		return v.n() == 0 ? 0 : v.pagesOf(v.groupOf(v.cur))[0];
	}

	@Implementation
	protected static int[] GetVisiblePages(long handle) {
		Viewer v = v(handle);
		List<double[]> rs = v.rectsIn(v.sx, v.sy, v.sx + v.viewW, v.sy + v.viewH);
		int[] pages = new int[rs.size()];
		for (int i = 0; i < pages.length; i++) pages[i] = (int) rs.get(i)[0];
		return pages;
	}

	@Implementation
	protected static int GetPageNumberFromScreenPt(long handle, double x, double y) {
		Viewer v = v(handle);
		return v.pageAtCanvas(v.sx + x, v.sy + y);
	}

	// conversions

	@Implementation
	protected static double[] ConvPagePtToCanvasPt(long handle, double x, double y, int pageNum) {
		Viewer v = v(handle);
		return v.pageToCanvas(pageNum < 1 ? v.cur : pageNum, x, y);
	}

	@Implementation
	protected static double[] ConvCanvasPtToPagePt(long handle, double x, double y, int pageNum) {
		Viewer v = v(handle);
		return v.canvasToPage(v.pageOr(pageNum, x, y), x, y);
	}

	@Implementation
	protected static double[] ConvPagePtToScreenPt(long handle, double x, double y, int pageNum) {
		Viewer v = v(handle);
		double[] c = v.pageToCanvas(pageNum < 1 || pageNum > v.n() ? v.cur : pageNum, x, y);
		return new double[]{c[0] - v.sx, c[1] - v.sy};
	}

	@Implementation
	protected static double[] ConvScreenPtToPagePt(long handle, double x, double y, int pageNum) {
		Viewer v = v(handle);
		return v.canvasToPage(v.pageOr(pageNum, v.sx + x, v.sy + y), v.sx + x, v.sy + y);
	}

	@Implementation
	protected static double[] ConvCanvasPtToScreenPt(long handle, double x, double y) {
		return new double[]{x - v(handle).sx, y - v(handle).sy};
	}

	@Implementation
	protected static double[] ConvCanvasPtToScreenPt(long handle, double x, double y, int pageNum) {
		return ConvCanvasPtToScreenPt(handle, x, y);
	}

	@Implementation
	protected static double[] ConvScreenPtToCanvasPt(long handle, double x, double y) {
		return new double[]{x + v(handle).sx, y + v(handle).sy};
	}

	@Implementation
	protected static double[] ConvScreenPtToCanvasPt(long handle, double x, double y, int pageNum) {
		return ConvScreenPtToCanvasPt(handle, x, y);
	}

	// zoom

	@Implementation
	protected static double GetZoom(long handle) {
		return v(handle).zoom;
	}

	@Implementation
	protected static double GetRefZoom(long handle, int viewMode) {
		Viewer v = v(handle);
		return v.fitZoom(viewMode, v.groupOf(v.cur));
	}

	@Implementation
	protected static double GetRefZoomForPage(long handle, int viewMode, int pageNum) {
		Viewer v = v(handle);
		return v.fitZoom(viewMode, v.groupOf(pageNum));
	}

	@Implementation
	protected static boolean SetZoom(long handle, double zoom, boolean preserveState) {
		Viewer v = v(handle);
		// preserveState is ignored in this stub, in both SetZoom overloads.
		return v.zoomAt(v.viewW / 2.0, v.viewH / 2.0, zoom);
	}

	@Implementation
	protected static boolean SetZoom(long handle, int x, int y, double zoom, boolean preserveState) {
		return v(handle).zoomAt(x, y, zoom);
	}

	/** Back to the fitted zoom when zoomed in, else twice the fitted zoom, keeping the point (screen px) in place. */
	@Implementation
	protected static boolean SmartZoom(long handle, int x, int y) {
		Viewer v = v(handle);
		double fit = v.fitZoom(v.refViewMode, v.groupOf(v.cur));
		return v.zoomAt(x, y, v.zoom > fit * 1.01 ? fit : 2 * fit);
	}

	// navigation

	@Implementation
	protected static int GetCurrentPage(long handle) {
		return v(handle).n() == 0 ? 0 : v(handle).cur;
	}

	@Implementation
	protected static int GetPagesCount(long handle) {
		return v(handle).n();
	}

	@Implementation
	protected static boolean SetCurrentPage(long handle, int pageNum) {
		return v(handle).setCurrentPage(pageNum);
	}

	@Implementation
	protected static boolean GotoNextPage(long handle) {
		Viewer v = v(handle);
		return v.gotoGroup(v.groupOf(v.cur) + 1);
	}

	@Implementation
	protected static boolean GotoPreviousPage(long handle) {
		Viewer v = v(handle);
		return v.gotoGroup(v.groupOf(v.cur) - 1);
	}

	@Implementation
	protected static boolean GotoFirstPage(long handle) {
		return v(handle).gotoGroup(1);
	}

	@Implementation
	protected static boolean GotoLastPage(long handle) {
		return v(handle).gotoGroup(v(handle).groupCount());
	}

	// rendering

	@Implementation
	protected static void RequestRender(long handle) {
		v(handle).render();
	}

	@Implementation
	protected static void Update(long handle, boolean preserveState) {
		Viewer v = v(handle);
		v.rendered.clear();
		v.render();
	}

	@Implementation
	protected static boolean IsFinishedRendering(long handle, boolean asynchronous) {
		// Always true in this stub, since render() delivers every preview before RequestRender or
		// Update returns.
		return true;
	}

	@Implementation
	protected static void PurgeMemory(long handle) {
		// Only the record of rendered pages is dropped; no bitmaps are freed here, and the next
		// render sends every visible page's preview again.
		v(handle).rendered.clear();
	}

	@Implementation
	protected static void SetupThumbnails(long handle, boolean notifyThumbReady, boolean fullyAuto, boolean nightMode,
			int thumbSize, long gstate, double gamma) {
		// Only thumbSize is kept in this stub; notifyThumbReady, fullyAuto, nightMode, gstate and
		// gamma have no effect.
		v(handle).thumbSize = thumbSize;
	}

	/** Renders the page with its longer side thumbSize pixels and hands the pixels to ThumbAsyncHandlerProc. */
	@Implementation
	protected static void GetThumbAsync(long handle, long pageNum, long renderData) {
		Viewer v = v(handle);
		int page = (int) pageNum;
		try {
			BufferedImage img = v.image(page, v.thumbSize / Math.max(v.pw[page - 1], v.ph[page - 1]));
			v.cb.ThumbAsyncHandlerProc(page, v.doc.pd().isEncrypted(), Viewer.argb(img), img.getWidth(), img.getHeight());
		} catch (IOException e) {
			v.cb.ErrorReportProcCallback(e.getMessage());
		}
	}

	// text search and selection

	/** Searches page by page from startPage (the current page when < 1), wrapping around once. */
	@Implementation
	protected static void FindTextAsync(long handle, String pattern, boolean matchCase, boolean wholeWord,
			boolean searchUp, boolean regExp, int startPage) {
		// This stub searches on the calling thread, so CancelFindText can only stop it from
		// another thread. regExp is ignored, so the pattern is always matched as plain text.
		// searchUp changes only the page order; the hit returned is always the first one on its
		// page.
		Viewer v = v(handle);
		v.findCancelled = false;
		v.findProgress = 0;
		int n = v.n(), start = startPage < 1 ? v.cur : startPage;
		Sel found = null;
		try {
			for (int i = 0; i < n && found == null && !v.findCancelled; i++) {
				int page = ((start - 1 + (searchUp ? -i : i)) % n + n) % n + 1;
				found = v.find(pattern, matchCase, wholeWord, page);
				v.findProgress = (i + 1.0) / n;
			}
		} catch (IOException e) {
			// A read error on any page ends the whole search as not found, with no error report.
			found = null;
		}
		if (found != null && !v.findCancelled) {
			if (v.cont() || v.groupOf(found.page) != v.groupOf(v.cur)) v.setCurrentPage(found.page);
		}
		v.findProgress = 1;
		v.cb.FindTextProcCallback(found != null && !v.findCancelled, found == null ? 0 : Handles.id(found));
	}

	@Implementation
	protected static double GetFindTextProgress(long handle) {
		return v(handle).findProgress;
	}

	@Implementation
	protected static void CancelFindText(long handle) {
		v(handle).findCancelled = true;
	}

	@Implementation
	protected static boolean SelectBySelection(long handle, long selectionHandle) {
		Sel s = (Sel) Handles.get(selectionHandle);
		v(handle).selection = s;
		return s != null;
	}

	@Implementation
	protected static boolean HasSelection(long handle) {
		return v(handle).selection != null;
	}

	@Implementation
	protected static boolean HasSelectionOnPage(long handle, int pageNum) {
		Sel s = v(handle).selection;
		return s != null && s.page == pageNum;
	}

	@Implementation
	protected static int GetSelectionBeginPage(long handle) {
		Sel s = v(handle).selection;
		return s == null ? -1 : s.page;
	}

	@Implementation
	protected static int GetSelectionEndPage(long handle) {
		// In this stub a selection never spans pages, so the end page is always the begin page.
		return GetSelectionBeginPage(handle);
	}

	@Implementation
	protected static long GetSelection(long handle, int pageNum) {
		Sel s = v(handle).selection;
		return s != null && (pageNum < 1 || pageNum == s.page) ? Handles.id(s) : 0;
	}

	@Implementation
	protected static void ClearSelection(long handle) {
		v(handle).selection = null;
	}

	@Implementation
	protected static double[] SelectionGetQuads(long selectionHandle) {
		Sel s = (Sel) Handles.get(selectionHandle);
		return s == null ? new double[0] : s.quads.clone();
	}

	@Implementation
	protected static String SelectionGetAsUnicode(long selectionHandle) {
		Sel s = (Sel) Handles.get(selectionHandle);
		return s == null ? "" : s.text;
	}

	// annotations and links

	@Implementation
	protected static long GetAnnotationAt(long handle, int x, int y, double tolX, double tolY) {
		Viewer v = v(handle);
		Annot a = v.doc == null ? null : v.annotAt(x, y, tolX, tolY);
		return a == null ? 0 : a.handle;
	}

	@Implementation
	protected static long[] GetAnnotationsOnPage(long handle, int pageNum) {
		List<Annot> annots = v(handle).doc.getPage(pageNum).getAnnots();
		long[] hs = new long[annots.size()];
		for (int i = 0; i < hs.length; i++) hs[i] = annots.get(i).handle;
		return hs;
	}

	/** The URI link under the screen point, with its rect in page space. */
	@Implementation
	protected static PDFViewCtrl.LinkInfo GetLinkAt(long handle, int x, int y) {
		Viewer v = v(handle);
		Annot a = v.doc == null ? null : v.annotAt(x, y, 0, 0);
		// Only links whose action is a URI are returned in this stub; a go-to link gives null
		// here.
		if (a == null || !(a.pd instanceof PDAnnotationLink) || !(((PDAnnotationLink) a.pd).getAction() instanceof PDActionURI))
			return null;
		Rect r = a.getRect();
		return new PDFViewCtrl.LinkInfo(((PDActionURI) ((PDAnnotationLink) a.pd).getAction()).getURI(), r.x1, r.y1, r.x2, r.y2);
	}

	/** Runs a go-to action (page or named destination); other kinds only report completion. */
	@Implementation
	protected static void ExecuteAction(long handle, long actionParamHandle) {
		Viewer v = v(handle);
		Action action = ((ActionParameter) Handles.get(actionParamHandle)).getAction();
		PDAction a = action.pd();
		try {
			PDDestination d = a instanceof PDActionGoTo ? ((PDActionGoTo) a).getDestination() : null;
			if (d instanceof PDNamedDestination) d = v.doc.pd().getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) d);
			if (d instanceof PDPageDestination) v.setCurrentPage(((PDPageDestination) d).retrievePageNumber() + 1);
		} catch (IOException e) {
			v.cb.ErrorReportProcCallback(e.getMessage());
		}
		// Completion is reported even when the action did nothing or its destination could not be
		// read.
		v.cb.DoActionCompletedCallback(v.ctrl, action.__GetHandle());
	}

	/** The annotation's rect in screen pixels (x1,y1 top-left). */
	@Implementation
	protected static long GetScreenRectForAnnot(long handle, long annotHandle, int pageNum) {
		Viewer v = v(handle);
		Rect r = new Annot(annotHandle, null).getRect();
		double[] a = ConvPagePtToScreenPt(handle, r.x1, r.y2, pageNum), b = ConvPagePtToScreenPt(handle, r.x2, r.y1, pageNum);
		v.lastRect = new Rect(Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1]));
		return v.lastRect.handle;
	}
}
