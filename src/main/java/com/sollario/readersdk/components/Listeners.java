/*
 * Nested interfaces define the SDK's callback contracts; the class holds no state and implements
 * none of them. They cover downloads, loading and parsing editions, reader gestures and page
 * changes, popovers, search, saved content and tracking events. Many payloads are untyped
 * ArrayLists, so receivers cast the elements themselves.
 */
package com.sollario.readersdk.components;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import com.android.volley.VolleyError;
import com.sollario.httputils.DownloaderException;
import com.sollario.readersdk.components.downloads.DownloadErrorHolder;
import com.sollario.readersdk.components.downloads.DownloadErrorHolder.DownloadError;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.InfinityReaderSection;
import com.sollario.readersdk.components.objects.Popover;
import com.sollario.readersdk.components.objects.ReaderAdvert;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.widgets.VolleyImageView;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Listener interfaces and their basic methods that can be set on this Reader SDK. These are overriden by
 * your application's implementation of the ReaderSDK
 */
@SuppressWarnings("UnusedDeclaration")
public class Listeners {

    /**
     * Success and failure are signalled with no payload.
     */
    public interface CompleteFailedListener {
    	void complete();
    	void failed();
    }

    public interface DeletedSavedContentListener {
    	/**
    	 * Passes the removed object together with its list position.
    	 */
    	void deleteItem(Object obj, int position);
    }

    public interface DownloadProgressListener {
    	/**
    	 * Both methods carry uniqueId, so one listener can follow several downloads.
    	 */
    	void downloadProgressUpdate(long length, int totalSize, String uniqueId);
    	void failed(long length, String reason, String uniqueId);
    }

    public interface EditionDownloadListener {
    	/**
    	 * Progress arrives boxed as an Integer, and failure carries the DownloaderException.
    	 */
    	void updateEditionProgress(Integer progress);
    	void editionDownloadFailed(DownloaderException e);
    	void editionDownloadFinished();
    }

    /**
     * Receives the edition once it has been loaded.
     */
    public interface EditionLoadedListener {
        void editionLoaded(EditionStub editionStub);
    }

    public interface EditionParserListener {
    	/**
    	 * The parameter is named edtions as declared and is untyped. scrollPosition comes with the
    	 * parsed list.
    	 */
    	void editionParsed(ArrayList edtions, int scrollPosition);
    	void editionParseFailed();
    }

    public interface EditionsDownloadListener {
    	void editionsDownloaded(ArrayList editions);
    	void editionsFailed();
    }

    public interface EditionsListener {
    	/**
    	 * All three events are keyed by the edition GUID string.
    	 */
    	void downloadStarted(String editionGuid);
    	void editionFinished(String editionGuid);
    	void editionDeleted(String editionGuid);
    }

    public interface GetPageLinksListener {
        void gotLinkObjects(ArrayList links);

    }

    public interface ManagedDownloadListener {

        /**
         * Each method receives an args array, which lets a receiver match callbacks to the request
         * that started them.
         */
        void downloadComplete(long download_id, String file_location, Object[] args);
        void progressUpdate(int progress, Object[] args);
        void downloadFailed(Object[] args, DownloaderException e);
    }

    public interface OnReaderSingleTapListener {
    	void onReaderSingleTap(MotionEvent event);
    }

    public interface OverlayListener {
    	void showOverlay();
    	void hideOverlay();
    }

    public interface PDFChangeListener {
    	void moved();
    	/**
    	 * onMove returns a boolean, unlike moved, so an implementation's return value is passed
    	 * back to the caller.
    	 */
    	boolean onMove();
    	void tapped();

    	void scaleBegin();
    	void scaleChange();
    }

    public interface PageChangeListener {
    	/**
    	 * An advert object comes with each page change.
    	 */
    	void pageChangedTo(int pagePosition, ReaderAdvert advert);
    }

    public interface PhotoVideoSpinnerDisplayListener {
    	void showSpinner();
    	void hideSpinner();
    	/**
    	 * Errors use the nested DownloadErrorHolder.DownloadError type.
    	 */
    	void downloadError(DownloadErrorHolder.DownloadError downloadError);
    }

