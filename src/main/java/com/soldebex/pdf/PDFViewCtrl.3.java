package com.soldebex.pdf;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.OverScroller;
import android.widget.VideoView;
import com.soldebex.common.PDFNetException;
import com.soldebex.sdf.Obj;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A View that displays a {@link PDFDoc}.
 */
public class PDFViewCtrl extends ViewGroup {
    static final String className = PDFViewCtrl.class.getName();
    static boolean debugDraw = false;
    static boolean debugLog = false;

    final Lock renderLock = new ReentrantLock();
    protected PDFDoc mDoc;
    final Lock mBitmapLock = new ReentrantLock();
    boolean needsSnapshot;
    PDFViewCtrl.ToolManager toolManager;
    SparseArray canvasRects = new SparseArray<>();
    int pageOffsetX;
    int pageOffsetY;
    CanvasController canvasController;
    long nativeHandle;
    PageLayout pageLayout;
    Downloader downloader;
    private float lastZoom;
    private float focusX;
    private float focusY;
    int viewWidth = 0;
    int viewHeight = 0;
    int tilingRegionWidth = 0;
    int tilingRegionHeight = 0;
    int canvasScrollOffset = 0;
    boolean canvasOffsetEnabled = false;
    /**
     * Keyed by canvas id. The first map holds the saved X scroll and the second the saved Y scroll
     * of a canvas when it is left.
     */
    SparseIntArray canvasIdToScrollStart = new SparseIntArray();
    SparseIntArray canvasIdToScrollEnd = new SparseIntArray();
    private android.graphics.Rect gapRect = new android.graphics.Rect();
    private RectF cropInsets = new RectF();
    private Bitmap cachedBitmap;
    final BitmapCache bitmapCache = new BitmapCache(this);
    final PageChangeHandler mRenderHandler = new PageChangeHandler(this);
    private boolean adjustScrollOnChange = true;
    private boolean isLayoutPending = false;
    SparseArray canvasPointData = new SparseArray<>();
    boolean isRightToLeft;
    boolean isFlinging = false;
    private int currentCanvasId = 0;
    CopyOnWriteArrayList pageChangeListeners = null;
    PageChangeState pageChangeState = PageChangeState.END;
    private double minZoom = 0.0;
    private double maxZoom = 500000.0;
    private PDFViewCtrl.ZoomLimitMode zoomLimitMode = ZoomLimitMode.NONE;
    double relativeMinZoom = 1.0;
    double fitZoomDevice = relativeMinZoom;
    private double baseMinZoom = 1.0;
    /**
     * Both base limits start at 1.0, and navigatePage widens them as pages are visited.
     */
    private double baseMaxZoom = baseMinZoom;

    private PDFViewCtrl.PageViewMode defaultViewMode = PageViewMode.FIT_PAGE;
    private Paint bitmapPaint;
    private Paint borderPaint;
    private Paint debugPaint;
    PDFViewCtrl.PagePresentationMode pagePresentationMode = PagePresentationMode.SINGLE;
    private OverScroller scroller;
    private Matrix bitmapMatrix;
    private RectF mTileSrcRect, destRect;
    List pendingPages;

