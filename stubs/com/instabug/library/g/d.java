// Stands in for the SDK's obfuscated name of SettingsManager: a() is the store, l(text) sets the disclaimer text.
package com.instabug.library.g;

import com.instabug.library.settings.SettingsManager;

public class d {
	private static final d INSTANCE = new d();

	public static d a() {
		return INSTANCE;
	}

	public void l(String disclaimerText) {
		SettingsManager.getInstance().setDisclaimerText(disclaimerText);
	}
}
