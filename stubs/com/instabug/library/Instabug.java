// Stands in for the bug-reporting SDK's entry point: start() tracks activities and sets the invocation
// triggers going; the settings it is asked for live in SettingsManager and InvocationManager.
package com.instabug.library;

import android.app.Application;
import android.content.Context;

import com.instabug.library.invocation.InstabugInvocationEvent;
import com.instabug.library.invocation.InvocationManager;
import com.instabug.library.settings.SettingsManager;
import com.instabug.library.tracking.InstabugInternalTrackingDelegate;

public class Instabug {
	private static Context applicationContext;
	private static InstabugState state = InstabugState.ENABLED;

	public static void start(Application application, InstabugInvocationEvent... events) {
		applicationContext = application;
		InstabugInternalTrackingDelegate.getInstance().init(application);
		InvocationManager.getInstance().setInvocationEvents(application, events);
	}

	public static Context getApplicationContext() {
		return applicationContext;
	}

	public static int getPrimaryColor() {
		return SettingsManager.getInstance().getPrimaryColor();
	}

	public static boolean isCommentFieldRequired() {
		return SettingsManager.getInstance().isCommentFieldRequired();
	}

	public static void setPromptOptionsEnabled(boolean chats, boolean bugReporting, boolean feedback) {
		InvocationManager.getInstance().getInvocationOptions().set(chats, bugReporting, feedback);
	}

	public static void setShouldAudioRecordingOptionAppear(boolean appear) {
		SettingsManager.getInstance().setShouldAudioRecordingOptionAppear(appear);
	}

	public static void setState(InstabugState newState) {
		state = newState;
	}

	public static InstabugState getState() {
		return state;
	}
}
