// Stands in for the PDF library's element builder (the library is not rebuilt here): builds image elements.
package com.soldebex.pdf;

import com.soldebex.common.Matrix2D;

public class ElementBuilder {
	public Element createImage(Image img, Matrix2D m) {
		return new Element(img, m);
	}

	public Element createImage(Image img, double x, double y, double width, double height) {
		return new Element(img, new Matrix2D(width, 0, 0, height, x, y));
	}

	public void destroy() {
	}
}
