// Stands in for the PDF library's tool manager (the library is not rebuilt here). Only the pan tool exists: the
// control pans and zooms by itself, and a confirmed single tap on a link annotation hands the link's action to
// the app's interceptor (ActionUtils), or executes it when no interceptor takes it.
package com.soldebex.pdf.tools;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.PointerIcon;

import com.soldebex.pdf.Action;
import com.soldebex.pdf.ActionParameter;
import com.soldebex.pdf.Annot;
import com.soldebex.pdf.CurvePainter;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.annots.Link;
import com.soldebex.pdf.utils.ActionUtils;

public class ToolManager implements PDFViewCtrl.ToolManager {
	public enum ToolMode {PAN}

	public static class Tool {
		public final ToolMode mode;

		Tool(ToolMode mode) {
			this.mode = mode;
		}
	}

	protected final PDFViewCtrl ctrl;
	private Tool tool = new Tool(ToolMode.PAN);
	private boolean pageNumberIndicatorVisible = true;
	private float tapX = -1, tapY = -1;

	public ToolManager(PDFViewCtrl ctrl) {
		this.ctrl = ctrl;
		ctrl.setToolManager(this);
	}

	public void setBuiltInPageNumberIndicatorVisible(boolean visible) {
		pageNumberIndicatorVisible = visible;
	}

	public Tool createTool(ToolMode mode, Tool previous) {
		return new Tool(mode);
	}

	public void setTool(Tool tool) {
		this.tool = tool;
	}

	public Tool getTool() {
		return tool;
	}

	@Override public boolean onSingleTapConfirmed(MotionEvent e) {
		tapX = e.getX();
		tapY = e.getY();
		return false;
	}

	/** The tap confirmed last: the topmost link under it goes to the action interceptor. */
	@Override public void onPostSingleTapConfirmed() {
		if (tapX < 0) return;
		Annot annot = ctrl.getAnnotationAt((int) tapX, (int) tapY);
		tapX = tapY = -1;
		if (annot == null || annot.getType() != Annot.e_Link) return;
		Action action = new Link(annot).getAction();
		if (action == null) return;
		ActionParameter param = new ActionParameter(action);
		ActionUtils.ActionInterceptCallback cb = ActionUtils.getInstance().getActionInterceptCallback();
		if (cb == null || !cb.onInterceptExecuteAction(param, ctrl)) ctrl.executeAction(param);
	}

	@Override public boolean onDown(MotionEvent e) { return false; }
	@Override public boolean onShowPress(MotionEvent e) { return false; }
	@Override public boolean onSingleTapUp(MotionEvent e) { return false; }
	@Override public boolean onScaleBegin(float x, float y) { return false; }
	@Override public boolean onScale(float x, float y) { return false; }
	@Override public boolean onScaleEnd(float x, float y) { return false; }
	@Override public boolean onFlingStop() { return false; }
	@Override public boolean onDoubleTapEvent(MotionEvent e) { return false; }
	@Override public void onDoubleTapZoomAnimationBegin() { }
	@Override public void onDoubleTapZoomAnimationEnd() { }
	@Override public void onDoubleTapEnd(MotionEvent e) { }
	@Override public boolean onKeyUp(int keyCode, KeyEvent event) { return false; }
	@Override public boolean onMove(MotionEvent e1, MotionEvent e2, float x_dist, float y_dist) { return false; }
	@Override public boolean onLongPress(MotionEvent e) { return false; }
	@Override public boolean onUp(MotionEvent e, PDFViewCtrl.PriorEventMode prior) { return false; }
	@Override public void onLayout(boolean changed, int l, int t, int r, int b) { }
	@Override public void onSetDoc() { }
	@Override public void onClose() { }
	@Override public void onScrollChanged(int l, int t, int ol, int ot) { }
	@Override public boolean onDoubleTap(MotionEvent e) { return false; }
	@Override public void onDraw(Canvas canvas, Matrix tfm) { }
	@Override public void onPullEdgeEffects(int pos, float overscrollDistance) { }
	@Override public void onReleaseEdgeEffects() { }
	@Override public boolean onDrawEdgeEffects(Canvas canvas, int pos, int overscrollDistance) { return false; }
	@Override public void onRenderingFinished() { }
	@Override public boolean onGenericMotionEvent(MotionEvent e) { return false; }
	@Override public boolean onPointerDown(MotionEvent e) { return false; }
	@Override public boolean isCreatingAnnotation() { return false; }
	@Override public void onDocumentDownloadEvent(PDFViewCtrl.DownloadState state, int page, int size, int total, String info) { }
	@Override public void onAnnotPainterUpdated(int annotId, long pageNumber, CurvePainter painter) { }
	@Override public void onPageTurning(int old_page, int cur_page) { }
	@Override public void onControlReady() { }
	@Override public void onChangePointerIcon(PointerIcon icon) { }
	@Override public void onDestroy() { }
	@Override public void onConfigurationChanged(Configuration newConfig) { }
	@Override public void onCustomEvent(Object customData) { }
}
