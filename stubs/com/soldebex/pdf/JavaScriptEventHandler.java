// Part of the PDF library stand-in (the library is not rebuilt here): receives JavaScript events of the document.
// PDFBox runs no document JavaScript, so no event ever arrives.
package com.soldebex.pdf;

import android.content.Context;

public class JavaScriptEventHandler implements PDFViewCtrl.JavaScriptEventProc {
	public JavaScriptEventHandler(Context context) {
	}
}
