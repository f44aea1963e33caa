// Stands in for the PDF library's action parameter (the library is not rebuilt here): an action to execute.
package com.soldebex.pdf;

public class ActionParameter {
	public final long handle;
	private final Action action;

	public ActionParameter(Action action) {
		this.action = action;
		handle = Handles.id(this);
	}

	public Action getAction() {
		return action;
	}
}
