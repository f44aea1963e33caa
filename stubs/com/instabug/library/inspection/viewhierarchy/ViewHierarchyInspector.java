// Stands in for the SDK's view hierarchy inspector: only its action names are used here.
package com.instabug.library.inspection.viewhierarchy;

public class ViewHierarchyInspector {
	public enum Action {
		STARTED, COMPLETED, FAILED
	}
}
