/*
 * Binds edition cards, each showing a name and a cover thumbnail, to a RecyclerView from the
 * editionStubs list. For each card it builds a thumbnail URL from a string resource, the cover
 * size, the edition guid, page 1 and the publication guid. If a file named by the URL's MD5 exists
 * in the edition's local folder, it decodes that file. Otherwise it loads the URL through the
 * shared Volley ImageLoader, with an observer that reveals the view when the load ends. The map of
 * saved editions is loaded on the first bind and then kept for the adapter's lifetime. Clicks go
 * to itemClickListener, which receives the stub as the card's tag.
 */
package com.sollario.readersdk.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.downloads.RequestQueueSingleton;
import com.sollario.readersdk.components.io.SavedReaderContentIO;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.utils.StaticUtils;
import com.sollario.readersdk.widgets.VolleyImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ArchiveAdapter extends RecyclerView.Adapter {

    /**
     * Stays null if RequestQueueSingleton.getInstance() throws, and that null is then passed to
     * every setImageUrl call.
     */
    protected ImageLoader mImageLoader;
    /**
     * Maps edition guid to a saved EditionStub. It is filled lazily on the first bind and never
     * reloaded here.
     */
    protected HashMap mSavedEditions;

    /**
     * Holds EditionStub items, which onBindViewHolder casts. A null list shows zero cards.
     */
    public ArrayList editionStubs;
    public View.OnClickListener itemClickListener;

    public ArchiveAdapter() {
        try {
            mImageLoader = RequestQueueSingleton.getInstance().getImageLoader();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return editionStubs != null ? editionStubs.size() : 0;
    }

    public class EditionViewHolder extends RecyclerView.ViewHolder {

        public VolleyImageView imageView;
        public TextView textView;

        public EditionViewHolder(View v) {
            super(v);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            final EditionStub stub = (EditionStub) editionStubs.get(position);
            final EditionViewHolder holder1 = (EditionViewHolder) holder;
            holder1.imageView.setImageUrl(null, mImageLoader);
            // The image stays invisible until a local bitmap, a network result or an error makes
            // it visible, so a recycled card doesn't show its previous cover.
            holder1.imageView.setVisibility(View.INVISIBLE);
            holder1.textView.setText(stub.mName);
            holder1.imageView.setImageUrl(null, mImageLoader);

            String pubGuid = stub.mPubGuid;
            if (mSavedEditions == null) {
                mSavedEditions = SavedReaderContentIO.loadSavedEditions(holder.itemView.getContext());
            }
            // A saved copy's publication guid overrides the stub's, but only when choosing the
            // local folder. The URL below still uses stub.mPubGuid.
            EditionStub foundStub = (EditionStub) mSavedEditions.get(stub.mEditionGuid);
            if (foundStub != null) {
                pubGuid = foundStub.mPubGuid;
            }
            // Example: with files dir /data/files, pubGuid P and edition E, thumbnails are looked
            // for in /data/files/pdfs/P/E/.
            String baseDirectory = holder1.itemView.getContext().getFilesDir().toString() + "/pdfs/";
            String editionDirectory = baseDirectory + pubGuid + "/" + stub.mEditionGuid + "/";
            final String thumbUrl = holder1.itemView.getContext().getString(R.string.urls_getImage) + "h=" + ReaderManager.mEditionCoverSize + "&eid=" + stub.mEditionGuid + "&pnum=1&pguid=" + stub.mPubGuid;
            holder1.imageView.setDefaultImageResId(R.drawable.ps_thumb);
            holder1.imageView.setErrorImageResId(R.drawable.ps_thumb);
            if (URLUtil.isValidUrl(thumbUrl)) {
                // The file name is the MD5 of the full URL, so a different mEditionCoverSize gives
                // a different file, and a cached thumbnail in another size isn't found.
                String localImageName = editionDirectory + StaticUtils.makeMd5(thumbUrl);
                if (thumbnailExists(localImageName)) {
                    try {
                        // Decoding runs during binding, and only applying the bitmap is posted to
                        // the view. An OutOfMemoryError from the decode falls back to the
                        // placeholder drawable.
                        final Bitmap bitmap = BitmapFactory.decodeFile(localImageName);
                        final VolleyImageView imageView = holder1.imageView;
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (imageView != null) {
                                    imageView.setLocalImageBitmap(bitmap);
                                    imageView.startAnimation(AnimationUtils.loadAnimation(holder1.itemView.getContext(), android.R.anim.fade_in));
                                    imageView.setVisibility(View.VISIBLE);
                                }
                            }

                        });
                    } catch (OutOfMemoryError ex) {
                        holder1.imageView.setImageResource(R.drawable.ps_thumb);
                        holder1.imageView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // On error the view is just made visible, which shows the error drawable set
                    // above. On success the bitmap is applied with a fade-in.
                    holder1.imageView.setResponseObserver(new Listeners.ResponseObserver() {
                        @Override
                        public void onError(final VolleyImageView imageView, VolleyError error) {
                            if (imageView != null) {
                                imageView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        imageView.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onSuccess(final VolleyImageView imageView, final Bitmap bitmap) {
                            if (imageView != null) {
                                imageView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (imageView != null) {
                                            imageView.setLocalImageBitmap(bitmap);
                                            imageView.startAnimation(AnimationUtils.loadAnimation(holder1.itemView.getContext(), android.R.anim.fade_in));
                                            imageView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            }
                        }
                    });
                    // Setting the URL after the observer is attached makes sure the load's result
                    // reaches these callbacks.
                    holder1.imageView.setImageUrl(thumbUrl, mImageLoader);
                }
            }

            if (itemClickListener != null) {
                // The shared click listener tells cards apart only through this tag, which holds
                // the bound EditionStub.
                holder1.itemView.setTag(stub);
                holder1.itemView.setOnClickListener(itemClickListener);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ps_card_edition, parent, false);
            EditionViewHolder vh = new EditionViewHolder(v);
            vh.imageView = (VolleyImageView) v.findViewById(R.id.grid_item_icon);
            vh.textView = (TextView) v.findViewById(R.id.grid_item_tv);
            return vh;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Any exception while checking the file counts as "not present", which sends the card to the
     * network path.
     */
    protected boolean thumbnailExists(String path) {
        boolean exists = false;
        try {
            exists = new File(path).exists();
        } catch (Exception ex) {
        }
        return exists;
    }

}
