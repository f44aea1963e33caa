// Stands in for the SDK's bug report screen: comment, email, attachments (each with a remove), screenshot,
// image, voice note and video buttons, send and the disclaimer line, each handed to BugReportPresenter.
package com.instabug.library.bugreporting.presenter;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.instabug.library.InstabugActivity;
import com.instabug.library.R;
import com.instabug.library.bugreporting.BugReportingController;
import com.instabug.library.bugreporting.disclaimer.DisclaimerFragment;
import com.instabug.library.bugreporting.disclaimer.DisclaimerItems;
import com.instabug.library.bugreporting.extrafields.ExtraFieldsFragment;
import com.instabug.library.bugreporting.model.Bug;
import com.instabug.library.core.ui.ToolbarFragment;
import com.instabug.library.model.Attachment;
import com.instabug.library.settings.SettingsManager;
import com.instabug.library.util.PermissionsUtils;
import com.instabug.library.view.SimpleTextWatcher;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class BugReportFragment extends ToolbarFragment implements BugReportView, View.OnClickListener {
	private BugReportPresenter presenter;
	private LinearLayout attachmentList;
	private Button screenshotButton, galleryButton, voiceNoteButton, videoButton;
	private MediaRecorder recorder;
	private File audioFile;

	public static BugReportFragment newInstance(String title) {
		Bundle args = new Bundle();
		args.putString("title", title);
		BugReportFragment fragment = new BugReportFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void setupViews(View view, Bundle savedInstanceState) {
		toolbarBackButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.instabug_ic_back));
		toolbarActionButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.instabug_ic_send));
		presenter = new BugReportPresenter(this);
		Bug bug = BugReportingController.getInstance().getBug();
		EditText comment = (EditText) findViewById(R.id.instabug_edit_text_message);
		EditText email = (EditText) findViewById(R.id.instabug_edit_text_email);
		// The fields show the bug (their views save no state); there is none once the extra-fields screen
		// has sent it and its back-stack pop passes through here.
		if (bug != null) {
			comment.setText(bug.getMessage());
			email.setText(bug.getState().getUserEmail());
		}
		comment.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
				presenter.setComment(editable.toString());
			}
		});
		email.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
				presenter.setUserEmail(editable.toString());
			}
		});
		attachmentList = (LinearLayout) findViewById(R.id.instabug_attachments);
		screenshotButton = (Button) findViewById(R.id.instabug_btn_screenshot);
		galleryButton = (Button) findViewById(R.id.instabug_btn_gallery);
		voiceNoteButton = (Button) findViewById(R.id.instabug_btn_voice_note);
		videoButton = (Button) findViewById(R.id.instabug_btn_video);
		for (Button button : new Button[]{screenshotButton, galleryButton, voiceNoteButton, videoButton}) button.setOnClickListener(this);
		voiceNoteButton.setVisibility(SettingsManager.getInstance().shouldAudioRecordingOptionAppear() ? View.VISIBLE : View.GONE);
		if (SettingsManager.getInstance().getDisclaimerText() != null) showDisclaimer(presenter.getFormattedDisclaimer(SettingsManager.getInstance().getDisclaimerText()));
		presenter.initialize();
		presenter.loadBug();
	}

	/** The disclaimer line; its metadata link opens the disclaimer rows, other links open as usual. */
	private void showDisclaimer(String html) {
		SpannableString text = new SpannableString(Html.fromHtml(html));
		for (URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
			text.setSpan(new URLSpan(link.getURL()) {
				@Override
				public void onClick(View widget) {
					if (!DisclaimerItems.isDisclaimerUri(Uri.parse(getURL()))) super.onClick(widget);
					else ((InstabugActivity) getActivity()).show(DisclaimerFragment.newInstance(), true);
				}
			}, text.getSpanStart(link), text.getSpanEnd(link), 0);
			text.removeSpan(link);
		}
		TextView line = (TextView) findViewById(R.id.instabug_text_disclaimer);
		line.setText(text);
		line.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void onClick(View v) {
		if (v == screenshotButton) presenter.takeExtraScreenshot();
		else if (v == galleryButton) presenter.importGalleryImage();
		else if (v == videoButton) presenter.startVideoRecording();
		else if (recorder == null) presenter.startAudioRecording();
		else stopVoiceNote();
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.instabug_lyt_bug_report;
	}

	@Override
	protected String getTitle() {
		return getArguments().getString("title");
	}

	@Override
	protected void onCancel() {
	}

	/** Sends through the presenter, or first asks for the extra fields the app set (that screen sends). */
	@Override
	protected void onSend() {
		if (SettingsManager.getInstance().getExtraReportFields().isEmpty()) presenter.sendBug();
		else ((InstabugActivity) getActivity()).show(ExtraFieldsFragment.newInstance(getTitle()), true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		presenter.onActivityResult(requestCode, resultCode, data);
		presenter.loadBug();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		PermissionsUtils.onRequestPermissionsResult(requestCode, grantResults);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		presenter.dispose();
	}

	@Override
	public Object getViewContext() {
		return this;
	}

	@Override
	public void finishActivity() {
		getActivity().finish();
	}

	@Override
	public void showValidationError(String message) {
		Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showAttachment(Attachment attachment) {
		presenter.loadBug();
	}

	@Override
	public void showAttachments(ArrayList<Attachment> attachments) {
		attachmentList.removeAllViews();
		for (final Attachment attachment : attachments) {
			TextView name = new TextView(getContext());
			name.setText(attachment.getType() + ": " + new File(attachment.getLocalPath()).getName());
			Button remove = new Button(getContext());
			remove.setText(R.string.instabug_str_remove);
			remove.setOnClickListener(v -> presenter.removeAttachment(attachment));
			LinearLayout row = new LinearLayout(getContext());
			row.addView(name);
			row.addView(remove);
			attachmentList.addView(row);
		}
	}

	@Override
	public void showInspectionInProgress() {
		findViewById(R.id.instabug_inspection_progress).setVisibility(View.VISIBLE);
	}

	@Override
	public void hideInspectionProgress() {
		findViewById(R.id.instabug_inspection_progress).setVisibility(View.GONE);
	}

	/** Records from the microphone into the file until the voice-note button (now "Stop") is tapped again. */
	@Override
	public void openAudioRecorder(final File file) {
		PermissionsUtils.requestPermission(this, Manifest.permission.RECORD_AUDIO, 3874,
				() -> BugReportingController.getInstance().setProcessingForeignActivity(false), () -> {
					recorder = new MediaRecorder();
					recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
					recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
					recorder.setOutputFile(file.getPath());
					try {
						recorder.prepare();
					} catch (IOException e) {
						throw new IllegalStateException("voice note not recorded", e);
					}
					recorder.start();
					audioFile = file;
					voiceNoteButton.setText(R.string.instabug_str_stop);
				});
	}

	private void stopVoiceNote() {
		recorder.stop();
		recorder.release();
		recorder = null;
		BugReportingController.getInstance().getBug().getAttachments().add(new Attachment(Attachment.Type.AUDIO, audioFile.getPath()));
		BugReportingController.getInstance().setProcessingForeignActivity(false);
		voiceNoteButton.setText(R.string.instabug_str_voice_note);
		presenter.loadBug();
	}

	/** The gallery picker, answered in onActivityResult with the code the presenter handles. */
	@Override
	public void onStoragePermissionResult() {
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 3862);
	}

	@Override
	public void setButtonsEnabled(boolean enabled) {
		toolbarActionButton.setEnabled(enabled);
		for (Button button : new Button[]{screenshotButton, galleryButton, voiceNoteButton, videoButton}) button.setEnabled(enabled);
	}

	@Override
	public void finishBugReport() {
		if (SettingsManager.getInstance().isReportSubmittedScreenEnabled()) ((InstabugActivity) getActivity()).show(new ReportSubmittedFragment(), false);
		else finishActivity();
	}

	@Override
	public void showSendConfirmation() {
		new AlertDialog.Builder(getContext())
				.setMessage(TextUtils.join("\n", SettingsManager.getInstance().getSendingConfirmations()))
				.setPositiveButton(android.R.string.ok, (dialog, which) -> {
					BugReportingController.getInstance().submitBug(getContext());
					finishBugReport();
				})
				.setNegativeButton(android.R.string.cancel, (dialog, which) -> setButtonsEnabled(true))
				.show();
	}
}
