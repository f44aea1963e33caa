package com.soldebex.pdf;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.OverScroller;

import com.soldebex.common.Matrix2D;
import com.soldebex.common.PDFNetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * PDFViewCtrl is the UI component that manages the display of and the interactions with a
 * PDF document.
 */
public class PDFViewCtrl extends ViewGroup {

    static final String className = PDFViewCtrl.class.getName();

    ToolManager toolManager;
    /**
     * Built by getScrollOffsetForCanvasId and reused while needsRelayout is set.
     */
    private int[] canvasOffsets;
    private PageViewMode preferredViewMode;
    private ExternalAnnotManager externalAnnotManager;
    private Bitmap cachedBitmap;
    int centerScrollX;
    int centerScrollY;
    final Lock renderLock = new ReentrantLock();

    // mouse position
    private PointF currentMousePosition = new PointF(0.0F, 0.0F);
    private final Lock mousePositionLock = new ReentrantLock();

    private int displayCutoutTop = 0;
    private int displayCutoutBottom = 0;

    private Set hiddenAnnotHandles = new HashSet<Long>();

    // Page configuration
    int viewWidth = 0;
    int viewHeight = 0;
    int tilingRegionWidth = 0;
    int tilingRegionHeight = 0;
    int cachedCanvasScrollOffset = 0;

    // Page manipulation
    private boolean zoomEnabled = true;
    private boolean directionalLockEnabled = false;
    boolean canvasOffsetEnabled = false;
    /**
     * Maps a canvas id to its recorded vertical scroll end. An absent key means none has been
     * recorded.
     */
    SparseIntArray canvasIdToScrollEnd = new SparseIntArray();

    private boolean undoRedoEnabled = false;
    private boolean annotationLayerEnabled = false;
    private boolean pinchAnnotAllowed = true;

    private boolean needsRelayout = false;
    private boolean adjustScrollOnChange = true;

    /**
     * Holds a double[] per canvas id, read back by getScrollYOffsetInTools.
     */
    SparseArray canvasPointData = new SparseArray<>();

    boolean progressiveRendering = true;

    private PageViewMode defaultViewMode = PageViewMode.FIT_PAGE;
    PagePresentationMode pagePresentationMode = PagePresentationMode.SINGLE;
    private boolean longPressEnabled;

    private int clientBackgroundColor;

    // PDFNet
    protected PDFDoc mDoc;

    // sliding
    private OverScroller scroller;
    OverScroller animScroller;
    private Matrix mOverlayMatrix;
    private boolean continuousLayoutEnabled;
    PageLayout pageLayout;

    ViewCtrlHelper viewCtrlHelper;
    boolean isRightToLeft;
    long nativeHandle;
    private long renderDataPtr;

