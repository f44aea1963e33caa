/*
 * Shows search results as list rows, each with a thumbnail, a name, a page label and a summary
 * whose <b> sections are styled. The untyped results list must hold PS_SearchResult objects,
 * because getItem and getView cast each element. setResults swaps the list without refreshing the
 * view, while updateData swaps it and calls notifyDataSetChanged. When a row is bound, it first
 * loads a thumbnail at height 200, then sets the texts. Escaped angle brackets in the summary are
 * turned back into tags before RichTextHelper parses them.
 */
package com.sollario.readersdk.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.images.ImageHandler;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.RichTextHelper;
import com.sollario.readersdk.readertools.xml.searchresults.PS_SearchResult;
import com.sollario.readersdk.widgets.EllipsizingTextView;

import java.util.ArrayList;

public class V3_SearchAdapter extends BaseAdapter {
	private ArrayList results;
	private Context context;
	
	public V3_SearchAdapter(ArrayList dataObjects, Context context) { 
		this.results = dataObjects;
		this.context = context;
	}
	
	private String getThumbUrl(String eGuid, int pageNum) {
        // pageNum is used as given, unlike V3_Pages_Adapter, which adds 1 to a position. A result
        // with pnum 3 requests pnum=3.
        String url = context.getString(R.string.urls_getImage) + "h=200&eid=" + eGuid + "&pnum=" + (pageNum);
		return url;
	}

	@Override
	public int getCount() {
		return results.size();
	}
	@Override
	public PS_SearchResult getItem(int index) {
		// Throws ClassCastException if the list holds anything other than PS_SearchResult.
		return (PS_SearchResult) results.get(index);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}

	public ArrayList getResults() {
		return results;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.ps_search_box_lv_item, parent,
					false);
			viewHolder = new ViewHolder();
			viewHolder.iv = (ImageView) convertView.findViewById(R.id.thumb);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tvPage = (TextView) convertView.findViewById(R.id.tv_pnum);
			viewHolder.summary = (EllipsizingTextView) convertView.findViewById(R.id.tv_summary);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// getView reads the list directly, so it casts each element just as getItem does.
		PS_SearchResult dObject = (PS_SearchResult) results.get(position);
		viewHolder.iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		String coverUrl = getThumbUrl(dObject.eid, dObject.pnum);
		// The tag is set before loading so that a recycled row carries the URL of its current
		// result.
		viewHolder.iv.setTag(coverUrl);
		ImageHandler.getInstance().loadImage(viewHolder.iv, coverUrl);
		
		viewHolder.tvName.setText(dObject.name);
		viewHolder.tvPage.setText("Page " + dObject.pnum);
		// The summary is capped at four lines on every bind.
		viewHolder.summary.setMaxLines(4);
		
		if(dObject.summary != null) {
			setSummaryText(viewHolder.summary, dObject.summary);
		} else {
			viewHolder.summary.setText("");
		}
        
		return convertView;
	}

	/**
	 * Does not call notifyDataSetChanged, so the list view is not refreshed until the caller
	 * triggers a refresh. updateData does both steps.
	 */
	public void setResults(ArrayList arrayList) {
		this.results = arrayList;
	}

	protected void setSummaryText(TextView tv, String summary) {
		// "&lt;b&gt;" becomes "<b>", which is the tag RichTextHelper looks for. Text that is still
		// escaped would appear literally.
		summary = summary.replace("&lt;", "<");
		summary = summary.replace("&gt;", ">");
		// SPANNABLE keeps the bold, size and colour spans that RichTextHelper adds.
		tv.setText(RichTextHelper.getRichText(summary, Color.BLACK), TextView.BufferType.SPANNABLE);
	}
	
	/**
	 * Update the BaseAdapter with new data.
	 * @param list list of PS_SearchResult objects.
	 */
	public void updateData(ArrayList list) {
		this.results = list;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		ImageView iv;
		TextView tvName;
		TextView tvPage;
		EllipsizingTextView summary;
	}
}
