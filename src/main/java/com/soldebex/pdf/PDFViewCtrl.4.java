package com.soldebex.pdf;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Build;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.ViewGroup;
import android.widget.OverScroller;

import com.soldebex.common.PDFNetException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PDFViewCtrl extends ViewGroup {
    static final String className = PDFViewCtrl.class.getName();

    private static boolean debugEnabled = PDFViewCtrl.debugDraw || PDFViewCtrl.debugLog;

    boolean downloadOpened;
    boolean downloadUpdated;
    boolean isDownloading;

    private ExternalAnnotManager externalAnnotManager;

    private Bitmap cachedBitmap;

    int savedScrollX;
    int savedScrollY;

    final Lock renderLock = new ReentrantLock();

    // store last known view width and height
    int viewWidth = 0;
    int viewHeight = 0;
    // tiling region size
    int tilingRegionWidth = 0;
    int tilingRegionHeight = 0;
    int canvasScrollOffset = 0;
    private RectF visibleRect = new RectF();
    private RectF pageRect = new RectF();

    /**
     * Map between page number and its rect on screen
     */
    private SparseArray leftPageRects = new SparseArray<>();

    boolean canvasOffsetEnabled = false;
    // retrieve the canvas scroll offset for requested canvas id
    SparseIntArray canvasIdToScrollStart = new SparseIntArray();
    SparseIntArray canvasIdToScrollEnd = new SparseIntArray();

    private boolean needsRelayout = false;

    final PageCanvasHandler pageHandler = new PageCanvasHandler(this);
    private final DocumentLoadHandler layoutHandler = new DocumentLoadHandler(this);
    final PageChangeHandler mRenderHandler = new PageChangeHandler(this);
    final ScrollHandler scrollHandler = new ScrollHandler(this);
    private final LongPressHandler renderHandler2 = new LongPressHandler(this);
    private final ZoomHandler zoomHandler = new ZoomHandler(this);
    private final TapHandler tapHandler = new TapHandler(this);
    private final FlingHandler flingHandler = new FlingHandler(this);
    final TextSearchHandler findTextHandler = new TextSearchHandler(this);
    final DownloadEventHandler annotHandler = new DownloadEventHandler(this);
    final ErrorReportHandler linkHandler = new ErrorReportHandler(this);
    final ToolHandler toolHandler = new ToolHandler(this);
    final ActionHandler animationHandler = new ActionHandler(this);
    final FindTextHandler findTextHandler2 = new FindTextHandler(this);

    private int mState;

    private boolean slidingEnabled = false;
    private boolean isLayoutPending = false;

    boolean flingStopPending = false;
    boolean renderPending = false;
    boolean isZoomPending = false;
    boolean isFlinging = false;
    boolean isScrollPending = false;
    boolean isZoomAnimating = false;
    CopyOnWriteArrayList documentDownloadListeners = null;

    boolean hasDoc = false;
    double relativeMinZoom = 1.0;
    double fitZoomDevice = relativeMinZoom;

    private PageViewMode lastViewMode = PageViewMode.NOT_DEFINED;
    private PageViewMode refViewMode;

    // the scale last time we applied zoom
    private float zoomBeforeScale;
    // the screen coordinates where zooming happens
    private float anchorScreenX;
    private float anchorScreenY;
    // the canvas coordinates where zooming happens
    private float anchorCanvasX;
    private float anchorCanvasY;
    // the page number where zooming happens
    private int anchorPageNumber;
    // the coordinates on a page where zooming happens
    private float anchorPageX;
    private float anchorPageY;
    // the current page
    private int anchorPage;

    PagePresentationMode pagePresentationMode = PagePresentationMode.SINGLE;

    private ArrayList canvasSizeChangeListeners;

    /**
     * The document being rendered
     */
    protected PDFDoc mDoc;

    AnnotCache annotCache;
    AnnotRenderer pageCache;

    private OverScroller scroller;
    OverScroller animScroller;

    PageLayout pageLayout;

    Downloader downloader;

    int pageCountCache;

    boolean isRightToLeft;

    PageCanvasController canvasController;

    long nativeHandle;

    /**
     * Sets the current page and scrolls the canvas to the position kept for it.
     */
    private void moveToPage(int page) {
        setCurrentPage(page);
        pageLayout.targetPage = page;
        pageLayout.setSlidingCanvasId(-1);
        pageLayout.updateCanvasIds();
        if (canvasOffsetEnabled) {
            int maxScrollX = tilingRegionWidth - viewWidth;
            int maxScrollY = Math.max(0, getRectsBottom(getPageRectsForCanvas(pageLayout.targetCanvasId)) - viewHeight);
            if (isRightToLeft) {
                // Stepping back to an earlier canvas starts at its bottom-right end, and stepping
                // forward starts at its top-left. In right-to-left order the horizontal edge is
                // swapped.
                if (pageLayout.lastCanvasId > pageLayout.targetCanvasId) {
                    scrollTo(0, maxScrollY);
                } else if (pageLayout.lastCanvasId < pageLayout.targetCanvasId) {
                    scrollTo(maxScrollX, 0);
                }
            } else if (pageLayout.lastCanvasId > pageLayout.targetCanvasId) {
                scrollTo(maxScrollX, maxScrollY);
            } else if (pageLayout.lastCanvasId < pageLayout.targetCanvasId) {
                scrollTo(0, 0);
            }
            // Integer.MIN_VALUE is the "no saved position" sentinel for this canvas.
            int savedY = canvasIdToScrollEnd.get(pageLayout.targetCanvasId, Integer.MIN_VALUE);
            int scrollX;
            if (pageLayout.lastCanvasId != pageLayout.targetCanvasId) {
                // On a canvas change with no saved position, the edge scroll above is kept.
                if (savedY == Integer.MIN_VALUE) {
                    return;
                }
                scrollX = getRoundedHScrollPos();
            } else {
                if (!pageLayout.restoreScroll) {
                    return;
                }
                // The restore is one-shot: the flag is cleared before it is used.
                pageLayout.restoreScroll = false;
                if (savedY == Integer.MIN_VALUE) {
                    int canvasId = getCanvasIdForPage(pageLayout.lastCanvasId);
                    int scrollY = pageLayout.lastVisiblePage < canvasId ? 0 : maxScrollY;
                    // lastScrollX is absolute. Subtracting the offset of the last canvas makes it
                    // local to that canvas.
                    scrollTo(pageLayout.lastScrollX - getScrollOffsetForCanvasId(pageLayout.lastCanvasId), scrollY);
                    return;
                }
                scrollX = pageLayout.lastScrollX - getScrollOffsetForCanvasId(pageLayout.lastCanvasId);
            }
            scrollTo(scrollX, savedY);
            return;
        }
    }

    private void updateDownloaderThumb(long docHandle, int pageNum, int thumbId) {
        try {
            // Failures of the downloader update are ignored.
            DownloaderUpdateThumb(nativeHandle, docHandle, pageNum, thumbId);
        } catch (Exception e) {}
    }

    private double getRefViewModeZoomForPage(int page) {
        PageViewMode mode = this.refViewMode;
        return mode != PageViewMode.FIT_PAGE && mode != PageViewMode.FIT_WIDTH
                && mode != PageViewMode.FIT_HEIGHT ? 1.0 : GetRefZoomForPage(nativeHandle, this.refViewMode.getValue(), page);
    }

    private static String readStream(InputStream stream) {
        // A null stream yields an empty string.
        if (stream == null) {
            return "";
        }
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(stream));
            String line;
            // Line breaks are dropped, so "a\nb" reads as "ab". After an IOException the text read
            // so far is returned.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

    /**
     * Is called when the canvas size changed
     */
    final void notifyCanvasSizeChanged() {
        needsRelayout = false;

        // Saved per-canvas scroll positions no longer match the new canvas sizes.
        canvasIdToScrollStart.clear();
        canvasIdToScrollEnd.clear();

        // The tiling size must be refreshed before invalidation and the controller refresh, which
        // read it.
        tilingRegionWidth = GetTilingRegionWidth(nativeHandle);
        tilingRegionHeight = GetTilingRegionHeight(nativeHandle);
        annotCache.invalidateCanvas(getCurCanvasId());

        canvasController.refresh();

        // Relayout is skipped while a slide runs with canvas offsets enabled.
        if (!canvasOffsetEnabled || !isSlidingActive()) {
            recalculateLayout();
        }

        // Listeners are told last, so they see the new tiling size.
        if (canvasSizeChangeListeners != null) {
            for (Object item : canvasSizeChangeListeners) {
                OnCanvasSizeChangeListener listener = (OnCanvasSizeChangeListener) item;
                listener.onCanvasSizeChanged();
            }
        }
    }

    /**
     * Records the zoom anchor point in screen, canvas and page coordinates
     *
     * @param x x position of the focal point of the zoom
     * @param y y position of the focal point of the zoom
     */
    private void adjustFocus(final float x, final float y) {
        // Stops any animation first, so the zoom, page and scroll recorded below describe a
        // settled view.
        canvasController.abortAnimation();

        zoomBeforeScale = (float) getZoom();
        anchorScreenX = x;
        anchorScreenY = y;

        anchorPage = getCurrentPage();

        double[] coords = convScreenPtToCanvasPt(anchorScreenX, anchorScreenY);
        anchorCanvasX = (float) coords[0];
        anchorCanvasY = (float) coords[1];

        // The page number must be known before the screen point can be converted into that page's
        // coordinates.
        anchorPageNumber = getPageNumberFromScreenPt(anchorScreenX, anchorScreenY);

        coords = convScreenPtToPagePt(anchorScreenX, anchorScreenY, anchorPageNumber);
        anchorPageX = (float) coords[0];
        anchorPageY = (float) coords[1];
    }

    private void updateDownloaderOutline(long docHandle) {
        try {
            DownloaderUpdateOutline(nativeHandle, docHandle);
        } catch (Exception e) {}
    }

    /**
     * Updates the visible rect and the zoomed page rect around the zoom anchor
     */
    private void updateVisibleRects() {
        float zoom = (float) getZoom();
        float canvasX = anchorCanvasX * zoom;
        float canvasY = anchorCanvasY * zoom;

        float[] coords = {0, 0};

        float scrollX = getScrollX();
        float scrollY = getScrollY();

        // check for current canvas scroll offset
        if (isScrollingPageOffset()) {
            if (canvasOffsetEnabled) {
                canvasScrollOffset = getScrollOffsetForCanvasId(getCurCanvasId());
            }
            scrollX -= canvasScrollOffset;
        }

        float diffX = 0;

        // When the scroll is at or before the origin, a canvas smaller than the view sits inset on
        // screen. That inset is added so the rect matches what is drawn.
        if (scrollX <= 0 || scrollY <= 0) {
            double[] screenCoords = convCanvasPtToScreenPt(0.0, 0.0);
            float screenX = (float) screenCoords[0];
            float screenY = (float) screenCoords[1];

            if (scrollX <= 0 && screenX > 0) {
                coords[0] = screenX;
            }
            if (scrollY <= 0 && screenY > 0) {
                coords[1] = screenY;
            }
        }

        float canvasLeft = canvasX + coords[0];
        float canvasTop = canvasY + coords[1];

        // Scaling between the zoom at the anchor and now. Example: zoomBeforeScale 2 and zoom 3
        // give a ratio of 1.5, so with anchorScreenX 100 the left edge lies 150 canvas pixels left
        // of the anchor.
        float zoomRatio = zoom / zoomBeforeScale;

        float left = canvasLeft - (zoomRatio * anchorScreenX);
        float top = canvasTop - (zoomRatio * anchorScreenY);
        float right = canvasLeft + ((float) viewWidth - anchorScreenX) * zoomRatio;
        float bottom = canvasTop + ((float) viewHeight - anchorScreenY) * zoomRatio;

        float diffY;

        // In continuous modes, pages above the anchor can shift while zooming. The scaled drift
        // between the recorded canvas point and the page point's new canvas position is
        // subtracted.
        if (anchorPage > 1 && isContinuousPagePresentationMode(pagePresentationMode)) {
            double[] pageCoords = convPagePtToCanvasPt(anchorPageX, anchorPageY, anchorPageNumber);
            diffX = zoom * (anchorCanvasX - (float) pageCoords[0]);
            diffY = zoom * (anchorCanvasY - (float) pageCoords[1]);
        } else {
            diffY = 0;
        }

        // The visible rect uses the raw scroll, not the offset-adjusted scrollX.
        visibleRect.set(getScrollX(), getScrollY(), getScrollX() + viewWidth, getScrollY() + viewHeight);
        pageRect.set(left - diffX, top - diffY, right - diffX, bottom - diffY);
    }

    /**
     * Updates the on-screen rects of the pages around the current scroll position
     */
    private void updateTileRects(int index) {
        leftPageRects.clear();

        // query pages from 5 view heights above to 6 view heights below the scroll position
        int bufferFromTop = getScrollY() - (5 * viewHeight);
        int bufferFromBottom = getScrollY() + (6 * viewHeight);

        double[] quadCoords = queryPageRects(0.0, bufferFromTop, tilingRegionWidth, bufferFromBottom);

        // each entry is page number, left, top, right, bottom
        int size = quadCoords.length / 5;

        // check for current canvas scroll offset
        if (canvasOffsetEnabled) {
            canvasScrollOffset = getScrollOffsetForCanvasId(getCurCanvasId());
        }

        int offset = isScrollingPageOffset() ? canvasScrollOffset : 0;

        for (int i = 0; i < size; i++) {
            int index5 = 5 * i;
            int pageNum = (int) quadCoords[index5];

            float left = (float) quadCoords[index5 + 1];
            float top = (float) quadCoords[index5 + 2];
            float right = (float) quadCoords[index5 + 3];
            float bottom = (float) quadCoords[index5 + 4];

            // Rects are stored in view coordinates. The canvas offset is added back when scrolling
            // runs across canvas offsets.
            leftPageRects.put(pageNum, new RectF(left - getScrollX() + offset,
                    top - getScrollY(),
                    right - getScrollX() + offset,
                    bottom - getScrollY()));
        }
    }

    private void notifyDownloaderOpened(long docHandle) {
        try {
            DownloaderOpened(nativeHandle, docHandle);
        } catch (Exception e) {}
    }

    private void updateLayoutAfterDownload() {
        // The canvas size is refreshed before the scroll positions are re-rounded. The reference
        // zoom comes before the device zoom, which is derived from it.
        notifyCanvasSizeChanged();
        setHScrollPos(getRoundedHScrollPos());
        setVScrollPos(getRoundedVScrollPos());
        relativeMinZoom = computeRefZoom();
        fitZoomDevice = getDeviceZoom(relativeMinZoom);
        canvasController.refresh();
        requestRendering();
    }

    private void attachDownloadedDoc(long docHandle) throws PDFNetException {
        PDFDoc doc = mDoc;
        if (doc == null) {
            // Reuses the open document if there is one; otherwise it wraps the native handle.
            openDocInternal(PDFDoc.__Create(docHandle), true);
        } else {
            openDocInternal(doc, true);
        }
        // If the open leaves no document, this is reported as an error that mentions a possible
        // password. pageCountCache is updated only when the open succeeds.
        if (mDoc == null) {
            throw new PDFNetException("Unknown", 0L, "com.soldebex.pdf.PDFViewCtrl", "openURL()",
                    "openURL(): unknow error, missing password?");
        }
        pageCountCache = getPageCount();
    }

    private boolean isSlideStopped() {
        int state = this.mState;
        return state == SlideState.STOPPED || state == SlideState.FINISHED;
    }

    /**
     * Gets whether the current downloader belongs to current open document.
     */
    private boolean isCorrectDoc(long hDoc) {
        try {
            // Any failure counts as "not the current document".
            return DownloaderIsCorrectDoc(nativeHandle, hDoc);
        } catch (Exception e) {
            return false;
        }
    }

    private double[] getPageRectsForCanvas(int canvasId) {
        return GetPageRectsOnCanvas(nativeHandle, canvasId);
    }

    /**
     * Finds the canvas id shown at the given horizontal scroll position.
     */
    private int getCanvasIdForScrollOffset(int scrollX) {
        PagePresentationMode presentationMode = getPagePresentationMode();
        int pageCount = getPageCount();
        boolean offsetEnabled = this.canvasOffsetEnabled;
        int rtlShift = 1;
        if (offsetEnabled) {
            int lastPage;
            int low;
            int pagesPerCanvas;
            int firstPageOffset;
            // FACING canvases carry even ids, so there are (pageCount+1)/2 of them; lastPage is
            // the highest such id, and with 5 pages that gives 3 canvases.
            if (presentationMode == PagePresentationMode.FACING) {
                lastPage = pageCount + 1;
                int canvasCount = lastPage / 2;
                if (!isEven(pageCount)) {
                    lastPage = pageCount;
                }
                pageCount = canvasCount;
                low = 1;
                pagesPerCanvas = 2;
                firstPageOffset = 2;
            } else if (presentationMode == PagePresentationMode.FACING_COVER) {
                int canvasCount = (pageCount + 2) / 2;
                if (isEven(pageCount)) {
                    pageCount++;
                }
                lastPage = pageCount;
                pagesPerCanvas = 2;
                firstPageOffset = 1;
                pageCount = canvasCount;
                low = 1;
            } else {
                lastPage = pageCount;
                low = 1;
                pagesPerCanvas = 1;
                firstPageOffset = 1;
            }
            // binary search over the canvas scroll offsets
            while (low != pageCount) {
                int mid = (low + pageCount) / 2;
                // The probed id is the canvas after index mid: mid+1 in SINGLE, 2*mid+2 in FACING
                // and 2*mid+1 in FACING_COVER. In right-to-left order it is mirrored through
                // lastPage.
                if (getScrollOffsetForCanvasId(!isRightToLeft ? pagesPerCanvas * mid + firstPageOffset
                        : lastPage - (pagesPerCanvas * mid + firstPageOffset) + 1) <= scrollX) {
                    low = mid + 1;
                    continue;
                }
                pageCount = mid;
            }
            // Turns the index back into a canvas id: low in SINGLE, 2*low in FACING and 2*low-1 in
            // FACING_COVER.
            int canvasId = low * pagesPerCanvas - (pagesPerCanvas - 1) * (2 - firstPageOffset);
            return isRightToLeft ? lastPage - canvasId + 1 : canvasId;
        }
        // Without offsets every canvas is viewWidth + pageGap wide, and the 0.5 rounds the
        // position. Example: width 1000, gap 20 and scrollX 2100 give index 2, which is canvas 3
        // in SINGLE, 6 in FACING and 5 in FACING_COVER.
        float position = scrollX + 0.5F;
        int curCanvasId = getCurCanvasId();
        if (presentationMode == PagePresentationMode.SINGLE) {
            int canvasId = (int) (position / (viewWidth + pageLayout.pageGap)) + 1;
            int maxCanvasId = getPageCount();
            curCanvasId = Math.max(1, Math.min(canvasId, maxCanvasId));
        } else if (presentationMode == PagePresentationMode.FACING) {
            int maxCanvasId = isEven(getPageCount()) ? getPageCount() : getPageCount() + 1;
            // "+" binds tighter than "<<", so this is (index + 1) * 2, clamped to an even id
            // between 2 and the page count rounded up to even.
            curCanvasId = Math.max(2, Math.min((int) (position / (viewWidth + pageLayout.pageGap)) + 1 << 1, maxCanvasId));
        } else if (presentationMode == PagePresentationMode.FACING_COVER) {
            int maxCanvasId = isEven(getPageCount()) ? getPageCount() + 1 : getPageCount();
            int canvasId = ((int) (position / (viewWidth + pageLayout.pageGap)) + 1 << 1) - 1;
            curCanvasId = Math.max(1, Math.min(canvasId, maxCanvasId));
        }
        if (isRightToLeft) {
            int count = getPageCount();
            if (getPagePresentationMode() == PagePresentationMode.FACING) {
                if (!isEven(count)) {
                    count++;
                }
                rtlShift = 2;
            } else if (getPagePresentationMode() == PagePresentationMode.FACING_COVER && isEven(count)) {
                count++;
            }
            // Mirrors the id for right-to-left order. The count is rounded to the id parity of the
            // mode, so in FACING with 6 pages canvas 2 becomes 6, and in FACING_COVER with 5 pages
            // canvas 1 becomes 5.
            curCanvasId = count - curCanvasId + rtlShift;
        }
        return curCanvasId;
    }

    final boolean isSlidingActive() {
        return slidingEnabled && !isSlideStopped();
    }

    /**
     * Gets the page numbers shown on the given canvas.
     */
    private ArrayList<Integer> getPagesForCanvasId(int canvasId) {
        ArrayList<Integer> list = new ArrayList<>();
        if (getPagePresentationMode() == PagePresentationMode.SINGLE) {
            list.add(Integer.valueOf(Math.max(1, Math.min(canvasId, getPageCount()))));
        } else if (getPagePresentationMode() == PagePresentationMode.FACING
                || getPagePresentationMode() == PagePresentationMode.FACING_COVER) {
            // A facing canvas shows pages canvasId-1 and canvasId, clamped to the document. A
            // clamped duplicate is dropped, so cover canvas 1 gives [1] and canvas 6 of a 5-page
            // document gives [5].
            int rightPage = Math.max(1, Math.min(canvasId, getPageCount()));
            list.add(Integer.valueOf(rightPage));
            int leftPage = Math.max(1, Math.min(canvasId - 1, getPageCount()));
            if (leftPage != rightPage) {
                list.add(0, Integer.valueOf(leftPage));
            }
        }
        return list;
    }

    private void postInvalidateCompat() {
        // postInvalidateOnAnimation exists from API 16. Older versions fall back to invalidate.
        if (Build.VERSION.SDK_INT >= 16) {
            postInvalidateOnAnimation();
            return;
        }
        invalidate();
    }

    private int getCanvasIdForPage(int page) {
        // In FACING an odd page shares the canvas of the following even page. In FACING_COVER an
        // even page shares the canvas of the following odd page, which leaves page 1 alone on
        // canvas 1.
        return (getPagePresentationMode() == PagePresentationMode.FACING ? !isEven(page)
                : getPagePresentationMode() == PagePresentationMode.FACING_COVER && isEven(page)) ? page + 1 : page;
    }

    /**
     * Stops a running download and cancels all pending work.
     */
    private void cancelAllAndClose() {
        try {
            // Listeners get FAILED before the native document is closed.
            if (isDownloading) {
                if (documentDownloadListeners != null) {
                    for (Object item : documentDownloadListeners) {
                        DocumentDownloadListener listener = (DocumentDownloadListener) item;
                        listener.onDownloadEvent(DownloadState.FAILED, 0, 0, 0, "cancelled");
                    }
                }
                CloseDoc(nativeHandle);
                isDownloading = false;
            }
            cancelAllThumbRequests();
            cancelRendering();
            cancelFindText();
            closeTool();
            removeAllHandlerMessages();
        } catch (Exception e) {}
    }

    final double computeRefZoom() {
        PageViewMode viewMode = this.lastViewMode;
        long handle;
        PageViewMode pageRefViewMode;
        // For fit modes the last view mode itself is the reference. Any other mode uses the page
        // reference view mode.
        if (viewMode != PageViewMode.FIT_PAGE && viewMode != PageViewMode.FIT_WIDTH
                && viewMode != PageViewMode.FIT_HEIGHT) {
            handle = this.nativeHandle;
            pageRefViewMode = getPageRefViewMode();
        } else {
            handle = this.nativeHandle;
            pageRefViewMode = this.lastViewMode;
        }
        return GetRefZoom(handle, pageRefViewMode.getValue());
    }

    static boolean isEven(int value) {
        // This bit test also works for negative values: -3 is odd.
        return (value & 1) == 0;
    }

    private double getRefViewModeZoom() {
        PageViewMode mode = this.refViewMode;
        // Non-fit reference modes use a neutral factor of 1.0.
        return mode != PageViewMode.FIT_PAGE && mode != PageViewMode.FIT_WIDTH
                && mode != PageViewMode.FIT_HEIGHT ? 1.0 : GetRefZoom(nativeHandle, this.refViewMode.getValue());
    }

    private void removeAllHandlerMessages() {
        // A null token removes every pending callback and message of each handler.
        pageHandler.removeCallbacksAndMessages(null);
        mRenderHandler.removeCallbacksAndMessages(null);
        zoomHandler.removeCallbacksAndMessages(null);
        renderHandler2.removeCallbacksAndMessages(null);
        scrollHandler.removeCallbacksAndMessages(null);
        tapHandler.removeCallbacksAndMessages(null);
        flingHandler.removeCallbacksAndMessages(null);
        findTextHandler2.removeCallbacksAndMessages(null);
        findTextHandler.removeCallbacksAndMessages(null);
        annotHandler.removeCallbacksAndMessages(null);
        layoutHandler.removeCallbacksAndMessages(null);
        linkHandler.removeCallbacksAndMessages(null);
        toolHandler.removeCallbacksAndMessages(null);
        animationHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Scrolls vertically so that the zoom anchor stays at its screen position.
     */
    private void scrollToZoomAnchor() {
        // Only the vertical drift between the anchor's current screen y and its recorded y is
        // scrolled away.
        scrollBy(0, (int) ((float) convPagePtToScreenPt(anchorPageX, anchorPageY, anchorPageNumber)[1] - anchorScreenY));
    }

    private boolean isScrollingPageOffset() {
        if (isContinuousPagePresentationMode(pagePresentationMode)) {
            return false;
        }
        // Continuous modes never scroll by canvas offset.
        return pageLayout.sliding || canvasOffsetEnabled || viewWidth == tilingRegionWidth;
    }

    private boolean isCanvasFullyVisible() {
        if (isContinuousPagePresentationMode(pagePresentationMode)) {
            return false;
        }
        return viewWidth == tilingRegionWidth && viewHeight == tilingRegionHeight || pageLayout.sliding;
    }

    final int getRoundedHScrollPos() {
        // Adding 0.5 before the cast rounds to nearest for non-negative positions (12.5 becomes
        // 13). The cast truncates toward zero, so -0.7 gives 0.
        return (int) (GetHScrollPos(nativeHandle) + 0.5);
    }

    final int getRoundedVScrollPos() {
        return (int) (GetVScrollPos(nativeHandle) + 0.5);
    }
}
