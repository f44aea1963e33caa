/*
 * Drives the bug-report presenter against a recording fake screen under Robolectric, covering
 * validation, sending, attachments, waits for view hierarchy inspection, and hand-offs to the
 * screenshot and gallery flows. Each test starts the SDK, opens an activity that shows the fake
 * screen, starts a bug through the controller and builds the presenter on that screen, so the
 * presenter and the test work on the same bug object. Results are read three ways: the ordered
 * list of screen calls, the state of the bug and SDK singletons, and the files written to the
 * controller's outbox directory. Settings a test changes are reset after each run.
 */
package com.instabug.library.bugreporting.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.instabug.library.Instabug;
import com.instabug.library.InstabugActivity;
import com.instabug.library.InstabugState;
import com.instabug.library.bugreporting.BugReportingController;
import com.instabug.library.bugreporting.BugsCacheManager;
import com.instabug.library.bugreporting.model.Bug;
import com.instabug.library.core.eventbus.VideoProcessingServiceEventBus;
import com.instabug.library.inspection.viewhierarchy.ViewHierarchyInspector;
import com.instabug.library.inspection.viewhierarchy.eventbus.ViewHierarchyInspectionEventBus;
import com.instabug.library.internal.video.VideoProcessingService;
import com.instabug.library.model.Attachment;
import com.instabug.library.settings.SettingsManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

@RunWith(RobolectricTestRunner.class)
public class BugReportPresenterTest {
	/** The bug report screen (absent from the SDK parts here) as the presenter sees it. */
	public static class ReportScreen extends Fragment implements BugReportView {
		/**
		 * Every view callback appends one tag here, so a test can compare the exact order of calls
		 * through toString(). Tags with a colon carry the argument, as in error:<message> or
		 * buttons:true.
		 */
		final List<String> calls = new ArrayList<>();

		/**
		 * Unlike the other callbacks, this one records nothing, so a request for the view context
		 * never shows up in calls.
		 */
		@Override public Object getViewContext() { return this; }
		@Override public void finishActivity() { calls.add("finishActivity"); }
		@Override public void showValidationError(String message) { calls.add("error:" + message); }
		@Override public void showAttachment(Attachment attachment) { calls.add("showAttachment"); }
		@Override public void showAttachments(ArrayList<Attachment> attachments) { calls.add("showAttachments"); }
		@Override public void showInspectionInProgress() { calls.add("inspecting"); }
		@Override public void hideInspectionProgress() { calls.add("inspected"); }
		/**
		 * Only the file name is recorded, so assertions do not depend on the storage directory.
		 */
		@Override public void openAudioRecorder(File file) { calls.add("audio:" + file.getName()); }
		@Override public void onStoragePermissionResult() { calls.add("storagePermission"); }
		@Override public void setButtonsEnabled(boolean enabled) { calls.add("buttons:" + enabled); }
		@Override public void finishBugReport() { calls.add("finishBugReport"); }
		@Override public void showSendConfirmation() { calls.add("confirm"); }
	}

	private Application app;
	private ReportScreen screen;
	private BugReportPresenter presenter;
	private Bug bug;

	@Before
	public void setUp() {
		app = (Application) RuntimeEnvironment.getApplication();
		Instabug.start(app);
		// setup() takes the activity through create, start and resume, so it can host the fragment
		// shown next.
		InstabugActivity activity = Robolectric.buildActivity(InstabugActivity.class).setup().get();
		screen = new ReportScreen();
		activity.show(screen, false);
		// The tests read this bug's attachments and flags directly to see what the presenter did
		// to it.
		bug = BugReportingController.getInstance().startBug(activity, Bug.Type.BUG);
		presenter = new BugReportPresenter(screen);
	}

	@After
	public void tearDown() {
		// Settings live on a singleton that outlives the test instance. The required-comment flag
		// and any added sending confirmations are undone here so that later tests start from
		// defaults.
		SettingsManager.getInstance().setCommentFieldRequired(false);
		SettingsManager.getInstance().getSendingConfirmations().clear();
	}

	/**
	 * Lists the file names in the controller's outbox directory; an empty array means nothing was
	 * sent.
	 */
	private String[] outbox() {
		return BugReportingController.getOutbox(app).list();
	}

	@Test
	public void emptyMessageIsRefusedAndAValidReportIsSent() throws Exception {
		// A required comment made only of spaces counts as missing: the screen gets exactly one
		// validation error and no outbox file appears.
		SettingsManager.getInstance().setCommentFieldRequired(true);
		presenter.setUserEmail("reader@example.com");
		presenter.setComment("   ");
		presenter.sendBug();
		assertEquals("[error:Please write a comment]", screen.calls.toString());
		assertEquals(0, outbox().length);

		// With a real comment, the same presenter sends. The only outbox file is read as UTF-8
		// JSON and must carry the comment under message and the address under email.
		presenter.setComment("Page 3 stays blank");
		presenter.sendBug();
		assertTrue(screen.calls.contains("finishBugReport"));
		JSONObject sent = new JSONObject(new String(Files.readAllBytes(new File(BugReportingController.getOutbox(app), outbox()[0]).toPath()), "UTF-8"));
		assertEquals("Page 3 stays blank", sent.getString("message"));
		assertEquals("reader@example.com", sent.getString("email"));
	}

