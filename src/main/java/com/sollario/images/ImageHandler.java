/*
 * Loads images into ImageViews from four sources in turn: a memory LRU cache, a disk cache,
 * bundled drawable resources or local files, and the network through Volley. getInstance returns
 * the shared instance, and init must run first to set up a background HandlerThread, a main-thread
 * handler, the caches and a three-thread pool. loadImage runs on the background handler, and a
 * view is touched only while its tag still equals the url. A memory hit is posted to the view, a
 * disk hit decodes through a BitmapWorkerTask, and anything else goes to makeImageRequest, which
 * queues a CustomImageRequest. Network stubs sit in imageUrls and imageErrors, keyed by their own
 * listeners, so each callback can find its request. Callers registered in mRequestListeners by url
 * are told once through notifyListeners.
 */
package com.sollario.images;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.support.v4.util.LruCache;

import com.android.volley.Cache.Entry;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.sollario.downloads.RequestQueueSingleton;
import com.sollario.downloads.cache.BufferedDiskBasedCache;
import com.sollario.downloads.interfaces.Listeners.CacheListener;
import com.sollario.downloads.requests.CustomImageRequest;
import com.sollario.images.BitmapWorkerTask.AsyncDrawable;
import com.sollario.images.component.ImageRequestStub;
import com.sollario.images.component.Listeners.IImageHelper;
import com.sollario.images.component.Listeners.Listener_ImageLoader;
import com.sollario.utilities.Consts;
import com.sollario.utilities.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageHandler implements IImageHelper 
{
	/**
	 * The single shared instance; the only Context it holds is the application context set by
	 * init.
	 */
	@SuppressLint("StaticFieldLeak")
	static ImageHandler mSelf = null;
	protected Context mContext;
	/**
	 * Maps a url to an ArrayList of Listener_ImageLoader; loadBitmap adds to it and
	 * notifyListeners empties it per url.
	 */
	protected HashMap mRequestListeners;
	/**
	 * Decoded once in init and drawn inside each AsyncDrawable while its task runs.
	 */
	protected Bitmap mPlaceHolderBitmap;
	protected ExecutorService executorService;
	/**
	 * Maps a response listener to its ImageRequestStub; this map is also the lock guarding both
	 * this map and imageErrors.
	 */
	protected HashMap imageUrls;
	/**
	 * Maps an error listener to the same stub, so either callback can clear both entries.
	 */
	protected HashMap imageErrors;
	/**
	 * Runs on the "ImageHandler" HandlerThread; cache lookups and network setup are posted here to
	 * keep them off the main thread.
	 */
	public Handler mHandler;
	public Handler mUiHandler;
	public ImageCache mImageCache;
	public BufferedDiskBasedCache mLocalCache;

	private ImageHandler()
	{

	}

	/**
	 * Returns true when the caller should start new work, either because the view has no task or
	 * because its task was for another url and has been cancelled. Returns false when the view
	 * already loads this url, compared ignoring case, so "A.png" against a task for "a.png" keeps
	 * the running task.
	 */
	public static boolean cancelPotentialWork(String data, ImageView imageView) 
	{
		boolean canCancel = true;

		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) 
		{
			final String bitmapData = bitmapWorkerTask.data;

			if (bitmapData == null || (bitmapData != null && !bitmapData.equalsIgnoreCase(data))) 
			{
				bitmapWorkerTask.cancel(true);
			} 
			else 
			{
				canCancel = false;
			}
		} 

		return canCancel;
	}

	/**
	 * Only an AsyncDrawable set by loadBitmap carries a task; any other drawable, or a null view,
	 * gives null.
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) 
	{
		if (imageView != null) 
		{
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) 
			{
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}

		return null;
	}

	/**
	 * The constructor sets nothing; init (called by RequestQueueSingleton.initaliseMeOnce) assigns
	 * mContext, both handlers, both caches, the maps and executorService before any load call.
	 */
	public static ImageHandler getInstance()
	{		

		if (mSelf == null)
		{
			mSelf = new ImageHandler();
		}

		return mSelf;
	}

	/**
	 * Must run before any load call; a second call starts another thread and replaces the caches,
	 * maps and pool.
	 */
	public void init(Context context, BufferedDiskBasedCache localCache)
	{
		mContext = context.getApplicationContext();
		HandlerThread thread = new HandlerThread("ImageHandler");
		thread.start();
		mHandler = new Handler(thread.getLooper());
		mUiHandler = new Handler(Looper.getMainLooper());
		mImageCache = new ImageCache() {};
		// The budget is one eighth of the max heap in bytes, capped to int; a 256 MB heap gives
		// 33554432. sizeOf counts bytes too, so the units match.
		mImageCache.mMemoryCache = new LruCache((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE))
		{
			@Override
			protected int sizeOf(Object key, Object value)
			{
				Bitmap bitmap = ((BitmapDrawable) value).getBitmap();
				// A drawable with no bitmap counts as one unit so that every entry has a positive
				// size.
				return bitmap == null ? 1 : bitmap.getByteCount();
			}
		};
		// Collects urls that loadImage is called with when ignoreRecycle is set.
		mImageCache.mIgnoredRecycler = new ArrayList();
		mLocalCache = localCache;
		mRequestListeners = new HashMap();
		imageUrls = new HashMap();
		imageErrors = new HashMap();
		// Three threads, so up to three BitmapWorkerTask decodes run at once.
		executorService = Executors.newFixedThreadPool(3);
		mPlaceHolderBitmap = BitmapFactory.decodeResource(mContext.getResources(), R$drawable.placeholder);
	}

	/**
	 * Stores only when the key is absent, so a drawable already cached for the key is kept and not
	 * replaced.
	 */
	public void addBitmapToMemoryCache(String key, BitmapDrawable bitmap) 
	{
		if (getBitmapFromMemCache(key) == null) 
		{
			mImageCache.mMemoryCache.put(key, bitmap);
		}
	}

	public BitmapDrawable getBitmapFromMemCache(String key) {
		return (BitmapDrawable) mImageCache.mMemoryCache.get(key);
	}


	/**
	 * Each call builds a new listener, and the listener finds its stub by using itself as the key.
	 * It must therefore be the one that performImageRequest stored in imageErrors. decryptionKey
	 * is captured for any retry.
	 */
	protected ErrorListener getErrorListener(final byte[] decryptionKey) 
	{
		return new ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error) 
			{
				try
				{
					if(Consts.isDebug)
					{
						Log.e("ImageHandler", "Error: " + error.getMessage());
					}
					
					final ImageRequestStub stub;
					// Both entries are removed under one lock, so the stub cannot be reached again
					// by either callback.
					synchronized (imageUrls)
					{
						stub = (ImageRequestStub) imageErrors.get(this);

						if (stub != null)
						{
							imageUrls.remove(stub.responseListener);
						}

						imageErrors.remove(this);
					}

					// On a 301 or 302 with a Location header, the stub is retried at the new url
					// and no failure is reported. mOriginalUrl is left as it was, so listeners
					// keyed by it can still be reached.
					if (error != null && error.networkResponse != null && (error.networkResponse.statusCode == 301 || error.networkResponse.statusCode == 302) && error.networkResponse.headers != null && error.networkResponse.headers.size() > 0 && error.networkResponse.headers.containsKey("Location"))
					{
						final String newLocation = error.networkResponse.headers.get("Location");

						if(stub != null)
						{
							// Reset new Url
							stub.mUrl = newLocation;
							
							if (stub.mBasicView != null)
							{
								// Setting the tag to the new location lets the later
								// tag-equals-url checks pass for the retried request.
								stub.mBasicView.setTag(newLocation);
							}

							mUiHandler.post(new Runnable() 
							{
								@Override
								public void run()
								{
	
									try 
									{
										if (stub.mBasicView != null) 
										{
											// Passing the same stub makes performImageRequest
											// reuse it and register its listeners again.
											makeImageRequest(stub.mBasicView, newLocation, stub.mUsePlaceholder, stub.mPlaceholderId, stub.mColourTint, stub, decryptionKey);
										} 
										else
										{
											loadImage(stub, decryptionKey);
										}
									} catch (Exception e) 
									{
										e.printStackTrace();
									}
	
								}
							});
						}
						return;
					}

					if (stub != null && stub.mBasicView != null) 
					{
						final String data = (String) stub.mBasicView.getTag();

						// A tag that differs from the url means the view now shows another image,
						// so the view is left alone and only failure is reported.
						if (!stub.mUrl.equals(data))
						{
							notifyListeners(stub.mOriginalUrl, false);
							return;
						}

						// A disk entry already exists despite the error, so it is decoded and
						// shown instead of being marked failed.
						if (mLocalCache.hasEntry(data) && stub.mBasicView != null) 
						{
							loadBitmap( data, stub.mBasicView, decryptionKey);
							return;
						}

						// Views may only be changed on the main thread, so the view is cleared
						// directly when already there and posted otherwise. After clearing, the
						// placeholder is shown if the stub asks for it.
						if (Looper.getMainLooper().equals(Looper.myLooper())) 
						{
							stub.mBasicView.setImageResource(0);
							stub.mBasicView.setImageBitmap(null);

							if (stub.mUsePlaceholder)
							{
								stub.mBasicView.setImageResource(stub.mPlaceholderId);
							}
						} 
						else 
						{
							mUiHandler.post(new Runnable() 
							{
								@Override
								public void run() 
								{
									try 
									{
										stub.mBasicView.setImageResource(0);
										stub.mBasicView.setImageBitmap(null);

										if (stub.mUsePlaceholder)
										{
											stub.mBasicView.setImageResource(stub.mPlaceholderId);
										}
									} 
									catch (Exception e2) 
									{
										e2.printStackTrace();
									}
								}
							});
						}
						// The failure goes to the original url, which is the key that callers
						// registered under before any redirect.
						notifyListeners(stub.mOriginalUrl, false);
					}
					else
					{
						if(Consts.isDebug)
						{
							Log.e("ImageHandler", "Packet is null");	
						}
					}
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * The stub is found by using the listener itself as the key. The decoded bitmap argument is
	 * not drawn here; instead, when the tag still matches and a disk entry exists, loadImage
	 * displays the image through the caches. In every other case success is reported for the
	 * original url.
	 */
	protected Listener getResponseListener(final byte[] decryptionKey)
	{
		return new Listener<Bitmap>()
		{
			@Override
			public void onResponse(Bitmap response) 
			{
				try
				{
					ImageRequestStub stub;
					synchronized (imageUrls)
					{
						stub = (ImageRequestStub) imageUrls.get(this);
						if (stub != null)
						{
							// Dropping the error listener's entry as well means neither map still
							// holds this stub.
							imageErrors.remove(stub.errorListener);
							imageUrls.remove(this);
						}
					}

					if(stub != null)
					{
						if (stub.mBasicView != null) 
						{
							final Object data = stub.mBasicView.getTag();

							if (data != null && data.equals(stub.mUrl)) 
							{
								if (mLocalCache.get((String) data) != null && stub.mBasicView != null) 
								{
									loadImage(stub, decryptionKey);
									return;
								}
							} 
						}
						else
						{
							if(Consts.isDebug)
							{
								Log.w("ImageHandler", "ImageView is null");	
							}
						}
						notifyListeners(stub.mOriginalUrl, true);
					}
					else
					{
						if(Consts.isDebug)
						{
							Log.w("ImageHandler", "Packet is null");	
						}
					}

				} catch(Exception e)
				{
					e.printStackTrace();
				}  catch(OutOfMemoryError e)
				{
					e.printStackTrace();
				} finally
				{
					// Removing again in finally keeps the entry from staying behind when an
					// exception or OutOfMemoryError was thrown before the first removal.
					synchronized (imageUrls)
					{
						imageUrls.remove(this);
					}
				}
			}
		};
	}
	
	/**
	 * Shorter overloads fill in colour 0 (no tint), transition on, no listener and no decryption
	 * key.
	 */
	public void loadBitmap(String url, ImageView imageView) 
	{
		loadBitmap(url, imageView, 0);
	}

	public void loadBitmap(String url, ImageView imageView, int colour)
	{
		loadBitmap(url, imageView, colour, true, null);
	}

	public void loadBitmap(String url, final ImageView imageView, final int colour, final boolean useTransition, Listener_ImageLoader listener)
	{
		loadBitmap(url, imageView, colour, useTransition, listener, null);
	}

	/**
	 * The listener is told when this url loads or fails. On a memory-cache hit the drawable is
	 * applied only when the tag still equals url, but listeners are told of success either way.
	 */
	public void loadBitmap(String url, final ImageView imageView, final int colour, final boolean useTransition, Listener_ImageLoader listener, final byte[] decryptionKey)
	{
		try 
		{
			if (listener != null)
			{
				// The listener is registered before the cancel check. A caller asking for a url
				// already being loaded into this view is then told when that load finishes.
				ArrayList callbacks = (ArrayList) mRequestListeners.get(url);
				if (callbacks == null)
					mRequestListeners.put(url, callbacks = new ArrayList());
				callbacks.add(listener);
			}
			// False means this view is already loading this url, so nothing new starts and the
			// listener waits.
			if (cancelPotentialWork(url, imageView)) 
			{			
				final BitmapDrawable value = getBitmapFromMemCache(url);
	
				if (value != null) 
				{
					if(Consts.isDebug)
					{
						Log.w("ImageHandler", "MemCache hit: [" + url + "]");	
					}
					// The cached drawable is applied only if the view's tag is still this url;
					// listeners are told of success either way.
					if(url.equals(imageView.getTag()))
					{
						mUiHandler.post(new Runnable() 
						{
							
							@Override
							public void run()
							{
								try 
								{
									//Update ImageView with cached bitmap
									imageView.setImageDrawable(colour != 0 ? value.getConstantState().newDrawable(mContext.getResources()).mutate() : value);

									// A tint uses a mutated copy from the constant state so the
									// filter does not touch the cached drawable other views share.
									// The untinted cached instance gets its filter cleared in case
									// one was left earlier.
									if (colour != 0) 
									{
										imageView.getDrawable().setColorFilter(colour, PorterDuff.Mode.SRC_ATOP);
									} 
									else 
									{
										imageView.getDrawable().clearColorFilter();
									}
								} catch(Exception e)
								{
									e.printStackTrace();
								}
							}
						});
					}
					notifyListeners(url, true);
				} 
				else 
				{
					//No value in memory cache
					if (Consts.isDebug)
					{
						Log.w("ImageHandler", "Not found in MemCache: [" + url +"]");
					}
					// The task is built on the main thread because it reads layout params and sets
					// the view's drawable.
					mUiHandler.post(new Runnable() 
					{
						
						@Override
						public void run()
						{
							try 
							{
								
								if (imageView != null) 
								{
									if (Consts.isDebug)
									{
										Log.d("ImageHandler", "Creating BitmapWorkerTask...");
									}
									final BitmapWorkerTask task = new BitmapWorkerTask(imageView, mContext);
									task.data = url;
									task.mImageHandler = mSelf;
									task.useTransition = useTransition;
									// Both sizes go to the task only when neither is MATCH_PARENT
									// or WRAP_CONTENT. For example, 200 by 150 is passed, while
									// 200 by MATCH_PARENT passes neither size.
									final int height = imageView.getLayoutParams().height;
									final int width = imageView.getLayoutParams().width;
									
									// Only fixed sizes are passed on to the task
									if (height != ViewGroup.LayoutParams.MATCH_PARENT && height != ViewGroup.LayoutParams.WRAP_CONTENT && width != ViewGroup.LayoutParams.MATCH_PARENT && width != ViewGroup.LayoutParams.WRAP_CONTENT)
									{
										task.mImageHeight = height;
										task.mImageWidth = width;
									}
									// A static field shared by every task, set again on each load.
									BitmapWorkerTask.mResources = mContext.getResources();

									task.mDecryptionKey = decryptionKey;
									// The AsyncDrawable shows the placeholder and links the view
									// to the task, which getBitmapWorkerTask later reads to cancel
									// or keep the work.
									final AsyncDrawable asyncDrawable = new AsyncDrawable(mContext.getResources(), mPlaceHolderBitmap, task, colour);
									imageView.setImageDrawable(asyncDrawable);
									// Runs on the three-thread pool, not on AsyncTask's default
									// executor.
									task.executeOnExecutor(executorService, url);
								}
							} catch(Exception e)
							{
								e.printStackTrace();
							}						
						}
					});
				}
			}
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void loadBitmap(String url, ImageView imageView, int colour, byte[] decryptionKey)
	{

		loadBitmap(url, imageView, colour, true, null, decryptionKey);

	}

	public void loadBitmap(String url, ImageView imageView, byte[] decryptionKey)
	{
		loadBitmap(url, imageView, 0, decryptionKey);
	}

	/**
	 * These overloads default to ignoreRecycle on, placeholder on, the shared placeholder drawable
	 * and no tint.
	 */
	public void loadImage(ImageView imageView, String url)
	{
		loadImage(imageView, url, null);
	}

	public void loadImage(ImageView imageView, String url, int colour, byte[] decryptionKey) 
	{
		loadImage(imageView, url, true, true, R$drawable.placeholder, colour, null, decryptionKey);
	}

	public void loadImage(ImageView imageView, String url, boolean ignoreRecycle, int placeholderId, byte[] decryptionKey) 
	{
		loadImage(imageView, url, ignoreRecycle, true, placeholderId, 0, null, decryptionKey);
	}


	/**
	 * All the work runs on the background handler, checking memory, then disk, then other sources.
	 * The caller must set the view's tag to url first; otherwise nothing is shown or requested,
	 * though a memory hit still notifies listeners.
	 */
	public void loadImage(final ImageView basicView, final String url, final boolean ignoreRecycle, final boolean usePlaceholder, final int placeholderId, final int colourTint, final ImageRequestStub imageRequestStub, final byte[] decryptionKey) 
	{
		try
		{
			mHandler.post(new Runnable() 
			{
				
				@Override
				public void run() 
				{
					try
					{
						if (ignoreRecycle)
						{
							mImageCache.mIgnoredRecycler.add(url);
						}

						final BitmapDrawable value = getBitmapFromMemCache(url);

						if (value != null)
						{
							notifyListeners(url, true);
						} 

						if (basicView != null && basicView.getTag() != null && basicView.getTag().equals(url)) 
						{
							if (value != null) 
							{
								mUiHandler.post(new Runnable() 
								{
									@Override
									public void run() 
									{
										basicView.setImageDrawable(value);
									}
								});
							}
							else 
							{
								if (Consts.isDebug)
								{
									Log.w("Casey", "Not in memCache: " + url);
								}

								if (mLocalCache.hasEntry(url)) 
								{
									// The disk path goes through loadBitmap, which checks memory
									// again and starts a decode task.
									loadBitmap(url, basicView, colourTint, decryptionKey);
								} 
								else 
								{
									if (Consts.isDebug)
									{
										Log.w("Casey", "Not in cache: " + url);
									}
									// Passing the stub on lets a redirect retry keep its listeners
									// and original url.
									makeImageRequest(basicView, url, usePlaceholder, placeholderId, colourTint, imageRequestStub, decryptionKey);
								}
							}
						}
					} catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void loadImage(ImageView imageView, String url, byte[] decryptionKey) 
	{
		loadImage(imageView, url, 0, decryptionKey);
	}


	/**
	 * Replays a stub at its current url, always with ignoreRecycle on.
	 */
	public void loadImage(ImageRequestStub imageRequestStub, byte[] decryptionKey) 
	{
		loadImage(imageRequestStub.mBasicView, imageRequestStub.mUrl, true, imageRequestStub.mUsePlaceholder, imageRequestStub.mPlaceholderId, imageRequestStub.mColourTint, imageRequestStub, decryptionKey);
	}

	/**
	 * Chooses one of three routes: a bundled drawable, a local file or inline data, or the
	 * network.
	 */
	protected void makeImageRequest(final ImageView mBasicView, final String mUrl, final boolean mUsePlaceholder, final int mPlaceholderId, final int mColourTint, final ImageRequestStub stub, final byte[] decryptionKey) 
	{
		try
		{
			// getIdentifier returns 0 when no drawable with the lowercased name exists. A url
			// matching a drawable name is shown from the app's own resources.
			int resourceId = mContext.getResources().getIdentifier(mUrl.toLowerCase(), "drawable", mContext.getPackageName());
			if(resourceId != 0)
			{
				// The URL names a bundled drawable resource
				if(mBasicView != null)
				{
					mBasicView.setImageResource(resourceId);
				}
				return;
			}
			
			if(mUrl.startsWith("file://") || mUrl.startsWith("data:image"))
			{
				// Local file or inline image data
				if(mBasicView != null)
				{
					loadBitmap(mUrl.replace("file://", ""), mBasicView);
				}
				return;	
			}
			
			// The network setup is posted to the background handler rather than run on the calling
			// thread.
			mHandler.post(new Runnable() 
			{
				
				@Override
				public void run() 
				{
					try 
					{
						performImageRequest(mBasicView, mUrl, mUsePlaceholder, mPlaceholderId, mColourTint, stub, decryptionKey);
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
			});
		} 
		catch (OutOfMemoryError e)
		{
			if(Consts.isDebug)
			{
				Log.e("ImageHandler", "Error - out of memory");
			}
			
		}
		catch (Exception e) 
		{
			if(Consts.isDebug)
			{
				Log.e("ImageHandler", "Errored: " + mUrl);
			}
			
			e.printStackTrace();
		}
	}

	/**
	 * Each registered callback hears complete or failed for the url, then the list is removed, so
	 * a listener is told at most once per registration. With no list for the url, nothing happens.
	 */
	public void notifyListeners(String url, boolean wasSuccessful)
	{
		try
		{
			ArrayList a_callbacks = (ArrayList) mRequestListeners.get(url);
			if (a_callbacks != null) 
			{
				for (Iterator it = a_callbacks.iterator(); it.hasNext();) 
				{
					Listener_ImageLoader callback = (Listener_ImageLoader) it.next();
					if (wasSuccessful) 
					{
						callback.complete(url);
					} 
					else 
					{
						callback.failed(url);
					}
				}
				mRequestListeners.remove(url);
			}
		} 
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Only non-empty urls starting with "http", which includes https, are requested; others are
	 * dropped without notice. A new stub records the same url as both current and original.
	 */
	protected void performImageRequest(final ImageView mBasicView, final String mUrl, final boolean mUsePlaceholder, final int mPlaceholderId, final int mColourTint, ImageRequestStub imageRequestStub, final byte[] decryptionKey)
	{
		try
		{
			if (!TextUtils.isEmpty(mUrl)) 
			{
				if (mUrl.startsWith("http")) 
				{
					
					if (imageRequestStub == null) 
					{
						imageRequestStub = new ImageRequestStub();
						imageRequestStub.mBasicView = mBasicView;
						imageRequestStub.mUrl = mUrl;
						imageRequestStub.mOriginalUrl = mUrl;
						imageRequestStub.responseListener = getResponseListener(decryptionKey);
						imageRequestStub.errorListener = getErrorListener(decryptionKey);
						imageRequestStub.mUsePlaceholder = mUsePlaceholder;
						imageRequestStub.mPlaceholderId = mPlaceholderId;
						imageRequestStub.mColourTint = mColourTint;
					}
					synchronized (imageUrls)
					{
						// Both listeners are registered before the request is queued, so a
						// callback arriving at once can still find its stub.
						imageUrls.put(imageRequestStub.responseListener,imageRequestStub);
						imageErrors.put(imageRequestStub.errorListener,imageRequestStub);
					}

					CustomImageRequest imageRequest = new CustomImageRequest(mUrl, imageRequestStub.responseListener, 0, 0, null, imageRequestStub.errorListener, decryptionKey);
				
					imageRequest.mOriginalUrl = imageRequestStub.mOriginalUrl;
					imageRequest.mFinalUrl = imageRequestStub.mUrl;

					// A stored disk entry is attached so that the request carries what was saved
					// for this url.
					if (mLocalCache.hasEntry(mUrl)) 
					{
						imageRequest.setCacheEntry(mLocalCache.get(mUrl));
					}

					// The entry is stored only when the url is non-empty, the entry is not null
					// and the device is connected. It is this entry that the response listener
					// later reads back.
					imageRequest.cacheListener = new CacheListener() 
					{

						@Override
						public void cacheEntry(Entry entry, String url)
						{
							try
							{
								if(Consts.isDebug)
								{
									Log.w("Casey", "Adding [" + url + "] to cache");
								}
								if (!TextUtils.isEmpty(url) && entry != null && NetworkUtils.isConnected(mContext))
								{
	     		  					mLocalCache.put(url, entry);
	     		  				}
							} 
							catch(OutOfMemoryError e)
							{
								e.printStackTrace();
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}
					};

					imageRequest.setShouldCache(true);
					RequestQueueSingleton.getInstance().addToRequestQueue(imageRequest);
				} 
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
}
