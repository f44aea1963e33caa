package com.instabug.library.bugreporting.presenter;

import com.instabug.library.core.ui.BaseContract;
import com.instabug.library.model.Attachment;

import java.io.File;
import java.util.ArrayList;

/**
 * The bug report screen as BugReportPresenter drives it. getViewContext() must be the screen's
 * support Fragment.
 */
public interface BugReportView extends BaseContract.View {
	void showValidationError(String message);

	void showAttachment(Attachment attachment);

	void showAttachments(ArrayList<Attachment> attachments);

	void showInspectionInProgress();

	void hideInspectionProgress();

	void openAudioRecorder(File file);

	void onStoragePermissionResult();

	void setButtonsEnabled(boolean enabled);

	void finishBugReport();

	void showSendConfirmation();
}
