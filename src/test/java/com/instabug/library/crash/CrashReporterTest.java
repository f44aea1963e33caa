/*
 * Checks that reporting a caught exception through CrashReporter writes one JSON file to the
 * bug-reporting outbox. The file carries the given tag and a stack trace that includes the
 * exception message, and it is read back as UTF-8 and parsed with org.json.
 */
package com.instabug.library.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.instabug.library.bugreporting.BugReportingController;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {
	@Test
	public void caughtExceptionReachesTheCrashModule() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		CrashReporter.report(context, new IllegalStateException("zip broken"), "download");

		File outbox = BugReportingController.getOutbox(context);
		// Exactly one file is expected, so this relies on the outbox being empty in the fresh test
		// application.
		assertEquals(1, outbox.list().length);
		JSONObject crash = new JSONObject(new String(Files.readAllBytes(new File(outbox, outbox.list()[0]).toPath()), "UTF-8"));
		assertEquals("download", crash.getString("tag"));
		assertTrue(crash.getString("stacktrace").contains("zip broken"));
	}
}
