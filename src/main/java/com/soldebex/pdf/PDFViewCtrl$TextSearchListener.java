package com.soldebex.pdf;

/**
 * Listener for text search events.
 */
public interface PDFViewCtrl$TextSearchListener {

    /**
     * Callback for when text search has started.
     */
    void onTextSearchStart();

    /**
     * Callback for text search progress.
     *
     * @param progress an integer representing the progress of the search.
     */
    void onTextSearchProgress(int progress);

    /**
     * Callback when text search ends.
     *
     * @param result a value from {@link PDFViewCtrl$TextSearchResult} indicating the text search result.
     */
    void onTextSearchEnd(PDFViewCtrl$TextSearchResult result);

}
