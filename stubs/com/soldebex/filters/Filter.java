// Stands in for the PDF library's data filter (the library is not rebuilt here): a source of document bytes.
package com.soldebex.filters;

import com.soldebex.pdf.Handles;

import java.io.InputStream;

public abstract class Filter {
	public abstract InputStream stream();

	public long __GetHandle() {
		return Handles.id(this);
	}
}
