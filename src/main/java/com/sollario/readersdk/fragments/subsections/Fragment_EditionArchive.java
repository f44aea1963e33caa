/*
 * Lists the stored edition stubs of one publication in a grid, and returns the stub the user picks
 * to the calling activity. onActivityCreated reads the publication guid from the arguments before
 * setupViews runs. This order lets getStubs look up the right list in ReaderManager.mEditionStubs.
 * The column count depends on screen class and orientation, and it is recomputed on configuration
 * changes. Choosing an item sets RESULT_OK with the stub under "edition" and finishes the host
 * activity.
 */
package com.sollario.readersdk.fragments.subsections;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.sollario.readersdk.R;
import com.sollario.readersdk.adapters.ArchiveAdapter;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.fragments.Fragment_Basic;
import com.sollario.readersdk.utils.StaticUtils;

import java.util.ArrayList;

public class Fragment_EditionArchive extends Fragment_Basic {
	
	protected RecyclerView recyclerView;
	/**
	 * Key into ReaderManager.mEditionStubs. When null or empty, the app's publicationGuid string
	 * resource is used instead.
	 */
	public String publicationGuid;
	
	protected OnClickListener itemClickListener;

	protected RecyclerView.LayoutManager layoutManager;
	
	/**
	 * Column rules: portrait gives 4 on an xlarge tablet, 2 on a phone, otherwise 3. Landscape
	 * gives 5 on an xlarge tablet, 4 on other non-phones, and stays at 3 on a phone. Each call
	 * installs a new GridLayoutManager, so recyclerView must already exist.
	 */
	private void setGVOrientation() {
		boolean isTablet = StaticUtils.isXLargeTablet(getActivity());
		boolean isPhone = ReaderManager.mIsPhone;
		int numCell = 3;
		
		//Set the amount of columns according to orientation
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if(isTablet) {
				numCell = 4;
			}else if(isPhone) {
				numCell = 2;
			}
		}else {
			if(isTablet) {
				numCell = 5;
			}else if(!isPhone) {
				numCell = 4;
			}
		}
		
		layoutManager = new GridLayoutManager(getActivity(), numCell);
		recyclerView.setLayoutManager(layoutManager);
	}
	
	protected ArrayList getStubs() {
		if(TextUtils.isEmpty(publicationGuid)) {
					// The fallback lets the fragment run without arguments in an app built for a
					// single publication.
					return (ArrayList) ReaderManager.mEditionStubs.get(getString(R.string.publicationGuid));
		}
		return (ArrayList) ReaderManager.mEditionStubs.get(publicationGuid);
	}

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		
		if(args != null) {
			publicationGuid = args.getString("PUBLICATIONGUID", null);
		}
		
		// Skips view setup when the host activity is already closing.
		if (!getActivity().isFinishing()) {
			setupViews();
		}
	}
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The null check covers configuration changes that arrive before onCreateView has run.
		if (recyclerView != null) {
			setGVOrientation();
		}
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ps_fragment_reader_archive, container, false);
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

		return view;
	}
    
	protected void setupViews() {
		try {

			itemClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The clicked item view's tag is expected to hold its EditionStub. A
						// missing tag does nothing.
						EditionStub e = (EditionStub) v.getTag();
						if(e != null) {
							Intent clickIntent = new Intent();
							// The cast requires EditionStub to be Parcelable; the caller reads it
							// back under the "edition" key.
							clickIntent.putExtra("edition", (Parcelable) e);
							getActivity().setResult(Activity.RESULT_OK, clickIntent);
							getActivity().finish();
						}
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
			};

			// The layout manager is set even when there are no stubs. With a null list, no adapter
			// is attached and the grid stays empty.
			setGVOrientation();
            if(getStubs() != null) {
                ArchiveAdapter adapter = new ArchiveAdapter();
                adapter.editionStubs = getStubs();
                adapter.itemClickListener = itemClickListener;
                recyclerView.setAdapter(adapter);
            }
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
