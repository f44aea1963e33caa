// Stands in for the SDK's obfuscated name of InvocationManager: b().e().a() is the floating button position
// of InvocationManager's settings.
package com.instabug.library.invocation;

import com.instabug.library.invocation.floating.FloatingButtonManager;

public class b {
	private static final b INSTANCE = new b();

	public static b b() {
		return INSTANCE;
	}

	public Settings e() {
		return new Settings();
	}

	public static class Settings {
		public FloatingButtonManager.FloatingPosition a() {
			return InvocationManager.getInstance().getInvocationSettings().getFloatingButtonPosition();
		}
	}
}
