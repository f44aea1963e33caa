// Stands in for the SDK's "report submitted" screen: a thank-you text.
package com.instabug.library.bugreporting.presenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.instabug.library.R;

public class ReportSubmittedFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView text = new TextView(getContext());
		text.setGravity(Gravity.CENTER);
		text.setTextColor(0xff212121);
		text.setText(R.string.instabug_str_report_submitted);
		return text;
	}
}
