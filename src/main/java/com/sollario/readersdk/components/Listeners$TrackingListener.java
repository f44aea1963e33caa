package com.sollario.readersdk.components;

import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.InfinityReaderSection;
import com.sollario.readersdk.components.objects.Popover;
import com.sollario.readersdk.components.objects.SavedReaderPage;

import java.util.ArrayList;

/**
 * When added this listener will send back various tracking requests that an app would be expected to convert
 * and handle, for example converting a Share action request to a tracking call.
 */
public interface Listeners$TrackingListener {

    /**
     * Every method must be implemented, even ones an app does not track. An empty body is enough.
     */
    void openPagesBrowser();
    void openArchive();
    void openSavedContent();
    void downloadEdition(EditionStub edition);
    /**
     * Search reports the edition, the query text and whether it was global.
     */
    void search(EditionStub edition, String searchQuery, boolean isGlobal);
    void openSearch();
    void trackLoadEdition(EditionStub edition);
    void trackExternalLink(EditionStub edition, int readerPageNumber, String url);
    void trackCloseEdition(EditionStub edition);
    void share(EditionStub edition, String target);
    /**
     * touches is the only typed list here, an ArrayList<Float>.
     */
    void trackScaleChange(double scale, double xTranslation, double yTranslation,
    double reflectionX, double reflectionY,
    ArrayList<Float> touches);
    /**
     * Page changes are reported as a String, not a page number.
     */
    void trackPageChange(EditionStub edition, String s);
    void downloadPage(SavedReaderPage name);

    /**
     * Popover callbacks receive the section whose link was clicked, passed as linkClicked.
     */
    void trackArticlePopoverOpened(Popover popover, InfinityReaderSection linkClicked);
    void trackArticlePopoverClosed(Popover popover, InfinityReaderSection linkClicked);
    void trackArticleTextSizeChange(EditionStub edition, Popover popover, boolean resized);
    void shareArticle(EditionStub edition, Popover popover);
    void editionDownloaded(EditionStub edition);
}
