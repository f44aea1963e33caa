/*
 * Shows saved pages and editions as RecyclerView rows in one of two layouts: a saved row, or a
 * downloading row with a progress bar. getItemViewType picks the downloading layout for an
 * EditionStub that ReaderManager reports as still downloading. onBindViewHolder then fills the
 * title and thumbnail, either from a cached file or through Volley, and wires the row's buttons.
 * Edit mode lets a saved row be marked, confirmed and deleted through mMarkedForDeletion and
 * mDeletionListener. Each downloading edition gets one EditionDownloadListener, keyed by edition
 * guid, plus a slot array holding the row it was last bound to, so progress, failure and
 * completion callbacks reach the current views.
 */
package com.sollario.readersdk.adapters;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff.Mode;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.sollario.httputils.DownloaderException;
import com.sollario.httputils.DownloaderException.ERROR;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Listeners.DeletedSavedContentListener;
import com.sollario.readersdk.components.Listeners.EditionDownloadListener;
import com.sollario.readersdk.components.Listeners.ResponseObserver;
import com.sollario.readersdk.components.downloads.RequestQueueSingleton;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.utils.StaticUtils;
import com.sollario.readersdk.widgets.VolleyImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SavedContentAdapter extends RecyclerView.Adapter
{
    public static final String TAG = "SavedContentAdapter";
    /**
     * One listener per edition guid, so rebinding a row for the same edition reuses its listener
     * instead of registering a new one.
     */
    protected HashMap mDownloadListeners = new HashMap<String, EditionDownloadListener>();
    /**
     * Maps each listener to an Object[4] of stub, progress bar, bound position and cancel button;
     * the callbacks read slots 0 and 1, and each bind overwrites the slots.
     */
    protected HashMap mDownloadListenersMap = new HashMap<EditionDownloadListener, Object[]>();
    /**
     * Mixed list of SavedReaderPage and EditionStub items, indexed by adapter position; null is
     * treated as an empty list.
     */
    public ArrayList mSavedItems;
    public OnClickListener mItemClickListener;
    public OnLongClickListener mLongClickListener;
    public Application mApplication;
    public DeletedSavedContentListener mDeletionListener;
    /**
     * Read at bind time and by the cancel listener, so a change shows on rows only as they are
     * rebound.
     */
    public boolean mEditMode;
    /**
     * Items whose delete confirmation is showing; membership is checked with contains and remove,
     * so it goes by equals.
     */
    public ArrayList mMarkedForDeletion = new ArrayList();

    protected ImageLoader mImageLoader = RequestQueueSingleton.getInstance().getImageLoader();
    
    /**
     * Handles the toggle button on a saved row, using the holder and item tags set in
     * onBindViewHolder to swap in the confirmation buttons and record the item.
     */
    protected OnClickListener mRemoveClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            BasicItem holder = (BasicItem) v.getTag(R.id.savedItem_viewHolder);
            SavedItem savedItemHolder = (SavedItem) holder;
            savedItemHolder.toggleButton.setVisibility(View.GONE);
            savedItemHolder.confirmationContainer.setVisibility(View.VISIBLE);
            Object content = v.getTag(R.id.savedItem_content);
            mMarkedForDeletion.add(content);
        }
    };

    /**
     * The index is read before remove(Object) shifts later items: deleting the third of five items
     * passes 2 to the listener. If the item is not listed, indexOf gives -1 and remove changes
     * nothing.
     */
    protected OnClickListener mDeleteClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Object content = v.getTag(R.id.savedItem_content);
            int index = mSavedItems.indexOf(content);
            mSavedItems.remove(content);
            mMarkedForDeletion.remove(content);
            if (mDeletionListener != null)
            {
                mDeletionListener.deleteItem(content, index);
            }
        }
    };

    /**
     * Shared by both row types; the holder's class chooses between dismissing a delete
     * confirmation and cancelling a download.
     */
    protected OnClickListener mCancelClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                BasicItem holder = (BasicItem) v.getTag(R.id.savedItem_viewHolder);
                Object content = v.getTag(R.id.savedItem_content);
                if (holder instanceof SavedItem)
                {
                    // Outside edit mode, cancel on a saved row does nothing.
                    if (mEditMode)
                    {
                        SavedItem savedItemHolder = (SavedItem) holder;
                        savedItemHolder.toggleButton.setVisibility(View.VISIBLE);
                        savedItemHolder.confirmationContainer.setVisibility(View.GONE);

                        mMarkedForDeletion.remove(content);
                    }
                } else if (holder instanceof DownloadingItem)
                {
                    if (content instanceof EditionStub)
                    {
                        EditionStub stub = (EditionStub) content;
                        // Cancelling is keyed by the same edition and publication guid pair that
                        // getItemViewType checks.
                        ReaderManager.cancelEditionDownload(stub.mEditionGuid, stub.mPubGuid);
                    }

                    // As in the delete listener, the index is taken before the removal so
                    // notifyItemRemoved gets the row's old position.
                    int index = mSavedItems.indexOf(content);
                    mSavedItems.remove(content);
                    SavedContentAdapter.this.notifyItemRemoved(index);
                }

            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns 1 only for an EditionStub whose download is active; any other item, or an exception
     * such as a bad position, falls through to the base class's default type of 0.
     */
    @Override
    public int getItemViewType(int position) {
        try
        {
            Object item = mSavedItems.get(position);
            if (item instanceof EditionStub)
            {
                EditionStub stub = (EditionStub) item;
                if (ReaderManager.isDownloadingEdition(stub.mEditionGuid, stub.mPubGuid))
                    return 1;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as empty, so the view can be attached before mSavedItems is set.
        int size = 0;
        if (mSavedItems != null)
        {
            size = mSavedItems.size();
        }
        return size;
    }

    /**
     * Inflates the layout for the view type, then looks up the views both layouts share; any
     * exception is printed and null is returned.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        SavedItem saveHolder = null;
        DownloadingItem downloadingHolder = null;
        BasicItem holder = null;
        View myView = null;
        
        try
        {
            switch (viewType){
                case 0:
                case 2:
                {
                    if (viewType == 0) //Save Item
                    {
                        myView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ps_card_reader_saveditem, parent, false);
                        saveHolder = new SavedItem(myView);
                        holder = saveHolder;
                    }

                    // These three views exist only in the saved-item layout.
                    saveHolder.toggleButton = (ImageButton) myView.findViewById(R.id.savedContent_toggleDelete);
                    saveHolder.confirmationContainer = (ViewGroup) myView.findViewById(R.id.confirmationContainer);
                    saveHolder.deleteButton = (Button) myView.findViewById(R.id.delete_btn);
                    break;
                }
                case 1:
                {
                    //Downloading Item
                    myView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ps_card_reader_downloadingitem, parent, false);
                    downloadingHolder = new DownloadingItem(myView);
                    holder = downloadingHolder;
                    downloadingHolder.progressBar = (ProgressBar) myView.findViewById(R.id.progressBar);
                    // Both drawables are tinted so the bar is blue whether it is indeterminate or
                    // showing progress; a failed download later tints them red.
                    int color = parent.getResources().getColor(R.color.blue_light_newsday);

                    downloadingHolder.progressBar.getIndeterminateDrawable().setColorFilter(color, Mode.MULTIPLY);
                    downloadingHolder.progressBar.getProgressDrawable().setColorFilter(color, Mode.MULTIPLY);
                    break;
                }
            }

            // Looked up after the switch because both layouts use the same ids for these views.
            holder.imageView = (VolleyImageView) myView.findViewById(R.id.savedContent_imageView);
            holder.contentTitle = (TextView) myView.findViewById(R.id.savedContent_title);
            holder.cancelButton = (Button) myView.findViewById(R.id.cancel_btn);
            return holder;
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Called on each bind of a downloading row: it reuses or creates the edition's listener,
     * points its slot array at this row's stub and views, then passes the listener to
     * ReaderManager.downloadEdition.
     */
    protected void assignListener(final EditionStub item, final ProgressBar progressBar, final int position, final Button button)
    {
        try
        {
            EditionDownloadListener listener = (EditionDownloadListener) mDownloadListeners.get(item.mEditionGuid);
            if (listener == null)
            {
                listener = new EditionDownloadListener()
                {
                    @Override
                    public void editionDownloadFinished()
                    {
                        try
                        {
                            // The position is the stub's current index in the list. If it is no
                            // longer listed, get throws and nothing is notified.
                            Object[] map = (Object[]) mDownloadListenersMap.get(this);
                            // After a failure the listener's entry is removed, so a later finish
                            // callback finds no slots and does nothing.
                            if (map != null)
                            {
                                Object stub = map[0];
                                final int position = mSavedItems.indexOf(stub);
                                Object item = mSavedItems.get(position);
                                // Rebinding makes getItemViewType run again. Once the edition is
                                // no longer downloading it returns the default type, and the row
                                // is recreated with the saved layout. This callback comes from the
                                // unzip thread, so the change is posted to the bar's view queue.
                                ((ProgressBar) map[1]).post(new Runnable()
                                {
                                    public void run()
                                    {
                                        notifyItemChanged(position);
                                    }
                                });
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    // Tints the bar red and shows a toast on the bar's view queue, then drops this
                    // listener's slots so later finish callbacks are ignored until a rebind adds
                    // them again.
                    @Override
                    public void editionDownloadFailed(final DownloaderException e)
                    {
                        try
                        {
                            Object[] map = (Object[]) mDownloadListenersMap.get(this);
                            if (map != null)
                            {
                                final ProgressBar pb = (ProgressBar) map[1];
                                if (pb != null)
                                {
                                    pb.post(new Runnable()
                                    {
                                        public void run()
                                        {
                                            try
                                            {
                                                int color = pb.getResources().getColor(R.color.red_dark);
                                                pb.getIndeterminateDrawable().setColorFilter(color, Mode.MULTIPLY);
                                                pb.getProgressDrawable().setColorFilter(color, Mode.MULTIPLY);

                                                // A cancelled request still turns the bar red but
                                                // shows no toast.
                                                if (e != null && !e.error().equals(ERROR.REQUEST_CANCELLED))
                                                {
                                                    Toast.makeText(pb.getContext(), pb.getResources().getString(R.string.reader_editionDownloadFailed), Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (Exception e)
                                            {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }

                                // The entry is removed at once, while the tint runs later; the
                                // posted Runnable keeps its own reference to the bar.
                                mDownloadListenersMap.remove(this);
                            }
                        } catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }

                    // Leaves indeterminate mode and sets the bar to the reported value on the bar
                    // last bound for this edition.
                    @Override
                    public void updateEditionProgress(Integer progress)
                    {
                        try
                        {
                            Object[] map = (Object[]) mDownloadListenersMap.get(this);
                            ProgressBar pb = (ProgressBar) map[1];
                            if (pb != null)
                            {
                                pb.setIndeterminate(false);
                                pb.setProgress(progress);
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                };

                mDownloadListeners.put(item.mEditionGuid, listener);
            }

            // An existing slot array is reused and rewritten in place, so the listener always sees
            // the latest bind.
            Object[] map = (Object[]) mDownloadListenersMap.get(listener);
            if (map == null) map = new Object[4];
            map[0] = item;
            map[1] = progressBar;
            // Stored at bind time; the finish callback looks the position up again with indexOf
            // instead of using this value.
            map[2] = position;
            map[3] = button;

            mDownloadListenersMap.put(listener, map);

            //Assign listener for subsequent callbacks
            ReaderManager.downloadEdition(item, listener);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Derives name, guids and page from the item type, shows the thumbnail, then sets up buttons
     * and row clicks by holder type; exceptions are printed and the row stays partly bound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        try
        {
            Object item = mSavedItems.get(position);
            BasicItem basicHolder = (BasicItem) holder;
            String basePdfPath = holder.itemView.getContext().getFilesDir().toString() + "/pdfs/";
            String name = "";
            String pubGuid = "";
            String pageImageUrl = "";
            String editionGuid = "";
            // Editions have no page of their own, so their thumbnail is requested for page 1.
            int pageNumber = 1;
            if (item instanceof SavedReaderPage)
            {
                SavedReaderPage page = (SavedReaderPage) item;
                name = page.name;
                pageImageUrl = page.preview;
                pubGuid = page.publicationGuid;
                editionGuid = page.editionGuid;
                pageNumber = page.pageNumber;
            } else if (item instanceof EditionStub)
            {
                EditionStub edition = (EditionStub) item;
                name = edition.mName;
                pubGuid = edition.mPubGuid;
                editionGuid = edition.mEditionGuid;
            }

            //Cache Path for Thumbnails
            String cachePath = basePdfPath + pubGuid + "/" + editionGuid + "/";
            // For edition E of publication P this is the urls_getImage string followed by
            // "h=<cover size>&eid=E&pnum=1&pguid=P"; the cache file name is the MD5 of this whole
            // URL, so a change in size or page gives a different file.
            String thumbPath = holder.itemView.getContext().getString(R.string.urls_getImage) + "h=" + ReaderManager.mEditionCoverSize + "&eid=" + editionGuid + "&pnum=" + Integer.toString(pageNumber) + "&pguid=" + pubGuid;


            basicHolder.contentTitle.setText(name);
            basicHolder.imageView.setDefaultImageResId(R.drawable.ps_thumb);
            basicHolder.imageView.setErrorImageResId(R.drawable.ps_thumb);

            //Hide while we decide whether or not to keep it visible.
            basicHolder.imageView.setVisibility(View.INVISIBLE);

            // If the URL is not valid, the image stays invisible.
            if (URLUtil.isValidUrl(thumbPath))
            {
                String fileCachePath = cachePath + StaticUtils.makeMd5(thumbPath);
                boolean exists = thumbnailExists(fileCachePath);
                //Check to see if we already downloaded a thumbnail image.
                if (exists)
                {
                    try
                    {
                        Bitmap bitmap = BitmapFactory.decodeFile(fileCachePath);
                        basicHolder.imageView.setLocalImageBitmap(bitmap);
                        Animation animation = AnimationUtils.loadAnimation(basicHolder.imageView.getContext(), android.R.anim.fade_in);
                        basicHolder.imageView.startAnimation(animation);
                        basicHolder.imageView.setVisibility(View.VISIBLE);
                    } catch (OutOfMemoryError err)
                    {
                        basicHolder.imageView.setImageResource(R.drawable.ps_thumb);
                        basicHolder.imageView.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    // The observer is set before setImageUrl so that the callbacks for this
                    // request reach it.
                    basicHolder.imageView.setResponseObserver(new ResponseObserver()
                    {
                        // On a network error the error image is shown.
                        public void onError(final VolleyImageView imgView, VolleyError e)
                        {
                            if (imgView != null)
                                imgView.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    imgView.setVisibility(View.VISIBLE);
                                }
                            });
                        }

                        // The bitmap is set on the view queue, and the view is shown only when the
                        // load succeeds.
                        public void onSuccess(final VolleyImageView imgView, final Bitmap response)
                        {
                            if (imgView != null)
                                imgView.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (imgView != null)
                                    {
                                        imgView.setLocalImageBitmap(response);
                                        imgView.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    });

                    basicHolder.imageView.setImageUrl(thumbPath, mImageLoader);
                }
            }

            // The item and holder are stored as tags so that the shared listeners can find the row
            // they were tapped in without a listener per row.
            basicHolder.cancelButton.setOnClickListener(mCancelClickListener);
            basicHolder.cancelButton.setTag(R.id.savedItem_content, item);
            basicHolder.cancelButton.setTag(R.id.savedItem_viewHolder, basicHolder);

            if (basicHolder instanceof SavedItem) //This is a downloaded item
            {
                SavedItem savedHolder = (SavedItem) basicHolder;
                savedHolder.deleteButton.setOnClickListener(mDeleteClickListener);
                savedHolder.deleteButton.setTag(R.id.savedItem_content, item);
                savedHolder.deleteButton.setTag(R.id.savedItem_viewHolder, savedHolder);

                savedHolder.toggleButton.setOnClickListener(mRemoveClickListener);
                savedHolder.toggleButton.setTag(R.id.savedItem_content, item);
                savedHolder.toggleButton.setTag(R.id.savedItem_viewHolder, savedHolder);

                if (mEditMode)
                {
                    // Visibility is set from mMarkedForDeletion on every bind, so a recycled view
                    // does not keep another item's confirmation.
                    boolean marked = mMarkedForDeletion.contains(item);
                    savedHolder.toggleButton.setVisibility(marked ? View.GONE : View.VISIBLE);
                    savedHolder.confirmationContainer.setVisibility(marked ? View.VISIBLE : View.GONE);

                    // In edit mode, row taps are disabled and the content tag is cleared. The
                    // confirmation container follows mMarkedForDeletion, so a pending confirmation
                    // survives rebinding.
                    savedHolder.itemView.setOnClickListener(null);
                    savedHolder.itemView.setOnLongClickListener(null);
                    savedHolder.itemView.setTag(R.id.savedItem_content, null);
                } else
                {
                    savedHolder.itemView.setOnClickListener(mItemClickListener);
                    savedHolder.itemView.setOnLongClickListener(mLongClickListener);

                    // Outside edit mode, the delete controls are hidden and the row's tag carries
                    // the item for mItemClickListener.
                    savedHolder.toggleButton.setVisibility(View.GONE);
                    savedHolder.confirmationContainer.setVisibility(View.GONE);
                    savedHolder.itemView.setTag(R.id.savedItem_content, item);
                }
            } else if (basicHolder instanceof DownloadingItem) //This is a downloading item
            {
                DownloadingItem downloadingHolder = (DownloadingItem) basicHolder;
                
                if (item instanceof EditionStub)
                {
                    EditionStub stub = (EditionStub) item;
                    // Rebinding the row starts downloadEdition again with the current bar and
                    // position.
                    assignListener(stub, downloadingHolder.progressBar, position, downloadingHolder.cancelButton);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Any exception while checking the file counts as not cached, so the image is then fetched
     * from the network.
     */
    protected boolean thumbnailExists(String cachePath)
    {
        try
        {
            File cachedImage = new File(cachePath);
            return cachedImage.exists();
        } catch (Exception ignored)
        {
        }

        return false;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        try {
            if (holder instanceof DownloadingItem)
            {
                DownloadingItem basic = (DownloadingItem) holder;
                Object content = basic.cancelButton.getTag(R.id.savedItem_content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the views common to both row layouts; the cancel button's tags link it back to this
     * holder.
     */
    public class BasicItem extends RecyclerView.ViewHolder
    {
        public VolleyImageView imageView;
        public TextView contentTitle;
        public Button cancelButton;

        public BasicItem(View v)
        {
            super(v);
        }
    }

    /**
     * Holder for finished content, adding the delete controls used in edit mode.
     */
    public class SavedItem extends BasicItem
    {
        public Button deleteButton;

        public ImageButton toggleButton;

        public ViewGroup confirmationContainer;

        public SavedItem(View v)
        {
            super(v);
        }
    }

    
    /**
     * Holder for an edition still downloading; the download listener updates its bar.
     */
    public class DownloadingItem extends BasicItem
    {
        public ProgressBar progressBar;

        public DownloadingItem(View v)
        {
            super(v);
        }
    }
    
}
