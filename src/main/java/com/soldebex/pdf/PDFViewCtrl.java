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
import android.graphics.Canvas;
import android.graphics.Region;
import com.soldebex.common.PDFNetException;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.VideoView;
import com.soldebex.sdf.Obj;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import android.os.Build;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import com.soldebex.sdf.SDFDoc;
import java.text.Bidi;
import android.content.res.Configuration;
import com.soldebex.common.Matrix2D;
import java.util.Iterator;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.net.Uri;
import android.webkit.URLUtil;
import com.soldebex.filters.Filter;
import com.soldebex.sdf.SecurityHandler;
import java.io.File;
import java.io.FileNotFoundException;
import android.os.SystemClock;
import android.os.Handler;
import android.os.Message;
import java.lang.ref.WeakReference;
import java.util.Vector;
import android.view.Gravity;
import android.widget.Toast;
import android.content.DialogInterface;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.app.AlertDialog;
import android.widget.Button;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.os.Debug;
import android.view.PointerIcon;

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
    CopyOnWriteArrayList<DocumentLoadListener> documentLoadListeners;
    ArrayList pendingActions;
    private int[] visiblePages;
    private int currentCanvasId;
    private float zoomStartX;
    private float zoomStartY;
    private float zoomStartScale;
    private PageViewMode savedPageViewMode;
    List pendingPages;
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
    private android.graphics.Rect clipRect = new android.graphics.Rect();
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
    private boolean touchBlocked = false;

    /**
     * Field initializers run after the ViewGroup constructor, so getContext() is already set here.
     */
    private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureListener(this), null, true);
    private ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleListener(this));
    final TextSearchHandler findTextHandler = new TextSearchHandler(this);
    private final DocumentLoadHandler layoutHandler = new DocumentLoadHandler(this);
    private final FlingHandler flingHandler = new FlingHandler(this);
    final ScrollHandler scrollHandler = new ScrollHandler(this);

    // handler for rendering messages
    final ScrollTickHandler renderHandler = new ScrollTickHandler(this);
    private final ZoomHandler zoomHandler = new ZoomHandler(this);
    boolean hasDoc = false;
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

    /**
     * Copy-on-write lists let listeners be removed while callbacks are iterating over them.
     */
    CopyOnWriteArrayList<PageChangeListener> pageChangeListeners = null;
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
    private AnnotCache.CanvasEntry[] mCurrentPages;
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
    private int shortAnimDuration;
    Object renderToken;
    int pendingRenderWidth;
    int pendingRenderHeight;
    boolean renderRequested;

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
        
        pendingDialog = new PasswordDialog(this, context);
        
        // Room for two page tiles. The tile request list below starts with capacity 10 and can
        // grow beyond that.
        mCurrentPages = new AnnotCache.CanvasEntry[2];
        mCanvasIds = new ArrayList<>(10);
        pendingPages = new ArrayList<>();
        pageLayout = new PageLayout(this);
        canvasController = new CanvasController();
        downloader = new Downloader();
        bitmapMatrix = new Matrix();
        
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
        shortAnimDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        renderToken = null;
        pendingRenderWidth = 0;
        pendingRenderHeight = 0;
        renderRequested = false;
		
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
                logWrapperMessage(4, "progressive render ran out of memory", boolToInt(true));
            } else {
                Log.e("PDFNet", "progressive render ran out of memory");
            }
            ctrl.purgeMemoryDueToOOM();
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

    private static native long SetJavaScriptEventCallback(long ctrl, JavaScriptEventProc callback, Object userData);
    private Matrix bitmapMatrix;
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

    private Set hiddenAnnotHandles = new HashSet();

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
    CanvasController canvasController;

    // clip and tiles
    private android.graphics.Rect mClipRect = new android.graphics.Rect();
    private android.graphics.Rect mTileRect = new android.graphics.Rect();
    private android.graphics.Rect mTileRectCopy = new android.graphics.Rect();
    private android.graphics.Rect elemRect = new android.graphics.Rect();
    private android.graphics.Rect canvasRect = new android.graphics.Rect();
    private android.graphics.Rect gapRect = new android.graphics.Rect(); // canvas gap

    // layout flags:
    private boolean controlReady = false;
    private boolean needsInitialLayout = false;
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
            int currentCanvasId = pageLayout.currentCanvasId;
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
                    for (AnnotEntry entry : annotCache.getEntries(pageNum, 0)) {
                        elemRect.set(entry.x, entry.y, entry.x + entry.width, entry.y + entry.height);
                        // elemRect is shared state: drawTileElement reads it, so it must be
                        // intersected immediately before each call.
                        if (elemRect.intersect(clipRect)) {
                            drawTileElement(canvas, entry, 0, 0);
                        }
                    }
                    for (AnnotEntry entry : annotCache.getEntries(pageNum, 1)) {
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
        final boolean canvasEnabled = isScrollingPageOffset();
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
        documentLoadPending = true;
        needsInitialLayout = true;
        needsLayout = true;
        requestLayout();
    }
    boolean needsSnapshot;
    SparseArray canvasRects = new SparseArray<>();
    int pageOffsetX;
    int pageOffsetY;
    Downloader downloader;
    private float focusX;
    private float focusY;
    int tilingRegionHeight = 0;
    /**
     * Keyed by canvas id. The first map holds the saved X scroll and the second the saved Y scroll
     * of a canvas when it is left.
     */
    SparseIntArray canvasIdToScrollStart = new SparseIntArray();
    private RectF cropInsets = new RectF();
    final PageChangeHandler mRenderHandler = new PageChangeHandler(this);
    private boolean adjustScrollOnChange = true;
    private boolean isLayoutPending = false;
    boolean isFlinging = false;
    double relativeMinZoom = 1.0;
    double fitZoomDevice = relativeMinZoom;
    private double baseMinZoom = 1.0;
    /**
     * Both base limits start at 1.0, and navigatePage widens them as pages are visited.
     */
    private double baseMaxZoom = baseMinZoom;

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
                    if (sx >= canvasScrollOffset && isScrollingPageOffset()) {
                        x = sx - canvasScrollOffset;
                    } else x = sx;
                    final int phoneCurrentScreenScrollX = x - getRoundedHScrollPos();
                    final int phoneCurrentScreenScrollY = getScrollY() - getRoundedVScrollPos();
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
                relativeMinZoom = computeRefZoom();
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
            scrollTo(getRoundedHScrollPos(), getRoundedVScrollPos());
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
        scrollTo(getRoundedHScrollPos(), getRoundedVScrollPos());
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
                pageNumber = getCurrentPage();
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
                            relativeMinZoom = computeRefZoom();
                            fitZoomDevice = clampZoom(relativeMinZoom);
                        }
                        //Handle new page stuff
                        pageChangeState = PageChangeState.END;
                        // Removing first leaves at most one pending message 0 in the queue.
                        mRenderHandler.removeMessages(0);
                        mRenderHandler.sendEmptyMessage(0);
                        pageLayout.setPageTurning(false);
                        int newPage = getCurrentPage();
                        updateHorizontalScrollRange();
                        if (null != toolManager)
                            toolManager.onPageTurning(pageLayout.previousPage, newPage);
                    }
                }
                // Before leaving a canvas, its centered scroll is stored so a return to it
                // restores the same position.
                final int oldCanvasId = getCanvasIdForPage(oldPageNumber);
                final int newCanvasId = getCanvasIdForPage(pageNumber);
                if (canvasOffsetEnabled && oldCanvasId != newCanvasId) {
                    canvasIdToScrollStart.put(oldCanvasId, getRoundedHScrollPos());
                    canvasIdToScrollEnd.put(oldCanvasId, getRoundedVScrollPos());
                }
                if (!isLayoutPending) {
                    int centerX = canvasIdToScrollStart.get(newCanvasId, Integer.MIN_VALUE);
                    int centerY = canvasIdToScrollEnd.get(newCanvasId, Integer.MIN_VALUE);
                    if (singlePageMode && canvasOffsetEnabled && newCanvasId != oldCanvasId && centerX != Integer.MIN_VALUE && centerY != Integer.MIN_VALUE) {
                        // In canvas mode, restore the scroll position saved when the canvas was last left
                        scrollTo(centerX, centerY);
                    } else {
                        scrollTo(getRoundedHScrollPos(), getRoundedVScrollPos());
                    }
                    invalidate();
                }
                if (canvasOffsetEnabled) {
                    // With canvas offsets the base limits only widen as pages are visited. The min
                    // keeps the smallest page zoom seen and the max keeps the largest, clamped.
                    baseMinZoom = Math.min(baseMinZoom, getRefViewModeZoomForPage(pageNumber));
                    baseMaxZoom = Math.max(baseMaxZoom, getRefViewModeZoomForPage(pageNumber));
                    baseMaxZoom = clampZoom(baseMaxZoom);
                } else {
                    relativeMinZoom = computeRefZoom();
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
            final int xPage = pageLayout.currentCanvasId;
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

                    if (pageNumber == canvasController.loadingPageNum) {
                        canvasController.setLoadingVisible(true);
                        canvasController.setLoadingBounds((float) data[dataIndex + 1] + scrollOffset + (!canvasOffsetEnabled ? -phoneXAdj : 0), (float) data[dataIndex + 2] - phoneYAdj, (float) data[dataIndex + 3] + scrollOffset + (!canvasOffsetEnabled ? -phoneXAdj : 0), (float) data[dataIndex + 4] - phoneYAdj);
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

    boolean downloadOpened;
    boolean downloadUpdated;
    boolean isDownloading;

    int savedScrollX;
    int savedScrollY;
    private RectF pageRect = new RectF();

    private boolean needsRelayout = false;

    final PageCanvasHandler pageHandler = new PageCanvasHandler(this);
    private final LongPressHandler renderHandler2 = new LongPressHandler(this);
    private final TapHandler tapHandler = new TapHandler(this);
    final DownloadEventHandler annotHandler = new DownloadEventHandler(this);
    final ErrorReportHandler linkHandler = new ErrorReportHandler(this);
    final ToolHandler toolHandler = new ToolHandler(this);
    final ActionHandler animationHandler = new ActionHandler(this);
    final FindTextHandler findTextHandler2 = new FindTextHandler(this);

    private int mState;

    private boolean slidingEnabled = false;

    boolean flingStopPending = false;
    boolean renderPending = false;
    boolean isZoomPending = false;
    boolean isScrollPending = false;
    boolean isZoomAnimating = false;
    CopyOnWriteArrayList<DocumentDownloadListener> documentDownloadListeners = null;

    private PageViewMode lastViewMode = PageViewMode.NOT_DEFINED;
    private PageViewMode refViewMode;

    // the scale last time we applied zoom
    private float zoomBeforeScale;
    // the canvas coordinates where zooming happens
    private float anchorCanvasX;
    private float anchorCanvasY;
    // the current page
    private int anchorPage;
    private ArrayList<OnCanvasSizeChangeListener> canvasSizeChangeListeners;

    int pageCountCache;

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
            updateHorizontalScrollRange();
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
        fitZoomDevice = clampZoom(relativeMinZoom);
        canvasController.refresh();
        requestRendering();
    }

    private void attachDownloadedDoc(long docHandle) throws PDFNetException {
        PDFDoc doc = mDoc;
        if (doc == null) {
            // Reuses the open document if there is one; otherwise it wraps the native handle.
            setDocInternal(PDFDoc.__Create(docHandle), true);
        } else {
            setDocInternal(doc, true);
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
            int canvasId = (int) (position / (viewWidth + pageLayout.pageSpacing)) + 1;
            int maxCanvasId = getPageCount();
            curCanvasId = Math.max(1, Math.min(canvasId, maxCanvasId));
        } else if (presentationMode == PagePresentationMode.FACING) {
            int maxCanvasId = isEven(getPageCount()) ? getPageCount() : getPageCount() + 1;
            // "+" binds tighter than "<<", so this is (index + 1) * 2, clamped to an even id
            // between 2 and the page count rounded up to even.
            curCanvasId = Math.max(2, Math.min((int) (position / (viewWidth + pageLayout.pageSpacing)) + 1 << 1, maxCanvasId));
        } else if (presentationMode == PagePresentationMode.FACING_COVER) {
            int maxCanvasId = isEven(getPageCount()) ? getPageCount() + 1 : getPageCount();
            int canvasId = ((int) (position / (viewWidth + pageLayout.pageSpacing)) + 1 << 1) - 1;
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
        return pageLayout.isSliding || canvasOffsetEnabled || viewWidth == tilingRegionWidth;
    }

    private boolean isCanvasFullyVisible() {
        if (isContinuousPagePresentationMode(pagePresentationMode)) {
            return false;
        }
        return viewWidth == tilingRegionWidth && viewHeight == tilingRegionHeight || pageLayout.isSliding;
    }

    final int getRoundedHScrollPos() {
        // Adding 0.5 before the cast rounds to nearest for non-negative positions (12.5 becomes
        // 13). The cast truncates toward zero, so -0.7 gives 0.
        return (int) (GetHScrollPos(nativeHandle) + 0.5);
    }

    final int getRoundedVScrollPos() {
        return (int) (GetVScrollPos(nativeHandle) + 0.5);
    }

    private boolean docLocked;
    CopyOnWriteArrayList<UniversalDocumentConversionListener> documentConversionListeners;
    ArrayList<ThumbAsyncListener> thumbAsyncListeners;
    Thread findTextThread;
    int mEdgeOffsetX = 0;

    int cachedScrollX = 0;
    int cachedCanvasScrollOffset = 0;

    /**
     * Serializes closeDoc and destroy.
     */
    private final Lock docMutex = new ReentrantLock();

    private boolean undoRedoEnabled = false;
    private boolean annotationLayerEnabled = false;

    // incremented by one each time a document is closed
    int docModCount = 0;
    int textSearchCount = 0;

    PasswordDialog pendingDialog;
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
                // when isEven reports false and two more otherwise. FACING_COVER does the
                // opposite and also starts at canvas id -1, because the cover shifts the pairing
                // by one.
                pageCount++;
                if (mode == PagePresentationMode.FACING) {
                    if (!isEven(pageCount)) {
                        pageCount++;
                    } else {
                        pageCount += 2;
                    }
                } else if (mode == PagePresentationMode.FACING_COVER) {
                    if (isEven(pageCount)) {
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
        ccf = getCanvasIdForScrollOffset(ccf);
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
        if (offset == 1) {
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
            if (mDoc == null && canvasController.conversion == null) {
                return;
            }
            cancelAllAndClose();


            // The render lock keeps the annotation cache from being cleared while a reader holds
            // it.
            renderLock.lock();
            try {
                annotCache.clear();
                pageCache.release();
            } finally {
                renderLock.unlock();
            }

            CloseDoc(nativeHandle);
            // Increased only after the native close returns.
            docModCount++;

            canvasController.reset();
            mDoc = null;

            cancelAllAndClose();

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
            pageLayout.page = getCanvasIdForScrollOffset(animScroller.getCurrX() + (viewWidth / 2));
            if (tilingRegionWidth > viewWidth) {
                pageLayout.page = pageLayout.facing ? pageLayout.resolveFacingPage(pageLayout.page)
                        : pageLayout.resolveSinglePage(pageLayout.page);
            }
            // Clamps to 1..page count. With 10 pages, a computed 12 becomes 10 and 0 becomes 1.
            pageLayout.page = Math.max(1, Math.min(pageLayout.page, getPageCount()));
            if (pageLayout.notifyPageChange) {
                if (!pageLayout.trackPageChange
                        || (pageLayout.page != pageLayout.previousPage)) {
                    if (pageLayout.renderOnScroll) {
                        SetCurrentPage(nativeHandle, pageLayout.page);
                        requestRendering();
                    }
                }
            }
            super.scrollTo(animScroller.getCurrX(), animScroller.getCurrY());
            postInvalidateCompat();
            return;
        }
        // This stays true only when no scroller moved in this frame. onFlingStop then fires once,
        // after the fling has fully settled.
        boolean trackTextScroller = true;
        if (pageLayout.pendingGoTo != -1) {
            moveToPage(pageLayout.goToTarget);
            pageLayout.pendingGoTo = -1;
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
                postInvalidateCompat();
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
                pageCache.release();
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

            removeAllHandlerMessages();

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

            int dest_x = (int) page3_x + getRoundedHScrollPos();
            int dest_y = (int) page3_y + getRoundedVScrollPos();

            scrollTo(dest_x, dest_y);
        }
        // The relative base and the device-fit zoom are refreshed after every action, so the next
        // clamp uses the zoom limits of the new layout.
        relativeMinZoom = computeRefZoom();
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
                isZoomAnimating = true;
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
            return h == 0 ? null : new Annot(h, this);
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
    /**
     * Built by getScrollOffsetForCanvasId and reused while needsRelayout is set.
     */
    private int[] canvasOffsets;
    private PageViewMode preferredViewMode;
    int centerScrollX;
    int centerScrollY;

    // mouse position
    private PointF currentMousePosition = new PointF(0.0F, 0.0F);

    private int displayCutoutTop = 0;
    private int displayCutoutBottom = 0;

    // Page manipulation
    private boolean zoomEnabled = true;
    private boolean pinchAnnotAllowed = true;
    private Matrix mOverlayMatrix;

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
        return isMaintainZoomEnabled() ? getRoundedHScrollPos() : getScrollX();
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
            if ((mode == PagePresentationMode.FACING_COVER && isEven(pageCount)) || (mode == PagePresentationMode.FACING && !isEven(pageCount))) {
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
                    if (!isEven(pageCount)) {
                        // need to account for cover page
                        pageCount++;
                    }
                    step = 2;
                } else {
                    if (getPagePresentationMode() == PagePresentationMode.FACING_COVER && isEven(pageCount)) {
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
            int adjustedCanvasId = getCanvasIdForPage(canvasId);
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
            int adjustedCanvasId = getCanvasIdForPage(canvasId);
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
        return new Selection(this, GetSelection(nativeHandle, pageNum), this, (byte) 0);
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
        return isMaintainZoomEnabled() ? getRoundedVScrollPos() : getScrollY();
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
            int prevPage = pageLayout.getPrevCanvasId(getCanvasIdForScrollOffset(start_x));
            int currentPage = getCanvasIdForScrollOffset(start_x);
            int nextPage = pageLayout.getNextCanvasId(getCanvasIdForScrollOffset(start_x));

            ArrayList<Integer> visiblePages = new ArrayList<>();
            ArrayList<Integer> pagesForCanvasId = getPagesForCanvasId(prevPage);

            // add pages on the left
            for (Integer pageNum : pagesForCanvasId) {
                if (!visiblePages.contains(pageNum)) {
                    visiblePages.add(pageNum);
                }
            }

            // add pages(s) on the canvas
            pagesForCanvasId = getPagesForCanvasId(currentPage);
            for (Integer pageNum : pagesForCanvasId) {
                if (!visiblePages.contains(pageNum)) {
                    visiblePages.add(pageNum);
                }
            }

            // add pages on the right
            pagesForCanvasId = getPagesForCanvasId(nextPage);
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
        // The animated slide is used only outside continuous modes and only when isScrollingPageOffset
        // allows it. It runs for the system short animation time. Otherwise the page changes
        // without animation.
        if (animated && !isContinuousPagePresentationMode(pagePresentationMode) && isScrollingPageOffset()) {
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
        if (animated && !isContinuousPagePresentationMode(pagePresentationMode) && isScrollingPageOffset()) {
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
        return pageLayout.currentCanvasId == getCanvasIdForPage(canvasId);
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
            scrollTo(getRoundedHScrollPos(), getRoundedVScrollPos());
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
            boolean awayFromBaseZoom = Math.abs(curZoom - computeRefZoom()) > 0.01f;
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
    private boolean focusPending;
    private RectF mDestRectF = new RectF();
    private RectF mSrcRectF = new RectF();
    private boolean doubleTapAnimating = false;
    private boolean mFlingCancelled = false;
    List mCanvasIds;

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
            if (scrollX >= this.canvasScrollOffset && isScrollingPageOffset()) {
                deltaX = scrollX - this.canvasScrollOffset;
            } else {
                deltaX = scrollX;
            }
            deltaX -= getRoundedHScrollPos();
            int deltaY = getScrollY() - getRoundedVScrollPos();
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
            if (isScrollingPageOffset()) {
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
            if (isScrollingPageOffset()) {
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
                            for (AnnotEntry currentE : this.annotCache.getAnnotTiles(pageNum)) {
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
                                    if (debugDraw) {
                                        Paint debugPaint = this.debugPaintDefault;
                                        // Cycles four debug paints by id. Negative ids give a
                                        // negative remainder and keep the default paint.
                                        if (canvasId % 4 == 1) {
                                            debugPaint = this.debugPaintMod1;
                                        }
                                        if (canvasId % 4 == 2) {
                                            debugPaint = this.debugPaintMod2;
                                        }
                                        if (canvasId % 4 == 3) {
                                            debugPaint = this.debugPaintMod3;
                                        }
                                        canvas.drawRect(this.mDestRectF, debugPaint);
                                    }
                                } finally {
                                    canvas.restore();
                                }
                            }
                        }
                        this.bitmapPaint.setFilterBitmap(false);
                        postInvalidateCompat();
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
                            int canvasOffset = !isScrollingPageOffset() ? 0 : getScrollOffsetForCanvasId(this.currentCanvasId);
                            // When sliding is possible, the bitmap is drawn only if the current
                            // canvas's tiling region, shifted by its scroll offset, overlaps the
                            // view.
                            if (!isScrollingPageOffset() || RectF.intersects(new RectF((float) canvasOffset, 0.0f, (float) (this.tilingRegionWidth + canvasOffset), (float) this.tilingRegionHeight), bitmap_rect)) {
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
                                                if (isScrollingPageOffset()) {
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
                                                if (debugDraw) {
                                                    Paint debugPaint = this.debugPaintDefault;
                                                    if (canvasId % 4 == 1) {
                                                        debugPaint = this.debugPaintMod1;
                                                    }
                                                    if (canvasId % 4 == 2) {
                                                        debugPaint = this.debugPaintMod2;
                                                    }
                                                    if (canvasId % 4 == 3) {
                                                        debugPaint = this.debugPaintMod3;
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
                postInvalidateCompat();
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
                    logWrapperMessage(4, "OnDraw Error: " + ex.getMessage(), boolToInt(true));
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

    private int offsetX;
    private int offsetY;
    private boolean pendingFlag = false;
    private int scrollAxis = ScrollAxis.NONE;

    private float pointer0LastX = 1.7014117E38F;
    private float pointer1LastX = -1.7014117E38F;
    private float pointer0LastY = 1.7014117E38F;
    private float pointer1LastY = -1.7014117E38F;
    private boolean isTilingEnabled             =false;
    // storage for keeping track of currently displayed page
    // that is presented to external observers
    int currentPageCache = 1;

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
        if (continuousLayoutEnabled && !isContinuousPagePresentationMode(pagePresentationMode) && isCanvasFullyVisible()) {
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
        if (startX >= canvasScrollOffset && isScrollingPageOffset()) {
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
                relativeMinZoom = computeRefZoom();
                fitZoomDevice = clampZoom(relativeMinZoom);
                baseMinZoom = getRefViewModeZoom();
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
            scrollTo(getRoundedHScrollPos(), getRoundedVScrollPos());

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
            relativeMinZoom = computeRefZoom();
            fitZoomDevice = clampZoom(relativeMinZoom);
            baseMinZoom = getRefViewModeZoom();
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
                moveToPage(getPageNumberFromScreenPt(scaleGestureDetector.getFocusX(),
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
                moveToPage(getPageNumberFromScreenPt(scaleGestureDetector.getFocusX(),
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
                moveToPage(getPageNumberFromScreenPt(scaleGestureDetector.getFocusX(),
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
            if (isCanvasFullyVisible()) return true;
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

    int docOpenIndex = 0;

    // Page spacing values passed to setPageSpacing.
    private int pageSpacingHorizontal = 3;
    private int pageSpacingVertical = 3;
    private int pageSpacingBetween = 0;
    private boolean renderPaused = false;

    UniversalDocumentConversionListener universalConversionListener = new ConversionListener(this);
    /*package*/
    Object customEventData;
    private boolean interactionEnabled = true;
    private boolean builtInPageSlidingState;
    private boolean builtInPageSlidingEnabled;
    private int builtInPageSlidingDuration;
    private int builtInPageSlidingThreshSpeed;
    private int builtInZoomAnimationDuration;
    boolean scrolling = false;
    boolean pinchActive = false;
    boolean pinchEnded = false;
    boolean doubleTapPending;
    boolean gestureConsumed;
    MotionEvent lastDownEvent;
    boolean docRequested;

    private int postProcessColor;
    private int originalPageColor;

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
                renderHandler2.removeMessages(1);
                // A copy is kept because the framework may reuse the event object once dispatch
                // returns.
                lastDownEvent = MotionEvent.obtain(unadjustedE);
                // The message time is absolute uptime: a down at uptime 10000 ms schedules message
                // 1 for 10500 ms. Any earlier pending message 1 was removed first, so at most one
                // is queued.
                renderHandler2.sendEmptyMessageAtTime(1, unadjustedE.getDownTime() + 500L);
            }
            else if (unadjustedE.getAction() == MotionEvent.ACTION_UP ||
                    res || gestureConsumed)
            {
                renderHandler2.removeMessages(1);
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
        cancelAllAndClose();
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
        super.scrollTo(isScrollingPageOffset() ? (getRoundedHScrollPos() + canvasScrollOffset) : getRoundedHScrollPos(),
                getRoundedVScrollPos());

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
            OnScroll(nativeHandle, x - getRoundedHScrollPos(), y - getRoundedVScrollPos(), false);
        }
        catch (Exception ignored)
        {
        }

        final boolean keepZooming = canvasOffsetEnabled;

        if (keepZooming)
        {
            canvasScrollOffset = getScrollOffsetForCanvasId(getCurCanvasId());
        }
        super.scrollTo(isScrollingPageOffset() ? (getRoundedHScrollPos() + canvasScrollOffset) : getRoundedHScrollPos(),
                getRoundedVScrollPos());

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
                updateHorizontalScrollRange();
            }

            // Scrolling to the current centered position sends a zero delta to the native side. It
            // resyncs the view scroll and requests rendering.
            scrollTo(getRoundedHScrollPos(), getRoundedVScrollPos());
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

	int centeredX;
	int centeredY;

	boolean stateFlag;
	int progressiveWidth = 2000;
	int progressiveHeight = 750;
	UniversalDocumentProgressIndicatorListener progressIndicatorListener = null;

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
						if (scrollX >= canvasScrollOffset && isScrollingPageOffset()) {
							offset_x = scrollX - canvasScrollOffset;
						} else {
							offset_x = scrollX;
						}

						int off_x = offset_x - getRoundedHScrollPos();
						int off_y = getScrollY() - getRoundedVScrollPos();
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
						relativeMinZoom = computeRefZoom();
						fitZoomDevice = clampZoom(relativeMinZoom);
						baseMinZoom = getRefViewModeZoom();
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
				scrollTo(getRoundedHScrollPos(), getRoundedVScrollPos());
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
		refViewMode = mode;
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

			scrollToZoomAnchor();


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
		relativeMinZoom = computeRefZoom();
		fitZoomDevice = clampZoom(relativeMinZoom);
		baseMinZoom = getRefViewModeZoom();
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
		zoom = clampZoom2(zoom);
		boolean ret = SetZoom(nativeHandle, zoom, false);

		// Update the scrollbar state.
		notifyCanvasSizeChanged();
		scrollTo(getRoundedHScrollPos(), getRoundedVScrollPos());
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
		zoom = clampZoom2(zoom);
		boolean ret = SetZoom(nativeHandle, center_x, center_y, zoom, false);
		notifyCanvasSizeChanged();
		scrollTo(getRoundedHScrollPos(), getRoundedVScrollPos());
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
			return setZoom(center_x, center_y, zoom);
		}

		downloader.setPaused(true);


		if (canvasOffsetEnabled) {
			canvasScrollOffset = getScrollOffsetForCanvasId(getCurCanvasId());
		}


		updateTileRects(0);
		adjustFocus(center_x, center_y);
		beginScaleAt(center_x, center_y);
		boolean ret = setZoom(center_x, center_y, zoom);

		// The animation steps run only when the zoom was applied.
		if (ret) {
			scrollToZoomAnchor();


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
		scrollTo(getRoundedHScrollPos(), getRoundedVScrollPos());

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
				scrollTo(getRoundedHScrollPos(), getRoundedVScrollPos());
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
			scrollToZoomAnchor();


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
			relativeMinZoom = computeRefZoom();
			fitZoomDevice = clampZoom(relativeMinZoom);
			baseMinZoom = getRefViewModeZoom();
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

	/**
	 * Delivers a completed action to the control's listener. Holds the control weakly so a queued
	 * message does not keep it alive.
	 */
	static final class  ActionHandler extends Handler{
	    private final WeakReference<PDFViewCtrl> ctrlRef;

	    ActionHandler(PDFViewCtrl ctrl)
	    {
	        ctrlRef = new WeakReference<PDFViewCtrl>( ctrl );
	    }

	    @Override
	    public final void handleMessage (Message msg)
	    {
	        PDFViewCtrl ctrl = ctrlRef.get();
	        if (ctrl != null && ctrl.actionCompletedListener != null)
	        {
	            if (msg.obj instanceof Vector<?>)
	            {
	                @SuppressWarnings("unchecked")
	                Vector<Action> v = (Vector<Action>)msg.obj;
	                // Only the first element is delivered; an empty Vector throws here.
	                Action action = v.elementAt(0);

	                ctrl.actionCompletedListener.onActionCompleted(action);
	            }
	        }
	    }
	}

	static final class DocumentLoadHandler extends Handler{
	    private final WeakReference<PDFViewCtrl> ctrlRef;
	    DocumentLoadHandler(PDFViewCtrl ctrl)
	    {
	        ctrlRef = new WeakReference<PDFViewCtrl>( ctrl );
	    }

	    @Override
	    public final void handleMessage (Message msg)
	    {
	        PDFViewCtrl ctrl = ctrlRef.get();
	        if (ctrl != null)
	        {
	            // documentLoadPending is cleared before listeners run, so each pending load notifies
	            // once.
	            if ( ctrl.documentLoadListeners != null && ctrl.documentLoadPending )
	            {
	                ctrl.setDocumentLoadState( false);

	                for (  DocumentLoadListener dll :  ctrl.documentLoadListeners)
	                {
	                    dll.onDocumentLoaded ();
	                }
	            }

	            // Runs on every message, even with no listeners or no pending load.
	            ctrl.universalDocument.onDocumentLoaded();
	        }
	    }
	}

	/**
	 * Dispatches download and conversion events from a six-element Vector: state code, document id,
	 * page number, downloaded-page value, info text and session id.
	 */
	static final class DownloadEventHandler extends Handler{
	    private final WeakReference<PDFViewCtrl> ctrlRef;
	    DownloadEventHandler(PDFViewCtrl ctrl)
	    {
	        ctrlRef = new WeakReference<PDFViewCtrl>( ctrl );
	    }

	    @Override
	    public final void handleMessage (Message msg)
	    {
	        PDFViewCtrl ctrl = ctrlRef.get();
	        if (ctrl != null)
	        {
	            if (msg.obj instanceof Vector<?>)
	            {
	                @SuppressWarnings("unchecked")
	                Vector<Object> v = (Vector<Object>)msg.obj;
	                DownloadState ds = DownloadState.valueOf(((Integer)v.elementAt(0)).intValue());
	                Long docID = ( Long)v.elementAt(1);
	                Integer intPageNum = (Integer)v.elementAt(2);
	                Integer intNumDownloadedPages = (Integer)v.elementAt(3);
	                String info = (String)v.elementAt(4);
	                int sessionId = (Integer)v.elementAt(5);

	                // Drops events from an earlier session so a replaced document ignores late events.
	                if (sessionId != ctrl.docModCount) {
	                    Log.i("UNIVERSAL", "Got Event for conversion but sequence number doesn't match");
	                    return;
	                }

	                // FAILED passes for any document id; every other state must match the current
	                // document.
	                if ( ds != DownloadState.FAILED && ! ctrl.isCorrectDoc (docID))  return;

	                // With a converter, pages go to the universal document; otherwise the control
	                // counts them itself.
	                if ( ds == DownloadState.PAGE)
	                {
	                    if ( ctrl.universalDocument.converter !=  null )
	                    {
	                        ctrl.universalDocument.onPageDownloaded(docID,
	                                intPageNum,
	                                intNumDownloadedPages,
	                                info);
	                        // Processing waits while the view is busy or the user is interacting.
	                        if (!ctrl.viewState.busy && !ctrl.interacting)
	                        {
	                            ctrl.universalDocument.processPages();
	                        }
	                    }
	                    else
	                    {
	                        ctrl.downloadedPageCount ++;
	                        // Clamps the count: a sixth PAGE event on a 5-page document still reports
	                        // 5.
	                        if (ctrl.downloadedPageCount > ctrl.totalPageCount)
	                        {
	                            ctrl.downloadedPageCount = ctrl.totalPageCount;
	                        }
	                        ctrl.updateDownloadedPage(docID,
	                                intPageNum,
	                                intNumDownloadedPages);
	                        ctrl.updateLayoutAfterDownload();
	                    }
	                }
	                else if ( ds == DownloadState.THUMB)
	                {
	                    ctrl.updateDownloaderThumb(docID,
	                            intPageNum,
	                            intNumDownloadedPages);
	                }
	                else if ( ds == DownloadState.OUTLINE)
	                {
	                    ctrl.updateDownloaderOutline (docID);
	                }
	                else if ( ds == DownloadState.FINISHED)
	                {
	                    if ( ctrl.universalDocument.converter !=  null)
	                    {
	                        // Stored even when finishing waits, so the finished id is kept.
	                        ctrl.universalDocument.finishedDocId = docID;
	                        if (!ctrl.viewState.busy && !ctrl.interacting)
	                        {
	                            ctrl.universalDocument.onConversionFinished();
	                        }
	                    }
	                    else
	                    {
	                        ctrl.notifyDownloadFinished (docID);
	                    }
	                }
	                else if ( ds == DownloadState.FAILED)
	                {
	                    // Without a converter, FAILED only ends the download state and notifies
	                    // download listeners below.
	                    if ( ctrl.universalDocument.converter !=  null )
	                    {
	                        ctrl.universalDocument.onConversionFailed();

	                        if (ctrl.documentConversionListeners != null)
	                        {
	                            for (UniversalDocumentConversionListener udcl : ctrl.documentConversionListeners)
	                            {
	                                // A conversion failure reports page index 0.
	                                udcl.onConversionEvent(ConversionState.FAILED, 0);
	                            }
	                        }
	                    }
	                }
	                else if ( ds == DownloadState.OPENED)
	                {
	                    ctrl.notifyDownloaderOpened (docID);
	                    // A failed attachDownloadedDoc is only logged; handling continues.
	                    try {
	                        ctrl.attachDownloadedDoc(docID);
	                    }
	                    catch (PDFNetException e)
	                    {
	                        e.printStackTrace();
	                    }
	                }
	                // Both FINISHED and FAILED end the download state.
	                if (ds == DownloadState.FINISHED || ds == DownloadState.FAILED)
	                {
	                    ctrl.isDownloading = false;
	                }
	                if (ctrl.universalDocument.converter ==  null)
	                {
	                    // OPENED and any other state are not forwarded to download listeners or the
	                    // tool manager.
	                    if (
	                            ds == DownloadState.PAGE
	                                    || ds == DownloadState.FINISHED
	                                    || ds == DownloadState.NAMED_DESTS
	                                    || ds == DownloadState.THUMB
	                                    || ds == DownloadState.OUTLINE
	                                    || ds == DownloadState.FAILED)
	                    {
	                        if (ctrl.documentDownloadListeners != null)
	                        {
	                            for (DocumentDownloadListener ddl: ctrl.documentDownloadListeners)
	                            {
	                                ddl.onDownloadEvent(
	                                        ds,
	                                        intPageNum,
	                                        ctrl.downloadedPageCount,
	                                        ctrl.totalPageCount,
	                                        info);
	                            }
	                        }
	                        if (ctrl.toolManager != null)
	                        {
	                            ctrl.toolManager.onDocumentDownloadEvent(
	                                    ds,
	                                    intPageNum,
	                                    ctrl.downloadedPageCount,
	                                    ctrl.totalPageCount,
	                                    info);
	                        }
	                    }
	                    // Coalesces updates: at most one message is queued, sent 200 ms after the
	                    // first event of a burst.
	                    if (!ctrl.downloadUpdateHandler.hasMessages(0))
	                    {
	                        ctrl.downloadUpdateHandler.sendEmptyMessageDelayed(0, 200);
	                    }
	                }
	            }
	        }
	    }
	}

	/**
	 * Forwards the first string of the message Vector to errorReportListener; with no listener or
	 * another payload the message is dropped.
	 */
	static final class ErrorReportHandler extends Handler{
	    private final WeakReference<PDFViewCtrl> ctrlRef;

	    ErrorReportHandler(PDFViewCtrl ctrl)
	    {
	        ctrlRef = new WeakReference<PDFViewCtrl>( ctrl );
	    }

	    @Override
	    public final void handleMessage (Message msg)
	    {
	        PDFViewCtrl ctrl = ctrlRef.get();
	        if (ctrl != null && ctrl.errorReportListener != null)
	        {
	            if (msg.obj instanceof Vector<?>)
	            {
	                @SuppressWarnings("unchecked")
	                Vector<String> v = (Vector<String>)msg.obj;
	                String result = v.elementAt(0);

	                ctrl.errorReportListener.onErrorReportEvent(result);
	            }
	        }
	    }
	}

	/**
	 * Fires the long press with the stored lastDownEvent when the delayed message arrives.
	 */
	static final class LongPressHandler extends Handler{
	    private final WeakReference<PDFViewCtrl> ctrlRef;
	    LongPressHandler(PDFViewCtrl ctrl)
	    {
	        ctrlRef = new WeakReference<PDFViewCtrl>( ctrl );
	    }

	    @Override
	    public final void handleMessage (Message msg)
	    {
	        PDFViewCtrl ctrl = ctrlRef.get();
	        if (ctrl != null)
	        {
	            ctrl.onLongPress(ctrl.lastDownEvent);
	            // longPressed is set only on API 18 and later, after the callback has run.
	            if (Build.VERSION.SDK_INT >= 18)
	            {
	                ctrl.longPressed = true;
	            }
	        }
	    }
	}

	/**
	 * Turns page-change messages into BEGIN, ONGOING and END listener callbacks.
	 */
	static final class PageChangeHandler extends Handler{
	    private final WeakReference<PDFViewCtrl> ctrlRef;

	    PageChangeHandler(PDFViewCtrl ctrl)
	    {
	        ctrlRef = new WeakReference<PDFViewCtrl>( ctrl );
	    }

	    @Override
	    public final void handleMessage (Message msg)
	    {
	        PDFViewCtrl ctrl = ctrlRef.get();
	        if (ctrl != null && ctrl.pageChangeListeners != null)
	        {
	            ctrl.currentPageCache = ctrl.getCurrentPage();
	            // Runs only if the page changed or BEGIN or END is pending. SILENT or ONGOING with an
	            // unchanged page does nothing.
	            if (ctrl.previousPage != ctrl.currentPageCache ||
	                    ctrl.pageChangeState == PageChangeState.BEGIN ||
	                    ctrl.pageChangeState == PageChangeState.END)
	            {
	                // A page change seen while SILENT reports END at once, with no BEGIN or ONGOING.
	                if ( ctrl.previousPage != ctrl.currentPageCache &&
	                        ctrl.pageChangeState == PageChangeState.SILENT)
	                {
	                    ctrl.pageChangeState = PageChangeState.END;
	                }

	                // prevPage is updated before listeners run, so a repeat message for the same page
	                // is ignored.
	                int old_page = ctrl.previousPage;
	                ctrl.previousPage = ctrl.currentPageCache;
	                if (ctrl.pageChangeState == PageChangeState.BEGIN)
	                {
	                    for(PageChangeListener pcl : ctrl.pageChangeListeners)
	                    {
	                        // BEGIN reports the old page as both values: starting on page 4 gives (4,
	                        // 4, BEGIN).
	                        pcl.onPageChange(old_page,
	                                old_page,
	                                PageChangeState.BEGIN);
	                    }
	                    ctrl.pageChangeState = PageChangeState.ONGOING;
	                }
	                else if (ctrl.pageChangeState == PageChangeState.ONGOING)
	                {
	                    for (PageChangeListener pcl  : ctrl.pageChangeListeners)
	                    {
	                        pcl.onPageChange(old_page,
	                                ctrl.currentPageCache,
	                                PageChangeState.ONGOING);
	                    }
	                }
	                else if (ctrl.pageChangeState == PageChangeState.END)
	                {
	                    // State is reset before listeners run, so a listener that starts a new change
	                    // sees SILENT.
	                    ctrl.pageChangeState = PageChangeState.SILENT;
	                    for (PageChangeListener pcl : ctrl.pageChangeListeners)
	                    {
	                        pcl.onPageChange(old_page,
	                                ctrl.currentPageCache,
	                                PageChangeState.END);
	                    }
	                }
	            }
	        }
	    }
	}

	/**
	 * Positive-button handler. Mirrors the editor-action listener, so taps and Enter share the
	 * three-attempt limit through dialog.attempts.
	 */
	static final class PasswordButtonClickListener implements View.OnClickListener {
	    private PasswordShowListener owner;

	    PasswordButtonClickListener(PasswordShowListener o) {
	        owner = o;
	    }

	    @Override
	    public final void onClick(View v) {
	        ++owner.dialog.attempts;

	        String password = owner.dialog.input.getText().toString();
	        try {
	            if (owner.dialog.document != null) {
	                if (owner.dialog.document.initStdSecurityHandler(password)) {
	                    owner.dialog.dismiss();
	                    owner.dialog.viewCtrl.setDocInternal(owner.dialog.document, false);
	                    return;
	                }

	                // Clears the field after a wrong password so the next try starts empty.
	                owner.dialog.input.setText("");
	                // The third failure closes the dialog with a toast; earlier failures leave it
	                // open.
	                if (owner.dialog.attempts == 3) {
	                    owner.dialog.dismiss();
	                    Toast t = Toast.makeText(owner.dialog.getContext(), "Opening document failed - incorrect password.", Toast.LENGTH_SHORT);
	                    t.setGravity(Gravity.CENTER, 0, 0);
	                    t.show();
	                    return;
	                }
	            }
	            else
	            {
	                owner.dialog.dismiss();
	            }
	        }
	        catch (Exception e) {
	            // Any exception during the check ends the prompt with no retry.
	            owner.dialog.dismiss();
	            Toast t = Toast.makeText(owner.dialog.getContext(), "Opening document failed - unknown reason.", Toast.LENGTH_SHORT);
	            t.setGravity(Gravity.CENTER, 0, 0);
	            t.show();
	        }

	    }
	}

	static final class PasswordCancelListener implements DialogInterface.OnClickListener {
	    PasswordCancelListener(PasswordDialog d, PDFViewCtrl ctrl) {
	    }

	    /**
	     * Does nothing; AlertDialog dismisses itself after a button click.
	     */
	    @Override
	    public final void onClick(DialogInterface dialog, int id) {
	    }
	}

	/**
	 * Password prompt for a document. attempts counts tries since setDocument; the listeners close it
	 * after three failures.
	 */
	static final class  PasswordDialog extends android.app.AlertDialog
	{
		final PDFViewCtrl viewCtrl;
	
		int attempts = 0;
		PDFDoc document = null;
		EditText input;

		PasswordDialog(final PDFViewCtrl ctrl, Context context)
		{
			super(context);
			viewCtrl = ctrl;
			setTitle("Password");

			input = new EditText(context);
			input.setLayoutParams(new ViewGroup.LayoutParams(
	                ViewGroup.LayoutParams.MATCH_PARENT,
	                ViewGroup.LayoutParams.MATCH_PARENT));
			input.setSingleLine();
		
			input.setTransformationMethod(new PasswordTransformationMethod());

			// Enter on the keyboard and the positive button run the same check and share attempts.
			input.setOnEditorActionListener(new PasswordEditorActionListener(this, ctrl));

	        setOnShowListener(new PasswordShowListener(this, ctrl));	

	        setView(input, 8, 8, 8, 8);
	        setButton(DialogInterface.BUTTON_POSITIVE, "OK", new PasswordOkListener(this, ctrl));
	        setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new PasswordCancelListener(this, ctrl));
        
		}

		public final void setDocument(PDFDoc doc)
		{
			document = doc;
			// Resetting here gives each new document three tries.
			attempts = 0;
		}

		@Override
		public final void show()
		{
			// Clears any previous entry every time the dialog is shown.
			input.setText("");
			super.show();
		}
	}

	static final class PasswordEditorActionListener implements TextView.OnEditorActionListener {
	    private PasswordDialog dialog;

	    PasswordEditorActionListener(PasswordDialog d, PDFViewCtrl ctrl) {
	        dialog = d;
	    }

	    @Override
	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        // Handles Enter and Done only; other actions return false so default handling still runs.
	        if (actionId == EditorInfo.IME_NULL ||
	                actionId == EditorInfo.IME_ACTION_DONE ||
	                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
	            // Counted before the check, so the third wrong password closes the dialog.
	            ++dialog.attempts;

	            String password = dialog.input.getText().toString();
	            try {
	                if (dialog.document != null) {
	                    if (dialog.document.initStdSecurityHandler(password)) {
	                        dialog.dismiss();
	                        // The document reaches the control only after the security handler accepts
	                        // the password.
	                        dialog.viewCtrl.setDocInternal(dialog.document, false);
	                        return true;
	                    }

	                    // A wrong password clears the field; before the third try the dialog stays
	                    // open.
	                    dialog.input.setText("");
	                    if (dialog.attempts == 3) {
	                        dialog.dismiss();
	                        Toast t = Toast.makeText(dialog.getContext(), "Opening document failed - incorrect password.", Toast.LENGTH_SHORT);
	                        t.setGravity(Gravity.CENTER, 0, 0);
	                        t.show();
	                        return true;
	                    }
	                }
	                else
	                {
	                    // With no document there is nothing to unlock, so the dialog just closes.
	                    dialog.dismiss();
	                }
	            }
	            catch (Exception e) {
	                // Any exception during the check closes the dialog with no retry.
	                dialog.dismiss();
	                Toast t = Toast.makeText(dialog.getContext(), "Opening document failed - unknown reason.", Toast.LENGTH_SHORT);
	                t.setGravity(Gravity.CENTER, 0, 0);
	                t.show();
	            }

	            // Consumed even on failure so the key is not handled again.
	            return true;
	        }
	        return false;
	    }
	}

	/**
	 * Given to setButton only so the positive button is created; its arguments are ignored.
	 */
	static final class PasswordOkListener implements DialogInterface.OnClickListener {
	    PasswordOkListener(PasswordDialog d, PDFViewCtrl ctrl) {
	    }

	    @Override
	    public final void onClick(DialogInterface dialog, int id) {
	        // Intentionally empty; the positive button's click is handled by the listener set in onShow.
	    }
	}

	static final class PasswordShowListener implements DialogInterface.OnShowListener {
	        final PasswordDialog dialog;

		PasswordShowListener(final PasswordDialog d, final PDFViewCtrl ctrl)
		{
			dialog = d;
		
		}

		@Override
		public final void onShow(DialogInterface dialogInterface)
		{
			// The positive button exists only once shown. Replacing its click listener stops
			// AlertDialog's automatic dismiss after a wrong password.
			Button b = dialog.viewCtrl.pendingDialog.getButton(AlertDialog.BUTTON_POSITIVE);
	        if (b != null)
	        {
	            b.setOnClickListener(new PasswordButtonClickListener(this));
	        }
		}
	}

	/**
	 * Methods here have no callers in this class and are entered by name from the rendering core,
	 * often off the UI thread. Results go to viewCtrl's handlers or caches, and every cache change is
	 * made while holding renderLock.
	 */
	static class RenderCallback {

	    /**
	     * Only FINAL_RENDER and LOW_RES_PREVIEW are told apart in this class; progressive and
	     * offscreen tiles take the same path as final ones.
	     */
	    private static final int TILE_TYPE_FINAL_RENDER = 0;
	    private static final int TILE_TYPE_PROGRESSIVE_RENDER = 1;
	    private static final int TILE_TYPE_OFFSCREEN_RENDER = 2;
	    private static final int TILE_TYPE_LOW_RES_PREVIEW = 3;

	    /**
	     * Codes from 0x80 up are housekeeping commands that carry no pixels; AnnotBitmapProc only
	     * reads pixel data for the codes 1 to 4 below.
	     */
	    private static final int ANNOT_OPERATION_RESIZE_ANNOT_BITMAP = 0x80;
	    private static final int ANNOT_OPERATION_REMOVE_ANNOT_BITMAP = 0x81;
	    private static final int ANNOT_OPERATION_CLEAR_ALL_ANNOT_BITMAPS = 0x82;
	    private static final int ANNOT_OPERATION_REINDEX_ANNOT_BITMAP = 0x84;
	    private static final int ANNOT_OPERATION_ANNOT_RENDERS_COMPLETE = 0x83;

	    /**
	     * The value 1 also serves as the annotation layer id: removeTileProc and addTile treat layer 1
	     * as annotations and layer 0 as page tiles, so this value must stay 1.
	     */
	    private static final int ANNOT_OPERATION_NORMAL_ANNOT_BITMAP = 1;
	    private static final int ANNOT_OPERATION_MULT_BLEND_ANNOT_BITMAP = 2;
	    private static final int ANNOT_OPERATION_NORMAL_ANNOT_VECTOR = 3;
	    private static final int ANNOT_OPERATION_MULT_BLEND_ANNOT_VECTOR = 4;

	    final PDFViewCtrl viewCtrl;

	    RenderCallback(PDFViewCtrl pdfViewCtrl)
	    {
	        viewCtrl = pdfViewCtrl;
	    }

	    // Java callback methods...
	    @SuppressLint("DefaultLocale")
	    @SuppressWarnings("unused")
	    void
	        DeluxeCreateTileProc(
	            PDFViewCtrl cpp_pdfviewctrl,
	            final int[] tile_pixel_data,
	            final int tile_width,
	            final int tile_height,
	            final int rowStrideInPixels,
	            final int tile_pg,
	            final long tile_xOffset,
	            final long tile_yOffset,
	            final int tile_id,
	            final int tile_xpos,
	            final int tile_ypos,
	            final int pattern_index,
	            final int lastTile,
	            final int tileType,
	            final int sequence_num
	        )
	    {
	        // Turns one rendered tile into a Bitmap and stores it, either as a page tile or as a page
	        // thumbnail. While flinging, every tile is dropped before any allocation.
	        if (viewCtrl.isFlinging){
	            if (PDFViewCtrl.debugLog) {
	                PDFViewCtrl.logWrapperMessage(4, String.format("Ignore Tile %d due to out of memory", tile_id), PDFViewCtrl.boolToInt(false));
	            }else {
	                Log.e("PDFNet", String.format("Ignore Tile %d due to out of memory", tile_id));
	            }
	            return;
	        }

	        // Previews are kept even for pages inside the sliding range, so those pages still get a
	        // thumbnail.
	        if (viewCtrl.isSlidingActive() && tileType != TILE_TYPE_LOW_RES_PREVIEW)
	        {
	            // Skip tiles of pages inside the sliding range.
	            if (tile_pg >= viewCtrl.pageOffsetX && tile_pg <= viewCtrl.pageOffsetY) {
	                return;
	            }
	        }

	        // Android bitmaps assume that each pixel element is packed in an ARGB manner
	        if (null == tile_pixel_data || tile_pixel_data.length == 0){
	            // not enough memory to allocate the bitmap!
	            if (PDFViewCtrl.debugLog) {
	                PDFViewCtrl.logWrapperMessage(4, String.format("Null buffer, will invoke purge memory", tile_id), PDFViewCtrl.boolToInt(false));
	            } else {
	                Log.e("PDFNet", "not enough memory to allocate the bitmap");
	            }
	            viewCtrl.bitmapCache.purgeMemory();
	            return;
	        }

	        Bitmap tile = null;
	        Rect cropBox = null;
	        Rect mediaBox = null;

	        // A pooled bitmap is overwritten in place. The array is read with tile_width as the row
	        // stride, so it must hold at least width*height ints, e.g. 65536 for a 256x256 tile.
	        tile = ImageCache.BitmapPoolHolder.INSTANCE.getBitmap(tile_width, tile_height);
	        if (tile == null) {
	            try {
	                // If allocation fails, the bitmap cache is purged and this tile is dropped, with
	                // no retry.
	                tile = Bitmap.createBitmap(tile_pixel_data, tile_width, tile_height, Bitmap.Config.ARGB_8888);
	            } catch (OutOfMemoryError ex) {
	                // not enough memory to allocate the bitmap!
	                if (PDFViewCtrl.debugLog) {
	                    PDFViewCtrl.logWrapperMessage(4, "Can't create bitmap due to out of memory:" + tile_id, PDFViewCtrl.boolToInt(false));
	                } else {
	                    Log.e("PDFNet", "Can't create bitmap due to out of memory:" + tile_id);
	                }
	                viewCtrl.bitmapCache.purgeMemory();
	                return ;
	            }
	        }
	        else {
	            tile.setPixels(tile_pixel_data, 0, tile_width, 0, 0, tile_width, tile_height);
	        }

	        if (tileType == TILE_TYPE_LOW_RES_PREVIEW)
	        {
	            // Unlock only when docLockRead returned, so a failed lock is never released.
	            boolean isReadLocked = false;
	            try
	            {
	                cropBox = new Rect();
	                mediaBox = new Rect();

	                viewCtrl.docLockRead();
	                isReadLocked = true;

	                Page current_page = viewCtrl.getDoc().getPage(tile_pg);

	                // If any lookup throws, the exception is swallowed, cropBox stays an empty Rect
	                // and the thumbnail is still added.
	                cropBox = current_page.getCropBox();
	                mediaBox = current_page.getBox(viewCtrl.getPageBox()) ;
	            }
	            catch (Exception ex)
	            {
	            }
	            finally
	            {
	                if (isReadLocked)
	                {
	                    viewCtrl.docUnlockRead();
	                }
	            }
	        }

	        // The document read lock is already released here, so this method never holds it together
	        // with renderLock.
	        viewCtrl.renderLock.lock();

	        if (PDFViewCtrl.debugDraw) {
	            Log.i("TILES", String.format("Got tile: page %d - id %d - sequence %d", tile_pg, tile_id, sequence_num));
	        }

	        // The first tile seen sets the current tile sequence to one below its own, e.g. sequence 7
	        // gives 6.
	        if (!viewCtrl.annotCache.hasTileSequence)
	        {
	            viewCtrl.annotCache.hasTileSequence = true;
	            viewCtrl.annotCache.tileSequence = sequence_num -1;
	        }

	        // Failures are swallowed and the tile is lost; OutOfMemoryError also purges the bitmap
	        // cache. finally always releases renderLock.
	        try {
	            if (tileType != TILE_TYPE_LOW_RES_PREVIEW) {
	                // A pattern slot is created on demand before the first tile that refers to it.
	                boolean needsNew = (viewCtrl.annotCache.getPattern(pattern_index) == null);
	                if (needsNew) {
	                    viewCtrl.annotCache.createPattern(pattern_index);
	                }
	                // Every non-preview tile is stored as FINAL_RENDER on layer 0, with no painter, no
	                // multiply blend and index -1.
	                viewCtrl.annotCache.addTile(tile_id, tile_pg, tile_xOffset, tile_yOffset, tile_xpos, tile_ypos, tile_width, tile_height, tile, null, sequence_num, TILE_TYPE_FINAL_RENDER, false, -1);
	            } else {
	                // Add a low-res preview frame to the cache
	                viewCtrl.pageCache.addThumbnail(tile_pg, tile, cropBox, mediaBox);
	                if (PDFViewCtrl.debugDraw) {
	                    Log.d(PDFViewCtrl.className, "received thumbnails for page: " + tile_pg);
	                }
	            }
	        } catch (Exception ex) {
	            if (PDFViewCtrl.debugDraw) { ex.printStackTrace(); }
	        } catch (OutOfMemoryError ex) {
	            if (PDFViewCtrl.debugLog) {
	                PDFViewCtrl.logWrapperMessage(4, "Will invoke purge memory when batch of tiles is done", PDFViewCtrl.boolToInt(false));
	            } else {
	                Log.e("PDFNet", "Will invoke purge memory when batch of tiles is done");
	            }
	            viewCtrl.bitmapCache.purgeMemory();
	        } finally {
	            viewCtrl.renderLock.unlock();
	        }

	        // Previews redraw at once. Other tiles only redraw and finish the batch when lastTile is
	        // 0.
	        if (tileType == TILE_TYPE_LOW_RES_PREVIEW)
	        {
	            viewCtrl.postInvalidate();
	        }
	        else
	        {
	            if (lastTile == 0)
	            {
	                // mBitmapLock guards WriteBack together with canvasRects and mCanvasIds.
	                viewCtrl.mBitmapLock.lock();
	                try
	                {
	                    PDFViewCtrl.WriteBack(viewCtrl, true);
	                    // Clean up the old canvas structure...
	                    android.graphics.Rect canvasRect = (android.graphics.Rect) viewCtrl.canvasRects.get(tile_pg);
	                    if (canvasRect != null) {
	                        // While a downloader is busy, the page is queued in mCanvasIds instead of
	                        // recycling its rect. Once no canvas rect is left, the queue is cleared.
	                        if (viewCtrl.downloader == null || viewCtrl.downloader.isIdle()) {
	                            RectPool.Holder.INSTANCE.recycle(canvasRect);
	                            viewCtrl.canvasRects.remove(tile_pg);
	                            if (viewCtrl.canvasRects.size() == 0)
	                                viewCtrl.mCanvasIds.clear();
	                        } else {
	                            viewCtrl.mCanvasIds.add(tile_pg);
	                        }
	                    }
	                }
	                finally
	                {
	                    viewCtrl.mBitmapLock.unlock();
	                }

	                // Progressive and offscreen batches still redraw but do not post page message 1.
	                if(tileType == TILE_TYPE_FINAL_RENDER) {
	                    viewCtrl.pageHandler.sendEmptyMessage(1);
	                }

	                viewCtrl.postInvalidate();
	            }
	        }

	        // Diagnostics only. Dividing by 1048576 gives whole MB, truncated, e.g. 3221225472 bytes
	        // is 3072MB.
	        if(PDFViewCtrl.debugLog || PDFViewCtrl.debugDraw)
	        {
	            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	            ActivityManager activityManager = ( ActivityManager )viewCtrl.getContext().getSystemService( Context.ACTIVITY_SERVICE );
	            if ( activityManager != null )
	            {
	                activityManager.getMemoryInfo( mi );

	                if (PDFViewCtrl.debugLog)
	                {
	                    PDFViewCtrl.logWrapperMessage(1,
	                            "available memory size: " + mi.availMem / 1048576L + "MB, native heap allocated size: " + Debug.getNativeHeapAllocatedSize() / 1048576L + "MB", PDFViewCtrl.boolToInt(false));
	                }
	            }
	            // If no ActivityManager was returned, mi is never filled and this logs 0MB.
	            if (PDFViewCtrl.debugDraw)
	            {
	                Log.v("MemorySize", "available memory size: " + mi.availMem / 1048576L + "MB");
	                Log.v("MemorySize", "native heap allocated size: " + Debug.getNativeHeapAllocatedSize() / 1048576L + "MB");
	            }
	        }
	    }

	    @SuppressWarnings("unused")
	    void
	        CreateTileProc(
	            PDFViewCtrl cpp_pdfviewctrl,
	            int[] tile_pixel_data,
	            int tile_width,
	            int tile_height,
	            int rowStrideInPixels,
	            int tile_pg,
	            int tile_id,
	            long sequence_num,
	            boolean lastTile,
	            boolean final_tile,
	            int remaining_count,
	            boolean isUpscale,
	            int tile_xpos,
	            int tile_ypos,
	            int tileType,
	            int zoomLimitHit,
	            int lastTileInPattern,
	            int pattern_index
	        )
	    {
	    }

	    // Java callback methods...
	    @SuppressWarnings("unused")
	    void
	    DoActionCompletedCallback (PDFViewCtrl cpp_pdfviewctrl, long cpp_actionHUpper)
	    {
	        // The action handle is wrapped here and handled on animationHandler's thread; the payload
	        // is a one-element Vector.
	        Thread.yield(); // don't be a greedy jerk
	        final Action result = new Action(cpp_actionHUpper, null);
	        Message msg = new Message();
	        msg.setTarget(viewCtrl.animationHandler);
	        Vector<Action> result_vec = new Vector<Action>();
	        result_vec.add(result);
	        msg.obj = result_vec;
	        msg.sendToTarget();
	    }

	    // Java callback methods...
	    @SuppressWarnings("unused")
	    void
	    ErrorReportProcCallback (String errstr)
	    {
	        // The payload is a one-element Vector holding the error string, sent to linkHandler.
	        Thread.yield(); // don't be a greedy jerk
	        Message msg = new Message();
	        msg.setTarget(viewCtrl.linkHandler);
	        Vector<String> result_vec = new Vector<String>();
	        result_vec.add(errstr);
	        msg.obj = result_vec;
	        msg.sendToTarget();
	    }

	    @SuppressWarnings("unused")
	    void
	    FindTextProcCallback (boolean foundText, long selection)
	    {
	        // The payload is [Boolean found, Selection]; a Selection is built even when nothing was
	        // found.
	        Thread.yield(); // don't be a greedy jerk
	        Message msg = new Message();
	        msg.setTarget(viewCtrl.findTextHandler);
	        Selection result_selection = new Selection(viewCtrl, selection, viewCtrl, (byte) 0);
	        Vector<Object> result_vec = new Vector<Object>();
	        result_vec.add(foundText);
	        result_vec.add(result_selection);
	        msg.obj = result_vec;
	        msg.sendToTarget();
	    }

	    @SuppressWarnings("unused")
	    void
	    ThumbAsyncHandlerProc (final int objnum, boolean is_encrypted, int[] pixel_data, int w, int h)
	    {
	        // No thumbnail is passed on for an encrypted document. The payload order is [objnum, pixels,
	        // w, h], and the pixel array is queued by reference.
	        Thread.yield(); // don't be a greedy jerk
	        Message msg = new Message();
	        msg.setTarget(viewCtrl.toolHandler);
	        if (!is_encrypted) {
	            Vector<Object> result_vec = new Vector<Object>();
	            result_vec.add(objnum);
	            result_vec.add(pixel_data);
	            result_vec.add(w);
	            result_vec.add(h);
	            msg.obj = result_vec;
	            msg.sendToTarget();
	        }
	    }

	    @SuppressWarnings("unused")
	    void
	    PartDownloadedProcCallback(int page_num, long obj_num, int obj_start, int data_size, String xpdf_error_msg, PDFViewCtrl cpp_pdfviewctrl_needed_for_java_layer)
	    {
	        // The payload has six entries in fixed order; docModCount is captured at callback time.
	        Thread.yield(); // don't be a greedy jerk
	        Message msg = new Message();
	        msg.setTarget(viewCtrl.annotHandler);
	        Vector<Object> result_vec = new Vector<Object>();
	        result_vec.add(page_num);
	        result_vec.add(obj_num);
	        result_vec.add(obj_start);
	        result_vec.add(data_size);
	        result_vec.add(xpdf_error_msg);
	        result_vec.add(viewCtrl.docModCount);
	        msg.obj = result_vec;
	        msg.sendToTarget();
	    }

	    @SuppressWarnings("unused")
	    void
	    RemoveTileProc(int tile_id, long sequence_num, int thumb_id, int thumb_sequence_num)
	    {
	        // A call from outside always targets layer 0, the page tiles.
	        removeTileProc(tile_id, sequence_num, thumb_id, thumb_sequence_num, TILE_TYPE_FINAL_RENDER);

	    }

	    @SuppressWarnings("unused")
	    long
	    GetAvailableTileBytes ()
	    {
	        // The byte budget for tiles comes straight from the viewer's available heap.
	        return viewCtrl.getAvailableHeapSize();
	    }

	    @SuppressWarnings("unused")
	    void
	    RenderBegin(PDFViewCtrl this_ctrl, boolean progressive)
	    {
	        // Removing before sending restarts a single pending message 0, so repeated begins never
	        // stack.
	        viewCtrl.renderHandler.removeMessages(0);
	        viewCtrl.renderHandler.sendEmptyMessageDelayed(0, viewCtrl.progressiveWidth);

	        // The rendering listener is only notified for progressive renders.
	        if (progressive && viewCtrl.renderingListener != null) viewCtrl.scrollHandler.sendEmptyMessage(0);
	    }

	    @SuppressWarnings("unused")
	    void
	    RenderEnd(boolean progressive)
	    {
	        viewCtrl.renderHandler.removeMessages(0);
	        // The listener hears start (0) and end (1) only for progressive renders.
	        if (progressive && viewCtrl.renderingListener != null) viewCtrl.scrollHandler.sendEmptyMessage(1);
	    }

	    void removeTileProc(int tile_id, long sequence_num, int thumb_id, int thumb_sequence_num, int anot_operation)
	    {
	        // The arguments select the action: thumbnail removal, clearing a layer, removing a page,
	        // or removing one tile. Every early return still unlocks in finally.
	        viewCtrl.renderLock.lock();

	        try
	        {
	            // anot_operation: 0 for page tiles, 1 for annotation bitmaps
	            if (anot_operation == 0)
	            {
	                // A layer-0 call resets the current tile sequence to thumb_sequence_num.
	                viewCtrl.annotCache.hasTileSequence = true;
	                viewCtrl.annotCache.tileSequence = thumb_sequence_num;
	            }
	            else if (anot_operation == 1)
	            {
	                // Annotation calls with an outdated sequence are ignored.
	                if (!viewCtrl.annotCache.isValidAnnotSequence(thumb_sequence_num))
	                    return;
	            }

	            // This is checked before the layer: thumb_id > 0 with sequence_num <= 0 removes a
	            // thumbnail for either layer.
	            if (thumb_id > 0 && sequence_num <= 0)
	            {
	                viewCtrl.pageCache.removeThumbnail(thumb_id);
	                if (PDFViewCtrl.debugDraw) {
	                    Log.i("TILES", String.format("Removing thumb - id %d, thumb count %d, doc %s", thumb_id, viewCtrl.pageCache.getThumbnailCount(), viewCtrl.mDoc.getFileName()));
	                }
	            }
	            else
	            {
	                if (viewCtrl.annotCache.isLayerEmpty(anot_operation))
	                    return;

	                // Negative tile_id and sequence_num clear the whole layer. For annotations the new
	                // sequence is recorded.
	                if (tile_id < 0 && sequence_num < 0)
	                {
	                    if (PDFViewCtrl.debugDraw) {
	                        Log.i("TILES", String.format("Removing all tiles - sequence %d, doc %s", thumb_sequence_num, viewCtrl.mDoc.getFileName()));
	                    }

	                    viewCtrl.annotCache.clearLayer(anot_operation);
	                    if (anot_operation == 1) {
	                        viewCtrl.annotCache.annotSequence = thumb_sequence_num;
	                    }
	                }
	                else if (tile_id < 0 && sequence_num >= 0 && thumb_id > 0)
	                {
	                    if (anot_operation == 1) {
	                        viewCtrl.annotCache.removeTile(thumb_id, sequence_num, thumb_sequence_num, anot_operation);
	                    }
	                }
	                else if (tile_id > 0 && sequence_num < 0)
	                {
	                    // remove all tiles of this page
	                    double[] tile_ids = viewCtrl.getPageRectsForCanvas(tile_id);
	                    // removeAllTilesID returns groups of 5 doubles with the page number first,
	                    // e.g. length 10 gives pages at [0] and [5].
	                    for (int i=0, len=tile_ids.length; i < len; i += 5)
	                    {
	                        if (PDFViewCtrl.debugDraw) {
	                            Log.i("TILES", String.format("Removing page %d - sequence %d, doc %s", (int)tile_ids[i], thumb_sequence_num, viewCtrl.mDoc.getFileName()));
	                        }

	                        viewCtrl.annotCache.removePage((int)tile_ids[i], anot_operation);
	                    }
	                }
	                else if (tile_id >= 0 && sequence_num >= 0)
	                {
	                    viewCtrl.annotCache.removeTile(thumb_id, sequence_num, thumb_sequence_num, anot_operation);
	                    if (PDFViewCtrl.debugDraw) {
	                        Log.i("TILES", String.format("Removing page %d - id %d, sequence %d, tile count %d, doc %s", thumb_id, sequence_num, thumb_sequence_num, viewCtrl.annotCache.getTileCount(), viewCtrl.mDoc.getFileName()));
	                    }
	                }
	            }
	        } catch (Exception ex) {
	            Log.e("TILES", "Error in remove tile proc!!!! " + ex.toString());
	        } finally {
	            viewCtrl.renderLock.unlock();
	        }
	    }

	    void OnRequestRenderInWorkerThreadCallback ()
	    {
	    }

	    @SuppressLint("DefaultLocale")
	    void AnnotBitmapProc (PDFViewCtrl cpp_pdfviewctrl,
	            final int operation,
	            final int[] tile_pixel_data,
	            final int tile_width,
	            final int tile_height,
	            final int rowStrideInPixels,
	            final int tile_pg,
	            final int tile_id,
	            final long sequence_num,
	            final long tile_xpos,
	            final long tile_ypos,
	            final int tile_xOffset,
	            final int tile_yOffset,
	            final int pattern_index,
	            final int last_tile_on_page)
	    {
	        // operation selects a command (0x80 and up) or a data kind (1 to 4). For commands,
	        // last_tile_on_page carries the annotation sequence.
	        if (PDFViewCtrl.debugDraw) {
	            Log.d("annotlayer", "operation: " + operation);
	            Log.d("annotlayer", String.format("w: %d, h: %d, pg: %d", tile_width, tile_height, tile_pg));
	            Log.d("annotlayer", String.format("annot_index %d, key %d, x: %d, y: %d, xOff: %d, yOff: %d", tile_id, sequence_num, tile_xpos, tile_ypos, tile_xOffset, tile_yOffset));
	        }

	        if (operation == ANNOT_OPERATION_RESIZE_ANNOT_BITMAP)
	        {
	            // Resize and reindex are ignored when their sequence is outdated.
	            if (!viewCtrl.annotCache.isValidAnnotSequence(last_tile_on_page))
	                return;

	            viewCtrl.renderLock.lock();
	            try {
	                viewCtrl.annotCache.resizeAnnotTile(sequence_num, tile_pg, tile_xOffset, tile_yOffset, (int)tile_xpos, (int)tile_ypos, tile_width, tile_height);

	            } catch (Exception ex) {
	                if (PDFViewCtrl.debugDraw) { ex.printStackTrace(); }
	            } finally {
	                viewCtrl.renderLock.unlock();
	            }
	        }
	        else if (operation == ANNOT_OPERATION_REINDEX_ANNOT_BITMAP)
	        {
	            if (!viewCtrl.annotCache.isValidAnnotSequence(last_tile_on_page))
	                return;

	            viewCtrl.renderLock.lock();
	            try {
	                viewCtrl.annotCache.reindexAnnotTile(sequence_num, tile_pg, tile_width);
	            } catch (Exception ex) {
	                if (PDFViewCtrl.debugDraw) { ex.printStackTrace(); }
	            } finally {
	                viewCtrl.renderLock.unlock();
	            }
	        }
	        else if (operation == ANNOT_OPERATION_REMOVE_ANNOT_BITMAP) {
	            // The page number goes in the thumb_id slot, so a positive page with sequence_num <= 0
	            // takes removeTileProc's thumbnail branch.
	            removeTileProc(-1, sequence_num, tile_pg, last_tile_on_page, ANNOT_OPERATION_NORMAL_ANNOT_BITMAP);
	        }
	        else if (operation == ANNOT_OPERATION_CLEAR_ALL_ANNOT_BITMAPS) {
	            removeTileProc(-1, -1, -1, last_tile_on_page, ANNOT_OPERATION_NORMAL_ANNOT_BITMAP);
	        }
	        else if (operation == ANNOT_OPERATION_ANNOT_RENDERS_COMPLETE) {
	            viewCtrl.pageHandler.sendEmptyMessage(0);
	            viewCtrl.postInvalidate();
	        }
	        else {
	            // The data path applies the same fling and sliding drops as page tiles, here with no
	            // preview exemption.
	            if (viewCtrl.isFlinging){
	                if (PDFViewCtrl.debugLog) {
	                    PDFViewCtrl.logWrapperMessage(4, String.format("Ignore annotation %d due to out of memory", tile_id), PDFViewCtrl.boolToInt(false));
	                }else {
	                    Log.e("PDFNet", String.format("Ignore annotation %d due to out of memory", tile_id));
	                }
	                return;
	            }

	            if (viewCtrl.isSlidingActive()) {
	                // Skip annots of pages inside the sliding range.
	                if (tile_pg >= viewCtrl.pageOffsetX && tile_pg <= viewCtrl.pageOffsetY) {
	                    return;
	                }
	            }

	            if (tile_pixel_data == null || tile_pixel_data.length == 0){
	                // not enough memory to allocate the bitmap!
	                if (PDFViewCtrl.debugLog) {
	                    PDFViewCtrl.logWrapperMessage(4, String.format("Null buffer, will invoke purge memory", tile_id), PDFViewCtrl.boolToInt(false));
	                } else {
	                    Log.e("PDFNet", "not enough memory to allocate the bitmap");
	                }
	                viewCtrl.bitmapCache.purgeMemory();
	                return;
	            }

	            Bitmap annot_tile = null;
	            CurvePainter annot_painter = null;
	            // Bitmap kinds copy the pixels into a Bitmap whose rect is offset plus size, e.g.
	            // xOffset 10 and width 100 give 10..110.
	            if (operation == ANNOT_OPERATION_NORMAL_ANNOT_BITMAP
	                    || operation ==  ANNOT_OPERATION_MULT_BLEND_ANNOT_BITMAP) {
	                annot_tile = ImageCache.BitmapPoolHolder.INSTANCE.getBitmap(tile_width, tile_height);
	                if (annot_tile == null) {
	                    try {
	                        annot_tile = Bitmap.createBitmap(tile_pixel_data, tile_width, tile_height, Bitmap.Config.ARGB_8888);
	                    } catch (OutOfMemoryError ex) {
	                        // not enough memory to allocate the bitmap!
	                        if (PDFViewCtrl.debugLog) {
	                            PDFViewCtrl.logWrapperMessage(4, "Can't create bitmap due to out of memory:" + tile_id, PDFViewCtrl.boolToInt(false));
	                        } else {
	                            Log.e("PDFNet", "Can't create bitmap due to out of memory:" + tile_id);
	                        }
	                        viewCtrl.bitmapCache.purgeMemory();
	                        return;
	                    }
	                }
	                else {
	                    annot_tile.setPixels(tile_pixel_data, 0, tile_width, 0, 0, tile_width, tile_height);
	                }
	                annot_painter = new CurvePainter(annot_tile);
	                // Add 0.5 to make sure we always round up from 0.5 instead of floor
	                double x0 = tile_xOffset;
	                double y0 = tile_yOffset;
	                double x1 = x0 + tile_width;
	                double y1 = y0 + tile_height;
	                annot_painter.setRect(new android.graphics.Rect((int) (x0 + 0.5), (int) (y0 + 0.5), (int) (x1 + 0.5), (int) (y1 + 0.5)));
	            }
	            else if (operation == ANNOT_OPERATION_NORMAL_ANNOT_VECTOR
	                    || operation == ANNOT_OPERATION_MULT_BLEND_ANNOT_VECTOR){
	                // Vector kinds pass the array to CurvePainter unchanged. Here xpos/ypos is the
	                // origin and xOffset/yOffset the size, e.g. xpos 50 and xOffset 20 give 50..70.
	                annot_painter = new CurvePainter(tile_pixel_data);
	                annot_painter.setMultBlend(operation == ANNOT_OPERATION_MULT_BLEND_ANNOT_VECTOR);
	                annot_painter.setRect(new android.graphics.Rect((int) tile_xpos, (int) tile_ypos, (int) (tile_xOffset + tile_xpos), (int) (tile_yOffset + tile_ypos)));
	            }

	            viewCtrl.renderLock.lock();

	            if (PDFViewCtrl.debugDraw) {
	                Log.i("annotlayer", String.format("Got tile: page %d - index %d - sequence %d", tile_pg, tile_id, last_tile_on_page));
	            }

	            try {
	                Log.d("annotlayer", "addTile core w: " + tile_width + " h:" + tile_height);
	                boolean multiplyBlend = operation == ANNOT_OPERATION_MULT_BLEND_ANNOT_BITMAP || operation == ANNOT_OPERATION_MULT_BLEND_ANNOT_VECTOR;
	                // Annotations go to layer 1, keyed by sequence_num, with last_tile_on_page as the
	                // sequence and tile_id as the index.
	                viewCtrl.annotCache.addTile(sequence_num, tile_pg, tile_xOffset, tile_yOffset, (int)tile_xpos, (int)tile_ypos, tile_width, tile_height, annot_tile, annot_painter, last_tile_on_page, 1, multiplyBlend, tile_id);
	            } catch (Exception ex) {
	                if (PDFViewCtrl.debugDraw) { ex.printStackTrace(); }
	            } catch (OutOfMemoryError ex) {
	                if (PDFViewCtrl.debugLog) {
	                    PDFViewCtrl.logWrapperMessage(4, "Will invoke purge memory when batch of tiles is done", PDFViewCtrl.boolToInt(false));
	                } else {
	                    Log.e("PDFNet", "Will invoke purge memory when batch of tiles is done");
	                }
	                viewCtrl.bitmapCache.purgeMemory();
	            } finally {
	                viewCtrl.renderLock.unlock();
	            }

	            // This runs after renderLock is released, and also when addTile threw.
	            if (viewCtrl.toolManager != null) {
	                viewCtrl.toolManager.onAnnotPainterUpdated(tile_pg, sequence_num, CurvePainter.create(annot_painter));
	            }
	        }
	    }
	}

	/**
	 * A listener that is notified when the {@link PDFViewCtrl} starts and finishes rendering.
	 */
	static public interface RenderingListener {

	    /**
	     * This method is called when the {@link PDFViewCtrl} starts rendering.
	     *
	     * @see #onRenderingFinished()
	     */
	    void onRenderingStarted();

	    /**
	     * This method is called when the {@link PDFViewCtrl} has finished rendering.
	     *
	     * @see #onRenderingStarted()
	     */
	    void onRenderingFinished();
	}

	static final class ScrollTickHandler extends Handler{
	    private final WeakReference<PDFViewCtrl> ctrlRef;

	    ScrollTickHandler(PDFViewCtrl ctrl)
	    {
	        ctrlRef = new WeakReference<PDFViewCtrl>( ctrl );
	    }

	    @Override
	    public final void handleMessage (Message msg)
	    {
	        PDFViewCtrl ctrl = ctrlRef.get();
	        if (ctrl != null) {
	            runProgressiveRender(ctrl);

	            // Reschedules itself every progressiveHeight milliseconds until removed or the control
	            // is collected.
	            this.sendEmptyMessageDelayed(0, ctrl.progressiveHeight);
	        }
	    }
	}

	/**
	 * This class represents a selection.
	 */
	static public class Selection {
	    /**
	     * Only the handle is kept; ctrl and owner are not stored.
	     */
	    long nativeHandle;

	    private Selection(PDFViewCtrl ctrl, long cpp_hupper, Object owner)
	    {
	        nativeHandle = cpp_hupper;
	    }

	    /**
	     * The byte marker only distinguishes this package constructor from the private one.
	     */
	    Selection(PDFViewCtrl ctrl, long cpp_hupper, Object owner, byte marker)
	    {
	        this(ctrl, cpp_hupper, owner);
	    }

	    /**
	     * Return the selection as a Unicode string.
	     * 
	     * @return The selected unicode string.
	     */
	    public String getAsUnicode()
	    {
	        // Text is read through the handle on every call.
	        return PDFViewCtrl.SelectionGetAsUnicode(nativeHandle);
	    }

	    /**
	     * Return the bounding quads of the selection, packed into a one-dimensional array of double.
	     * 
	     * @return The bounding quads of the selection.
	     */
	    public double[] getQuads()
	    {
	        return PDFViewCtrl.SelectionGetQuads(nativeHandle);
	    }
	}

	static final class TextSearchHandler extends Handler{
	    private final WeakReference<PDFViewCtrl> ctrlRef;
	    TextSearchHandler(PDFViewCtrl ctrl)
	    {
	        ctrlRef = new WeakReference<PDFViewCtrl>( ctrl );
	    }

	    @Override
	    public final void handleMessage (Message msg)
	    {
	        PDFViewCtrl ctrl = ctrlRef.get();
	        if (ctrl != null)
	        {
	            if (msg.obj instanceof Vector<?>)
	            {
	                @SuppressWarnings("unchecked")
	                Vector<Object> v = (Vector<Object>)msg.obj;
	                boolean foundStringFlag = (Boolean)v.elementAt(0);
	                Selection selectionAfterSearch = (Selection) v.elementAt(1);

	                // Decremented under the control's monitor; code that shares textSearchCount
	                // needs the same lock.
	                synchronized (ctrlRef.get()) {
	                    ctrl.textSearchCount--;
	                }

	                // A result has arrived, so the search thread and progress updates are stopped.
	                if (ctrl.findTextThread != null)
	                {
	                    ctrl.findTextThread.interrupt();
	                }
	                ctrl.findTextHandler2.removeMessages(0);

	                if (foundStringFlag)
	                {
	                    ctrl.selectWithSelection(selectionAfterSearch);

	                    // Layout is recalculated only in non-continuous modes, before scrolling to the
	                    // centered position.
	                    if (!ctrl.isContinuousPagePresentationMode(ctrl.pagePresentationMode))
	                    {
	                        ctrl.updateHorizontalScrollRange();
	                    }
	                    ctrl.scrollTo(ctrl.getRoundedHScrollPos(), ctrl.getRoundedVScrollPos());
	                    ctrl.invalidate();
	                    // Selection, scroll and redraw happen even without a listener.
	                    if (ctrl.textSearchListener == null)
	                    {
	                        return;
	                    }
	                    ctrl.textSearchListener.onTextSearchEnd(TextSearchResult.FOUND);
	                }
	                else
	                {
	                    boolean cancelled = false;
	                    boolean zoom_cancelled = false;
	                    synchronized (ctrl) {
	                        if (ctrl.isScrollPending) {
	                            ctrl.isScrollPending = false;
	                            cancelled = true;
	                        }

	                        if (ctrl.isZoomAnimating) {
	                            ctrl.isZoomAnimating = false;
	                            zoom_cancelled = true;
	                        }
	                    }

	                    if (ctrl.textSearchListener == null)
	                    {
	                        return;
	                    }
	                    // A pending scroll wins: if both scroll and zoom were active, the result is
	                    // CANCELED.
	                    if (cancelled) {
	                        ctrl.textSearchListener.onTextSearchEnd(TextSearchResult.CANCELED);
	                    } else if (zoom_cancelled){
	                        ctrl.textSearchListener.onTextSearchEnd(TextSearchResult.INVALID_INPUT);
	                    } else {
	                        ctrl.textSearchListener.onTextSearchEnd(TextSearchResult.NOT_FOUND);
	                    }
	                }
	            }
	        }
	    }

	}

	/**
	 * Listener for text search events.
	 */
	static public interface TextSearchListener {

	    /**
	     * Callback for when text search has started.
	     */
	    void onTextSearchStart();

	    /**
	     * Callback for text search progress.
	     *
	     * @param progress an integer representing the progress of the search.
	     */
	    void onTextSearchProgress(int progress);

	    /**
	     * Callback when text search ends.
	     *
	     * @param result a value from {@link TextSearchResult} indicating the text search result.
	     */
	    void onTextSearchEnd(TextSearchResult result);

	}

	/**
	 * This enum specifies the possible search results from a text search.
	 */
	static public enum TextSearchResult {
	    /**
	     * This object wasn't found.
	     */
	    NOT_FOUND (0),
	    /**
	     * The object was found successfully.
	     */
	    FOUND (1),
	    /**
	     * The search was cancelled before finishing its task.
	     */
	    CANCELED (-1),
	    /**
	     * The text search was not performed because the input is invalid.
	     */
	    INVALID_INPUT (2);

	    /**
	     * The number given to each constant is not stored; compare results by constant.
	     */
	    TextSearchResult(int i) {
	    }
	}

	/**
	 * The text selection mode specifies the way text is selected on the screen.
	 */
	static public enum TextSelectionMode {

	    /**
	     * Structural text selection mode.
	     */
	    STRUCTURAL(0),
	    /**
	     * Rectangular text selection mode.
	     */
	    RECTANGULAR(1);

	    private final int value;

	    /**
	     * STRUCTURAL is 0 and RECTANGULAR is 1. getValue returns this stored code, so reordering
	     * constants leaves it unchanged.
	     */
	    TextSelectionMode(int value) {
	        this.value = value;
	    }

	    /**
	     * Returns the value of this text selection mode.
	     *
	     * @return the value of this text selection mode
	     */
	    public final int getValue() {
	        return value;
	    }
	}

	/**
	 * Defines a listener interface for loading thumbnail events.
	 */
	static public interface ThumbAsyncListener{
	    /**
	     * Notify of the receipt of a thumbnail
	     *
	     *@param pageNum The page number of the thumbnail that was received.
	     *@param thumbData A buffer containing the thumbnail image pixel data.
	     *@param thumbWidth The width of the thumbnail image.
	     *@param thumbHeight The height of the thumbnail image.
	     */
	    void onThumbReceived(int pageNum, int[] thumbData, int thumbWidth, int thumbHeight);
	};

	/**
	 * Receives touch, scale, key, layout, drawing and document lifecycle callbacks from the viewer.
	 * DownloadEventHandler forwards download events here only when no universal conversion converter
	 * is set.
	 */
	static public interface ToolManager
	{
		boolean onDown(MotionEvent e);
		void onPostSingleTapConfirmed();
	
		boolean onShowPress(MotionEvent e);

		boolean onSingleTapConfirmed(MotionEvent e);

		boolean onSingleTapUp(MotionEvent e);

		boolean onScaleBegin(float x, float y);
		boolean onScale(float x, float y);
		boolean onScaleEnd(float x, float y);

		boolean onFlingStop();

		boolean onDoubleTapEvent(MotionEvent e);
		void onDoubleTapZoomAnimationBegin();
		void onDoubleTapZoomAnimationEnd();
		void onDoubleTapEnd(MotionEvent e);

		boolean onKeyUp(int keyCode, KeyEvent event);

		boolean onMove(MotionEvent e1, MotionEvent e2, float x_dist, float y_dist);

		boolean onLongPress(MotionEvent e);

		boolean onUp(MotionEvent e, PriorEventMode prevous_mode);

		void onLayout(boolean changed, int l, int t, int r, int b);

		void onSetDoc();
		void onClose();
		void onScrollChanged(int l, int t, int ol, int ot);
		boolean onDoubleTap(MotionEvent e);
	
		void onDraw(Canvas canvas, Matrix tfm);
		void onPullEdgeEffects(int pos, float overscrollDistance);
		void onReleaseEdgeEffects();
		boolean onDrawEdgeEffects(Canvas canvas, int pos, int overscrollDistance);
	

		void onRenderingFinished();

		boolean onGenericMotionEvent(MotionEvent e);
		boolean onPointerDown(MotionEvent e);
	
		boolean isCreatingAnnotation();

		/**
		 * downloadedSize and totalSize are page counts: the caller passes downloadedPageCount and
		 * totalPageCount.
		 */
		void onDocumentDownloadEvent(DownloadState downloadState, int pageNumber, int downloadedSize, int totalSize, String info);

		void onAnnotPainterUpdated(int annotId, long pageNumber, CurvePainter painter);

		void onPageTurning(int old_page, int cur_page);

		void onControlReady();
	
		void onChangePointerIcon(PointerIcon icon);
	
		void onDestroy();
	
		void onConfigurationChanged(Configuration newConfig);
	
		void onCustomEvent(Object customData);
	}

	/**
		* Defines a listener interface for document conversion.
		*/
	static public interface UniversalDocumentConversionListener
	{
		/**
		* Describes events in the document conversion process.
		*
		* @param conversionState Describes the current state of the conversion.
		* @param pageIndex The page index the event refers to.
		*/
		void onConversionEvent(ConversionState conversionState, int pageIndex);
	}

	/** 
		* Defines a listener interface for the progress indicator view.
		*/
	static public interface UniversalDocumentProgressIndicatorListener
	{
		/**
		* Called when the progress indicator should be added.
		*/
		void onAddProgressIndicator();

		/**
		* Called when the progress indicator should be removed.
		*/
		void onRemoveProgressIndicator();

		/**
		* Called when the spinner and content pending text should be made visible.
		*/
		void onShowContentPendingIndicator();

		/**
		* Called when the spinner and content pending text should be removed.
		*/
		void onRemoveContentPendingIndicator();

		/**
		* Called when progress indicator should be positioned relative to the
		* displayed page.
		*
		*@param screenRect The position of the progress indicator in screen coordinates.
		*/
		void onPositionProgressIndicatorPage(Rect screenRect);

		/**
		* Called when the visibility of the spinner and message changes
		*
		* @param visible Whether or not the spinner and message are visible.
		*/
		void onProgressIndicatorPageVisibilityChanged(boolean visible);
	}

	/**
		These constants specify how the zoom scale is limited.
	*/
	static public enum ZoomLimitMode
	{
		/** Use absolute zoom limits in [pixels / points]. */
		ABSOLUTE(1),
		/** Base relative zoom limits on the page-fit mode. */
		RELATIVE(2),
		/** Use no zoom limits. */
		NONE(3);

		/**
		 * The constructor stores nothing, so constants compare by identity only.
		 */
		ZoomLimitMode(int t)
		{
		}
	};

	// Parts the pieces use but none of them held, written for the control (sliding, the downloader and
	// universal conversion are not used by the app: their parts stay idle).
	boolean documentLoadPending;
	boolean longPressed;
	boolean interacting;
	int downloadedPageCount;
	int totalPageCount;
	final ZoomHandler downloadUpdateHandler = new ZoomHandler(this);
	final ViewState viewState = new ViewState();
	final UniversalDocument universalDocument = new UniversalDocument();

	void setDocumentLoadState(boolean pending) {
		documentLoadPending = pending;
	}

	// Bottom edge of page rects given as {page, x1, y1, x2, y2} groups.
	static int getRectsBottom(double[] rects) {
		double bottom = 0;
		for (int i = 0; rects != null && i + 4 < rects.length; i += 5) {
			bottom = Math.max(bottom, Math.max(rects[i + 2], rects[i + 4]));
		}
		return (int) bottom;
	}

	private boolean isScaleLocked() {
		return mState == GestureLock.SCROLL_X || mState == GestureLock.SCROLL_Y;
	}

	private boolean shouldSkipScrollRangeUpdate() {
		return mDoc == null;
	}

	// A final batch of tiles makes the snapshot of the view stale.
	static void WriteBack(PDFViewCtrl ctrl, boolean stale) {
		ctrl.needsSnapshot = stale;
	}

	public enum PageViewMode {
		NOT_DEFINED(0), FIT_PAGE(1), FIT_WIDTH(2), FIT_HEIGHT(3), ZOOM(4);

		private final int value;

		PageViewMode(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static PageViewMode valueOf(int value) {
			for (PageViewMode m : values()) {
				if (m.value == value) return m;
			}
			return NOT_DEFINED;
		}
	}

	public enum PagePresentationMode {
		SINGLE(1), SINGLE_CONT(2), FACING(3), FACING_CONT(4), FACING_COVER(5), FACING_COVER_CONT(6);

		private final int value;

		PagePresentationMode(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static PagePresentationMode valueOf(int value) {
			for (PagePresentationMode m : values()) {
				if (m.value == value) return m;
			}
			return SINGLE;
		}
	}

	public enum DownloadState {
		PAGE, THUMB, OUTLINE, FINISHED, FAILED, OPENED, NAMED_DESTS;

		public static DownloadState valueOf(int value) {
			return values()[value];
		}
	}

	public enum PageChangeState {
		BEGIN, ONGOING, END, SILENT
	}

	public enum PriorEventMode {
		OTHER, SCROLLING, PINCH, DOUBLE_TAP, FLING, PAGE_SLIDING
	}

	public enum ConversionState {
		FAILED
	}

	public enum OverPrintMode {
		PDFX(2);

		private final int value;

		OverPrintMode(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	// mState holds one of these: a touch starts at DOWN (= NONE) and a two-finger move locks an axis.
	static final class GestureLock {
		static final int NONE = 0, SCROLL_X = 1, SCROLL_Y = 2, SCALE = 3;
	}

	static final class TouchState {
		static final int DOWN = GestureLock.NONE;
	}

	static final class SlideState {
		static final int STOPPED = 0, FINISHED = 4;
	}

	static final class ScrollAxis {
		static final int NONE = 0, VERTICAL = 1, HORIZONTAL = 2, FREE = 3;
	}

	static final class TouchMode {
		static final int NONE = 0;
	}

	public interface DocumentLoadListener {
		void onDocumentLoaded();
	}

	public interface ErrorReportListener {
		void onErrorReportEvent(String message);
	}

	public interface DocumentDownloadListener {
		void onDownloadEvent(DownloadState state, int pageNum, int downloaded, int total, String info);
	}

	public interface PageChangeListener {
		void onPageChange(int oldPage, int curPage, PageChangeState state);
	}

	public interface OnCanvasSizeChangeListener {
		void onCanvasSizeChanged();
	}

	public interface ActionCompletedListener {
		void onActionCompleted(Action action);
	}

	public interface JavaScriptEventProc {
	}

	// A link under a screen point, in page coordinates.
	public static class LinkInfo {
		public String url;
		public double x1, y1, x2, y2;

		public LinkInfo(String url, double x1, double y1, double x2, double y2) {
			this.url = url;
			this.x1 = x1;
			this.y1 = y1;
			this.x2 = x2;
			this.y2 = y2;
		}
	}

	// The built-in page sliding; the control leaves it off (active false), so pages move by the
	// scroller and go-to-page only.
	static final class PageLayout {
		private final PDFViewCtrl ctrl;
		boolean active, animating, animationDone, dragging, facing, flinging, hasOffsetX, hasOffsetY;
		boolean horizontallyZoomed, verticallyZoomed, isSliding, keepFacingZoom, notifyPageChange;
		boolean offsetActive, offsetPending, pageLocked, renderOnScroll, restoreScroll, snapping;
		boolean trackPageChange, useCenterPage, verticalScroll;
		int baseScrollX, currentCanvasId, currentPage, goToTarget, lastCanvasId, previousPage, lastScrollX;
		int lastVisiblePage, offsetX, offsetY, page, scrollBaseX, scrollBaseY, slidingScrollX, slidingScrollY;
		int targetCanvasId, targetPage;
		int pendingGoTo = -1;
		float pageSpacing, scrollDelta, snapThreshold;

		PageLayout(PDFViewCtrl ctrl) {
			this.ctrl = ctrl;
		}

		boolean finishSliding(float velocity) {
			isSliding = false;
			return false;
		}

		int getNextCanvasId(int canvasId) {
			return canvasId + 1;
		}

		int getPrevCanvasId(int canvasId) {
			return canvasId - 1;
		}

		boolean hasNext(int page, int canvasId) {
			return page < ctrl.getPageCount();
		}

		boolean hasPrevious(int page, int canvasId) {
			return page > 1;
		}

		int next(int page) {
			return page + 1;
		}

		int previous(int page) {
			return page - 1;
		}

		int nextPageFor(int canvasId) {
			return ctrl.getPagesForCanvasId(canvasId + 1).get(0);
		}

		int prevPageFor(int canvasId) {
			return ctrl.getPagesForCanvasId(canvasId - 1).get(0);
		}

		int resolveFacingPage(int canvasId) {
			return ctrl.getPagesForCanvasId(canvasId).get(0);
		}

		int resolveSinglePage(int canvasId) {
			return canvasId;
		}

		void onDown(MotionEvent e) {
			pageLocked = false;
		}

		boolean onFling(float velocityX) {
			return false;
		}

		void onMove(MotionEvent e) {
		}

		void onMove(boolean dragging) {
			this.dragging = dragging;
		}

		void reset() {
			isSliding = false;
			offsetX = offsetY = 0;
		}

		void setPageTurning(boolean turning) {
			animating = turning;
		}

		void setSlidingCanvasId(int canvasId) {
			currentCanvasId = canvasId;
		}

		void updateCanvasIds() {
			lastCanvasId = targetCanvasId;
			targetCanvasId = ctrl.getCanvasIdForPage(targetPage);
		}

		void setPageWithOffset(int page, int offset) {
			ctrl.setCurrentPage(page);
		}

		void slideToCanvas(int canvasId, int duration) {
			ctrl.setCurrentPage(ctrl.getPagesForCanvasId(canvasId).get(0));
		}
	}

	// Canvas state of the control: the universal conversion being shown and the loading indicator
	// of a page that has no pixels yet.
	static final class CanvasController {
		DocumentConversion conversion;
		int loadingPageNum = -1;
		boolean loadingVisible;
		final RectF loadingBounds = new RectF();

		void setLoadingVisible(boolean visible) {
			loadingVisible = visible;
		}

		void setLoadingBounds(float l, float t, float r, float b) {
			loadingBounds.set(l, t, r, b);
		}

		void reset() {
			conversion = null;
			loadingPageNum = -1;
			loadingVisible = false;
		}

		void abortAnimation() {
		}

		void prepareScale() {
		}

		void refresh() {
		}

		void stopFling() {
		}

		void updateCanvas(boolean force) {
		}
	}

	// Tile downloader of documents opened from a URL; a local document never starts it, so it stays
	// idle (state 0) and has no page rects of its own.
	static final class Downloader {
		private final SparseArray<RectF> pageRects = new SparseArray<>();
		boolean paused;

		int getState() {
			return 0;
		}

		boolean isIdle() {
			return true;
		}

		SparseArray<RectF> getPageRects() {
			return pageRects;
		}

		void requestTiles(RectF visibleRect, RectF pageRect, SparseArray left, SparseArray right) {
		}

		void setPaused(boolean paused) {
			this.paused = paused;
		}
	}

	// Frees the pooled bitmaps when the control is short of memory or drops its content.
	static final class BitmapCache {
		BitmapCache(PDFViewCtrl ctrl) {
		}

		void clear() {
			ImageCache.BitmapPoolHolder.INSTANCE.clear();
		}

		void freeMemory() {
			clear();
		}

		void purgeMemory() {
			clear();
		}
	}

	static final class ViewState {
		boolean busy;
	}

	// Universal (non-PDF) document conversion: no converter is ever set here, so nothing runs.
	static final class UniversalDocument {
		DocumentConversion converter;
		long finishedDocId;

		void onDocumentLoaded() {
		}

		void onPageDownloaded(Long docId, Integer page, Integer downloaded, String info) {
		}

		void processPages() {
		}

		void onConversionFinished() {
		}

		void onConversionFailed() {
		}
	}

	static final class ConversionListener implements UniversalDocumentConversionListener {
		ConversionListener(PDFViewCtrl ctrl) {
		}

		@Override
		public void onConversionEvent(ConversionState state, int pageIndex) {
		}
	}

	// Message 0, 200 ms after a confirmed single tap: the tool manager acts on the tap.
	static final class TapHandler extends Handler {
		private final WeakReference<PDFViewCtrl> ctrlRef;

		TapHandler(PDFViewCtrl ctrl) {
			ctrlRef = new WeakReference<PDFViewCtrl>(ctrl);
		}

		@Override
		public void handleMessage(Message msg) {
			PDFViewCtrl ctrl = ctrlRef.get();
			if (ctrl != null && ctrl.toolManager != null) {
				ctrl.toolManager.onPostSingleTapConfirmed();
			}
		}
	}

	// Message 0: render again once the zoom (or a download burst) has settled.
	static final class ZoomHandler extends Handler {
		private final WeakReference<PDFViewCtrl> ctrlRef;

		ZoomHandler(PDFViewCtrl ctrl) {
			ctrlRef = new WeakReference<PDFViewCtrl>(ctrl);
		}

		@Override
		public void handleMessage(Message msg) {
			PDFViewCtrl ctrl = ctrlRef.get();
			if (ctrl != null) {
				ctrl.requestRendering();
			}
		}
	}

	// Progressive rendering started (0) or finished (1): told to the rendering listener.
	static final class ScrollHandler extends Handler {
		private final WeakReference<PDFViewCtrl> ctrlRef;

		ScrollHandler(PDFViewCtrl ctrl) {
			ctrlRef = new WeakReference<PDFViewCtrl>(ctrl);
		}

		@Override
		public void handleMessage(Message msg) {
			PDFViewCtrl ctrl = ctrlRef.get();
			if (ctrl == null || ctrl.renderingListener == null) return;
			if (msg.what == 0) {
				ctrl.renderingListener.onRenderingStarted();
			} else {
				ctrl.renderingListener.onRenderingFinished();
			}
		}
	}

	// Message 1 after a final batch of tiles tells the tool manager rendering finished; message 0
	// (thumbnail or annotation changes) redraws.
	static final class PageCanvasHandler extends Handler {
		private final WeakReference<PDFViewCtrl> ctrlRef;

		PageCanvasHandler(PDFViewCtrl ctrl) {
			ctrlRef = new WeakReference<PDFViewCtrl>(ctrl);
		}

		@Override
		public void handleMessage(Message msg) {
			PDFViewCtrl ctrl = ctrlRef.get();
			if (ctrl == null) return;
			if (msg.what == 1 && ctrl.toolManager != null) {
				ctrl.toolManager.onRenderingFinished();
			}
			ctrl.invalidate();
		}
	}

	// A thumbnail [page, pixels, width, height] from ThumbAsyncHandlerProc, handed to the listeners.
	static final class ToolHandler extends Handler {
		private final WeakReference<PDFViewCtrl> ctrlRef;

		ToolHandler(PDFViewCtrl ctrl) {
			ctrlRef = new WeakReference<PDFViewCtrl>(ctrl);
		}

		@Override
		public void handleMessage(Message msg) {
			PDFViewCtrl ctrl = ctrlRef.get();
			if (ctrl == null || ctrl.thumbAsyncListeners == null || !(msg.obj instanceof Vector<?>)) return;
			Vector<?> v = (Vector<?>) msg.obj;
			for (ThumbAsyncListener l : ctrl.thumbAsyncListeners) {
				l.onThumbReceived((Integer) v.elementAt(0), (int[]) v.elementAt(1), (Integer) v.elementAt(2), (Integer) v.elementAt(3));
			}
		}
	}

	// Message 0: the custom event posted by postCustomEvent reaches the tool manager.
	static final class FlingHandler extends Handler {
		private final WeakReference<PDFViewCtrl> ctrlRef;

		FlingHandler(PDFViewCtrl ctrl) {
			ctrlRef = new WeakReference<PDFViewCtrl>(ctrl);
		}

		@Override
		public void handleMessage(Message msg) {
			PDFViewCtrl ctrl = ctrlRef.get();
			if (ctrl != null && ctrl.toolManager != null) {
				ctrl.toolManager.onCustomEvent(ctrl.customEventData);
			}
		}
	}

	// Message 0: the search progress goes to the text search listener.
	static final class FindTextHandler extends Handler {
		private final WeakReference<PDFViewCtrl> ctrlRef;

		FindTextHandler(PDFViewCtrl ctrl) {
			ctrlRef = new WeakReference<PDFViewCtrl>(ctrl);
		}

		@Override
		public void handleMessage(Message msg) {
			PDFViewCtrl ctrl = ctrlRef.get();
			if (ctrl != null && ctrl.textSearchListener != null) {
				ctrl.textSearchListener.onTextSearchProgress((int) ctrl.getFindTextProgressValue());
			}
		}
	}

	// Runs while a search runs (until interrupted), asking for a progress update every 100 ms.
	static final class FindTextRunnable implements Runnable {
		private final WeakReference<PDFViewCtrl> ctrlRef;

		FindTextRunnable(PDFViewCtrl ctrl) {
			ctrlRef = new WeakReference<PDFViewCtrl>(ctrl);
		}

		@Override
		public void run() {
			try {
				while (!Thread.currentThread().isInterrupted()) {
					Thread.sleep(100);
					PDFViewCtrl ctrl = ctrlRef.get();
					if (ctrl == null) return;
					ctrl.findTextHandler2.sendEmptyMessage(0);
				}
			} catch (InterruptedException e) {
			}
		}
	}

	// Hands the detector's gestures to the control's on* methods and records what the touch was.
	static final class GestureListener implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
		private final PDFViewCtrl ctrl;

		GestureListener(PDFViewCtrl ctrl) {
			this.ctrl = ctrl;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return ctrl.onDown(e);
		}

		@Override
		public void onShowPress(MotionEvent e) {
			ctrl.onShowPress(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return ctrl.onSingleTapUp(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			ctrl.scrolling = true;
			return ctrl.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			ctrl.onLongPress(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			ctrl.flingStopPending = true;
			return ctrl.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return ctrl.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			ctrl.doubleTapPending = true;
			return ctrl.onDoubleTap(e);
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return ctrl.onDoubleTapEvent(e);
		}
	}

	static final class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
		private final PDFViewCtrl ctrl;

		ScaleListener(PDFViewCtrl ctrl) {
			this.ctrl = ctrl;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			ctrl.pinchActive = true;
			ctrl.pinchEnded = false;
			ctrl.gestureConsumed = true;
			return ctrl.onScaleBegin(detector);
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			ctrl.gestureConsumed = true;
			return ctrl.onScale(detector);
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			ctrl.onScaleEnd(detector);
			ctrl.pinchEnded = true;
		}
	}
}
