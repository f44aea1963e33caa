// Stands in for the SDK's attachment storage: files under files/instabug_attachments; gallery URIs resolved
// through the content resolver.
package com.instabug.library.internal.storage;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class AttachmentManager {
	public static String getGalleryImagePath(Activity activity, Uri uri) {
		if ("file".equals(uri.getScheme())) return uri.getPath();
		Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor == null) return null;
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	public static File getAttachmentDirectory(Context context) {
		File dir = new File(context.getFilesDir(), "instabug_attachments");
		dir.mkdirs();
		return dir;
	}
}
