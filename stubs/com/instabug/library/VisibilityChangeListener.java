// Stands in for the SDK's visibility callback interface.
package com.instabug.library;

public interface VisibilityChangeListener {
	void onVisibilityChanged(boolean visible);
}