	@Test
	public void requiredEmailMustBeValidAndConfirmationsHoldTheSend() {
		// Without any settings change, a malformed address yields exactly one validation error and
		// no other screen call.
		presenter.setUserEmail("not-an-address");
		presenter.sendBug();
		assertEquals("[error:Please enter a valid email address]", screen.calls.toString());

		// Once a sending confirmation is registered, a valid send only asks the screen to confirm,
		// and nothing is written to the outbox.
		SettingsManager.getInstance().getSendingConfirmations().add("Send with logs?");
		presenter.setUserEmail("reader@example.com");
		presenter.sendBug();
		assertTrue(screen.calls.contains("confirm"));
		assertEquals(0, outbox().length);
	}

	@Test
	public void galleryImageIsAttachedAndAVideoRemoved() throws Exception {
		File image = new File(app.getFilesDir(), "shot.png");
		image.createNewFile();
		// The picked local file comes back through onActivityResult with RESULT_OK. It must land
		// as the bug's first attachment, of type IMAGE, and the controller must no longer be busy
		// with an outside activity.
		presenter.onActivityResult(3862, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		assertEquals(Attachment.Type.IMAGE, bug.getAttachments().get(0).getType());
		assertFalse(BugReportingController.getInstance().isProcessingForeignActivity());

		final List<Object> videoEvents = new ArrayList<>();
		// Collects everything posted on the video processing bus, so the STOP action sent on
		// removal can be checked.
		VideoProcessingServiceEventBus.getInstance().subscribe(new Action1() {
			@Override
			public void call(Object o) { videoEvents.add(o); }
		});
		File video = new File(app.getFilesDir(), "video.mp4");
		video.createNewFile();
		Attachment videoAttachment = new Attachment(Attachment.Type.VIDEO, video.getPath());
		bug.getAttachments().add(videoAttachment);
		bug.setHasVideo(true);
		// Pointing the video attachment at its local file marks it as encoded, as the next
		// assertion shows.
		presenter.setVideoLocalPath(bug.getAttachments(), video.getPath());
		assertTrue(presenter.findVideoAttachment(bug.getAttachments()).isVideoEncoded());

		// Removing the video must drop it from the bug (the image remains, hence size 1), clear
		// hasVideo, delete the file and post STOP on the video bus.
		presenter.removeAttachment(videoAttachment);
		assertEquals(1, bug.getAttachments().size());
		assertFalse(bug.hasVideo());
		assertFalse(video.exists());
		assertTrue(videoEvents.contains(VideoProcessingService.Action.STOP));
	}

	@Test
	public void actionsWaitForTheViewHierarchyInspection() {
		// initialize() is paired with dispose() at the end of this test.
		presenter.initialize();
		presenter.setUserEmail("reader@example.com");
		// While inspection is in progress, a send only shows the progress indicator; the screen
		// gets no other call.
		bug.setViewHierarchyInspectionState(Bug.ViewHierarchyInspectionState.IN_PROGRESS);
		presenter.sendBug();
		assertEquals("[inspecting]", screen.calls.toString());

		bug.setViewHierarchyInspectionState(Bug.ViewHierarchyInspectionState.DONE);
		// Marking the state DONE, posting COMPLETED and draining the main looper lets the held
		// send go through: the progress hides and exactly one report lands in the outbox.
		ViewHierarchyInspectionEventBus.getInstance().post(ViewHierarchyInspector.Action.COMPLETED);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.calls.contains("inspected"));
		assertEquals(1, outbox().length);
		presenter.dispose();
	}

	@Test
	public void extraScreenshotParksTheBugAndClosesTheScreen() {
		// An extra screenshot keeps the current bug in the hanging-bugs cache, switches the SDK
		// state to TAKING_SCREENSHOT, flags the controller as handling an outside activity and
		// closes the screen, with finishActivity as the only screen call.
		presenter.takeExtraScreenshot();
		assertTrue(BugsCacheManager.getHangingBugs().contains(bug));
		assertEquals(InstabugState.TAKING_SCREENSHOT, Instabug.getState());
		assertTrue(BugReportingController.getInstance().isProcessingForeignActivity());
		assertEquals("[finishActivity]", screen.calls.toString());
	}

	@Test
	public void galleryImportAsksForStorageThenHandsBack() {
		// Storage permission is granted up front, so the state moves to gallery import and the
		// screen only receives the permission result.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		presenter.importGalleryImage();
		assertEquals(InstabugState.IMPORTING_IMAGE_FROM_GALLERY_FOR_BUG, Instabug.getState());
		assertEquals("[storagePermission]", screen.calls.toString());
	}

	@Test
	public void disclaimerMetadataLinkOpensTheDisclaimerScreen() {
		// The markdown-style metadata link is rewritten into an HTML anchor aimed at the
		// disclaimer URI, and the surrounding text passes through unchanged.
		String html = presenter.getFormattedDisclaimer("this feedback and [metadata](#metadata) will be sent");
		assertEquals("this feedback and <a href=\"instabug://instabug.com/disclaimer\">metadata</a> will be sent", html);
	}
}
