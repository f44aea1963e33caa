package com.soldebex.pdf;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.soldebex.common.PDFNetException;

import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 * Dispatches download and conversion events from a six-element Vector: state code, document id,
 * page number, downloaded-page value, info text and session id.
 */
final class PDFViewCtrl$DownloadEventHandler extends Handler{
    private final WeakReference<PDFViewCtrl> ctrlRef;
    PDFViewCtrl$DownloadEventHandler(PDFViewCtrl ctrl)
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
                PDFViewCtrl$DownloadState ds = PDFViewCtrl$DownloadState.valueOf(((Integer)v.elementAt(0)).intValue());
                Long docID = ( Long)v.elementAt(1);
                Integer intPageNum = (Integer)v.elementAt(2);
                Integer intNumDownloadedPages = (Integer)v.elementAt(3);
                String info = (String)v.elementAt(4);
                int sessionId = (Integer)v.elementAt(5);

                // Drops events from an earlier session so a replaced document ignores late events.
                if (sessionId != ctrl.universalDocSequence) {
                    Log.i("UNIVERSAL", "Got Event for conversion but sequence number doesn't match");
                    return;
                }

                // FAILED passes for any document id; every other state must match the current
                // document.
                if ( ds != PDFViewCtrl$DownloadState.FAILED && ! ctrl.isCorrectDoc (docID))  return;

                // With a converter, pages go to the universal document; otherwise the control
                // counts them itself.
                if ( ds == PDFViewCtrl$DownloadState.PAGE)
                {
                    if ( ctrl.universalDocument.converter !=  null )
                    {
                        ctrl.universalDocument.onPageDownloaded(docID,
                                intPageNum,
                                intNumDownloadedPages,
                                info);
                        // Processing waits while the view is busy or the user is interacting.
                        if (!ctrl.viewState.busy && !ctrl.interacting)
                        {
                            ctrl.universalDocument.processPages();
                        }
                    }
                    else
                    {
                        ctrl.downloadedPageCount ++;
                        // Clamps the count: a sixth PAGE event on a 5-page document still reports
                        // 5.
                        if (ctrl.downloadedPageCount > ctrl.totalPageCount)
                        {
                            ctrl.downloadedPageCount = ctrl.totalPageCount;
                        }
                        ctrl.updateDownloadedPage(docID,
                                intPageNum,
                                intNumDownloadedPages);
                        ctrl.onDownloadPageDone();
                    }
                }
                else if ( ds == PDFViewCtrl$DownloadState.THUMB)
                {
                    ctrl.receiveThumb(docID,
                            intPageNum,
                            intNumDownloadedPages);
                }
                else if ( ds == PDFViewCtrl$DownloadState.OUTLINE)
                {
                    ctrl.receiveOutline (docID);
                }
                else if ( ds == PDFViewCtrl$DownloadState.FINISHED)
                {
                    if ( ctrl.universalDocument.converter !=  null)
                    {
                        // Stored even when finishing waits, so the finished id is kept.
                        ctrl.universalDocument.finishedDocId = docID;
                        if (!ctrl.viewState.busy && !ctrl.interacting)
                        {
                            ctrl.universalDocument.onConversionFinished();
                        }
                    }
                    else
                    {
                        ctrl.finishDownload (docID);
                    }
                }
                else if ( ds == PDFViewCtrl$DownloadState.FAILED)
                {
                    // Without a converter, FAILED only ends the download state and notifies
                    // download listeners below.
                    if ( ctrl.universalDocument.converter !=  null )
                    {
                        ctrl.universalDocument.onConversionFailed();

                        if (ctrl.universalDocConversionListeners != null)
                        {
                            for (PDFViewCtrl$UniversalDocumentConversionListener udcl : ctrl.universalDocConversionListeners)
                            {
                                // A conversion failure reports page index 0.
                                udcl.onConversionEvent(PDFViewCtrl$ConversionState.FAILED, 0);
                            }
                        }
                    }
                }
                else if ( ds == PDFViewCtrl$DownloadState.OPENED)
                {
                    ctrl.documentOpened (docID);
                    // A failed initDocument is only logged; handling continues.
                    try {
                        ctrl.initDocument(docID);
                    }
                    catch (PDFNetException e)
                    {
                        e.printStackTrace();
                    }
                }
                // Both FINISHED and FAILED end the download state.
                if (ds == PDFViewCtrl$DownloadState.FINISHED || ds == PDFViewCtrl$DownloadState.FAILED)
                {
                    ctrl.updateDownloadState(false);
                }
                if (ctrl.universalDocument.converter ==  null)
                {
                    // OPENED and any other state are not forwarded to download listeners or the
                    // tool manager.
                    if (
                            ds == PDFViewCtrl$DownloadState.PAGE
                                    || ds == PDFViewCtrl$DownloadState.FINISHED
                                    || ds == PDFViewCtrl$DownloadState.NAMED_DESTS
                                    || ds == PDFViewCtrl$DownloadState.THUMB
                                    || ds == PDFViewCtrl$DownloadState.OUTLINE
                                    || ds == PDFViewCtrl$DownloadState.FAILED)
                    {
                        if (ctrl.documentDownloadListeners != null)
                        {
                            for (PDFViewCtrl$DocumentDownloadListener ddl: ctrl.documentDownloadListeners)
                            {
                                ddl.onDownloadEvent(
                                        ds,
                                        intPageNum,
                                        ctrl.downloadedPageCount,
                                        ctrl.totalPageCount,
                                        info);
                            }
                        }
                        if (ctrl.toolManager != null)
                        {
                            ctrl.toolManager.onDocumentDownloadEvent(
                                    ds,
                                    intPageNum,
                                    ctrl.downloadedPageCount,
                                    ctrl.totalPageCount,
                                    info);
                        }
                    }
                    // Coalesces updates: at most one message is queued, sent 200 ms after the
                    // first event of a burst.
                    if (!ctrl.downloadUpdateHandler.hasMessages(0))
                    {
                        ctrl.downloadUpdateHandler.sendEmptyMessageDelayed(0, 200);
                    }
                }
            }
        }
    }
}
