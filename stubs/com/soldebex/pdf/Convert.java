// Stands in for the PDF library's converter (the library is not rebuilt here). Non-PDF formats are not converted
// by the renderer stand-in (PDFBox reads PDF only), so this says so.
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;
import com.soldebex.filters.Filter;

public class Convert {
	public static DocumentConversion universalConversion(String path, ConversionOptions options) {
		throw new PDFNetException("", 0, "Convert", "universalConversion", "only PDF documents can be opened: " + path);
	}

	public static DocumentConversion universalConversion(Filter filter, ConversionOptions options) {
		throw new PDFNetException("", 0, "Convert", "universalConversion", "only PDF documents can be opened");
	}
}
