/*
 * Lists the sections of one edition vertically and returns the first page of the chosen section to
 * the calling activity. onActivityCreated looks up the edition's section list in
 * ReaderManager.mSections by the "eGuid" argument, and setupViews then attaches a SectionAdapter
 * over that list. A tap uses the clicked view's position tag to find the section and sets
 * RESULT_OK with "position" and "eGuid", the keys Fragment_EditionPages also uses, then finishes
 * the activity.
 */
package com.sollario.readersdk.fragments.subsections;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.sollario.readersdk.R;
import com.sollario.readersdk.adapters.SectionAdapter;
import com.sollario.readersdk.components.objects.InfinityReaderSection;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.fragments.Fragment_Basic;

import java.util.ArrayList;

public class Fragment_EditionSections extends Fragment_Basic {
	
	protected LinearLayoutManager layoutManager;
	protected RecyclerView recyclerView;
	protected SectionAdapter sectionAdapter;
	protected OnClickListener itemClickListener;
	protected String mEditionGuid;
	/**
	 * Stays null when there are no arguments or no "eGuid". The adapter then receives null.
	 */
	protected ArrayList pageSections;
	
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (!getActivity().isFinishing()) {
			Bundle args = getArguments();
			if(args != null) {
				mEditionGuid = args.getString("eGuid");
				if(mEditionGuid != null) {
					pageSections = (ArrayList) ReaderManager.mSections.get(mEditionGuid);
				}
				
			}
			setupViews();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Uses the same layout as the edition archive, which supplies the recyclerView id.
		View view = inflater.inflate(R.layout.ps_fragment_reader_archive, container, false);
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		
		return view;
	}

	protected void setupViews() {
		try {
			layoutManager = new LinearLayoutManager(getActivity());
			layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			recyclerView.setLayoutManager(layoutManager);
			itemClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The tag must be an Integer index into pageSections. Any other tag, or an
						// index out of range, throws and is only logged, so the activity stays
						// open.
						int pos = (int) v.getTag();
						InfinityReaderSection section = (InfinityReaderSection) pageSections.get(pos);
						Intent clickIntent = new Intent();
						// Sends the section's pageNumber as-is, with no one-based adjustment like
						// the page grid applies.
						clickIntent.putExtra("position", section.pageNumber);
						clickIntent.putExtra("eGuid", mEditionGuid);
						getActivity().setResult(Activity.RESULT_OK, clickIntent);
						getActivity().finish();
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
			};

			sectionAdapter = new SectionAdapter();
			sectionAdapter.itemClickListener = itemClickListener;
			sectionAdapter.sections = pageSections;
			recyclerView.setAdapter(sectionAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
