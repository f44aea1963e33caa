// Example start of the bug-reporting SDK parts (nothing in the app starts them): a shake or a tap on the
// floating button over the current activity opens the report options.
package com.instabug.example;

import android.app.Application;

import com.instabug.library.Instabug;
import com.instabug.library.invocation.InstabugInvocationEvent;

public class InstabugExample {
	public static void start(Application application) {
		Instabug.start(application, InstabugInvocationEvent.SHAKE, InstabugInvocationEvent.FLOATING_BUTTON);
	}
}
