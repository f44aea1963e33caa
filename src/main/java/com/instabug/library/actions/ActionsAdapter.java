package com.instabug.library.actions;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.instabug.library.R;

import java.util.List;

/**
 * Adapter over ActionItem entries; it keeps the list it is given, so later changes to that list
 * show up here.
 */
public class ActionsAdapter extends BaseAdapter {

    private final List items;

    public ActionsAdapter(List items) {
        this.items = items;
    }

    public ActionItem getActionItem(int position) {
        return (ActionItem) items.get(position);
    }

    public void performAction(int position) {
        ActionItem item = getActionItem(position);
        // Nothing in the action runs until this subscribe, and each tap subscribes again.
        item.getAction().subscribe();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getActionItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow order, not identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only new rows are inflated; recycled rows reuse the holder stored in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.instabug_item_actions_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        bindView(holder, getActionItem(position));

        return convertView;
    }

    private void bindView(ViewHolder holder, ActionItem item) {
        holder.label.setText(item.getTitle());

        // The icon view is set to GONE, not left alone, because a recycled row may still show a
        // previous entry's icon.
        if (item.getIconResId() != null) {
            holder.icon.setImageResource(item.getIconResId());
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }
    }
}
