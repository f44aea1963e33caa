// Stands in for the PDF library's rubber-stamp annotation (the library is not rebuilt here): a PDFBox stamp.
package com.soldebex.pdf.annots;

import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.Rect;

import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationRubberStamp;

public class RubberStamp extends Markup {
	RubberStamp(Rect r) {
		super(new PDAnnotationRubberStamp(), r);
	}

	public static RubberStamp create(PDFDoc doc, Rect pos) {
		return new RubberStamp(pos);
	}
}
