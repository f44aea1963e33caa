// Stands in for the PDF library's page (the library is not rebuilt here): hands on to an Apache PDFBox PDPage.
// Annotations pushed back are written into the PDFBox page, so drawing and hit-testing see them.
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Page {
	public static final int e_media = 0, e_crop = 1, e_bleed = 2, e_trim = 3, e_art = 4;

	final PDFDoc doc;
	final PDPage pd;

	Page(PDFDoc doc, PDPage pd) {
		this.doc = doc;
		this.pd = pd;
	}

	public Rect getBox(int type) {
		PDRectangle r;
		switch (type) {
			case e_media: r = pd.getMediaBox(); break;
			case e_bleed: r = pd.getBleedBox(); break;
			case e_trim: r = pd.getTrimBox(); break;
			case e_art: r = pd.getArtBox(); break;
			default: r = pd.getCropBox();
		}
		return new Rect(r.getLowerLeftX(), r.getLowerLeftY(), r.getUpperRightX(), r.getUpperRightY());
	}

	public Rect getCropBox() {
		return getBox(e_crop);
	}

	/** 0..3 for 0, 90, 180 and 270 degrees. */
	public int getRotation() {
		return ((pd.getRotation() / 90) % 4 + 4) % 4;
	}

	/** Width of the crop box as shown, that is after the page rotation. */
	public double getPageWidth() {
		PDRectangle r = pd.getCropBox();
		return getRotation() % 2 == 0 ? r.getWidth() : r.getHeight();
	}

	public double getPageHeight() {
		PDRectangle r = pd.getCropBox();
		return getRotation() % 2 == 0 ? r.getHeight() : r.getWidth();
	}

	public void annotPushBack(Annot annot) {
		try {
			List<PDAnnotation> list = new ArrayList<>(pd.getAnnotations());
			list.add(annot.pd);
			annot.pd.setPage(pd);
			pd.setAnnotations(list);
		} catch (IOException e) {
			throw new PDFNetException("", 0, "Page", "annotPushBack", e.getMessage());
		}
	}

	/** The page's annotations, topmost last. */
	List<Annot> getAnnots() {
		List<Annot> out = new ArrayList<>();
		try {
			for (PDAnnotation a : pd.getAnnotations()) out.add(Annot.wrap(a));
		} catch (IOException e) {
			throw new PDFNetException("", 0, "Page", "getAnnots", e.getMessage());
		}
		return out;
	}
}
