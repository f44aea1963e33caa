// Stands in for the PDF library's ViewChangeCollection (the library is not rebuilt here): the app never makes one; it only carries
// the handle the control passes on.
package com.soldebex.pdf;

public class ViewChangeCollection {
	public final long impl = Handles.id(this);
}