    /**
     * Sets the view mode and centers the document on the view.
     * @param mode the page view mode to set
     * @param center if true, the mode is applied even when it is already set
     */
    private void applyPageViewMode(PDFViewCtrl.PageViewMode mode, boolean center)
    {
        // The mode is applied when it differs, or always when center is true.
        if ((getPageViewMode() != mode) || center) {
            // A running fling is stopped before the mode changes.
            if (!scroller.isFinished()) {
                scroller.forceFinished(true);
                if (!adjustScrollOnChange || mDoc == null) {
                } else {
                    int sx = getScrollX();
                    if (canvasOffsetEnabled) {
                        canvasScrollOffset = getScrollOffsetForCanvasId(getCurCanvasId());
                    }
                    final int x;
                    // The canvas offset is removed only when the scroll is past it and sliding to
                    // a page is possible.
                    if (sx >= canvasScrollOffset && canSlideToPage()) {
                        x = sx - canvasScrollOffset;
                    } else x = sx;
                    final int phoneCurrentScreenScrollX = x - getCenteredX();
                    final int phoneCurrentScreenScrollY = getScrollY() - getCenteredY();
                    // The scroll call is skipped when there is nothing to move.
                    if (phoneCurrentScreenScrollX != 0 || phoneCurrentScreenScrollY != 0)
                        scrollBy(phoneCurrentScreenScrollX, phoneCurrentScreenScrollY);
                }
            }
            SetPageViewMode(nativeHandle, mode.getValue());
            this.defaultViewMode = mode;
            this.requestLayout();
            //Update the zoom limits and clamp the current zoom to them
            final double oldVal;
            if (mDoc != null && zoomLimitMode == ZoomLimitMode.RELATIVE) {
                oldVal = getZoom();
                relativeMinZoom = getBaseZoom();
                fitZoomDevice = clampZoom(relativeMinZoom);
                final double minZoomVal, maxZoomVal;
                if (canvasOffsetEnabled) {
                    // With canvas offsets the limits scale by the base zoom range tracked across
                    // visited pages. Otherwise they scale by the current fit zoom, e.g. minZoom
                    // 0.5 with relativeMinZoom 2 gives a lower bound of 1.0.
                    minZoomVal = minZoom * baseMinZoom;
                    maxZoomVal = maxZoom * baseMaxZoom;
                } else {
                    minZoomVal = minZoom * relativeMinZoom;
                    maxZoomVal = maxZoom * fitZoomDevice;
                }
                // Returning right after setZoom skips the canvas size notification and centering
                // below in this call.
                if (oldVal < minZoomVal) {
                    setZoom(minZoomVal);
                    return;
                } else if (oldVal > maxZoomVal) {
                    setZoom(maxZoomVal);
                    return;
                }
            }
            this.notifyCanvasSizeChanged();
            scrollTo(getCenteredX(), getCenteredY());
        }
    }

