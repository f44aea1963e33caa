// Stands in for the SDK's fragment base with a toolbar: back button (onCancel, then back), title and an
// action button (onSend) above the subclass's layout.
package com.instabug.library.core.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.instabug.library.R;

public abstract class ToolbarFragment extends Fragment {
	protected ImageButton toolbarBackButton;
	protected ImageButton toolbarActionButton;
	private View rootView;

	protected abstract void onCancel();

	protected abstract void onSend();

	protected abstract void setupViews(View view, Bundle savedInstanceState);

	protected abstract int getLayoutRes();

	protected abstract String getTitle();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.instabug_lyt_toolbar_fragment, container, false);
		inflater.inflate(getLayoutRes(), (ViewGroup) rootView.findViewById(R.id.instabug_toolbar_content), true);
		toolbarBackButton = (ImageButton) rootView.findViewById(R.id.instabug_toolbar_back);
		toolbarActionButton = (ImageButton) rootView.findViewById(R.id.instabug_toolbar_action);
		toolbarBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCancel();
				getActivity().onBackPressed();
			}
		});
		toolbarActionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSend();
			}
		});
		setupViews(rootView, savedInstanceState);
		((TextView) rootView.findViewById(R.id.instabug_toolbar_title)).setText(getTitle());
		return rootView;
	}

	public View findViewById(int id) {
		return rootView.findViewById(id);
	}
}
