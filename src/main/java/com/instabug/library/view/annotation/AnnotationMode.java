package com.instabug.library.view.annotation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * How an annotation shape is edited and drawn. This base mode treats the shape as its rectangle:
 * a drag moves it, the outline is drawn in red, hits are inside the rectangle.
 */
public class AnnotationMode {
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AnnotationMode() {
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
	}

	public void resize(AnnotationRect current, AnnotationRect active, int dx, int dy) {
		current.set(active.left + dx, active.top + dy, active.right + dx, active.bottom + dy);
	}

	public void draw(Canvas canvas, AnnotationRect current, AnnotationRect active) {
		canvas.drawRect(current, paint);
	}

	public void drawHandles(Canvas canvas, AnnotationRect rect, AnnotationHandle... handles) {
		PointF[] corners = rect.corners();
		for (int i = 0; i < handles.length && i < corners.length; i++) {
			handles[i].setPosition(corners[i]);
			handles[i].draw(canvas);
		}
	}

	public boolean contains(PointF point, AnnotationRect rect) {
		return rect.contains(point.x, point.y);
	}

	public void drawBounds(Canvas canvas, PointF topLeft, PointF topRight, PointF bottomRight, PointF bottomLeft) {
		canvas.drawLine(topLeft.x, topLeft.y, topRight.x, topRight.y, paint);
		canvas.drawLine(topRight.x, topRight.y, bottomRight.x, bottomRight.y, paint);
		canvas.drawLine(bottomRight.x, bottomRight.y, bottomLeft.x, bottomLeft.y, paint);
		canvas.drawLine(bottomLeft.x, bottomLeft.y, topLeft.x, topLeft.y, paint);
	}

	/**
	 * Writes the state of source into target (undo restores a recorded state the same way).
	 */
	public void applyRect(AnnotationRect source, AnnotationRect target, boolean undo) {
		target.copyFrom(source);
	}
}
