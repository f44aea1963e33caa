// Stands in for the PDF library's graphics state (the library is not rebuilt here): the fill opacity of an element.
package com.soldebex.pdf;

public class GState {
	float fillOpacity = 1;

	public void setFillOpacity(float opacity) {
		fillOpacity = opacity;
	}
}
