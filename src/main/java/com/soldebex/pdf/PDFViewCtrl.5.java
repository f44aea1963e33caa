package com.soldebex.pdf;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.OverScroller;
import com.soldebex.filters.SecondaryFileFilter;
import com.soldebex.sdf.Obj;
import com.soldebex.sdf.SDFDoc;
import java.text.Bidi;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * View that displays PDF documents rendered by the native PDFNet engine.
 */
public class PDFViewCtrl extends ViewGroup {

    private boolean docLocked;
    ToolManager toolManager;
    CopyOnWriteArrayList documentConversionListeners;
    CopyOnWriteArrayList documentLoadListeners;
    ArrayList thumbAsyncListeners;
    private ArrayList canvasSizeChangeListeners;
    Thread findTextThread;
    private ExternalAnnotManager externalAnnotManager;
    private Bitmap cachedBitmap;
    protected SecondaryFileFilter mDocumentConversionFilter;

    int pageOffsetX;
    int pageOffsetY;

    /**
     * Guards annotCache and annotRenderer in closeDoc, destroy and getAnnotationPainter.
     */
    final Lock renderLock = new ReentrantLock();

    // view dimensions
    int viewWidth = 0;
    int viewHeight = 0;
    int tilingRegionWidth = 0;
    int tilingRegionHeight = 0;
    int mEdgeOffsetX = 0;

    int cachedScrollX = 0; // a value used as the scroll range for horizontal scrolling

    int canvasScrollOffset = 0;
    int cachedCanvasScrollOffset = 0;

    /**
     * Serializes closeDoc and destroy.
     */
    private final Lock docMutex = new ReentrantLock();

    boolean canvasOffsetEnabled = false;

    private boolean undoRedoEnabled = false;
    private boolean annotationLayerEnabled = false;

    // incremented by one each time a document is closed
    int docModCount = 0;

    private android.graphics.Rect mTileRect = new android.graphics.Rect();

    // handler for rendering messages
    final ScrollTickHandler renderHandler = new ScrollTickHandler(this);

    // handler for text searching
    final FindTextHandler findTextHandler2 = new FindTextHandler(this);
    private boolean adjustScrollOnChange = true;

    private boolean isLayoutPending = false;
    boolean flingStopPending = false;

    private boolean needsLayout = false;

    // text search listener
    TextSearchListener textSearchListener = null;
    int textSearchCount = 0;

    // set when a running text search is cancelled
    boolean isScrollPending = false;
    boolean isZoomAnimating = false;
    CopyOnWriteArrayList pageChangeListeners = null;
    CopyOnWriteArrayList documentDownloadListeners = null;

    // view zoom limits
    private double minZoom = 0;
    /**
     * The default upper zoom bound is 500000.
     */
    private double maxZoom = 500 * 1000;

    // Used when the zoom limit mode is RELATIVE
    private ZoomLimitMode zoomLimitMode = ZoomLimitMode.NONE;
    /**
     * Both start at 1, because fitZoomDevice takes relativeMinZoom's initial value. executeAction
     * recomputes both.
     */
    double relativeMinZoom = 1, fitZoomDevice = relativeMinZoom;
    private double baseMinZoom = 1, baseMaxZoom = baseMinZoom;

    PagePresentationMode pagePresentationMode = PagePresentationMode.SINGLE;

    PasswordDialog pendingDialog;

    // pdf doc
    protected PDFDoc mDoc;

    AnnotCache annotCache;
    AnnotRenderer annotRenderer;

    private OverScroller scroller;
    OverScroller animScroller;

    private boolean continuousLayoutEnabled;
    PageLayout pageLayout;
    Downloader downloader;
    boolean isRightToLeft;

    CanvasController canvasController;

    // native handle of the viewer
    long nativeHandle;
    /**
     * Zero once destroy has released it. destroy frees it only when it is nonzero.
     */
    private long renderDataPtr;
    private long renderDataArg;