    /**
     * Gets all annotations on the specified page.
     *
     * @param pageNumber the page number
     * @return the annotations on page
     */
    public ArrayList getAnnotationsOnPage(int pageNumber) {
        ArrayList ret = new ArrayList();
        try {
            // An exception ends the loop. The list may be partial or empty, but is never null.
            long[] c_ret = GetAnnotationsOnPage(nativeHandle, pageNumber);
            for (int i = 0; i < c_ret.length; ++i) {
                ret.add(new Annot(c_ret[i], this));
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Gets the absolute height of the canvas.
     *
     * @return the canvas height
     */
    public double getCanvasHeight() {
        return GetCanvasHeight(nativeHandle);
    }

    /**
     * Gets the absolute width of the canvas.
     *
     * @return the canvas width
     */
    public double getCanvasWidth() {
        return GetCanvasWidth(nativeHandle);
    }

    /**
     * Gets the background color of the view. The view background can be different from the document
     * background that might have been defined in PDF document.
     *
     * @return the background color of the view
     */
    public int getClientBackgroundColor() {
        return clientBackgroundColor;
    }

    /**
     * Gets the mode of the applied color post-processing.
     *
     * @return the color post-processing mode
     */
    public int getColorPostProcessMode() {
        return GetColorPostProcessMode(nativeHandle);
    }

    /**
     * Gets the size of the content, the bounds of all page rectangles plus the page spacing on
     * both sides.
     *
     * @param size receives the content width at index 0 and the content height at index 1
     */
    public void getContentSize(int[] size) {
        // Every page has five entries: page number, x1, y1, x2, y2.
        double[] rects = queryPageRects(0.0, 0.0, tilingRegionWidth, tilingRegionHeight);
        int minX;
        int maxX;
        int minY;
        int maxY;
        if (rects.length > 0) {
            // Both corners are compared because x1 may be larger than x2. Values are truncated to
            // int.
            minX = (int) Math.min(rects[1], rects[3]);
            maxX = (int) Math.max(rects[1], rects[3]);
            minY = (int) Math.min(rects[2], rects[4]);
            maxY = (int) Math.max(rects[2], rects[4]);
            // each page takes five entries: page number, x1, y1, x2, y2
            int len = rects.length;
            for (int index = 5; index < len; index += 5) {
                minX = (int) Math.min(rects[index + 1], Math.min(rects[index + 3], minX));
                maxX = (int) Math.max(rects[index + 1], Math.max(rects[index + 3], maxX));
                minY = (int) Math.min(rects[index + 2], Math.min(rects[index + 4], minY));
                maxY = (int) Math.max(rects[index + 2], Math.max(rects[index + 4], maxY));
            }
        } else {
            minX = 0;
            maxX = 0;
            minY = 0;
            maxY = 0;
        }
        int[] spacing = GetPageSpacing(nativeHandle);
        // The spacing is added twice, once for each side. Pages spanning x 0..800 with spacing[2]
        // = 10 give a width of 820. With no pages the size is only the spacing.
        size[0] = maxX - minX + spacing[2] + spacing[2];
        size[1] = maxY - minY + spacing[3] + spacing[3];
    }

    /**
     * Gets the ID of the canvas last clicked by the user. This ID can be used in
     * {@link #getScrollXOffsetInTools} and {@link #getScrollYOffsetInTools}
     *
     * @return ID of the last clicked canvas
     */
    public int getCurCanvasId() {
        return GetCurCanvasId(nativeHandle);
    }

    /**
     * Returns the current mouse position
     */
    public PointF getCurrentMousePosition() {
        mousePositionLock.lock();
        // The copy is taken under the lock, so x and y come from the same update and callers
        // cannot change the stored point.
        PointF result = new PointF(currentMousePosition.x, currentMousePosition.y);
        mousePositionLock.unlock();
        return result;
    }

    /**
     * @return the current page number. Pages are numbered 1, 2, 3, etc. 0 is returned when no
     * document is set in the viewer.
     */
    public int getCurrentPage() {
        if (mDoc != null) {
            // During a slide in continuous layout, the page being slid to is reported.
            if (continuousLayoutEnabled && pageLayout.isSliding) {
                return pageLayout.currentPage;
            } else {
                // While the scroller is still moving in a continuous or facing mode, the page is
                // computed from the current scroll position instead of being read from the native
                // side.
                if (!scroller.isFinished() && adjustScrollOnChange &&
                        (isContinuousPagePresentationMode(pagePresentationMode) || isFacingPagePresentationMode(pagePresentationMode))) {

                    int scrollX = getScrollX();
                    int scrollY = getScrollY();
                    double[] rects = queryPageRects(scrollX, scrollY, scrollX + viewWidth, scrollY + viewHeight);

                    if (rects != null && rects.length != 0) {
                        double x, y, x2, y2, x3, y3, x4, y4;
                        double visible_area, max_area = 0;

                        int pageNum = 0;

                        // while scrolling, the page with the largest visible area is the current one
                        int len = rects.length / 5;
                        for (int i = 0; i < len; ++i) {
                            int index = i * 5;
                            int page_number = (int) rects[index];
                            x = rects[index + 1]; y = rects[index + 2];
                            x2 = rects[index + 3]; y2 = rects[index + 4];

                            // Clips the page rectangle to the viewport. A page spanning y 0..1000
                            // with the view at 600..1400 is visible over 600..1000.
                            x3 = x < scrollX ? scrollX : x;
                            y3 = y < scrollY ? scrollY : y;
                            x4 = x2 > scrollX + viewWidth ? scrollX + viewWidth : x2;
                            y4 = y2 > scrollY + viewHeight ? scrollY + viewHeight : y2;

                            visible_area = (x4-x3) * (y4-y3);
                            if (visible_area < 0) visible_area = -visible_area;

                            if (visible_area > max_area) {
                                max_area = visible_area;
                                pageNum = page_number;
                            }
                        }

                        // pageNum stays 0 if no page has a visible area above 0. The result is
                        // capped at the page count.
                        return pageNum > getPageCount() ? getPageCount() : pageNum;
                    } else {
                        return GetCurrentPage(nativeHandle);
                    }
                } else {
                    return GetCurrentPage(nativeHandle);
                }
            }
        }
        return 0;
    }

    /**
     * Returns the transformation matrix used by the viewer to convert from PDF (document) space to
     * screen (device) space for the given page.
     *
     * @return a Matrix2D object that contains the transformation matrix mapping PDF space to screen
     * space.
     * @param pageNum the document page number
     */
    public Matrix2D getDeviceTransform(int pageNum) {
        return Matrix2D.__Create(GetDeviceTransform(nativeHandle, pageNum));
    }

    /**
     * Returns the transformation matrix used by the viewer to convert from PDF (document) space to
     * screen (device) space for the current rendered page.
     *
     * @return a Matrix2D object that contains the transformation matrix mapping PDF space to screen
     * space.
     */
    public Matrix2D getDeviceTransform() {
        // -1 selects the current page.
        return Matrix2D.__Create(GetDeviceTransform(nativeHandle, -1));
    }

    /**
     * Returns whether the directional lock is enabled.
     *
     * @return true if the directional lock is enabled. False otherwise
     */
    public boolean getDirectionalLockEnabled() {
        return directionalLockEnabled;
    }

    /**
     * Retrieves the height of the bottom cutout.
     *
     * @return height of the bottom cutout in pixels
     */
    public int getDisplayCutoutBottom() {
        return displayCutoutBottom;
    }

    /**
     * Retrieves the height of the top cutout.
     *
     * @return height of the top cutout in pixels
     */
    public int getDisplayCutoutTop() {
        return displayCutoutTop;
    }

    /**
     * @return current PDF document in the viewer
     */
    public PDFDoc getDoc() {
        return mDoc;
    }

    /**
     * @return current external annotation manager in the viewer
     */
    public ExternalAnnotManager getExternalAnnotManager() {
        // Throws instead of returning null, so callers must know a manager has been set.
        if (externalAnnotManager != null) {
            return externalAnnotManager;
        }

        throw new NullPointerException("ExternalAnnotManager is not set");
    }

    /**
     * Gets the horizontal scroll position. If {@link #isMaintainZoomEnabled()} returns <b>true</b>,
     * the current center point of the viewer on the horizontal axis is returned.
     *
     * @return the horizontal scroll position
     */
    public int getHScrollPos() {
        // Canvas offsets being enabled is what isMaintainZoomEnabled checks. In that case the
        // centre is returned instead of the raw scroll.
        return isMaintainZoomEnabled() ? getCenteredX() : getScrollX();
    }

    /**
     * Gets a link at the specified location.
     *
     * @param x the x position on the screen, in pixels.
     * @param y the y position on the screen, in pixels.
     * @return the link info
     */
    public LinkInfo getLinkAt(int x, int y) {
        return GetLinkAt(nativeHandle, x, y);
    }

    /**
     * @param i_waitForLoadingAnnotDone bool used to decide whether to wait for annot to finish loading or not
     * @return <code>true</code> if the viewer has finished rendering; <code>false</code> otherwise.
     */
    public boolean isFinishedRendering(boolean i_waitForLoadingAnnotDone) {
        try {
            // Any failure is reported as not finished.
            return IsFinishedRendering(nativeHandle, i_waitForLoadingAnnotDone);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * @return <code>true</code> if the viewer has finished rendering, without waiting for
     * annotations to load; <code>false</code> otherwise.
     */
    public boolean isFinishedRendering() {
        boolean am_done = false;
        try {
            am_done = IsFinishedRendering(nativeHandle, false);
        } catch (Exception e) {
        }
        return am_done;
    }

    /**
     * Gets the setting for long press event.
     *
     * @return true if long press is enabled
     */
    public boolean getLongPressEnabled() {
        return longPressEnabled;
    }

    /**
     * Return information about next redo-able operation
     *
     * @return redo information
     */
    public String getNextRedoInfo() {
        // When an external annotation manager is set, it answers for undo and redo in place of the
        // native history.
        if (null != externalAnnotManager) {
            return externalAnnotManager.getNextRedoInfo();
        } else {
            return GetNextRedoInfo(nativeHandle);
        }
    }

    /**
     * Return information about next undo-able operation
     *
     * @return undo information
     */
    public String getNextUndoInfo() {
        if (null != externalAnnotManager) {
            return externalAnnotManager.getNextUndoInfo();
        } else {
            return GetNextUndoInfo(nativeHandle);
        }
    }

    /**
     * Returns a Context object required by the OCG module that can be used to
     * retrieve and set OCG states.
     *
     * @return A Context instance.
     */
    public com.soldebex.pdf.ocg.Context getOCGContext() {
        return com.soldebex.pdf.ocg.Context.__Create(GetOCGContext(nativeHandle), this);
    }

    /**
     * @return The page box currently used as the reference for the page view modes.
     */
    public int getPageBox() {
        return GetPageBox(nativeHandle);
    }

    /**
     * @return The number of pages in the document.
     */
    public int getPageCount() {
        return GetPagesCount(nativeHandle);
    }

    /**
     * @param x is the x coordinate of a point on the screen (in the screen coordinate space)
     * @param y is the y coordinate of a point on the screen (in the screen coordinate space)
     * @return The page number of a page which contains point (x, y) on the device's screen.
     */
    public int getPageNumberFromScreenPt(double x, double y) {
        return GetPageNumberFromScreenPt(nativeHandle, x, y);
    }

    /**
     * @return The current page mode that is being used to display the document in the viewer.
     */
    public PagePresentationMode getPagePresentationMode() {
        return PagePresentationMode.valueOf(GetPagePresentationMode(nativeHandle));
    }

    /**
     * Gets the rectangle of the {@link Annot} in page coordinates.
     *
     * @param annot   The annotation.
     * @param pageNum The page number.
     * @return The rect of the {@link Annot} in page coordinates.
     */
    public Rect getPageRectForAnnot(Annot annot, int pageNum) {
        Rect rect = getScreenRectForAnnot(annot, pageNum);
        double[] pt = convScreenPtToPagePt(rect.getX1(), rect.getY1(), pageNum);
        double x1 = pt[0];
        double y1 = pt[1];

        pt = convScreenPtToPagePt(rect.getX2(), rect.getY2(), pageNum);
        double x2 = pt[0];
        double y2 = pt[1];

        // Converting from screen to page space can swap the corners, because page space y grows
        // upward. The rectangle is normalised to min and max.
        double minX = x1 < x2 ? x1 : x2;
        double maxX = x1 > x2 ? x1 : x2;
        double minY = y1 < y2 ? y1 : y2;
        double maxY = y1 > y2 ? y1 : y2;

        return new Rect(minX, minY, maxX, maxY);
    }

    /**
     * @return The reference view mode.
     */
    public PageViewMode getPageRefViewMode() {
        return PageViewMode.valueOf(GetPageRefViewMode(nativeHandle));
    }

    /**
     * @return The rotation applied on the pages.
     */
    public int getPageRotation() {
        return GetRotation(nativeHandle);
    }

    /*
    Returns a matrix that applies to the canvas during page sliding or zooming
     */
    public Matrix getPageSlidingCanvasTransform() {
        Matrix m = new Matrix();
        // Returns a copy, so callers cannot change the overlay matrix.
        m.set(mOverlayMatrix);
        return m;
    }

    /**
     * @return The current view mode that is being used to display the document in the viewer.
     */
    public PageViewMode getPageViewMode() {
        return PageViewMode.valueOf(GetPageViewMode(nativeHandle));
    }

    /**
     * Returns the result of applying the color post processing mode to a given color.
     *
     * @param pt is a color before the color mode transformation.
     * @return the color value after color post processing color transformation.
     */
    public ColorPt getPostProcessedColor(ColorPt pt) {
        return new ColorPt(GetPostProcessedColor(nativeHandle, pt.__GetHandle()));
    }

    public PageViewMode getPreferredViewMode() {
        return preferredViewMode;
    }

    /**
     * Gets whether the document is currently rendered progressively.
     *
     * @return true if progressive rendering is enabled
     */
    public boolean getProgressiveRendering() {
        return progressiveRendering;
    }

    public boolean getRightToLeftLanguage() {
        return isRightToLeft;
    }

    /**
     * Calculate the zoom that the viewer would use for the {@link PageViewMode}.
     * Only PageViewMode.FIT_PAGE, PageViewMode.FIT_WIDTH and PageViewMode.FIT_HEIGHT are accepted.
     *
     * @param viewMode the view mode for which we want the reference zoom
     * @return The zoom level that the viewer would use for the specified view mode.
     * @throws PDFNetException if the view mode is not one of the accepted modes
     */
    public double getZoomForViewMode(PageViewMode viewMode) throws PDFNetException {
        // Only the three fit modes have a reference zoom. Any other mode throws PDFNetException.
        if (viewMode == PageViewMode.FIT_PAGE ||
                viewMode == PageViewMode.FIT_WIDTH ||
                viewMode == PageViewMode.FIT_HEIGHT) {
            return GetRefZoom(nativeHandle, viewMode.getValue());
        } else {
            throw new PDFNetException("", 0L, "PDFViewCtrl", "getZoomForViewMode", "viewMode must be one of PageViewMode.FIT_PAGE, PageViewMode.FIT_WIDTH, or PageViewMode.FIT_HEIGHT");
        }
    }

    /**
     * Gets a rectangle where to draw {@link Annot} on screen.
     *
     * @param pageNum the page number of the specified annotation
     * @param annot   the annotation for which to get the screen rectangle
     * @return The rect.
     */
    public Rect getScreenRectForAnnot(Annot annot, int pageNum) {
        return new Rect(GetScreenRectForAnnot(nativeHandle, annot.handle, pageNum));
    }

    /**
     * Gets the horizontal scroll offset in pixels of the given canvas.
     *
     * @param canvasId the canvas id
     * @return the scroll offset for a given canvas
     */
    public int getScrollOffsetForCanvasId(int canvasId) {
        PagePresentationMode mode = getPagePresentationMode();
        int pageCount = getPageCount();
        int scrollOffset = 0;

        if (canvasOffsetEnabled) {
            int lastPage;
            // In FACING_COVER with an even page count, or FACING with an odd one, the last spread
            // holds a single page. The walk therefore runs to one index past the page count.
            // FACING with 5 pages visits indices 2, 4 and 6; FACING_COVER with 4 pages visits 1, 3
            // and 5.
            if ((mode == PagePresentationMode.FACING_COVER && isEvenPage(pageCount)) || (mode == PagePresentationMode.FACING && !isEvenPage(pageCount))) {
                lastPage = pageCount + 1;
            } else {
                lastPage = pageCount;
            }

            int step;
            if (mode != PagePresentationMode.SINGLE) {
                step = 2;
            } else {
                step = 1;
            }

            // don't recache rendering data when sliding
            if (!isSlidingActive() && !needsRelayout) {
                int spacing = (int) pageLayout.pageSpacing;
                long[] pixelSizes = getAllCanvasPixelSizes();
                // Without canvas sizes there is nothing to measure. Every canvas is reported at
                // offset 0 and the old canvasOffsets are left as they were.
                if (pixelSizes == null || pixelSizes.length == 0) {
                    return 0;
                }

                // canvasOffsets[p] holds the left edge of the canvas that starts at page index p.
                // Each entry is a running sum of canvas width plus page spacing. With widths of
                // 800 and spacing 10 in SINGLE mode the entries are 0, 810, 1620, and so on. The
                // array is sized pageCount + 2 because lastPage can be pageCount + 1, and FACING
                // starts writing at index 2.
                canvasOffsets = new int[pageCount + 2];
                canvasOffsets[0] = 0;
                int pageIdx;
                if (mode == PagePresentationMode.FACING) {
                    pageIdx = 2;
                } else {
                    pageIdx = 1;
                }
                // every third entry holds a canvas width; right-to-left walks them from the end
                int sizeIdx;
                if (!isRightToLeft) {
                    sizeIdx = 1;
                } else {
                    // pixelSizes comes in groups of three with the width at position 1 of each
                    // group. Right-to-left starts at that position in the last group. With nine
                    // entries the walk reads 7, 4, 1; left-to-right reads 1, 4, 7.
                    sizeIdx = pixelSizes.length - 2;
                }
                int sizeStep = !isRightToLeft ? 3 : -3;
                int offset = 0;
                while (pageIdx <= lastPage) {
                    offset += (int) pixelSizes[sizeIdx] + spacing;
                    canvasOffsets[pageIdx] = offset;
                    pageIdx += step;
                    sizeIdx += sizeStep;
                }

                needsRelayout = true;
            }

            if (canvasOffsets != null && canvasOffsets.length != 0) {
                if (isRightToLeft) {
                    int endPage = mode == PagePresentationMode.FACING_COVER ? lastPage - 1 : lastPage;
                    // Right-to-left lookup counts back from the end. In SINGLE mode with 5 pages,
                    // canvas 5 reads index 0 and canvas 1 reads index 4. FACING_COVER counts from
                    // one page earlier.
                    return canvasOffsets[Math.min(canvasOffsets.length - 1, Math.max(0, endPage - canvasId))];
                } else {
                    // Left-to-right lookup uses canvasId - step. In SINGLE mode, canvas 1 reads
                    // index 0 (offset 0) and canvas 2 reads index 1. Out-of-range ids are clamped
                    // onto the first or last entry instead of throwing.
                    return canvasOffsets[Math.min(canvasOffsets.length - 1, Math.max(0, canvasId - step))];
                }
            } else {
                return 0;
            }
        } else {
            if (isRightToLeft) {
                int step;
                if (getPagePresentationMode() == PagePresentationMode.FACING) {
                    if (!isEvenPage(pageCount)) {
                        // need to account for cover page
                        pageCount++;
                    }
                    step = 2;
                } else {
                    if (getPagePresentationMode() == PagePresentationMode.FACING_COVER && isEvenPage(pageCount)) {
                        // need to account for cover page
                        pageCount++;
                    }
                    step = 1;
                }
                // Mirrors the canvas id so counting starts from the right. In SINGLE mode with 5
                // pages, id 1 becomes 5 and id 5 becomes 1. In FACING, 5 pages are padded to 6, so
                // id 2 becomes 6.
                canvasId = pageCount - canvasId + step;
            }

            int offset;
            if (mode == PagePresentationMode.SINGLE) {
                offset = viewWidth;
            } else {
                if (mode == PagePresentationMode.FACING) {
                    offset = viewWidth;
                } else if (mode == PagePresentationMode.FACING_COVER) {
                    offset = viewWidth;
                    canvasId++;
                } else {
                    // Continuous modes have no horizontal per-canvas offset, so they always get 0.
                    return scrollOffset;
                }
                // Facing modes hold two pages per canvas, so the id is halved with integer
                // division. In FACING, id 4 becomes 2. In FACING_COVER, id 3 first becomes 4 and
                // then 2.
                canvasId /= 2;
            }
            int index = canvasId - 1;
            // Without canvas offsets every earlier canvas is assumed to be one view width plus
            // spacing wide. With viewWidth 1000, spacing 10 and index 2, the result is 2020. The
            // first canvas, index 0, gets 0.
            scrollOffset = (int) (offset * index + pageLayout.pageSpacing * index);
        }

        return scrollOffset;
    }

    /**
     * Gets the horizontal scroll offset in pixels that is used by external tools to draw
     * annotations on screen. Note that this method will return 0 if the <code>canvasId</code>
     * is the current sliding canvas.
     *
     * @param canvasId the canvas id
     * @return The horizontal scroll offset for the canvas
     */
    public int getScrollXOffsetInTools(int canvasId) {
        if (canvasOffsetEnabled && pageLayout.isSliding) {
            int slidePage = pageLayout.currentCanvasId;
            int adjustedCanvasId = adjustPageForFacing(canvasId);
            // The sliding canvas itself gets 0. Every other canvas gets slidingScrollX minus the
            // sliding canvas's own offset, e.g. 1900 - 1620 = 280.
            if (slidePage == adjustedCanvasId) {
                return 0;
            }

            return pageLayout.slidingScrollX - getScrollOffsetForCanvasId(slidePage);
        }
        return 0;
    }

    /**
     * Gets the vertical scroll offset in pixels that is used by external tools to draw
     * annotations on screen.
     *
     * @param canvasId the canvas id
     * @return The vertical scroll offset for the canvas
     */
    public int getScrollYOffsetInTools(int canvasId) {
        int offset = 0;
        if (canvasOffsetEnabled && pageLayout.isSliding) {
            int slidePage = pageLayout.currentCanvasId;
            int adjustedCanvasId = adjustPageForFacing(canvasId);
            if (adjustedCanvasId == slidePage) {
                offset = pageLayout.slidingScrollY;
            } else if (adjustedCanvasId < slidePage) {
                // scroll to the end of page
                double rects[] = (double[]) canvasPointData.get(adjustedCanvasId);
                if (rects != null) {
                    // Canvases before the sliding one are placed at their bottom end: end position
                    // minus view height, never below 0, e.g. 3000 - 1800 = 1200. If
                    // canvasPointData has no entry for the canvas, the offset stays 0.
                    offset = Math.max(0, findPageIndex(rects) - viewHeight);
                }
            }

            if (adjustedCanvasId != slidePage) {
                // A recorded scroll end replaces the computed value for every canvas except the
                // sliding one, including canvases after it. Integer.MIN_VALUE is the marker for
                // "nothing recorded".
                int scrollEnd = canvasIdToScrollEnd.get(adjustedCanvasId, Integer.MIN_VALUE);
                if (scrollEnd != Integer.MIN_VALUE) {
                    offset = scrollEnd;
                }
            }
        }

        return offset;
    }

    /**
     * Gets the selection object.
     *
     * @return The selection object.
     */
    public Selection getSelection(int pageNum) // return object is not managed
    {
        return new Selection(GetSelection(nativeHandle, pageNum), this);
    }

    /**
     * @return After setting a successful selection range this method returns the number of the first
     * page of the selected content.
     */
    public int getSelectionBeginPage() {
        return GetSelectionBeginPage(nativeHandle);
    }

    /**
     * @return After setting a successful selection range this method returns the number of the last
     * page of the selected content.
     */
    public int getSelectionEndPage() {
        return GetSelectionEndPage(nativeHandle);
    }

    /**
     * Gets the y-offset in pixels for any annotations that are drawn on the sliding canvas.
     *
     * @return The y offset in pixels, or 0 if no sliding is in progress.
     */
    public int getSlidingScrollY() {
        return pageLayout.isSliding ? pageLayout.slidingScrollY : 0;
    }

    /**
     * Requests a thumbnail image of the specified page.
     *
     * @param pageNum the page number
     */
    public void getThumbAsync(int pageNum) {
        GetThumbAsync(nativeHandle, pageNum, renderDataPtr);
    }

    /**
     * @return the tool manager associated with this view
     * @see ToolManager
     */
    public ToolManager getToolManager() {
        return toolManager;
    }

    /**
     * Gets the vertical scroll position. If {@link #isMaintainZoomEnabled()} returns <b>true</b>,
     * the current center point of the viewer on the vertical axis is returned.
     *
     * @return the vertical scroll position
     */
    public int getVScrollPos() {
        return isMaintainZoomEnabled() ? getCenteredY() : getScrollY();
    }

    /**
     * Gets the height of the view area used to display the document.
     *
     * @return the height of the view area used to display the document
     */
    public int getViewCanvasHeight() {
        return tilingRegionHeight;
    }

    /**
     * Gets the width of the view area used to display the document.
     *
     * @return the width of the view area used to display the document
     */
    public int getViewCanvasWidth() {
        return tilingRegionWidth;
    }

    /**
     * Returns the page numbers of pages that are currently visible, partially or entirely.
     *
     * @return Page numbers visible in the viewer.
     * @see #getCurrentPage()
     */
    public int[] getVisiblePages() {
        return GetVisiblePages(nativeHandle);
    }

    /**
     * Gets an array of visible pages that are currently being transitioned to. If there is
     * no transition active, this method returns the same set of pages as {@link #getVisiblePages}
     *
     * @return an array of page numbers currently involved in the active page slide transition.
     */
    public int[] getVisiblePagesInTransition() {
        // When no slide is running, this returns the same pages as getVisiblePages.
        if (pageLayout.isSliding) {
            int start_x;

            // If the view and tiling widths differ and canvas offsets are off, the cached canvas
            // scroll offset is used as the x position instead of the live scroll.
            if (viewWidth != tilingRegionWidth && !canvasOffsetEnabled) {
                start_x = cachedCanvasScrollOffset;
            } else {
                start_x = getScrollX();
            }

            // Collects the canvas under start_x and its left and right neighbours.
            int prevPage = pageLayout.getPrevCanvasId(getCanvasIdAtX(start_x));
            int currentPage = getCanvasIdAtX(start_x);
            int nextPage = pageLayout.getNextCanvasId(getCanvasIdAtX(start_x));

            ArrayList<Integer> visiblePages = new ArrayList<>();
            ArrayList<Integer> pagesForCanvasId = getPagesForCanvas(prevPage);

            // add pages on the left
            for (Integer pageNum : pagesForCanvasId) {
                if (!visiblePages.contains(pageNum)) {
                    visiblePages.add(pageNum);
                }
            }

            // add pages(s) on the canvas
            pagesForCanvasId = getPagesForCanvas(currentPage);
            for (Integer pageNum : pagesForCanvasId) {
                if (!visiblePages.contains(pageNum)) {
                    visiblePages.add(pageNum);
                }
            }

            // add pages on the right
            pagesForCanvasId = getPagesForCanvas(nextPage);
            for (Integer pageNum : pagesForCanvasId) {
                if (!visiblePages.contains(pageNum)) {
                    visiblePages.add(pageNum);
                }
            }

            int[] result = new int[visiblePages.size()];
            int count = 0;
            for (Integer pageNum : visiblePages) {
                result[count++] = pageNum.intValue();
            }
            return result;
        }
        return GetVisiblePages(nativeHandle);
    }

    /**
     * @return The general zoom level of the viewer.
     */
    public double getZoom() {
        return GetZoom(nativeHandle);
    }

    /**
     * Gets whether zooming is enabled.
     *
     * @return true if user can zoom
     */
    public boolean getZoomEnabled() {
        return zoomEnabled;
    }

    /**
     * Goes to the first page of the document.
     *
     * @return true if the page is moved
     */
    public boolean gotoFirstPage() {
        // navigatePage takes -2 and 2 for the first and last page, and -1 and 1 for the
        // neighbouring pages.
        return navigatePage(-2, 0);
    }

    /**
     * Goes to the last page of the document.
     *
     * @return true if the page is moved
     */
    public boolean gotoLastPage() {
        return navigatePage(2, 0);
    }

    /**
     * Goes to the next page of the document, with an animated slide when requested and possible.
     *
     * @param animated whether to slide to the next page with an animation
     */
    public void gotoNextPage(boolean animated) {
        // The animated slide is used only outside continuous modes and only when canSlideToPage
        // allows it. It runs for the system short animation time. Otherwise the page changes
        // without animation.
        if (animated && !isContinuousPagePresentationMode(pagePresentationMode) && canSlideToPage()) {
            int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);
            pageLayout.slideToCanvas(pageLayout.getNextCanvasId(getCurCanvasId()), duration);
            return;
        }
        gotoNextPage();
    }

    /**
     * Goes to the next page of the document.
     *
     * @return true if the page is moved
     */
    public boolean gotoNextPage() {
        return navigatePage(1, 0);
    }

    /**
     * Goes to the previous page of the document, with an animated slide when requested and possible.
     *
     * @param animated whether to slide to the previous page with an animation
     */
    public void gotoPreviousPage(boolean animated) {
        if (animated && !isContinuousPagePresentationMode(pagePresentationMode) && canSlideToPage()) {
            int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);
            pageLayout.slideToCanvas(pageLayout.getPrevCanvasId(getCurCanvasId()), duration);
            return;
        }
        gotoPreviousPage();
    }

    /**
     * Goes to the previous page of the document.
     *
     * @return true if the page is moved
     */
    public boolean gotoPreviousPage() {
        return navigatePage(-1, 0);
    }

    /**
     * @return <code>true</code> if the viewer currently has a selection range set; <code>false</code>
     * otherwise
     */
    public boolean hasSelection() {
        return HasSelection(nativeHandle);
    }

    /**
     * @param pageNum page number to check
     * @return <code>true</code> if the current selection is on the specified page.
     * <code>false</code> otherwise.
     */
    public boolean hasSelectionOnPage(int pageNum) {
        return HasSelectionOnPage(nativeHandle, pageNum);
    }

    /**
     * Hides an annotation. When the annotation layer is enabled, the annotation is only
     * recorded as hidden and the view is redrawn.
     *
     * @param annot The annotation to be hid.
     */
    public void hideAnnotation(Annot annot) {
        // With the annotation layer on, the handle is only recorded here and the view is redrawn.
        // The native side is not told to hide the annotation.
        if (annotationLayerEnabled) {
            hiddenAnnotHandles.add(annot.__GetHandle());
            invalidate();
        } else {
            HideAnnotation(nativeHandle, annot.handle);
        }
    }

    /**
     * Gets the state of enabling annotationLayerEnabled, which allows drawing annotation with regular canvas
     *
     * @return true if enabled
     */
    public boolean isAnnotationLayerEnabled() {
        return annotationLayerEnabled;
    }

    /**
     * Returns a boolean indicating whether the supplied PagePresentationMode is one of the continuous page modes.
     *
     * @param pageMode the PagePresentationMode to check
     * @return true if the PagePresentationMode is a continuous scrolling mode
     */
    public boolean isContinuousPagePresentationMode(PagePresentationMode pageMode) {
        return pageMode == PagePresentationMode.SINGLE_CONT
                || pageMode == PagePresentationMode.FACING_CONT
                || pageMode == PagePresentationMode.FACING_COVER_CONT;
    }

    /**
     * @param canvasId the canvas to query
     * @return true if <code>canvasId</code> is the current sliding canvas.
     */
    public boolean isCurrentSlidingCanvas(int canvasId) {
        return pageLayout.currentCanvasId == adjustPageForFacing(canvasId);
    }

    /**
     * Returns a boolean indicating whether the supplied ViewMode is one of the facing page modes.
     *
     * @param viewMode the ViewMode to check
     * @return true if the ViewMode is a facing page mode
     */
    public boolean isFacingPagePresentationMode(PagePresentationMode viewMode) {
        return (viewMode == PagePresentationMode.FACING || viewMode == PagePresentationMode.FACING_CONT ||
                viewMode == PagePresentationMode.FACING_COVER || viewMode == PagePresentationMode.FACING_COVER_CONT);
    }

    /**
     * @return true if the view allows the user to change the zoom, panning, scrolling, etc, when inserting annotations.
     * false if interface interaction is disabled while inserting.
     */
    public boolean isZoomingInAddingAnnotationEnabled() {
        return pinchAnnotAllowed;
    }

    /**
     * @return true if the viewer is hardware accelerated
     */
    @Override
    public boolean isHardwareAccelerated() {
        return super.isHardwareAccelerated();
    }

    /**
     * @return true if canvas offsets are applied.
     */
    public boolean isMaintainZoomEnabled() {
        return canvasOffsetEnabled;
    }

    /**
     * @return true if there is a page transition in progress while zoomed
     */
    public boolean isSlidingWhileZoomed() {
        return pageLayout.isSliding && (pageLayout.horizontallyZoomed || pageLayout.verticallyZoomed);
    }

    /**
     * @param pageX1 is the x coordinate of the first point
     * @param pageY1 is the y coordinate of the first point
     * @param pageX2 is the x coordinate of the second point
     * @param pageY2 is the y coordinate of the second point
     * @return true if there is any text in the area given by the 2 points
     */
    public boolean isThereTextInRect(double pageX1, double pageY1, double pageX2, double pageY2) {
        try {
            // Any failure is reported as no text, after the stack trace is printed.
            return IsThereTextInRect(nativeHandle, pageX1, pageY1, pageX2, pageY2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Gets whether undo/redo is enabled
     *
     * @return true if undo/redo is enabled
     */
    public boolean isUndoRedoEnabled() {
        return this.undoRedoEnabled;
    }

    /**
     * Jumps to an annotation with the supplied ID and returns its rectangle.
     *
     * @param id the ID of the annotation
     * @return the rectangle of the annotation or null if there is no
     * {@link ExternalAnnotManager} or the jump failed.
     */
    public Rect jumpToAnnotWithID(String id) {
        if (externalAnnotManager == null) {
            return null;
        }
        try {
            Rect savedAnnotRect = externalAnnotManager.jumpToAnnotWithID(id);
            // The canvas size is refreshed before scrolling, so the centre is computed after the
            // jump. Any exception gives null.
            notifyCanvasSizeChanged();
            scrollTo(getCenteredX(), getCenteredY());
            return savedAnnotRect;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Called when the device configuration changes
     * @param newConfig the new configuration
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (toolManager != null) {
            toolManager.onConfigurationChanged(newConfig);
        }
    }

    protected boolean onDoubleTap(MotionEvent e) {
        boolean defaultAction = true;
        ToolManager toolMngr = toolManager;

        if (toolMngr != null) {
            // A tool returning true suppresses the default zoom handling.
            defaultAction = !toolMngr.onDoubleTap(e);
        }

        if (defaultAction && mDoc != null) {
            cancelRendering();

            double curZoom = getZoom();
            // The 0.01 tolerance treats small rounding differences as still being at the base
            // zoom.
            boolean awayFromBaseZoom = Math.abs(curZoom - getBaseZoom()) > 0.01f;
            // reset to the default view mode when zoomed, otherwise zoom in twofold at the tap
            if (awayFromBaseZoom) {
                applyPageViewMode(defaultViewMode, true);
            } else {
                // A zoom of 1.5 becomes 3.0 before clamping.
                double defaultZoom = clampZoom2(curZoom * 2.0);
                zoomAtPoint(e.getX(), e.getY(), defaultZoom);
            }
        }
        // Read again at this point. onDoubleTapEnd is sent whether or not the tool handled the
        // tap, and the method always returns true.
        toolMngr = toolManager;
        if (toolMngr != null) {
            toolMngr.onDoubleTapEnd(e);
        }

        return true;
    }

    protected boolean onDoubleTapEvent(MotionEvent e) {
        ToolManager toolMngr = toolManager;
        if (toolMngr != null) {
            return toolMngr.onDoubleTapEvent(e);
        }
        return false;
    }
}
