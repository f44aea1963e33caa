// Stands in for the SDK's separate crash module: a caught exception is written as JSON to the local
// outbox (files/instabug_outbox) instead of being uploaded.
package com.instabug.crash;

import android.content.Context;
import android.util.Log;

import com.instabug.library.bugreporting.BugReportingController;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class InstabugCrash {
	public static void reportCaughtException(Context context, Throwable exception, String tag) throws IOException, JSONException {
		File outbox = BugReportingController.getOutbox(context);
		File file = new File(outbox, "crash-" + System.currentTimeMillis() + "-" + outbox.list().length + ".json");
		FileOutputStream out = new FileOutputStream(file);
		out.write(new JSONObject().put("tag", tag).put("exception", exception.toString())
				.put("stacktrace", Log.getStackTraceString(exception)).toString().getBytes("UTF-8"));
		out.close();
	}
}
