// Stands in for the SDK's microphone helper, on AudioManager.
package com.instabug.library.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import com.instabug.library.Instabug;

public class MicUtils {
	public static boolean isMicAvailable() {
		return Instabug.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
	}

	public static void muteMic(Context context) {
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setMicrophoneMute(true);
	}

	public static void unmuteMic(Context context) {
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setMicrophoneMute(false);
	}
}
