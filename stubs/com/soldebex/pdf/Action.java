// Stands in for the PDF library's action (the library is not rebuilt here): hands on to a PDFBox action
// dictionary. Types are numbered in the order of the PDF specification's action table.
package com.soldebex.pdf;

import com.soldebex.sdf.Obj;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionFactory;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;

import java.util.Arrays;
import java.util.List;

public class Action {
	public static final int e_GoTo = 0, e_GoToR = 1, e_GoToE = 2, e_Launch = 3, e_Thread = 4, e_URI = 5, e_Sound = 6,
			e_Movie = 7, e_Hide = 8, e_Named = 9, e_SubmitForm = 10, e_ResetForm = 11, e_ImportData = 12,
			e_JavaScript = 13, e_SetOCGState = 14, e_Rendition = 15, e_Trans = 16, e_GoTo3DView = 17, e_Unknown = 18;
	private static final List<String> TYPES = Arrays.asList("GoTo", "GoToR", "GoToE", "Launch", "Thread", "URI",
			"Sound", "Movie", "Hide", "Named", "SubmitForm", "ResetForm", "ImportData", "JavaScript", "SetOCGState",
			"Rendition", "Trans", "GoTo3DView");

	final COSDictionary dict;

	public Action(Obj o) {
		dict = (COSDictionary) o.cos();
	}

	public Action(long h, Object owner) {
		dict = (COSDictionary) Handles.get(h);
	}

	Action(COSDictionary dict) {
		this.dict = dict;
	}

	public static Action wrap(PDAction a) {
		return a == null ? null : new Action(a.getCOSObject());
	}

	public static Action createURI(PDFDoc doc, String uri) {
		PDActionURI a = new PDActionURI();
		a.setURI(uri);
		return new Action(a.getCOSObject());
	}

	public PDAction pd() {
		return PDActionFactory.createAction(dict);
	}

	public int getType() {
		int t = TYPES.indexOf(dict.getNameAsString(COSName.S));
		return t < 0 ? e_Unknown : t;
	}

	public Obj GetNext() {
		COSBase next = dict.getDictionaryObject(COSName.NEXT);
		if (next instanceof COSArray) next = ((COSArray) next).size() > 0 ? ((COSArray) next).getObject(0) : null;
		return next == null ? null : new Obj(next);
	}

	public Obj getSDFObj() {
		return new Obj(dict);
	}

	public long __GetHandle() {
		return Handles.id(dict);
	}
}
