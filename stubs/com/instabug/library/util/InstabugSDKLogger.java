// Stands in for the SDK's logger: android.util.Log with the caller's class as tag.
package com.instabug.library.util;

import android.util.Log;

public class InstabugSDKLogger {
	private static String tag(Object o) {
		return "IB-" + (o instanceof Class ? ((Class) o).getSimpleName() : o.getClass().getSimpleName());
	}

	public static void v(Object o, String msg) { Log.v(tag(o), msg); }
	public static void d(Object o, String msg) { Log.d(tag(o), msg); }
	public static void i(Object o, String msg) { Log.i(tag(o), msg); }
	public static void e(Object o, String msg) { Log.e(tag(o), msg); }
}
