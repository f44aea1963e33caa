package com.soldebex.pdf;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class PDFViewCtrl$DocumentLoadHandler extends Handler{
    private final WeakReference<PDFViewCtrl> ctrlRef;
    PDFViewCtrl$DocumentLoadHandler(PDFViewCtrl ctrl)
    {
        ctrlRef = new WeakReference<PDFViewCtrl>( ctrl );
    }

    @Override
    public final void handleMessage (Message msg)
    {
        PDFViewCtrl ctrl = ctrlRef.get();
        if (ctrl != null)
        {
            // documentLoadPending is cleared before listeners run, so each pending load notifies
            // once.
            if ( ctrl.documentLoadListeners != null && ctrl.documentLoadPending )
            {
                ctrl.setDocumentLoadState( false);

                for (  PDFViewCtrl$DocumentLoadListener dll :  ctrl.documentLoadListeners)
                {
                    dll.onDocumentLoaded ();
                }
            }

            // Runs on every message, even with no listeners or no pending load.
            ctrl.universalDocument.onDocumentLoaded();
        }
    }
}
