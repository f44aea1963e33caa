// Stands in for the SDK's own activity that hosts its screens: the invocation options, then for a bug or
// feedback the report screen (also shown on returning to a parked report; its send goes on to the
// extra-fields screen where the app set extra fields); the disclaimer screens.
package com.instabug.library;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.instabug.library.bugreporting.BugReportingController;
import com.instabug.library.bugreporting.disclaimer.Disclaimer;
import com.instabug.library.bugreporting.disclaimer.DisclaimerDetailsFragment;
import com.instabug.library.bugreporting.disclaimer.DisclaimerFragment;
import com.instabug.library.bugreporting.model.Bug;
import com.instabug.library.bugreporting.presenter.BugReportFragment;
import com.instabug.library.invocation.InvocationFragment;
import com.instabug.library.invocation.Listener;

public class InstabugActivity extends FragmentActivity implements Listener, DisclaimerFragment.Callbacks {
	public static final String EXTRA_INVOKE = "instabug.invoke";
	public static final String EXTRA_REPORT = "instabug.report";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instabug_activity);
		if (savedInstanceState == null && getIntent().getBooleanExtra(EXTRA_INVOKE, false)) {
			show(new InvocationFragment(), false);
		} else if (savedInstanceState == null && getIntent().getBooleanExtra(EXTRA_REPORT, false)) {
			showReport(BugReportingController.getInstance().getBug().getType());
		}
	}

	public void show(Fragment fragment, boolean addToBackStack) {
		android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
				.replace(R.id.instabug_fragment_container, fragment);
		if (addToBackStack) transaction.addToBackStack(null);
		transaction.commit();
		getSupportFragmentManager().executePendingTransactions();
	}

	@Override
	public void onTypeSelected(Bug.Type type) {
		BugReportingController.getInstance().startBug(this, type);
		showReport(type);
	}

	private void showReport(Bug.Type type) {
		show(BugReportFragment.newInstance(getString(type == Bug.Type.BUG ? R.string.instabug_str_bug_header : R.string.instabug_str_feedback_header)), false);
	}

	@Override
	public void onChatsSelected() {
		finish();
	}

	@Override
	public void onDisclaimerSelected(Disclaimer disclaimer) {
		show(DisclaimerDetailsFragment.newInstance(disclaimer), true);
	}
}
