// Stands in for the PDF library's HTTP request options (the library is not rebuilt here): a settings dictionary.
package com.soldebex.pdf;

import com.soldebex.sdf.Obj;

public class HTTPRequestOptions {
	public final Obj settings = new Obj(new org.apache.pdfbox.cos.COSDictionary());
}
