/*
 * Shows thumbnails of every page of one edition in a grid and returns the tapped page to the
 * calling activity. onCreate reads the edition guid, publication guid and page count from the
 * arguments. onActivityCreated then builds the grid, because setupViews needs getView() from
 * onCreateView. The result carries a one-based "position" and the "eGuid" key, the same keys
 * Fragment_EditionSections returns, and the activity is always finished after a tap.
 */
package com.sollario.readersdk.fragments.subsections;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.sollario.readersdk.R;
import com.sollario.readersdk.adapters.InfinityPagesThumbnailsAdapter;
import com.sollario.readersdk.fragments.Fragment_Basic;
import com.sollario.readersdk.utils.StaticUtils;

public class Fragment_EditionPages extends Fragment_Basic {
	
	protected GridView gridView;
	protected int pageCount;
	protected String eGuid, pubGuid;
	
	/**
	 * Seven-inch is tested before xlarge, so a device reporting both gets the seven-inch counts.
	 * Portrait gives 3 on seven-inch, 2 on other non-xlarge screens and 4 on xlarge. Landscape
	 * gives 4 on seven-inch, 5 on xlarge, and otherwise keeps 3.
	 */
	private void setGVOrientation() {
		boolean isSevenInch = StaticUtils.isSevenInch(getActivity());
		boolean isXLargeTablet = StaticUtils.isXLargeTablet(getActivity());
		int numCell = 3;
		//Set the amount of columns according to orientation
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if(isSevenInch) {
				numCell = 3;
			}else if(!isXLargeTablet) {
				numCell = 2;
			}else {
				numCell = 4;
			}
		}else {
			if(isSevenInch) {
				numCell = 4;
			}else if(isXLargeTablet) {
				numCell = 5;
			}
		}
		gridView.setNumColumns(numCell);
	}
	private void setupViews() {
		gridView = (GridView) getView().findViewById(R.id.grid);
		setGVOrientation();
		InfinityPagesThumbnailsAdapter adapter = new InfinityPagesThumbnailsAdapter(getActivity(), eGuid, pageCount);
		adapter.pubGuid = pubGuid;
		// Thumbnails are read from the app's private files directory. For example, pubGuid "P" and
		// eGuid "E" give <filesDir>/pdfs/P/E/.
		adapter.rootDir = getActivity().getFilesDir().toString()+ "/pdfs/" + pubGuid + "/" + eGuid + "/";
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clickedItem(position);
			}
			
		});
	}
	
	protected void clickedItem(int position) {
		try {
			Intent clickIntent = new Intent();
			// Grid positions start at 0, so the first thumbnail is reported as page 1.
			clickIntent.putExtra("position", position+1);
			clickIntent.putExtra("eGuid", eGuid);
			getActivity().setResult(Activity.RESULT_OK, clickIntent);
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			// Running in finally closes the activity even when building or setting the result
			// throws.
			finishActivity();
		}
	}
	protected void finishActivity() {
		getActivity().finish();
	}
	
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupViews();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(gridView != null) {
			setGVOrientation();
		}
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			eGuid = args.getString("eGuid");
			pubGuid = args.getString("PUBLICATIONGUID");
			// The page count arrives as a string. If it is absent or empty, pageCount stays 0.
			// Otherwise it must parse as a decimal integer.
			String pages = args.getString("pageCount");
			if (!TextUtils.isEmpty(pages)) {
				pageCount = Integer.parseInt(pages);
			}
		}
	}
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ps_v3_grid_frag, container, false);
	}
}
