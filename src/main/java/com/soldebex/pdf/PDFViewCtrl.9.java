package com.soldebex.pdf;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.OverScroller;
import com.soldebex.common.PDFNetException;
import com.soldebex.filters.Filter;
import com.soldebex.filters.SecondaryFileFilter;
import com.soldebex.sdf.SecurityHandler;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PDFViewCtrl extends ViewGroup
{
    /**
     * debugEnabled is derived from these flags once at class load and again in setDebug.
     */
    static boolean debugDraw = false;
    static boolean debugLog = false;
    private static boolean debugEnabled = debugDraw || debugLog;

    int docOpenIndex = 0;
    int pageCountCache = 0;

    final Lock mBitmapLock = new ReentrantLock();

    int pageOffsetX;
    int pageOffsetY;

    // Insets for the display cutout.
    private int displayCutoutTop = 0;
    private int displayCutoutBottom = 0;

    // Page spacing values passed to setPageSpacing.
    private int pageSpacingHorizontal = 3;
    private int pageSpacingVertical = 3;
    private int pageSpacingBetween = 0;

    int canvasScrollOffset = 0;
    private double minZoom2 = 1.0;
    /**
     * Held by setDoc while a new document's security is checked.
     */
    private final Lock docMutex = new ReentrantLock();
    private boolean renderPaused = false;

    private int pendingScrollX = 0;
    private int pendingScrollY = 0;
    private boolean pendingFlag = false;

    private boolean directionalLockEnabled = false;
    private int scrollAxis = ScrollAxis.NONE;

    boolean canvasOffsetEnabled = false;

    Downloader downloader;
    PasswordDialog pendingDialog;

    ToolManager toolManager;

    /**
     * The {@link ExternalAnnotManager} associated with this view.
     */
    private ExternalAnnotManager externalAnnotManager;

    UniversalDocumentConversionListener universalConversionListener = new ConversionListener(this);
    CopyOnWriteArrayList<UniversalDocumentConversionListener> documentConversionListeners;
    protected SecondaryFileFilter mDocumentConversionFilter;
    /*package*/
    Object customEventData;

    /**
     * Field initializers run after the ViewGroup constructor, so getContext() is already set here.
     */
    private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureListener(this), null, true);
    private ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleListener(this));
    private double relativeMinZoom = 1.0;
    /**
     * Initialized in declaration order, so it starts at relativeMinZoom, which is 1.0.
     */
    private double fitZoomDevice = relativeMinZoom;

    private double baseMaxZoom = MAX_NORMALIZED_ZOOM;
    private boolean interactionEnabled;

    /**
     * PDFDoc that this view is showing, if available.
     */
    protected PDFDoc mDoc;

    private long nativeHandle;
    private Bitmap cachedBitmap;
    private OverScroller scroller;
    private boolean builtInPageSlidingState;
    private boolean builtInPageSlidingEnabled;
    private int builtInPageSlidingDuration;
    private int builtInPageSlidingThreshSpeed;
    private int builtInZoomAnimationDuration;

    PageLayout pageLayout;

    final BitmapCache bitmapCache = new BitmapCache(this);

    private final LongPressHandler renderHandler = new LongPressHandler(this);
    private final TapHandler tapHandler = new TapHandler(this);
    private final FlingHandler flingHandler = new FlingHandler(this);

    private boolean isLayoutPending = false;
    boolean scrolling = false;
    boolean flingStopPending = false;
    boolean pinchActive = false;
    boolean pinchEnded = false;
    boolean doubleTapPending;
    boolean gestureConsumed;
    boolean isFlinging = false;
    MotionEvent lastDownEvent;
    ActionCompletedListener actionCompletedListener;

    /**
     * Copy-on-write lists let listeners be removed while callbacks are iterating over them.
     */
    CopyOnWriteArrayList<PageChangeListener> pageChangeListeners = null;
    CopyOnWriteArrayList<DocumentLoadListener> documentLoadListeners;
    ArrayList<ThumbAsyncListener> thumbAsyncListeners;
    CopyOnWriteArrayList<DocumentDownloadListener> documentDownloadListeners = null;
    private ArrayList<OnCanvasSizeChangeListener> canvasSizeChangeListeners;
    CanvasController canvasController;
    boolean hasDoc = false;
    boolean docRequested;
    ErrorReportListener errorReportListener = null;

    private int postProcessColor;
    private int originalPageColor;
    private int clientBackgroundColor;
    private Paint bitmapPaint;
    private Paint borderPaint;
    PagePresentationMode pagePresentationMode = PagePresentationMode.SINGLE;

    private boolean longPressEnabled;

    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouchEvent(MotionEvent unadjustedE)
    {
        // Make the event coordinates relative to this view
        int[] loc = new int[]{0, 0};
        // Converts the event to view-relative coordinates by subtracting this view's on-screen
        // position from the raw screen coordinates. The caller's event is modified in place, so
        // every later consumer sees the adjusted values.
        this.getLocationOnScreen(loc);
        PointF corrected = new PointF(unadjustedE.getRawX() - loc[0], unadjustedE.getRawY() - loc[1]);
        unadjustedE.setLocation(corrected.x, corrected.y);

        // The base view handling runs before the document check, so it still sees events when no
        // document is open. Returning true without a document keeps the rest of the gesture stream
        // coming to this view.
        super.onTouchEvent(unadjustedE);
        if (mDoc == null)
        {
            return true;
        }

        if (interactionEnabled)
        {
            // Handle any pending tap message right away
            if (tapHandler.hasMessages(0))
            {
                tapHandler.removeMessages(0);
                tapHandler.dispatchMessage(tapHandler.obtainMessage(0));
            }
            // Handle any pending custom event message right away
            if (flingHandler.hasMessages(0))
            {
                flingHandler.removeMessages(0);
                flingHandler.dispatchMessage(flingHandler.obtainMessage(0));
            }

            boolean res = gestureDetector.onTouchEvent(unadjustedE);
            if (!res && unadjustedE.getAction() == MotionEvent.ACTION_MOVE)
            {
                if (toolManager != null)
                {
                    toolManager.onMove(unadjustedE, unadjustedE, -1.0f, -1.0f);
                }
            }

            if (unadjustedE.getPointerCount() > 1 && (unadjustedE.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN)
            {
                if (toolManager != null)
                {
                    toolManager.onPointerDown(unadjustedE);
                }
            }

            // Cleared before the scale detector runs so that its listener can set it for this
            // event; the long-press cancel check below reads it.
            gestureConsumed = false;
            boolean scaleRes = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                // Quick scale is turned off on every event, so a double-tap-and-drag never reaches
                // the scale listener. The setter only exists from KitKat on, hence the version
                // guard.
                scaleGestureDetector.setQuickScaleEnabled(false);
            }
            scaleRes = scaleGestureDetector.onTouchEvent(unadjustedE);

            // Schedule a long-press message on down, cancel it on up or when the event was consumed
            if (unadjustedE.getAction() == MotionEvent.ACTION_DOWN)
            {
                renderHandler.removeMessages(1);
                // A copy is kept because the framework may reuse the event object once dispatch
                // returns.
                lastDownEvent = MotionEvent.obtain(unadjustedE);
                // The message time is absolute uptime: a down at uptime 10000 ms schedules message
                // 1 for 10500 ms. Any earlier pending message 1 was removed first, so at most one
                // is queued.
                renderHandler.sendEmptyMessageAtTime(1, unadjustedE.getDownTime() + 500L);
            }
            else if (unadjustedE.getAction() == MotionEvent.ACTION_UP ||
                    res || gestureConsumed)
            {
                renderHandler.removeMessages(1);
            }

            // Both detectors have already run, so combining their results cannot skip either one.
            res = res | scaleRes;

            if (unadjustedE.getAction() == MotionEvent.ACTION_UP)
            {
                // The axis is reset on every up, so a directional lock lasts only one gesture.
                scrollAxis = ScrollAxis.NONE;

                // Scrolling takes priority over a finished pinch, and both take priority over
                // double-tap and fling.
                if (scrolling)
                {
                    onUp(unadjustedE, PriorEventMode.SCROLLING);
                    scrolling = false;
                }
                else if (pinchActive && pinchEnded)
                {
                    onUp(unadjustedE, PriorEventMode.PINCH);
                }
                else
                {
                    PriorEventMode priorEventMode;

                    if (doubleTapPending)
                    {
                        doubleTapPending = false;
                        priorEventMode = PriorEventMode.DOUBLE_TAP;
                    }
                    else
                    {
                        // flingStopPending is read here but not cleared.
                        priorEventMode = flingStopPending ? PriorEventMode.FLING : PriorEventMode.OTHER;
                    }

                    // This branch returns before pinchActive is reset. pinchActive is cleared only
                    // after a scrolling up or a pinch-ended up.
                    onUp(unadjustedE, priorEventMode);
                    return res;
                }
                pinchActive = false;
            }
            return res;
        }
        return true;
    }

    /**
     * Called when a touch gesture ends.
     *
     * @param e               The up MotionEvent
     * @param priorEventMode  The type of gesture that was completed.
     * @return always {@code true}
     */
    protected boolean onUp(MotionEvent e, PriorEventMode priorEventMode)
    {
        // If a page slide is in progress when the finger lifts, it is finished here and the
        // reported mode becomes PAGE_SLIDING, whatever the caller passed.
        boolean scrollTest = false;
        if (pageLayout.isSliding && null != mDoc)
        {
            scrollTest = pageLayout.finishSliding(0.0f);
            priorEventMode = PriorEventMode.PAGE_SLIDING;
        }

        // When a tool manager exists, its result replaces the slide result. A render is requested
        // only for an unhandled scroll end.
        boolean result = toolManager != null ? toolManager.onUp(e, priorEventMode) : scrollTest;
        if (!result && priorEventMode == PriorEventMode.SCROLLING)
        {
            requestRendering();
        }
        return true;
    }

    /**
     * Opens a non-PDF document from the Uri {@code docUri} by converting it.
     *
     * @return the conversion, or {@code null} if the local file does not exist
     */
    public DocumentConversion openNonPDFUri(Uri docUri, ConversionOptions conversionOptions) throws PDFNetException, FileNotFoundException
    {
        String scheme = docUri.getScheme();
        DocumentConversion conversion;
        String docPath = "";

        // Content URIs are read through a filter stored in a field, which keeps it referenced
        // after this method returns. Every other scheme is treated as a filesystem path.
        if (ContentResolver.SCHEME_CONTENT.equals(scheme))
        {
            mDocumentConversionFilter = new SecondaryFileFilter(getContext(), docUri);
            conversion = Convert.universalConversion(mDocumentConversionFilter, conversionOptions);
        }
        else
        {
            docPath = docUri.getPath();
            // A missing file returns null before any conversion starts or any listener is added.
            if (!new File(docPath).exists())
            {
                return null;
            }
            conversion = Convert.universalConversion(docPath, conversionOptions);
        }

        // The internal conversion listener is registered after the conversion has been handed to
        // the view.
        openUniversalDocument(conversion);
        addUniversalDocumentConversionListener(universalConversionListener);
        return conversion;
    }

    /**
     * <p>Open a PDF document from the Uri parameter, {@code uri}.
     *
     * <p>The {@code password} parameter is used to open password protected PDF documents.
     *
     * @return Returns a {@code PDFDoc} Object if {@code uri} is a content or local file, otherwise returns {@code null}.
     */
    public PDFDoc openPDFUri(Uri uri, String password) throws PDFNetException, FileNotFoundException
    {
        if (uri == null)
        {
            return null;
        }

        String uriStr = uri.toString();
        String scheme = uri.getScheme();
        String path = "";
        PDFDoc doc = null;

        // Content URIs are read through a filter. The filter is closed here only if building the
        // document fails; on success the document keeps it.
        if (ContentResolver.SCHEME_CONTENT.equals(scheme))
        {
            SecondaryFileFilter filter = null;
            try
            {
                filter = new SecondaryFileFilter(getContext(), uri);
                doc = new PDFDoc(filter);
            }
            catch (Throwable ex)
            {
                if (filter != null)
                {
                    filter.close();
                }
                // The precise rethrow passes the original exception through unchanged.
                throw ex;
            }
            openWithPassword(doc, password);
        }
        else if (URLUtil.isHttpUrl(uriStr) || URLUtil.isHttpsUrl(uriStr)) // Open a web PDF URI
        {
            // Web URIs open asynchronously, so this path returns null and delivers results through
            // the download listeners.
            openUrlAsync(uriStr, null, null, null);
        }
        else // Open a filesystem PDF URI
        {
            // Any scheme other than content, http or https, including file URIs, is opened by its
            // path.
            path = uri.getPath();
            doc = new PDFDoc(path);
            openWithPassword(doc, password);
        }

        return doc;
    }

    /**
     * Open a supported file that can be converted into PDF format.
     *
     * @param conversion A conversion object obtained from {@code Convert.universalConversion()}.
     */
    public void openUniversalDocument(DocumentConversion conversion)
    {
        // Counters are reset and the current document is closed before the new one is requested,
        // so a failed open leaves no document shown.
        docOpenIndex = 0;
        pageCountCache = 0;
        closeDoc();
        try
        {
            OpenUniversalDocumentNoDoc(nativeHandle, conversion.__GetHandle());
            canvasController.conversion = conversion;
            docRequested = true;
        }
        catch (final Exception ex)
        {
            // Open failures do not throw. They are reported to the download listeners as FAILED
            // with zero progress values and the exception message.
            if (documentDownloadListeners != null)
            {
                for (DocumentDownloadListener listener : documentDownloadListeners)
                {
                    listener.onDownloadEvent(DownloadState.FAILED, 0, 0, 0, ex.getMessage());
                }
            }
        }

        // Layout is requested whether or not the open succeeded.
        requestLayout();
    }

    /**
     * Open remote document specified by the URL.
     *
     * @param url url of the file
     */
    public void openUrlAsync(String url, String cookieString, String password, HTTPRequestOptions httpRequestOptions)
    {
        docOpenIndex = 0;
        pageCountCache = 0;
        closeDoc();
        try
        {
            // A handle of 0 is passed when no request options are given.
            long httpRequestOptionsHandle = 0;
            if (httpRequestOptions != null)
            {
                httpRequestOptionsHandle = httpRequestOptions.settings.__GetHandle();
            }

            // Null cookie and password become empty strings before the native call.
            if (cookieString == null)
            {
                cookieString = "";
            }
            if (password == null)
            {
                password = "";
            }

            OpenURL(nativeHandle, url, cookieString, password, httpRequestOptionsHandle);
            docRequested = true;
        }
        catch (final Exception ex)
        {
            if (documentDownloadListeners != null)
            {
                for (DocumentDownloadListener listener : documentDownloadListeners)
                {
                    listener.onDownloadEvent(DownloadState.FAILED, 0, 0, 0, ex.getMessage());
                }
            }
        }
    }

    /**
     * Pauses the PDFViewCtrl; rendering is not requested until {@code resume} is called.
     */
    public void pause()
    {
        // The document is reset before the paused flag is set. After this, requestRendering does
        // nothing until resume.
        resetDocument();
        renderPaused = true;
    }

    /**
     * Posts a custom event object; any pending custom event is replaced.
     */
    public void postCustomEvent(Object customObj)
    {
        // Only one custom event can be pending; a newer call replaces both the queued message and
        // the stored data. onTouchEvent flushes a pending one synchronously.
        if (flingHandler.hasMessages(0))
        {
            flingHandler.removeMessages(0);
        }

        customEventData = customObj;
        flingHandler.sendEmptyMessage(0);
    }

    /**
     * Prepare annotations for mouse hover with default tolerances.
     *
     * @param pageNum
     */
    public void prepareAnnotsForMouse(int pageNum)
    {
        // Default tolerances of 15 and 7 dp, converted to pixels below.
        prepareAnnotsForMouse(pageNum, 15, 7);
    }

    /**
     * Prepare annotations for mouse hover.
     *
     * @param pageNum
     * @param peripheryXDp The first tolerance, converted from dp to pixels.
     * @param peripheryYDp The second tolerance, converted from dp to pixels.
     */
    public void prepareAnnotsForMouse(int pageNum, double peripheryXDp, double peripheryYDp)
    {
        // Failures are only printed, never thrown to the caller.
        try
        {
            double peripheryXPx = dpToPx((float) peripheryXDp);
            double peripheryYPx = dpToPx((float) peripheryYDp);

            PrepareAnnotsForMouse(nativeHandle, pageNum, peripheryXPx, peripheryYPx);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Prepare words for the given page.
     */
    public void prepareWords(int pageNum)
    {
        try
        {
            PrepareWords(nativeHandle, pageNum);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Clears the image cache, cancels rendering and releases memory held by the view.
     */
    public void purgeMemory()
    {
        // isFlinging is held true for the whole purge and reset in the finally block, even if the
        // native call throws.
        isFlinging = true;
        ImageCache cache = ImageCache.Holder.INSTANCE;
        // The shared image cache is disabled while it is cleared and re-enabled in the finally
        // block.
        cache.setEnabled(false);
        cache.clear();
        RectPool.Holder.INSTANCE.clear();
        try
        {
            // Rendering is cancelled before native memory is purged.
            cancelRendering();

            PurgeMemory(nativeHandle);

            // The cached bitmap is dropped under the bitmap lock, which serializes it with other
            // holders of that lock.
            mBitmapLock.lock();
            cachedBitmap = null;
            mBitmapLock.unlock();
        }
        finally
        {
            cache.setEnabled(true);
            isFlinging = false;
        }
    }

    /**
     * Clears the image cache and the bitmap cache after an out-of-memory condition.
     */
    public void purgeMemoryDueToOOM()
    {
        // Unlike purgeMemory, this neither cancels rendering nor calls native code. It also clears
        // this view's bitmap cache.
        ImageCache cache = ImageCache.Holder.INSTANCE;
        cache.setEnabled(false);
        cache.clear();
        cache.setEnabled(true);
        RectPool.Holder.INSTANCE.clear();
        bitmapCache.clear();
    }

    /**
     * Redo last modification done by Undo.
     */
    public String redo()
    {
        // When an external annotation manager is set, it handles redo in place of the native
        // document.
        if (externalAnnotManager != null)
        {
            return externalAnnotManager.redo();
        }
        return Redo(nativeHandle);
    }

    /**
     * Refreshes and updates the view for the given changes.
     *
     * @param changeCollection A collection of changes that have occurred.
     */
    public void refreshAndUpdate(ViewChangeCollection changeCollection)
    {
        RefreshAndUpdate(nativeHandle, changeCollection.impl);
    }

    /**
     * Remove a {@code DocumentDownloadListener}, which will prevent its methods from being called.
     *
     * @param documentDownloadListener The listener that will no longer be used.
     */
    public void removeDocumentDownloadListener(DocumentDownloadListener documentDownloadListener)
    {
        // Listener lists can still be null if nothing was ever added; removing from a null list
        // does nothing.
        if (documentDownloadListeners != null)
        {
            documentDownloadListeners.remove(documentDownloadListener);
        }
    }

    /**
     * Remove an {@code DocumentLoadListener}, which will prevent its methods from being called.
     *
     * @param documentLoadListener The listener that will no longer be used.
     */
    public void removeDocumentLoadListener(DocumentLoadListener documentLoadListener)
    {
        if (documentLoadListeners != null)
        {
            documentLoadListeners.remove(documentLoadListener);
        }
    }

    /**
     * Remove an {@link OnCanvasSizeChangeListener}
     */
    public void removeOnCanvasSizeChangeListener(OnCanvasSizeChangeListener listener)
    {
        if (canvasSizeChangeListeners != null)
        {
            canvasSizeChangeListeners.remove(listener);
        }
    }

    /**
     * Remove a {@code PageChangeListener}, which will prevent its methods from being called.
     *
     * @param pageChangeListener The listener that will no longer be used.
     */
    public void removePageChangeListener(PageChangeListener pageChangeListener)
    {
        if (pageChangeListeners != null)
        {
            pageChangeListeners.remove(pageChangeListener);
        }
    }

    public void removeThumbAsyncListener(ThumbAsyncListener thumbAsyncListener)
    {
        if (thumbAsyncListeners != null)
        {
            thumbAsyncListeners.remove(thumbAsyncListener);
        }
    }

    /**
     * Remove a {@link UniversalDocumentConversionListener}, which will prevent its methods from being called.
     *
     * @param universalDocumentConversionListener The listener that will no longer be used.
     */
    public void removeUniversalDocumentConversionListener(UniversalDocumentConversionListener universalDocumentConversionListener)
    {
        if (documentConversionListeners != null)
        {
            documentConversionListeners.remove(universalDocumentConversionListener);
        }
    }

    @Override
    public void requestLayout()
    {
        super.requestLayout();
    }

    public void requestRendering()
    {
        // Does nothing without a native handle or while paused.
        if (nativeHandle != 0 && !renderPaused)
        {
            try
            {
                RequestRender(nativeHandle);
            }
            catch (Exception ex)
            {
                Log.e("PDFNet", "RR1 " + ex.getMessage());

                // Try one more time after purging memory
                purgeMemory();

                try
                {
                    RequestRender(nativeHandle);
                }
                catch (Exception ex2)
                {
                    if (ex2.getMessage() != null)
                    {
                        Log.e("PDFNet", "RR2 " + ex2.getMessage());
                    }
                }
            }
        }
    }

    /**
     * The opposite of pause(); this resumes rendering.
     */
    public void resume()
    {
        renderPaused = false;

        // Layout is requested for any loaded document, even when rendering is skipped below.
        if (hasDoc)
        {
            this.requestLayout();
        }

        if (nativeHandle == 0 || mDoc == null)
        {
            return;
        }

        requestRendering();
    }

    /**
     * Reverts and discards any changes made to the document.
     */
    public void revertAllChanges()
    {
        RevertAllChanges(nativeHandle);
    }

    /**
     * Rotates all of the pages ninety degrees clockwise.
     *
     * @see PDFViewCtrl#rotateCounterClockwise()
     */
    public void rotateClockwise()
    {
        RotateClockwise(nativeHandle);
    }

    /**
     * Rotates all of the pages ninety degrees counter-clockwise.
     *
     * @see PDFViewCtrl#rotateClockwise()
     */
    public void rotateCounterClockwise()
    {
        RotateCounterClockwise(nativeHandle);
    }

    /**
     * Scrolls PDFViewCtrl by an offset
     *
     * @param x
     * @param y
     */
    @Override
    public void scrollBy(int x, int y)
    {
        try
        {
            // The native scroll takes the given deltas, and its failures are ignored. The view's
            // own scroll is then set from the centered position, not from x and y.
            OnScroll(nativeHandle, x, y, false);
        }
        catch (Exception ignored)
        {
        }

        final boolean keepZooming = canvasOffsetEnabled;

        // With canvas offsets enabled, the current canvas's offset is cached and added to X only
        // when page sliding is possible.
        if (keepZooming)
        {
            canvasScrollOffset = getScrollOffsetForCanvasId(getCurCanvasId());
        }
        super.scrollTo(canSlideToPage() ? (getCenteredX() + canvasScrollOffset) : getCenteredX(),
                getCenteredY());

        // Rendering is deferred while the scroller, a scroll gesture or a slide is still running.
        if (scroller.isFinished() && !scrolling && !isSlidingActive())
        {
            requestRendering();
        }
    }

    /**
     * Scrolls PDFViewCtrl to the given position.
     *
     * @param x x position
     * @param y y position
     */
    @Override
    public void scrollTo(int x, int y)
    {
        try
        {
            // Absolute coordinates become deltas from the centered position. With centered X 100
            // and x 250, the native scroll receives 150.
            OnScroll(nativeHandle, x - getCenteredX(), y - getCenteredY(), false);
        }
        catch (Exception ignored)
        {
        }

        final boolean keepZooming = canvasOffsetEnabled;

        if (keepZooming)
        {
            canvasScrollOffset = getScrollOffsetForCanvasId(getCurCanvasId());
        }
        super.scrollTo(canSlideToPage() ? (getCenteredX() + canvasScrollOffset) : getCenteredX(),
                getCenteredY());

        // Unlike scrollBy, this renders even when the scroller or a scroll gesture is still
        // active; only sliding blocks it.
        if (!isSlidingActive())
        {
            requestRendering();
        }
    }

    /**
     * Selects text between two points.
     *
     * @param screen_x1 The starting x position.
     * @param screen_y1 The starting y position.
     * @param screen_x2 The ending x position.
     * @param screen_y2 The ending y position.
     * @return Returns {@code true} if the selection succeeded.
     */
    public boolean select(double screen_x1, double screen_y1, double screen_x2, double screen_y2)
    {
        return Select(nativeHandle, screen_x1, screen_y1, screen_x2, screen_y2);
    }

    /**
     * Selects text between two points on the given pages.
     *
     * @param screen_x1      The starting x position.
     * @param screen_y1      The starting y position.
     * @param pageNum        The starting page number.
     * @param page_x2        The ending x position.
     * @param page_y2        The ending y position.
     * @param selection_type The ending page number.
     * @return Returns {@code true} if the selection succeeded.
     */
    public boolean select(double screen_x1, double screen_y1, int pageNum, double page_x2, double page_y2, int selection_type)
    {
        return Select(nativeHandle, screen_x1, screen_y1, pageNum, page_x2, page_y2, selection_type);
    }

    /**
     * Select all text.
     */
    public void selectAll()
    {
        SelectAll(nativeHandle);
    }

    /**
     * Select a {@code Highlights} object and scroll to it.
     *
     * @see PDFViewCtrl#selectWithHighlights(Highlights)
     */
    public boolean selectAndJumpWithHighlights(Highlights highlights)
    {
        final boolean result = selectWithHighlights(highlights);
        if (result)
        {
            // Non-continuous modes recalculate layout first, because the selection may be on a
            // page that is not laid out.
            if (!(isContinuousPagePresentationMode(pagePresentationMode)))
            {
                recalculateLayout();
            }

            // Scrolling to the current centered position sends a zero delta to the native side. It
            // resyncs the view scroll and requests rendering.
            scrollTo(getCenteredX(), getCenteredY());
            invalidate();
        }
        return result;
    }

    /**
     * Select all text in a rectangle region and return TRUE if the selection succeeded.
     */
    public boolean selectByRect(double pagePt1x, double pagePt1y, double pagePt2x, double pagePt2y)
    {
        return SelectByRect(nativeHandle, pagePt1x, pagePt1y, pagePt2x, pagePt2y);
    }

    /**
     * Selects text by structure between two points, snapping to the structure.
     *
     * @param pagePt1x The starting x position.
     * @param pagePt1y The starting y position.
     * @param pagePt2x The ending x position.
     * @param pagePt2y The ending y position.
     * @return Returns {@code true} if the selection succeeded.
     */
    public boolean selectByStructWithSmartSnapping(double pagePt1x, double pagePt1y, double pagePt2x, double pagePt2y)
    {
        return SelectByStructWithSmartSnapping(nativeHandle, pagePt1x, pagePt1y, pagePt2x, pagePt2y);
    }

    /**
     * Select a {@code Highlights} object.
     *
     * @param highlights A Highlights object
     * @return Returns {@code true} if the selection succeeded.
     */
    public boolean selectWithHighlights(Highlights highlights)
    {
        return SelectByHighlights(nativeHandle, highlights.impl);
    }

    /**
     * Select a {@code Selection} object.
     *
     * @param selection A Selection object
     * @return Returns {@code true} if the selection succeeded.
     */
    public boolean selectWithSelection(Selection selection)
    {
        return SelectBySelection(nativeHandle, selection.nativeHandle);
    }

    /**
     * Sets an event listener for {@link ActionCompletedListener}.
     *
     * @param actionCompletedListener {@link ActionCompletedListener} listener
     * @see ActionCompletedListener
     */
    public void setActionCompletedListener(ActionCompletedListener actionCompletedListener)
    {
        this.actionCompletedListener = actionCompletedListener;
    }

    /**
     * Toggle the use of antialiasing.
     */
    public void setAntiAliasing(boolean enabled)
    {
        SetAntiAliasing(nativeHandle, enabled);
        update(true);
    }

    public void setBuiltInPageSlidingAnimationDuration(int duration)
    {
        this.builtInPageSlidingDuration = duration;
    }

    /**
     * Set whether to use the built-in page sliding; this also sets the sliding state.
     */
    public void setBuiltInPageSlidingEnabled(boolean enabled)
    {
        // Enabling also turns the sliding state on, and disabling turns it off.
        this.builtInPageSlidingEnabled = enabled;
        this.builtInPageSlidingState = enabled;
    }

    public void setBuiltInPageSlidingState(boolean state)
    {
        // While built-in sliding is disabled, state changes are ignored.
        if (!this.builtInPageSlidingEnabled)
        {
            return;
        }

        this.builtInPageSlidingState = state;
    }

    public void setBuiltInPageSlidingThreshSpeed(int speed)
    {
        this.builtInPageSlidingThreshSpeed = speed;
    }

    public void setBuiltInZoomAnimationDuration(int duration)
    {
        this.builtInZoomAnimationDuration = duration;
    }

    /**
     * Toggle the use of caching.
     */
    public void setCaching(boolean use_caching)
    {
        SetCaching(nativeHandle, use_caching);
    }

    /**
     * Set the color of the client view area.
     *
     * @param r,   g, b   is the color.
     * @param transparent True if the area is transparent
     */
    public void setClientBackgroundColor(int r, int g, int b, boolean transparent)
    {
        // Alpha is 0 when transparent, otherwise 255.
        int bgcolor = Color.argb(transparent ? 0 : 255, r, g, b);

        // Does nothing when the packed color is unchanged.
        if (clientBackgroundColor != bgcolor)
        {
            // Reading the channels back from the packed value limits each to 0–255.
            r = Color.red(bgcolor);
            g = Color.green(bgcolor);
            b = Color.blue(bgcolor);
            int a = Color.alpha(bgcolor);

            // The byte casts keep the bit pattern, so 200 arrives as (byte) -56.
            SetBackgroundColor(nativeHandle, (byte) r, (byte) g, (byte) b, (byte) a);
            clientBackgroundColor = bgcolor;
            setBackgroundColor(clientBackgroundColor);
            borderPaint.setColor(clientBackgroundColor);
            invalidate();
        }
    }

    /**
     * Sets the two colors used for color post-processing.
     *
     * @param fromColor First color; also used as the page paint color
     * @param toColor   Second color
     */
    public void setColorPostProcessColors(int fromColor, int toColor)
    {
        SetColorPostProcessColors(nativeHandle, fromColor, toColor);

        // The paint color follows the first color.
        postProcessColor = fromColor;

        bitmapPaint.setColor(postProcessColor);

        update();
    }

    /**
     * Sets the color mapping file to apply to rendered pages.
     *
     * @param color_map Filter holding the color map.
     */
    public void setColorPostProcessMapFile(Filter color_map)
    {
        SetColorPostProcessMapFile(nativeHandle, color_map.__GetHandle());

        // The paint color is fixed here, not taken from the map.
        postProcessColor = 0xFFFFEAD2;

        bitmapPaint.setColor(postProcessColor);

        update();
    }

    /**
     * @param mode, Color post-process mode to apply to rendered pages.
     */
    public void setColorPostProcessMode(int mode)
    {
        // Setting the current mode again is a no-op.
        if (mode != getColorPostProcessMode())
        {
            SetColorPostProcessMode(nativeHandle, mode);

            // Mode 3 inverts the RGB channels of the original page color and keeps its alpha.
            // Opaque white 0xFFFFFFFF becomes 0xFF000000.
            if (mode == 3)
            {
                int invertColor = Color.argb(
                        Color.alpha(originalPageColor),
                        255 - Color.red(originalPageColor),
                        255 - Color.green(originalPageColor),
                        255 - Color.blue(originalPageColor)
                );
                postProcessColor = invertColor;
                bitmapPaint.setColor(postProcessColor);
            }
            else if (mode == 0)
            {
                // Mode 0 restores the original color. Other modes leave the paint color unchanged.
                postProcessColor = originalPageColor;
                bitmapPaint.setColor(postProcessColor);
            }

            update();
        }
    }

    /**
     * Go to a specific page in the document.
     *
     * @param pageIndex The page number to go to.
     * @return False if the page could not be set
     */
    public boolean setCurrentPage(int pageIndex)
    {
        return navigatePage(0, pageIndex);
    }

    /**
     * Toggle the use of debugging.
     *
     * @param use_debug Whether to turn on debugging
     */
    public void setDebug(boolean use_debug)
    {
        // The debug flags are static, so this affects every instance, and debugEnabled is
        // recomputed from them.
        debugDraw = debugLog = use_debug;
        debugEnabled = debugDraw || debugLog;
    }

    /**
     * Set page color prior to any post process applied.
     */
    public void setDefaultPageColor(int color)
    {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int alpha = Color.alpha(color);
        int defaultPageColor = Color.argb(alpha, r, g, b);
        // Compared against the current post-process color, not the original, so a call can reapply
        // the same color after post-processing has changed it.
        if (postProcessColor != defaultPageColor)
        {
            // Alpha is kept in the Java-side colors but is not passed to the native call.
            SetDefaultPageColor(nativeHandle, (byte) r, (byte) g, (byte) b);
            postProcessColor = defaultPageColor;
            // original page color is used when inverting colors
            originalPageColor = defaultPageColor;
            bitmapPaint.setColor(postProcessColor);
            update();
        }
    }

    /**
     * Set page color prior to any post process applied.
     */
    public void setDefaultPageColor(int r, int g, int b)
    {
        int color = Color.argb(255, r, g, b);
        setDefaultPageColor(color);
    }

    /**
     * Sets device pixel density.
     */
    public void setDevicePixelDensity(double x_density, double y_density)
    {
        SetDevicePixelDensity(nativeHandle, x_density, y_density);
    }

    /**
     * Sets whether scrolling is locked to the initial direction.
     */
    public void setDirectionalLockEnabled(boolean enabled)
    {
        directionalLockEnabled = enabled;
    }

    /**
     * setDisplayCutout sets the insets for the display cutout.
     */
    public void setDisplayCutout(int top, int bottom)
    {
        displayCutoutTop = top;
        displayCutoutBottom = bottom;
        // Spacing uses the larger of the two insets: top 80 and bottom 0 gives 80.
        setPageSpacing(pageSpacingHorizontal, pageSpacingVertical, pageSpacingBetween, Math.max(top, bottom));
    }

    /**
     * Sets the current document to display. If the document cannot be opened without a password,
     * a password dialog is shown.
     *
     * @throws PDFNetException if opening the document fails.
     */
    public void setDoc(PDFDoc pdfDoc) throws PDFNetException
    {
        // The old document is closed before the mutex is taken. The mutex is then held through the
        // whole security check and the dialog call.
        this.closeDoc();

        docMutex.lock();

        try
        {
            // A null document only closes the current one.
            if (null != pdfDoc)
            {
                try
                {
                    SecurityHandler s_handler = pdfDoc.getSecurityHandler();
                    boolean s_handler_needed = true;
                    if (s_handler != null)
                    {
                        if (s_handler.getPermission(2))
                        {
                            setDocInternal(pdfDoc, false);
                            s_handler_needed = false;
                        }
                    }
                    else
                    {
                        // open directly if the security handler can be initialized without a password
                        s_handler_needed = !pdfDoc.initSecurityHandler();
                        if (!s_handler_needed)
                        {
                            setDocInternal(pdfDoc, false);
                        }
                    }

                    if (s_handler_needed) // ask for the password
                    {
                        // A document that needs a password goes to the dialog and is not displayed
                        // yet.
                        pendingDialog.setDocument(pdfDoc);
                        pendingDialog.show();
                    }
                }
                catch (Exception ex)
                {
                    // Every failure is rethrown as a PDFNetException carrying only the original
                    // message.
                    throw new PDFNetException("", 0L, "PDFViewCtrl", "setDoc", ex.getMessage());
                }
            }
        }
        finally
        {
            docMutex.unlock();
        }
    }

    /**
     * Toggle the use of annotation drawing
     */
    public void setDrawAnnotations(boolean draw_annotations)
    {
        SetDrawAnnotations(nativeHandle, draw_annotations);
        update(true);
    }

    /**
     * Sets an event listener for {@link ErrorReportListener}.
     *
     * @param errorReportListener {@link ErrorReportListener} listener
     * @see ErrorReportListener
     */
    public void setErrorReportListener(ErrorReportListener errorReportListener)
    {
        this.errorReportListener = errorReportListener;
    }

    /**
     * Sets the gamma value used for rendering.
     *
     * @param gamma the gamma value
     */
    public void setGamma(double gamma)
    {
        SetGamma(nativeHandle, gamma);
        update(true);
    }

    /**
     * Sets the horizontal scroll position.
     *
     * @param dx The scroll position in pixels.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setHScrollPos(int dx)
    {
        // setScrollX goes through the overridden scrollTo, so the native view is scrolled as well.
        setScrollX(dx);
    }

    /**
     * Turns field highlighting on or off.
     */
    public void setHighlightFields(boolean highlight_fields)
    {
        SetHighlightFields(nativeHandle, highlight_fields);
        update(true);
    }

    /**
     * Sets the horizontal alignment.
     *
     * @param halign horizontal alignment
     */
    public void setHorizontalAlign(int halign)
    {
        SetHorizontalAlign(nativeHandle, halign);
    }

    /**
     * Turn on or off image smoothing.
     */
    public void setImageSmoothing(boolean enabled)
    {
        SetImageSmoothing(nativeHandle, enabled);
        update();
    }

    /**
     * Allows user interaction if set to true - disables user interaction otherwise.
     */
    public void setInteractionEnabled(boolean interactionEnabled)
    {
        this.interactionEnabled = interactionEnabled;
    }

    /**
     * Enables or disables long press.
     */
    public void setLongPressEnabled(boolean longPressEnabled)
    {
        this.longPressEnabled = longPressEnabled;
    }

    public void setMaintainZoomEnabled(boolean maintainZoomEnabled)
    {
        canvasOffsetEnabled = maintainZoomEnabled;

        // Disabling does not change the page reference view mode back.
        if (canvasOffsetEnabled)
        {
            SetPageRefViewMode(nativeHandle, PageViewMode.ZOOM.getValue());
        }
    }

    /**
     * Sets the minimum reference zoom for the maximum zoom limit and recomputes the zoom limits.
     */
    public void setMinimumRefZoomForMaximumZoomLimit(double minimum_ref_zoom_50)
    {
        minZoom2 = minimum_ref_zoom_50;
        // Update the zoom limits with the new value
        fitZoomDevice = clampZoom(relativeMinZoom);
        baseMaxZoom = clampZoom(baseMaxZoom);
    }

    /**
     * Set the adjustments for the next onLayout.
     *
     * @param x:                        The horizontal adjustment
     * @param y:                        The vertical adjustment
     * @param adjustCurrentPageToMatch: Flag stored along with the adjustments
     */
    public void setNextOnLayoutAdjustments(int x, int y, boolean adjustCurrentPageToMatch)
    {
        // These values are only stored. A later call before the next layout overwrites them.
        pendingScrollX = x;
        pendingScrollY = y;
        pendingFlag = adjustCurrentPageToMatch;
    }

    /**
     * Sets the optional content group context used for display.
     *
     * @param oc_context The OCG context to use, or {@code null}.
     */
    public void setOCGContext(com.soldebex.pdf.ocg.Context oc_context)
    {
        // A null context is passed as handle 0.
        SetOCGContext(nativeHandle, (oc_context == null ? 0 : oc_context.__GetHandle()));
    }
}
