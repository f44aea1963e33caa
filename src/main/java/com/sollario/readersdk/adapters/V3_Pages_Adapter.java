/*
 * Shows pageCount page thumbnails for one edition. Each cell is captioned "Page n" and gets an
 * image URL built from the edition GUID and a 1-based page number.
 */
package com.sollario.readersdk.adapters;

import android.content.Context;

import com.sollario.readersdk.R;

public class V3_Pages_Adapter extends V3_GridAdapter{

	public V3_Pages_Adapter(Context context, String eGuid, int maxExcelPages) {
		super(context, eGuid, maxExcelPages);
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	protected String getText(int position) {
		// Position 0 is captioned "Page 1".
		return "Page " + (position + 1);
	}

	@Override
	protected String getThumbUrl(int position) {
        // Position 4 with COVER_SIZE 350 gives a URL ending in "h=350&eid=<guid>&pnum=5".
        return context.getString(R.string.urls_getImage) + "h=" + COVER_SIZE + "&eid=" + eGuid + "&pnum=" + (position + 1);
	}

}
