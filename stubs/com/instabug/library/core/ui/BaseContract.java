// Stands in for the SDK's screen contract (view/presenter).
package com.instabug.library.core.ui;

public interface BaseContract {
	interface View {
		Object getViewContext();

		void finishActivity();
	}

	interface Presenter {
	}
}
