/*
 * Drives the bug-report screen. It edits the bug held by BugReportingController (comment, email
 * and attachments) and turns view actions into SDK state changes. Video recording, extra
 * screenshots and sending are deferred while a view hierarchy inspection is in progress. In that
 * case the action is saved in pendingAction and the view shows progress until
 * InspectionActionListener, subscribed in initialize, replays it through PendingActionRunner.
 * Before the audio recorder, screen capture or gallery is opened, the controller is flagged as
 * processing a foreign activity, and onActivityResult clears that flag for request code 3862.
 * initialize must run before dispose, which releases the subscription.
 */
package com.instabug.library.bugreporting.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;

import com.instabug.library.Instabug;
import com.instabug.library.InstabugCustomTextPlaceHolder;
import com.instabug.library.InstabugState;
import com.instabug.library.R;
import com.instabug.library.bugreporting.BugReportingController;
import com.instabug.library.bugreporting.BugsCacheManager;
import com.instabug.library.bugreporting.model.Bug;
import com.instabug.library.bugreporting.disclaimer.Disclaimer;
import com.instabug.library.core.eventbus.VideoProcessingServiceEventBus;
import com.instabug.library.core.ui.BasePresenter;
import com.instabug.library.inspection.viewhierarchy.eventbus.ViewHierarchyInspectionEventBus;
import com.instabug.library.internal.storage.AttachmentManager;
import com.instabug.library.internal.video.VideoProcessingService;
import com.instabug.library.model.Attachment;
import com.instabug.library.settings.SettingsManager;
import com.instabug.library.user.UserManager;
import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.library.util.PermissionsUtils;
import com.instabug.library.util.PlaceHolderUtils;

import java.io.File;
import java.util.ArrayList;

import rx.subscriptions.CompositeSubscription;

public class BugReportPresenter extends BasePresenter<BugReportView> implements RectPoolHolder {

    /**
     * Created in initialize and unsubscribed in dispose, it holds the inspection event
     * subscription and stays null until initialize runs.
     */
    private CompositeSubscription subscriptions;

    /**
     * The action to replay when inspection ends, set by startVideoRecording, takeExtraScreenshot
     * and sendBug. It is package-private because PendingActionRunner reads it through
     * InspectionActionListener.
     */
    PendingAction pendingAction;

    public BugReportPresenter(BugReportView view) {
        super(view);
        // Runs after super(view) because the check reads the view context through view.get().
        checkAudioRecordingPermission();
        pendingAction = PendingAction.NONE;
    }

    /**
     * Replaces every "#metadata" token with the SDK's disclaimer URI, and text without the token
     * comes back unchanged.
     */
    private String applyDisclaimerLink(String disclaimer) {
        return disclaimer.replace("#metadata", "instabug://instabug.com/disclaimer");
    }

    /**
     * Below Android M, hides the audio recording option when RECORD_AUDIO is not granted.
     */
    private void checkAudioRecordingPermission() {
        //M is 23, N is 24
        int VERSION_CODE = Build.VERSION.SDK_INT;
        // From Android M onward nothing changes here. Below it, a missing RECORD_AUDIO grant turns
        // the audio option off globally.
        if (VERSION_CODE < Build.VERSION_CODES.M) {
            //default audio record to false
            if (!PermissionsUtils.isPermissionGranted(((Fragment) view.get().getViewContext()).getContext(), Manifest.permission.RECORD_AUDIO)) {
                Instabug.setShouldAudioRecordingOptionAppear(false);
            }
        }
    }

    /**
     * Fails only when the comment field is required and the message is null or blank after
     * trimming, so "   " is rejected. The error text is the custom placeholder or the default
     * string resource.
     */
    private boolean isCommentValid() {
        String comment = BugReportingController.getInstance().getBug().getMessage();
        if (Instabug.isCommentFieldRequired() && (comment == null || comment.trim().length() == 0)) {
            String errText = PlaceHolderUtils.getPlaceHolder(InstabugCustomTextPlaceHolder.Key.INVALID_COMMENT_MESSAGE, ((Fragment) view.get().getViewContext()).getString(R.string.instabug_err_invalid_comment));
            view.get().showValidationError(errText);
            return false;
        }
        return true;
    }