    /**
     * Zooms the PDF in or out at the given point
     */
    private boolean zoomAtPoint(float cx, float cy, double zoomFactor) {
        beginScaleAt(cx, cy);
        pendingPages.clear();
        zoomFactor = clampZoom2(zoomFactor);

        // The focus point is truncated to whole pixels.
        boolean zoomChanged = SetZoom(nativeHandle, (int) focusX, (int) focusY, zoomFactor, false);
        notifyCanvasSizeChanged();
        scrollTo(getCenteredX(), getCenteredY());
        return zoomChanged;
    }
    /**
     * Private function that clamps the zoom value based on the defined limits.
     */
    private double clampZoom2(double zoomFactor) {
        // These locals shadow the fields of the same names, which are read through this.
        double minZoom, maxZoom;
        // NONE passes the value through untouched.
        if (zoomLimitMode == ZoomLimitMode.NONE) {
            return zoomFactor;
        } else if (zoomLimitMode == ZoomLimitMode.RELATIVE) {
            if (canvasOffsetEnabled) {
                minZoom = this.minZoom * baseMinZoom;
                maxZoom = this.maxZoom * baseMaxZoom;
            } else {
                minZoom = this.minZoom * relativeMinZoom;
                maxZoom = this.maxZoom * fitZoomDevice;
            }
        } else {
            minZoom = this.minZoom;
            maxZoom = this.maxZoom;
        }
        // A negative limit disables that bound.
        if (minZoom >= 0 && zoomFactor < minZoom) {
            zoomFactor = minZoom;
        }

        if (maxZoom >= 0 && zoomFactor > maxZoom) {
            zoomFactor = maxZoom;
        }
        return zoomFactor;
    }
    /**
     * Navigates the doc to a page based on the given navigation action
     * (-2 first, -1 previous, 0 the given page, 1 next, 2 last).
     * Returns true if the navigation succeeded.
     */
    private boolean navigatePage(int navigationAction, int pageNumber) {
        boolean ret = false;
        try {
            final int oldPageNumber;
            if (mDoc == null)
                return false;
            oldPageNumber = getCurrentPage();
            final boolean singlePageMode = !isContinuousPagePresentationMode(pagePresentationMode);

            // Any other action code matches no case and leaves ret false.
            switch (navigationAction) {
                case -2:
                    ret = GotoFirstPage(nativeHandle);
                    break;
                case 2:
                    ret = GotoLastPage(nativeHandle);
                    break;
                case 1:
                    ret = GotoNextPage(nativeHandle);
                    break;
                case -1:
                    ret = GotoPreviousPage(nativeHandle);
                    break;
                case 0: {
                    ret = SetCurrentPage(nativeHandle, pageNumber);
                    break;
                }
            }

            if (ret) {
                if (!scroller.isFinished()) scroller.forceFinished(true);
                if (singlePageMode) {
                    tilingRegionWidth = GetTilingRegionWidth(nativeHandle);
                    tilingRegionHeight = GetTilingRegionHeight(nativeHandle);
                    // isLayoutPending is true while a snapshot is being drawn, so layout and
                    // page-turn work is skipped then.
                    if (!isLayoutPending) {
                        // The fit zoom is recomputed only when the page number changed and canvas
                        // offsets are off. When keepFacingZoom is set, a one-page step in a facing
                        // mode keeps the zoom.
                        if ((oldPageNumber != pageNumber) && !canvasOffsetEnabled &&
                                (!pageLayout.keepFacingZoom || (getPagePresentationMode() != PagePresentationMode.FACING_COVER && getPagePresentationMode() != PagePresentationMode.FACING)
                                        || (Math.abs(oldPageNumber - pageNumber) != 1))) {
                            relativeMinZoom = getBaseZoom();
                            fitZoomDevice = clampZoom(relativeMinZoom);
                        }
                        //Handle new page stuff
                        pageChangeState = PageChangeState.END;
                        // Removing first leaves at most one pending message 0 in the queue.
                        mRenderHandler.removeMessages(0);
                        mRenderHandler.sendEmptyMessage(0);
                        pageLayout.setPageTurning(false);
                        int newPage = getCurrentPage();
                        recalculateLayout();
                        if (null != toolManager)
                            toolManager.onPageTurning(pageLayout.previousPage, newPage);
                    }
                }
                // Before leaving a canvas, its centered scroll is stored so a return to it
                // restores the same position.
                final int oldCanvasId = adjustPageForFacing(oldPageNumber);
                final int newCanvasId = adjustPageForFacing(pageNumber);
                if (canvasOffsetEnabled && oldCanvasId != newCanvasId) {
                    canvasIdToScrollStart.put(oldCanvasId, getCenteredX());
                    canvasIdToScrollEnd.put(oldCanvasId, getCenteredY());
                }
                if (!isLayoutPending) {
                    int centerX = canvasIdToScrollStart.get(newCanvasId, Integer.MIN_VALUE);
                    int centerY = canvasIdToScrollEnd.get(newCanvasId, Integer.MIN_VALUE);
                    if (singlePageMode && canvasOffsetEnabled && newCanvasId != oldCanvasId && centerX != Integer.MIN_VALUE && centerY != Integer.MIN_VALUE) {
                        // In canvas mode, restore the scroll position saved when the canvas was last left
                        scrollTo(centerX, centerY);
                    } else {
                        scrollTo(getCenteredX(), getCenteredY());
                    }
                    invalidate();
                }
                if (canvasOffsetEnabled) {
                    // With canvas offsets the base limits only widen as pages are visited. The min
                    // keeps the smallest page zoom seen and the max keeps the largest, clamped.
                    baseMinZoom = Math.min(baseMinZoom, getPageZoom(pageNumber));
                    baseMaxZoom = Math.max(baseMaxZoom, getPageZoom(pageNumber));
                    baseMaxZoom = clampZoom(baseMaxZoom);
                } else {
                    relativeMinZoom = getBaseZoom();
                    fitZoomDevice = clampZoom(relativeMinZoom);
                }
            }
            return ret;
        } catch (Exception e) {
            // Any exception is reported as a failed navigation.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Checks whether a non-continuous mode can move forward or back from the given page
     */
    private boolean canMoveToPage(int pageNumber, boolean forward) {
        // Continuous modes always return false.
        if (isContinuousPagePresentationMode(pagePresentationMode)) return false;
        if (forward) {
            // Page numbers start at 1. Moving forward is possible below the page count, and moving
            // back is possible above page 1.
            return pageNumber < getPageCount();
        } else {
            return pageNumber > 1;
        }
    }
    /** @hide */
    private boolean updateDownloadedPage(final long downloadedSize, final int totalPages, final int pageNumber) {
        // Defaults to true, so a native call that throws is reported as success.
        boolean ret = true;
        try {
            ret = DownloaderUpdatePage(nativeHandle, downloadedSize, totalPages, pageNumber);
        } catch (Exception e) {
        }
        return ret;
    }

    private boolean captureSnapshot(Bitmap bmp) {
        //Hide the child views so that only the pages are drawn into the snapshot

        int[] initialVisibility = null;
        // Visibility is saved by child index for every child, including VideoViews. The restore
        // loop relies on the child order staying the same during the draw.
        int viewCount = getChildCount();

        if (viewCount > 0) {
            initialVisibility = new int[viewCount];
            for (int i = 0; i < viewCount; i++) {
                View view = getChildAt(i);
                initialVisibility[i] = view.getVisibility();
                //VideoViews are left untouched
                if (!(view instanceof VideoView)) {
                    view.setVisibility(INVISIBLE);
                }
            }
        }

        Drawable background = getBackground();
        boolean success = false;
        try {
            if (background != null) {
                // The background is removed so it is not drawn into the snapshot, and finally puts
                // it back.
                setBackground(null);
            }
            Canvas canvas = new Canvas();
            canvas.setBitmap(bmp);
            // Set for the draw and cleared again in finally in case draw throws.
            isLayoutPending = true;
            this.draw(canvas);
            isLayoutPending = false;
            success = true;
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
            if (debugLog)
                logWrapperMessage(4, "Taking snapshot ran out of memory", boolToInt(true));
            else Log.e("PDFNet", "Taking snapshot ran out of memory");
            // Out of memory frees the bitmap cache and leaves success false.
            bitmapCache.clear();
        } finally {
            isLayoutPending = false;
            if (background != null) {
                setBackground(background);
            }
            if (viewCount > 0) {
                for (int i = 0; i < viewCount; i++) {
                    View view = getChildAt(i);
                    if (!(view instanceof VideoView)) {   //Don't mess with the visibility of this view
                        view.setVisibility(initialVisibility[i]);
                    }
                }
            }
        }

        return success;
    }

    /**
     * Draws the pages of the given canvasId on the given canvas. Returns true if the canvas
     * controller's page was drawn as a plain rectangle.
     */
    private boolean drawPagesOnCanvas(Canvas canvas, final int canvasId, final boolean visible) {
        try {
            int phoneXAdj;
            int phoneYAdj;
            int scrollOffset;
            final double[] data;
            scrollOffset = getScrollOffsetForCanvasId(canvasId);

            // Without point data for this canvas nothing is drawn and false is returned.
            if ((data = (double[]) canvasPointData.get(canvasId)) == null) return false;
            // Each page takes five doubles: the page number, then x1, y1, x2 and y2 of its
            // rectangle. An array of 15 holds 3 pages, and a length that is not a multiple of 5
            // drops the trailing values.
            final int pageCount = data.length / 5;
            final int xPage = pageLayout.curCanvasId;
            boolean foundHighlightedPage = false;
            phoneXAdj = phoneYAdj = 0;
            final boolean containsCurrentPage;
            if (canvasOffsetEnabled) {
                containsCurrentPage = canvasId == xPage;
                if (containsCurrentPage) {
                    phoneXAdj = pageLayout.baseScrollX + pageLayout.offsetX - scrollOffset;
                    phoneYAdj = pageLayout.offsetY;
                } else if ((canvasId < xPage && !isRightToLeft) || (canvasId > xPage && isRightToLeft)) {
                    phoneXAdj = pageLayout.baseScrollX + pageLayout.offsetX - scrollOffset;
                    phoneYAdj = 0;
                }
                //For a canvas before the current one, show its last page
                if (canvasId < xPage) {
                    // Clamped at 0 so the vertical offset never goes negative.
                    phoneYAdj = Math.max(0, findPageIndex(data) - viewHeight);
                }
                if (canvasId != xPage) {
                    // A scroll position saved when this canvas was left takes precedence.
                    // Integer.MIN_VALUE marks that none was saved.
                    int curScroll = canvasIdToScrollEnd.get(canvasId, Integer.MIN_VALUE);
                    if (curScroll != Integer.MIN_VALUE) {
                        phoneYAdj = curScroll;
                    }
                }
            } else {
                containsCurrentPage = canvasId == xPage;
                if ((pageLayout.animating || pageLayout.dragging) && containsCurrentPage) {
                    phoneXAdj = pageLayout.offsetX;
                    phoneYAdj = pageLayout.offsetY;
                }
            }

            for (int pageNumber, dataIndex, i = 0; i < pageCount; i++) {
                dataIndex = i * 5;
                pageNumber = (int) data[dataIndex];
                boolean drawnBitmap = false;
                Bitmap bitmap;
                if (visible && (bitmap = renderPageBitmap(pageNumber, cropInsets)) != null) {
                    float width = bitmap.getWidth(); // width of the tile bitmap
                    float height = bitmap.getHeight(); // height of the tile bitmap

                    final float x = (float) data[dataIndex + 1];
                    final float y = (float) data[dataIndex + 2];
                    final float x2 = (float) data[dataIndex + 3];
                    final float y2 = (float) data[dataIndex + 4];
                    final float pageWidth = x2 - x;
                    final float pageHeight = y2 - y;
                    canvas.save();
                    try {
                        // The horizontal view adjustment is subtracted only without canvas
                        // offsets. With canvas offsets, scrollOffset alone places the page.
                        canvas.clipRect(x + scrollOffset + (!canvasOffsetEnabled ? -phoneXAdj : 0), y + (!canvasOffsetEnabled ? -phoneYAdj : 0),
                                        x2 + scrollOffset + (!canvasOffsetEnabled ? -phoneXAdj : 0), y2 + (!canvasOffsetEnabled ? -phoneYAdj : 0), Region.Op.INTERSECT);
                        //Compute where inside the whole document x and y are
                        final float croppedWidth = width - cropInsets.left - cropInsets.right;
                        final float croppedHeight = height - cropInsets.top - cropInsets.bottom;
                        // Widen the page rectangle by the crop insets, scaled from bitmap pixels
                        // to view units. For example, a 1000 px wide bitmap with left and right
                        // insets of 100 gives croppedWidth 800. A page drawn from x = 200 to x2 =
                        // 600 then scales by 400 / 800 = 0.5, so tx = 150, bx = 650 and docWidth =
                        // 500.
                        final float tx = x - cropInsets.left * (pageWidth / croppedWidth);
                        final float bx = x2 + cropInsets.right * (pageWidth / croppedWidth);
                        final float ty = y - cropInsets.top * (pageHeight / croppedHeight);
                        final float by = y2 + cropInsets.bottom * (pageHeight / croppedHeight);
                        final float docWidth = bx - tx;
                        final float docHeight = by - ty;
                        // Intersect the uncropped page with the window on screen, which starts at
                        // phoneXAdj, phoneYAdj and is viewWidth by viewHeight.
                        final float inX1 = Math.max(phoneXAdj, tx);
                        final float inY1 = Math.max(phoneYAdj, ty);
                        final float inX2 = Math.min(phoneXAdj + viewWidth, bx);
                        final float inY2 = Math.min(phoneYAdj + viewHeight, by);
                        // Map the visible part back into bitmap pixels. Continuing the example
                        // with phoneXAdj 0 and viewWidth 500, inX1 = 150 and inX2 = 500 give sx1 =
                        // 0 and sx2 = 350 / 500 * 1000 = 700.
                        final float sx1 = (inX1 - tx) / docWidth * width;
                        final float sy1 = (inY1 - ty) / docHeight * height;
                        final float sx2 = (inX2 - tx) / docWidth * width;
                        final float sy2 = (inY2 - ty) / docHeight * height;
                        final float dx1 = inX1 + scrollOffset + (!canvasOffsetEnabled ? -phoneXAdj : 0);
                        final float dy1 = inY1 - phoneYAdj;
                        final float dx2 = inX2 + scrollOffset + (!canvasOffsetEnabled ? -phoneXAdj : 0);
                        final float dy2 = inY2 - phoneYAdj;
                        mTileSrcRect.set(sx1, sy1, sx2, sy2);
                        destRect.set(dx1, dy1, dx2, dy2);
                        // setRectToRect returns false when the source rect is empty. The page then
                        // falls through to the plain rectangle below.
                        if (this.bitmapMatrix.setRectToRect(mTileSrcRect, destRect, Matrix.ScaleToFit.CENTER)) {
                            // Filtering is on only for the bitmap draw, so the rectangles later
                            // drawn with the same paint stay unfiltered.
                            bitmapPaint.setFilterBitmap(true);
                            canvas.drawBitmap(bitmap, this.bitmapMatrix, bitmapPaint);
                            bitmapPaint.setFilterBitmap(false);
                            if (debugDraw) canvas.drawRect(destRect, debugPaint); // for debugging tile rectangles
                            drawnBitmap = true;
                        }
                    } finally {
                        // Restoring in finally keeps one page's clip from narrowing the next
                        // page's drawing, even when a draw throws.
                        canvas.restore(); // return from clipping mode
                    }
                }
                // A page with no bitmap, or any page when the canvas is not visible, gets a filled
                // rectangle. If it is the canvas controller's target page, the controller is shown
                // over the same bounds and the method returns true.
                if (!drawnBitmap) {
                    canvas.drawRect((float) data[dataIndex + 1] + scrollOffset + (!canvasOffsetEnabled ? -phoneXAdj : 0), (float) data[dataIndex + 2] - phoneYAdj,
                                    (float) data[dataIndex + 3] + scrollOffset + (!canvasOffsetEnabled ? -phoneXAdj : 0), (float) data[dataIndex + 4] - phoneYAdj, bitmapPaint);

                    if (pageNumber == canvasController.targetPage) {
                        canvasController.setVisible(true);
                        canvasController.setBounds((float) data[dataIndex + 1] + scrollOffset + (!canvasOffsetEnabled ? -phoneXAdj : 0), (float) data[dataIndex + 2] - phoneYAdj, (float) data[dataIndex + 3] + scrollOffset + (!canvasOffsetEnabled ? -phoneXAdj : 0), (float) data[dataIndex + 4] - phoneYAdj);
                        foundHighlightedPage = true;
                    }
                }
            }
            // While a page turn animates, fill a view-wide strip on each side of the current
            // canvas.
            if (!canvasOffsetEnabled && canvasId == xPage && pageLayout.animating && !pageLayout.animationDone) {
                //Fill the areas on both sides of the canvas
                gapRect.set(viewWidth + scrollOffset, 0, 2 * viewWidth + scrollOffset, viewHeight);
                canvas.drawRect(gapRect, borderPaint);
                gapRect.set(-viewWidth + scrollOffset, 0, scrollOffset, viewHeight);
                canvas.drawRect(gapRect, borderPaint);
            }
            return foundHighlightedPage;
        } catch (Exception e) {
            Log.e("PDFNet", "drawThumbnailForCanvas error for canvas " + canvasId + ": " + e.toString());
        }
        return false;
    }
    /**
     * Checks whether an action chain is valid; a chain that loops back on itself is not.
     */
    private boolean isActionChainValid(Obj startAction, HashSet visitedActions) {
        // A null action counts as invalid, so a chain that reaches a null next action fails.
        if (startAction == null) {
            return false;
        }
        try {
            // Actions are tracked by native handle. Seeing a handle twice means the chain loops.
            Long handle = startAction.__GetHandle();
            if (visitedActions.contains(handle)) {
                return false;
            }
            visitedActions.add(handle);

            Action action = new Action(startAction);
            int actionType = action.getType();
            switch (actionType) {
                // action types 0 and 9 end the check of the chain
                case 0:
                case 9:
                    break;
                default:
                    // Recursion depth grows by one for each action in the chain.
                    if (!isActionChainValid(action.GetNext(), visitedActions)) {
                        // A later action in the chain is invalid
                        return false;
                    }
            }
            return true;
        } catch (PDFNetException e) {
            // A PDFNetException makes the chain invalid.
            e.printStackTrace();
        }
        return false;
    }
    /** @hide */
    private double[] queryPageRects(double x1, double y1, double x2, double y2) {
        return GetPageRects(nativeHandle, x1, y1, x2, y2);
    }
    /**
     * Returns total available memory minus currently allocated memory
     */
    final long getAvailableHeapSize() {
        long allowedMaxHeapMem = Runtime.getRuntime().maxMemory();
        if (PDFViewCtrl.debugLog)
            logWrapperMessage(1, "getAllowedMaxHeapSize: " + allowedMaxHeapMem, boolToInt(true));
        long allocatedMemAmnt = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        if (PDFViewCtrl.debugLog)
            logWrapperMessage(1, "getAllocatedHeapSize: " + allocatedMemAmnt, boolToInt(true));
        long availableHeapMem = allowedMaxHeapMem - allocatedMemAmnt;
        // The shift binds after the multiply, so the bound is (10 * 1) << 20 = 10,485,760 bytes
        // (10 MiB). Any amount below that is reported as 0.
        if (availableHeapMem < 10 * 1 << 20)
            availableHeapMem = 0;
        if (PDFViewCtrl.debugLog)
            logWrapperMessage(1, "getAvailableHeapSize: " + availableHeapMem, boolToInt(true));
        return availableHeapMem;
    }

    /**
     * Saves the current zoom and focus point and takes a snapshot of the view for scaling
     */
    private void beginScaleAt(float fx, float fy) {
        lastZoom = (float) getZoom();
        focusX = fx;
        focusY = fy;
        // An existing snapshot is reused when it is not marked stale and canvas rects exist.
        if (!needsSnapshot && cachedBitmap != null && this.canvasRects.size() > 0)
            return;
        try {
            // The lock is held across bitmap replacement and capture, so no other holder of it
            // sees cachedBitmap swapped or half drawn.
            mBitmapLock.lock();
            try {
                // The bitmap is replaced only when its size differs from the view. The old one
                // goes back to the shared image cache.
                if (cachedBitmap == null || cachedBitmap.getWidth() != viewWidth || cachedBitmap.getHeight() != viewHeight) {
                    // return the old bitmap to the cache and take one of the view's size
                    ImageCache cache = ImageCache.Holder.INSTANCE;
                    cache.addBitmap(cachedBitmap);
                    Bitmap newBitmap = cache.getBitmap(viewWidth, viewHeight);
                    if (newBitmap == null) {
                        // ARGB_8888 takes 4 bytes per pixel, so 1080 x 1920 is about 8.3 MB.
                        newBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                    }
                    cachedBitmap = newBitmap;
                }

                boolean success = captureSnapshot(cachedBitmap);
                if (success) {
                    // needsSnapshot is cleared only on success.
                    needsSnapshot = false;
                    // Records which canvas the snapshot shows.
                    this.currentCanvasId = getCurCanvasId();
                    if (this.canvasRects.size() == 0)
                        Log.e("DRAW", "Error, we got a snapshot, but rects are empty");
                } else {
                    Log.e("DRAW", "Error, couldn't take a snapshot");
                    bitmapCache.clear();
                }
            } finally {
                mBitmapLock.unlock();
            }

        } catch (Exception ex) {
        } catch (OutOfMemoryError e) {
            // Running out of memory during allocation or capture frees the bitmap cache.
            if (debugLog)
                logWrapperMessage(4, "No snapshot due to out of memory", boolToInt(true));
            else Log.e("PDFNet", "No snapshot due to out of memory");
            bitmapCache.clear();
        }
    }

    private void notifyDownloadFinished(long downloadedHandle) {
        try {
            DownloaderFinishedDownload(nativeHandle, downloadedHandle);
        } catch (Exception e) {
        }
    }

    private static byte[] readStreamBytes(InputStream stream) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Reads in 1 KiB chunks until end of stream. An empty stream yields an empty array, and
        // the stream is left open.
        while (true) {
            int read = stream.read(buffer);
            if (read == -1) {
                return output.toByteArray();
            }
            output.write(buffer, 0, read);
        }
    }

    private float getFindTextProgressValue() {
        return (float) GetFindTextProgress(nativeHandle);
    }

    private void releaseEdgeEffects() {
        // The field is read once, so the null check and the call see the same manager.
        PDFViewCtrl.ToolManager manager = toolManager;
        if (manager != null) {
            manager.onReleaseEdgeEffects();
        }
    }
}
