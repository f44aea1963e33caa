// Stands in for the SDK's presenter base: a weak reference to its view.
package com.instabug.library.core.ui;

import java.lang.ref.WeakReference;

public class BasePresenter<V> {
	public WeakReference<V> view;

	public BasePresenter(V view) {
		this.view = new WeakReference<>(view);
	}
}
