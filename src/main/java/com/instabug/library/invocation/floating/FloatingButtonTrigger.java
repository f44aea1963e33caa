/*
 * Shows a draggable recording button in a full-screen FrameLayout added to the current activity's
 * decor view, and runs screen recording from it. show builds the views through attachToActivity
 * and hide removes the container. A tap starts recording through the listener, unmutes the mic and
 * starts ElapsedTimeUpdater on the handler. The mini buttons, the timer and
 * DraggableRecordingButton all read and write the package-private fields here, and position and
 * params survive hide and show.
 */
package com.instabug.library.invocation.floating;

import android.app.Activity;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.instabug.library.Instabug;
import com.instabug.library.R;
import com.instabug.library.internal.view.HintView;
import com.instabug.library.internal.view.floatingactionbutton.MuteFloatingActionButton;
import com.instabug.library.internal.view.floatingactionbutton.RecordingFloatingActionButton.RecordingState;
import com.instabug.library.internal.view.floatingactionbutton.StopFloatingActionButton;
import com.instabug.library.invocation.InvocationListener;
import com.instabug.library.invocation.InvocationManager;
import com.instabug.library.tracking.InstabugInternalTrackingDelegate;
import com.instabug.library.util.MicUtils;

public class FloatingButtonTrigger implements View.OnClickListener, FloatingDisplay {

    /**
     * Told when recording is requested and when it stops.
     */
    InvocationListener callback;

    DraggableRecordingButton floatingButton;
    private FrameLayout container;

    MuteFloatingActionButton muteButton;
    private StopFloatingActionButton stopButton;
    HintView hintView;

    Handler handler;
    Runnable timerTask;
    /**
     * Shared with the floating button and replaced by its setLayoutParams; a non-null value means
     * the button has been placed before.
     */
    FrameLayout.LayoutParams buttonParams;

    private int miniFabSize;
    private int actionsSpacing;
    private boolean hintShown;

    boolean recording;
    boolean actionsExpanded;
    boolean audioEnabled;
    long recordingStartTime;

    /**
     * Top-left of the floating button in pixels, copied into buttonParams by moveTo.
     */
    int buttonX = 0;
    int buttonY = 0;
    int screenWidth = 0;
    int screenHeight = 0;
    int screenRealWidth = 0;
    private int screenRealHeight = 0;
    float density;
    int orientation = 0;

    /**
     * Snap bounds: maxX and maxY leave fabSize plus spacing from the far edge, and minY is the
     * status bar height.
     */
    int minX;
    int maxX;
    int minY;
    int maxY;
    int fabSize;

    public FloatingButtonTrigger(InvocationListener callback) {
        this.callback = callback;
        recording = false;
        actionsExpanded = false;
        audioEnabled = true;

        handler = new Handler();
        timerTask = new ElapsedTimeUpdater(this);
    }

