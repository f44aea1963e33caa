// Stands in for the PDF library's colour point (the library is not rebuilt here): RGB components 0..1.
package com.soldebex.pdf;

import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;

public class ColorPt {
	final double r, g, b;

	public ColorPt(double r, double g, double b) {
		this.r = r; this.g = g; this.b = b;
	}

	public ColorPt(long h) {
		ColorPt c = (ColorPt) Handles.get(h);
		r = c == null ? 0 : c.r; g = c == null ? 0 : c.g; b = c == null ? 0 : c.b;
	}

	public long __GetHandle() {
		return Handles.id(this);
	}

	public PDColor toPD() {
		return new PDColor(new float[]{(float) r, (float) g, (float) b}, PDDeviceRGB.INSTANCE);
	}
}
