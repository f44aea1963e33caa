/*
 * Supplies defaults for subclasses to override: -1 from getLayout or getMenuLayout means none,
 * canGoBack says yes, processMenuClick reports the click as unhandled, and setupMenu and
 * onHalfHour do nothing.
 */
package com.sollario.readersdk.fragments;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the SDK's fragments: inflates getLayout(), and answers FragmentHolderActivity's Back and menu questions.
 */
public class Fragment_Basic extends Fragment {

	protected Application mApplication;

	protected int getLayout() {
		return -1;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Set on attach, so it is null until the fragment is first attached.
		mApplication = (Application) context.getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no layout this falls back to the base Fragment, which returns a null view.
		if (getLayout() == -1)
			return super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(getLayout(), container, false);
	}

	public boolean canGoBack() {
		return true;
	}

	public int getMenuLayout() {
		return -1;
	}

	public void setupMenu(Menu menu) {
	}

	public boolean processMenuClick(MenuItem item) {
		return false;
	}

	public void onHalfHour() {
	}
}
