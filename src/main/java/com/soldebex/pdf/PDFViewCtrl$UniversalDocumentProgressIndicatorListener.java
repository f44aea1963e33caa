package com.soldebex.pdf;

/** 
	* Defines a listener interface for the progress indicator view.
	*/
public interface PDFViewCtrl$UniversalDocumentProgressIndicatorListener
{
	/**
	* Called when the progress indicator should be added.
	*/
	void onAddProgressIndicator();

	/**
	* Called when the progress indicator should be removed.
	*/
	void onRemoveProgressIndicator();

	/**
	* Called when the spinner and content pending text should be made visible.
	*/
	void onShowContentPendingIndicator();

	/**
	* Called when the spinner and content pending text should be removed.
	*/
	void onRemoveContentPendingIndicator();

	/**
	* Called when progress indicator should be positioned relative to the
	* displayed page.
	*
	*@param screenRect The position of the progress indicator in screen coordinates.
	*/
	void onPositionProgressIndicatorPage(Rect screenRect);

	/**
	* Called when the visibility of the spinner and message changes
	*
	* @param visible Whether or not the spinner and message are visible.
	*/
	void onProgressIndicatorPageVisibilityChanged(boolean visible);
}