    /**
     * Recomputes the horizontal scroll range and the scroll offset of the
     * current canvas.
     */
    final void updateHorizontalScrollRange() {
        // Rebuilds mEdgeOffsetX, the value computeHorizontalScrollRange returns, and
        // canvasScrollOffset, the scroll position of the current canvas. Outside canvas-offset
        // mode, the completed paged result is also copied into cachedScrollX and
        // cachedCanvasScrollOffset, which the scroll range and getPageAtCenter read later.
        PagePresentationMode mode = getPagePresentationMode();
        int pageCount = getPageCount();
        int firstCanvasId = 0;
        // In canvas-offset mode, the range ends at the scroll offset of a canvas id past the last
        // page. Nothing is written to the cached fields, and the method returns here whether or
        // not the update was skipped.
        if (canvasOffsetEnabled) {
            if (!shouldSkipScrollRangeUpdate()) {
                // Padding the count moves the end id past the last canvas. FACING adds one more
                // when isEvenPage reports false and two more otherwise. FACING_COVER does the
                // opposite and also starts at canvas id -1, because the cover shifts the pairing
                // by one.
                pageCount++;
                if (mode == PagePresentationMode.FACING) {
                    if (!isEvenPage(pageCount)) {
                        pageCount++;
                    } else {
                        pageCount += 2;
                    }
                } else if (mode == PagePresentationMode.FACING_COVER) {
                    if (isEvenPage(pageCount)) {
                        pageCount++;
                    } else {
                        pageCount += 2;
                    }
                    firstCanvasId = -1;
                }
                canvasScrollOffset = getScrollOffsetForCanvasId(getCurCanvasId());
                // In right-to-left layout the far edge is the first canvas rather than the last,
                // so the edge offset is taken from firstCanvasId.
                mEdgeOffsetX = !isRightToLeft ? getScrollOffsetForCanvasId(pageCount)
                        : getScrollOffsetForCanvasId(firstCanvasId);
            }
            return;
        }
        // When the tiling region is not exactly one view wide, no paged range is computed. Both
        // offsets are zeroed, and the cached values keep whatever they held before.
        if (viewWidth != tilingRegionWidth) {
            mEdgeOffsetX = 0;
            canvasScrollOffset = 0;
            return;
        }
        int range;
        if (mode == PagePresentationMode.SINGLE) {
            // One view width per page plus the gaps between pages. With viewWidth 1000, 3 pages
            // and spacing 10, the range is 3000 + 10 * 2 = 3020.
            float pagesWidth = viewWidth * pageCount;
            float spacing = pageLayout.pageSpacing;
            range = (int) (pagesWidth + spacing * (pageCount - 1));
        } else {
            if (mode != PagePresentationMode.FACING) {
                if (mode != PagePresentationMode.FACING_COVER) {
                    // Other modes get no paged range. The current edge and canvas offsets are
                    // cached unchanged.
                    cachedScrollX = mEdgeOffsetX;
                    cachedCanvasScrollOffset = canvasScrollOffset;
                    return;
                }
                // The cover page takes a slot of its own, so one extra page is counted before
                // pairing.
                pageCount++;
            }
            // Pages are paired two per canvas. In FACING with 5 pages, ceil(2.5) = 3 canvases, so
            // width 1000 and spacing 10 give 3000 + 10 * 2 = 3020. In FACING_COVER, 4 pages become
            // 5 and give the same 3020.
            double halfCount = pageCount / 2.0;
            range = (int) (viewWidth * (int) Math.ceil(halfCount)
                    + pageLayout.pageSpacing * (int) (Math.ceil(halfCount) - 1.0));
        }
        mEdgeOffsetX = range;
        canvasScrollOffset = getScrollOffsetForCanvasId(getCurCanvasId());
        cachedScrollX = mEdgeOffsetX;
        cachedCanvasScrollOffset = canvasScrollOffset;
    }

    /**
     * Returns the canvas id at the horizontal center of the viewport, based on
     * the current scroll state.
     */
    final int getPageAtCenter() {
        // The cached canvas offset is used when the tiling region differs from the view width and
        // canvas offsets are off. Otherwise the live scroll x is used. Half the view width is then
        // added to sample the center.
        int ccf = tilingRegionWidth;
        if (ccf != viewWidth && !canvasOffsetEnabled) {
            ccf = cachedCanvasScrollOffset;
        } else {
            ccf = getScrollX();
        }
        ccf += (viewWidth / 2);
        ccf = getCanvasIdAtX(ccf);
        return ccf;
    }

    /**
     * Sets the viewer cache of the given document.
     *
     * @param doc             - SDF document
     * @param cacheSize       - Cache size
     * @param cache_thumbs    - Whether thumbnails are cached as well
     */
    public static void setViewerCache(SDFDoc doc, int cacheSize, boolean cache_thumbs) {
        // doc must be non-null, because its handle is read directly.
        SetViewerCache(doc.__GetHandle(), cacheSize, cache_thumbs);
    }

    public void addDocumentDownloadListener(DocumentDownloadListener l) {
        // Listener lists are created on first use. Duplicates are ignored.
        if (documentDownloadListeners == null) {
            documentDownloadListeners = new CopyOnWriteArrayList();
        }
        if (!documentDownloadListeners.contains(l)) {
            documentDownloadListeners.add(l);
        }
    }

    public void addDocumentLoadListener(DocumentLoadListener l) {
        if (documentLoadListeners == null) {
            documentLoadListeners = new CopyOnWriteArrayList();
        }
        if (!documentLoadListeners.contains(l)) {
            documentLoadListeners.add(l);
        }
    }

    public void addOnCanvasSizeChangeListener(PDFViewCtrl.OnCanvasSizeChangeListener l) {
        if (canvasSizeChangeListeners == null) {
            canvasSizeChangeListeners = new ArrayList();
        }
        if (!canvasSizeChangeListeners.contains(l)) {
            canvasSizeChangeListeners.add(l);
        }
    }

    public void addPageChangeListener(PageChangeListener l) {
        if (pageChangeListeners == null) {
            pageChangeListeners = new CopyOnWriteArrayList();
        }
        // Unlike the other add methods, this one does not check for duplicates, so the same
        // listener can be registered more than once.
        pageChangeListeners.add(l);
    }

