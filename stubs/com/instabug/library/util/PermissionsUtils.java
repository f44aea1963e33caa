// Stands in for the SDK's permission helper: runs the granted action at once, or asks through the fragment
// and runs the denied or granted action when the fragment hands the result to onRequestPermissionsResult.
package com.instabug.library.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

public class PermissionsUtils {
	private static final SparseArray<Runnable[]> pending = new SparseArray<>();

	public static boolean isPermissionGranted(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static void requestPermission(Fragment fragment, String permission, int requestCode, Runnable denied, Runnable granted) {
		if (isPermissionGranted(fragment.getContext(), permission)) {
			granted.run();
		} else {
			pending.put(requestCode, new Runnable[]{denied, granted});
			fragment.requestPermissions(new String[]{permission}, requestCode);
		}
	}

	public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
		Runnable[] actions = pending.get(requestCode);
		if (actions == null) return;
		pending.remove(requestCode);
		boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
		(granted ? actions[1] : actions[0]).run();
	}
}
