// Stands in for the PDF library's document conversion (the library is not rebuilt here).
package com.soldebex.pdf;

public class DocumentConversion {
	public long __GetHandle() {
		return Handles.id(this);
	}
}
