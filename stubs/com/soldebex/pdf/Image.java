// Stands in for the PDF library's image (the library is not rebuilt here): a PDFBox image XObject made from a Bitmap.
package com.soldebex.pdf;

import android.graphics.Bitmap;

import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.awt.image.BufferedImage;
import java.io.IOException;

public class Image {
	final PDImageXObject pd;

	private Image(PDImageXObject pd) {
		this.pd = pd;
	}

	public static Image create(PDFDoc doc, Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] px = new int[w * h];
		bitmap.getPixels(px, 0, w, 0, 0, w, h);
		BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		bi.setRGB(0, 0, w, h, px, 0, w);
		try {
			return new Image(LosslessFactory.createFromImage(doc.pd(), bi));
		} catch (IOException e) {
			throw PDFDoc.fail("Image.create", e);
		}
	}
}
