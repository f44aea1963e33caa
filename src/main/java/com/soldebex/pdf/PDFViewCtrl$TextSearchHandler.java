package com.soldebex.pdf;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Vector;

final class PDFViewCtrl$TextSearchHandler extends Handler{
    private final WeakReference<PDFViewCtrl> ctrlRef;
    PDFViewCtrl$TextSearchHandler(PDFViewCtrl ctrl)
    {
        ctrlRef = new WeakReference<PDFViewCtrl>( ctrl );
    }

    @Override
    public final void handleMessage (Message msg)
    {
        PDFViewCtrl ctrl = ctrlRef.get();
        if (ctrl != null)
        {
            if (msg.obj instanceof Vector<?>)
            {
                @SuppressWarnings("unchecked")
                Vector<Object> v = (Vector<Object>)msg.obj;
                boolean foundStringFlag = (Boolean)v.elementAt(0);
                PDFViewCtrl$Selection selectionAfterSearch = (PDFViewCtrl$Selection) v.elementAt(1);

                // Decremented under the control's monitor; code that shares pendingSearchCount
                // needs the same lock.
                synchronized (ctrlRef.get()) {
                    ctrl.pendingSearchCount--;
                }

                // A result has arrived, so the search thread and progress updates are stopped.
                if (ctrl.searchThread != null)
                {
                    ctrl.searchThread.interrupt();
                }
                ctrl.searchProgressHandler.removeMessages(0);

                if (foundStringFlag)
                {
                    ctrl.selectWithSelection(selectionAfterSearch);

                    // Layout is recalculated only in non-continuous modes, before scrolling to the
                    // centered position.
                    if (!ctrl.isContinuousPagePresentationMode(ctrl.pagePresentationMode))
                    {
                        ctrl.recalculateLayout();
                    }
                    ctrl.scrollTo(ctrl.getCenteredX(), ctrl.getCenteredY());
                    ctrl.invalidate();
                    // Selection, scroll and redraw happen even without a listener.
                    if (ctrl.textSearchListener == null)
                    {
                        return;
                    }
                    ctrl.textSearchListener.onTextSearchEnd(PDFViewCtrl$TextSearchResult.FOUND);
                }
                else
                {
                    boolean cancelled = false;
                    boolean zoom_cancelled = false;
                    // This block locks the handler itself, not the control.
                    synchronized (this) {
                        if (ctrl.scrollPending) {
                            ctrl.setScrollPending(false);
                            cancelled = true;
                        }

                        if (ctrl.zoomAnimating) {
                            ctrl.setZoomAnimating(false);
                            zoom_cancelled = true;
                        }
                    }

                    if (ctrl.textSearchListener == null)
                    {
                        return;
                    }
                    // A pending scroll wins: if both scroll and zoom were active, the result is
                    // CANCELED.
                    if (cancelled) {
                        ctrl.textSearchListener.onTextSearchEnd(PDFViewCtrl$TextSearchResult.CANCELED);
                    } else if (zoom_cancelled){
                        ctrl.textSearchListener.onTextSearchEnd(PDFViewCtrl$TextSearchResult.INVALID_INPUT);
                    } else {
                        ctrl.textSearchListener.onTextSearchEnd(PDFViewCtrl$TextSearchResult.NOT_FOUND);
                    }
                }
            }
        }
    }

}
