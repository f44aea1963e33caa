package com.soldebex.pdf;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.OverScroller;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * View group that draws document pages from cached tiles, a cached bitmap or page thumbnails.
 * renderLock guards the drawing pass in onDraw, and mBitmapLock guards every read of cachedBitmap.
 */
public class PDFViewCtrl extends ViewGroup {
    static boolean debug = false;
    static boolean debugLog = false;
    ToolManager toolManager;
    private boolean focusPending;
    private int mState;
    private float accumY;
    private float accumX;
    private float accumScale;
    private ExternalAnnotManager externalAnnotManager;
    private Bitmap cachedBitmap;
    int pageOffsetX;
    int pageOffsetY;
    final Lock renderLock = new ReentrantLock();
    final Lock mBitmapLock = new ReentrantLock();
    /**
     * Maps an id to a Rect taken from RectPool.holder. When the downloader reports state 2, the
     * entries for mCanvasIds go back to the pool. A plain clear() drops entries without returning
     * them to the pool.
     */
    SparseArray canvasRects = new SparseArray<>();
    private Set hiddenAnnotHandles = new HashSet<>();
    int viewWidth = 0;
    int viewHeight = 0;
    int tilingRegionWidth = 0;
    int tilingRegionHeight = 0;
    int mEdgeOffsetX = 0;
    int canvasScrollOffset = 0;
    boolean canvasOffsetEnabled = false;
    private android.graphics.Rect mClipRect = new android.graphics.Rect();
    private android.graphics.Rect mTileRect = new android.graphics.Rect();
    private android.graphics.Rect mTileRectCopy = new android.graphics.Rect();
    private android.graphics.Rect clipRect = new android.graphics.Rect();
    private android.graphics.Rect elemRect = new android.graphics.Rect();
    private RectF cropInsets = new RectF();
    private RectF mDestRectF = new RectF();
    private RectF mSrcRectF = new RectF();
    final RenderHandler mRenderHandler = new RenderHandler(this);
    private boolean adjustScrollOnChange = true;
    private boolean isLayoutPending = false;
    private boolean doubleTapAnimating = false;
    private boolean mFlingCancelled = false;
    boolean isFlinging = false;
    private int currentCanvasId = 0;
    PagePresentationMode pagePresentationMode = PagePresentationMode.SINGLE;
    private AnnotCache.CanvasEntry[] mCurrentPages;
    List mCanvasIds;
    private Paint bitmapPaint;
    private Paint mDebugPaintDefault;
    private Paint mDebugPaintMod1;
    private Paint mDebugPaintMod2;
    private Paint mDebugPaintMod3;
    protected PDFDoc mDoc;
    AnnotCache annotCache;
    private OverScroller scroller;
    OverScroller animScroller;
    private Matrix bitmapMatrix;
    private Matrix mOverlayMatrix;
    private RectF mTileSrcRect;
    private RectF destRect;
    private boolean continuousLayoutEnabled;
    PageLayout pageLayout;
    Downloader downloader;
    CanvasController canvasController;

