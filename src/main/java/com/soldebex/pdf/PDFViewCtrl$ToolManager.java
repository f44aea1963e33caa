package com.soldebex.pdf;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.PointerIcon;

/**
 * Receives touch, scale, key, layout, drawing and document lifecycle callbacks from the viewer.
 * DownloadEventHandler forwards download events here only when no universal conversion converter
 * is set.
 */
public interface PDFViewCtrl$ToolManager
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

	boolean onUp(MotionEvent e, PDFViewCtrl$PriorEventMode prevous_mode);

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
	void onDocumentDownloadEvent(PDFViewCtrl$DownloadState downloadState, int pageNumber, int downloadedSize, int totalSize, String info);

	void onAnnotPainterUpdated(int annotId, long pageNumber, CurvePainter painter);

	void onPageTurning(int old_page, int cur_page);

	void onControlReady();
	
	void onChangePointerIcon(PointerIcon icon);
	
	void onDestroy();
	
	void onConfigurationChanged(Configuration newConfig);
	
	void onCustomEvent(Object customData);
}
