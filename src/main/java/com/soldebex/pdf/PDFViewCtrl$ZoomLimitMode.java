package com.soldebex.pdf;

/**
	These constants specify how the zoom scale is limited.
*/
public enum PDFViewCtrl$ZoomLimitMode
{
	/** Use absolute zoom limits in [pixels / points]. */
	ABSOLUTE(1),
	/** Base relative zoom limits on the page-fit mode. */
	RELATIVE(2),
	/** Use no zoom limits. */
	NONE(3);

	/**
	 * The constructor stores nothing, so constants compare by identity only.
	 */
	PDFViewCtrl$ZoomLimitMode(int t)
	{
	}
};
