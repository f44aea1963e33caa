/*
 * RecyclerView adapter that shows page groups. Each item holds one ListView, or a left and a right
 * ListView when isDoublePaged is set, and each ListView is backed by an InfinityThumbnailAdapter.
 * Every entry in pageGroups is a list whose element 0 holds the left (or only) pages and whose
 * element 1, when present, holds the right pages. onCreateViewHolder picks the layout from
 * isDoublePaged. onBindViewHolder builds a new child adapter for single rows and hands double rows
 * to getView, which keeps its child adapters in the row's tag. In double mode, highlightColour,
 * pageClickListener and rootDir are copied only when a row view is first bound, so later changes
 * to them do not reach rows that are already bound.
 */
package com.sollario.readersdk.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Listeners;

import java.util.ArrayList;

public class InfinityThumbnailGroupAdapter extends RecyclerView.Adapter {

    /**
     * Raw list of groups, each one a list of page lists. When it is null, getItemCount returns 0.
     */
    public ArrayList pageGroups;
    public int selectedGroup = -1;
    public Listeners.ThumbClickListener pageClickListener;
    public String highlightColour;
    public boolean isDoublePaged;
    public String rootDir;

    /**
     * Returns the group's list of page lists. Throws if an entry is not an ArrayList.
     */
    public ArrayList getItem(int position) {
        return (ArrayList)pageGroups.get(position);
    }

    @Override
    public int getItemCount() {
        return pageGroups != null ? pageGroups.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every item has the same type, 1 for double-paged and 0 for single, so all rows share one
        // layout.
        return this.isDoublePaged ? 1 : 0;
    }

