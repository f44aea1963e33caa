/*
 * Granted callback for the gallery storage permission request. It logs the grant, then makes the
 * same view call as the denied callback.
 */
package com.instabug.library.bugreporting.presenter;

import com.instabug.library.util.InstabugSDKLogger;

class PermissionGrantedRunnable implements Runnable {

    final BugReportPresenter presenter;


    PermissionGrantedRunnable(BugReportPresenter presenter) {
        this.presenter = presenter;
    }


    @Override
    public void run() {
        InstabugSDKLogger.i(presenter, "Permission granted");
        presenter.view.get().onStoragePermissionResult();
    }
}
