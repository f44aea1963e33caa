package com.soldebex.pdf;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.OverScroller;
import com.soldebex.common.PDFNetException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PDFViewCtrl extends ViewGroup {

	static final String className = PDFViewCtrl.class.getName();

	private static boolean debugEnabled = debugDraw || debugLog;

	protected PDFDoc mDoc;
	ToolManager toolManager;
	private ExternalAnnotManager externalAnnotManager;

	final Lock renderLock = new ReentrantLock();

	private int pageSpacingHorizontal = 3;
	private int pageSpacingVertical = 3;
	private int pageSpacingBetween = 0;
	private Set hiddenAnnotHandles = new HashSet();

	// View size.
	int viewWidth = 0;
	int viewHeight = 0;

	int tilingRegionWidth = 0;
	int canvasScrollOffset = 0;

	int centeredX;
	int centeredY;

	boolean stateFlag;

	// Drawing area.
	private RectF visibleRect = new RectF();
	private RectF pageRect = new RectF();
	private SparseArray leftPageRects = new SparseArray();
	private SparseArray rightPageRects = new SparseArray();

	private boolean zoomEnabled = true;
	boolean canvasOffsetEnabled = false;

	private boolean annotationLayerEnabled = false;

	private boolean pinchAnnotAllowed = true;

	final PageCanvasHandler pageHandler = new PageCanvasHandler(this);
	private PageViewMode preferredViewMode;
	private boolean adjustScrollOnChange = true;
	private Bitmap cachedBitmap;

	private boolean doubleTapAnimating = false;

	/** Used to enable/disable progressive rendering. **/
	boolean progressiveRendering = true;
	int progressiveWidth = 2000;
	int progressiveHeight = 750;

	private boolean needsLayout = false;

	boolean isFlinging = false;

	/* Used to report search results. */
	TextSearchListener textSearchListener = null;

	RenderingListener renderingListener = null;
	UniversalDocumentProgressIndicatorListener progressIndicatorListener = null;

	Downloader downloader;
	AnnotRenderer pageCache;

	private double minZoom = 0;
	private double maxZoom = 500000.0;
	private ZoomLimitMode zoomLimitMode = ZoomLimitMode.NONE;
	double relativeMinZoom = 1.0;
	/**
	 * This relies on relativeMinZoom being declared above it, so both start at 1.0. The same holds
	 * for baseMaxZoom.
	 */
	double fitZoomDevice = relativeMinZoom;
	private double baseMinZoom = 1.0;
	private double baseMaxZoom = baseMinZoom;
	private PageViewMode lastViewMode = PageViewMode.NOT_DEFINED;

	/** Set to true to show right-to-left page format. */
	boolean isRightToLeft;

	PagePresentationMode pagePresentationMode = PagePresentationMode.SINGLE;

	List mCanvasIds;
	long nativeHandle;

	PageLayout pageLayout;

	private OverScroller scroller;

	public void setOverprint(OverPrintMode mode) {
		SetOverprint(nativeHandle, mode.getValue());
		update(true);
	}

	public void setPageBorderVisibility(boolean visible) {
		SetPageBorderVisibility(nativeHandle, visible);
	}

	public void setPageBox(int box) {
		SetPageBox(nativeHandle, box);
	}

	public void setPagePresentationMode(PagePresentationMode mode) {
		try {
			if (mode != pagePresentationMode) {

				// An unfinished fling is stopped and the scroll snapped to the centred position,
				// so the mode change starts from a settled scroll.
				if (!scroller.isFinished()) {
					scroller.forceFinished(true);

					if (adjustScrollOnChange && mDoc != null) {
						int scrollX = getScrollX();

						int offset_x;
						if (canvasOffsetEnabled) {
							canvasScrollOffset = getScrollOffsetForCanvasId(getCurCanvasId());
						}
						// Past the canvas offset, and when sliding is possible, the scroll is
						// measured relative to the current canvas. Otherwise the raw scroll is
						// used.
						if (scrollX >= canvasScrollOffset && canSlideToPage()) {
							offset_x = scrollX - canvasScrollOffset;
						} else {
							offset_x = scrollX;
						}

						int off_x = offset_x - getCenteredX();
						int off_y = getScrollY() - getCenteredY();
						if (off_x != 0 || off_y != 0) {
							scrollBy(off_x, off_y);
						}
					}

				}

				pagePresentationMode = mode;


				SetPagePresentationMode(nativeHandle, pagePresentationMode.getValue());

				requestLayout();// forces onLayout() to be called.

				// Make sure zoom-limits are enforced
				if (mDoc != null) {
					if (zoomLimitMode == ZoomLimitMode.RELATIVE) {
						double cur_zoom = getZoom();
						relativeMinZoom = getBaseZoom();
						fitZoomDevice = clampZoom(relativeMinZoom);
						baseMinZoom = getCanvasBaseZoom();
						baseMaxZoom = clampZoom(baseMinZoom);
						double low = canvasOffsetEnabled ? baseMinZoom * minZoom : relativeMinZoom * minZoom;
						double high =  canvasOffsetEnabled ? baseMaxZoom * maxZoom : fitZoomDevice * maxZoom;
						if (cur_zoom < low) {
							setZoom(low);
							// setZoom already notifies the size change and recentres, so the steps
							// below are skipped.
							return;
						} else if (cur_zoom > high) {
							setZoom(high);
							return;
						}
					}
				}

				// Scroll to the center of the new page layout
				notifyCanvasSizeChanged();
				scrollTo(getCenteredX(), getCenteredY());
			}
		} catch (Exception e) {

		}
	}

	public void setPageRefViewMode(PageViewMode mode) throws PDFNetException {
		if (mode != PageViewMode.ZOOM
				&& canvasOffsetEnabled) {
			// Only ZOOM is accepted while canvasOffsetEnabled is set, and every other mode throws.
			throw new PDFNetException("", 0L, "PDFViewCtrl", "setPageRefViewMode", "Page Ref View Mode cannot be other than PAGE_VIEW_ZOOM when maintain zoom level feature is enabled.");
		}
		SetPageRefViewMode(nativeHandle, mode.getValue());
	}

	public void setPageSpacing(int horizontal, int vertical, int between, int outer) {
		pageSpacingHorizontal = horizontal;
		pageSpacingVertical = vertical;
		pageSpacingBetween = between;
		SetPageSpacing(nativeHandle, horizontal, vertical, between, outer);
	}

	public void setPageSpacingDP(int horizontalDP, int verticalDP, int betweenDP, int outerDP) {
		// Adding 0.5 before the int cast rounds to the nearest pixel. At density 1.5, 3dp is 4.5
		// and becomes 5.
		setPageSpacing((int)((dpToPx((float)horizontalDP) + 0.5f)),
				(int)((dpToPx((float)verticalDP) + 0.5f)),
				(int)((dpToPx((float)betweenDP) + 0.5f)),
				(int)((dpToPx((float)outerDP) + 0.5f)));
	}

	public void setPageTransparencyGrid(boolean show_grid) {
		SetPageTransparencyGrid(nativeHandle, show_grid);
	}

	public void setPageViewMode(PageViewMode pageViewMode) {
		try {
			applyPageViewMode(pageViewMode, false);
		} catch (Exception e) {
		}
	}

	public void setPageViewMode(PageViewMode pageViewMode, int antchorX, int anchorY, boolean animate) {
		if (animate) {
			downloader.setPaused(true);

			if (canvasOffsetEnabled) {
				canvasScrollOffset = getScrollOffsetForCanvasId(getCurCanvasId());
			}

			// The tiles and scale anchor are captured before the mode change, so the animation
			// starts from the current scale.
			updateTileRects(0);
			adjustFocus(antchorX, anchorY);
			beginScaleAt(antchorX, anchorY);

			// Canvas ids are cleared so they are rebuilt for the new layout.
			mCanvasIds.clear();

			setPageViewMode(pageViewMode);

			scrollToPagePosition();


			onPageSelected(0);
			updateVisibleRects();
			// In non-continuous modes the page rects are shifted horizontally before tiles are
			// requested for the animation.
			if (!isContinuousPagePresentationMode(pagePresentationMode)) {
				pageRect.left += getScrollX();
				pageRect.right += getScrollX();
				for (int i = 0; i < rightPageRects.size(); i++) {
					RectF rect = (RectF) rightPageRects.valueAt(i);
					rect.left += getScrollX();
					rect.right += getScrollX();
				}
			}


			if (toolManager != null) {
				toolManager.onDoubleTapZoomAnimationBegin();
			}

			downloader.requestTiles(visibleRect, pageRect, leftPageRects, rightPageRects);
			doubleTapAnimating = true;
		} else {
			setPageViewMode(pageViewMode);
		}
	}

	public void setPathHinting(boolean enabled) {
		SetPathHinting(nativeHandle, enabled);
		update(true);
	}

	/**
	 * Sets the preferred view mode, used when adjusting the zoom bounds
	 */
	public void setPreferredViewMode(PageViewMode a_viewMode){

		this.preferredViewMode = a_viewMode;

	}

	public void setProgressiveRendering(boolean enable) {
		progressiveRendering = enable;
	}

	public void setProgressiveRendering(boolean enable, int width, int height) {
		progressiveRendering = enable;
		if (progressiveRendering) {
			// A width or height of 0 or less keeps the previous value. Disabling leaves both sizes
			// untouched.
			progressiveWidth = width > 0 ? width : progressiveWidth;
			progressiveHeight = height > 0 ? height : progressiveHeight;
		}
	}

	public void setRelativeZoomLimits(PageViewMode ref_view_mode, double low_bound, double high_bound) {

		if (ref_view_mode != PageViewMode.FIT_PAGE &&
				ref_view_mode != PageViewMode.FIT_WIDTH &&
				ref_view_mode != PageViewMode.FIT_HEIGHT) {
			Log.e("PDFNet", "ref_view_mode must be one of PageViewMode.FIT_PAGE, PageViewMode.FIT_WIDTH, or PageViewMode.FIT_HEIGHT");
			// Other modes are rejected here, and the previous limits and limit mode stay in
			// effect.
			return;
		}
		lastViewMode = ref_view_mode;

		zoomLimitMode = ZoomLimitMode.RELATIVE;
		// Relative bounds always bracket 1.0, so the reference fit zoom itself is always allowed
		// and low never exceeds high.
		if (high_bound < 1.0) {
			high_bound = 1.0;
		}
		if (low_bound > 1.0) {
			low_bound = 1.0;
		}

		minZoom = low_bound;
		maxZoom = high_bound;

		// calculate relative zoom
		relativeMinZoom = getBaseZoom();
		fitZoomDevice = clampZoom(relativeMinZoom);
		baseMinZoom = getCanvasBaseZoom();
		baseMaxZoom = clampZoom(baseMinZoom);

	}

	public void setRenderedContentCacheSize(long memory_mb) {
		// Shifting left by 10 twice turns megabytes into bytes, so 64 becomes 67,108,864.
		SetMemInfo(nativeHandle, 0, memory_mb << 10 << 10);
	}

	public void setRenderingListener(RenderingListener listener) {
		renderingListener = listener;
	}

	public void setRightToLeftLanguage(boolean RTL) {
		// Nothing happens unless the direction actually changes. A change relays out the pages and
		// redraws.
		if (RTL != isRightToLeft) {
			isRightToLeft = RTL;
            SetRightToLeftLanguage(nativeHandle, RTL);
			updatePageLayout();
			update(true);
		}
	}

	public void setTextSearchListener(TextSearchListener listener) {
		textSearchListener = listener;
	}

	public void setTextSelectionMode(TextSelectionMode mode) {
		SetTextSelectionMode(nativeHandle, mode.getValue());
	}

	public void setThinLineAdjustment(boolean grid_fit, boolean stretch) {
		SetThinLineAdjustment(nativeHandle, grid_fit, stretch);
		update(true);
	}

	public void setToolManager(ToolManager tm) {
		toolManager = tm;
	}

	public void setUniversalDocumentProgressIndicatorListener(UniversalDocumentProgressIndicatorListener listener) {
		progressIndicatorListener = listener;
	}

	public void setUrlExtraction(boolean enabled) {
		SetUrlExtraction(nativeHandle, enabled);
	}

	@TargetApi(14)
	public void setVScrollPos(int vertical_scroll_pos) {
		setScrollY(vertical_scroll_pos);
	}

	public void setVerticalAlign(int alignment) {
		SetVerticalAlign(nativeHandle, alignment);
	}

	public boolean setZoom(double zoom) {
		// The zoom is clamped before it reaches the native side. The scroll is then recentred to
		// match the new canvas size.
		zoom = clampZoomToLimits(zoom);
		boolean ret = SetZoom(nativeHandle, zoom, false);

		// Update the scrollbar state.
		notifyCanvasSizeChanged();
		scrollTo(getCenteredX(), getCenteredY());
		return ret;
	}

	public boolean setZoom(double zoom, boolean animate) {
		if (!animate) {
			return setZoom(zoom);
		}
		// The animated form zooms about the centre of the view.
		return zoomAtPoint(viewWidth/2.0f, viewHeight/2.0f, zoom);
	}

	public boolean setZoom(int center_x, int center_y, double zoom) {
		zoom = clampZoomToLimits(zoom);
		boolean ret = SetZoom(nativeHandle, center_x, center_y, zoom, false);
		notifyCanvasSizeChanged();
		scrollTo(getCenteredX(), getCenteredY());
		return ret;
	}

	public boolean setZoom(int center_x, int center_y, double zoom, boolean animate) {
		if (!animate) {
			return setZoom(center_x, center_y, zoom);
		}
		return zoomAtPoint(center_x, center_y, zoom);
	}

	public boolean setZoom(int center_x, int center_y, double zoom, boolean maintain_pos, boolean animate) {
		if (!animate) {
			return setZoom(center_x, center_y, zoom, maintain_pos);
		}

		downloader.setPaused(true);


		if (canvasOffsetEnabled) {
			canvasScrollOffset = getScrollOffsetForCanvasId(getCurCanvasId());
		}


		updateTileRects(0);
		adjustFocus(center_x, center_y);
		beginScaleAt(center_x, center_y);
		boolean ret = setZoom(center_x, center_y, zoom, maintain_pos);

		// The animation steps run only when the zoom was applied.
		if (ret) {
			scrollToPagePosition();


			onPageSelected(0);
			updateVisibleRects();
			if (!isContinuousPagePresentationMode(pagePresentationMode)) {
				pageRect.left += canvasScrollOffset;
				pageRect.right += canvasScrollOffset;
				for (int i = 0; i < rightPageRects.size(); i++) {
					RectF rect = (RectF) rightPageRects.valueAt(i);
					rect.left += canvasScrollOffset;
					rect.right += canvasScrollOffset;
				}
			}

			if (toolManager != null) {
				toolManager.onDoubleTapZoomAnimationBegin();
			}

			downloader.requestTiles(visibleRect, pageRect, leftPageRects, rightPageRects);
			doubleTapAnimating = true;
		}

		return ret;

	}

	public void setZoomEnabled(boolean enabled) {
		zoomEnabled = enabled;
	}

	/**
	 * Sets the zoom limit mode together with the lower and upper zoom bounds.
	 * Negative lower bounds are raised to 0; in relative mode the lower bound is at most 1
	 * and the upper bound at least 1.
	 */
	public void setZoomLimits(ZoomLimitMode mode, double lowerZoom, double upperZoom) {
		zoomLimitMode = mode;
		lastViewMode = PageViewMode.NOT_DEFINED;

		if (lowerZoom < 0.0) { lowerZoom = 0.0; }
		// Order matters. A negative lower bound becomes 0, then upper is raised to match lower. In
		// relative mode (RELATIVE, 2.0, 1.5) first becomes [2.0, 2.0] and then [1.0, 2.0].
		if (lowerZoom > upperZoom) { upperZoom = lowerZoom; }

		if (zoomLimitMode == ZoomLimitMode.RELATIVE) {
			if (lowerZoom > 1.0) { lowerZoom = 1.0; }
			if (upperZoom < 1.0) { upperZoom = 1.0; }
		}

		minZoom = lowerZoom;
		maxZoom = upperZoom;
	}

	public void setZoomingInAddingAnnotationEnabled(boolean enabled) {
		pinchAnnotAllowed = enabled;
	}

	public void setupThumbnails(boolean flag1, boolean flag2, boolean flag3, int hz, long my, double mz) {
		// Rendering is cancelled and the page cache emptied before the thumbnail settings change.
		// Message 0 is then posted to the page handler.
		cancelRendering();
		pageCache.clear();
		SetupThumbnails(nativeHandle, flag1, flag2, flag3, hz, my, mz);
		pageHandler.sendEmptyMessage(0);
	}

	public void showAnnotation(Annot annot) {
		// With the annotation layer enabled, showing an annotation only removes its handle from
		// the hidden set and redraws.
		if (annotationLayerEnabled) {
			hiddenAnnotHandles.remove(annot.__GetHandle());
			invalidate();
		} else {
			ShowAnnotation(nativeHandle, annot.handle);
		}
	}

	public boolean showRect(int pageNumber, Rect rect) {
		// The current page is set before the native call moves to the rectangle.
		setCurrentPage(pageNumber);
		boolean ret = ShowRect(nativeHandle, pageNumber, rect.handle);
		// Update the scrollbar state.
		notifyCanvasSizeChanged();
		scrollTo(getCenteredX(), getCenteredY());

		return ret;
	}

	public boolean smartZoom(int mode, int cmd) {
		// Rendering is cancelled before the native zoom. When the zoom fails or throws it is
		// requested again, so the view is not left unrendered.
		cancelRendering();
		boolean ret = false;
		try {
			ret = SmartZoom(nativeHandle, mode, cmd);

			if (ret) {
				// Update the scrollbar state.
				notifyCanvasSizeChanged();
				scrollTo(getCenteredX(), getCenteredY());
			} else {
				requestRendering();
			}
		} catch (Exception e) {
			requestRendering();
		}

		return ret;
	}

	public boolean smartZoom(int pointX, int pointY, boolean animate) {
		if (!animate) {
			return smartZoom(pointX, pointY);
		}

		downloader.setPaused(true);

		if (canvasOffsetEnabled) {
			canvasScrollOffset = getScrollOffsetForCanvasId(getCurCanvasId());
		}

		updateTileRects(0);
		adjustFocus(pointX, pointY);
		beginScaleAt(pointX, pointY);
		mCanvasIds.clear();
		boolean ret = smartZoom(pointX, pointY);

		if (ret) {
			scrollToPagePosition();


			onPageSelected(0);
			updateVisibleRects();
			if (!isContinuousPagePresentationMode(pagePresentationMode)) {
				pageRect.left += canvasScrollOffset;
				pageRect.right += canvasScrollOffset;
				for (int i = 0; i < rightPageRects.size(); i++) {
					RectF rect = (RectF) rightPageRects.valueAt(i);
					rect.left += canvasScrollOffset;
					rect.right += canvasScrollOffset;
				}
			}


			if (toolManager != null) {
				toolManager.onDoubleTapZoomAnimationBegin();
			}

			downloader.requestTiles(visibleRect, pageRect, leftPageRects, rightPageRects);
			doubleTapAnimating = true;
		}

		return ret;
	}

	public PointF snapToNearestInDoc(double nx, double ny) {
		double[] point = SnapToNearestInDoc(nativeHandle, nx, ny);
		return new PointF((float)point[0], (float)point[1]);
	}

	public String takeUndoSnapshot(String undo_info) {
		// An external annotation manager takes over undo snapshots. On the native path the result
		// is always null.
		if (externalAnnotManager != null){
			return externalAnnotManager.takeSnapshot(undo_info);
		}
		TakeSnapshot(nativeHandle, undo_info);
		return null;
	}

	public boolean turnPageInNonContinuousMode(int event_button_East, boolean go_next) {

		// Continuous modes never turn pages here.
		if (isContinuousPagePresentationMode(pagePresentationMode)) {
			return false;
		}

		// When the tiling region is exactly the view width, the page flips directly, with no edge
		// check.
		if (viewWidth == tilingRegionWidth){
			if(go_next){
				if (event_button_East < getPageCount()) {
					gotoNextPage();
					return true;
				}
			}else{
				if (event_button_East > 1) {
					gotoPreviousPage();
					return true;
				}
			}
			return false;
		}

		if (event_button_East > 0) {


			if (canvasOffsetEnabled) {
				canvasScrollOffset = getScrollOffsetForCanvasId(getCurCanvasId());
			}


			int scroll_x = getScrollX() - canvasScrollOffset;
			if (go_next){
				// With zoomed content, the page turns only once the scroll reaches the right edge.
				// There is a 1-pixel tolerance, and 627 applies the same to the left edge.
				if((scroll_x + getWidth() >= (tilingRegionWidth - 1))){
					if (event_button_East < getPageCount()) {

						// Right-to-left layout swaps the neighbour used for forward and backward
						// turns.
						if (!isRightToLeft) {
							pageLayout.reset();
							pageLayout.setPageWithOffset(pageLayout.nextPageFor(getCurCanvasId()),0);

						} else {
							pageLayout.reset();
							pageLayout.setPageWithOffset(pageLayout.prevPageFor(getCurCanvasId()),0);

						}
					}
					// At the edge the call returns true even when no further page exists.
					return true;

				}
			}else{
				if((scroll_x <= 1)){
					if (event_button_East > 1) {
						pageLayout.reset();
						if (!isRightToLeft) {
							pageLayout.reset();
							pageLayout.setPageWithOffset(pageLayout.prevPageFor(getCurCanvasId()),0);
						} else {
							pageLayout.reset();
							pageLayout.setPageWithOffset(pageLayout.nextPageFor(getCurCanvasId()),0);
						}
					}
					return true;
				}
			}
		}
		return false;
	}

	public String undo() {
		// Undo also goes to the external manager first when one is set.
		if (externalAnnotManager != null){
			return externalAnnotManager.undo();
		}

		return Undo(nativeHandle);
	}

	public void update() {
		update(false);
	}

	public void update(Annot annot, int page_num) {
		Update(nativeHandle, annot.handle, page_num);
	}

	public void update(Field field) {
		UpdateField(nativeHandle, field.handle);
	}

	public void update(Rect rect) {
		Update(nativeHandle, rect.handle);
	}

	public void update(boolean changes_visible) {
		Update(nativeHandle, changes_visible);
	}

	@Deprecated
	public void updateOCGContext() {
		UpdateOCGContext(nativeHandle);
	}

	/**
	 * Updates the page layout, refreshes the cached page boxes and re-applies the
	 * relative zoom limits.
	 */
	public void updatePageLayout() {
		UpdatePageLayout(nativeHandle);
		notifyCanvasSizeChanged();
		needsLayout = true;
		requestLayout();

		// Invalidate the cached page boxes.
		renderLock.lock();
		try {
			int pageids[] = pageCache.getPageIds();

			for (int pageid : pageids) {
				ThumbnailInfo info = pageCache.get(pageid);
				// Every cached box is cleared first, so a stale box never survives the layout
				// change even when no new box is loaded below.
				info.box = null;
			}

			int box = getPageBox();
			if (box != 1) {
				boolean opened_doc_read_lock = false;
				try {
					docLockRead();
					opened_doc_read_lock = true;
					PDFDoc doc = getDoc();
					for (int pageid : pageids) {
						// Cached ids outside 1..getPageCount() are skipped and keep a null box.
						if (pageid > 0 && pageid <= getPageCount()) {
							ThumbnailInfo info = pageCache.get(pageid);
							Page page = doc.getPage(pageid);
							if (page != null) {
								info.box = page.getBox(box);
							}
						}
					}
				} catch (PDFNetException e) {
					e.printStackTrace();
				} finally {
					if (opened_doc_read_lock) {
						docUnlockRead();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			renderLock.unlock();
		}

		// Re-apply the zoom limits
		if (mDoc != null && zoomLimitMode == ZoomLimitMode.RELATIVE) {
			// Whether rendering was still running is read before cancelRendering, so it can be
			// restarted at the end only if it had been interrupted.
			boolean cache_null = !isFinishedRendering();
			double cur_zoom = getZoom();
			cancelRendering();
			relativeMinZoom = getBaseZoom();
			fitZoomDevice = clampZoom(relativeMinZoom);
			baseMinZoom = getCanvasBaseZoom();
			baseMaxZoom = clampZoom(baseMinZoom);
			if (canvasOffsetEnabled) {
				setPageViewMode(preferredViewMode);
			}
			double low = canvasOffsetEnabled ? baseMinZoom * minZoom : relativeMinZoom * minZoom;
			// Limits are multiples of the base zoom. With base 0.5, minZoom 0.8 and maxZoom 4, the
			// allowed range is 0.4 to 2.0. The canvas base zoom replaces it when
			// canvasOffsetEnabled is set.
			double high =  canvasOffsetEnabled ? baseMaxZoom * maxZoom : fitZoomDevice * maxZoom;

			// These are two separate checks, not else-if. Each setZoom call recentres the scroll,
			// and the range itself is left unchanged.
			if (cur_zoom < low) {
				setZoom(low);
			}
			if (cur_zoom > high) {
				setZoom(high);
			}
			if (cache_null) {
				requestRendering();
			}
		}
	}

	public void waitForRendering() {
		// Waits up to 1500 ms.
		waitForRendering(1500);
	}

	public void waitForRendering(int timeout_millis) {
		long now = SystemClock.uptimeMillis();
		// Polls every 20 ms. An interrupt is ignored and polling continues. On timeout it returns
		// without notice, and a timeout of 0 or less still checks once.
		do {
			if (isFinishedRendering(true)) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		} while((SystemClock.uptimeMillis() - now) < timeout_millis);
	}

	public boolean wereAnnotsForMousePrepared(int page_num) {
		try {
			// Any exception reports false.
			return WereAnnotsForMousePrepared(nativeHandle, page_num);
		}catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}

	public boolean wereWordsPrepared(int page_num) {
		try {
			return WereWordsPrepared(nativeHandle, page_num);
		}catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}

}
