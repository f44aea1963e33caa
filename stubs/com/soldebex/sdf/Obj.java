// Stands in for the PDF library's low-level object (the library is not rebuilt here): hands on to a PDFBox COS object.
package com.soldebex.sdf;

import com.soldebex.pdf.Handles;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;

public class Obj {
	private final COSBase cos;

	public Obj(COSBase cos) {
		this.cos = cos;
	}

	public COSBase cos() {
		return cos;
	}

	public long __GetHandle() {
		return Handles.id(cos);
	}

	public Obj findObj(String key) {
		COSBase v = cos instanceof COSDictionary ? ((COSDictionary) cos).getDictionaryObject(key) : null;
		return v == null ? null : new Obj(v);
	}

	public String getAsPDFText() {
		return cos instanceof COSString ? ((COSString) cos).getString() : null;
	}

	public void putRect(String key, double x1, double y1, double x2, double y2) {
		COSArray a = new COSArray();
		for (double d : new double[]{x1, y1, x2, y2}) a.add(new COSFloat((float) d));
		((COSDictionary) cos).setItem(key, a);
	}

	public void putName(String key, String name) {
		((COSDictionary) cos).setItem(key, COSName.getPDFName(name));
	}
}