    /**
     * Callback when a link from the Popover is clicked - the URL is passed back to the receiver class for
     * resolution.
     *
     */
    public interface PopoverLinkInterface {
        void linkClicked(String s);
    }

    public interface PopoverLoadedListener {
        /**
         * Passes the loaded popover and the position of the section it belongs to.
         */
        void loaded(Popover popover, int sectionPosition);
    }

    public interface ProgressListener {
        void finished();
        /**
         * The method is spelled interupted as declared, so implementations must override that
         * exact name.
         */
        void interupted();
        void updateProgress(Integer progress);
    }

    public interface ProgressiveDownloadListener {

        void progressiveDownloadComplete();
        void progressiveDownloadUpdate(int progress);
        /**
         * Capitalised as declared, so implementations must use ProgressiveDownloadFailed exactly.
         */
        void ProgressiveDownloadFailed();

    }

    /**
     * Extendable interface
     */
    public interface ReaderAdvertInterface {
        /* Generic abstraction for use with adverts */
        public ReaderAdvert[] getAdverts();
    }

    public interface ReaderConnectionChecker {
    	void isConnected();
    	void isDisconnected();
    }

    public interface RegFinishedListener {
        /**
         * Success delivers a JSONObject and failure delivers the VolleyError.
         */
        void onFinished(JSONObject jsonObject);
        void onErrored(VolleyError error);
    }

    public interface RenderingFinishedListener {
    	void renderingFinished();

    }

    public interface ResponseObserver {
    	/**
    	 * Both methods pass the VolleyImageView, so one observer can serve several views.
    	 */
    	public void onError(VolleyImageView volleyImageView, VolleyError e);
    	public void onSuccess(VolleyImageView volleyImageView, Bitmap callerImageBitmap);
    }

    public interface SavedContentListener {
    	void savedPagesChanged();
    	void savedEditionsChanged();
    }

    public interface ScaleChangeListener {
    	void scaledChanged(double scale);
    }

    public interface SearchUpdateListener {
    	/**
    	 * isPrimarySearch marks whether the results belong to the primary search.
    	 */
    	public void searchResultsChanged(ArrayList results, boolean isPrimarySearch);
    	public void searchQueryChanged(String filterText);
    }

    public interface ThumbClickListener {
    	/**
    	 * Two page numbers are passed, one for the page and one for the thumbnail.
    	 */
    	void pageClicked(int pageNum, int pageNumThumb);
    }

    /**
     * When added this listener will send back various tracking requests that an app would be expected to convert
     * and handle, for example converting a Share action request to a tracking call.
     */
    public interface TrackingListener {

        /**
         * The four open* methods take no arguments, while most of the others take the current
         * EditionStub.
         */
        void openPagesBrowser();
        void openArchive();
        void openSavedContent();
        void downloadEdition(EditionStub edition);
        /**
         * isGlobal marks a search that reaches beyond the given edition.
         */
        void search(EditionStub edition, String searchQuery, boolean isGlobal);
        void openSearch();
        void trackLoadEdition(EditionStub edition);
        void trackExternalLink(EditionStub edition, int readerPageNumber, String url);
        void trackCloseEdition(EditionStub edition);
        void share(EditionStub edition, String target);
        /**
         * touches is a plain list (the page's atex objects are passed).
         */
        void trackScaleChange(double scale, double xTranslation, double yTranslation,
        double reflectionX, double reflectionY,
        ArrayList touches);
        /**
         * The page change is reported as a string rather than a number.
         */
        void trackPageChange(EditionStub edition, String s);
        void downloadPage(SavedReaderPage name);

        /**
         * The parameter named linkClicked is an InfinityReaderSection.
         */
        void trackArticlePopoverOpened(Popover popover, InfinityReaderSection linkClicked);
        void trackArticlePopoverClosed(Popover popover, InfinityReaderSection linkClicked);
        void trackArticleTextSizeChange(EditionStub edition, Popover popover, boolean resized);
        void shareArticle(EditionStub edition, Popover popover);
        void editionDownloaded(EditionStub edition);
    }

    public interface UriClickHandler {
        public void handleUri(String uri);
    }
}
