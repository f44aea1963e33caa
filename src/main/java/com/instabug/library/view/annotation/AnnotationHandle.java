/*
 * Draws a round handle at a stored position: a filled circle of radius 12 in the set color with a
 * 2-pixel white outline. It also tests whether a touch point falls near that position.
 */
package com.instabug.library.view.annotation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

public class AnnotationHandle {
    private final Paint paint;
    private int color;
    private PointF position;

    public AnnotationHandle() {
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.position = new PointF();
    }

    public void setPosition(float x, float y) {
        this.position = new PointF(x, y);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void draw(Canvas canvas) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(position.x, position.y, 12.0f, paint);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        canvas.drawCircle(position.x, position.y, 12.0f, paint);
    }

    /**
     * Keeps the given PointF itself, unlike the float overload, which allocates a new one, so
     * later changes to p move the handle.
     */
    public void setPosition(PointF p) {
        this.position = p;
    }

    /**
     * Uses squared distance to skip a square root: a point 30 to the right and 30 below gives 900
     * + 900 = 1800, just over 1764, so it is not near.
     */
    public boolean isNear(PointF point) {
        float dx = position.x - point.x;
        float dy = position.y - point.y;
        float distance = dx * dx + dy * dy;
        // squared distance, within a radius of 42
        return distance <= 1764.0f;
    }
}
