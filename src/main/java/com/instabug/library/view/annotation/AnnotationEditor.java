/*
 * Keeps one editable annotation rectangle with an undo history of rectangle snapshots, and passes
 * drawing, resizing and hit testing on to the current AnnotationMode. currentRect is the live
 * geometry given to the mode. activeRect is the latest recorded snapshot, and its enabled flag
 * gates drawing and hit testing. saveState, setMode and setEnabled each push the previous snapshot
 * before replacing it. undo pops a snapshot and applies it to currentRect through the mode.
 */
package com.instabug.library.view.annotation;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.instabug.library.view.annotation.AnnotationMode;

import java.util.Stack;

public class AnnotationEditor {
    // The annotation mode currently in use.
    protected AnnotationMode mode;

    // Mode restored once the undo history is empty.
    protected AnnotationMode baseMode;
    // The rectangle being edited.
    protected AnnotationRect currentRect = new AnnotationRect();

    // Rectangle state recorded in the undo history.
    protected AnnotationRect activeRect = new AnnotationRect();

    private Stack<AnnotationRect> history;

    public AnnotationEditor(AnnotationMode mode) {
        history = new Stack<>();
        this.mode = mode;
        this.baseMode = mode;
    }

    /**
     * Pushes a copy rather than activeRect itself, because setRect later overwrites activeRect in
     * place through copyFrom and would otherwise change the recorded entry too.
     */
    private void pushRect(AnnotationRect rect) {
        if (null != activeRect) {
            history.push(
                    new AnnotationRect(activeRect)
            );
        }
        activeRect = rect;
    }

    public void saveState() {
        pushRect(new AnnotationRect(currentRect));
    }

    public void resize(int dx, int dy) {
        mode.resize(currentRect, activeRect, dx, dy);
    }

    protected void drawSelection(Canvas canvas) {
        if (activeRect.isEnabled()) {
            canvas.save();
            mode.draw(canvas, currentRect, activeRect);
            canvas.restore();
        }
    }

    public void drawHandles(Canvas canvas, AnnotationHandle... handles) {
        mode.drawHandles(canvas, currentRect, handles);
    }

    public void setMode(AnnotationMode mode, AnnotationRect rect) {
        pushRect(new AnnotationRect(rect));
        this.mode = mode;
    }

    /**
     * Replaces the live rectangle by reference and overwrites the snapshot in place, so no undo
     * step is recorded.
     */
    public void setRect(AnnotationRect rect) {
        currentRect = rect;
        activeRect.copyFrom(rect);
    }

    public void setEnabled(boolean enabled) {
        AnnotationRect rect = new AnnotationRect(currentRect);
        rect.setEnabled(enabled);
        pushRect(rect);
    }

    public boolean isActive() {
        return activeRect.isEnabled();
    }

    public boolean hitTest(PointF p) {
        if (activeRect.isEnabled()) {
            return this.mode.contains(p, currentRect);
        } else {
            return false;
        }
    }

    public void drawBounds(Canvas canvas) {
        mode.drawBounds(canvas,
                currentRect.topLeft(),
                currentRect.topRight(),
                currentRect.bottomRight(),
                currentRect.bottomLeft());
    }

    public void applyRect(AnnotationRect rect) {
        mode.applyRect(rect, currentRect, false);
    }

    /**
     * Returns false when there is nothing to undo, which AnnotationManager.undo treats as the cue
     * to remove this editor. The mode is reset before applyRect, so the last snapshot is applied
     * by the mode given to the constructor.
     */
    public boolean undo() {
        if (history.size() > 0) {
            activeRect = history.pop();
            if (history.size() == 0) {
                mode = baseMode;
            }
            mode.applyRect(activeRect, currentRect, true);

            return true;
        }
        return false;
    }

    public AnnotationMode getMode() {
        return mode;
    }
}
