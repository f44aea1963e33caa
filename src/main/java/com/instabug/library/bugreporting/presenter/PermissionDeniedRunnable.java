/*
 * Denied callback for the gallery storage permission request, which reports the result to the view
 * without logging.
 */
package com.instabug.library.bugreporting.presenter;

class PermissionDeniedRunnable implements Runnable {
    final BugReportPresenter presenter;


    PermissionDeniedRunnable(BugReportPresenter presenter) {
        this.presenter = presenter;
    }


    @Override
    public void run() {
        presenter.view.get().onStoragePermissionResult();
    }
}
