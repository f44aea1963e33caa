package com.soldebex.pdf;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 * Forwards the first string of the message Vector to errorReportListener; with no listener or
 * another payload the message is dropped.
 */
final class PDFViewCtrl$ErrorReportHandler extends Handler{
    private final WeakReference<PDFViewCtrl> ctrlRef;

    PDFViewCtrl$ErrorReportHandler(PDFViewCtrl ctrl)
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
