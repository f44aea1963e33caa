package com.soldebex.pdf;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.OverScroller;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * PDFViewCtrl is an Android view that can be used to display PDF pages.
 */
public class PDFViewCtrl extends ViewGroup {

    // Last known pointer position; access it while holding mousePositionLock.
    private PointF currentMousePosition = new PointF(0, 0);
    private final Lock mousePositionLock = new ReentrantLock();

    int viewWidth        = 0;
    int viewHeight       = 0;
    // page things
    protected PDFDoc mDoc;

    // first and last page taking part in the current scale gesture
    int pageOffsetX;
    int pageOffsetY;

    int tilingRegionWidth = 0;
    int tilingRegionHeight = 0;

    // edge computations
    int mEdgeOffsetX    = 0;

    private int offsetX;
    private int offsetY;

    // scroll offset of the current canvas
    int canvasScrollOffset = 0;

    // attributes
    PagePresentationMode pagePresentationMode = PagePresentationMode.SINGLE;
    private boolean continuousLayoutEnabled;

    private boolean longPressEnabled;
    private boolean zoomEnabled = true;
    private int pendingScrollX = 0;
    private int pendingScrollY = 0;
    private boolean pendingFlag = false;
    private boolean directionalLockEnabled = false;
    private int scrollAxis = ScrollAxis.NONE;
    boolean canvasOffsetEnabled = false;
    private boolean pinchAnnotAllowed = true;

    private float pointer0LastX = 1.7014117E38F;
    private float pointer1LastX = -1.7014117E38F;
    private float pointer0LastY = 1.7014117E38F;
    private float pointer1LastY = -1.7014117E38F;

    private final LayoutHandler layoutHandler = new LayoutHandler(this);
    private final ZoomHandler zoomHandler = new ZoomHandler(this);
    private final TapHandler tapHandler = new TapHandler(this);

    // some control states
    private boolean controlReady                =false;
    private boolean adjustScrollOnChange        =true;
    private boolean isTilingEnabled             =false;
    private boolean needsInitialLayout          =false;
    private boolean needsLayout                 =false;
    boolean isZoomPending                       =false;
    private boolean mFlingCancelled             =false;
    PageLayout pageLayout;

    // presentation things
    int previousPage = 1;
    // storage for keeping track of currently displayed page
    // that is presented to external observers
    int currentPageCache = 1;

    // native allocations
    long nativeHandle;
    boolean hasDoc      = false;

    // zoom limits
    private double minZoom = 0.0;
    private double maxZoom = 500000.0;
    private ZoomLimitMode zoomLimitMode = ZoomLimitMode.NONE;
    double relativeMinZoom = 1.0;
    double fitZoomDevice = relativeMinZoom;
    private double baseMinZoom = 1.0;
    private double baseMaxZoom = baseMinZoom;

    private PageViewMode defaultViewMode = PageViewMode.FIT_PAGE;
    private PageViewMode lastViewMode = PageViewMode.NOT_DEFINED;

    // Class name
    static final String className = PDFViewCtrl.class.getName();

    // touch event related
    private int mState;
    private float accumX;
    private float accumY;
    private float accumScale;
    private PageViewMode preferredViewMode;
    ToolManager toolManager;
    private boolean focusPending;
    private float focusX, focusY;
    private float prevFocusX, prevFocusY;

    final Lock renderLock = new ReentrantLock();

    private ExternalAnnotManager externalAnnotManager;

    private Bitmap cachedBitmap;

    CanvasController canvasController; // in ViewCtrl coordinates space
    private float anchorX, anchorY;
    private int anchorPage2;
    Downloader downloader;

    private float lastZoom;
    private  OverScroller scroller;

    protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // While the downloader reports state 1, the fling is consumed without scrolling.
        if (downloader.getState() == 1) {
            return true;
        }

        if (pageLayout.active && mDoc != null) {
            // The page layout takes the fling using only the horizontal velocity.
            return pageLayout.onFling(velocityX);
        }

