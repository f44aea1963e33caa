/*
 * Lists InfinityReaderSection names in a RecyclerView, one platform single-line row per section.
 * Each bind stores the row's position as its view tag and attaches the one shared click listener,
 * which can read the tag to tell which section was tapped.
 */
package com.sollario.readersdk.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollario.readersdk.R;
import com.sollario.readersdk.components.objects.InfinityReaderSection;

import java.util.ArrayList;

public class SectionAdapter extends RecyclerView.Adapter
{
    /**
     * Expected to hold InfinityReaderSection items; any other type fails the cast in
     * onBindViewHolder, which is caught and leaves the row unbound.
     */
    public ArrayList sections;
    public View.OnClickListener itemClickListener;

    @Override
    public int getItemCount()
    {
        int size = 0;
        if (sections != null)
        {
            size = sections.size();
        }
        return size;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        SectionViewHolder holder = null;
        View myView = null;

        try
        {
            myView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            // The platform row layout is reused, and only its background is replaced.
            myView.setBackgroundResource(R.drawable.ps_background_trans_to_newsday);

            holder = new SectionViewHolder(myView);
            holder.textView = (TextView) myView.findViewById(android.R.id.text1);

            return holder;
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        try
        {
            InfinityReaderSection item = (InfinityReaderSection) sections.get(position);
            SectionViewHolder sectionHolder = (SectionViewHolder) holder;
            sectionHolder.textView.setText(item.sectionName);
            // Reset on every bind so a recycled view always carries its current position, not the
            // one it was first bound to.
            sectionHolder.itemView.setTag(position);
            sectionHolder.itemView.setOnClickListener(itemClickListener);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public class SectionViewHolder extends RecyclerView.ViewHolder
    {

        public TextView textView;

        public SectionViewHolder(View v)
        {
            super(v);
        }
    }
}
