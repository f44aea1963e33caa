package com.soldebex.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.ViewGroup;
import com.soldebex.common.PDFNetException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PDFViewCtrl extends ViewGroup {

    static final String className = PDFViewCtrl.class.getName();

    private Bitmap cachedBitmap;

    long nativeHandle;

    private static native long SetJavaScriptEventCallback(long ctrl, JavaScriptEventProc callback, Object userData);

    protected PDFDoc mDoc;
    private Matrix bitmapMatrix;  // reused in draw
    private android.graphics.Rect srcRect;
    private android.graphics.Rect dstRect;
    private RectF mTileSrcRect; // reuse rectangles in draw
    private RectF destRect;

    final Lock renderLock = new ReentrantLock();
    final BitmapCache bitmapCache = new BitmapCache(this);
    
    private native static void UpdateField(long ctrl, long field);

    private native static void ShowAnnotation(long ctrl, long annot);
    private native static void SetPageBox(long ctrl, int box);

    private native static void SetMemInfo(long ctrl, double total_ram_heap_mb, double total_vram_heap_mb);

    private native static void SetViewerCache(long ctrl, int cache_size, boolean parallel);
    private native static void SetPageViewMode(long ctrl, int mode);
    private native static void SetPagePresentationMode(long ctrl, int mode);
    private native static void TakeSnapshot(long ctrl, String fileName);
    private native static void SetVerticalAlign(long ctrl, int mode);
    private native static void SetHorizontalAlign(long ctrl, int mode);
    private native static void SetOverprint(long ctrl, int op_mode);
    private native static void SetupThumbnails(long ctrl, boolean notifyThumbReady, boolean fullyAuto, boolean nightMode, int thumbSize, long gstate, double gamma);
    private native static boolean WereAnnotsForMousePrepared(long ctrl, int canvasId);
    private native static boolean WereWordsPrepared(long ctrl, int canvasId);
    private native static boolean SetZoom(long ctrl, double zoom, boolean preserveState);
    private native static boolean SetZoom(long ctrl, int scroll_pos_x, int scroll_pos_y, double zoom, boolean preserveState);

    private native static void SetPageTransparencyGrid(long ctrl, boolean enableGrid);

    private native static boolean SmartZoom(long ctrl, int x, int y);
    private native static boolean ShowRect(long ctrl, int pageNum, long rect);

    private native static void Update(long ctrl, boolean preserveState);

    private native static String Undo(long ctrl);

    private native static void UpdateOCGContext(long ctrl);
    private native static void SetOCGContext(long ctrl, long ocg_ctx);
    private native static void UpdatePageLayout(long ctrl);
    private native static void SetUrlExtraction(long ctrl, boolean urlExtraction);
    private native static void SetPathHinting(long ctrl, boolean enableHinting);
    private native static void SetImageSmoothing(long ctrl, boolean imageSmoothing);
    private native static void SetThinLineAdjustment(long ctrl, boolean gridFit, boolean strokeAdjust);
    private native static double[] SnapToNearestInDoc(long ctrl, double screenX, double screenY);

    private native static void SetPageBorderVisibility(long ctrl, boolean visibility);
    private native static void SetPageRefViewMode(long ctrl, int mode);
    private native static void SetTextSelectionMode(long ctrl, int mode);
    private native static void SetRightToLeftLanguage(long ctrl, boolean isRTL);
    private native static void SetPageSpacing(long ctrl, int spacing_between_pages_vert,
            int spacing_above_below_pages_vert, int spacing_between_pages_hor, int spacing_to_left_right_pages_hor);
    private native static void Update(long ctrl, long rect, int index);
    private native static void Update(long ctrl, long rect);

    private static int stackTraceOffset = 2;
    static boolean debugDraw = false;
    static boolean debugLog = false;
    /**
     * This is computed once at class initialization, so changing debugDraw or debugLog later does
     * not turn on line lookup.
     */
    private static boolean debugEnabled = debugDraw || debugLog;

    // debug - helper function that returns current code line number
    static int boolToInt(boolean value) {
        int lineNum = 0;
        if (debugEnabled) {
            int index = (value ? 0 : 1); // pick which trace line you want
            StackTraceElement[] traces = Thread.currentThread().getStackTrace();
            // Stack index 0 is getStackTrace and index 1 is this method, so an offset of 2 reaches
            // the caller. Out-of-range indexes fall back to the last frame.
            if (index + stackTraceOffset >= traces.length) { // if index out of bounds, take last one
                index = traces.length - 1 - stackTraceOffset;
            }
            lineNum  = traces[stackTraceOffset + index].getLineNumber();
        }
        // Returns 0 when debugging is off.
        return lineNum;
    };

    // Minimum zoom value
    private double minZoom2 = 1;

    PDFViewCtrl.ToolManager toolManager;

    private ExternalAnnotManager externalAnnotManager;

    private Set hiddenAnnotHandles = new HashSet();

    private Paint bitmapPaint;
    private Paint highlightPaint;
    private Paint borderPaint;
    private Paint outlinePaint;
    private Paint debugLinePaint;
    private Paint debugFillPaint;
    private Paint debugFillAltPaint;
    private Paint tileBorderPaint;
    private Paint labelPaint;
    AnnotCache annotCache;
    AnnotRenderer pageCache;

    // view size
    int viewWidth = 0;
    int viewHeight = 0;
    int tilingRegionWidth = 0;

    // canvas scrolling:
    int canvasScrollOffset = 0;

    // page rectangles
    private SparseArray leftPageRects = new SparseArray();
    private SparseArray rightPageRects = new SparseArray();

    PDFViewCtrl.PageLayout pageLayout;

    boolean isRightToLeft;

    // The page to anchor on, set from a screen point
    private int anchorPage2;

    // The corresponding point on the anchorPage
    private float anchorX;
    private float anchorY;

    // canvas stuff:
    boolean canvasOffsetEnabled = false;
    SparseIntArray canvasIdToScrollEnd = new SparseIntArray();
    SparseArray canvasPointData = new SparseArray();

    PDFViewCtrl.CanvasController canvasController;

    // clip and tiles
    private android.graphics.Rect mClipRect = new android.graphics.Rect();
    private android.graphics.Rect mTileRect = new android.graphics.Rect();
    private android.graphics.Rect mTileRectCopy = new android.graphics.Rect();
    private android.graphics.Rect clipRect = new android.graphics.Rect();
    private android.graphics.Rect elemRect = new android.graphics.Rect();
    private android.graphics.Rect canvasRect = new android.graphics.Rect();
    private android.graphics.Rect gapRect = new android.graphics.Rect(); // canvas gap

    // layout flags:
    private boolean controlReady = false;
    private boolean needsInitialLayout = false;
    boolean hasDoc = false;
    private boolean needsLayout = false;

    /**
     * Only a lower bound is applied. Values below minZoom2 become minZoom2, and larger values pass
     * unchanged.
     */
    private double clampZoom(double zoom) {
        return zoom < minZoom2 ? minZoom2 : zoom;
    }

    /**
     * Converts dp to px
     */
    private float dpToPx(float dp) {
        return (dp * getContext().getResources().getDisplayMetrics().density);
    }

    private int findPageIndex(double[] quadArray) {
        // Null input, or input shorter than 5 values, gives 0.
        if (quadArray == null || quadArray.length < 5) {
           return 0;
        }
        int pageIndex = (int)quadArray[4];
        // With more than one 5-value group, element 9 replaces element 4 when element 3 is less
        // than element 8, or greater in right-to-left mode.
        if (quadArray.length > 5) {
            if ((!isRightToLeft && quadArray[3] < quadArray[8]) ||
                (isRightToLeft && quadArray[3] > quadArray[8])) {
                pageIndex = (int)quadArray[9];
            }
        }
        return pageIndex;
    }

    /**
     * Returns the cached thumbnail of the page, cropped and rotated, or null if there is none
     */
    private Bitmap renderPageBitmap(int pageNum, RectF visibleRect) {
        ThumbnailInfo info = pageCache.getThumbnail(pageNum);
        if (info != null) {
            return copyBitmapRegion(info.bitmap,
                    pageNum, info.pageBox, info.visibleBox, visibleRect);
        }
        return null;  // no thumbnail found
    }

    /**
     * Returns a rotated copy of a region of a bitmap
     */
    private Bitmap copyBitmapRegion(Bitmap bmp,
            int pageNum, Rect pageCropBox, Rect visibleBox, RectF visibleRect) {
        if (bmp == null) return null;

        int rotation = getPageRotation();
        final int tWidth = bmp.getWidth();
        final int tHeight = bmp.getHeight();

        // (1) copy relevant part of bitmap
        float leftPad = 0.0f, rightPad = 0.0f, topPad = 0.0f, bottomPad = 0.0f;
        double leftFrac = 0.0, rightFrac = 0.0, topFrac = 0.0, bottomFrac = 0.0;
        int leftPx = 0, rightPx = 0, topPx = 0, bottomPx = 0;
        int horzPxRq = tWidth;
        int vertPxRq = tHeight;
        boolean wasSuccessful = false;
        try {
            // When page box 1 is in use or either box is null, wasSuccessful stays false, the
            // padding is zeroed and the whole bitmap is used.
            if (GetPageBox(nativeHandle) != 1 && pageCropBox != null && visibleBox != null) {
                if (pageCropBox.getHeight() > 0 && visibleBox.getWidth() > 0) {
                    leftFrac  = (visibleBox.getX1() - pageCropBox.getX1()) / pageCropBox.getWidth();
                    rightFrac = (pageCropBox.getX2() - visibleBox.getX2()) / pageCropBox.getWidth();
                    topFrac    = (pageCropBox.getY2() - visibleBox.getY2()) / pageCropBox.getHeight();
                    bottomFrac = (visibleBox.getY1() - pageCropBox.getY1()) / pageCropBox.getHeight();
                    // The fractions are measured on the unrotated crop box. This switch moves them
                    // to the sides they occupy once the page's own rotation is applied to the
                    // thumbnail.
                    switch (mDoc.getPage(pageNum).getRotation()) {
                        case 1: { // 90 degrees
                            double temp = rightFrac;
                            rightFrac = topFrac;
                            topFrac = leftFrac;
                            leftFrac = bottomFrac;
                            bottomFrac = temp;
                            break;
                        }
                        case 2: { // 180 degrees
                            double temp = rightFrac;
                            rightFrac = leftFrac;
                            leftFrac = temp;
                            temp = topFrac;
                            topFrac = bottomFrac;
                            bottomFrac = temp;
                            break;
                        }
                        case 3: { // 270 degrees
                            double temp = rightFrac;
                            rightFrac = bottomFrac;
                            bottomFrac = leftFrac;
                            leftFrac = topFrac;
                            topFrac = temp;
                            break;
                        }
                        default:
                            break;
                    }
                    // Left and top edges are floored and right and bottom edges ceiled, so the
                    // copied pixels always cover the whole visible area. For example, with tWidth
                    // 100, leftFrac 0.123 gives leftPx 12 and leftPad 0.3, and rightFrac 0.2 gives
                    // rightPx 80 and rightPad 0, so horzPxRq is 68.
                    leftPx   = (int) (leftFrac * tWidth);
                    rightPx  = (int) Math.ceil((1.0 - rightFrac) * tWidth);
                    topPx    = (int) (topFrac * tHeight);
                    bottomPx = (int) Math.ceil((1.0 - bottomFrac) * tHeight);
                    leftPad   = (float) (leftFrac * tWidth - (double) leftPx);
                    rightPad  = (float) ((double) rightPx - (1.0 - rightFrac) * tWidth);
                    topPad    = (float) (topFrac * tHeight - (double) topPx);
                    bottomPad = (float) ((double) bottomPx - (1.0 - bottomFrac) * tHeight);
                    horzPxRq  = rightPx - leftPx;
                    vertPxRq  = bottomPx - topPx;
                    // visibleRect is not used as a rectangle here. Each field holds the sub-pixel
                    // padding, in bitmap pixels, that the rounded crop adds on that side, and
                    // drawTiles uses these values to scale the bitmap back onto the page.
                    visibleRect.set(leftPad, topPad, rightPad, bottomPad);
                }
                wasSuccessful = true;
            }
        } catch (Exception e) {
            // do nothing here, below will set visible rect to zero
        }
        if (!wasSuccessful) visibleRect.set(0.f, 0.f, 0.f, 0.f);

        // (2) restore original orientation
        float temp;
        if (rotation == 2) {
            temp = visibleRect.left; visibleRect.left = visibleRect.right; visibleRect.right = temp;
            temp = visibleRect.top; visibleRect.top = visibleRect.bottom; visibleRect.bottom = temp;
        } else if (rotation == 1) {
            temp = visibleRect.left; visibleRect.left = visibleRect.bottom; visibleRect.bottom = visibleRect.right; visibleRect.right = visibleRect.top; visibleRect.top = temp;
        } else if (rotation == 3) {
            temp = visibleRect.left; visibleRect.left = visibleRect.top; visibleRect.top = visibleRect.right; visibleRect.right = visibleRect.bottom; visibleRect.bottom = temp;
        }
        try {
            Matrix m = new Matrix();
            m.postRotate(rotation == 1 ? 90 : (rotation == 2 ? 180 : (rotation == 3 ? 270 : 0)));
            return Bitmap.createBitmap(bmp, leftPx, topPx, horzPxRq, vertPxRq, m, true);
        } catch (Exception e) {
            // fall through and return the original bitmap
        } catch (java.lang.OutOfMemoryError e) {
            if (debugLog) PDFViewCtrl.logWrapperMessage(4, "Rotate thumbnail for page " + pageNum
                    + " ran out of memory", PDFViewCtrl.boolToInt(true));
            else Log.e("PDFNet", "Rotate thumbnail for page " + pageNum + " ran out of memory");
            // On out-of-memory the bitmap cache is asked to free memory, and the source bitmap is
            // returned uncropped and unrotated, while visibleRect keeps the rotated padding.
            bitmapCache.freeMemory();
        }
        return bmp; // an error occurred, return what we have
    }

    private void setPageAnchorFromScreenPt(float x, float y) {
        this.anchorPage2 = getPageNumberFromScreenPt(x, y);
        // A point outside any page gives 0 or less. In that case the current page becomes the
        // anchor.
        if (this.anchorPage2 <= 0) {
            this.anchorPage2 = getCurrentPage();
        }
        double[] anchorPagePt2 = convScreenPtToPagePt(x, y, this.anchorPage2);
        this.anchorX = (float) anchorPagePt2[0]; // in pdf coordinates
        this.anchorY = (float) anchorPagePt2[1];
    }

    private void onPageSelected(int position) {
        rightPageRects.clear();
        int left2 = 0;
        int right2 = tilingRegionWidth;
        // Pages are queried over a band running from five view heights above to six view heights
        // below the current scroll, eleven view heights in all. rightPageRects is rebuilt from
        // scratch.
        int top2 = getScrollY() - (viewHeight * 5);
        int bottom2 = getScrollY() + (viewHeight * 6);
        double[] visiblePageRects = queryPageRects(left2, top2, right2, bottom2);
        int numberVisiblePages = visiblePageRects.length / 5; // each page quad is 5 doubles
        for (int i = 0; i < numberVisiblePages; i++) {
            int pageNum = (int) visiblePageRects[5 * i];
            float l = (float) (visiblePageRects[5 * i + 1]);
            float t = (float) (visiblePageRects[5 * i + 2]);
            float r = (float) (visiblePageRects[5 * i + 3]);
            float b = (float) (visiblePageRects[5 * i + 4]);
            rightPageRects.put(pageNum, new RectF(l, t, r, b));
        }

        // update screen rectangle positions
        for (int i = 0; i < leftPageRects.size(); i++) {
            RectF screenRect = (RectF) leftPageRects.valueAt(i);
            float left3 = screenRect.left + getScrollX();
            float top3 = screenRect.top + getScrollY();
            screenRect.set(left3, top3, left3 + screenRect.width(), top3 + screenRect.height());
        }
    }

    static void logWrapperMessage(int level, String message, int lineNumber) {
        // The message is formatted as "WRAPPER - tid - line: message". Exceptions are swallowed so
        // logging can never break drawing.
        try {
            String tid = " - " + android.os.Process.myTid() + " - ";
            PDFNetInternalTools.logMessage(level, "WRAPPER" + tid + lineNumber + ": " + message, "PDFViewCtrl.java", lineNumber);
        } catch (Exception e) {
            // ignore
        }
    }

    private void drawFullResTile(Canvas canvas, int canvasId) {
        // draw pages and annots for specified canvasId
        try {
            int scrollX = getScrollX();
            int scrollY = getScrollY();
            mClipRect.set(scrollX, scrollY, viewWidth + scrollX, viewHeight + scrollY); // start with on-screen area
            double[] canvasPageData = (double[]) canvasPointData.get(canvasId);
            if (canvasPageData == null || canvasPageData.length == 0) return;
            int len = canvasPageData.length;
            int cScrollX = getScrollOffsetForCanvasId(canvasId);
            int cScrollY = getScrollY();
            int offsetX = 0, offsetY = 0;
            int currentCanvasId = pageLayout.curCanvasId;
            // In canvas mode, the current canvas uses the layout's offsetY, and earlier canvases
            // use max(0, findPageIndex - viewHeight). Any other canvas with a recorded scroll end
            // uses that value instead, and Integer.MIN_VALUE means none is recorded.
            if (canvasOffsetEnabled) {
                if (canvasId == currentCanvasId) {
                    offsetY = pageLayout.offsetY;
                } else if (canvasId < currentCanvasId) {
                    int firstPageIndex2 = findPageIndex(canvasPageData);
                    offsetY = Math.max(0, firstPageIndex2 - viewHeight);
                }
                // if scrolled, use scrolled endOffsetY
                if (canvasId != currentCanvasId) {
                    // Integer.MIN_VALUE is the sentinel for a canvas with no recorded scroll end.
                    int scrollEnd = canvasIdToScrollEnd.get(canvasId, Integer.MIN_VALUE);
                    if (scrollEnd != Integer.MIN_VALUE) {
                        offsetY = scrollEnd;
                    }
                }
            } else {
                // standard - non-canvas mode
                if ((pageLayout.offsetActive || pageLayout.offsetPending) && canvasId == currentCanvasId) {
                    offsetX = pageLayout.offsetX;
                    offsetY = pageLayout.offsetY;
                }
            }
            // draw tiles
            canvasRect.set(cScrollX, cScrollY, viewWidth + cScrollX, viewHeight + cScrollY);
            for (int j = 0; j < len; j += 5) {
                int pageNum = (int) canvasPageData[j];
                // set the boundaries for the tile, i.e. the rectangle that will contain it
                mTileRect.set(
                        (int) (canvasPageData[j + 1] + 0.5) + canvasRect.left - offsetX,
                        (int) (canvasPageData[j + 2] + 0.5) + canvasRect.top - offsetY,
                        (int) (canvasPageData[j + 3]) + canvasRect.left - offsetX,
                        (int) (canvasPageData[j + 4]) + canvasRect.top - offsetY);

                // check if the tile is visible on screen
                mTileRectCopy.set(mTileRect);
                if (mTileRect.intersect(mClipRect)) {
                    // visible part of the tile, relative to the tile
                    clipRect.set(mTileRect.left - mTileRectCopy.left, mTileRect.top - mTileRectCopy.top,
                            mTileRect.right - mTileRectCopy.left, mTileRect.bottom - mTileRectCopy.top);
                    // Layer 0 entries are always drawn. Layer 1 entries whose id is in
                    // hiddenAnnotHandles are skipped.
                    for (AnnotEntry entry : (Collection<AnnotEntry>) annotCache.getEntries(pageNum, 0)) {
                        elemRect.set(entry.x, entry.y, entry.x + entry.width, entry.y + entry.height);
                        // elemRect is shared state: drawTileElement reads it, so it must be
                        // intersected immediately before each call.
                        if (elemRect.intersect(clipRect)) {
                            drawTileElement(canvas, entry, 0, 0);
                        }
                    }
                    for (AnnotEntry entry : (Collection<AnnotEntry>) annotCache.getEntries(pageNum, 1)) {
                        elemRect.set(entry.x, entry.y, entry.x + entry.width, entry.y + entry.height);
                        if (elemRect.intersect(clipRect)) {
                            if (!hiddenAnnotHandles.contains(entry.id)) {
                                drawTileElement(canvas, entry, 0, 0);
                            }
                        }
                    }
                }
            }
            // draw gap
            if (!canvasOffsetEnabled && offsetX > 0) {
                gapRect.set(cScrollX - offsetX, 0, cScrollX, viewHeight);
                canvas.drawRect(gapRect, borderPaint);
            }
        } catch (Exception e) {
            Log.e("PDFNet", "drawFullResTileForCanvas error for canvas " + canvasId + ": " + e.toString());
        }
    }
    
    /**
     *
     * @param bitmapsOnly    whether to try drawing the cached page thumbnails; otherwise pages are drawn as filled rectangles
     */
    private void drawTiles(Canvas canvas, int scrollX, int scrollY, int left, int top, boolean bitmapsOnly) {
        double[] visiblePageRects = queryPageRects(left, top, left + viewWidth, top + viewHeight);
        if (visiblePageRects == null) {
            return;  // no page visible
        }

        int numberVisiblePages = visiblePageRects.length / 5; // each page quad is 5 doubles
        int offsetX = 0;
        final boolean canvasEnabled = isCanvasOffsetActive();
        if (canvasEnabled) {
            if (canvasOffsetEnabled) {
                canvasScrollOffset = getScrollOffsetForCanvasId(getCurCanvasId());
            }
            offsetX = canvasScrollOffset;
        }
        boolean drewPageBitmap = false;

        // draw the visible pages
        for (int i = 0; i < numberVisiblePages; i++) {
            int pageNum = (int) visiblePageRects[5 * i];

            // draw page bitmap
            boolean drewBitmap = false;
            if (bitmapsOnly) {
                RectF rectHint = new RectF();
                Bitmap pageBmp = renderPageBitmap(pageNum, rectHint);
                if (pageBmp != null) {
                    float width = (float) pageBmp.getWidth();
                    float height = (float) pageBmp.getHeight();
                    float l = (float) (visiblePageRects[5 * i + 1]);
                    float t = (float) (visiblePageRects[5 * i + 2]);
                    float r = (float) (visiblePageRects[5 * i + 3]);
                    float b = (float) (visiblePageRects[5 * i + 4]);

                    // The canvas is saved before clipping and restored in finally, so an exception
                    // cannot leave the clip in place for later pages.
                    canvas.save();
                    try {
                        canvas.clipRect(l + offsetX, t, r + offsetX, b, Region.Op.INTERSECT);

                        // draw visible portion of bitmap
                        float cropX = width + rectHint.left + rectHint.right;
                        float cropY = height + rectHint.top + rectHint.bottom;
                        float o_l = l - rectHint.left * ((r - l) / cropX);
                        float o_r = r + rectHint.right * ((r - l) / cropX);
                        float o_t = t - rectHint.top * ((b - t) / cropY);
                        float o_b = b + rectHint.bottom * ((b - t) / cropY);
                        float o_w = o_r - o_l;
                        float o_h = o_b - o_t;

                        // visible part in view coordinates
                        float lp = Math.max(scrollX, o_l);
                        float tp = Math.max(scrollY, o_t);
                        float rp = Math.min(scrollX + viewWidth, o_r);
                        float bp = Math.min(scrollY + viewHeight, o_b);

                        // corresponding part of the bitmap
                        mTileSrcRect.set((lp - o_l) / o_w * width, (tp - o_t) / o_h * height,
                                (rp - o_l) / o_w * width, (bp - o_t) / o_h * height);
                        destRect.set(lp + offsetX, tp, rp + offsetX, bp);
                        bitmapMatrix.setRectToRect(mTileSrcRect, destRect, Matrix.ScaleToFit.CENTER);
                        // Filtering is switched on only for this scaled draw and then turned off,
                        // so other draws that share bitmapPaint stay unfiltered.
                        bitmapPaint.setFilterBitmap(true);
                        canvas.drawBitmap(pageBmp, bitmapMatrix, bitmapPaint);
                        bitmapPaint.setFilterBitmap(false);

                        if (debugDraw) {
                            canvas.drawRect(destRect, tileBorderPaint);
                        }
                    } finally {
                        canvas.restore();
                    }

                    drewBitmap = true;
                }
            }

            // When no bitmap was drawn, the page becomes a rectangle filled with bitmapPaint. The
            // loading indicator is placed over it only if it is the page currently loading.
            if (!drewBitmap) {
                float lp = (float) (visiblePageRects[5 * i + 1]) + offsetX;
                float tp = (float) (visiblePageRects[5 * i + 2]);
                float rp = (float) (visiblePageRects[5 * i + 3]) + offsetX;
                float bp = (float) (visiblePageRects[5 * i + 4]);
                canvas.drawRect(lp, tp, rp, bp, bitmapPaint);
                if (pageNum == canvasController.loadingPageNum) {
                    canvasController.setLoadingVisible(true);
                    canvasController.setLoadingBounds(lp, tp, rp, bp);
                    drewPageBitmap = true;
                }
            }

        }

        // The loading indicator is hidden unless the loading page was drawn as a placeholder
        // rectangle during this pass.
        if (!drewPageBitmap) {
            canvasController.setLoadingVisible(false);
        }

    }

    private void drawTileElement(Canvas canvas, AnnotEntry entry, int offsetX, int offsetY) {
        // srcRect is the visible part of the element, relative to the element's own origin.
        // elemRect must already be clipped to the tile.
        srcRect.set(
                elemRect.left - entry.x,
                elemRect.top - entry.y,
                elemRect.left - entry.x + elemRect.width(),
                elemRect.top - entry.y + elemRect.height()
        );

        int tileRectLeft = mTileRectCopy.left + elemRect.left + offsetX;
        int tileRectTop = mTileRectCopy.top + elemRect.top + offsetY;

        // Type 1 entries are additionally shifted by their own dx and dy in pixels.
        if (entry.type == 1) {
            tileRectLeft += entry.dx;  // dl, px
            tileRectTop += entry.dy;  // dt, px
        }

        dstRect.set(
            tileRectLeft,
            tileRectTop,
            tileRectLeft + elemRect.width(),
            tileRectTop + elemRect.height()
        );

        boolean drawDone = false;
        Paint paint = bitmapPaint;
        if (entry.type == 1) {
            // Selected type 1 entries are drawn with highlightPaint instead of bitmapPaint.
            if (entry.selected) {
                paint = highlightPaint;
            }
            // A type 1 entry without a bitmap is drawn by its drawer at full element size, with
            // the current zoom passed for all four scale arguments. It is clipped to its bounds,
            // and exceptions are printed so the remaining elements still draw.
            if (entry.bitmap == null) { // no bitmap, draw directly
                double zoom = getZoom();
                int l  = mTileRectCopy.left + entry.x + offsetX;
                int t  = mTileRectCopy.top + entry.y + offsetY;
                dstRect.set(l, t, l + entry.width, t + entry.height);
                canvas.save();
                try {
                    canvas.clipRect(dstRect);
                    entry.drawer.draw(canvas,  l, t, zoom, zoom, zoom, zoom);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    canvas.restore();
                }
                drawDone = true;
            }
        }
        if (!drawDone) {
            canvas.drawBitmap(entry.bitmap, srcRect, dstRect, paint);
        }

        if (debugDraw) {
            if (entry.type == 0) {
                canvas.drawText(String.valueOf(entry.id) + "-t", dstRect.left, dstRect.bottom, labelPaint);
                canvas.drawRect(dstRect, outlinePaint);
                canvas.drawLine(dstRect.left, dstRect.top, dstRect.right, dstRect.bottom, debugLinePaint); // diagonal
                canvas.drawRect(dstRect, debugLinePaint);
            } else if (entry.type == 1) {
                Paint fillPaint = debugFillPaint;
                if (drawDone) {
                    fillPaint = debugFillAltPaint;
                }
                canvas.drawRect(dstRect, fillPaint);
            }

        }
    }

    private void openWithPassword(PDFDoc doc, String password) throws PDFNetException {
        // A null password is treated as an empty string. The page count is checked only after the
        // security handler has accepted the password, and documents with zero pages are rejected.
        if (!doc.initStdSecurityHandler((password == null) ? "" : password)) {
            throw new PDFNetException("", 0, "PDFViewCtrl", "openPDFUri", "Incorrect password");
        }
        else if (doc.getPageCount() <= 0) {
            throw new PDFNetException("", 0, "PDFViewCtrl", "openPDFUri", "Trying to open PDF with no pages.");
        }

        setDoc(doc);
    }

    /**
     * Sets the PDFDoc; when alreadyCreated is true the native document is not set again
     */
    private void setDocInternal(PDFDoc doc, boolean alreadyCreated) throws PDFNetException {
        // Rendering is cancelled first. The caches are then cleared under renderLock, so a render
        // thread never works on half-cleared caches.
        cancelRendering();

        renderLock.lock();
        try {
            annotCache.clear();
            pageCache.clear();
        } finally {
            renderLock.unlock();
        }

        if (!alreadyCreated) {
            try {
                PDFViewCtrl.SetDoc(nativeHandle, doc.__GetHandle());
                mDoc = doc;
            } catch (Exception ex) {
                mDoc = null;
                invalidate();
                throw new PDFNetException("", 0, "PDFViewCtrl.java", "setDocHelper", ex.getMessage());
            }
        } else {
            mDoc = doc;
        }
       
        if (mDoc == null) {
            throw new PDFNetException("", 0, "PDFViewCtrl.java", "setDocHelper", "PDFDoc is null");
        }

        closeTool();
        // controlReady is set, and the tool manager notified, only when a tool manager exists.
        if (toolManager != null) {
            controlReady = true;
            toolManager.onControlReady();
        }
        hasDoc = true;
        needsInitialLayout = true;
        needsLayout = true;
        requestLayout();
    }

}
