/*
 * Fetches two feeds for one edition in turn and turns them into an asset list and a per-page map
 * of popover URLs, then reports complete or failed through mSuccessListener. The caller sets
 * context, editionGuid and mSuccessListener, then calls downloadPopovers. Its handler parses the
 * asset feed, which starts the popover-list download, whose handler builds popoverList. Both
 * stages share mDownloadUrl, mListener and mDownloader, and each stage overwrites the previous
 * stage's values before doDownload runs. Failures other than BADDOWNLOAD_NOCACHE go back to the
 * retriever through fileDidNotParse instead of to the listener.
 */
package com.sollario.readersdk.components.downloads;

import android.content.Context;
import android.util.SparseArray;

import com.sollario.httputils.DownloaderException;
import com.sollario.httputils.PS_HttpRetrieverV25;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.downloads.parsers.PopoverListParser;
import com.sollario.readersdk.components.downloads.parsers.PopoverParser;
import com.sollario.readersdk.components.objects.PopoverStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.utils.StaticUtils;

import java.util.ArrayList;

public class PopoverDownloader {

    public static final String TAG = "PopoverDownloader";

    protected String mDownloadUrl;
    protected PS_HttpRetrieverV25 mDownloader;
    protected PS_HttpRetrieverV25.HttpRetrieverListenerV25 mListener;
    protected boolean isCancelled = false;
    /**
     * Maps a parent page number to an ArrayList of popover URL strings for that page; it stays
     * null until a non-empty list parses.
     */
    public SparseArray popoverList;
    /**
     * Holds the last non-empty list from PopoverParser; an empty or null result leaves the
     * previous value.
     */
    public ArrayList assetsList;
    public Listeners.CompleteFailedListener mSuccessListener;

    public String editionGuid, publicationGuid, folderPath;
    public Context context;

    /**
     * Wall-clock milliseconds at which downloadPopovers started.
     */
    protected long timeStamp;

    /**
     * Clearing context makes any later downloadPopovers call do nothing, because that method
     * requires a context.
     */
    public void cancel() {
        isCancelled = true;
        context = null;
    }

