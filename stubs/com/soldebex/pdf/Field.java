// Stands in for the PDF library's Field (the library is not rebuilt here): the app never makes one; it only carries
// the handle the control passes on.
package com.soldebex.pdf;

public class Field {
	public final long handle = Handles.id(this);
}
