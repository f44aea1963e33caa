package com.soldebex.pdf;

/**
	* Defines a listener interface for document conversion.
	*/
public interface PDFViewCtrl$UniversalDocumentConversionListener
{
	/**
	* Describes events in the document conversion process.
	*
	* @param conversionState Describes the current state of the conversion.
	* @param pageIndex The page index the event refers to.
	*/
	void onConversionEvent(PDFViewCtrl$ConversionState conversionState, int pageIndex);
}
