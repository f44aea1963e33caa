/*
 * Each position becomes a grid cell showing a caption and an image loaded from a URL. Row views
 * are inflated once and recycled, with their child lookups cached in a ViewHolder stored as the
 * row's tag. Subclasses supply the item count, caption and image URL by overriding getCount,
 * getText and getThumbUrl. In this base class those return zero, an empty string and an empty
 * string, so the grid stays empty unless a subclass overrides them.
 */
package com.sollario.readersdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.images.ImageHandler;
import com.sollario.readersdk.R;

import java.util.ArrayList;

public class V3_GridAdapter  extends BaseAdapter {
	protected Context context;
	protected ArrayList editions;
	protected String eGuid;
	protected int pageCount;
	/**
	 * Subclasses send this as the h= value of thumbnail URLs. It is a separate field from
	 * Const.COVER_SIZE, so changing one does not change the other.
	 */
	protected int COVER_SIZE = 350;

	public V3_GridAdapter(Context context, String eguid, int pageCount) {
		this.context = context;	
		this.eGuid = eguid;
		this.pageCount = pageCount;
	}

	public V3_GridAdapter(Context context, ArrayList editions) {
		this.context = context;
		this.editions = editions;
	}
	@Override
	public int getCount() {
		// Zero items means getView is never called, so an adapter that is not subclassed shows
		// nothing.
		return 0;
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}

	protected String getText(int position) {
		return "";
	}

	protected String getThumbUrl(int position) {
		return "";
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.ps_v3_grid_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.text = (TextView) convertView.findViewById(R.id.grid_item_tv);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.grid_item_icon);

			convertView.setTag(viewHolder);
		} else {
			// A recycled row already carries its ViewHolder, so no findViewById lookups are
			// repeated.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.text.setText(getText(position));
		String coverUrl = getThumbUrl(position);
		// The URL goes on the image view before loading starts, so a recycled view carries the URL
		// of the position it now shows.
		viewHolder.icon.setTag(coverUrl);
		ImageHandler.getInstance().loadImage(viewHolder.icon, coverUrl);

		return convertView;
	}

	static class ViewHolder {
		TextView text;
		ImageView icon;
	}
}
