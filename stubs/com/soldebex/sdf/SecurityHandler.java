// Stands in for the PDF library's security handler (the library is not rebuilt here): the permissions of an
// encrypted document that PDFBox has opened.
package com.soldebex.sdf;

import org.apache.pdfbox.pdmodel.encryption.AccessPermission;

public class SecurityHandler {
	public static final int e_owner = 1, e_doc_open = 2, e_doc_modify = 3, e_print = 4;
	private final AccessPermission ap;

	public SecurityHandler(AccessPermission ap) {
		this.ap = ap;
	}

	public boolean getPermission(int p) {
		switch (p) {
			case e_owner: return ap.isOwnerPermission();
			case e_doc_open: return true;
			case e_doc_modify: return ap.canModify();
			case e_print: return ap.canPrint();
			default: return ap.isOwnerPermission();
		}
	}
}
