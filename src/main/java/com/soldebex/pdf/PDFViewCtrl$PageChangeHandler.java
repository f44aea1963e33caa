package com.soldebex.pdf;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Turns page-change messages into BEGIN, ONGOING and END listener callbacks.
 */
final class PDFViewCtrl$PageChangeHandler extends Handler{
    private final WeakReference<PDFViewCtrl> ctrlRef;

    PDFViewCtrl$PageChangeHandler(PDFViewCtrl ctrl)
    {
        ctrlRef = new WeakReference<PDFViewCtrl>( ctrl );
    }

    @Override
    public final void handleMessage (Message msg)
    {
        PDFViewCtrl ctrl = ctrlRef.get();
        if (ctrl != null && ctrl.pageChangeListeners != null)
        {
            ctrl.curPage = ctrl.getCurrentPage();
            // Runs only if the page changed or BEGIN or END is pending. SILENT or ONGOING with an
            // unchanged page does nothing.
            if (ctrl.prevPage != ctrl.curPage ||
                    ctrl.pageChangeState == PDFViewCtrl$PageChangeState.BEGIN ||
                    ctrl.pageChangeState == PDFViewCtrl$PageChangeState.END)
            {
                // A page change seen while SILENT reports END at once, with no BEGIN or ONGOING.
                if ( ctrl.prevPage != ctrl.curPage &&
                        ctrl.pageChangeState == PDFViewCtrl$PageChangeState.SILENT)
                {
                    ctrl.pageChangeState = PDFViewCtrl$PageChangeState.END;
                }

                // prevPage is updated before listeners run, so a repeat message for the same page
                // is ignored.
                int old_page = ctrl.prevPage;
                ctrl.prevPage = ctrl.curPage;
                if (ctrl.pageChangeState == PDFViewCtrl$PageChangeState.BEGIN)
                {
                    for(PDFViewCtrl$PageChangeListener pcl : ctrl.pageChangeListeners)
                    {
                        // BEGIN reports the old page as both values: starting on page 4 gives (4,
                        // 4, BEGIN).
                        pcl.onPageChange(old_page,
                                old_page,
                                PDFViewCtrl$PageChangeState.BEGIN);
                    }
                    ctrl.pageChangeState = PDFViewCtrl$PageChangeState.ONGOING;
                }
                else if (ctrl.pageChangeState == PDFViewCtrl$PageChangeState.ONGOING)
                {
                    for (PDFViewCtrl$PageChangeListener pcl  : ctrl.pageChangeListeners)
                    {
                        pcl.onPageChange(old_page,
                                ctrl.curPage,
                                PDFViewCtrl$PageChangeState.ONGOING);
                    }
                }
                else if (ctrl.pageChangeState == PDFViewCtrl$PageChangeState.END)
                {
                    // State is reset before listeners run, so a listener that starts a new change
                    // sees SILENT.
                    ctrl.pageChangeState = PDFViewCtrl$PageChangeState.SILENT;
                    for (PDFViewCtrl$PageChangeListener pcl : ctrl.pageChangeListeners)
                    {
                        pcl.onPageChange(ctrl.curPage,
                                ctrl.curPage,
                                PDFViewCtrl$PageChangeState.END);
                    }
                }
            }
        }
    }
}