        // the tool manager gets the first chance to consume the fling
        if (toolManager != null && toolManager.onUp(e2, PriorEventMode.FLING)) {
            return true;
        }

        if (mDoc == null) return true;
        // don't fling if viewmode is fit page
        if (continuousLayoutEnabled && !isContinuousPagePresentationMode(pagePresentationMode) && isFitToView()) {
            return true;
        }

        // The upper bounds are the region minus the view. For example, 3000 - 1080 = 1920.
        int maxX = tilingRegionWidth - viewWidth;
        int maxY = tilingRegionHeight - viewHeight;

        // assign velocity to zero if velocity is < 150% of other axis
        if (Math.abs(velocityX) < Math.abs(velocityY) * 1.5) {
            velocityX = 0;
        }

        // put a damper on the fling by using a 0.75 factor to slow it down
        velocityX *= (float) 0.75;
        velocityY *= (float) 0.75;
        int startX = getScrollX();
        int startY = getScrollY();

        if (canvasOffsetEnabled) {
            canvasScrollOffset = getScrollOffsetForCanvasId(PDFViewCtrl.this.getCurCanvasId());
        }
        // fling relative to the current canvas when sliding to a page is possible
        if (startX >= canvasScrollOffset && canSlideToPage()) {
            startX = startX - canvasScrollOffset;
        }
        scroller.fling(startX, startY, -(int) velocityX, -(int) velocityY,
                       0, maxX, 0, maxY);

        if (adjustScrollOnChange) {
            // The scroller's full predicted travel is reported once, up front, before any
            // animation frame runs.
            int offsetX = scroller.getFinalX() - scroller.getStartX();
            int offsetY = scroller.getFinalY() - scroller.getStartY();
            try {
                OnScroll(nativeHandle, offsetX, offsetY, false);
            } catch(Exception e) {
            }
            requestRendering();
        }
        
        invalidate();

