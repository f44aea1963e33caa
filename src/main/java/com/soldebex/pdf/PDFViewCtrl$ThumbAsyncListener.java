package com.soldebex.pdf;

/**
 * Defines a listener interface for loading thumbnail events.
 */
public interface PDFViewCtrl$ThumbAsyncListener{
    /**
     * Notify of the receipt of a thumbnail
     *
     *@param pageNum The page number of the thumbnail that was received.
     *@param thumbData A buffer containing the thumbnail image pixel data.
     *@param thumbWidth The width of the thumbnail image.
     *@param thumbHeight The height of the thumbnail image.
     */
    void onThumbReceived(int pageNum, int[] thumbData, int thumbWidth, int thumbHeight);
};
