// Stands in for the PDF library's content element (the library is not rebuilt here): an image placed by a matrix.
package com.soldebex.pdf;

import com.soldebex.common.Matrix2D;

public class Element {
	final Image image;
	final Matrix2D m;
	final GState gs = new GState();

	Element(Image image, Matrix2D m) {
		this.image = image;
		this.m = m;
	}

	/** The bounds of the unit square the matrix maps the image onto. */
	public Rect getBBox() {
		double[] xs = {m.h, m.a + m.h, m.c + m.h, m.a + m.c + m.h}, ys = {m.v, m.b + m.v, m.d + m.v, m.b + m.d + m.v};
		double x1 = xs[0], x2 = xs[0], y1 = ys[0], y2 = ys[0];
		for (int i = 1; i < 4; i++) {
			x1 = Math.min(x1, xs[i]); x2 = Math.max(x2, xs[i]); y1 = Math.min(y1, ys[i]); y2 = Math.max(y2, ys[i]);
		}
		return new Rect(x1, y1, x2, y2);
	}

	public GState getGState() {
		return gs;
	}
}
