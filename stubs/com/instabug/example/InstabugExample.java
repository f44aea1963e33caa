// Example start of the bug-reporting SDK parts (nothing in the app starts them): a shake or a tap on the
// floating button over the current activity opens the report options; the report screen shows a disclaimer.
package com.instabug.example;

import android.app.Application;

import com.instabug.library.Instabug;
import com.instabug.library.invocation.InstabugInvocationEvent;
import com.instabug.library.settings.SettingsManager;

public class InstabugExample {
	public static void start(Application application) {
		Instabug.start(application, InstabugInvocationEvent.SHAKE, InstabugInvocationEvent.FLOATING_BUTTON);
		SettingsManager.getInstance().setDisclaimerText("Your report and its [metadata](#metadata) are sent to the app's developers.");
	}
}
