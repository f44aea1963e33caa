/*
 * Registers a receiver for "video.encoded" broadcasts around a listener that records each URI and
 * flag. The test expects both broadcasts to arrive in order, and expects the second, which has no
 * "encoding.status" extra, to be reported as false.
 */
package com.instabug.library.a;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoEncodingReceiverTest {
	@Test
	public void encodingResultReachesTheListener() {
		final List<String> results = new ArrayList<>();
		Context context = RuntimeEnvironment.getApplication();
		context.registerReceiver(new c(new c.a() {
			@Override
			public void a(String videoUri, boolean success) {
				results.add(videoUri + " " + success);
			}
		}), new IntentFilter("video.encoded"));

		context.sendBroadcast(new Intent("video.encoded").putExtra("video.uri", "file:///v.mp4").putExtra("encoding.status", true));
		context.sendBroadcast(new Intent("video.encoded").putExtra("video.uri", "file:///w.mp4"));
		// Broadcasts are delivered on the main looper, so it is idled before the results are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[file:///v.mp4 true, file:///w.mp4 false]", results.toString());
	}
}
