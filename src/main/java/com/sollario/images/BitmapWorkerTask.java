/*
 * Decodes an image for an ImageView on a background thread and sets it on the view once done. The
 * string passed to execute selects the source: an entry in the handler's local disk cache, a
 * base64 data URI, an app asset, a local file, or else a path given to BitmapFactory. Cached and
 * file bytes can be AES-decrypted when a key is set. Decoding runs in two passes, first reading
 * only the bounds to pick a sample size for mImageWidth and mImageHeight, then decoding the
 * bitmap, which goes into the handler's memory cache. mImageHandler must be set before execute,
 * because both doInBackground and onPostExecute read it directly.
 */
package com.sollario.images;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.Cache;
import com.sollario.utilities.Consts;
import com.sollario.utilities.EncryptionUtils;
import com.sollario.utilities.ImageManipUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BitmapWorkerTask extends AsyncTask<String, Void, BitmapDrawable> {

    public static final String TAG = BitmapWorkerTask.class.getSimpleName();

	/**
	 * IV used for every AES decryption this task performs; it is built once per task.
	 */
	private final IvParameterSpec ivParameterSpec;

	public String data;
    public byte[] mDecryptionKey;
    /**
     * Public so a caller may preset it; doInBackground replaces it only when the local cache holds
     * an entry for data, and onPostExecute clears it.
     */
    public Cache.Entry cachedEntry;
   	/**
   	 * When the view has been collected, doInBackground decodes nothing and returns null.
   	 */
   	private final WeakReference imageViewReference;

   	public ImageHandler mImageHandler;  	
   	/**
   	 * Static, so one Resources object serves every task; it is used to wrap decoded bitmaps and to
   	 * copy them for tinting.
   	 */
   	public static Resources mResources;
   	
    /**
     * Target size, passed with the decoded bounds to the sample-size calculation.
     */
    public int mImageWidth;
	public int mImageHeight;
	
	/**
	 * Holds in-memory source bytes (a cache entry, data URI or decrypted file) between the bounds
	 * pass and the full decode; when it is null, the second pass re-reads from the asset or path
	 * instead.
	 */
	protected byte[] byteArray;
	/**
	 * When true, the bitmap fades in from transparent over 200 ms instead of appearing at once.
	 */
	public boolean useTransition = true;
	
	protected Context mContext;
   	
    public BitmapWorkerTask(ImageView imageView, Context context) {
        // Use a WeakReference to ensure the ImageView can be garbage collected
        imageViewReference = new WeakReference(imageView);
        mContext = context;
        ivParameterSpec = new IvParameterSpec(EncryptionUtils.hexStringToByteArray("00000000000000000000000000000000"));
    }

	// Decode image in background.
    @Override
    protected BitmapDrawable doInBackground(String... params) {
    	
    	try {
	    	if(Consts.isDebug)
	            Log.w("Simon", "Executing BitmapWorker for: " + data);
	    	
	        final ImageView imageView = (ImageView) imageViewReference.get();
	        if (imageView != null) {
	            // data serves as the cache key, the source string, and the value compared with the
	            // view's tag on completion.
	            data = params[0];

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;

                // hasEntry returns false for a null key, so get is only called for a stored key.
                if(mImageHandler.mLocalCache.hasEntry(data))
                    cachedEntry = mImageHandler.mLocalCache.get(data);

                if(cachedEntry != null) {
                    // With a key, bytes that already form a valid image pass through unchanged. A
                    // failed decryption yields null, which skips the bounds pass and leaves the
                    // later decode to the path branch.
                    byteArray = mDecryptionKey != null ? attemptDecryption(mDecryptionKey, cachedEntry.data) : cachedEntry.data;
                    if(byteArray != null)
                        BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
                }else if(data.startsWith("data:image")) {
                    // For "data:image/png;base64,AAAA" the split gives the payload "AAAA" at index
                    // 1; without a comma, byteArray stays null and the string is later handed to
                    // decodeFile.
                    String[] imageStrings = data.split(",");
                    if(imageStrings.length > 1) {
                        byteArray = Base64.decode(imageStrings[1], Base64.NO_WRAP);
                        BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
                    }
                }else if (data.startsWith("file:///android_asset") || data.startsWith("/android_asset/")){
                    //Load Android Asset File if indicated
                    AssetManager assetManager = mContext.getAssets();
                    String fileName = data.replace("file:///android_asset/","").replace("/android_asset/","");
                    InputStream imageDataStream = null;
                    // A failure to open the asset is logged and leaves the stream null, in which
                    // case closeStream does nothing.
                    try {
                        imageDataStream = assetManager.open(fileName);
                    } catch (FileNotFoundException e) {
                        Log.e(TAG, "Unable to open asset [" + fileName + "]");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The bounds pass consumes the stream, so it is closed here and the full
                    // decode opens the asset again.
                    try {
                        BitmapFactory.decodeStream(imageDataStream, null, options);
                    } finally {
                        closeStream(imageDataStream);
                    }
                }else if(data.startsWith("file://") || data.startsWith("/")) {
                    File imageFile = new File(data.replace("file://", ""));
                    if(!imageFile.exists()) {
                        if(Consts.isDebug)
                            Log.e("Simon", "ImageFile does not exist: " + data);
                        // A missing file ends the task with null, which onPostExecute reports as a
                        // failure.
                        return null;
                    }

                    byte[] fileBytes = EncryptionUtils.fileToByteArray(imageFile);
                    // Encrypted files are read whole into byteArray; unencrypted ones are decoded
                    // from the path and leave byteArray null.
                    if(mDecryptionKey != null) {
                        byteArray = attemptDecryption(mDecryptionKey, fileBytes);
                        if(byteArray != null)
                            BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
                    }else BitmapFactory.decodeFile(imageFile.getPath(), options);
                }else
                    BitmapFactory.decodeFile(data, options);

                // inSampleSize comes from the bounds just read and the requested size, so large
                // sources are downsampled as they are decoded.
                options.inSampleSize = ImageManipUtils.calculateInSampleSize(options, mImageWidth, mImageHeight);
                options.inJustDecodeBounds = false;
                // The result is unused; ignored items are still decoded
                synchronized (mImageHandler.mImageCache.mIgnoredRecycler) {
                    mImageHandler.mImageCache.mIgnoredRecycler.contains(data);
                }

                try {
                    Bitmap bitmap;
                    // Bytes loaded during the bounds pass take precedence over re-reading the
                    // source.
                    if(byteArray != null) bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
                    else if(data.startsWith("file:///android_asset") || data.startsWith("/android_asset/")) {
                        AssetManager assetManager = mContext.getAssets();
                        String fileName = data.replace("file:///android_asset/","").replace("/android_asset/","");
                        InputStream imageDataStream = null;
                        try {
                            imageDataStream = assetManager.open(fileName);
                        } catch (FileNotFoundException e) {
                            Log.e(TAG, "Unable to open asset [" + fileName + "]");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            bitmap = BitmapFactory.decodeStream(imageDataStream, null, options);
                        } finally {
                            closeStream(imageDataStream);
                        }
                    }else bitmap = BitmapFactory.decodeFile(data.replace("file://", ""), options);

                    // bitmapLoaded also stores the drawable in the memory cache under data.
                    if(bitmap != null) return bitmapLoaded(bitmap, data);

                    // If the bytes in byteArray did not decode, the file at data is tried as a
                    // plain, undecrypted image; bitmapLoaded returns null if this also fails.
                    if(mDecryptionKey != null) {
                        File file = new File(data.replace("file://", ""));
                        if(file.exists()) {
                            bitmap = BitmapFactory.decodeFile(file.getPath(), options);
                            return bitmapLoaded(bitmap, data);
                        }
                    }
                } catch(OutOfMemoryError e) {
                    e.printStackTrace();
                }
	        }else if(Consts.isDebug)
	        	Log.e("Simon", "ImageView null, decode for " + data + " not attempted");
    	}catch (Exception e) {e.printStackTrace();}
        return null;
    }

    /**
     * Wraps the bitmap with the shared mResources and caches it under data; it returns null for a
     * null bitmap or on any exception.
     */
    private BitmapDrawable bitmapLoaded(Bitmap bitmap, String data) {
    	BitmapDrawable drawable = null;
    	try {
	        if (bitmap != null) {
	            drawable = new BitmapDrawable(mResources, bitmap);
	            if(mImageHandler != null)
	            	mImageHandler.addBitmapToMemoryCache(data, drawable);
	            if(Consts.isDebug)
	                Log.w(TAG, "Successfully parsed bitmap: " + data);
	        }
    	}catch(Exception e) {e.printStackTrace();}
    	return drawable;
    }

    /**
     * Closes a stream that may be null, printing rather than throwing, so it can sit in a finally
     * block.
     */
    private static void closeStream(InputStream stream) {
        if (stream == null) return;
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the input when it already checks as a valid image, and otherwise AES-decrypts it
     * with the key and the task's IV; it returns null if decryption throws.
     */
    private byte[] attemptDecryption(byte[] key, byte[] data) {
    	try {
    		if(key != null && !EncryptionUtils.isValidImage(data)) {
                SecretKeySpec sKey = new SecretKeySpec(key, "AES");
                return EncryptionUtils.decryptAES(sKey, ivParameterSpec, data);
    		}
    		return data;
    	}catch(Exception e) {e.printStackTrace();}
    	return null;
    }

    // Once complete, see if ImageView is still around and set bitmap.
    @Override
    protected void onPostExecute(BitmapDrawable bitmap) {

    	// The finally block clears data, cachedEntry and byteArray after every run, releasing the
    	// source bytes only after the notifications have read data.
    	try {
            // A cancelled task is treated as a failure: nothing is set and the listeners get
            // false.
            if(isCancelled())
                bitmap = null;

            if (bitmap != null) {
                if(imageViewReference != null) {
                    final ImageView imageView = (ImageView) imageViewReference.get();
                    final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

                    // The view may have been reused for another image, so the drawable is only set
                    // when the view's placeholder still points to this task and its tag still
                    // equals data.
                    if (imageView != null && this == bitmapWorkerTask && imageView.getTag() != null && imageView.getTag().equals(data)) {
                        int tintColour = getBitmapWorkerTaskColour(imageView);
                        if(tintColour != 0) {
                            // Tinting works on a mutated copy so that the color filter does not
                            // change the drawable held in the memory cache.
                            bitmap = (BitmapDrawable) bitmap.getConstantState().newDrawable(mResources).mutate();
                            bitmap.setColorFilter(tintColour, PorterDuff.Mode.SRC_ATOP);
                        } else bitmap.clearColorFilter();

                        if(useTransition) {
                            // Layer 0 is a fully transparent ColorDrawable(0), so
                            // startTransition(200) fades the bitmap in over 200 ms; setting the
                            // drawable and starting the fade both run on the view's thread through
                            // post.
                            final TransitionDrawable td = new TransitionDrawable(
                                    new Drawable[]{new ColorDrawable(0), bitmap });

                            imageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    imageView.setImageDrawable(td);
                                    td.startTransition(200);
                                }
                            });
                        }else
                            imageView.setImageDrawable(bitmap);
                    }
                }

                // true means a drawable was decoded, even if the view had moved on and was not
                // updated.
                mImageHandler.notifyListeners(data, true);
            }else
                mImageHandler.notifyListeners(data, false);
    	}catch(Exception e) {e.printStackTrace();
    	}finally{data = null; cachedEntry = null; byteArray = null;}
        
    }

    /**
     * Follows the view's AsyncDrawable placeholder to the task it references; it returns null for
     * a null view, for any other drawable, or when the task has been collected.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
    	if (imageView != null) {
         Drawable drawable = imageView.getDrawable();
         if (drawable instanceof AsyncDrawable) {
             AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
             return asyncDrawable.getBitmapWorkerTask();
         }
     }
     return null;
    }

    /**
     * Returns the placeholder's tint, or 0 (no tint) when the view has no AsyncDrawable.
     */
    private static int getBitmapWorkerTaskColour(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.colour;
            }
        }
        return 0;
    }

    /**
     * Placeholder set on the view while a task runs; it links the view to its task so stale
     * results can be rejected, and it carries the tint for the final image.
     */
    public static class AsyncDrawable extends BitmapDrawable {
        public final int colour;
        /**
         * Held weakly so that the placeholder does not keep a finished or abandoned task alive.
         */
        private final WeakReference bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                BitmapWorkerTask bitmapWorkerTask, int tint) {
            super(res, bitmap);
            bitmapWorkerTaskReference =
                new WeakReference(bitmapWorkerTask);
            this.colour = tint;
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return (BitmapWorkerTask) bitmapWorkerTaskReference.get();
        }
    }
}
