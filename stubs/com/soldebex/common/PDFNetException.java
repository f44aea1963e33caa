// Stands in for the PDF library's exception type (the library is not rebuilt here). Unchecked, because the
// callers use library calls both inside and outside try blocks.
package com.soldebex.common;

public class PDFNetException extends RuntimeException {
	public PDFNetException(String condition, long line, String file, String function, String message) {
		super(message);
	}
}