    /**
     * When online with no stored copy of this feed the four-argument constructor is used; the same
     * six-argument form is used both when a stored copy exists and when offline. It uses whatever
     * mDownloadUrl and mListener the calling stage set last, and an exception is only printed, so
     * no listener callback fires.
     */
    protected void doDownload() {
        try {
            if (StaticUtils.isConnected(context)) {
                if (ReaderManager.editionFeedFileExists(mDownloadUrl, editionGuid, publicationGuid)) {
                    mDownloader = new PS_HttpRetrieverV25(context, mDownloadUrl, "feeds", true, true, true, mListener);
                } else {
                    mDownloader = new PS_HttpRetrieverV25(context, mDownloadUrl, "feeds", true, mListener);
                }
            } else {
                mDownloader = new PS_HttpRetrieverV25(context, mDownloadUrl, "feeds", true, true, true, mListener);
            }
            mDownloader.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second stage, started only from parseAssetList: builds the popover-list URL from dns_root
     * plus urls_readerPopovers with the edition GUID substituted, and hands the result to
     * parsePopoverList.
     */
    protected void downloadPopoverContents() {
        try {
            mDownloadUrl = context.getString(R.string.dns_root) + context.getString(R.string.urls_readerPopovers);
            mDownloadUrl = mDownloadUrl.replace("{EDITION_GUID}", editionGuid);
            mListener = new PS_HttpRetrieverV25.HttpRetrieverListenerV25() {
                @Override
                public void cancelled() {
                    //Nothing to do on cancel
                }

                @Override
                public void failed(DownloaderException e) {
                    try {
                        // For BADDOWNLOAD_NOCACHE the caller is told about the failure. Other
                        // errors go back to the retriever through fileDidNotParse, and mDownloader
                        // is cleared so the later parse step skips fileParsedCorrectly.
                        if (!(e.error().equals(DownloaderException.ERROR.BADDOWNLOAD_NOCACHE))) {
                            //Failed to download check if we have cached file else its bad
                            if (mDownloader != null && context != null) {
                                mDownloader.fileDidNotParse(context, mDownloadUrl, "feeds", false, true, false);
                                mDownloader = null;
                            }
                        } else {
                            if (mSuccessListener != null) {
                                //Failed and no cache
                                mSuccessListener.failed();
                            }
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();

                    }
                }

                @Override
                public void finished(String result, boolean fromFile) {
                    parsePopoverList(result, fromFile);
                }
            };
            doDownload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First stage and the public entry point; it does nothing while context is null.
     * String.replace swaps every {EDITION_GUID} in the path, so editionGuid abc turns each one
     * into abc.
     */
    public void downloadPopovers() {
        if (context != null) {
            timeStamp = System.currentTimeMillis();
            mDownloadUrl = context.getString(R.string.dns_root) + context.getString(R.string.urls_readerPopover_assets);
            mDownloadUrl = mDownloadUrl.replace("{EDITION_GUID}", editionGuid);

            mListener = new PS_HttpRetrieverV25.HttpRetrieverListenerV25() {
                @Override
                public void cancelled() {
                    //Nothing to do on cancel
                }

                @Override
                public void failed(DownloaderException e) {
                    try {
                        // Same handling as the contents stage, except that context is not checked
                        // for null before fileDidNotParse.
                        if (!(e.error().equals(DownloaderException.ERROR.BADDOWNLOAD_NOCACHE))) {
                            //Failed to download check if we have cached file else its bad
                            if (mDownloader != null) {
                                mDownloader.fileDidNotParse(context, mDownloadUrl, "feeds", false, true, false);
                                mDownloader = null;
                            }
                        } else {
                            if (mSuccessListener != null) {
                                //Failed and no cache
                                mSuccessListener.failed();
                            }
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }

                @Override
                public void finished(String result, boolean fromFile) {
                    parseAssetList(result, fromFile);
                }
            };
            doDownload();
        }
    }

    /**
     * The retriever is told the feed parsed correctly only for a non-empty list, but the second
     * stage starts whenever no exception occurs, so an empty asset feed still leads on to the
     * popover download.
     */
    protected void parseAssetList(String assets, boolean fromDisk) {
        try {
            //Parse File
            ArrayList assetsListNew = PopoverParser.parseAssetsList(assets);
            if (assetsListNew != null && assetsListNew.size() > 0) {
                if (mDownloader != null && context != null) {
                    mDownloader.fileParsedCorrectly(context, mDownloadUrl, "feeds", fromDisk);
                    mDownloader = null;
                }
                assetsList = assetsListNew;
            }
            downloadPopoverContents();

        } catch (Exception e) {
            e.printStackTrace();
            if (mSuccessListener != null)
                mSuccessListener.failed();
        }
    }

    /**
     * Only a null list from the parser or an exception reports failure; an empty list reports
     * complete.
     */
    protected void parsePopoverList(String mapping, boolean fromDisk) {
        try {
            //Parse popover list
            ArrayList<PopoverStub> popoverListNew = PopoverListParser.parsePopoverList(mapping);

            if (popoverListNew != null) {
                if (mDownloader != null) {
                    mDownloader.fileParsedCorrectly(context, mDownloadUrl, "feeds", fromDisk);
                    mDownloader = null;
                }
                // A list that parsed but is empty keeps popoverList's old value.
                if (popoverListNew.size() > 0) {
                    popoverList = new SparseArray();
                    for (PopoverStub next : popoverListNew) {
                        if (next != null) {
                            // Stubs that share a page number append to the same list, so pages 3,
                            // 3 and 5 with URLs a, b and c give {3: [a, b], 5: [c]}; null stubs
                            // are skipped.
                            ArrayList temp = (ArrayList) popoverList.get(next.parentPageNumber);
                            if (temp == null) {
                                temp = new ArrayList();
                            }
                            temp.add(next.url);
                            // Trimming after each add keeps every list's capacity equal to its
                            // size.
                            temp.trimToSize();
                            popoverList.put(next.parentPageNumber, temp);
                        }
                    }
                }
                if (mSuccessListener != null) {
                    mSuccessListener.complete();
                }
            } else {
                if (mSuccessListener != null) {
                    //Parse failed
                    mSuccessListener.failed();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mSuccessListener != null)
                mSuccessListener.failed();
        }
    }
}
