/*
 * Parses the popovers array of a JSON object into PopoverStub entries, each carrying a url and the
 * parentpage number it belongs to.
 */
package com.sollario.readersdk.components.downloads.parsers;

import android.text.TextUtils;

import com.sollario.readersdk.components.objects.PopoverStub;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopoverListParser {
    public static final String TAG = "PopoverListParser";


    /**
     * Returns null when the popovers key is missing, its array is empty, or parsing fails; a
     * non-empty array whose entries all lack a url still gives an empty list.
     */
    public static ArrayList parsePopoverList(String sIN)
    {
        try
        {
            JSONObject full = new JSONObject(sIN);
            JSONArray popovers = full.optJSONArray("popovers");
            if(popovers != null)
            {
                int length = popovers.length();
                if(length > 0)
                {
                    JSONObject popover = null;
                    ArrayList<PopoverStub> mPopStubs = new ArrayList<PopoverStub>();
                    for (int index = 0; index < length; index ++)
                    {
                        popover = popovers.optJSONObject(index);
                        if(popover != null)
                        {
                            PopoverStub popoverStub = new PopoverStub();
                            popoverStub.url = popover.optString("url");
                            // A missing parentpage reads as 0.
                            popoverStub.parentPageNumber = popover.optInt("parentpage");
                            // Stubs with an empty url are dropped and non-object entries are
                            // skipped, so list positions need not match JSON indexes.
                            if(!TextUtils.isEmpty(popoverStub.url))
                                mPopStubs.add(popoverStub);
                        }
                    }
                    mPopStubs.trimToSize();
                    return mPopStubs;
                }
            }
        }
        catch(Exception m)
        {
            m.printStackTrace();
        }
        return null;
    }
}
