/*
 * Shows a "Page N" label and a thumbnail image for each page of an edition. getView builds the
 * thumbnail URL from a string resource, the cover size, the edition guid, the 1-based page number
 * and pubGuid, then looks for a cached file at rootDir plus the MD5 of that URL. If the file
 * exists, the bitmap is decoded from disk and posted to the image view with a fade-in. Otherwise
 * the image is requested through the shared Volley ImageLoader, and a response observer shows the
 * result. The image view stays invisible until one of these paths finishes.
 */
package com.sollario.readersdk.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.downloads.RequestQueueSingleton;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.utils.StaticUtils;
import com.sollario.readersdk.widgets.VolleyImageView;

import java.io.File;

public class InfinityPagesThumbnailsAdapter extends V3_Pages_Adapter {
    /**
     * Cache directory for thumbnails. It is prepended to the MD5 with no separator, so it must end
     * with one, and it must be set before rows are bound.
     */
    public String rootDir;
    /**
     * Sent as the pguid query value. If it is left unset, the URL carries the text "null".
     */
    public String pubGuid;

    /**
     * Taken from the singleton once, when the adapter is created, and shared by every row.
     */
    protected ImageLoader imageLoader  = RequestQueueSingleton.getInstance().getImageLoader();

    public InfinityPagesThumbnailsAdapter(Context context, String editionGuid, int pageCount) {
        super(context, editionGuid, pageCount);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Stored in each row's tag so that recycled rows can skip findViewById.
     */
    static class PagesViewHolder{
        TextView text;
        VolleyImageView icon;
    }

    @Override
    protected String getText(int page){
        // Positions are 0-based, so position 0 reads "Page 1".
        return "Page " + (page +1);
    }

    @Override
    protected String getThumbUrl(int page){
       // The page number is 1-based here too. For example, position 4 gives pnum=5. The same URL
       // string is hashed for the cache path, so any change to it also changes where cached files
       // are looked up.
       return context.getString(R.string.urls_getImage) + "h=" + ReaderManager.mEditionCoverSize + "&eid=" + eGuid + "&pnum=" + (page + 1) + "&pguid=" + pubGuid;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PagesViewHolder holder;
        // A fresh row is inflated and gets a holder. A recycled row reuses the holder kept in its
        // tag.
        if(convertView == null){

            convertView = LayoutInflater.from(context).inflate(R.layout.ps_card_reader_pagesitem, parent, false);

            holder = new PagesViewHolder();
            holder.text = (TextView)convertView.findViewById(R.id.grid_item_tv);
            holder.icon = (VolleyImageView) convertView.findViewById(R.id.grid_item_icon);

            convertView.setTag(holder);
        }
        else
        {
            holder = (PagesViewHolder) convertView.getTag();
            // clear the image left over from the recycled row
            holder.icon.setImageUrl(null, imageLoader);
        }

        holder.text.setText(getText(position));

        final String url = getThumbUrl(position);
        // cached thumbnails are stored under the MD5 of their URL
        final String path = rootDir + StaticUtils.makeMd5(url);
        holder.icon.setErrorImageResId(R.drawable.ps_thumb);
        // The view is hidden so that it shows nothing until a local bitmap, a network result or an
        // error arrives.
        holder.icon.setVisibility(View.INVISIBLE);
        holder.icon.setErrorImageResId(R.drawable.ps_thumb);
        if(this.thumbnailExists(path)){
            try {
                // The file is decoded on the calling thread. Only the assignment to the view is
                // posted.
                final Bitmap b = BitmapFactory.decodeFile(path);
                final VolleyImageView icon = holder.icon;
                // The Runnable is queued on the view, so the bitmap and the fade-in are applied
                // after getView has returned.
                icon.post(new Runnable() {
                    @Override
                    public void run() {
                        if (icon != null) {
                            icon.setLocalImageBitmap(b);
                            icon.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
                            icon.setVisibility(View.VISIBLE);
                        }

                    }
                });
            }
            catch(OutOfMemoryError e){
                // If decoding runs out of memory, the placeholder drawable is shown straight away.
                holder.icon.setImageResource(R.drawable.ps_thumb);
                holder.icon.setVisibility(View.VISIBLE);
            }
        }
        else {
            // The observer must be set before setImageUrl so that it receives the result of this
            // request. On error it only makes the view visible again.
            holder.icon.setResponseObserver(new Listeners.ResponseObserver() {
                @Override
                public void onError(final VolleyImageView imageView, VolleyError error) {
                    if(imageView != null){
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }

                @Override
                public void onSuccess(final VolleyImageView imageView, final Bitmap b) {
                    if(imageView != null){
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (imageView != null) {
                                    imageView.setLocalImageBitmap(b);
                                    imageView.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
                                    imageView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }
            });
            // The image is fetched over the network only when no cached file is found.
            holder.icon.setImageUrl(url, imageLoader);
        }


        return convertView;

    }

    /**
     * Any exception while checking the file counts as "not cached", which sends the row down the
     * network path.
     */
    protected boolean thumbnailExists(String path){
        try {
            File file = new File(path);
            return file.exists();
        }
        catch(Exception e){
            return false;
        }

    }
}
