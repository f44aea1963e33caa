/*
 * Lists the ReaderPage thumbnails of one page group. Each row loads the page's preview URL into a
 * Volley NetworkImageView, with ps_thumb as the default and error image. A click reports the row
 * index and this adapter's pageGroup to pageClickListener. The row at selectedItem gets a
 * highlight background, tinted by highlightColour when one is given. The owning group adapter sets
 * the public fields before binding.
 */
package com.sollario.readersdk.adapters;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.downloads.RequestQueueSingleton;
import com.sollario.readersdk.components.objects.ReaderPage;

import java.util.ArrayList;

public class InfinityThumbnailAdapter extends BaseAdapter {
    protected static final String TAG = "ThumbnailAdapter";

    /**
     * Raw list of ReaderPage entries. When it is null, getCount returns 0 and no rows are shown.
     */
    public ArrayList thumbnails;
    public Listeners.ThumbClickListener pageClickListener;
    public int pageGroup;
    /**
     * The value -1 means that no row is highlighted. The group adapter sets 0 to highlight the
     * first thumbnail.
     */
    public int selectedItem = -1;
    public String highlightColour;
    public String rootDir;

    @Override
    public int getCount() {

        return thumbnails != null ? thumbnails.size() : 0;
    }

    @Override
    public ReaderPage getItem(int position) {

        // Throws if an entry is not a ReaderPage. The exception is caught in getView.
        return (ReaderPage)thumbnails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    static class ThumbnailHolder {
        public NetworkImageView imageView;
        public int page;
    }

    /**
     * One listener is shared by all rows. It reads the index from the clicked row's tag, which
     * getView refreshes on every bind.
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ThumbnailHolder holder = (ThumbnailHolder)view.getTag();
            if(pageClickListener != null){
                pageClickListener.pageClicked(holder.page, pageGroup);
            }
        }
    };

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {

        try {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.ps_view_thumbnail, parent, false);
            }
            NetworkImageView imageView;
            ThumbnailHolder holder = (ThumbnailHolder) convertView.getTag();
            if (holder != null) {
                imageView = holder.imageView;
            } else {
                imageView = (NetworkImageView) convertView.findViewById(R.id.thumbnail_imageView);
                holder = new ThumbnailHolder();
                holder.imageView = imageView;
                convertView.setTag(holder);
            }
            // The index is updated on every bind because a recycled row still holds its previous
            // index.
            holder.page = index;
            ReaderPage thumbnail = this.getItem(index);
            ImageLoader imageLoader = RequestQueueSingleton.getInstance().getImageLoader();
            imageView.setDefaultImageResId(R.drawable.ps_thumb);
            imageView.setErrorImageResId(R.drawable.ps_thumb);
            String url = thumbnail.preview;
            // An invalid or null URL is bound as null, so a recycled row does not keep showing the
            // previous page's image.
            if (URLUtil.isValidUrl(url))
                imageView.setImageUrl(url, imageLoader);
            else
                imageView.setImageUrl(null, imageLoader);

            convertView.setOnClickListener(clickListener);

            if (index == this.selectedItem){
                imageView.setBackgroundResource(R.drawable.ps_thumb_highlight);
                // Color.parseColor throws on a string it cannot read. The catch below then leaves
                // the highlight untinted.
                if(this.highlightColour != null && !this.highlightColour.equals("")){
                    imageView.getBackground().setColorFilter(Color.parseColor(this.highlightColour), PorterDuff.Mode.SRC_ATOP);
                }
            } else {
                // Resource 0 removes the background, so a recycled row loses any earlier
                // highlight.
                imageView.setBackgroundResource(0);
            }

        }
        catch(Exception e){
            // Any failure is only printed, and the row is returned partly bound.
            e.printStackTrace();
        }

        return convertView;
    }
}