    private boolean isEmailValid() {
        String email = BugReportingController.getInstance().getBug().getState().getUserEmail();
        if (!SettingsManager.getInstance().isEmailFieldRequired() // Whether user email is required or not
                || (email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches())) {
            UserManager.setEmail(email);
            return true;
        } else {
            String errText = PlaceHolderUtils.getPlaceHolder(InstabugCustomTextPlaceHolder.Key.INVALID_EMAIL_MESSAGE, ((Fragment) view.get().getViewContext()).getString(R.string.instabug_err_invalid_email));
            view.get().showValidationError(errText);
            return false;
        }
    }

    private void subscribeToInspectionActions() {
        // The listener holds this presenter and replays pendingAction when inspection completes or
        // fails.
        subscriptions.add(ViewHierarchyInspectionEventBus.getInstance().subscribe(new InspectionActionListener(this)));
    }

    @Override
    public Attachment findVideoAttachment(ArrayList<Attachment> attachments) {
        // Scans from the end, so the most recently added video wins, and an empty list or one with
        // no video yields null.
        for (int i = attachments.size() - 1; i >= 0; i--) {
            Attachment attachment = attachments.get(i);
            if (attachment.getType() == Attachment.Type.VIDEO) {
                return attachment;
            }
        }
        return null;
    }

