/*
 * Subclasses PS_ToolsManager to pass the viewer's gesture and scroll events on to changeListener
 * while the base handling still runs. There are two exceptions: long presses are swallowed, and a
 * listener's onMove result replaces the base call.
 */
package com.sollario.readersdk.readertools;

import android.view.MotionEvent;

import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.readertools.atex.PS_ToolsManager;
import com.soldebex.pdf.PDFViewCtrl;

public class InfinityReaderToolManager extends PS_ToolsManager {
    public double calculatedZoom = 1f;
    public Listeners.PDFChangeListener changeListener;
    public Listeners.UriClickHandler uriClickHandler;

    public EditionStub mEdition;

    public InfinityReaderToolManager(PDFViewCtrl ctrl) {
        super(ctrl);
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        // Returns without calling super, so the base class's long-press handling never runs for
        // this viewer.
        return false;
    }

    @Override
    public void onDoubleTapEnd(MotionEvent e) {
        super.onDoubleTapEnd(e);
        if (changeListener != null)
            changeListener.scaleChange();
    }

    @Override
    public boolean onMove(MotionEvent e1, MotionEvent e2, float x_velocity, float y_velocity) {
        try {
            // At zoom 1 or below, a one-finger drag has e2's x reset to e1's x, which cancels the
            // horizontal part of the move. The changed event only reaches super when
            // changeListener is null, because otherwise the listener's onMove result is returned
            // instead.
            if (calculatedZoom <= 1f && e2 != null && e2.getPointerCount() == 1) {
                if (e1 != null) {
                    e2.setLocation(e1.getX(), e2.getY());
                }
            }
            if (changeListener != null)
                return changeListener.onMove();
        } catch (Exception e) {
            if (e != null)
                e.printStackTrace();
        }
        return super.onMove(e1, e2, x_velocity, y_velocity);
    }

    @Override
    public void onPostSingleTapConfirmed() {
        // The listener hears the tap before the base class handles it, the reverse of the order in
        // onDoubleTapEnd and onScrollChanged.
        if (changeListener != null)
            changeListener.tapped();
        super.onPostSingleTapConfirmed();
    }

    @Override
    public boolean onScale(float x, float y) {
        if (changeListener != null)
            changeListener.scaleChange();
        return super.onScale(x, y);
    }

    @Override
    public boolean onScaleBegin(float x, float y) {
        if (changeListener != null)
            changeListener.scaleBegin();
        return super.onScaleBegin(x, y);
    }

    @Override
    public void onScrollChanged(int x, int y, int old_x, int old_y) {
        super.onScrollChanged(x, y, old_x, old_y);
        if (changeListener != null)
            changeListener.moved();
    }
}
