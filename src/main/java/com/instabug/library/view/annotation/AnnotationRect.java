/*
 * A RectF that also carries editing state: primary and secondary side markers, four handle points,
 * a selected flag and an enabled flag. The copy constructor and copyFrom both go through
 * copyState. It copies the handle values into this rect's own PointF objects, so a snapshot never
 * shares handle points with its source. A null source resets every field to zero or null, with
 * enabled left true.
 */
package com.instabug.library.view.annotation;

import android.graphics.PointF;
import android.graphics.RectF;

public class AnnotationRect extends RectF {
    public VerticalSide primaryVertical;
    public HorizontalSide primaryHorizontal;
    public HorizontalSide secondaryHorizontal;
    public VerticalSide secondaryVertical;

    public PointF handleOne;
    public PointF handleTwo;
    public PointF handleThree;
    public PointF handleFour;

    public boolean selected;

    /**
     * Starts true in every constructor, and in copyState when the source is null.
     */
    private boolean enabled;

    public AnnotationRect(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);

        handleOne = new PointF();
        handleTwo = new PointF();
        handleThree = new PointF();
        handleFour = new PointF();
        selected = false;
        enabled = true;
    }

    public AnnotationRect() {
        super();

        handleOne = new PointF();
        handleTwo = new PointF();
        handleThree = new PointF();
        handleFour = new PointF();
        selected = false;
        enabled = true;
    }

    /**
     * The handle points have to exist before copyState runs, because copyState writes into them
     * with set instead of replacing them.
     */
    public AnnotationRect(AnnotationRect rect) {
        handleOne = new PointF();
        handleTwo = new PointF();
        handleThree = new PointF();
        handleFour = new PointF();
        copyState(rect);
    }

    private void copyState(AnnotationRect rect) {
        if (rect == null) {
            left = top = right = bottom = 0;
            primaryHorizontal = secondaryHorizontal = null;
            primaryVertical = secondaryVertical = null;
            handleOne.set(0, 0);
            handleTwo.set(0, 0);
            handleThree.set(0, 0);
            handleFour.set(0, 0);
            selected = false;
            enabled = true;
        } else {
            left = rect.left;
            top = rect.top;
            right = rect.right;
            bottom = rect.bottom;

            primaryHorizontal = rect.primaryHorizontal;
            primaryVertical = rect.primaryVertical;
            secondaryHorizontal = rect.secondaryHorizontal;
            secondaryVertical = rect.secondaryVertical;
            handleOne.set(rect.handleOne);
            handleTwo.set(rect.handleTwo);
            handleThree.set(rect.handleThree);
            handleFour.set(rect.handleFour);
            selected = rect.selected;
            enabled = rect.isEnabled();
        }
    }

    public void copyFrom(AnnotationRect other) {
        copyState(other);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Each corner accessor builds a new PointF on every call, so changing the result leaves the
     * rectangle as it was.
     */
    public PointF topLeft() {
        return new PointF(left, top);
    }

    public PointF topRight() {
        return new PointF(right, top);
    }

    public PointF bottomRight() {
        return new PointF(right, bottom);
    }

    public PointF bottomLeft() {
        return new PointF(left, bottom);
    }

    /**
     * Returns the corners in the order top-left, top-right, bottom-right, bottom-left, which is
     * clockwise on screen, where y grows downward.
     */
    public PointF[] corners() {
        return new PointF[]{
                topLeft(), topRight(), bottomRight(), bottomLeft()
        };
    }
}
