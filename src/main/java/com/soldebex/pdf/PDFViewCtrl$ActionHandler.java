package com.soldebex.pdf;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 * Delivers a completed action to the control's listener. Holds the control weakly so a queued
 * message does not keep it alive.
 */
final class  PDFViewCtrl$ActionHandler extends Handler{
    private final WeakReference<PDFViewCtrl> ctrlRef;

    PDFViewCtrl$ActionHandler(PDFViewCtrl ctrl)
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
