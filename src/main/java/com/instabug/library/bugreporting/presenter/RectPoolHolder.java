/*
 * Declares what a bug report presenter offers on top of BaseContract.Presenter: setup, state
 * restore and disposal, handling attachments and the reporter's email and comment, starting
 * recordings, screenshots and gallery imports, and sending the bug. It holds no code, so all
 * behaviour lives in implementers.
 */
package com.instabug.library.bugreporting.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.instabug.library.core.ui.BaseContract;
import com.instabug.library.model.Attachment;

import java.util.ArrayList;

/**
 * The bug report presenter contract, as BugReportPresenter implements it.
 */
public interface RectPoolHolder extends BaseContract.Presenter {
	Attachment findVideoAttachment(ArrayList<Attachment> attachments);

	void initialize();

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onStateRestored(Bundle savedState);

	void removeAttachment(Attachment attachment);

	void setUserEmail(String userEmail);

	void setVideoLocalPath(ArrayList<Attachment> attachmentList, String path);

	void dispose();

	void setComment(String comment);

	String getFormattedDisclaimer(String disclaimer);

	void loadBug();

	void startVideoRecording();

	void startAudioRecording();

	void takeExtraScreenshot();

	void importGalleryImage();

	void sendBug();
}
