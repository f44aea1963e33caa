// Stands in for the PDF library's link annotation (the library is not rebuilt here): a PDFBox link.
package com.soldebex.pdf.annots;

import com.soldebex.pdf.Action;
import com.soldebex.pdf.Annot;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.Rect;

import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;

public class Link extends Annot {
	public static final int e_none = 0, e_invert = 1, e_outline = 2, e_push = 3;
	private static final String[] MODES = {PDAnnotationLink.HIGHLIGHT_MODE_NONE, PDAnnotationLink.HIGHLIGHT_MODE_INVERT,
			PDAnnotationLink.HIGHLIGHT_MODE_OUTLINE, PDAnnotationLink.HIGHLIGHT_MODE_PUSH};

	public Link(PDAnnotationLink pd) {
		super(pd);
	}

	public Link(Annot a) {
		super((PDAnnotationLink) a.pd());
	}

	public static Link create(PDFDoc doc, Rect pos, Action action) {
		PDAnnotationLink l = new PDAnnotationLink();
		l.setRectangle(Markup.toPD(pos));
		l.setAction(action.pd());
		return new Link(l);
	}

	public void setHighlightingMode(int mode) {
		((PDAnnotationLink) pd).setHighlightMode(MODES[mode]);
	}

	/** The link's action, or null. */
	public Action getAction() {
		return Action.wrap(((PDAnnotationLink) pd).getAction());
	}
}
