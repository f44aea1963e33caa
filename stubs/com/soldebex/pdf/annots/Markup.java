// Stands in for the PDF library's markup annotation (the library is not rebuilt here): hands on to PDFBox.
package com.soldebex.pdf.annots;

import com.soldebex.pdf.Annot;
import com.soldebex.pdf.ColorPt;
import com.soldebex.pdf.Rect;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationMarkup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquareCircle;

public class Markup extends Annot {
	protected Markup(PDAnnotation pd, Rect r) {
		super(pd);
		pd.setRectangle(toPD(r));
	}

	static PDRectangle toPD(Rect r) {
		float x = (float) Math.min(r.getX1(), r.getX2()), y = (float) Math.min(r.getY1(), r.getY2());
		return new PDRectangle(x, y, (float) r.getWidth(), (float) r.getHeight());
	}

	public void setInteriorColor(ColorPt c, int comps) {
		if (pd instanceof PDAnnotationSquareCircle) ((PDAnnotationSquareCircle) pd).setInteriorColor(c.toPD());
	}

	public void setOpacity(double opacity) {
		((PDAnnotationMarkup) pd).setConstantOpacity((float) opacity);
	}
}
