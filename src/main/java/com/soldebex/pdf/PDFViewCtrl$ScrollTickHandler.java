package com.soldebex.pdf;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class PDFViewCtrl$ScrollTickHandler extends Handler{
    private final WeakReference<PDFViewCtrl> ctrlRef;

    PDFViewCtrl$ScrollTickHandler(PDFViewCtrl ctrl)
    {
        ctrlRef = new WeakReference<PDFViewCtrl>( ctrl );
    }

    @Override
    public final void handleMessage (Message msg)
    {
        PDFViewCtrl ctrl = ctrlRef.get();
        if (ctrl != null) {
            ctrl.scrollTick();

            // Reschedules itself every progressiveHeight milliseconds until removed or the control
            // is collected.
            this.sendEmptyMessageDelayed(0, ctrl.progressiveHeight);
        }
    }
}
