// Stands in for the PDF library's optional-content context (the library is not rebuilt here). The renderer
// stand-in shows every layer; a context only carries its handle.
package com.soldebex.pdf.ocg;

import com.soldebex.pdf.Handles;
import com.soldebex.pdf.PDFViewCtrl;

public class Context {
	public static Context __Create(long handle, PDFViewCtrl owner) {
		return handle == 0 ? null : (Context) Handles.get(handle);
	}

	public long __GetHandle() {
		return Handles.id(this);
	}
}
