package com.sollario.readersdk.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.soldebex.pdf.PDFViewCtrl;

/**
 * The reader's page view: the PDF view control, placed from layout XML.
 */
public class V3_PDFViewCtrl extends PDFViewCtrl {

	public V3_PDFViewCtrl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
