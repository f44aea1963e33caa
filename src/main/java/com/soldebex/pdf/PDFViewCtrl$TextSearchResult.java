package com.soldebex.pdf;

/**
 * This enum specifies the possible search results from a text search.
 */
public enum PDFViewCtrl$TextSearchResult {
    /**
     * This object wasn't found.
     */
    NOT_FOUND (0),
    /**
     * The object was found successfully.
     */
    FOUND (1),
    /**
     * The search was cancelled before finishing its task.
     */
    CANCELED (-1),
    /**
     * The text search was not performed because the input is invalid.
     */
    INVALID_INPUT (2);

    /**
     * The number given to each constant is not stored; compare results by constant.
     */
    PDFViewCtrl$TextSearchResult(int i) {
    }
}
