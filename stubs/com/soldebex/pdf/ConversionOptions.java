// Stands in for the PDF library's conversion options (the library is not rebuilt here).
package com.soldebex.pdf;

public class ConversionOptions {
}
