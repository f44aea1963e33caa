// Stands in for the PDF library's square annotation (the library is not rebuilt here): a PDFBox square.
package com.soldebex.pdf.annots;

import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.Rect;

import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquare;

public class Square extends Markup {
	Square(Rect r) {
		super(new PDAnnotationSquare(), r);
	}

	public static Square create(PDFDoc doc, Rect pos) {
		return new Square(pos);
	}
}
