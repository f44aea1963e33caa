/*
 * Receives view hierarchy inspection events as an Action1, and call casts each one to
 * ViewHierarchyInspector.Action. COMPLETED and FAILED both post a PendingActionRunner to the
 * fragment activity's UI thread, so a deferred action resumes whether inspection succeeded or not.
 * Other actions are only logged.
 */
package com.instabug.library.bugreporting.presenter;

import android.support.v4.app.Fragment;

import com.instabug.library.inspection.viewhierarchy.ViewHierarchyInspector;
import com.instabug.library.util.InstabugSDKLogger;

import rx.functions.Action1;

class InspectionActionListener implements Action1 {

    final BugReportPresenter presenter;


    InspectionActionListener(BugReportPresenter presenter) {
        this.presenter = presenter;
    }


    public void onInspectionAction(ViewHierarchyInspector.Action action) {
        InstabugSDKLogger.v(this, "receive a view hierarchy inspection action, action value: " + action);

        if (action == ViewHierarchyInspector.Action.COMPLETED || action == ViewHierarchyInspector.Action.FAILED) {
            ((Fragment) presenter.view.get().getViewContext()).getActivity().runOnUiThread
                    (
                            new PendingActionRunner(this)
                    );
        }

    }


    @Override
    public void call(Object param) {
        onInspectionAction((ViewHierarchyInspector.Action) param);
    }
}