        return true;
    }

    protected void onFlingStop() {
        // The canvas fling is stopped only outside the page layout.
        if (!pageLayout.active) {
            canvasController.stopFling();
        }
        if (toolManager != null) {
            toolManager.onFlingStop();
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // The lock covers both writes, so readers holding it see an x/y pair from the same event.
        mousePositionLock.lock();
        currentMousePosition.x = event.getX();
        currentMousePosition.y = event.getY();
        mousePositionLock.unlock();

        if (toolManager != null) {
            if (toolManager.onGenericMotionEvent(event)) {
                return true;
            }
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Without a tool manager, key-up is never consumed.
        return toolManager != null ? toolManager.onKeyUp(keyCode, event) : false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width2; // new width
        int height2; // new height
        int dScrollX, dScrollY;

        // take over any pending scroll and flag, and reset them
        dScrollX = pendingScrollX;
        dScrollY = pendingScrollY;
        boolean pendingFlag_ = pendingFlag;
        pendingScrollX = 0;
        pendingScrollY = 0;
        pendingFlag = false;

        width2 = r - l; // new width
        height2 = b - t; // new height

        if ((viewWidth == width2) &&
            (viewHeight == height2) &&
            (mDoc != null) &&
            (!needsInitialLayout) &&
            (!needsLayout)) {
            if (hasDoc) {
                // Removing before sending leaves at most one queued layout message, so rapid calls
                // collapse into one.
                layoutHandler.removeMessages(0);
                layoutHandler.sendEmptyMessage(0);
            }
            return;
        }

        // The size is stored even when it is zero or there is no document, so a later call with
        // the same size can take the fast path.
        viewHeight = height2;
        viewWidth = width2;

        if (mDoc != null && viewWidth > 0 && viewHeight > 0) {
            // needsLayout is cleared only once a document and a nonzero size exist. A zero-size
            // pass keeps it pending.
            needsLayout = false;
            try {
                OnSize(nativeHandle, viewWidth, viewHeight, viewWidth, false);
            } catch (Exception e) {
            }

            // this flag indicates that our view was just initiated
            // thus some initial layout actions need to be done
            if (needsInitialLayout) {
                needsInitialLayout = false;

                // PagePresentation and PageViewMode need to be set for the zoom level to be
                // set correctly
                setPagePresentationMode(pagePresentationMode);
                setPageViewMode(defaultViewMode);
                scrollTo(0, 0);

                // initialize zoom boundaries
                relativeMinZoom = getBaseZoom();
                fitZoomDevice = clampZoom(relativeMinZoom);
                baseMinZoom = getBaseZoom2();
                this.baseMaxZoom = clampZoom(baseMinZoom);

                // Matching previousPage to the start page keeps the first page-change comparison
                // from firing on the initial page.
                currentPageCache = getCurrentPage();
                previousPage = currentPageCache;

                if (toolManager != null) {
                    toolManager.onSetDoc();
                }
            }

            notifyCanvasSizeChanged();

            // apply any queued pending scroll
            if ((dScrollX != 0) || (dScrollY != 0)) {
                OnScroll(nativeHandle, dScrollX, dScrollY, false);
            }
            // The view is re-centred only after the queued scroll has been applied.
            scrollTo(getCenteredX(), getCenteredY());

            requestRendering();
        }
        else if (mDoc == null) {
            tilingRegionWidth = 0;
            tilingRegionHeight = 0;
            mEdgeOffsetX = 0;
        }

        // Check if the zoom limits have changed (when screen is rotated zoom limits change)
        if (changed && mDoc != null && zoomLimitMode == ZoomLimitMode.RELATIVE) {
            double curZoom = getZoom();
            relativeMinZoom = getBaseZoom();
            fitZoomDevice = clampZoom(relativeMinZoom);
            baseMinZoom = getBaseZoom2();
            baseMaxZoom = clampZoom(baseMinZoom);

            // The limits are products of the factors and the base zoom. For example, minZoom 0.5
            // with base 2.0 gives minL 1.0.
            double minL = 0.0;
            double maxL = 0.0;
            if(canvasOffsetEnabled)
            {
                minL = minZoom*baseMinZoom;
                maxL = maxZoom*baseMaxZoom;
            }
            else
            {
                // minZoom is a scale factor relative to fit-to-view
                minL = minZoom*relativeMinZoom;
                maxL = maxZoom*fitZoomDevice;
            }

            // if current zoom is outside any boundaries
            if (curZoom < minL)
            {
                PageViewMode curMode;
                // With canvas offsets, the zoom is corrected only when preferredViewMode is a fit
                // mode. Otherwise it stays below minL.
                if(canvasOffsetEnabled)
                {
                    // only restore the preferred mode if it is a fit mode
                    curMode = preferredViewMode;
                    if(curMode == PageViewMode.FIT_PAGE ||
                            curMode == PageViewMode.FIT_WIDTH ||
                            curMode == PageViewMode.FIT_HEIGHT)
                    {
                        setPageViewMode(curMode, viewWidth/2, viewHeight/2, pendingFlag_);
                    }
                }
                else
                {
                    // use last known fit mode, otherwise the page reference view mode
                    curMode = lastViewMode;
                    if (curMode != PageViewMode.FIT_PAGE &&
                        curMode != PageViewMode.FIT_WIDTH &&
                        curMode != PageViewMode.FIT_HEIGHT)
                    {
                        curMode = getPageRefViewMode();
                    }
                    setPageViewMode(curMode, viewWidth/2, viewHeight/2, pendingFlag_);
                }
            }
            if (curZoom > maxL)
            {
                // The zoom is pulled down to the limit around the view centre.
                setZoom(viewWidth/2, viewHeight/2, maxL, pendingFlag_, pendingFlag_);
            }
            requestRendering();
        }

        if(viewHeight > 0 && viewWidth > 0 && mDoc != null) {
            // always request a layout; the handler batches rapid requests into one
            layoutHandler.removeMessages(0);
            layoutHandler.sendEmptyMessage(0);
            // onControlReady fires once, on the first layout that has both a document and a
            // nonzero size.
            if (toolManager != null && !controlReady) {
                controlReady = true;
                toolManager.onControlReady();
            }
            canvasController.refresh();
        }
        if (toolManager != null) {
            toolManager.onLayout(changed, l, t, r, b);
        }
    }

    protected void onLongPress(MotionEvent e) {
        if (!pageLayout.active && longPressEnabled) {
            if (toolManager != null) {
                toolManager.onLongPress(e);
            }
        }
    }

    @Override
    protected void onMeasure(int wms, int hms)
    {
        final int w = MeasureSpec.getSize(wms);
        final int h = MeasureSpec.getSize(hms);
        setMeasuredDimension(w, h);

        // since this is a viewgroup subclass, pass onMeasure call further
        // down to any subviews we have
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // GONE children are skipped. All other children get the parent's specs unchanged.
            if (child.getVisibility() != GONE) {
                measureChild(child, wms, hms);
            }
        }
    }

    @Override
    protected void onScrollChanged(int dX, int dY, int oldX, int oldY)
    {
        // Scroll has changed, send callback
        if (toolManager != null) {
            toolManager.onScrollChanged(dX,dY,oldX,oldY);
        }
    }

    protected boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        if (!zoomEnabled) return true;
        if (downloader.getState() == 1) {
            return true;
        }

        boolean stop = false;
        if (!pageLayout.pageLocked && continuousLayoutEnabled && !isContinuousPagePresentationMode(pagePresentationMode) &&
            pageLayout.active && mDoc != null) {

            // lock onto the page under the focus point unless the page is still moving
            if(Math.abs(pageLayout.scrollDelta) < pageLayout.snapThreshold && !pageLayout.snapping) {
                goToPage(getPageNumberFromScreenPt(scaleGestureDetector.getFocusX(),
                                                   scaleGestureDetector.getFocusY()));
                pageLayout.pageLocked = true;
            }
            else {
                stop = true;
            }
        }

        if (stop) {
            return true;
        }

        if(isZoomPending || mDoc == null) {
            // Do nothing when scale is pending
        }
        else {
            // deltaX/Y between invocations
            float deltaX = 0;
            float deltaY = 0;

            focusPending = true;
            focusX = scaleGestureDetector.getFocusX();
            focusY = scaleGestureDetector.getFocusY();

            // onScaleBegin sets -1 to mean "no previous focus", so the first onScale of a gesture
            // yields a zero delta.
            if(prevFocusX < 0) {
                prevFocusX = focusX;
            }
            if(prevFocusY < 0) {
                prevFocusY = focusY;
            }

            // The delta is the previous focus minus the current one. A focus moving from 100 to
            // 110 gives deltaX = -10, so scrollBy moves the content with the fingers.
            deltaX = -focusX + prevFocusX;
            deltaY = -focusY + prevFocusY;

            prevFocusX = focusX;
            prevFocusY = focusY;
            float deltaScale = scaleGestureDetector.getScaleFactor();

            // While creating an annotation, decide whether the two-finger gesture is a scale
            // or a pan along one axis.
            if(toolManager != null && toolManager.isCreatingAnnotation() && mState == GestureLock.NONE)
            {
                // The accumulated scale is the product of the per-event factors. Four factors of
                // 1.2 give 2.07, which passes 2 and locks to scaling. A single event outside
                // 0.8..1.25 locks at once.
                accumScale = accumScale*deltaScale;
                if(accumScale > 2 || accumScale < 0.5 || deltaScale > 1.25 || deltaScale < 0.8) {
                    mState = GestureLock.SCALE;
                }
                else if(scaleGestureDetector.getCurrentSpan() < scaleGestureDetector.getPreviousSpan()*1.1
                        && scaleGestureDetector.getCurrentSpan() > scaleGestureDetector.getPreviousSpan()*0.9090909f)
                {
                    float THRESHOLD_TO_CUT_OFF = 32.0f;
                    // The threshold is 32 at DENSITY_DEFAULT (160 dpi). At 480 dpi the scale is 3,
                    // so the threshold is 96 px.
                    final float scale = Resources.getSystem().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
                    THRESHOLD_TO_CUT_OFF *= scale; // convert to dp for current device.

                    accumX += deltaX;
                    accumY += deltaY;
                    // if accumulated pan is xx larger in panning remove that axis.
                    if(Math.abs(accumX) > THRESHOLD_TO_CUT_OFF && Math.abs(accumX) > Math.abs(accumY)) {
                        mState = GestureLock.SCROLL_X;
                    }
                    else if(Math.abs(accumY) > THRESHOLD_TO_CUT_OFF) {
                        mState = GestureLock.SCROLL_Y;
                    }
                }
            }

            if(isScaleLocked())
            {
                // Under a lock, only SCROLL_X keeps the X delta and only SCROLL_Y keeps the Y
                // delta. Any other lock scrolls by zero on both axes, and no zoom is applied.
                scrollBy((int)((mState != GestureLock.SCROLL_X)?0:deltaX),
                         (int)((mState == GestureLock.SCROLL_Y)?deltaY:0));
                return true;
            }

            // Update the translation and scaling
            scrollBy((int)deltaX, (int)deltaY);

            // Get the corresponding zoom values (these are limited by bounds)
            float tentatvieScaleLimited = (float) clampZoom2(lastZoom*deltaScale);

            // only change the zoom if it differs noticeably from the current one
            if(Math.abs(tentatvieScaleLimited-getZoom()) >= 0.01) {
                setZoom((int)(focusX+0.5), (int)(focusY+0.5),tentatvieScaleLimited);

                // Each zoom change restarts the 1 s timer, so the message fires 1 s after the last
                // change. onScaleEnd cancels it.
                zoomHandler.removeMessages(0);
                zoomHandler.sendEmptyMessageDelayed(0,1000);

                // Refresh the view
                invalidate();
            }
        }

        // This returns false when there is no tool manager.
        return toolManager != null && toolManager.onScale(scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
    }

    protected boolean onScaleBegin(final ScaleGestureDetector scaleGestureDetector) {
        focusPending = false;
        if (!zoomEnabled) {
            return false;
        }

        boolean stop = false;
        if (continuousLayoutEnabled && !isContinuousPagePresentationMode(pagePresentationMode) &&
            pageLayout.active && mDoc != null) {

            // Pinching is refused while an annotation is being created (when allowed), or while
            // the page is still moving or snapping.
            if ((pinchAnnotAllowed && toolManager != null && toolManager.isCreatingAnnotation())
                || !(Math.abs(pageLayout.scrollDelta) < pageLayout.snapThreshold)
                || pageLayout.snapping) {
                stop = true;
            }
            else {
                goToPage(getPageNumberFromScreenPt(scaleGestureDetector.getFocusX(),
                                                   scaleGestureDetector.getFocusY()));
                pageLayout.pageLocked = true;
            }
        }

        if (stop) {
            return false;
        }

        // prepare canvas for scaling
        canvasController.prepareScale();

        if(toolManager != null && toolManager.onScaleBegin(scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY())) {
            // When the tool consumes the gesture, isZoomPending makes onScale and onScaleEnd skip
            // zooming.
            isZoomPending = true;
            return true;
        }
        
        if(mDoc != null) {
            cancelRenderingAsync();

            // The defaults cover the whole document, which continuous presentation keeps.
            pageOffsetX = 1;
            pageOffsetY = getPageCount();

            if (!isContinuousPagePresentationMode(pagePresentationMode)) {
                int curCanvasId = GetCurCanvasId(nativeHandle);
                // take the first and last page of the current canvas
                double[] canvasTopLeft = GetPageRectsOnCanvas(nativeHandle, curCanvasId);
                if (canvasTopLeft.length > 0) {
                    pageOffsetX = (int) canvasTopLeft[0];
                    // Page rects come in records of five doubles, with the page number first.
                    // Index 0 is the first page on the canvas and length-5 starts the last record.
                    // For example, two pages give length 10, so the last page number is at index
                    // 5.
                    pageOffsetY = (int) canvasTopLeft[canvasTopLeft.length-5];
                }
            }

            // Begin mode
            isTilingEnabled = true;

            beginScaleAt(scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
            
            prevFocusX = -1;
            prevFocusY = -1;

            zoomHandler.removeMessages(0);
            zoomHandler.sendEmptyMessageDelayed(0,1000);
        }
        return true;
    }

    protected void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        isTilingEnabled = false;


        // While a scale lock holds, the page lock is not reset and the tool is not told the scale
        // ended.
        if (isScaleLocked()) {
            return;
        }

        notifyCanvasSizeChanged();

        if (!zoomEnabled) return;

        if (!pageLayout.pageLocked && continuousLayoutEnabled && !isContinuousPagePresentationMode(pagePresentationMode) && pageLayout.active && mDoc != null) {

            // lock onto the page under the focus point unless the page is still moving
            if(Math.abs(pageLayout.scrollDelta) < pageLayout.snapThreshold && !pageLayout.snapping) {
                goToPage(getPageNumberFromScreenPt(scaleGestureDetector.getFocusX(),
                                                   scaleGestureDetector.getFocusY()));
                pageLayout.pageLocked = true;
            }
            else {
                return;
            }
        }

        if(isZoomPending || mDoc == null) {
            // Do nothing when zoom is pending
        }
        else {
            focusX = scaleGestureDetector.getFocusX();
            focusY = scaleGestureDetector.getFocusY();

            float deltaScale = scaleGestureDetector.getScaleFactor();

            // Get the corresponding zoom values (these are limited by bounds)
            float tentatvieScaleLimited = (float) clampZoom2(lastZoom*deltaScale);

            // The pending timer is cancelled because the final zoom is applied right here.
            zoomHandler.removeMessages(0);
            setZoom((int)focusX,(int)focusY,tentatvieScaleLimited);
        }


        // reset page mode state
        pageLayout.pageLocked = false;
        
        if (toolManager != null && !isScaleLocked()) {
            toolManager.onScaleEnd(scaleGestureDetector.getFocusX(),
                    scaleGestureDetector.getFocusY());
            invalidate();
        }

        invalidate();
        canvasController.refresh();
    }

    protected boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (downloader.getState() == 1) {
            return true;
        }

        // if page is locked, completely intercept its motion event
        if (pageLayout.pageLocked) return true;

        // This applies only to two-finger moves while an annotation is being created, outside a
        // scale gesture.
        if (toolManager != null && toolManager.isCreatingAnnotation() && e2.getPointerCount() == 2 && !isTilingEnabled) {

            if(mState == GestureLock.NONE) {
                // small directional movements need to pass a threshold first
                float THRESHOLD_TO_CUT_OFF = 16.0f;
                // The threshold is 16 at 160 dpi. At 320 dpi it becomes 32 px.
                final float scale = Resources.getSystem().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
                THRESHOLD_TO_CUT_OFF *= scale; // convert to dp for current device.

                accumX += distanceX;
                accumY += distanceY;
                
                // Each value is the per-pointer movement since the previous event.
                float dx0 = e2.getX(0) - pointer0LastX; 
                float dx1 = e2.getX(1) - pointer1LastX;
                float dy0 = e2.getY(0) - pointer0LastY; 
                float dy1 = e2.getY(1) - pointer1LastY;

                pointer0LastX = e2.getX(0);
                pointer1LastX = e2.getX(1);
                pointer0LastY = e2.getY(0);
                pointer1LastY = e2.getY(1);
                
                // If our pointers are diverging or converging, we also imediately reset
                if( (dx0 <= 0 && dx1 >= 0) || (dx0 >= 0 && dx1 <= 0)) {
                    accumX = 0;
                }
                if( (dy0 <= 0 && dy1 >= 0) || (dy0 >= 0 && dy1 <= 0)) {
                    accumY = 0;
                }

                // if accumulated pan is xx larger in panning remove that axis.
                if(Math.abs(accumX) > THRESHOLD_TO_CUT_OFF && Math.abs(accumX) > Math.abs(accumY)) {
                    mState = GestureLock.SCROLL_X;
                    // Once an axis locks, the whole accumulated distance replaces this event's
                    // distance, so the pan catches up with the movement made before the threshold.
                    distanceX = accumX;
                }
                else if(Math.abs(accumY) > THRESHOLD_TO_CUT_OFF) {
                    mState = GestureLock.SCROLL_Y;
                    distanceY = accumY;
                }
            }

            // Update the screen
            if(!pageLayout.active && isScaleLocked()) {
                if (mState != GestureLock.SCROLL_X) {
                    distanceX = 0;
                }
                if (mState != GestureLock.SCROLL_Y) {
                    distanceY = 0;
                }
                scrollBy((int) distanceX, (int) distanceY);
            }
        }

        // the tool manager gets the first chance to consume the move
        if(toolManager != null && toolManager.onMove(e1, e2, distanceX, distanceY)) {
            return true;
        }

        if(mDoc == null) {
            return true;
        }

        if (continuousLayoutEnabled && !isContinuousPagePresentationMode(pagePresentationMode)) {
            if (!pageLayout.active) {
                // The base X is 0 unless a fling is running or canvas offsets are enabled.
                pageLayout.scrollBaseX = (!pageLayout.flinging && !canvasOffsetEnabled) ? 0 : getScrollX();
                pageLayout.scrollBaseY = getScrollY();
            }
            pageLayout.onMove(e2);
            // In fit-to-view, the page layout handles the swipe and no free scroll happens.
            if (isFitToView()) return true;
        }
        float dx = 0;
        float dy = 0;
        
        // if anchor point should be set based on screen 
        // point, do it so its ready for scroll action
        if (focusPending) {
            // The anchor is re-taken once from the first move after a scale step, because the zoom
            // has shifted the page under the finger.
            setPageAnchorFromScreenPt(e2.getX(), e2.getY());
            focusPending = false;
        }
        if(!pageLayout.active || toolManager == null || !toolManager.isCreatingAnnotation() || e2.getPointerCount() != 2) {
            pageLayout.onMove(false);
            float curScreenX = e2.getX();
            float curScreenY = e2.getY();
            // The scroll is the gap between the anchored page point's current screen position and
            // the finger, not the event distance, so the anchor follows the finger. For example,
            // an anchor at x=200 with the finger at 150 gives dx=50.
            double apt[] = convPagePtToScreenPt(anchorX,
                                                anchorY,
                                                anchorPage2);
            dx = (float)apt[0] - curScreenX;
            dy = (float)apt[1] - curScreenY;

            if (directionalLockEnabled) {
                // Set scroll axis automatically based on gesture direction if not set
                if(scrollAxis == ScrollAxis.NONE) {
                    // if moving more than 1.4 times as much along one axis, lock to that axis
                    if(Math.abs(distanceY) > Math.abs(distanceX)*1.4f) {
                        scrollAxis = ScrollAxis.VERTICAL;
                    }
                    else if (Math.abs(distanceX) > Math.abs(distanceY)*1.4f) {
                        scrollAxis = ScrollAxis.HORIZONTAL;
                    }
                    else {
                        scrollAxis = ScrollAxis.FREE;
                    }
                }
                if (scrollAxis == ScrollAxis.VERTICAL) {
                    dx = 0;
                }
                else if (scrollAxis == ScrollAxis.HORIZONTAL) {
                    dy = 0;
                }
            }

            scrollBy((int) dx, (int) dy);

        }

        return true;
    }

    protected void onShowPress(MotionEvent e) {
        if(toolManager != null) {
            toolManager.onShowPress(e);
        }
    }

    protected boolean onSingleTapUp(MotionEvent e) {
        if (toolManager != null) {
            toolManager.onSingleTapUp(e);
        }
        // This always returns false, even after the tool manager has seen the tap.
        return false;
    }

    protected boolean onSingleTapConfirmed(MotionEvent e) {
        if(!mFlingCancelled) {
            if (toolManager != null) {
                toolManager.onSingleTapConfirmed(e);
                // The delayed tap message is queued only when a tool manager received the tap.
                tapHandler.sendEmptyMessageDelayed(0, 200);
            }
        }

        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
