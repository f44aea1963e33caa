package com.soldebex.pdf;

/**
 * A listener that is notified when the {@link PDFViewCtrl} starts and finishes rendering.
 */
public interface PDFViewCtrl$RenderingListener {

    /**
     * This method is called when the {@link PDFViewCtrl} starts rendering.
     *
     * @see #onRenderingFinished()
     */
    void onRenderingStarted();

    /**
     * This method is called when the {@link PDFViewCtrl} has finished rendering.
     *
     * @see #onRenderingStarted()
     */
    void onRenderingFinished();
}