    /**
     * Builds a new container and new views for the given activity on each call.
     */
    private void attachToActivity(Activity activity) {
        container = new FrameLayout(activity);
        hintShown = false;

        orientation = activity.getResources().getConfiguration().orientation;
        int statusBarHeight = getStatusBarHeight(activity);

        density = activity.getResources().getDisplayMetrics().density;

        DisplayMetrics metrics = new DisplayMetrics();

        // Saved before the metrics are read again, so a stored position can be rescaled to the new
        // size.
        int widthBeforeOrientationChange = screenWidth;
        int heightBeforeOrientationChange = screenHeight;

        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;

        // Real metrics need API 17; below that, screenRealWidth keeps its previous value, 0 at
        // first.
        if (Build.VERSION.SDK_INT >= 17) {
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            screenRealHeight = metrics.heightPixels;
            screenRealWidth = metrics.widthPixels;
        }

        fabSize = (int) activity.getResources().getDimension(R.dimen.instabug_fab_size_normal);
        miniFabSize = (int) activity.getResources().getDimension(R.dimen.instabug_fab_size_mini);
        actionsSpacing = (int) activity.getResources().getDimension(R.dimen.instabug_fab_actions_spacing);

        minX = 0;
        maxX = screenWidth - (fabSize + actionsSpacing);
        minY = statusBarHeight;
        maxY = screenHeight - (fabSize + actionsSpacing);
        hintView = new HintView(activity);
        hintView.setText(R.string.instabug_str_video_recording_hint);

        muteButton = new MuteFloatingActionButton(activity);
        // Hides the mute button when no microphone is available.
        if (!MicUtils.isMicAvailable() && muteButton.getVisibility() == View.VISIBLE) {
            muteButton.setVisibility(View.GONE);
        }

        // Restores the mute state the user last chose.
        if (audioEnabled) {
            muteButton.unmute();
        } else {
            muteButton.mute();
        }
        muteButton.setOnClickListener(new MuteClickListener(this));
        stopButton = new StopFloatingActionButton(activity);
        stopButton.setOnClickListener(new StopClickListener(this));

        floatingButton = new DraggableRecordingButton(this, activity);

        // The first placement puts the button in the configured corner, bottom right by default.
        if (buttonParams == null) {
            buttonParams = new FrameLayout.LayoutParams(fabSize, fabSize, Gravity.TOP | Gravity.LEFT);
            floatingButton.setLayoutParams(buttonParams);

            switch (InvocationManager.getInstance().getInvocationSettings().getVideoRecordingButtonCorner()) {
                case TOP_RIGHT:
                    floatingButton.moveTo(maxX, minY);
                    break;

                case TOP_LEFT:
                    floatingButton.moveTo(minX, minY);
                    break;

                case BOTTOM_LEFT:
                    floatingButton.moveTo(minX, maxY);
                    break;

                case BOTTOM_RIGHT:
                default:
                    floatingButton.moveTo(maxX, maxY);
            }
        } else {
            // Scales the old position by the size ratio, e.g. x 600 moving from width 1080 to 1920
            // gives round(1066.67) = 1067; it then snaps to the nearest corner.
            buttonX = Math.round((buttonX * screenWidth) / (float) widthBeforeOrientationChange);
            buttonY = Math.round((buttonY * screenHeight) / (float) heightBeforeOrientationChange);

            buttonParams.leftMargin = buttonX;
            buttonParams.rightMargin = screenWidth - buttonX;
            buttonParams.topMargin = buttonY;
            buttonParams.bottomMargin = screenHeight - buttonY;

            floatingButton.setLayoutParams(buttonParams);
            floatingButton.hide();
        }

        // The hint is offered only while not recording.
        if (recording == false) {
            showHint();
        }

        floatingButton.setOnClickListener(this);
        container.addView(floatingButton);
        updateRecordingState();

        // The container fills the decor view, so the button floats over the activity's content.
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        ViewGroup.LayoutParams containerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        decorView.addView(container, containerParams);
    }

