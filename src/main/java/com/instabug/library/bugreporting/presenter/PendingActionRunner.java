/*
 * Runs on the UI thread after inspection ends. It hides the progress indicator, then calls the
 * presenter method matching pendingAction. Those methods recheck the inspection state, so they
 * defer again if an inspection is still in progress.
 */
package com.instabug.library.bugreporting.presenter;

class PendingActionRunner implements Runnable {

    final InspectionActionListener listener;

    PendingActionRunner(InspectionActionListener listener) {
        this.listener = listener;
    }


    @Override
    public void run() {
        listener.presenter.view.get().hideInspectionProgress();

        switch (listener.presenter.pendingAction) {
            case RECORD_VIDEO:
                listener.presenter.startVideoRecording();
                break;
            case TAKE_EXTRA_SCREENSHOT:
                listener.presenter.takeExtraScreenshot();
                break;
            case SEND_BUG:
                listener.presenter.sendBug();
                break;
            case NONE:
                // No pending action, so do nothing
                break;
        }
    }
}
