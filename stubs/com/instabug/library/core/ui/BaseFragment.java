// Stands in for the SDK's fragment base: inflates getLayout(), then lets the subclass set up its views.
package com.instabug.library.core.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment implements BaseContract.View {
	protected BasePresenter presenter;
	private View rootView;

	protected abstract int getLayout();

	protected abstract void initViews(View rootView, Bundle savedInstanceState);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(getLayout(), container, false);
		initViews(rootView, savedInstanceState);
		return rootView;
	}

	public View findViewById(int id) {
		return rootView.findViewById(id);
	}

	@Override
	public Object getViewContext() {
		return this;
	}

	@Override
	public void finishActivity() {
		if (getActivity() != null) getActivity().finish();
	}
}