    @Override
    public long getItemId(int index) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = null;
        // If inflation fails, the error is printed and null is returned as the holder.
        try {

            // Double-paged rows use the two-list layout, bound through getView.
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    isDoublePaged ? R.layout.ps_view_doublethumbnailgroup : R.layout.ps_view_thumbnailgroup, parent, false);
            ThumbnailHolder holder = new ThumbnailHolder(this, convertView);
            // onBindViewHolder reads this list only in single mode. Double rows are looked up
            // again inside getView.
            holder.listView = (ListView) convertView.findViewById(R.id.thumbnails_listView);
            return holder;
        }
        catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Tag holder for single rows that are bound through getView.
     */
    static class ThumbnailGroupHolder {
        public ListView listView;
    }

    /**
     * Tag holder for double rows. It keeps both child adapters so that rebinding reuses them
     * instead of creating new ones.
     */
    static class DoubleThumbHolder {
        public ListView leftList;
        public ListView rightList;
        public InfinityThumbnailAdapter leftAdapter;
        public InfinityThumbnailAdapter rightAdapter;
    }

    /**
     * RecyclerView holder that keeps a reference to its owning adapter and, for single rows, the
     * row's ListView.
     */
    public static class ThumbnailHolder extends RecyclerView.ViewHolder {
        final InfinityThumbnailGroupAdapter groupAdapter;
        ListView listView;

        public ThumbnailHolder(InfinityThumbnailGroupAdapter adapter, View itemView) {
            super(itemView);
            this.groupAdapter = adapter;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {

            // A single row gets a brand-new child adapter on every bind, so no state carries over
            // from an earlier group.
            if (!isDoublePaged) {
                int pageGroup = position;
                InfinityThumbnailAdapter adapter = new InfinityThumbnailAdapter();
                adapter.highlightColour = highlightColour;
                adapter.pageGroup = pageGroup;
                adapter.pageClickListener = pageClickListener;
                ArrayList thumbs = this.getItem(pageGroup);

                // Only the first page list is shown. Any further lists are ignored in this layout.
                adapter.thumbnails = (ArrayList)thumbs.get(0);
                adapter.rootDir = rootDir;
                if(this.selectedGroup == pageGroup){
                    // Only the first thumbnail of the selected group is highlighted. For example,
                    // with selectedGroup 3, binding position 3 gives selectedItem 0, and every
                    // other position gives -1.
                    adapter.selectedItem = 0;
                }
                else {
                    adapter.selectedItem = -1;
                }
                ThumbnailHolder thumbHolder = (ThumbnailHolder)holder;
                thumbHolder.listView.setAdapter(adapter);
            } else {
                // itemView is passed as the convertView, so getView never inflates and never uses
                // the null parent. On the first bind the tag is empty, so getView creates the
                // double holder.
                getView(position, holder.itemView, null);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * ListView-style binding for both layouts; onBindViewHolder uses it for double-paged rows.
     * The single layout builds a new child adapter per call, while the double layout reuses the
     * adapters kept in the tag.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            int pageGroup = position;
            if (!isDoublePaged) {
                // parent is used only when no view is supplied.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.ps_view_thumbnailgroup, parent, false);
                }
                ListView listView;
                ThumbnailGroupHolder holder = (ThumbnailGroupHolder) convertView.getTag();
                if (holder != null) {
                    listView = holder.listView;
                } else {
                    listView = (ListView) convertView.findViewById(R.id.thumbnails_listView);
                    holder = new ThumbnailGroupHolder();
                    holder.listView = listView;
                    convertView.setTag(holder);
                }
                InfinityThumbnailAdapter adapter = new InfinityThumbnailAdapter();
                adapter.highlightColour = highlightColour;
                adapter.pageGroup = pageGroup;
                adapter.pageClickListener = pageClickListener;
                ArrayList thumbs = this.getItem(pageGroup);

                adapter.thumbnails = (ArrayList)thumbs.get(0);
                adapter.rootDir = rootDir;
                if(this.selectedGroup == pageGroup){
                    adapter.selectedItem = 0;
                }
                else {
                    adapter.selectedItem = -1;
                }
                listView.setAdapter(adapter);
            } else {
                // A double row comes from the two-list layout, inflated only when no view is
                // supplied.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.ps_view_doublethumbnailgroup, parent, false);
                }
                ListView leftList;
                ListView rightList;
                InfinityThumbnailAdapter leftAdapter;
                InfinityThumbnailAdapter rightAdapter;
                DoubleThumbHolder holder = (DoubleThumbHolder) convertView.getTag();
                if (holder != null) {
                    leftList = holder.leftList;
                    leftAdapter = holder.leftAdapter;
                    rightList = holder.rightList;
                    rightAdapter = holder.rightAdapter;
                } else {
                    //left
                    leftList = (ListView) convertView.findViewById(R.id.thumbnails_listView_left);
                    // The child adapters are created once per row view. Only their data, pageGroup
                    // and selection are refreshed on later binds.
                    leftAdapter = new InfinityThumbnailAdapter();
                    leftAdapter.highlightColour = highlightColour;
                    leftAdapter.pageClickListener = pageClickListener;
                    leftAdapter.rootDir = rootDir;
                    holder = new DoubleThumbHolder();
                    holder.leftAdapter = leftAdapter;
                    holder.leftList = leftList;

                    //right
                    rightList = (ListView) convertView.findViewById(R.id.thumbnails_listView_right);
                    rightAdapter = new InfinityThumbnailAdapter();
                    rightAdapter.highlightColour = highlightColour;
                    rightAdapter.pageClickListener = pageClickListener;
                    rightAdapter.rootDir = rootDir;
                    holder.rightAdapter = rightAdapter;
                    holder.rightList = rightList;

                    convertView.setTag(holder);
                }
                ArrayList thumbs = this.getItem(pageGroup);

                leftAdapter.thumbnails = (ArrayList)thumbs.get(0);
                // pageGroup is reset on every bind because this adapter may have served a
                // different group before.
                leftAdapter.pageGroup = pageGroup;
                if(this.selectedGroup == pageGroup){
                    leftAdapter.selectedItem = 0;
                }
                else {
                    leftAdapter.selectedItem = -1;
                }
                leftAdapter.notifyDataSetChanged();
                // setAdapter is called again even when the adapter is the same, which makes the
                // ListView rebuild its rows for the new group.
                leftList.setAdapter(leftAdapter);
                // The left list is hidden when its page list is empty, so it takes no space.
                if(leftAdapter.thumbnails.size() > 0){
                    if(leftList.getVisibility() != View.VISIBLE){
                        leftList.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if(leftList.getVisibility() != View.GONE){
                        leftList.setVisibility(View.GONE);
                    }
                }

                // A group with a single page list has no right side. For example, size 1 sets the
                // right thumbnails to null, getCount returns 0, and the right list is set to GONE.
                boolean hasRight = thumbs.size() > 1;

                if(hasRight) {
                    rightAdapter.thumbnails = (ArrayList) thumbs.get(1);
                    rightAdapter.pageGroup = pageGroup;
                }
                else{
                    rightAdapter.thumbnails = null;
                }
                // The selection is applied to the right list even when it has no pages. With no
                // rows, nothing is highlighted.
                if(this.selectedGroup == pageGroup){
                    rightAdapter.selectedItem = 0;
                }
                else {
                    rightAdapter.selectedItem = -1;
                }
                rightAdapter.notifyDataSetChanged();
                rightList.setAdapter(rightAdapter);

                if(rightAdapter.thumbnails != null && rightAdapter.thumbnails.size() > 0){
                    if(rightList.getVisibility() != View.VISIBLE){
                        rightList.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if(rightList.getVisibility() != View.GONE){
                        rightList.setVisibility(View.GONE);
                    }
                }

            }
        }
        catch(Exception e){
            // Failures are printed, and the view is returned in whatever state it reached.
            e.printStackTrace();
        }
        return convertView;
    }
}
