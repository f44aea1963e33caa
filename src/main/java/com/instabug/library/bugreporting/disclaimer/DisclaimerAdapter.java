/*
 * Feeds the disclaimer list with one row per item built by DisclaimerItems, each row showing a key
 * and, for plain items, its value. Rows are recycled through a ViewHolder stored as the view tag.
 * Attachment items get an underlined key and an empty value, so they read as links.
 */
package com.instabug.library.bugreporting.disclaimer;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.instabug.library.R;

import java.util.ArrayList;

/**
 * Adapter for views inside the disclaimer list fragment
 */
public class DisclaimerAdapter extends BaseAdapter {

    private Context context;
    /**
     * Filled once at construction from getStateItems, which builds a new list on each call; a new
     * adapter is needed to pick up later state changes.
     */
    private ArrayList items;

    public DisclaimerAdapter(Context context) {
        this.context = context;
        this.items = DisclaimerItems.getStateItems();
    }

    public Disclaimer getDisclaimer(int position) {
        return (Disclaimer) items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getDisclaimer(position);
    }

    @Override
    public long getItemId(int id) {
        // The position itself serves as the id.
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Disclaimer disclaimer = getDisclaimer(position);
        ViewHolder holder;
        View rowView;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.instabug_lyt_item_disclaimer, parent, false);

            holder.keyView = (TextView) rowView.findViewById(R.id.tvKey);
            holder.valueView = (TextView) rowView.findViewById(R.id.tvValue);

            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        CharSequence key = disclaimer.getKey();
        // Starts empty so that a recycled row that earlier showed a plain item drops its old value
        // text when it is reused for an attachment.
        String value = "";

        if (disclaimer.isAttachment()) {
            SpannableString content = new SpannableString(key);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            key = content;
        } else {
            value = String.valueOf(disclaimer.getValue());
        }

        holder.keyView.setText(key);
        holder.valueView.setText(value);

        return rowView;
    }

    static class ViewHolder {
        TextView keyView;
        TextView valueView;
    }
}