    public void addThumbAsyncListener(ThumbAsyncListener l) {
        if (thumbAsyncListeners == null) {
            thumbAsyncListeners = new ArrayList();
        }
        if (!thumbAsyncListeners.contains(l)) {
            thumbAsyncListeners.add(l);
        }
    }

    public void addUniversalDocumentConversionListener(PDFViewCtrl.UniversalDocumentConversionListener l) {
        if (documentConversionListeners == null) {
            documentConversionListeners = new CopyOnWriteArrayList();
        }
        if (!documentConversionListeners.contains(l)) {
            documentConversionListeners.add(l);
        }
    }


    /**
     * Determines if the next page can be navigated to from the current page
     *
     * @return <B>true</B> if some next page exists, <B>false</B> otherwise
     */
    public boolean canGotoNextPage() {
        return canMoveToPage(getCurrentPage(), true);
    }

    /**
     * Determines if the previous page can be navigated to from the current page
     *
     * @return <B>true</B> if some previous page exists, <B>false</B> otherwise
     */
    public boolean canGotoPreviousPage() {
        return canMoveToPage(getCurrentPage(), false);
    }


    @Override
    public boolean canScrollHorizontally(int direction) {
        int offset = computeHorizontalScrollOffset();
        if (offset != 1) {
            return super.canScrollHorizontally(direction);
        }
        int range = computeHorizontalScrollRange()
                - computeHorizontalScrollExtent();
        // When the range equals the extent, there is nothing to scroll in either direction.
        if (range == 0) {
            return false;
        }
        if (direction < 0) {
            return offset > 1;
        } else {
            return offset < range - 1;
        }
    }

    /**
     * Cancels all pending requests for thumbnails.
     */
    public void cancelAllThumbRequests() {
        if (nativeHandle != 0) {
            CancelAllThumbRequests(nativeHandle);
        }
    }

    /**
     * Cancels the text search operation if a text search is currently running
     */
    public void cancelFindText() {
        // Uses the same monitor findText uses to change textSearchCount. Nothing happens when no
        // search has been started.
        synchronized (this) {
            if (textSearchCount > 0) {
                if (findTextThread != null) {
                    findTextThread.interrupt();
                }
                // Queued search messages are removed so none posted before the cancel are handled
                // after it.
                findTextHandler2.removeMessages(0);
                CancelFindText(nativeHandle);
                isScrollPending = true;
            }
        }
    }