    /**
     * Starts a new gesture. The accumulated scale resets to 1 and the accumulated translation to
     * 0, so the new gesture does not build on the previous one.
     */
    protected boolean onDown(MotionEvent event) {
        this.mState = TouchState.DOWN;
        this.accumScale = 1.0f;
        this.accumX = 0.0f;
        this.accumY = 0.0f;
        this.mFlingCancelled = false;
        // A touch during a fling stops it at once. mFlingCancelled records that this touch, not
        // the fling itself, ended the motion.
        if (!this.scroller.isFinished()) {
            this.mFlingCancelled = true;
            this.scroller.forceFinished(true);
        }
        // Re-centres the scroll position unless a page slide is in progress. Example: scrollX
        // 3250, offset 3000 and centred X 200 give deltaX = 50.
        if (!this.pageLayout.isSliding && this.adjustScrollOnChange && this.mDoc != null) {
            int scrollX = getScrollX();
            if (this.canvasOffsetEnabled) {
                this.canvasScrollOffset = getScrollOffsetForCanvasId(getCurCanvasId());
            }
            int deltaX;
            // The canvas offset is subtracted only when sliding is possible and the scroll has
            // reached that offset. Otherwise the raw scrollX is used, so deltaX is not pushed
            // negative by an offset the view has not scrolled past.
            if (scrollX >= this.canvasScrollOffset && canSlideToPage()) {
                deltaX = scrollX - this.canvasScrollOffset;
            } else {
                deltaX = scrollX;
            }
            deltaX -= getCenteredX();
            int deltaY = getScrollY() - getCenteredY();
            // Skips scrollBy when nothing moves, so a plain tap does not trigger a scroll change.
            if (deltaX != 0 || deltaY != 0) {
                scrollBy(deltaX, deltaY);
            }
        }
        this.focusPending = false;
        // The page anchor must be set before the tool manager sees the event.
        setPageAnchorFromScreenPt(event.getX(), event.getY());
        ToolManager toolManager = this.toolManager;
        if (toolManager != null) {
            toolManager.onDown(event);
        }
        if (this.mDoc != null && !isContinuousPagePresentationMode(this.pagePresentationMode)) {
            // In non-continuous modes, a running page animation is aborted before pageLayout
            // handles the touch. OverScroller.abortAnimation jumps the animation to its final
            // position.
            if (!this.animScroller.isFinished()) {
                this.animScroller.abortAnimation();
            }
            this.pageLayout.onDown(event);
        }
        // Always consumes the down event, so the rest of the gesture is delivered here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.mDoc == null) {
            return;
        }
        // The flag records whether renderLock is held. The lock is released early at the end of
        // the drawing pass, and unlocking a ReentrantLock the thread does not hold throws
        // IllegalMonitorStateException.
        boolean renderLockAcquired = false;
        try {
            this.renderLock.lock();
            renderLockAcquired = true;

            int curCanvasId = getCurCanvasId();
            int scrollX = getScrollX();
            int scrollY = getScrollY();
            if (canSlideToPage()) {
                if (this.canvasOffsetEnabled) {
                    this.canvasScrollOffset = getScrollOffsetForCanvasId(curCanvasId);
                }
                scrollX -= this.canvasScrollOffset;
            }
            int rendererStatus = this.downloader.getState();
            // In state 2, the canvas controller resets, and every stored rect for a known id is
            // released to the pool and removed from the map.
            if (rendererStatus == 2) {
                this.canvasController.reset();

                Iterator it = this.mCanvasIds.iterator();
                while (it.hasNext()) {
                    int canvasId = ((Integer) it.next()).intValue();
                    android.graphics.Rect s_rect = (android.graphics.Rect) this.canvasRects.get(canvasId, null);
                    if (s_rect != null) {
                        RectPool.holder.release(s_rect);
                        this.canvasRects.remove(canvasId);
                    }
                }
            }

            if (!isSlidingActive()) {
                // At most one message 0 is queued at a time, and none while a layout is pending.
                // Repeated draws therefore do not flood the handler.
                if (!(this.isLayoutPending || this.mRenderHandler.hasMessages(0))) {
                    this.mRenderHandler.sendEmptyMessage(0);
                }
            }

            int currentRect = 0;
            AnnotCache.CanvasEntry renderedPage = this.annotCache.getCanvas(curCanvasId);
            if (renderedPage == null) {
                // Only non-continuous modes create a missing canvas entry and look it up again. In
                // continuous mode renderedPage can stay null, which sends drawing to drawTiles
                // further down.
                if (!isContinuousPagePresentationMode(this.pagePresentationMode)) {
                    int latestCanvasId = getCurCanvasId();
                    if (this.annotCache.getCanvas(latestCanvasId) == null) {
                        this.annotCache.createCanvas(latestCanvasId);
                    }
                    renderedPage = this.annotCache.getCanvas(curCanvasId);
                }
            }
            if (renderedPage != null) {
                this.mCurrentPages[0] = renderedPage;
                currentRect = 1;
            }

            boolean l_layout_draw_occured = false;
            if (this.pageLayout.isSliding) {
                int l_cur_page_width = this.pageLayout.currentPage;
                if (this.pageLayout.useCenterPage) {
                    l_cur_page_width = getPageAtCenter();
                }

                // The bitwise | and |= do not short-circuit. Every drawPagesOnCanvas call runs
                // even after an earlier one has returned true.
                boolean pagesDrawn = drawPagesOnCanvas(canvas, l_cur_page_width, !this.isLayoutPending) | false;
                if (!this.annotCache.isEmpty()) {
                    drawFullResTile(canvas, l_cur_page_width);
                }

                if (this.pageLayout.hasNext(l_cur_page_width, l_cur_page_width)) {
                    int nextPage = this.pageLayout.next(l_cur_page_width);
                    pagesDrawn |= drawPagesOnCanvas(canvas, nextPage, !this.isLayoutPending);
                    if (!this.annotCache.isEmpty()) {
                        drawFullResTile(canvas, nextPage);
                    }
                }

                if (this.pageLayout.hasPrevious(l_cur_page_width, l_cur_page_width)) {
                    int prevPage = this.pageLayout.previous(l_cur_page_width);
                    pagesDrawn |= drawPagesOnCanvas(canvas, prevPage, !this.isLayoutPending);
                    if (!this.annotCache.isEmpty()) {
                        drawFullResTile(canvas, prevPage);
                    }
                }
                // If none of the current, next or previous page drew anything, the canvas
                // controller is told to update.
                if (!pagesDrawn) {
                    this.canvasController.updateCanvas(false);
                }

                // Once the sliding layout has drawn, the tile loop below skips its own drawing,
                // and the cached bitmap is shifted by the layout offsets.
                l_layout_draw_occured = true;
            }

            // horizontal offset handed to the tile drawing
            int offset_x;
            if (canSlideToPage()) {
                if (this.canvasOffsetEnabled) {
                    this.canvasScrollOffset = getScrollOffsetForCanvasId(curCanvasId);
                }
                offset_x = this.canvasScrollOffset;
            } else {
                offset_x = 0;
            }

            // While a layout is pending, tiles are drawn directly and canvasRects is emptied. The
            // tile loop then refills it with fresh page rects.
            if (this.isLayoutPending) {
                drawTiles(canvas, scrollX, scrollY, scrollX, scrollY, false);
                this.canvasRects.clear();
            }

            // In state 1, the tile loop is skipped entirely, and thumbnails drawn from the
            // downloader's page rects replace it.
            if (rendererStatus == 1) {
                currentRect = 0;
            }

            int offset_y = 0;

            for (int i = 0; i < currentRect; i++) {
                renderedPage = this.mCurrentPages[i];
                boolean doLayout;
                if (!(this.annotCache.isEmpty() || l_layout_draw_occured)) {
                    // The visible area in scrolled content coordinates. Example: scroll (100, 200)
                    // in a 1080x1920 view gives (100, 200, 1180, 2120).
                    this.mClipRect.set(scrollX, scrollY, this.viewWidth + scrollX, this.viewHeight + scrollY);

                    // While a layout is pending, tiles are drawn shifted back by the scroll,
                    // because the canvas is not translated.
                    if (this.isLayoutPending) {
                        offset_x = -scrollX;
                        offset_y = -scrollY;
                    }
                    double pageRects[] = queryPageRects(this.mClipRect.left, this.mClipRect.top, this.mClipRect.right, this.mClipRect.bottom);
                    int length = pageRects.length;
                    doLayout = false;

                    // each page occupies five values: page number, left, top, right, bottom
                    for (int k = 0; k < length; k += 5) {
                        int pageNum = (int) pageRects[k];
                        // Adding 0.5 before the int cast rounds non-negative coordinates to the
                        // nearest pixel. For example, 10.6 becomes 11.
                        this.mTileRect.set(
                                (int) (pageRects[k + 1] + 0.5),
                                (int) (pageRects[k + 2] + 0.5),
                                (int) (pageRects[k + 3] + 0.5),
                                (int) (pageRects[k + 4] + 0.5));
                        // The copy is needed because intersect() overwrites mTileRect with the
                        // overlap.
                        this.mTileRectCopy.set(this.mTileRect);

                        if (this.mTileRect.intersect(this.mClipRect)) {
                            // The visible part of the page in page-local coordinates. Example:
                            // page (0, 500, 1000, 1800) against clip (0, 800, 1080, 2720) gives
                            // (0, 300, 1000, 1300).
                            this.clipRect.set(
                                    this.mTileRect.left - this.mTileRectCopy.left,
                                    this.mTileRect.top - this.mTileRectCopy.top,
                                    this.mTileRect.right - this.mTileRectCopy.left,
                                    this.mTileRect.bottom - this.mTileRectCopy.top);

                            // Visible page area is compared with the summed area of intersecting
                            // tiles. Example: 1,000,000 px visible and 600,000 px covered means
                            // doLayout is true.
                            int totalRected = this.mTileRect.width() * this.mTileRect.height();
                            int intersectedRect = 0;

                            Iterator it = this.annotCache.getTiles(pageNum, 0).iterator();
                            while (it.hasNext()) {
                                AnnotEntry currentE = (AnnotEntry) it.next();
                                this.elemRect.set(currentE.x, currentE.y, currentE.x + currentE.width, currentE.y + currentE.height);

                                if (this.elemRect.intersect(this.clipRect)) {
                                    intersectedRect += this.elemRect.width() * this.elemRect.height();
                                    drawTileElement(canvas, currentE, offset_x, offset_y);
                                }
                            }
                            // Annotation tiles are drawn whenever their handle is not hidden. They
                            // do not count toward coverage.
                            for (AnnotEntry currentE : (Collection<AnnotEntry>) this.annotCache.getAnnotTiles(pageNum)) {
                                this.elemRect.set(currentE.x, currentE.y, currentE.x + currentE.width, currentE.y + currentE.height);
                                if (!this.hiddenAnnotHandles.contains(currentE.handle)) {
                                    drawTileElement(canvas, currentE, offset_x, offset_y);
                                }
                            }

                            if (totalRected > intersectedRect) {
                                doLayout = true;
                            } else if (this.isLayoutPending) {
                                android.graphics.Rect s_rect = RectPool.holder.acquire();
                                s_rect.set(
                                        this.mTileRectCopy.left - this.mClipRect.left,
                                        this.mTileRectCopy.top - this.mClipRect.top,
                                        this.mTileRectCopy.right - this.mClipRect.left,
                                        this.mTileRectCopy.bottom - this.mClipRect.top
                                );
                                this.canvasRects.put(pageNum, s_rect);
                            }
                        }
                    }
                } else {
                    doLayout = true;
                }

                // Falls back to drawTiles only when coverage was incomplete, no layout is pending
                // and the sliding layout did not already draw.
                if (!(this.isLayoutPending || !doLayout || l_layout_draw_occured)) {
                    drawTiles(canvas, scrollX, scrollY, scrollX, scrollY, true);
                }
            }

            if (renderedPage == null) {
                drawTiles(canvas, scrollX, scrollY, scrollX, scrollY, false);
            }

            if (!this.isLayoutPending) {
                if (rendererStatus == 1) {
                    // mBitmapLock is reentrant, so the nested lock() below succeeds on the same
                    // thread. Each lock() needs its own unlock().
                    this.mBitmapLock.lock();
                    try {
                        // Filtering is on only while scaled bitmaps are drawn, and is switched off
                        // again after the loop.
                        this.bitmapPaint.setFilterBitmap(true);
                        SparseArray m_rects = this.downloader.getPageRects();
                        for (int i = 0; i < m_rects.size(); i++) {
                            int canvasId = this.downloader.getPageRects().keyAt(i);
                            this.mDestRectF.set((RectF) m_rects.get(canvasId));
                            Bitmap thumb_bitmap = renderPageBitmap(canvasId, this.cropInsets);
                            if (thumb_bitmap != null) {
                                canvas.drawBitmap(thumb_bitmap, null, this.mDestRectF, this.bitmapPaint);
                            } else {
                                canvas.drawRect(this.mDestRectF.left, this.mDestRectF.top, this.mDestRectF.right, this.mDestRectF.bottom, this.bitmapPaint);
                            }

                            android.graphics.Rect s_tile = (android.graphics.Rect) this.canvasRects.get(canvasId);
                            if (s_tile != null) {
                                this.mSrcRectF.set(s_tile);
                                // CENTER keeps the aspect ratio of the stored rect inside the
                                // destination.
                                this.bitmapMatrix.setRectToRect(this.mSrcRectF, this.mDestRectF, Matrix.ScaleToFit.CENTER);
                                canvas.save();
                                try {
                                    canvas.clipRect(this.mDestRectF.left, this.mDestRectF.top, this.mDestRectF.right, this.mDestRectF.bottom);
                                    this.mBitmapLock.lock();
                                    try {
                                        canvas.drawBitmap(this.cachedBitmap, this.bitmapMatrix, this.bitmapPaint);
                                    } finally {
                                        this.mBitmapLock.unlock();
                                    }
                                    if (debug) {
                                        Paint debugPaint = this.mDebugPaintDefault;
                                        // Cycles four debug paints by id. Negative ids give a
                                        // negative remainder and keep the default paint.
                                        if (canvasId % 4 == 1) {
                                            debugPaint = this.mDebugPaintMod1;
                                        }
                                        if (canvasId % 4 == 2) {
                                            debugPaint = this.mDebugPaintMod2;
                                        }
                                        if (canvasId % 4 == 3) {
                                            debugPaint = this.mDebugPaintMod3;
                                        }
                                        canvas.drawRect(this.mDestRectF, debugPaint);
                                    }
                                } finally {
                                    canvas.restore();
                                }
                            }
                        }
                        this.bitmapPaint.setFilterBitmap(false);
                        invalidateCanvasOffsets();
                    } finally {
                        this.mBitmapLock.unlock();
                    }
                } else {
                    // The double-tap end callback fires at most once per animation, on the first
                    // frame that draws through this path.
                    if (this.doubleTapAnimating) {
                        this.doubleTapAnimating = false;
                        if (this.toolManager != null) {
                            this.toolManager.onDoubleTapZoomAnimationEnd();
                        }
                    }
                    this.mBitmapLock.lock();
                    try {
                        // The cached bitmap path needs both a bitmap and at least one stored rect.
                        if (!(this.cachedBitmap == null || this.canvasRects.size() <= 0)) {
                            int curScrollX = getScrollX();
                            int curScrollY = getScrollY();
                            RectF bitmap_rect = new RectF((float) curScrollX, (float) curScrollY, (float) (this.viewWidth + curScrollX), (float) (this.viewHeight + curScrollY));
                            int canvasOffset = !canSlideToPage() ? 0 : getScrollOffsetForCanvasId(this.currentCanvasId);
                            // When sliding is possible, the bitmap is drawn only if the current
                            // canvas's tiling region, shifted by its scroll offset, overlaps the
                            // view.
                            if (!canSlideToPage() || RectF.intersects(new RectF((float) canvasOffset, 0.0f, (float) (this.tilingRegionWidth + canvasOffset), (float) this.tilingRegionHeight), bitmap_rect)) {
                                int shift_x = 0;
                                int shift_y = 0;
                                if (l_layout_draw_occured) {
                                    if (this.canvasOffsetEnabled || this.pageLayout.hasOffsetX || this.pageLayout.hasOffsetY) {
                                        // After a sliding draw, the layout offsets are subtracted
                                        // so the bitmap lines up with the pages just drawn.
                                        shift_x = this.pageLayout.offsetX - (this.canvasOffsetEnabled ? canvasOffset : 0);
                                        shift_y = this.pageLayout.offsetY;
                                    }
                                }
                                // Pages are queried in canvas-local coordinates. Example: scrollX
                                // 3200 with offset 3000 queries from x = 200.
                                int localScrollX = curScrollX - canvasOffset;
                                double pageRects[] = queryPageRects((double) localScrollX, (double) curScrollY, (double) (localScrollX + this.viewWidth), (double) (curScrollY + this.viewHeight));
                                if (pageRects != null) {
                                    boolean anyVisible = false;

                                    for (int i = 0; i < pageRects.length; i += 5) {
                                        int canvasId = (int) pageRects[i];
                                        android.graphics.Rect s_tile = (android.graphics.Rect) this.canvasRects.get(canvasId);
                                        if (s_tile != null) {
                                            this.mTileSrcRect.set((float) s_tile.left, (float) s_tile.top, (float) s_tile.right, (float) s_tile.bottom);
                                            // The destination is moved back into view content
                                            // coordinates by adding the canvas offset and removing
                                            // the layout shift.
                                            this.destRect.set(((float) pageRects[i + 1]) + ((float) canvasOffset) - ((float) shift_x),
                                                    ((float) pageRects[i + 2]) - ((float) shift_y),
                                                    ((float) pageRects[i + 3]) + ((float) canvasOffset) - ((float) shift_x),
                                                    ((float) pageRects[i + 4]) - ((float) shift_y));
                                            this.bitmapMatrix.setRectToRect(this.mTileSrcRect, this.destRect, Matrix.ScaleToFit.CENTER);
                                            canvas.save();
                                            try {
                                                if (canSlideToPage()) {
                                                    // intersect() clips destRect to the tiling region in
                                                    // place, so the clip and the visibility test below
                                                    // use the clipped rect.
                                                    if (!this.destRect.intersect(new RectF((float) canvasOffset, (float) curScrollY, (float) (canvasOffset + this.tilingRegionWidth), (float) (curScrollY + this.tilingRegionHeight)))) {
                                                        Log.e("DRAW", "these should intersect");
                                                    }
                                                }
                                                canvas.clipRect(this.destRect.left, this.destRect.top, this.destRect.right, this.destRect.bottom);
                                                this.mBitmapLock.lock();
                                                try {
                                                    canvas.drawBitmap(this.cachedBitmap, this.bitmapMatrix, this.bitmapPaint);
                                                } finally {
                                                    this.mBitmapLock.unlock();
                                                }
                                                if (debug) {
                                                    Paint debugPaint = this.mDebugPaintDefault;
                                                    if (canvasId % 4 == 1) {
                                                        debugPaint = this.mDebugPaintMod1;
                                                    }
                                                    if (canvasId % 4 == 2) {
                                                        debugPaint = this.mDebugPaintMod2;
                                                    }
                                                    if (canvasId % 4 == 3) {
                                                        debugPaint = this.mDebugPaintMod3;
                                                    }
                                                    canvas.drawRect(this.destRect, debugPaint);
                                                }
                                            } finally {
                                                canvas.restore();
                                            }
                                            // Visibility is tested on the clipped destination, not
                                            // the full page rect.
                                            anyVisible |= RectF.intersects(bitmap_rect, this.destRect);
                                        }
                                    }
                                    // the cached bitmap no longer covers the view
                                    if (!anyVisible) {
                                        this.canvasRects.clear();
                                    }
                                }
                            }
                        }
                    } finally {
                        this.mBitmapLock.unlock();
                    }
                }
            }

            // A true result from onDrawEdgeEffects causes the canvas offsets to be invalidated.
            if (this.continuousLayoutEnabled && !isContinuousPagePresentationMode(this.pagePresentationMode) && (this.toolManager != null ? this.toolManager.onDrawEdgeEffects(canvas, this.mEdgeOffsetX, getScrollY()) : false)) {
                invalidateCanvasOffsets();
            }
            // renderLock is released before the tool overlay draws, and the flag is cleared so the
            // finally block does not unlock a second time.
            this.renderLock.unlock();
            renderLockAcquired = false;
            // The overlay is skipped while sliding, unless a layout is pending.
            if (!(this.toolManager == null || (isSlidingActive() && !this.isLayoutPending))) {
                boolean z;
                // With a layout pending, the canvas is translated by the negative scroll, and z
                // records that a matching restore() is due.
                if (this.isLayoutPending) {
                    canvas.save();
                    canvas.translate(-getScrollX(), -getScrollY());
                    z = true;
                } else {
                    z = false;
                }
                this.toolManager.onDraw(canvas, this.mOverlayMatrix);
                if (z) {
                    canvas.restore();
                }
            }
        } catch (Exception ex) {
            // Exceptions are swallowed so a failed frame does not end drawing. Those with a null
            // message are not logged at all.
            if (ex.getMessage() != null) {
                if (debugLog) {
                    logExceptionStr(4, "OnDraw Error: " + ex.getMessage(), boolToInt(true));
                } else {
                    Log.e("PDFNet", "onDraw Error: " + ex.getMessage());
                }
            }
        } finally {
            if (renderLockAcquired) {
                this.renderLock.unlock();
            }
        }
    }
}