    /**
     * Top of the visible window frame, used as the status bar height.
     */
    private static int getStatusBarHeight(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    /**
     * A null activity, a finishing one, or on API 17 and up a destroyed one, counts as not alive.
     */
    final boolean isActivityAlive(Activity activity) {
        if (activity == null) {
            return false;
        } else if (Build.VERSION.SDK_INT >= 17) {
            return !activity.isFinishing() && !activity.isDestroyed();
        } else {
            return !activity.isFinishing();
        }
    }

    /**
     * Detaches the container from its parent; the container and its views stay referenced, and a
     * second call finds no parent and does nothing.
     */
    final void removeContainer() {
        if (container != null) {
            container.setOnClickListener(null);
            if (container.getParent() != null) {
                if (container.getParent() instanceof ViewGroup) {
                    ((ViewGroup) container.getParent()).removeView(container);
                }
            }
        }
    }

    private void updateRecordingState() {
        RecordingState state = recording ? RecordingState.RECORDING : RecordingState.STOPPED;
        floatingButton.setRecordingState(state);
    }

    /**
     * Removing any pending tick first keeps a single tick chain, and the 0 ms delay makes the
     * first tick run at once.
     */
    private void startTimer() {
        recordingStartTime = System.currentTimeMillis();

        handler.removeCallbacks(timerTask);
        handler.postDelayed(timerTask, 0);
    }

    private void toggleActions() {
        if (actionsExpanded) {
            collapseActions();
        } else {
            expandActions();
        }
    }

    /**
     * Expands only when the button is within 20 px of a left or right bound and within 20 px of a
     * top or bottom bound, that is near a corner; otherwise actionsExpanded stays false.
     */
    private void expandActions() {
        boolean closeToWall = true;

        if (Math.abs(buttonParams.leftMargin - minX) > 20 && Math.abs(buttonParams.leftMargin - maxX) > 20) {
            closeToWall = false;
        }

        if (Math.abs(buttonParams.topMargin - minY) > 20 && Math.abs(buttonParams.topMargin - maxY) > 20) {
            closeToWall = false;
        }

        if (closeToWall) {
            layoutActions();
            container.addView(muteButton);
            container.addView(stopButton);
            actionsExpanded = true;
        }
    }

    final void collapseActions() {
        container.removeView(muteButton);
        container.removeView(stopButton);
        actionsExpanded = false;
    }

    /**
     * Centres both mini buttons horizontally on the main button and stacks them vertically, with
     * stop nearest.
     */
    final void layoutActions() {
        FrameLayout.LayoutParams muteButtonParams = new FrameLayout.LayoutParams(miniFabSize, miniFabSize);
        // Offset by half the size difference, e.g. fab 112 and mini 80 give 16.
        muteButtonParams.leftMargin = buttonParams.leftMargin + (fabSize - miniFabSize) / 2;
        muteButtonParams.rightMargin = buttonParams.rightMargin + (fabSize - miniFabSize) / 2;

        FrameLayout.LayoutParams stopButtonParams = new FrameLayout.LayoutParams(miniFabSize, miniFabSize);
        stopButtonParams.leftMargin = buttonParams.leftMargin + (fabSize - miniFabSize) / 2;
        stopButtonParams.rightMargin = buttonParams.rightMargin + (fabSize - miniFabSize) / 2;

        // Stacks upward when there is room: with mini 80 and spacing 32 the limit is 288, and a
        // top of 1500 puts stop at 1388 and mute at 1276; otherwise both go below the button.
        if (buttonParams.topMargin > (miniFabSize + 2 * actionsSpacing) * 2) {
            stopButtonParams.topMargin = buttonParams.topMargin - (miniFabSize + actionsSpacing);
            muteButtonParams.topMargin = stopButtonParams.topMargin - (miniFabSize + actionsSpacing);
        } else {
            stopButtonParams.topMargin = buttonParams.topMargin + fabSize + actionsSpacing;
            muteButtonParams.topMargin = stopButtonParams.topMargin + miniFabSize + actionsSpacing;
        }

        muteButton.setLayoutParams(muteButtonParams);
        stopButton.setLayoutParams(stopButtonParams);
    }

    /**
     * Adds the hint at most once until hideHint, and not when the button sits at minX, because the
     * hint is drawn to its left.
     */
    private void showHint() {
        if (!hintShown) {
            boolean allowedToDraw = true;
            if ((buttonParams.leftMargin == minX)) {
                allowedToDraw = false;
            }

            if (allowedToDraw) {
                hintShown = true;

                FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                hintView.setLayoutParams(hintParams);

                //Wait until hint view has been laid out so we can get accurate width and height
                hintView.post(new HintPositioner(this, hintParams));

                container.addView(hintView);
            }
        }
    }

    final void hideHint() {
        if (hintShown) {
            hintShown = false;
            container.removeView(hintView);
        }
    }

    /**
     * Attaches only when the tracked current activity is alive.
     */
    @Override
    public void show() {
        Activity activity = InstabugInternalTrackingDelegate.getInstance().getCurrentActivity();
        if (isActivityAlive(activity)) {
            attachToActivity(activity);
        }
    }

    public void onReset(Void aVoid) {

    }

    @Override
    public void hide() {
        removeContainer();
    }

    /**
     * Ends recording without calling onRecordingStopped, unlike the stop button; mutes the mic if
     * audio was enabled.
     */
    public void stopRecording() {
        recording = false;
        handler.removeCallbacks(timerTask);
        removeContainer();
        if (audioEnabled) {
            MicUtils.muteMic(Instabug.getApplicationContext());
        }
    }

    /**
     * Each tap toggles the mini buttons and removes the hint.
     */
    @Override
    public void onClick(View v) {
        toggleActions();

        // A tap while not recording asks the listener for an invocation with an empty URI array,
        // unmutes the mic, shows the recording look and starts the timer.
        if (recording == false) {
            recording = true;
            callback.onInvocationRequested(new Uri[0]);

            MicUtils.unmuteMic(Instabug.getApplicationContext());
            floatingButton.setRecordingState(RecordingState.RECORDING);
            startTimer();
        }

        hideHint();
    }
}
