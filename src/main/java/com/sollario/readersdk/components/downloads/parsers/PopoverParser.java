/*
 * Turns JSON responses into popover data: parseAssetsList collects the url strings of an assets
 * array, and parsePopover fills one Popover, adding a tracking map built by parseTracking.
 */
package com.sollario.readersdk.components.downloads.parsers;

import android.text.TextUtils;

import com.sollario.readersdk.components.objects.Popover;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopoverParser 
{
	/**
	 * Returns null for a missing or empty assets array or bad JSON; entries that are not objects
	 * or have no url are left out, so an array of only such entries gives an empty list.
	 */
	public static ArrayList parseAssetsList(String sIN)
	{
		try
		{
			JSONObject full = new JSONObject(sIN);
			JSONArray assets = full.optJSONArray("assets");
			if(assets != null)
			{
				int length = assets.length();
				if(length > 0)
				{
					JSONObject asset = null;
					ArrayList<String> mAssetsList = new ArrayList<String>();
					for (int index = 0; index < length; index ++)
					{
						asset = assets.optJSONObject(index);
						if(asset != null)
						{
							String url = asset.optString("url");
							if(!TextUtils.isEmpty(url))
								mAssetsList.add(url);
						}
					}
					mAssetsList.trimToSize();
					return mAssetsList;
				}
			}
		}
		catch(Exception m)
		{
			m.printStackTrace();
		}
		return null;
	}
	
	public static Popover parsePopover(String xmlIN)
	{
		try
		{
			JSONObject popoverJSON = new JSONObject(xmlIN);
			//make the popover object
			Popover popover = new Popover();
			popover.headline = popoverJSON.optString("headline");
			popover.author = popoverJSON.optString("author");
			popover.shareLink = popoverJSON.optString("sharelink");
			// Missing text keys read as empty strings and a missing parentpage as 0.
			popover.parentPage = popoverJSON.optInt("parentpage");
			popover.body = popoverJSON.optString("body");
			//get the popover tracking
			JSONObject tracking = popoverJSON.optJSONObject("tracking");
			if(tracking != null)
			{
    			HashMap has = parseTracking(tracking);
				// mTracking is assigned only when the tracking object has at least one key, so an
				// empty object leaves it at Popover's default.
				if(has != null && has.size() > 0)
					popover.mTracking = has;
			}
			return popover;
		}
		catch(Exception f)
		{
			f.printStackTrace();
		}
		return null;
	}
	
	protected static HashMap parseTracking(JSONObject tracking)
	{
		try 
		{
			Iterator<String> keys = tracking.keys();
			HashMap<String, String> values = new HashMap<String, String>();
			String key = null;
			while(keys.hasNext())
			{
				key = keys.next();
				// Each value is stored in its string form, so a number or nested object under a
				// tracking key becomes text.
				values.put(key, tracking.optString(key));
			}
			return values;
		} 
		catch (Exception f) 
		{
			f.printStackTrace();
		}
		return null;
	}
}
