package com.soldebex.pdf;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.OverScroller;
import com.soldebex.filters.SecondaryFileFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A ViewGroup that shows a PDF document through a native viewer referenced by nativeHandle. The
 * Java side tracks gestures, scrolling, zoom and caches, and paints the result itself.
 */
public class PDFViewCtrl extends ViewGroup {
	
	/**
	 * @hide
	 */
	public static final double SCROLL_ZOOM_FACTOR = 1.5;

	/**
	 * @hide
	 */
    static final String className = PDFViewCtrl.class.getName();
    
    /**
     * Debug flag
	 * @hide
     */
    static boolean debugDraw = false;
    
    /**
     * Debug flag
	 * @hide
     */
    static boolean debugLog = false;
    /**
     * Evaluated once, when the class is initialized. Changing debugDraw or debugLog later does not
     * update this value.
     */
    private static boolean debugEnabled = PDFViewCtrl.debugDraw || PDFViewCtrl.debugLog;
    private static int stackTraceOffset = 2;

    // Default background colors.
    static public int DEFAULT_BG_COLOR = 0xffe5e9e8;
    static public int DEFAULT_DARK_BG_COLOR = 0xff212121;

    private boolean pendingLayout;
    boolean scaling;
    private float anchorScreenX;
    private float anchorScreenY;
    private float anchorPageX;
    private float anchorPageY;
    private float lastZoom;
    private float prevFocusX;
    private float prevFocusY;
    private int anchorPageNumber;
    private int anchorCanvasId;
    private float accumScale;
    private float accumX;
    private float accumY;
    private float scaleFocusX;
    private float scaleFocusY;
    MotionEvent lastMotionEvent;
    boolean touchHandled;
    ActionCompletedListener actionCompletedListener;
    ToolManager toolManager;
    private int scrollState;
    private float lastTouchX;
    private float lastTouchY;
    private boolean touchMoved;
    /**
     * Copy-on-write lists iterate over a snapshot, so a listener can add or remove listeners while
     * being notified without a ConcurrentModificationException.
     */
    CopyOnWriteArrayList scrollChangeListeners;
    boolean scrollChanged;
    CopyOnWriteArrayList documentLoadListeners;
    ArrayList pendingActions;
    private int[] visiblePages;
    private int currentCanvasId;
    private float zoomStartX;
    private float zoomStartY;
    private float zoomStartScale;
    private PageViewMode savedPageViewMode;
    private ArrayList pendingPages;
    Thread renderThread;
    private ExternalAnnotManager externalAnnotManager;
    private Bitmap cachedBitmap;
    protected SecondaryFileFilter mDocumentConversionFilter;
    int viewportWidth;
    int viewportHeight;
    boolean destroyed;

    /**
     * Reentrant, so a thread already holding the lock can take it again without deadlocking. Each
     * lock() needs a matching unlock().
     */
    final Lock renderLock = new ReentrantLock();
	final Lock mBitmapLock = new ReentrantLock();
	
