// Stands in for the SDK's bug controller: holds the bug being reported; submitting writes it as JSON to
// a local outbox folder (files/instabug_outbox) instead of uploading it.
package com.instabug.library.bugreporting;

import android.content.Context;
import android.net.Uri;

import com.instabug.library.bugreporting.model.Bug;
import com.instabug.library.internal.storage.AttachmentManager;
import com.instabug.library.model.Attachment;
import com.instabug.library.model.State;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BugReportingController {
	private static final BugReportingController INSTANCE = new BugReportingController();

	private Bug bug;
	private boolean processingForeignActivity;

	public static BugReportingController getInstance() {
		return INSTANCE;
	}

	public Bug startBug(Context context, Bug.Type type) {
		bug = new Bug(type, State.build(context));
		return bug;
	}

	public Bug getBug() {
		return bug;
	}

	/** Attaches a copy of the picked image in the attachments folder, so that removing it leaves the user's own file. */
	public void addImageAttachment(Context context, Uri uri) {
		File copy = new File(AttachmentManager.getAttachmentDirectory(context), "image_" + System.currentTimeMillis() + "_" + uri.getLastPathSegment());
		try (InputStream in = context.getContentResolver().openInputStream(uri); FileOutputStream out = new FileOutputStream(copy)) {
			byte[] buffer = new byte[8192];
			for (int read; (read = in.read(buffer)) > 0; )
				out.write(buffer, 0, read);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		bug.getAttachments().add(new Attachment(Attachment.Type.IMAGE, copy.getPath()));
	}

	public void setProcessingForeignActivity(boolean processing) {
		processingForeignActivity = processing;
	}

	public boolean isProcessingForeignActivity() {
		return processingForeignActivity;
	}

	public static File getOutbox(Context context) {
		File dir = new File(context.getFilesDir(), "instabug_outbox");
		dir.mkdirs();
		return dir;
	}

	/** Writes the current bug to the outbox and clears it. */
	public void submitBug(Context context) {
		try {
			File file = new File(getOutbox(context), "bug-" + System.currentTimeMillis() + "-" + getOutbox(context).list().length + ".json");
			FileOutputStream out = new FileOutputStream(file);
			out.write(bug.toJson().getBytes("UTF-8"));
			out.close();
			bug = null;
		} catch (IOException | org.json.JSONException e) {
			throw new RuntimeException("bug not stored", e);
		}
	}
}
