package com.soldebex.pdf;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Fires the long press with the stored longPressEvent when the delayed message arrives.
 */
final class PDFViewCtrl$LongPressHandler extends Handler{
    private final WeakReference<PDFViewCtrl> ctrlRef;
    PDFViewCtrl$LongPressHandler(PDFViewCtrl ctrl)
    {
        ctrlRef = new WeakReference<PDFViewCtrl>( ctrl );
    }

    @Override
    public final void handleMessage (Message msg)
    {
        PDFViewCtrl ctrl = ctrlRef.get();
        if (ctrl != null)
        {
            ctrl.onLongPress(ctrl.longPressEvent);
            // longPressed is set only on API 18 and later, after the callback has run.
            if (Build.VERSION.SDK_INT >= 18)
            {
                ctrl.longPressed = true;
            }
        }
    }
}
