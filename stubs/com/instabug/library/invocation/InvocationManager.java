// Stands in for the SDK's invocation manager: holds the invocation options and settings, sets the
// chosen triggers going, and on a trigger opens the SDK's screen (InstabugActivity with the options).
// While the report is parked (Instabug state TAKING_SCREENSHOT or RECORDING_VIDEO) it puts the screenshot
// bar or the recording button over the app's screens; a screenshot is attached to the bug, and both
// return to the report. The recording itself (the SDK's video service) is not stood in for.
package com.instabug.library.invocation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.instabug.library.Instabug;
import com.instabug.library.InstabugActivity;
import com.instabug.library.InstabugState;
import com.instabug.library.bugreporting.BugReportingController;
import com.instabug.library.internal.storage.AttachmentManager;
import com.instabug.library.model.Attachment;
import com.instabug.library.invocation.floating.FloatingBarManager;
import com.instabug.library.invocation.floating.FloatingButtonTrigger;
import com.instabug.library.invocation.floating.FloatingButtonManager;
import com.instabug.library.invocation.floating.FloatingDisplay;
import com.instabug.library.invocation.floating.ShakeTrigger;
import com.instabug.library.invocation.floating.TwoFingerSwipeTrigger;
import com.instabug.library.invocation.util.VideoRecordingButtonCorner;
import com.instabug.library.tracking.InstabugInternalTrackingDelegate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class InvocationManager implements InstabugInternalTrackingDelegate.ActivityListener {
	public static class InvocationOptions {
		private boolean chats = true, bugReporting = true, feedback = true;

		public boolean isChatsEnabled() { return chats; }
		public boolean isBugReportingEnabled() { return bugReporting; }
		public boolean isFeedbackEnabled() { return feedback; }

		public void set(boolean chats, boolean bugReporting, boolean feedback) {
			this.chats = chats;
			this.bugReporting = bugReporting;
			this.feedback = feedback;
		}
	}

	public static class InvocationSettings {
		private VideoRecordingButtonCorner corner = VideoRecordingButtonCorner.BOTTOM_RIGHT;
		private final FloatingButtonManager.FloatingPosition floatingButtonPosition = new FloatingButtonManager.FloatingPosition();

		public VideoRecordingButtonCorner getVideoRecordingButtonCorner() { return corner; }
		public void setVideoRecordingButtonCorner(VideoRecordingButtonCorner corner) { this.corner = corner; }
		public FloatingButtonManager.FloatingPosition getFloatingButtonPosition() { return floatingButtonPosition; }
	}

	/** The callback one trigger gets: it remembers which event invoked. */
	class TriggerListener implements InvocationListener {
		final InstabugInvocationEvent event;

		TriggerListener(InstabugInvocationEvent event) {
			this.event = event;
		}

		@Override
		public void onInvocationRequested(Uri... uris) {
			currentEvent = event;
			invoke();
		}

		@Override
		public void onRecordingStopped() {
			Instabug.setState(InstabugState.ENABLED);
		}
	}

	/** The screenshot bar's callback: the app screen as a PNG attachment of the parked bug. */
	class ScreenshotListener implements a_2 {
		@Override
		public void a(Uri... uris) {
			Activity activity = InstabugInternalTrackingDelegate.getInstance().getCurrentActivity();
			View root = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File(AttachmentManager.getAttachmentDirectory(activity), "screenshot_" + System.currentTimeMillis() + ".png");
			try {
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (IOException e) {
				throw new RuntimeException("screenshot not stored", e);
			}
			BugReportingController.getInstance().getBug().getAttachments().add(new Attachment(Attachment.Type.IMAGE, file.getPath()));
			returnToReport();
		}
	}

	/** The recording button's callback: stopping returns to the report. */
	class RecordingListener implements InvocationListener {
		@Override
		public void onInvocationRequested(Uri... uris) {
		}

		@Override
		public void onRecordingStopped() {
			recordingButton = null;
			returnToReport();
		}
	}

	private static final InvocationManager INSTANCE = new InvocationManager();

	private final InvocationOptions options = new InvocationOptions();
	private final InvocationSettings settings = new InvocationSettings();
	private final List<FloatingDisplay> triggers = new ArrayList<>();
	private InstabugInvocationEvent currentEvent = InstabugInvocationEvent.NONE;
	private FloatingButtonTrigger recordingButton;
	private final FloatingBarManager screenshotBar = new FloatingBarManager(new ScreenshotListener());

	public static InvocationManager getInstance() {
		return INSTANCE;
	}

	public InstabugInvocationEvent getCurrentInvocationEvent() { return currentEvent; }
	public InvocationOptions getInvocationOptions() { return options; }
	public InvocationSettings getInvocationSettings() { return settings; }

	/** Replaces the running triggers by those of the given events. */
	public void setInvocationEvents(Context context, InstabugInvocationEvent... events) {
		for (FloatingDisplay trigger : triggers) trigger.hide();
		triggers.clear();
		for (InstabugInvocationEvent event : events) {
			TriggerListener listener = new TriggerListener(event);
			if (event == InstabugInvocationEvent.SHAKE) triggers.add(new ShakeTrigger(context, listener));
			else if (event == InstabugInvocationEvent.FLOATING_BUTTON) triggers.add(new FloatingButtonManager(listener));
			else if (event == InstabugInvocationEvent.TWO_FINGER_SWIPE_LEFT) triggers.add(new TwoFingerSwipeTrigger(context, listener));
		}
		InstabugInternalTrackingDelegate.getInstance().setActivityListener(this);
		for (FloatingDisplay trigger : triggers) trigger.show();
	}

	/** Opens the SDK's screen over the current activity. */
	public void invoke() {
		Activity activity = InstabugInternalTrackingDelegate.getInstance().getCurrentActivity();
		Context context = activity != null ? activity : Instabug.getApplicationContext();
		Intent intent = new Intent(context, InstabugActivity.class).putExtra(InstabugActivity.EXTRA_INVOKE, true);
		if (activity == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private void returnToReport() {
		Instabug.setState(InstabugState.ENABLED);
		BugReportingController.getInstance().setProcessingForeignActivity(false);
		Context context = Instabug.getApplicationContext();
		context.startActivity(new Intent(context, InstabugActivity.class).putExtra(InstabugActivity.EXTRA_REPORT, true)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	@Override
	public void onActivityResumed(Activity activity) {
		if (activity instanceof InstabugActivity) return;
		// Buttons live on an activity's decor view, so they move to each activity that comes up.
		for (FloatingDisplay trigger : triggers) {
			if (trigger instanceof FloatingButtonManager) trigger.show();
		}
		if (Instabug.getState() == InstabugState.TAKING_SCREENSHOT) {
			screenshotBar.show();
		} else if (Instabug.getState() == InstabugState.RECORDING_VIDEO) {
			if (recordingButton == null) recordingButton = new FloatingButtonTrigger(new RecordingListener());
			recordingButton.show();
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		for (FloatingDisplay trigger : triggers) {
			if (trigger instanceof FloatingButtonManager) trigger.hide();
		}
		if (recordingButton != null) recordingButton.hide();
		screenshotBar.hide();
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
		for (FloatingDisplay trigger : triggers) {
			if (trigger instanceof TwoFingerSwipeTrigger) ((TwoFingerSwipeTrigger) trigger).handleTouchEvent(event);
		}
	}
}
