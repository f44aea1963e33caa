// Stands in for the PDF library's 2D affine matrix (the library is not rebuilt here).
package com.soldebex.common;

import com.soldebex.pdf.Handles;

public class Matrix2D {
	public double a = 1, b, c, d = 1, h, v;

	public Matrix2D() {
	}

	public Matrix2D(double a, double b, double c, double d, double h, double v) {
		this.a = a; this.b = b; this.c = c; this.d = d; this.h = h; this.v = v;
	}

	public static Matrix2D __Create(long handle) {
		return handle == 0 ? null : (Matrix2D) Handles.get(handle);
	}
}
