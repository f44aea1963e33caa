// Stands in for the PDF library's low-level document (the library is not rebuilt here).
package com.soldebex.sdf;

import com.soldebex.pdf.Handles;

public class SDFDoc {
	public long __GetHandle() {
		return Handles.id(this);
	}
}