    /**
     * Cancels the rendering process.
     * <p>
     * See also {@link #cancelRenderingAsync()}
     */
    public void cancelRendering() {
        // Queued render messages are dropped before the native cancel. Exceptions from the native
        // call are ignored.
        renderHandler.removeMessages(0);
        if (nativeHandle != 0) {
            try {
                CancelRendering(nativeHandle);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Cancels the rendering process asynchronously.
     * <p>
     * See also {@link #cancelRendering()}
     */
    public void cancelRenderingAsync() {
        renderHandler.removeMessages(0);
        if (nativeHandle != 0) {
            try {
                CancelRenderingAsync(nativeHandle);
            } catch (Exception e) {

            }
        }
    }

    public void clearSelection() {
        ClearSelection(nativeHandle);
    }

    /**
     * Empties the thumbnail cache.
     */
    public void clearThumbCache() {
        ClearThumbCache(nativeHandle);
    }

    /**
     * Closes the currently open PDF document. This method does nothing if no
     * document is currently opened.
     */
    public void closeDoc() {
        // The document mutex serializes this with destroy.
        docMutex.lock();
        try {
            // Returns only when there is neither a document nor a current canvas.
            if (mDoc == null && canvasController.current == null) {
                return;
            }
            resetDocument();


            // The render lock keeps the annotation cache from being cleared while a reader holds
            // it.
            renderLock.lock();
            try {
                annotCache.clear();
                annotRenderer.release();
            } finally {
                renderLock.unlock();
            }

            CloseDoc(nativeHandle);
            // Increased only after the native close returns.
            docModCount++;

            canvasController.reset();
            mDoc = null;

            resetDocument();

            if (mDoc != null) {
                needsLayout = true;
                requestLayout();
            }
        } finally {
            docMutex.unlock();
        }
    }

    public void closeTool() {
        if (toolManager != null) {
            toolManager.onClose();
        }
    }

    @Override
    protected int computeHorizontalScrollRange() {
        // In canvas-offset mode the range is the edge offset computed by
        // updateHorizontalScrollRange.
        if (canvasOffsetEnabled) {
            return mEdgeOffsetX;
        }
        // Paged (non-continuous) modes use the cached range when the tiling region is one view
        // wide or the layout scrolls vertically. Otherwise the range is the tiling region width.
        boolean useCachedRange = continuousLayoutEnabled
                && !isContinuousPagePresentationMode(pagePresentationMode)
                && (viewWidth == tilingRegionWidth || pageLayout.verticalScroll);
        if (useCachedRange) {
            return cachedScrollX;
        }
        return tilingRegionWidth;
    }

    @Override
    public void computeScroll() {
        // While the animation scroller runs, it alone drives scrolling. The early return stops the
        // fling scroller from advancing in the same frame.
        if (animScroller.computeScrollOffset()) {
            // The current page is the canvas under the horizontal center of the view.
            pageLayout.page = getCanvasIdAtX(animScroller.getCurrX() + (viewWidth / 2));
            if (tilingRegionWidth > viewWidth) {
                pageLayout.page = pageLayout.facing ? pageLayout.resolveFacingPage(pageLayout.page)
                        : pageLayout.resolveSinglePage(pageLayout.page);
            }
            // Clamps to 1..page count. With 10 pages, a computed 12 becomes 10 and 0 becomes 1.
            pageLayout.page = Math.max(1, Math.min(pageLayout.page, getPageCount()));
            if (pageLayout.notifyPageChange) {
                if (!pageLayout.trackPageChange
                        || (pageLayout.page != pageLayout.lastPage)) {
                    if (pageLayout.renderOnScroll) {
                        SetCurrentPage(nativeHandle, pageLayout.page);
                        requestRendering();
                    }
                }
            }
            super.scrollTo(animScroller.getCurrX(), animScroller.getCurrY());
            invalidateCanvasOffsets();
            return;
        }
        // This stays true only when no scroller moved in this frame. onFlingStop then fires once,
        // after the fling has fully settled.
        boolean trackTextScroller = true;
        if (pageLayout.pendingGoTo != -1) {
            goToPage(pageLayout.goToTarget);
        }
        if (!adjustScrollOnChange) {
            if (scroller.computeScrollOffset()) {
                int dx = scroller.getCurrX() - getScrollX();
                int dy = scroller.getCurrY() - getScrollY();
                if (dx != 0 || dy != 0) {
                    scrollBy(dx, dy);
                }
                trackTextScroller = false;
            }
        } else {
            if (scroller.computeScrollOffset()) {
                int offst = 0;
                // While sliding, the scroller works relative to the current canvas, so that
                // canvas's offset is added to get the absolute scroll x.
                if (isSlidingActive()) {
                    if (canvasOffsetEnabled) {
                        canvasScrollOffset = getScrollOffsetForCanvasId(getCurCanvasId());
                    }
                    offst = canvasScrollOffset;
                }
                super.scrollTo(scroller.getCurrX() + offst, scroller.getCurrY());
                invalidateCanvasOffsets();
                trackTextScroller = false;
            }
        }
        if (flingStopPending && trackTextScroller) {
            flingStopPending = false;
            onFlingStop();
        }
    }

    @Override
    protected int computeVerticalScrollRange() {
        // In the same paged layout with vertical scrolling, the range is one view height.
        boolean usePageHeight = continuousLayoutEnabled
                && !isContinuousPagePresentationMode(pagePresentationMode)
                && pageLayout.verticalScroll;
        if (usePageHeight) {
            return viewHeight;
        }
        return tilingRegionHeight;
    }

    /**
     * Converts a point on the tiling region canvas to a page point
     *
     * @param x - the x-coordinate of the tiling region canvas
     * @param y - the y-coordinate of the tiling region canvas
     * @return the page point (in index 0 and 1 of the array, respectively).
     */
    public double[] convCanvasPtToPagePt(double x, double y) {
        return ConvCanvasPtToPagePt(nativeHandle, x, y, -1);
    }

    /**
     * Converts a point on the tiling region canvas to the point on the specified page
     *
     * @param x       - the x-coordinate of the tiling region canvas
     * @param y       - the y-coordinate of the tiling region canvas
     * @param pageNum - the 1-based page number
     * @return the page point (in index 0 and 1 of the array, respectively).
     */
    public double[] convCanvasPtToPagePt(double x, double y, int pageNum) {
        return ConvCanvasPtToPagePt(nativeHandle, x, y, pageNum);
    }

    /**
     * Converts a point on the tiling region canvas to the point on the screen
     *
     * @param x - the x position of the tiling region
     * @param y - the y position of the tiling region
     * @return the screen points corresponding to the input tiling region point (in index
     * 0 and 1 of the array, respectively).
     */
    public double[] convCanvasPtToScreenPt(double x, double y) {
        return ConvCanvasPtToScreenPt(nativeHandle, x, y);
    }

    /**
     * Converts a point on the tiling region canvas to the point on the screen,
     * given a page number
     *
     * @param x       - the x position of the tiling region
     * @param y       - the y position of the tiling region
     * @param pageNum - the 1-based page number
     * @return the screen points corresponding to the input tiling region point (in index
     * 0 and 1 of the array, respectively).
     */
    public double[] convCanvasPtToScreenPt(double x, double y, int pageNum) {
        return ConvCanvasPtToScreenPt(nativeHandle, x, y, pageNum);
    }

    /**
     * Converts a horizontally scrolling point to a page point
     *
     * @param x       - a point on the screen when the canvas is scrolling horizontally
     * @param y       - a point on the screen when the canvas is scrolling horizontally
     * @param page_num - the 1-based index of the page number from which the screen point was taken
     * @return the page points corresponding to the input screen point (in
     * index 0 and 1 of the array, respectively).
     */
    public double[] convHorizontalScrollingPtToPagePt(double x, double y, int page_num) {
        int vc = getCanvasIdForPage(page_num);
        double tx = x;
        double ty = y;
        // In paged layout the point is made relative to its own canvas's scroll offset instead of
        // the live scroll x. This keeps the conversion correct for pages other than the one in
        // view.
        double sx = !isContinuousPagePresentationMode(pagePresentationMode) &&
                (viewWidth == tilingRegionWidth || pageLayout.verticalScroll) ? getScrollOffsetForCanvasId(vc) : getScrollX();
        tx -= sx;
        double sy = getScrollY();
        ty -= sy;
        double[] pt = convScreenPtToPagePt(tx, ty, page_num);
        return pt;
    }

    /**
     * Converts a page point to a point on the tiling region
     *
     * @param x       - the x-coordinate of the point on the page
     * @param y       - the y-coordinate of the point on the page
     * @return the canvas points corresponding to the input point on page
     * (in index 0 and 1 of the array, respectively).
     */
    public double[] convPagePtToCanvasPt(double x, double y) {
        return ConvPagePtToCanvasPt(nativeHandle, x, y, -1);
    }

    /**
     * Converts a point on the page to a point on the tiling region
     *
     * @param x       - the x-coordinate of the point on the page
     * @param y       - the y-coordinate of the point on the page
     * @param pageNum - the 1-based page number from which the point is taken
     * @return the canvas points corresponding to the input point on page
     * (in index 0 and 1 of the array, respectively).
     */
    public double[] convPagePtToCanvasPt(double x, double y, int pageNum) {
        return ConvPagePtToCanvasPt(nativeHandle, x, y, pageNum);
    }

    /**
     * Converts a point on a given page to a point on the screen when the canvas scroll horizontally
     *
     * @param x       - the x-coordinate of the point on page
     * @param y       - the y-coordinate of the point on page
     * @param pageNum - the 1-based page number from which the point is taken
     * @return the screen points corresponding to the input point on page
     * (in index 0 and 1 of the array, respectively).
     * @deprecated typographical error.
     * @see #convPagePtToHorizontalScrollingPt(double, double, int)
     */
    @Deprecated
    public double[] convPagePtToHorizonalScrollingPt(double x, double y, int pageNum) {
        return convPagePtToHorizontalScrollingPt(x, y, pageNum);
    }

    /**
     * Converts a point on a given page to a point on the screen when the canvas scroll horizontally
     *
     * @param x       - the x-coordinate of the point on page
     * @param y       - the y-coordinate of the point on page
     * @param pageNum - the 1-based page number from which the point is taken
     * @return the screen points corresponding to the input point on page
     * (in index 0 and 1 of the array, respectively).
     */
    public double[] convPagePtToHorizontalScrollingPt(double x, double y, int pageNum) {
        int vc = getCanvasIdForPage(pageNum);
        // The screen point from the native conversion is shifted in place, and that same array is
        // returned.
        double[] pt = convPagePtToScreenPt(x, y, pageNum);

        if (isContinuousPagePresentationMode(pagePresentationMode)) {
            pt[0] += getScrollX();
            pt[1] += getScrollY();
        } else {
            if (viewWidth != tilingRegionWidth && !pageLayout.verticalScroll) {
                pt[0] += getScrollX();
                pt[1] += getScrollY();
            } else {
                // The inverse of convHorizontalScrollingPtToPagePt: in paged layout, x is offset
                // by the page's own canvas position.
                pt[0] += getScrollOffsetForCanvasId(vc);
                pt[1] += (getScrollY());
            }
        }
        return pt;
    }

    /**
     * Converts a point on the given page to the screen
     *
     * @param x       - the x position on the page
     * @param y       - the y position on the page
     * @param pageNum - the 1-based page number
     * @return the screen points corresponding to the input page point (in index
     * 0 and 1 of the array, respectively).
     */
    public double[] convPagePtToScreenPt(double x, double y, int pageNum) {
        return ConvPagePtToScreenPt(nativeHandle, x, y, pageNum);
    }

    /**
     * Converts a point on the screen to a point on the tiling region
     *
     * @param x - the x-coordinate on the screen
     * @param y - the y-coordinate on the screen
     * @return the tiling region points corresponding to the input screen point (in
     * index 0 and 1 of the array, respectively).
     */
    public double[] convScreenPtToCanvasPt(double x, double y) {
        return ConvScreenPtToCanvasPt(nativeHandle, x, y);
    }

    /**
     * Converts a point on the screen into a point on the tiling region
     *
     * @param x       - the x-coordinate on the screen
     * @param y       - the y-coordinate on the screen
     * @param pageNum - the 1-based index of the page number from which the screen point was taken
     * @return the tiling region points corresponding to the input screen point
     * (in index 0 and 1 of the array, respectively).
     */
    public double[] convScreenPtToCanvasPt(double x, double y, int pageNum) {
        return ConvScreenPtToCanvasPt(nativeHandle, x, y, pageNum);
    }

    /**
     * Converts a point on the screen into a page point
     *
     * @param x - a point on the screen
     * @param y - a point on the screen
     * @return the page points corresponding to the input screen point (in
     * index 0 and 1 of the array, respectively).
     */
    public double[] convScreenPtToPagePt(double x, double y) {
        return ConvScreenPtToPagePt(nativeHandle, x, y, -1);
    }

    /**
     * Converts a point on the screen into a page point
     *
     * @param x       - a point on the screen
     * @param y       - a point on the screen
     * @param pageNum - the 1-based index of the page number from which the screen point was taken
     * @return the page points corresponding to the input screen point (in
     * index 0 and 1 of the array, respectively).
     */
    public double[] convScreenPtToPagePt(double x, double y, int pageNum) {
        return ConvScreenPtToPagePt(nativeHandle, x, y, pageNum);
    }

    /**
     * Closes the document and releases the native resources held by this view.
     */
    public void destroy() {
        // A zero handle means destroy already ran, so repeated calls, including the one from
        // finalize, return at once.
        if (nativeHandle == 0)
            return;

        // clear bitmap pools
        ImageCache imageCache = ImageCache.Holder.INSTANCE;
        // The image cache is disabled while it is cleared and enabled again right after.
        imageCache.setEnabled(false);
        imageCache.clear();

        RectCache rectCache = RectCache.Holder.INSTANCE;
        rectCache.clear();

        // re-enable the cache
        imageCache.setEnabled(true);

        if (toolManager != null) {
            toolManager.onDestroy();
        }

        // The document mutex is held for the whole teardown, so closeDoc cannot run at the same
        // time.
        docMutex.lock();
        try {

            try {
                if (pendingDialog != null && pendingDialog.isShowing()) {
                    pendingDialog.dismiss();
                }
            } catch (Exception e) {
            }

            pause();


            // Annotation state is released under the render lock before the native document is
            // closed.
            renderLock.lock();
            try {
                annotCache.clear();
                annotRenderer.release();
            } finally {
                renderLock.unlock();
            }
            CloseDoc(nativeHandle);
            mDoc = null;

            pause();

            if (nativeHandle != 0) {
                try {
                    // The handle is reset only if Destroy did not throw, so a failed destroy can
                    // be retried.
                    Destroy(nativeHandle);
                    nativeHandle = 0;
                } catch (Exception e) {

                }
            }

            removeAllCallbacks();

            if (renderDataPtr != 0) {
                try {
                    // Render data is freed after the native view is destroyed and is zeroed only
                    // on success.
                    DestroyRenderData(renderDataPtr, 0L, 0L, 0L, 0L, 0L, renderDataArg);
                    renderDataPtr = 0;
                } catch (Exception e) {

                }
            }
            if (mDocumentConversionFilter != null) {
                mDocumentConversionFilter.close();
                mDocumentConversionFilter = null;
            }
        } catch (Exception e) {
            // Exceptions are logged only when they carry a message. The mutex is always released.
            if (e.getMessage() != null) {
                Log.e("PDFNet", e.getMessage());
            }
        } finally {
            docMutex.unlock();
        }
    }

    /**
     * Locks the document for exclusive access. Every call must be matched by
     * a call to {@link #docUnlock()}.
     *
     * @param lockUndoRedo when true, rendering is requested again once the
     *                     document is unlocked
     */
    public void docLock(boolean lockUndoRedo) {
        // Remembers whether docUnlock must request rendering again. A later lock call overwrites
        // this flag.
        this.docLocked = lockUndoRedo;
        DocLock(nativeHandle, lockUndoRedo);
    }

    /**
     * Locks the document for read-only access. Every call must be matched by
     * a call to {@link #docUnlockRead()}.
     */
    public void docLockRead() {
        DocLockRead(nativeHandle);
    }

    /**
     * Tries to lock the document for exclusive access.
     *
     * @param busyWaitMs Milliseconds to wait if it is not possible to lock the
     *                   document immediately.
     * @return true if the lock was acquired, false otherwise
     */
    public boolean docTryLock(int busyWaitMs) {
        return DocTryLock(nativeHandle, busyWaitMs);
    }

    /**
     * Tries to lock the document for read access.
     *
     * @param busyWaitMs Milliseconds to wait if it is not possible to lock the
     *                   document immediately.
     * @return true if the lock was acquired, false otherwise
     */
    public boolean docTryLockRead(int busyWaitMs) {
        return DocTryLockRead(nativeHandle, busyWaitMs);
    }

    /**
     * Unlocks the document.
     *
     * @return true if successfully unlocked; false if unlocking failed
     */
    public boolean docUnlock() {
        try {
            DocUnlock(nativeHandle);
            // Rendering is requested only once, and only after a lock taken with lockUndoRedo
            // true.
            if (docLocked) {
                docLocked = false;
                requestRendering();
            }
            return true;
        } catch (Exception e) {
            // A native failure is reported as false instead of being thrown.
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Unlocks the document after read-only access.
     *
     * @return true if successfully unlocked; false if unlocking failed
     */
    public boolean docUnlockRead() {
        try {
            DocUnlockRead(nativeHandle);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Enable the annotation layer
     */
    public void enableAnnotationLayer() {
        EnableFloatingAnnotTiles(nativeHandle, renderDataPtr, 33);
        // The flag is set only after the native call returns, so it stays false if that call
        // throws.
        annotationLayerEnabled = true;
    }

    /**
     * Enables the external annotation manager of the given type.
     *
     * @param type - Type of external annotation manager
     * @return An ExternalAnnotManager object.
     */
    public ExternalAnnotManager enableExternalAnnotManager(String type) {
        ExternalAnnotManager instance = new ExternalAnnotManager(GetExternalAnnotManager(nativeHandle, type));
        externalAnnotManager = instance;
        return instance;
    }
    /**
     * Enable undo/redo for the document.
     */
    public void enableUndoRedo() {
        EnableUndoRedo(nativeHandle);
        undoRedoEnabled = true;
    }

    /**
     * Execute the given action and update the view accordingly
     *
     * @param action Action to execute
     */
    public void executeAction(Action action) {
        executeAction(new ActionParameter(action));
    }

    /**
     * Execute the given action parameter and update the view accordingly
     *
     * @param ap ActionParameter to execute
     */
    public void executeAction(ActionParameter ap) {
        int page = getCurrentPage();
        Obj obj = ap.getAction().getSDFObj();
        HashSet<Obj> objSet = new HashSet<Obj>();

        double oldZoom = getZoom();
        ExecuteAction(nativeHandle, ap.handle);
        // The action runs before this check. When the chain fails the check, the method returns
        // without restoring the page, zoom or scroll position.
        if (!isActionChainValid(obj, objSet)) {
            return;
        }

        double newZoom = oldZoom;
        // In canvas-offset mode the zoom from before the action is kept. Otherwise the zoom the
        // action produced is read back and then clamped.
        if (!canvasOffsetEnabled) {
            newZoom = getZoom();
        }

        // Keep same screen position
        int[] pageArray = GetVisiblePages(nativeHandle);
        int page2 = -1;
        if (pageArray.length > 0)
            page2 = pageArray[0];
        double page2_x = 0, page2_y = 0;
        if (page2 > 0) {
            double[] pagePt = convScreenPtToPagePt(0, 0, page2);
            page2_x = pagePt[0];
            page2_y = pagePt[1];
        }

        // Keep same page number
        int page1 = getCurrentPage();
        if (page1 != page) {
            setCurrentPage(page1);
        }
        // In RELATIVE mode the limits are scaled by a base value. For example, minZoom 0.5 with
        // relativeMinZoom 2 gives an effective minimum of 1.0. Outside canvas-offset mode, maxZoom
        // is scaled by fitZoomDevice.
        double minZoom = this.minZoom;
        if (zoomLimitMode == ZoomLimitMode.RELATIVE) {
            if (!canvasOffsetEnabled) {
                minZoom *= relativeMinZoom;
            } else {
                minZoom *= baseMinZoom;
            }
        }
        double maxZoom = this.maxZoom;
        if (zoomLimitMode == ZoomLimitMode.RELATIVE) {
            if (!canvasOffsetEnabled) {
                maxZoom *= fitZoomDevice;
            } else {
                maxZoom *= baseMaxZoom;
            }
        }

        // Keep zoom within limits
        if (newZoom < minZoom) {
            newZoom = minZoom;
        } else if (newZoom > maxZoom) {
            newZoom = maxZoom;
        }
        setZoom(newZoom);
        if (page2 > 0) {
            double[] pagePt = convPagePtToScreenPt(page2_x, page2_y, page2);
            double page3_x = pagePt[0];
            double page3_y = pagePt[1];

            int dest_x = (int) page3_x + getCenteredX();
            int dest_y = (int) page3_y + getCenteredY();

            scrollTo(dest_x, dest_y);
        }
        // The relative base and the device-fit zoom are refreshed after every action, so the next
        // clamp uses the zoom limits of the new layout.
        relativeMinZoom = getBaseZoom();
        fitZoomDevice = clampZoom(relativeMinZoom);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // destroy does nothing if the native handle is already zero.
        destroy();
    }

    /**
     * Find the given text, starting from the current page.
     *
     * @see #findText(String, boolean, boolean, boolean, boolean, int)
     */
    public void findText(String searchText, boolean matchCase,
                         boolean wholeWord, boolean searchUp, boolean searchPages) {
        findText(searchText, matchCase, wholeWord, searchUp, searchPages, -1);
    }

    /**
     * Find the given text
     *
     * @param searchText    - The phrase to search
     * @param matchCase     - Whether the search should be case sensitive (or not)
     * @param wholeWord     - Whether the search should match the entire word (or not)
     * @param searchUp      - Whether the search should be backwards
     * @param searchPages   - additional search flag passed to the search engine
     * @param startingPage  - The 1-based page number of where to begin the
     *                      search. If set to -1, then the search will begin from
     *                      the current page.
     */
    public void findText(String searchText, boolean matchCase,
                         boolean wholeWord, boolean searchUp, boolean searchPages, int startingPage) {
        // Convert the text string into the logical (instead of visual) order since findText works in this order only.
        StringBuilder textBuilder = new StringBuilder(searchText);

        // Check if the input need to be reordered according to Bidi algorithm.
        char[] array = searchText.toCharArray();
        // Text that needs no bidirectional handling is passed on exactly as given.
        if (Bidi.requiresBidi(array, 0, searchText.length())) {
            textBuilder.setLength(0);
            Bidi bidi = new Bidi(searchText, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
            // Run order is kept. Only the characters inside runs with an odd (right-to-left)
            // embedding level are reversed. For example, a right-to-left run stored as "abc" is
            // appended as "cba".
            for (int i = 0; i < bidi.getRunCount(); i++) {
                String tempStr = searchText.substring(bidi.getRunStart(i), bidi.getRunLimit(i));
                if (bidi.getRunLevel(i) % 2 == Bidi.DIRECTION_RIGHT_TO_LEFT) {
                    StringBuffer tmp = new StringBuffer(tempStr);
                    textBuilder.append(tmp.reverse().toString());
                } else {
                    textBuilder.append(tempStr);
                }
            }
        }
        searchText = textBuilder.toString();
        // Any running search is cancelled before the counter is incremented, so cancelFindText
        // only acts on the earlier search.
        cancelFindText();
        // With no document, the listener gets an end event with INVALID_INPUT and no matching
        // start event.
        if (mDoc == null) {
            if (textSearchListener != null) {
                textSearchListener.onTextSearchEnd(TextSearchResult.INVALID_INPUT);
            }
            return;
        }
        // Incremented under the same monitor that cancelFindText reads it with.
        synchronized (this) {
            textSearchCount++;
        }
        if (textSearchListener != null) {
            textSearchListener.onTextSearchStart();
        }

        // The helper thread is started before the native asynchronous search is issued.
        findTextThread = new Thread(new FindTextRunnable(this));
        findTextThread.start();

        try {
            FindTextAsync(nativeHandle, searchText, matchCase, wholeWord, searchUp,
                    searchPages, startingPage);
        } catch (Exception ex) {
            synchronized (this) {
                isZoomAnimating = searchPages;
            }
        }
    }

    public long[] getAllCanvasPixelSizes() {
        return GetAllCanvasPixelSizes(nativeHandle);
    }

    public int getAnnotTypeUnder(double pageX, double pageY) {
        try {
            return GetAnnotTypeUnder(nativeHandle, pageX, pageY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On a native failure the fixed value 28 is returned instead of an exception.
        return 28;
    }

    public Annot getAnnotationAt(int screenX, int screenY) {
        return getAnnotationAt(screenX, screenY, 15, 7);
    }

    public Annot getAnnotationAt(int screenX, int screenY, double border_tol_x,
                                 double border_tol_y) {
        // Returns null when no document is open or the native lookup throws.
        if (mDoc == null) {
            return null;
        }
        // Tolerances are given in dp and converted to pixels. The defaults are 15 by 7 dp.
        border_tol_x = dpToPx((float) border_tol_x);
        border_tol_y = dpToPx((float) border_tol_y);
        try {
            long h = GetAnnotationAt(nativeHandle, screenX, screenY,
                    border_tol_x, border_tol_y);
            Annot annot = new Annot(h, this);
            return annot;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns the annotations found within the given region.
     */
    public ArrayList getAnnotationListAt(int screenX1, int screenY1,
                                         int screenX2, int screenY2) {
        // Never returns null. If the native call fails, the list is empty.
        ArrayList annotList = new ArrayList();
        try {
            long[] h = GetAnnotationListAt(nativeHandle, screenX1,
                    screenY1, screenX2, screenY2);
            for (long l : h) {
                Annot annot = new Annot(l, this);
                annotList.add(annot);
            }
        } catch (Exception e) {
        }
        return annotList;
    }

    /**
     * Returns a {@link CurvePainter} for the given annotation.
     *
     * @param pageNum - The page number
     * @param annotId - The id of the annotation
     * @return The {@link CurvePainter} of the annotation, or null if none is available.
     */
    public CurvePainter getAnnotationPainter(int pageNum, long annotId) {

        // The same lock is held by closeDoc and destroy while they clear annotCache. A cache entry
        // therefore cannot be cleared while its curve is being copied into a new painter.
        renderLock.lock();

        try {
            AnnotEntry annotEntry = annotCache.get(pageNum, annotId, 1);
            // Returns null when the entry is missing or has no curve.
            if (annotEntry != null && annotEntry.curve != null) {
                CurvePainter eraseCurve = CurvePainter.create(annotEntry.curve);
                return eraseCurve;
            }
        } finally {
            renderLock.unlock();
        }
        return null;
    }
}
