// Stands in for the PDF library's action utilities (the library is not rebuilt here): holds the app's action
// interceptor, which the tool manager asks before an action of a tapped link runs.
package com.soldebex.pdf.utils;

import com.soldebex.pdf.ActionParameter;
import com.soldebex.pdf.PDFViewCtrl;

public class ActionUtils {
	private static final ActionUtils INSTANCE = new ActionUtils();
	private ActionInterceptCallback callback;

	public interface ActionInterceptCallback {
		boolean onInterceptExecuteAction(ActionParameter param, PDFViewCtrl ctrl);
	}

	public static ActionUtils getInstance() {
		return INSTANCE;
	}

	public void setActionInterceptCallback(ActionInterceptCallback callback) {
		this.callback = callback;
	}

	public ActionInterceptCallback getActionInterceptCallback() {
		return callback;
	}
}