    @Override
    public void initialize() {
        subscriptions = new CompositeSubscription();
        subscribeToInspectionActions();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with request code 3862 are handled. For that code the foreign-activity flag
        // is cleared even when the result is cancelled or carries no data.
        if (requestCode == 3862) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri selectedImageUri = data.getData();

                String imagePath = AttachmentManager.getGalleryImagePath(((Fragment) view.get().getViewContext()).getActivity(), selectedImageUri);
                // Falls back to the raw URI path when the gallery lookup returns null, and if both
                // are null nothing is attached.
                if (imagePath == null)
                    imagePath = data.getData().getPath();
                if (imagePath != null) {
                    BugReportingController.getInstance().addImageAttachment(((Fragment) view.get().getViewContext()).getContext(), Uri.fromFile(new File(imagePath)));
                }
            }
            BugReportingController.getInstance().setProcessingForeignActivity(false);
        }
    }

    @Override
    public void onStateRestored(Bundle savedState) {
    }

    @Override
    public void removeAttachment(Attachment attachment) {
        // A null attachment is ignored, with no view update.
        if (attachment == null)
            return;
        BugReportingController.getInstance().getBug().getAttachments().remove(attachment);
        File file = new File(attachment.getLocalPath());
        // For a video, the bug's video flag is cleared and the processing service is told to stop
        // before the file is deleted.
        if (Attachment.Type.VIDEO.equals(attachment.getType())) {
            InstabugSDKLogger.i(this, "removing video attachment");
            BugReportingController.getInstance().getBug().setHasVideo(false);
            VideoProcessingServiceEventBus.getInstance().post(VideoProcessingService.Action.STOP);
        }
        file.delete();
        // The removed attachment reaches showAttachment after its local file has been deleted.
        notifyViewAttachment(attachment);
    }

    @Override
    public void setUserEmail(String userEmail) {
        BugReportingController.getInstance().getBug().getState().setUserEmail(userEmail);
    }

    @Override
    public void setVideoLocalPath(ArrayList<Attachment> attachmentList, String path) {
        // Like findVideoAttachment, this updates only the last video in the list and marks it
        // encoded, and a list without a video is left unchanged.
        for (int i = attachmentList.size() - 1; i >= 0; i--) {
            Attachment attachment = attachmentList.get(i);
            if (attachment.getType() == Attachment.Type.VIDEO) {
                attachment.setLocalPath(path);
                attachment.setVideoEncoded(true);
                break;
            }
        }
    }

    @Override
    public void dispose() {
        // Stops delivery of inspection events, so pending actions are no longer replayed. This
        // requires initialize to have run.
        subscriptions.unsubscribe();
    }

    public void notifyViewAttachment(Attachment attachment) {
        view.get().showAttachment(attachment);
    }

    @Override
    public void setComment(String comment) {
        BugReportingController.getInstance().getBug().setMessage(comment);
    }

    @Override
    public String getFormattedDisclaimer(String disclaimer) {
        // Disclaimer.format inserts the metadata first, then the link token is replaced in the
        // formatted result.
        return applyDisclaimerLink(Disclaimer.format(disclaimer, SettingsManager.getInstance().getDisclaimerMetadata()));
    }

    @Override
    public void loadBug() {
        Bug bug = BugReportingController.getInstance().getBug();
        // With no current bug, nothing is shown.
        if (bug != null)
            view.get().showAttachments(bug.getAttachments());
    }

    /**
     * Start video recording if there is no inspection in progress, otherwise show the
     * in-progress state and keep the action pending until the inspection finishes
     */
    @Override
    public void startVideoRecording() {
        // The action is deferred only when the bug has a view hierarchy and its inspection state
        // is IN_PROGRESS. takeExtraScreenshot and sendBug use the same check.
        if (BugReportingController.getInstance().getBug().hasViewHierarchy()
                && (BugReportingController.getInstance().getBug().getViewHierarchyInspectionState()) == Bug.ViewHierarchyInspectionState.IN_PROGRESS) {

            //If the established session is in progress
            //Wait for it to finish
            pendingAction = PendingAction.RECORD_VIDEO;
            view.get().showInspectionInProgress();

        } else {
            // The foreign-activity flag, the cached hanging bug and the RECORDING_VIDEO state are
            // all set before finishActivity closes the screen.
            BugReportingController.getInstance().setProcessingForeignActivity(true);
            BugsCacheManager.addHangingBug(BugReportingController.getInstance().getBug());
            Instabug.setState(InstabugState.RECORDING_VIDEO);
            view.get().finishActivity();
        }

    }

    @Override
    public void startAudioRecording() {
        BugReportingController.getInstance().setProcessingForeignActivity(true);
        // new File only builds a path, such as audioMessage_<current millis>.mp4 in the attachment
        // directory, and nothing is written before the view opens the recorder.
        File file = AttachmentManager.getAttachmentDirectory(((Fragment) view.get().getViewContext()).getContext());
        file = new File(file, "audioMessage_" + System.currentTimeMillis() + ".mp4");

        view.get().openAudioRecorder(file);
    }

    @Override
    public void takeExtraScreenshot() {
        // Deferred while inspection runs, as in startVideoRecording. Otherwise the bug is cached
        // and the state becomes TAKING_SCREENSHOT before the screen closes.
        if (BugReportingController.getInstance().getBug().hasViewHierarchy()
                && BugReportingController.getInstance().getBug().getViewHierarchyInspectionState() == Bug.ViewHierarchyInspectionState.IN_PROGRESS) {

            // If the established session is in progress
            // Wait for it to finish
            pendingAction = PendingAction.TAKE_EXTRA_SCREENSHOT;
            view.get().showInspectionInProgress();
        } else {
            BugReportingController.getInstance().setProcessingForeignActivity(true);
            BugsCacheManager.addHangingBug(BugReportingController.getInstance().getBug());
            Instabug.setState(InstabugState.TAKING_SCREENSHOT);
            view.get().finishActivity();
        }

    }

    @Override
    public void importGalleryImage() {
        // The flag and the gallery-import state are set before the permission request, and both
        // the granted and denied callbacks end in onStoragePermissionResult.
        BugReportingController.getInstance().setProcessingForeignActivity(true);
        Instabug.setState(InstabugState.IMPORTING_IMAGE_FROM_GALLERY_FOR_BUG);
        PermissionsUtils.requestPermission(
                ((Fragment) view.get().getViewContext()),
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                3873,
                new PermissionDeniedRunnable(this),
                new PermissionGrantedRunnable(this));
    }

    @Override
    public void sendBug() {
        if (BugReportingController.getInstance().getBug().hasViewHierarchy()
                && BugReportingController.getInstance().getBug().getViewHierarchyInspectionState() == Bug.ViewHierarchyInspectionState.IN_PROGRESS) {

            //If the established session is in progress
            //Wait for it to finish
            pendingAction = PendingAction.SEND_BUG;
            view.get().showInspectionInProgress();
        } else {
            // Email is checked before the comment, so when both are invalid only the email error
            // is shown.
            if (!isEmailValid()) {
                return;
            }
            if (!isCommentValid()) {
                return;
            }

            // Buttons are disabled on both paths. The bug is submitted here only when no sending
            // confirmations are configured; otherwise the view shows the confirmation instead.
            view.get().setButtonsEnabled(false);
            if (SettingsManager.getInstance().getSendingConfirmations().isEmpty()) {
                BugReportingController.getInstance().submitBug(((Fragment) view.get().getViewContext()).getContext());
                view.get().finishBugReport();
            } else {
                view.get().showSendConfirmation();
            }
        }
    }
}
