// Stands in for the PDF library's annotation (the library is not rebuilt here): hands on to an Apache PDFBox
// PDAnnotation. The handle is that of the annotation's dictionary, so every wrapper of one annotation shares it.
package com.soldebex.pdf;

import com.soldebex.pdf.annots.Link;
import com.soldebex.sdf.Obj;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;

import java.io.IOException;

public class Annot {
	public final long handle;
	protected final PDAnnotation pd;

	public Annot(long h, Object owner) {
		this(create(Handles.get(h)));
	}

	protected Annot(PDAnnotation pd) {
		this.pd = pd;
		handle = pd == null ? 0 : Handles.id(pd.getCOSObject());
	}

	private static PDAnnotation create(Object cos) {
		try {
			return cos instanceof COSBase ? PDAnnotation.createAnnotation((COSBase) cos) : null;
		} catch (IOException e) {
			return null;
		}
	}

	public PDAnnotation pd() {
		return pd;
	}

	static Annot wrap(PDAnnotation a) {
		return a instanceof PDAnnotationLink ? new Link((PDAnnotationLink) a) : new Annot(a);
	}

	public static final int e_Link = 1;

	/** e_Link for a link; -1 for other kinds (the stand-in tells only links apart). */
	public int getType() {
		return pd instanceof PDAnnotationLink ? e_Link : -1;
	}

	public long __GetHandle() {
		return handle;
	}

	public Rect getRect() {
		org.apache.pdfbox.pdmodel.common.PDRectangle r = pd.getRectangle();
		return new Rect(r.getLowerLeftX(), r.getLowerLeftY(), r.getUpperRightX(), r.getUpperRightY());
	}

	public void setColor(ColorPt c, int comps) {
		pd.setColor(c.toPD());
	}

	public void setAppearance(Obj form) {
		if (form == null) return;
		PDAppearanceDictionary ap = new PDAppearanceDictionary();
		ap.setNormalAppearance(new PDAppearanceStream((COSStream) form.cos()));
		pd.setAppearance(ap);
	}

	public BorderStyle getBorderStyle() {
		COSDictionary bs = pd.getCOSObject().getCOSDictionary(COSName.BS);
		return new BorderStyle(bs == null ? 1 : bs.getFloat(COSName.W, 1));
	}

	public void setBorderStyle(BorderStyle bs) {
		COSDictionary d = new COSDictionary();
		d.setFloat(COSName.W, (float) bs.width);
		pd.getCOSObject().setItem(COSName.BS, d);
	}

	public static class BorderStyle {
		double width;

		BorderStyle(double width) {
			this.width = width;
		}

		public void setWidth(double width) {
			this.width = width;
		}
	}
}
