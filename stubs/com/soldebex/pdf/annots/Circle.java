// Stands in for the PDF library's circle annotation (the library is not rebuilt here): a PDFBox circle.
package com.soldebex.pdf.annots;

import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.Rect;

import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationCircle;

public class Circle extends Markup {
	Circle(Rect r) {
		super(new PDAnnotationCircle(), r);
	}

	public static Circle create(PDFDoc doc, Rect pos) {
		return new Circle(pos);
	}
}
