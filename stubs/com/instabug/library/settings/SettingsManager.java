// Stands in for the bug-reporting SDK's settings store (in memory).
package com.instabug.library.settings;

import com.instabug.library.InstabugCustomTextPlaceHolder;
import com.instabug.library.bugreporting.model.ExtraReportField;

import java.util.ArrayList;
import java.util.List;

public class SettingsManager {
	private static final SettingsManager INSTANCE = new SettingsManager();

	private int primaryColor = 0xff1d82dc;
	private boolean emailFieldRequired = true;
	private boolean commentFieldRequired;
	private boolean reportSubmittedScreenEnabled = true;
	private boolean audioRecordingOptionAppears = true;
	private String disclaimerText;
	private String disclaimerMetadata = "metadata";
	private final List<ExtraReportField> extraReportFields = new ArrayList<>();
	private final List<String> sendingConfirmations = new ArrayList<>();
	private final InstabugCustomTextPlaceHolder placeHolders = new InstabugCustomTextPlaceHolder();

	public static SettingsManager getInstance() {
		return INSTANCE;
	}

	public int getPrimaryColor() { return primaryColor; }
	public void setPrimaryColor(int color) { primaryColor = color; }
	public boolean isEmailFieldRequired() { return emailFieldRequired; }
	public void setEmailFieldRequired(boolean required) { emailFieldRequired = required; }
	public boolean isCommentFieldRequired() { return commentFieldRequired; }
	public void setCommentFieldRequired(boolean required) { commentFieldRequired = required; }
	public boolean isReportSubmittedScreenEnabled() { return reportSubmittedScreenEnabled; }
	public void setReportSubmittedScreenEnabled(boolean enabled) { reportSubmittedScreenEnabled = enabled; }
	public boolean shouldAudioRecordingOptionAppear() { return audioRecordingOptionAppears; }
	public void setShouldAudioRecordingOptionAppear(boolean appear) { audioRecordingOptionAppears = appear; }
	public String getDisclaimerText() { return disclaimerText; }
	public void setDisclaimerText(String text) { disclaimerText = text; }
	/** The label the disclaimer's metadata link gets (see Disclaimer.format). */
	public String getDisclaimerMetadata() { return disclaimerMetadata; }
	public List<ExtraReportField> getExtraReportFields() { return extraReportFields; }
	/** Texts the user must confirm before a report is sent; empty sends at once. */
	public List<String> getSendingConfirmations() { return sendingConfirmations; }
	public InstabugCustomTextPlaceHolder getCustomPlaceHolders() { return placeHolders; }
}