    private PointF pivotPoint = new PointF(0f, 0f);
	private final Lock mousePositionLock = new ReentrantLock();
    private int hScrollOffset = 0;
    private int vScrollOffset = 0;
    /**
     * A 3 by 3 grid, which is 9 tiles.
     */
    private int tileColumns = 3;
    private int tileRows = 3;
    private int layoutFlags = 0;
    SparseArray pageTiles = new SparseArray<>();
    private Set hiddenAnnotations = new HashSet<>();
    int canvasLeft = 0;
    int canvasTop = 0;
    int canvasRight = 0;
    int canvasBottom = 0;
    int viewportLeft = 0;
    int viewportTop = 0;
    int viewportRight = 0;
    int viewportBottom = 0;
    private RectF visibleRect = new RectF();
    private RectF clipRect = new RectF();
    private SparseArray thumbnailCache = new SparseArray<>();
    private SparseArray pageRectCache = new SparseArray<>();
    private double scaleFactor = 1.0;
    private final Lock thumbLock = new ReentrantLock();
    private boolean scrollEnabled = true;
    private boolean scrollLocked = false;
    private int pendingScrollX = 0;
    private int pendingScrollY = 0;
    private boolean flinging = false;
    private boolean zooming = false;
    private int touchMode = TouchMode.NONE;
    boolean inScaleGesture = false;
    SparseIntArray pageRotations = new SparseIntArray();
    SparseIntArray pageCanvasIds = new SparseIntArray();
    private boolean rotationPending = false;
    private boolean resizePending = false;
    private boolean firstLayout = true;
    int layoutCount = 0;
    private android.graphics.Rect drawRect = new android.graphics.Rect();
    private android.graphics.Rect tileRect = new android.graphics.Rect();
    private android.graphics.Rect clipBounds = new android.graphics.Rect();
    private android.graphics.Rect dirtyRect = new android.graphics.Rect();
    private android.graphics.Rect pageBounds = new android.graphics.Rect();
    private android.graphics.Rect screenRect = new android.graphics.Rect();
    private android.graphics.Rect visibleBounds = new android.graphics.Rect();
    private RectF drawRectF = new RectF();
    private RectF pageRectF = new RectF();
    private RectF screenRectF = new RectF();
    /**
     * Min starts very large and max very negative, so the first real coordinate compared against
     * them replaces both. If no coordinate is ever folded in, min stays greater than max.
     */
    private float boundsMinX = 1.7014117E38F;
    private float boundsMaxX = -1.7014117E38F;
    private float boundsMinY = 1.7014117E38F;
    private float boundsMaxY = -1.7014117E38F;
    /**
     * This handler and the ones below receive this before the constructor body runs. At that point
     * nativeHandle is still 0 and the paints, scrollers and caches are still null.
     */
    UniversalDocumentConversionListener conversionListener = new DocumentConversionHandler(this);
    private boolean touchBlocked = false;
    /**
     * Field initializers run after super(), so getContext() is already valid here. A null Handler
     * makes the detector use the current thread's Looper, so the view has to be constructed on a
     * thread that has one, such as the UI thread.
     */
    private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureHandler(this), null, true);
    private ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleGestureHandler(this));
    final FindTextHandler findTextHandler = new FindTextHandler(this);
    final ThumbnailHandler thumbnailHandler = new ThumbnailHandler(this);
    final MemoryHandler memoryHandler = new MemoryHandler(this);
    private final DownloadHandler downloadHandler = new DownloadHandler(this);
    final ActionHandler actionHandler = new ActionHandler(this);
    final LayoutHandler layoutHandler = new LayoutHandler(this);
    private final FlingHandler flingHandler = new FlingHandler(this);
    private final ScrollHandler scrollHandler = new ScrollHandler(this);
    private final RenderHandler renderHandler = new RenderHandler(this);
    private final ZoomHandler zoomHandler = new ZoomHandler(this);
    final PageChangeHandler pageChangeHandler = new PageChangeHandler(this);
    final ConversionHandler conversionHandler = new ConversionHandler(this);
    final ErrorHandler errorHandler = new ErrorHandler(this);
    final SelectionHandler selectionHandler = new SelectionHandler(this);
    final AnnotationHandler annotationHandler = new AnnotationHandler(this);
    final RefreshHandler refreshHandler = new RefreshHandler(this);
    private boolean hasDoc = false;
    private boolean drawAnnotations = true;
    private boolean highlightFields = false;
    private boolean imageSmoothing = false;
    private boolean rightToLeftLanguage = false;
    private boolean maintainZoom = false;
    SparseArray annotBoundsCache = new SparseArray<>();
    boolean progressiveRendering = true;
    int progressiveRenderDelay = 2000;
    int progressiveRenderInterval = 750;
    boolean directionalLockEnabled = false;
    boolean pageSwipeEnabled = false;
    boolean zoomLimitReached = false;
    boolean quickRenderEnabled = false;
    private boolean highlightPending = false;
    boolean doubleTapZoomEnabled = false;
    private boolean layoutInvalidated = false;
    boolean fullRedraw = false;
    private int redrawCounter = 0;
    TextSearchListener textSearchListener = null;
    int searchStartPage = 0;
    boolean searchInProgress = false;
    boolean searchCanceled = false;
    CopyOnWriteArrayList pageChangeListeners = null;
    int previousPage = 1;
    int currentPage = 1;
    PageChangeState pageChangeState = PageChangeState.END;
    CopyOnWriteArrayList canvasSizeListeners = null;
    RenderingListener renderingListener = null;
    UniversalDocumentProgressIndicatorListener universalDocumentProgressListener = null;
    boolean errorReported = false;
    ErrorReportListener errorReportListener = null;
    /**
     * Zoom range before any limit is applied: 0.0 up to 500000.0. The limit mode starts at NONE.
     */
    private double minZoom = 0.0;
    private double maxZoom = 500000.0;
    private ZoomLimitMode zoomLimitMode = ZoomLimitMode.NONE;
    double zoom = 1.0;
    /**
     * Field initializers run in textual order, so this takes zoom's initial 1.0. The same holds
     * for previousRefZoom below.
     */
    double previousZoom = zoom;
    private double refZoom = 1.0;
    private double previousRefZoom = refZoom;
    private PageViewMode defaultViewMode = PageViewMode.FIT_PAGE;
    private PageViewMode pageRefViewMode = PageViewMode.NOT_DEFINED;
    PagePresentationMode pagePresentationMode = PagePresentationMode.SINGLE;
    PasswordDialog passwordDialog;
    private AnnotCache.PageTile[] mCurrentPages;
    List tileRequests;
    private int whiteColor;
    private int secondaryWhite;
    private Paint bitmapPaint;
    private Paint highlightPaint;
    private boolean longPressEnabled;
    private int clientBackgroundColor;
    private Paint borderPaint;
    private Paint outlinePaint;
    private Paint debugLinePaint;
    private Paint debugFillPaint;
    private Paint debugFillAltPaint;
    private Paint tileBorderPaint;
    private Paint debugPaint;
    private Paint labelPaint;
    private Paint debugPaintDefault;
    private Paint debugPaintMod1;
    private Paint debugPaintMod2;
    private Paint debugPaintMod3;
    protected PDFDoc mDoc;
    AnnotCache annotCache;
    AnnotRenderer pageCache;
    private OverScroller scroller;
    OverScroller animScroller;
    private Matrix viewMatrix;
    private Matrix inverseMatrix;
    private android.graphics.Rect srcRect;
    private android.graphics.Rect dstRect;
    private RectF mTileSrcRect;
    private RectF destRect;
    private boolean hasInitialized;
    boolean isAnimating;
    private boolean continuousLayoutEnabled;
    private boolean smoothScrollEnabled;
    private int longAnimDuration;
    private int pageTurnDuration;
    SlideAnimation slideAnimation;
    private int shortAnimDuration;
    ZoomEase mEase;
    Object renderToken;
    int pendingRenderWidth;
    int pendingRenderHeight;
    boolean renderRequested;
    ViewUpdater viewUpdater;

	/**
	 * Handle to the native PDFViewCtrl structure
	 */
    long nativeHandle;
    private long renderDataPtr;
	private long javaScriptCallbackHandle;

    /**
     * Delegates with defStyle 0, meaning no default style attribute is applied.
     */
    public PDFViewCtrl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public PDFViewCtrl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        passwordDialog = new PasswordDialog(this, context);
        
        // Room for two page tiles. The tile request list below starts with capacity 10 and can
        // grow beyond that.
        mCurrentPages = new AnnotCache.PageTile[2];
        tileRequests = new ArrayList<>(10);
        
        // Both are opaque white (alpha, red, green and blue all 0xFF).
        whiteColor = Color.argb(0xFF, 0xFF, 0xFF, 0xFF);
        secondaryWhite = Color.argb(0xFF, 0xFF, 0xFF, 0xFF);
        
        bitmapPaint = new Paint();
        bitmapPaint.setColor(whiteColor);
        bitmapPaint.setStyle(Paint.Style.FILL);
        bitmapPaint.setAntiAlias(true);
        // No bilinear filtering when page bitmaps are scaled.
        bitmapPaint.setFilterBitmap(false);
        
        // Starts as a copy of the bitmap paint, so it inherits the fill style, antialiasing and
        // disabled filtering.
        highlightPaint = new Paint(bitmapPaint);
        // MULTIPLY multiplies each channel with what is already drawn. A white overlay (1.0)
        // leaves content unchanged, and a yellow one tints the white paper while dark text stays
        // dark.
        highlightPaint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.MULTIPLY));        
                
        longPressEnabled = true;
        
        // The color is copied into this instance at construction. Changing DEFAULT_BG_COLOR
        // afterwards only affects views created later, because that field is a mutable static.
        clientBackgroundColor = PDFViewCtrl.DEFAULT_BG_COLOR;
        setBackgroundColor(clientBackgroundColor);

        borderPaint = new Paint();
        // The border fill uses the same color as the view background, so the area around pages
        // blends with the background.
        borderPaint.setColor(clientBackgroundColor);
        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setAntiAlias(true);
        borderPaint.setFilterBitmap(false);
        
        // The debug paints exist only if debugDraw was true when this instance was built.
        // Otherwise they stay null, so any use must be guarded by the same flag.
        if (debugDraw) {
	        outlinePaint = new Paint();
	        outlinePaint.setColor(Color.argb(50, 240, 177, 114));
	        outlinePaint.setStyle(Paint.Style.FILL);
	        outlinePaint.setAntiAlias(true);
	        outlinePaint.setFilterBitmap(false);
	        
	        debugLinePaint = new Paint();
	        debugLinePaint.setColor(Color.argb(50, 255, 0, 0));
	        debugLinePaint.setStyle(Paint.Style.STROKE);
	        debugLinePaint.setAntiAlias(true);
	        debugLinePaint.setFilterBitmap(false);
	        debugFillPaint = new Paint(outlinePaint);
	        debugFillPaint.setColor(Color.argb(50, 10, 186, 181));
	        debugFillAltPaint = new Paint(debugFillPaint);
	        debugFillAltPaint.setColor(Color.argb(50, 255, 198, 123));
	        
	        tileBorderPaint = new Paint();
	        tileBorderPaint.setColor(Color.argb(50, 255, 0, 0));
	        tileBorderPaint.setStyle(Paint.Style.FILL);
	        tileBorderPaint.setAntiAlias(true);
	        tileBorderPaint.setFilterBitmap(false);	        
	        
	        debugPaint = new Paint();
	        debugPaint.setColor(Color.argb(50, 0, 0, 0xff));
	        debugPaint.setStyle(Paint.Style.FILL);
	        debugPaint.setAntiAlias(true);
	        debugPaint.setFilterBitmap(false);
	        
	        labelPaint = new Paint();
	        labelPaint.setColor(Color.BLACK);
	        labelPaint.setStrokeJoin(Paint.Join.ROUND);
	        labelPaint.setStrokeCap(Paint.Cap.ROUND);
	        labelPaint.setStyle(Paint.Style.STROKE);
	        labelPaint.setTextAlign(Paint.Align.LEFT);
	        labelPaint.setTextSize(30);        
	        
	        debugPaintDefault = new Paint();
	        debugPaintDefault.setColor(Color.argb(100, 0, 255, 0));
	        debugPaintDefault.setStyle(Paint.Style.FILL);
	        debugPaintDefault.setAntiAlias(true);
	        debugPaintDefault.setFilterBitmap(false);	    
	        
	        debugPaintMod1 = new Paint();
	        debugPaintMod1.setColor(Color.argb(100, 0, 255, 100));
	        debugPaintMod1.setStyle(Paint.Style.FILL);
	        debugPaintMod1.setAntiAlias(true);
	        debugPaintMod1.setFilterBitmap(false);
	        
	        debugPaintMod2 = new Paint();
	        debugPaintMod2.setColor(Color.argb(100, 100, 255, 0));
	        debugPaintMod2.setStyle(Paint.Style.FILL);
	        debugPaintMod2.setAntiAlias(true);
	        debugPaintMod2.setFilterBitmap(false);	 
	        
	        debugPaintMod3 = new Paint();
	        debugPaintMod3.setColor(Color.argb(100, 100, 255, 100));
	        debugPaintMod3.setStyle(Paint.Style.FILL);
	        debugPaintMod3.setAntiAlias(true);
	        debugPaintMod3.setFilterBitmap(false);	   
        }
        
        // Image and document model objects
        mDoc = null;
        annotCache = new AnnotCache();
        pageCache = new AnnotRenderer();

        // PDF view control scroller object
        scroller = new OverScroller(context);
        animScroller = new OverScroller(context);

        // View matrix transformation objects
        viewMatrix = new Matrix();
        inverseMatrix = new Matrix();
        
        // Reusable Rect objects to prevent excessive allocation
        srcRect = new android.graphics.Rect();
        dstRect = new android.graphics.Rect();
        
        // Reusable RectF objects to prevent excessive allocation
        mTileSrcRect = new RectF();
        destRect = new RectF();

        // Only the GestureDetector's own long-press callback is turned off. The longPressEnabled
        // field set above is a separate flag.
        gestureDetector.setIsLongpressEnabled(false);

        // Component variable initializations
        hasInitialized = true;
        isAnimating = false;

        // Set up and request focus
        setFocusable(true);
        setFocusableInTouchMode(true);

        // Scroll bar indicator support
        setVerticalScrollBarEnabled(true);
        setHorizontalScrollBarEnabled(true);
        // Scroll bars are drawn outside the padded area, and the view's padding is increased to
        // make room for them.
        setScrollBarStyle(SCROLLBARS_OUTSIDE_INSET);

        // A ViewGroup skips its own onDraw by default. Without this call, nothing the control
        // paints itself would appear.
        setWillNotDraw(false);
        continuousLayoutEnabled = true;
        smoothScrollEnabled = true;

        // The long and short durations come from the platform's own animation settings, so they
        // follow the device configuration. Only the page turn duration is fixed at 1000.
        longAnimDuration = context.getResources().getInteger(android.R.integer.config_longAnimTime);
        pageTurnDuration = 1000;
        slideAnimation = new SlideAnimation(this, longAnimDuration, pageTurnDuration);
        shortAnimDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        // The zoom easing uses the platform short animation time.
        mEase = new ZoomEase(shortAnimDuration);
        renderToken = null;
        pendingRenderWidth = 0;
        pendingRenderHeight = 0;
        renderRequested = false;
        viewUpdater = new ViewUpdater(this);
		
        long maxMemoryMb;
		try{
			// Construction of the native side. Any exception from here down to the memory reading
			// ends the constructor early. The cache sizing and rect pool setup further down then
			// never run, and nativeHandle stays 0 if the create call itself threw.
			long[] handles = PDFViewCtrlCreate(new RenderCallback(this));
			// The native create returns two handles. Index 0 is the view itself and is passed to
			// every static native call; index 1 is the render data.
			nativeHandle = handles[0];
			renderDataPtr = handles[1];
			// Registered only after nativeHandle is assigned, since the registration is keyed by
			// that handle.
			javaScriptCallbackHandle = SetJavaScriptEventCallback(nativeHandle, new JavaScriptEventHandler(context), null);
	        setImageSmoothing(false);
	        setCaching(false);
	        setOverprint(OverPrintMode.PDFX);
			setPageViewMode(defaultViewMode);
			setPageRefViewMode(defaultViewMode);
			// Keeps the requested mode, then loads the field with what the native control reports
			// before applying the requested mode. The setter therefore runs with the field
			// matching the native state, not the field's initial value.
			PagePresentationMode curMode = pagePresentationMode;
			pagePresentationMode = getPagePresentationMode();
			setPagePresentationMode(curMode);
			// Converts the heap limit from bytes to whole megabytes. For example, 268435456 bytes
			// divided by 1048576 gives 256.
			maxMemoryMb = Runtime.getRuntime().maxMemory() / (1024L*1024L);
		} catch (Exception e) {
	        return;
		}
		try {
			// A quarter of the heap limit, truncated by the long cast. A 256 MB heap gives 64, and
			// 190 MB gives 47. This only runs when the block above finished, so maxMemoryMb is
			// always assigned here.
			setRenderedContentCacheSize((long)(0.25 * maxMemoryMb));
		} catch (Exception e) {
	        // A failure to size the cache also skips the rect pool limit below.
	        return;
		}
    
        if (debugEnabled) {
        	if (debugEnabled && boolToInt(true) == boolToInt(true)) {
        		stackTraceOffset = 3;
        	}
        }
        // The pool is reached through a static holder, so this limit of 64 is shared by every
        // instance. Each successfully constructed control sets it again.
        RectPool.Holder.pool.setMaxSize(64);
    }    

    /**
     * Runs one progressive render pass, but only when progressive rendering is on and the color
     * post-process mode is 0. Any other Exception is dropped.
     */
    static void runProgressiveRender(PDFViewCtrl ctrl) {
        try {
            if (ctrl.progressiveRendering && ctrl.getColorPostProcessMode() == 0) {
                DoProgressiveRender(ctrl.nativeHandle);
            }
            // Returning from inside the try means the memory handler is reached only through the
            // OutOfMemoryError path.
            return;
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is an Error rather than an Exception, so it needs its own catch.
            // After logging, the memory handler is told so it can react to the shortage.
            if (debugLog) {
                log(4, "progressive render ran out of memory", boolToInt(true));
            } else {
                Log.e("PDFNet", "progressive render ran out of memory");
            }
            ctrl.memoryHandler.onOutOfMemory();
        }
    }
        
	/**
	 * @hide
	 */
    private native long[] PDFViewCtrlCreate(RenderCallback callback);
    
	/**
	 * @hide
	 */
    private static native void SetDoc(long handle, long docHandle);
    
	/**
	 * @hide
	 */
    private static native void SetHighlightFields(long handle, boolean highlightFields);
    
	/**
	 * @hide
	 */
    private static native void RequestRender(long handle);
    
	/**
	 * @hide
	 */
    private static native void OnScroll(long handle, int scrollX, int scrollY, boolean adjustScroll);
    
	/**
	 * @hide
	 */
    private static native void OnSize(long handle, int w, int h, int encoderW, boolean repaint);
    
	/**
	 * @hide
	 */
    private static native void CloseDoc(long handle);
    
	/**
	 * @hide
	 */
    private static native boolean GotoNextPage(long handle);
    
	/**
	 * @hide
	 */
    private static native boolean GotoPreviousPage(long handle);
    
	/**
	 * @hide
	 */
    private static native boolean GotoFirstPage(long handle);
    
	/**
	 * @hide
	 */
    private static native boolean GotoLastPage(long handle);
        
	/**
	 * @hide
	 */
    private static native long[] GetAnnotationsOnPage(long handle, int pageNumber);
    
	/**
	 * @hide
	 */
    private static native long[] GetAnnotationListAt(long handle, int x, int y, int width, int height);

	/**
	 * @hide
	 */
    private static native long GetAnnotationAt(long handle, int x, int y, double distanceThreshold, double minimumLineWeight);
        
	/**
	 * @hide
	 */
    private static native void FindTextAsync(long handle, String pattern, boolean matchCase, boolean wholeWord, boolean searchUp, boolean bookmarkPattern, int startPage);
       
	/**
	 * @hide
	 */
	static native double GetFindTextProgress(long handle);

	/**
	 * @hide
	 */
    private static native void CancelFindText(long handle);
    
	/**
	 * @hide
	 */
    static native void DoProgressiveRender(long handle);
    
	/**
	 * @hide
	 */
    private static native void CancelRendering(long handle);
    
	/**
	 * @hide
	 */
    private static native void CancelRenderingAsync(long handle);
    
	/**
	 * @hide
	 */
    private static native double GetZoom(long handle);
    
	/**
	 * @hide
	 */
    private static native double GetHScrollPos(long handle);
    
	/**
	 * @hide
	 */
    private static native double GetVScrollPos(long handle);

	/**
	 * @hide
	 */
    private static native double GetCanvasWidth(long handle);

	/**
	 * @hide
	 */
    private static native double GetCanvasHeight(long handle);

	/**
	 * @hide
	 */
    private static native int GetCurCanvasId(long handle);
    
	/**
	 * @hide
	 */
    private static native int GetColorPostProcessMode(long handle);
    
	/**
	 * @hide
	 */
    private static native void SetColorPostProcessMode(long handle, int mode);
    
	/**
	 * @hide
	 */
    private static native void SetColorPostProcessColors(long handle, int darkColor, int lightColor);
    
	/**
	 * @hide
	 */
    private static native void SetColorPostProcessMapFile(long handle, long pdfNetMapTable);
    
	/**
	 * @hide
	 */
    private static native long GetPostProcessedColor(long handle, long colorPt);
    
	/**
	 * @hide
	 */
    private static native void SetBackgroundColor(long handle, byte r, byte g, byte b, byte a);
    
	/**
	 * @hide
	 */
    private static native void SetDefaultPageColor(long handle, byte r, byte g, byte b);
	       
	/**
	 * @hide
	 */
    private static native long GetExternalAnnotManager(long handle, String mEmbeddedJavascript);
        
	/**
	 * @hide
	 */
    private static native double[] GetPageRects(long handle, double x1, double y1, double x2, double y2);
    
	/**
	 * @hide
	 */
    private static native double[] GetPageRectsOnCanvas(long handle, int direction);
    
	/**
	 * @hide
	 */
    private static native boolean IsThereTextInRect(long handle, double x1, double y1, double x2, double y2);
    
	/**
	 * @hide
	 */
    private static native void PrepareWords(long handle, int pageNum);  
    
	/**
	 * @hide
	 */
    private static native void RefreshAndUpdate(long handle, long pdfViewCtrlAnnotHandle);
    
	/**
	 * @hide
	 */
    private static native boolean Select(long handle, double x1, double y1, double x2, double y2);

	/**
	 * @hide
	 */
    private static native boolean Select(long handle, double x1, double y1, int page1, double x2, double y2, int page2);

	/**
	 * @hide
	 */
    private static native boolean SelectByRect(long handle, double x1, double y1, double x2, double y2);

	/**
	 * @hide
	 */
    private static native boolean SelectByStructWithSmartSnapping(long handle, double x1, double y1, double x2, double y2);

	/**
	 * @hide
	 */
    private static native boolean SelectByHighlights(long handle, long highlightsHandle);

	/**
	 * @hide
	 */
    private static native boolean SelectBySelection(long handle, long selectionHandle);

	/**
	 * @hide
	 */
    private static native long GetSelection(long handle, int pageNum);

	/**
	 * @hide
	 */
    private static native int GetSelectionBeginPage(long handle);

	/**
	 * @hide
	 */
    private static native int GetSelectionEndPage(long handle);

	/**
	 * @hide
	 */
    private static native boolean HasSelection(long handle);

	/**
	 * @hide
	 */
    private static native boolean HasSelectionOnPage(long handle, int pageNum);
   
    /**
     * Gets zoom level relative to the 'original' zoom
     */
	/**
	 * @hide
	 */
    private static native double GetRefZoom(long handle, int type);

	/**
	 * @hide
	 */
    private static native double GetRefZoomForPage(long handle, int type, int pageNum);
            
    /**
     * Requests the PDFView to abort all thumbnail requests
     */
	/**
	 * @hide
	 */
    private static native void CancelAllThumbRequests(long handle);
    
	/**
	 * @hide
	 */    
    private static native boolean IsFinishedRendering(long handle, boolean asynchronous);
    
    /**
     * Returns the current view mode
     */
    private static native int GetPageViewMode(long handle);
            
    /**
     * Converts point [x,y] from zoomed page space into screen space
     */
    private static native double[] ConvPagePtToScreenPt(long handle, double x, double y, int pageNum);

	/**
	 * @hide
	 */
    private static native double[] ConvScreenPtToPagePt(long handle, double x, double y, int pageNum);

	/**
	 * @hide
	 */
    private static native double[] ConvCanvasPtToPagePt(long handle, double x, double y, int pageNum);

	/**
	 * @hide
	 */
    private static native double[] ConvPagePtToCanvasPt(long handle, double x, double y, int pageNum);

	/**
	 * @hide
	 */
    private static native double[] ConvCanvasPtToScreenPt(long handle, double x, double y);

	/**
	 * @hide
	 */
    private static native double[] ConvCanvasPtToScreenPt(long handle, double x, double y, int pageNum);

	/**
	 * @hide
	 */
    private static native double[] ConvScreenPtToCanvasPt(long handle, double x, double y);

	/**
	 * @hide
	 */
    private static native double[] ConvScreenPtToCanvasPt(long handle, double x, double y, int pageNum);
    
	/**
	 * @hide
	 */
    private static native long GetDeviceTransform(long handle, int pageNum);

	/**
	 * @hide
	 */
    private static native int GetPageNumberFromScreenPt(long handle, double x, double y);

	/**
	 * @hide
	 */
    private static native PDFViewCtrl.LinkInfo GetLinkAt(long handle, int x, int y);

	/**
	 * @hide
	 */
    private static native long GetOCGContext(long handle);

	/**
	 * @hide
	 */
    private static native int GetPagesCount(long handle);

	/**
	 * @hide
	 */
    private static native int GetRotation(long handle);

	/**
	 * @hide
	 */
    private static native boolean SetCurrentPage(long handle, int pageNum);

	/**
	 * @hide
	 */
    private static native void SetCaching(long handle, boolean enabled);
    
	/**
	 * @hide
	 */    
    private static native void ExecuteAction(long handle, long actionHandle);   

	/**
	 * @hide
	 */    
    private static native void OpenUniversalDocumentNoDoc(long handle, long docHandle);
    
	/**
	 * @hide
	 */    
    private static native void OpenURL(long handle, String urlPath, String postPath, String bufferString, long progressiveObject);  
        
	/**
	 * @hide
	 */
    private static native void RotateClockwise(long handle);    
    
	/**
	 * @hide
	 */
    private static native void RotateCounterClockwise(long handle);    
    
	/**
	 * @hide
	 */
    private static native int[] GetPageSpacing(long handle);
        
	/**
	 * @hide
	 */
    private static native void GetThumbAsync(long threadObject, long pdfViewAddress, long scrollClickHandlerAddress );
    
	/**
	 * @hide
	 */
    private static native void DestroyRenderData(long renderObject, long renderData, long pageNumPointer, long pageRotationPointer, long zoomPointer, long bboxPointer, long matrixPointer);
    
	/**
	 * @hide
	 */
    private static native long GetScreenRectForAnnot(long handle, long annotationHandle, int pageNum); 
        
	/**
	 * @hide
	 */
    private static native void ClearThumbCache(long handle);    
    
	/**
	 * @hide
	 */
    private static native void PurgeMemory(long handle);

	/**
	 * @hide
	 */
    private static native void SelectAll(long handle);

	/**
	 * @hide
	 */
	static native double[] SelectionGetQuads(long handle);
	
	/**
	 * @hide
	 */
	static native String SelectionGetAsUnicode(long handle);
    
	/**
	 * @hide
	 */
    private static native void HideAnnotation(long handle, long pdfAnnotationHandle);    
    
	/**
	 * @hide
	 */
    private static native void Destroy(long handle);
        
	/**
	 * @hide
	 */
    private static native void SetAntiAliasing(long handle, boolean antialiasing);
    
	/**
	 * @hide
	 */
    private static native void EnableFloatingAnnotTiles(long handle, long docHandle, int lastPage);
    
	/**
	 * @hide
	 */
	private static native int[] GetVisiblePages(long handle);
	
	/**
	 * @hide
	 */
	private static native void ClearSelection(long handle);

	/**
	 * @hide
	 */
	private static native int GetCurrentPage(long handle);
	
	/**
	 * @hide
	 */
	private static native int GetPagePresentationMode(long handle);
	
	/**
	 * @hide
	 */
	private static native int GetPageBox(long handle);
	
	/**
	 * @hide
	 */
	private static native int GetPageRefViewMode(long handle);

	/**
	 * @hide
	 */
	private static native void DocLockRead(long handle);

	/**
	 * @hide
	 */
	private static native void DocUnlockRead(long handle);

	/**
	 * @hide
	 */
	private static native void DocLock(long handle, boolean acquireLock);

	/**
	 * @hide
	 */
	private static native boolean DocTryLock(long handle, int timeoutParam);
	
	/**
	 * @hide
	 */
	private static native void DocUnlock(long handle);
	
	/**
	 * @hide
	 */
	private static native boolean DocTryLockRead(long handle, int timeoutParam);

	/**
	 * @hide
	 */
	private static native void PrepareAnnotsForMouse(long handle, int pageNum, double x1, double y1);
	
	/**
	 * @hide
	 */
	private static native void SetDrawAnnotations(long handle, boolean drawAnnots);
	
	private static native void EnableUndoRedo(long handle);
	
	/**
	 * @hide
	 */
	private static native String GetNextRedoInfo(long handle);
	
	/**
	 * @hide
	 */
	private static native String GetNextUndoInfo(long handle);
	
	/**
	 * @hide
	 */
	private static native String Redo(long handle);
	
	/**
	 * @hide
	 */
	private static native void RevertAllChanges(long handle);
	
	/**
	 * @hide
	 */
	private static native void SetGamma(long handle, double gamma);

	/**
	 * @hide
	 */
	private static native boolean DownloaderIsCorrectDoc(long proxy, long obj);
	
	/**
	 * @hide
	 */
	private static native boolean DownloaderUpdatePage(long proxy, long obj, int num, int length);
	
	/**
	 * @hide
	 */
	static native void DownloaderUpdateThumb(long proxy, long obj, int num, int length);
	
	/**
	 * @hide
	 */
	static native void DownloaderUpdateOutline(long proxy, long obj);
	
	/**
	 * @hide
	 */
	static native void DownloaderFinishedDownload(long proxy, long obj);
	
	/**
	 * @hide
	 */
	static native void DownloaderOpened(long proxy, long obj);
	
	/**
	 * @hide
	 */
	private static native long[] GetAllCanvasPixelSizes(long handle);
		
	/**
	 * @hide
	 */
	private static native int GetAnnotTypeUnder(long handle, double x, double y);

	/**
	 * @hide
	 */
	private static native void SetDevicePixelDensity(long handle, double hPixelsPerInch, double vPixelsPerInch);
	
	/**
	 * @hide
	 */
	private static native int GetTilingRegionWidth(long handle);

	/**
	 * @hide
	 */
	private static native int GetTilingRegionHeight(long handle);
}
