/*
 * Acts as the static hub of a reader SDK that lists, downloads, unzips, stores and shares
 * publication editions, and nothing works until init has filled its shared maps, download manager
 * and request queue. An edition download runs in stages: downloadEdition fetches the pages feed
 * through the request queue, its success starts downloadEditionZip in the download manager, and
 * the completed zip goes to unzipEdition. Progress is reported as 0 to 50 for the zip download and
 * 50 to 100 for the unzip, and listeners are grouped per edition guid. The editions feed is parsed
 * into mEditionStubs, while saved editions and pages live on disk and trigger the saved-content
 * listeners. queryDownloads and the waiting stack unzip downloads that finished while nothing was
 * listening, one at a time.
 */
package com.sollario.readersdk.components.statics;

import android.app.Application;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sollario.httputils.DownloaderException;
import com.sollario.httputils.DownloaderException.ERROR;
import com.sollario.httputils.PS_HttpUtils;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Hasher;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.Listeners.EditionDownloadListener;
import com.sollario.readersdk.components.Listeners.EditionsDownloadListener;
import com.sollario.readersdk.components.Listeners.ManagedDownloadListener;
import com.sollario.readersdk.components.Listeners.ProgressListener;
import com.sollario.readersdk.components.Listeners.RegFinishedListener;
import com.sollario.readersdk.components.Listeners.SavedContentListener;
import com.sollario.readersdk.components.downloads.DownloadErrorHolder.DownloadError;
import com.sollario.readersdk.components.downloads.RequestQueueSingleton;
import com.sollario.readersdk.components.downloads.RequestQueueSingleton.DownloadListener;
import com.sollario.readersdk.components.downloads.manager.SollarioDownloadManager;
import com.sollario.readersdk.components.downloads.parsers.EditionsParser;
import com.sollario.readersdk.components.io.SavedReaderContentIO;
import com.sollario.readersdk.components.objects.DownloadStub;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.InfinityReaderSection;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.readertools.EditionUnZipper;
import com.sollario.readersdk.utils.StaticUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

/**
 * All state is static and shared by every caller, and apart from the synchronized block on
 * mHandledDownloads nothing here is locked, so the maps assume the callbacks arrive on one thread.
 */
public class ReaderManager {
	//Variables
	public static boolean mIsPhone = true,
			mUseEmbeddedThumbnails = true;	
	/**
	 * init sets mEditionCoverSize to the editionCoverSize dimension as a decimal pixel string, the
	 * default thumbnail height; mAppId fills the {APP_ID} placeholder and is read from resources
	 * in init.
	 */
	public static String mEditionCoverSize,
			mAppId;
	
	//General
	protected static Application mApplication;
	/**
	 * Created in init and used for edition zips and thumbnails; calls made before init fail inside
	 * the surrounding try blocks.
	 */
	public static SollarioDownloadManager mDownloadManager;
	/**
	 * Told of a parsed editions list through editionsDownloaded and of a feed that could not be
	 * loaded through editionsFailed; every use checks it for null.
	 */
	public static Listeners.EditionsDownloadListener mEditionsDownloadlistener;
	public static Listeners.PopoverLinkInterface mPopoverLinkListener;
	/**
	 * notifySavedContentListeners casts each element to SavedContentListener; the concurrent queue
	 * lets listeners be added while it iterates.
	 */
	public static ConcurrentLinkedQueue mSavedContentListeners;
	/**
	 * Optional; each tracking call is guarded by a null check.
	 */
	public static Listeners.TrackingListener mTrackingListener;
	
	//Downloads Related
	protected static ArrayList mHandledDownloads;
	/**
	 * Holds recovered downloads as {"edition", file path, stub string, download ID, uri}; a Stack
	 * pops the most recently pushed entry first.
	 */
	protected static Stack mWaitingDownloads;
	/**
	 * Edition guids being unzipped; unzipEdition skips a guid already here and the finished or
	 * interrupted callback removes it.
	 */
	protected static ArrayList mUnzipping;
	/**
	 * mDownloadingEditions maps each pages-feed DownloadListener instance to {stub, caller
	 * listener}; mEditionDownloadListeners maps edition guid to its listener list, and an entry
	 * here means that edition counts as downloading; mUnzippingEditions maps a progress or edition
	 * listener instance to its download info array.
	 */
	protected static HashMap mDownloadingEditions,
			mEditionDownloadListeners,
			mUnzippingEditions;
	
	//Edition Related
	public static HashMap mAtexContent,
			mEditionPageTimeStamp,
			mEditionStubs,
			mSections;	
	
	//Loading Spinner
	protected static ProgressDialog mLoadingSpinner;
	
	//Shared Pref / Creds
	protected static final String CACHE_BUSTER = "cacheBuster_";
	
	//Files
	protected static final String FILES_WAITING_DOWNLOADS = "waitingDownloads";
	
	//Hasher
	public static Hasher mHasher = new Hasher();
	
	/**
	 * <b>Calculates the size of all saved editions<b/>
	 * <i>Calculates the no. of bytes taken up on disk by the downloads of every saved edition</i>
	 * @return number of bytes <code>long</code> combined for all saved editions
	 */
	public static long calculateSizeForDownloads(){
		// Any exception resets the total to 0 instead of returning a partial sum.
		long count = 0;
		
		try{
			ArrayList<EditionStub> all_stubs = ReaderManager.getSavedEditions();
			// getSavedEditions returns null rather than an empty list when nothing is saved, which
			// leaves the count at 0.
			if(all_stubs != null && all_stubs.size() > 0){
				
				// Adds the size of each saved edition; editions of 3,000,000 and 2,000,000 bytes
				// give 5,000,000.
				for(EditionStub stub : all_stubs)
					count = count + SavedReaderContentIO.getEditionDownloadSize(mApplication, stub.mPubGuid, stub.mEditionGuid);
			}
		}catch (Exception e){
			e.printStackTrace();
			count = 0;
		}
		
		return count;
	}	
	
	/**
	 * <b>Calculates the size of unzipped edition files<b/>
	 * <i>Calculates the no. of bytes taken up by all the file downloads that occurred <br/>for a given edition guid on disk</i>
	 * @param edition - stub to lookup 
	 * @return number of bytes <code>long</code> combined for edition files
	 */
	public static long calculateSizeForEdition(EditionStub edition){
		long count = 0;
		
		try{
			// A null stub or an empty guid is thrown straight into the catch below, so bad input
			// gives 0 rather than an error.
			if(edition == null)
				throw new Exception("Error - Edition is null");
			
			if(TextUtils.isEmpty(edition.mPubGuid) || TextUtils.isEmpty(edition.mEditionGuid))
				throw new Exception("Error - PublicationGuid [" + edition.mPubGuid + "] or EditionGuid [" + edition.mEditionGuid + "] is null / empty" );

			count = SavedReaderContentIO.getEditionDownloadSize(mApplication, edition.mPubGuid, edition.mEditionGuid);
		}catch (Exception e){
			e.printStackTrace();
			count = 0;
		}
		
		return count;
	}	
	
	/**
	 * <b>Cancel edition that's currently downloading / queued<b/>
	 * <i>Cancels the edition zip download in the download manager</i>
	 * @param editionGuid - requests edition guid to cancel
	 * @param publicationGuid - edition's parent publication guid
	 * @return void
	 */
	public static void cancelEditionDownload(String editionGuid, String publicationGuid) {
		try{
			// The URL comes from the same template that downloadEditionZip used, so it matches the
			// key under which the zip was queued.
			String editionUrl = getEditionZipUrl(editionGuid, publicationGuid);
			
			//Remove download
			mDownloadManager.cancelDownload(editionUrl, new DownloaderException(ERROR.REQUEST_CANCELLED));
			
			
		}catch (Exception e){
			e.printStackTrace();
		}
	}	
	
	public static void deleteAllEditions() {
		// The zip files are deleted first, then the saved-editions file is overwritten with an
		// empty map; when nothing is saved, nothing is deleted and no listener is told.
		try{
			ArrayList<EditionStub> all_stubs = ReaderManager.getSavedEditions();
			if(all_stubs != null && all_stubs.size() > 0){
				
				// Deletes the files on disk for each stub, using the stored stub objects.
				for(EditionStub stub : all_stubs)
					SavedReaderContentIO.deleteEdition(mApplication, stub);
				SavedReaderContentIO.saveToFile(mApplication, new HashMap(), "savedEditions.bodge");
				// false selects savedEditionsChanged rather than savedPagesChanged.
				notifySavedContentListeners(false);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public static void deleteEdition(EditionStub edition) {
		try{
			if(edition != null){
				// The stored stub found by guid, not the argument, is passed to deleteEdition, so
				// only the guid of the argument matters.
				HashMap savedStubs = SavedReaderContentIO.loadSavedEditions(mApplication);
				if(savedStubs != null && savedStubs.size() > 0){
					EditionStub stub = (EditionStub) savedStubs.get(edition.mEditionGuid);
					savedStubs.remove(edition.mEditionGuid);
					// The index is rewritten before the files are removed.
					SavedReaderContentIO.saveToFile(mApplication, savedStubs, "savedEditions.bodge");
					SavedReaderContentIO.deleteEdition(mApplication, stub);
					notifySavedContentListeners(false);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public static void deletePage(SavedReaderPage page) {
		try{
			if(page != null){
				HashMap savedPages = SavedReaderContentIO.loadSavedPages(mApplication);
				if(savedPages != null && savedPages.size() > 0){
					// Saved pages are keyed by page name.
					savedPages.remove(page.name);
					SavedReaderContentIO.saveToFile(mApplication, savedPages, "savedEditionPages.bodge");
					SavedReaderContentIO.deletePage(mApplication, page);
					notifySavedContentListeners(true);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a launch URL, tries to shorten it, then opens the share chooser with either the short
	 * URL or the long URL if shortening fails.
	 */
	public static void doShare(final Fragment fragment, final EditionStub edition, final String pageNumber, final boolean justEdition){
		try {
			// For edition E1 and page 5 (justEdition false) this gives dns_root +
			// "launch.aspx?eid=E1&pnum=5".
			String url = mApplication.getString(R.string.dns_root) + "launch.aspx?eid=" + edition.mEditionGuid;
			
			if(!justEdition)
				url += "&pnum=" + pageNumber;

			final String shareUrl = url;
			
			JSONObject params = new JSONObject();
			params.put("longUrl", url);

			// The spinner is shown before the request and hidden in both callbacks, so it does not
			// stay up when shortening fails.
			showLoadingSpinner(fragment);
			RegFinishedListener regListener = new RegFinishedListener() {

				@Override
				public void onFinished(JSONObject obj) {
					try {
						// The callback may arrive after the fragment is detached. The spinner is
						// dismissed, but nothing is shown then.
						hideLoadingSpinner(fragment);
						if(fragment != null && fragment.isAdded() ){
							// The shortener response holds the short URL in its "id" field.
							String finalUrl = obj.getString("id");
													
							// Gives titles such as "Daily Times Monday Page 5", or no page suffix
							// when only the edition is shared.
							String title = edition.mPubName + " " + edition.mName + (!justEdition ? " Page " + pageNumber : "");
							shareWithIntent(fragment, title, finalUrl);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}	

				@Override
				public void onErrored(VolleyError error) {
					try {
						hideLoadingSpinner(fragment);
						if(fragment != null && fragment.isAdded() ){
							
							String title = edition.mPubName + " " + edition.mName + (!justEdition ? " Page " + pageNumber : "");
							// On a shortening error the share still goes ahead with the
							// unshortened launch URL.
							shareWithIntent(fragment, title, shareUrl);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			// The fragment's activity is the Context the shortener reads its resources from; a
			// null fragment throws here and nothing is shared.
			shortenUrl(fragment.getActivity(), params, regListener);
			
			// Tracking is reported as soon as the request is queued, whatever the shortener later
			// returns.
			if(mTrackingListener != null)
				mTrackingListener.share(edition, pageNumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * <b>Download edition to user's device<b/>
	 * <i>Downloads edition then unzips the file to the user's device</i>
	 * @param edition - edition stub to download & save
	 * @param downloadListener - download listenenr to inform of downloading events
	 * @return void
	 */
	public static void downloadEdition(EditionStub edition, final EditionDownloadListener downloadListener) {
		try{
			ArrayList listeners = null;
			// If the guid already has a listener list, a download is under way and the call only
			// adds the listener; no second request starts.
			if(mEditionDownloadListeners.containsKey(edition.mEditionGuid))
				listeners = (ArrayList) mEditionDownloadListeners.get(edition.mEditionGuid);
			else{
				//Set up listeners so we can inform everythingon downloads
				listeners = new ArrayList();
				
				String editionPagesUrl = getEditionPagesUrl(edition);
				// Each instance is its own key in mDownloadingEditions, so its callbacks find the
				// stub and caller listener for their own request.
				DownloadListener downloader = new DownloadListener() {

					@Override
					public void onAddedToDownloadQueue() {
						
					}

					@Override
					public void onFailure(String URL, DownloadError error, int httpStatusCode) {
						try {
							//Handle Feed Downloaded
							Object[] data = (Object[])mDownloadingEditions.get(this);
							if(data != null){
								EditionStub stub = (EditionStub) data[0];
								// Wraps the download error name and HTTP status in a
								// DownloaderException shared by all listeners.
								DownloaderException exception = new DownloaderException(ERROR.EXCEPTION, new Exception(error.name()), httpStatusCode);
								
								ArrayList listeners = (ArrayList) mEditionDownloadListeners.get(stub.mEditionGuid);
								if(listeners != null && listeners.size() > 0)
									for(Object obj : listeners){
										
										EditionDownloadListener listener = (EditionDownloadListener) obj;
										if(listener != null)
											listener.editionDownloadFailed(exception);
									}
								else
									Log.w(ReaderManager.class.getSimpleName(), "Warn - nothing listeneing for errored " + URL);
									
								// Removing both entries lets a later call for this edition start
								// over from the pages feed.
								mEditionDownloadListeners.remove(stub.mEditionGuid);
								mDownloadingEditions.remove(this);
									
							}else
								Log.e(ReaderManager.class.getSimpleName(), "Error - unable to inform listeners for errored " + URL);
							
						} catch (Exception e) {
							e.printStackTrace();
						}					
					}

					@Override
					public void onSuccess(String URL, boolean requestSatisfiedFromCache, Cache.Entry cachedEntry) {
						//Handle Feed Downloaded
						try {
							Object[] data = (Object[])mDownloadingEditions.get(this);
							if(data != null){
								
								//Continue download + unzip edition
								downloadEditionZip((EditionStub) data[0], (EditionDownloadListener) data[1]);
								mDownloadingEditions.remove(this);
							}else
								Log.w(ReaderManager.class.getSimpleName(), "Warn - nothing listeneing for " + URL);
							
							// Confirms the downloaded feed entry to the request queue once it has
							// been handled.
							RequestQueueSingleton.getInstance().fileWasGood(URL, cachedEntry);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				};
				
				// The entry is stored before download is called so the callbacks can always find
				// it.
				Object[] downloadComponents = new Object[] { edition, downloadListener };
				mDownloadingEditions.put(downloader, downloadComponents);
				RequestQueueSingleton.getInstance().download(mApplication, editionPagesUrl, true, downloader);
				
				if(mTrackingListener != null)
					mTrackingListener.downloadEdition(edition);
			}
			
			// Duplicate listeners are skipped; with a null listener the list is still stored, so
			// the edition counts as downloading.
			if(downloadListener != null && !listeners.contains(downloadListener))
				listeners.add(downloadListener);
			
			listeners.trimToSize();
			mEditionDownloadListeners.put(edition.mEditionGuid, listeners);
		}catch (Exception e){
			e.printStackTrace();
		}
	}	

	/**
	 * Second stage of an edition download: queues the zip in the download manager and hands the
	 * finished file to unzipEdition.
	 */
	public static void downloadEditionZip(EditionStub edition, EditionDownloadListener downloadListener) {
		try{
			
			String editionZipUrl = getEditionZipUrl(edition.mEditionGuid, edition.mPubGuid);
			
			// Zips go to filesDir/zips/<pubGuid>/<editionGuid>, the same path the recovery path
			// rebuilds in unzipEdition(Object[]).
			String editionZipDir = mApplication.getFilesDir().toString() + "/zips/" + edition.mPubGuid + "/";
			String fileName = editionZipDir + edition.mEditionGuid;
			
			File zipDir = new File(editionZipDir);
			if(!zipDir.exists())
				zipDir.mkdirs();
			
			// Slots are [0] stub, [1] caller listener, [2] zip path, [3] zip URL, [4] download ID,
			// which stays 0 until completion.
			Object downloadStubs[] = new Object[] { edition, downloadListener, fileName, editionZipUrl, 0 };
			// The title text is what queryDownloads compares against, and the stub string in the
			// description is what EditionStub.fromString later reads back.
			mDownloadManager.download(editionZipUrl, edition.toString(), getName() + " " + mApplication.getString(R.string.downloadManager_downloadingEdition), new ManagedDownloadListener() {
				
				@Override
				public void progressUpdate(int percentComplete, Object downloadData[]) {
					try{
						
						if(downloadData != null && downloadData[0] instanceof EditionStub){
							EditionStub edition = (EditionStub) downloadData[0];
							ArrayList listeners = (ArrayList) mEditionDownloadListeners.get(edition.mEditionGuid);
							if(listeners != null && listeners.size() > 0)
								for(Object obj : listeners){
									EditionDownloadListener listener = (EditionDownloadListener) obj;
									
									if(listener != null)
										listener.updateEditionProgress(Math.min(Math.max((percentComplete/2), 0), 100));
								}
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}

				@Override
				public void downloadComplete(long downloadID, String fileName, Object downloadData[]) {
					
					try {
						
						//Add download to not process same successfully downloaded downloads
						synchronized (mHandledDownloads) {
							if(!mHandledDownloads.contains(downloadID)){
								mHandledDownloads.add(downloadID);
								
								//Unzip edition when we know it's downloaded
								downloadData[4] = downloadID;
								unzipEdition((String)downloadData[2], downloadData);									
							}
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}					
				}
				
				@Override
				public void downloadFailed(Object downloadData[], DownloaderException downloadErrorHolder) {
					try {
						if (downloadData != null) {
							if(downloadData[0] instanceof EditionStub){
								EditionStub edition = (EditionStub) downloadData[0];
								
								ArrayList listeners = (ArrayList) mEditionDownloadListeners.get(edition.mEditionGuid);
								if(listeners != null && listeners.size() > 0){
									for(Object obj : listeners){
										EditionDownloadListener listener = (EditionDownloadListener) obj;
										
										if(listener != null)
											listener.editionDownloadFailed(downloadErrorHolder);
									}
									
									// The list is removed only when listeners were present; if
									// none were registered the warning below is logged and nothing
									// is removed.
									mEditionDownloadListeners.remove(edition.mEditionGuid);
								}else
									Log.w(ReaderManager.class.getSimpleName(), "Warn - nothing listeneing for edition " + edition.mEditionGuid);
							}else
								Log.e(ReaderManager.class.getSimpleName(), "Error - edition stub not found");
						}
						else
							Log.e(ReaderManager.class.getSimpleName(), "Error - nothing returned for errored edition zip");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, downloadStubs, fileName);
			
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static void downloadEditions() {
		// Uses the publicationGuid string resource as the default publication.
		downloadEditions(mApplication.getString(R.string.publicationGuid));
	}	
	
	
	/**
	 * <b>Download edition stubs for a given publication<b/>
	 * <i>Downloads &amp; caches edition stubs for a given pub id</i>
	 * @param pubGuid - publication id to download feed for
	 * @return void
	 */
	public static void downloadEditions(String pubGuid) {
		try{
			// Holds the listener to tell of failure, and it is called once after the branches
			// below.
			EditionsDownloadListener dload = null;
			if(!TextUtils.isEmpty(pubGuid)){
				final RequestQueueSingleton download_queue = RequestQueueSingleton.getInstance();
				DownloadListener downloadListener = new DownloadListener() {

					@Override
					public void onSuccess(String URL, boolean requestSatisfiedFromCache, Cache.Entry cachedEntry) {
						// A fresh response is parsed directly; parseEditions confirms it to the
						// queue.
						parseEditions(URL, requestSatisfiedFromCache, cachedEntry);
					}
					
					@Override
					public void onFailure(String URL, DownloadError error, int httpStatusCode) {
						try {
							// On a network failure the permanent cache entry for the URL is parsed
							// instead, and editionsFailed is called only when no cached data
							// exists.
							Cache.Entry cache = download_queue.getPermCacheEntry(URL);
							if(cache != null && cache.data != null)
								parseEditions(URL, true, cache);
							else if(mEditionsDownloadlistener != null)
								mEditionsDownloadlistener.editionsFailed();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onAddedToDownloadQueue() {
						
					}
				};
			
				//Attempt to download new feed file for given section
				String url = mApplication.getString(R.string.urls_getEditions) + pubGuid;
				// The URL ends with the publication guid, which parseEditions reads back out of
				// the URL.
				if(StaticUtils.isConnected(mApplication))
					download_queue.download(mApplication, url, false, downloadListener);
				else{
					// Offline, only the permanent cache is used; with no cached entry the listener
					// is told of failure.
					Cache.Entry cache = RequestQueueSingleton.getInstance().getPermCacheEntry(url);
					if(cache != null)
						parseEditions(url, true, cache);
					else if(mEditionsDownloadlistener != null)
						dload = mEditionsDownloadlistener; //inform we failed
				}
			}else if(mEditionsDownloadlistener != null)
				dload = mEditionsDownloadlistener; //inform we failed
				
			if(dload != null)
				dload.editionsFailed();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * <b>Downloads a page thumbnail for the edition<b/>
	 * <i>Downloads a page thumbnail for the edition</i>
	 * @param pageNumber - page number for thumbnail
	 * @param pubGuid - pub guid for the page
	 * @param editionGuid - edition guid for the page
	 * @return void
	 */	
	public static void downloadPageThumbnail(int pageNumber, String pubGuid, String editionGuid) {
		// Uses the cover size set in init as the thumbnail height.
		downloadPageThumbnail(pageNumber, pubGuid, editionGuid, mEditionCoverSize);	
	}
	
	/**
	 * <b>Downloads a page thumbnail for the edition<b/>
	 * <i>Downloads a page thumbnail for the edition</i>
	 * @param pageNumber - page number for thumbnail
	 * @param pubGuid - pub guid for the page
	 * @param editionGuid - edition guid for the page
	 * @param height - height for the thumbnail to be 
	 * @return void
	 */
	public static void downloadPageThumbnail(int pageNumber, String pubGuid, String editionGuid, String height) {
		try{
			
			final String pdfDirPath = mApplication.getFilesDir() + "/pdfs/";
			// Thumbnails are stored under filesDir/pdfs/<pubGuid>/<editionGuid>/ and named by the
			// hash of the full image URL, so each height gets its own file.
			final String editionDirPath = pdfDirPath + pubGuid + "/" + editionGuid + "/";
			// The request includes the height, edition guid, page number and publication guid as
			// query parameters.
			final String imgPath = mApplication.getString(R.string.urls_getImage) + "h=" + height + "&eid=" + editionGuid + "&pnum=" + Integer.toString(pageNumber) + "&pguid=" + pubGuid;
			final String fileName = ReaderManager.hash(imgPath);
			final File file = new File(editionDirPath + fileName);
			
			//Only download when missing and online
			if(!file.exists() && StaticUtils.isConnected(mApplication)){
				Object[] downloadComponents = new Object[] { editionDirPath + fileName, imgPath };
				
				// The callbacks are empty; the target path is passed as the last argument, so the
				// file's presence is the only sign of success.
				mDownloadManager.download(imgPath, fileName, getName() + " " + mApplication.getString(R.string.downloadManager_downloadingThumbnail), new ManagedDownloadListener() {
					
					@Override
					public void progressUpdate(int percentComplete, Object downloadData[]) {
						
					}

					@Override
					public void downloadComplete(long downloadID, String fileName, Object downloadData[]) {						
					}
					
					@Override
					public void downloadFailed(Object downloadData[], DownloaderException downloadErrorHolder) {
					}					
				}, downloadComponents, editionDirPath + fileName);
			
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}	
	
	/**
	 * Checks the edition's own folder (hash of the raw URL) first, then the shared feeds folder
	 * (hash of the normalized URL); both lookups create their folders as a side effect.
	 */
	public static boolean editionFeedFileExists(String url, String editionGuid, String pubGuid) {
		try{
			// A null file or any exception gives false.
			File file = getExistingEditionFeedFileForUrl(url, editionGuid, pubGuid);
			if(file.exists())
				return true;
			
			//Fallback to the feeds file for the url
			file = getExistingFileForUrl(url);
			if(file.exists())
				return true;	
			
		}catch (Exception e){
			e.printStackTrace();
		}
		
		return false;
	}	
	
	/**
	 * Only the shared feeds folder is checked here.
	 */
	public static boolean fileExists(String url) {
		try{
			File file = getExistingFileForUrl(url);
			if(file.exists())
				return true;		
			
		}catch (Exception e){
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Searches every publication's parsed stubs and matches the guid ignoring case; returns the
	 * first match or null.
	 */
	public static EditionStub findEdition(String editionGuid){
		try{
			if(!TextUtils.isEmpty(editionGuid)){
				Iterator<Map.Entry<String, ArrayList<EditionStub>>> stubs = mEditionStubs.entrySet().iterator();
				while(stubs.hasNext()){
					Map.Entry<String, ArrayList<EditionStub>> edition_stubs_entry = stubs.next();
					ArrayList<EditionStub> edition_stubs = edition_stubs_entry.getValue();
					
					for(EditionStub stub : edition_stubs)
						if(editionGuid.equalsIgnoreCase(stub.mEditionGuid))
							return stub;
				}
			}
			
		}catch (Exception e){
			e.printStackTrace();
		}
		
		return null;
	}	
	
	/**
	 * Each section covers pages from its own start up to the next section's start, and the last
	 * section is returned once the loop reaches it.
	 */
	public static InfinityReaderSection findSection(String editionGuid, int pageNumber) {
		try{
			if(!TextUtils.isEmpty(editionGuid) && mSections != null && mSections.containsKey(editionGuid)){
				ArrayList<InfinityReaderSection> sections = (ArrayList) mSections.get(editionGuid);
				
				if(sections != null){
					int len = sections.size();
					
					if(len > 0)
						for(int i = 0; i < len; i++){
							//Gather sections
							InfinityReaderSection section = sections.get(i);
							InfinityReaderSection nextSection = null;
							// With starts 1, 5 and 9, page 6 returns the second section (5 <= 6 <
							// 9) and page 12 returns the third.
							if(!((i+1) >= len))
								nextSection = sections.get(i+1);
							else
								return section; // no more sections to check
							
							//Ensure page number is in range
							if(pageNumber >= section.pageNumber && pageNumber < nextSection.pageNumber)
								return section;
						}
				}
			}		
			
		}catch (Exception e){
			e.printStackTrace();
		}		
		
		return null;
	}	
	
	/**
	 * Returns null when the edition or the page has no stored content.
	 */
	public static ArrayList getAtexContent(String eGuid, int pageNumber) {
		try{
			if(!TextUtils.isEmpty(eGuid) && mAtexContent.containsKey(eGuid)){
				SparseArray<ArrayList> atexPages = (SparseArray) mAtexContent.get(eGuid);
				if(atexPages != null)
					return atexPages.get(pageNumber, null);
			}
			
		}catch (Exception e){
			e.printStackTrace();
		}
		
		return null;
	}	
	
	/**
	 * Reads the value stored by saveCacheBuster from the per-publication preferences file, keyed
	 * by edition guid.
	 */
	public static String getCacheBuster(String pubGuid, String eGuid){
		String value = "";
		
		try{
			SharedPreferences prefs = mApplication.getSharedPreferences(CACHE_BUSTER + pubGuid, Context.MODE_PRIVATE);
			value = prefs.getString(eGuid, "");
		}catch (Exception e){
			e.printStackTrace();
		}
		
		return value;
	}
	
	/**
	 * Returns null when the publicationGuid resource is empty.
	 */
	public static EditionStub getDefaultEdition() {
		try{
			String pubGuid = mApplication.getString(R.string.publicationGuid);
			if(!TextUtils.isEmpty(pubGuid))
				return getDefaultEdition(pubGuid);
			
		}catch (Exception e){
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * The default is the first stub in the parsed list for the publication, so it is null until
	 * parseEditions has stored that publication.
	 */
	public static EditionStub getDefaultEdition(String pubGuid) {
		try{
			if(mEditionStubs != null && mEditionStubs.size() > 0 && !TextUtils.isEmpty(pubGuid)){
				ArrayList<EditionStub> stubs = (ArrayList) mEditionStubs.get(pubGuid);
				if(stubs != null && stubs.size() > 0)
					return stubs.get(0);
			}
			
		}catch (Exception e){
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * <b>Returns edition pages url<b/>
	 * <i>Builds url for a given edition to target pages feed</i>
	 * @param edition - edition stub to target
	 * @return url to target edition pages feed
	 */
	public static String getEditionPagesUrl(EditionStub edition) {
		// Fills the urls_editionPages template; returns null if anything is missing, for example
		// before init sets mApplication.
		try {
			String editionUrl = mApplication.getString(R.string.urls_editionPages);
			editionUrl = editionUrl.replace("{APP_ID}", mAppId);
			editionUrl = editionUrl.replace("{EGUID}", edition.mEditionGuid);
			editionUrl = editionUrl.replace("{PLATFORMID}", (mIsPhone ? "3" : "1"));
			return editionUrl;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * <b>Returns edition zip url<b/>
	 * <i>Builds url for a given edition guid &amp; Pub guid to download zip</i>
	 * @param editionGuid - edition guid to target
	 * @param publicationGuid - pub's guid edition is part of
	 * @return url to download the edition zip
	 */
	public static String getEditionZipUrl(String editionGuid, String publicationGuid) {
		// Builds the key used to queue, cancel and release the edition zip in the download
		// manager, so all three call sites must agree.
		try {
			String urlTemplate = mApplication.getString(R.string.urls_editionZip);
			String editionUrl = urlTemplate.replace("{EGUID}", editionGuid);
			editionUrl = editionUrl.replace("{PUBGUID}", publicationGuid);
			editionUrl = editionUrl.replace("{APP_ID}", mAppId);
			editionUrl = editionUrl.replace("{PLATFORMID}", (mIsPhone ? "3" : "1"));

			return editionUrl;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Creates the edition folder if it is missing and returns a File that may not exist yet.
	 */
	public static File getExistingEditionFeedFileForUrl(String url, String editionGuid, String publicationGuid) {
		try{
			File cacheDir = new File(mApplication.getFilesDir() + "/pdfs/" + publicationGuid + "/" + editionGuid + "/");
			if(!cacheDir.exists())
				cacheDir.mkdirs();

			return new File(cacheDir, ReaderManager.hash(url));
			
		}catch (Exception e){
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * The URL is normalized before hashing, so URLs that normalize to the same string share one
	 * cached file.
	 */
	public static File getExistingFileForUrl(String url) {
		try{
			File cacheDir = new File(mApplication.getFilesDir() + "/feeds");
			if(!cacheDir.exists())
				cacheDir.mkdirs();

			return new File(cacheDir, ReaderManager.hash(PS_HttpUtils.normalizeUrl(url)));
			
		}catch (Exception e){
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * <b>Returns package name <b/>
	 * <i>The package name is unique to the app, returned from app manifest variable</i>
	 * @return the app's package name, or "(null)" on failure
	 */
	public static String getName() {
		// The package name starts each download title; queryDownloads rebuilds the title and needs
		// an exact match.
		try{
			return mApplication.getPackageName();
		}catch (Exception e){
			e.printStackTrace();
		}
		
		return "(null)";
	}	
	
	/**
	 * Returns a new list of the stored values, or null (not an empty list) when nothing is saved.
	 */
	public static ArrayList getSavedEditions() {
		try{
			HashMap editions = SavedReaderContentIO.loadSavedEditions(mApplication);
			if(editions != null && editions.size() > 0)
				return new ArrayList(editions.values());
		}catch (Exception e){
			e.printStackTrace();
		}		
		
		return null;
	}
	
	/**
	 * Same contract as getSavedEditions, for saved pages.
	 */
	public static ArrayList getSavedPages() {
		try{
			HashMap pages = SavedReaderContentIO.loadSavedPages(mApplication);
			if(pages != null && pages.size() > 0)
				return new ArrayList(pages.values());
			
		}catch (Exception e){
			e.printStackTrace();
		}		
		
		return null;
	}
	
	public static String getString(int resId){
		return mApplication.getString(resId);
	}
	
	/**
	 * Pops one entry; the listener built in unzipEdition(Object[]) calls this again when that
	 * unzip finishes or fails, so recovered unzips run one after another.
	 */
	protected static void handleWaitingDownload() {
		try {
			if(mWaitingDownloads.size() > 0){
				Object[] nextDownload = (Object[]) mWaitingDownloads.pop();
				// Only entries tagged "edition", as pushed by queryDownloads, are unzipped.
				if(nextDownload[0].equals("edition"))
					unzipEdition(nextDownload);
					
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The same content always gives the same name, which is what lets the file-exists checks find
	 * earlier downloads.
	 */
	public static String hash(String content) {
		return mHasher.hash(content);
	}
	
	protected static void hideLoadingSpinner(Fragment fragment){
		try {
			// Clearing the field makes a second call a no-op.
			if(mLoadingSpinner != null){
				mLoadingSpinner.dismiss();
				mLoadingSpinner = null;
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void init(Application app){
		// Uses the application cache directory for the request queue cache.
		init(app, app.getCacheDir().getAbsolutePath());
	}
	
	/**
	 * Must run before any other member; calling it again replaces every map and drops all
	 * registered listeners and in-flight bookkeeping.
	 */
	public static void init(Application app, String cacheDir) {
		try{
			mEditionDownloadListeners = new HashMap();
			mSections = new HashMap();
			mAtexContent = new HashMap();
			mHandledDownloads = new ArrayList();
			
			mApplication = app;
			mIsPhone = StaticUtils.isPhone(mApplication);
			mWaitingDownloads = new Stack();
			mDownloadManager = new SollarioDownloadManager(mApplication);
			mUnzipping = new ArrayList();
			mUnzippingEditions = new HashMap();
			// Stored as a string because it goes straight into the thumbnail URL as the h
			// parameter.
			mEditionCoverSize = Integer.toString(mApplication.getResources().getDimensionPixelSize(R.dimen.editionCoverSize));
			mSavedContentListeners = new ConcurrentLinkedQueue();
			mEditionStubs = new HashMap(); //init hashmap for edition stubs
			mDownloadingEditions = new HashMap(); //init hashmap for processing edition downloads
			
			//Initalise!
			RequestQueueSingleton.getInstance().initaliseMeOnce(mApplication, cacheDir);
			mAppId = mApplication.getString(R.string.appId);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Each listener gets exactly one callback: pages true selects savedPagesChanged, otherwise
	 * savedEditionsChanged.
	 */
	protected static void notifySavedContentListeners(boolean pages) {
		if(mSavedContentListeners != null)
			for(Object listen : mSavedContentListeners){
				SavedContentListener listener = (SavedContentListener) listen;
				
				if(listener != null && pages)
					listener.savedPagesChanged();
				else if(listener != null)
					listener.savedEditionsChanged();
			}
	}
	
	/**
	 * Reads the saved index from disk on every call, so it reflects edits made through saveEdition
	 * and the delete methods.
	 */
	public static boolean isDownloadedEdition(String editionGuid){
		try{
			HashMap downloadedEditions = SavedReaderContentIO.loadSavedEditions(mApplication);
			if(downloadedEditions != null && downloadedEditions.size() > 0)
				return downloadedEditions.containsKey(editionGuid);
			
		}catch (Exception e){
			e.printStackTrace();
		}		
		
		return false;
	}
	
	/**
	 * True from the start of downloadEdition until a finish or failure removes the edition's
	 * listener list.
	 */
	public static boolean isDownloading() {
		return mEditionDownloadListeners != null && mEditionDownloadListeners.size() > 0;
	}
	
	public static boolean isDownloadingEdition(String editionGuid, String publicationGuid) {
		try {
			// Downloading is tracked by edition guid alone.
			return mEditionDownloadListeners.containsKey(editionGuid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static boolean isOnline() {
		return StaticUtils.isConnected(mApplication);
	}	
	
	/**
	 * Decodes the cached bytes with the charset from the response headers, parses them and stores
	 * the stubs under the publication guid, replacing earlier ones.
	 */
	protected static void parseEditions(String URL, boolean requestSatisfiedFromCache, Cache.Entry cachedEntry) {
		try{				
			String charset = HttpHeaderParser.parseCharset(cachedEntry.responseHeaders);
			String formattedWebResponse = new String(cachedEntry.data, charset);
			// For "...&publicationguid=P1" the substring starts at "publicationguid=P1", and
			// removing the key leaves "P1".
			String pubGuid = URL.substring(URL.indexOf("&publicationguid=") + 1).replace("publicationguid=", "");

			ArrayList stubs = EditionsParser.parse(formattedWebResponse, pubGuid);
			
			//Save stubs to list!
			if(stubs != null && !TextUtils.isEmpty(pubGuid)){
				mEditionStubs.put(pubGuid, stubs);
				
				//Handle Passing in Stubs
				if(mEditionsDownloadlistener != null)
					mEditionsDownloadlistener.editionsDownloaded(stubs);
					
				// Only network responses are confirmed to the queue; cached replays already were.
				if(!requestSatisfiedFromCache)
					RequestQueueSingleton.getInstance().fileWasGood(URL, cachedEntry);
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Finds zips that downloaded while the app was not listening and queues them for unzipping.
	 */
	public static void queryDownloads() {
		try{
			//Look for edition zip files that needs to be unziped still!
			//Query file manager for all existing downloads
			HashMap<Long, DownloadStub> invalidSavedDownloads = mDownloadManager.queryExistingDownloads();
			if(invalidSavedDownloads != null && invalidSavedDownloads.size() > 0){
				
				ArrayList<DownloadStub> activeDownloads = mDownloadManager.queryForWaitingDownloads();
				if(activeDownloads != null && activeDownloads.size() > 0){
					
					String expectedTitle = getName() + " " + mApplication.getString(R.string.downloadManager_downloadingEdition);
					
					//Double check saved downloads against active downloads our app queued
					for(DownloadStub stub : activeDownloads){
						// A stub is recovered only if it is pending in the active list, successful
						// in the saved list with a file that still exists, and carries this app's
						// edition title.
						if(stub.status == DownloadManager.STATUS_PENDING){
							
							DownloadStub existingStub = invalidSavedDownloads.get(stub.id);
							if(existingStub != null && existingStub.status == DownloadManager.STATUS_SUCCESSFUL && !TextUtils.isEmpty(existingStub.fileName) && new File(existingStub.fileName).exists()) {
								if(existingStub.title.equalsIgnoreCase(expectedTitle)){
								
									//Add to waiting downlaods to ensure we unzip before other downloads attempt to
									Object downloadInfo[] = new Object[] { "edition", existingStub.fileName, existingStub.description, existingStub.id, existingStub.uri };
									mWaitingDownloads.add(downloadInfo);
								}
							}
						}						
					}
										
					//Unzip downloaded stuff
					if(mWaitingDownloads.size() > 0)
						handleWaitingDownload();
				}
				
			}
			
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates the per-edition SparseArray the first time and replaces any content already stored
	 * for that page.
	 */
	public static void saveAtexContent(String eGuid, int pageNumber, ArrayList atexContent) {
		try{
			if(!TextUtils.isEmpty(eGuid) && atexContent != null){
				SparseArray<ArrayList> atexPages;
				if(mAtexContent.containsKey(eGuid)){
					atexPages = (SparseArray) mAtexContent.get(eGuid);
				}else{
					atexPages = new SparseArray();
					mAtexContent.put(eGuid, atexPages);
				}
				
				atexPages.put(pageNumber, atexContent);
			}
			
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public static void saveCacheBuster(String pubGuid, String eGuid, String cacheBuster){
		try{
			SharedPreferences prefs = mApplication.getSharedPreferences(CACHE_BUSTER + pubGuid, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(eGuid, cacheBuster);
			// commit writes synchronously, so the value is on disk before the method returns.
			editor.commit();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Keyed by edition guid, so saving a guid twice keeps one entry; a null or guid-less stub is
	 * ignored.
	 */
	public static void saveEdition(EditionStub stub) {
		try{
			if(stub != null && !TextUtils.isEmpty(stub.mEditionGuid)){
				HashMap savedStubs = SavedReaderContentIO.loadSavedEditions(mApplication);
				savedStubs.put(stub.mEditionGuid, stub);
				SavedReaderContentIO.saveToFile(mApplication, savedStubs, "savedEditions.bodge");
			}
			
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * <b>Set length of time to timeout requests<b/>
	 * <i>Timeout downloads for failimg requests for x milliseconds</i>
	 * @param milliseconds - length of time till timeout och request
	 * @return void
	 */
	public static void setFailureTimeout(int milliseconds) {
		// Has no effect before init creates the download manager.
		try{
			if(mDownloadManager != null)
				mDownloadManager.setFailureTimeOut(milliseconds);
		}catch (Exception e){
			e.printStackTrace();
		}
	}	
	
	protected static void shareWithIntent(Fragment fragment, String title, String url){
		try {
			Intent sendIntent = new Intent();
		    sendIntent.setAction(Intent.ACTION_SEND);
		    sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
			// The body is the share_content text, a space, then the URL.
			sendIntent.putExtra(Intent.EXTRA_TEXT, mApplication.getString(R.string.share_content) + " " + url);
		    sendIntent.setType("text/plain");

		    //Start chooser to make sure we display share icon!
		    Intent chooser = Intent.createChooser(sendIntent, fragment.getResources().getText(R.string.reader_shareTo));
			fragment.startActivity(chooser);
		} catch (Exception e) {
		    e.printStackTrace();
		}				
	}
	
	/**
	 * <b>Shorten url via url shortening service<b/>
	 * <i>Posts the long url to the configured shortener url</i>
	 * @param context - object to get resources from
	 * @param data - JSON object containing parmas to pass to server for shorting url
	 * @param regListener - listener to inform when finished / failed
	 */
	public static void shortenUrl(Context context, JSONObject data, final RegFinishedListener regListener) {
		try {
			Response.Listener<JSONObject> responseCallback = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					regListener.onFinished(response);
				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					regListener.onErrored(error);
				}
			};
			String shortenerUrl = context.getString(R.string.urls_shortenurl);

			JsonObjectRequest registerUserRequest = new JsonObjectRequest(Request.Method.POST, shortenerUrl + "?key=" + context.getString(R.string.shortenurlkey), data, responseCallback, errorListener);
			// Caching is off so every share gets a fresh response.
			registerUserRequest.setShouldCache(false);
			// The retry policy uses a 50000 ms initial timeout, 2 retries and the default backoff
			// multiplier.
			registerUserRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

			// Add the request to the RequestQueue.
			RequestQueueSingleton.getInstance().getRequestQueue().add(registerUserRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	protected static void showLoadingSpinner(Fragment fragment){
		try{
			// Needs an attached fragment; if getActivity is null the dialog is not shown and the
			// exception is only printed.
			mLoadingSpinner = new ProgressDialog(fragment.getActivity());
			mLoadingSpinner.setIndeterminate(true);
			mLoadingSpinner.setMessage(fragment.getString(R.string.str_loading));
			mLoadingSpinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mLoadingSpinner.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unzips a downloaded zip and reports progress, failure and completion to the edition's
	 * listeners and to the caller listener in slot 1.
	 */
	protected static void unzipEdition(String file, Object editionDownloadInfo[] ) {
		try{
			if(editionDownloadInfo != null){
				EditionStub edition = (EditionStub) editionDownloadInfo[0];
				// A guid that is already being unzipped is ignored, so repeated completions cannot
				// start a second unzip.
				if(!mUnzipping.contains(edition.mEditionGuid)){
					mUnzipping.add(edition.mEditionGuid);
					
					//Unzip
					final EditionUnZipper zipper = new EditionUnZipper();
					zipper.fileName = file;
					zipper.application = mApplication;
					zipper.edition = edition;
					// The listener instance is the key in mUnzippingEditions, so each callback
					// looks up its own info array.
					zipper.progressListener = new ProgressListener() {
						
						@Override
						public void updateProgress(Integer progress) {
							try {
								Object editionDownloadInfo[] = (Object[]) mUnzippingEditions.get(this);
								if(editionDownloadInfo != null){
									EditionStub edition = (EditionStub) editionDownloadInfo[0];
									ArrayList listeners = (ArrayList) mEditionDownloadListeners.get(edition.mEditionGuid);
									if(listeners != null && listeners.size() > 0)
										for(Object obj : listeners){
											EditionDownloadListener listener = (EditionDownloadListener) obj;
											
											if(listener != null)
												listener.updateEditionProgress(50 + Math.min(Math.max((progress/2), 0), 100));
										}
								}
							}catch (Exception e){
								e.printStackTrace();
							}
						}
						
						@Override
						public void interupted() {
							try {
								Object editionDownloadInfo[] = (Object[]) mUnzippingEditions.get(this);
								if(editionDownloadInfo != null){
									EditionStub edition = (EditionStub) editionDownloadInfo[0];
									ArrayList listeners = (ArrayList) mEditionDownloadListeners.get(edition.mEditionGuid);
									if(listeners != null && listeners.size() > 0){
										for(Object obj : listeners){
											EditionDownloadListener listener = (EditionDownloadListener) obj;
											
											if(listener != null)
												listener.editionDownloadFailed(new DownloaderException(ERROR.IOEXCEPTION));
										}
										
										// Removing the list and the guid lets a later download of
										// this edition start again.
										mEditionDownloadListeners.remove(edition.mEditionGuid);
									}
									
									mUnzipping.remove(edition.mEditionGuid);
									
									//Inform the caller when it is not among the edition's listeners
									EditionDownloadListener userListener = (EditionDownloadListener) editionDownloadInfo[1];
									// The caller listener is told separately only when it is not
									// in the list, so it is never told twice.
									if(userListener != null && (listeners == null || !listeners.contains(userListener)))
										userListener.editionDownloadFailed(new DownloaderException(ERROR.IOEXCEPTION));
								}
							}catch (Exception e){
								e.printStackTrace();
							}
						}
						
						@Override
						public void finished() {
							try {
								Object editionDownloadInfo[] = (Object[]) mUnzippingEditions.get(this);
								if(editionDownloadInfo != null){
								
									EditionStub edition = (EditionStub) editionDownloadInfo[0];
									ArrayList listeners = (ArrayList) mEditionDownloadListeners.get(edition.mEditionGuid);

									//Inform when user waiting (once: it may also be among the edition's listeners)
									EditionDownloadListener userListener = (EditionDownloadListener) editionDownloadInfo[1];
									if(userListener instanceof EditionDownloadListener && (listeners == null || !listeners.contains(userListener))){
										userListener.editionDownloadFinished();
									}
									
									// The edition is saved to the index before listeners are told
									// it finished.
									saveEdition(edition);
									
									//Inform that we're done!	
									if(listeners != null && listeners.size() > 0)
										for(Object obj : listeners){
											EditionDownloadListener listener = (EditionDownloadListener) obj;
											
											if(listener != null)
												listener.editionDownloadFinished();
										}
									
									//Remove them!
									mEditionDownloadListeners.remove(edition.mEditionGuid);
									
									//Inform saved content changed
									notifySavedContentListeners(false);
									
									//Let the download store know were good!
									String editionUrl = getEditionZipUrl(edition.mEditionGuid, edition.mPubGuid);
									// The zip URL is the key under which the download manager
									// holds the file.
									mDownloadManager.fileNoLongerNeeded(editionUrl);
									
									//Make sure these are removed
									mUnzipping.remove(edition.mEditionGuid);
									mUnzippingEditions.remove(this);	
									
									//Remove this from handled downloads
									if(editionDownloadInfo.length > 3){
										// Only the five-slot array from downloadEditionZip carries
										// a download ID in slot 4; the two-slot array from
										// unzipEdition(Object[]) skips this.
										long downloadID = (Long) editionDownloadInfo[4];
										mHandledDownloads.remove(downloadID);
									}
									
									//Tracking
									if(mTrackingListener != null)
										mTrackingListener.editionDownloaded(edition);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					
					//Save info so we can inform listeners
					mUnzippingEditions.put(zipper.progressListener, editionDownloadInfo);
					
					//Start unzip!
					zipper.execute();
				}				
			}
			
		}catch (Exception e){
			e.printStackTrace();
		}
		
	}	

	/**
	 * Recovery path: rebuilds the stub from the stored description, copies the downloaded file to
	 * the standard zip path, then unzips it with a listener that moves the waiting stack on.
	 */
	protected static void unzipEdition(Object editionDownloadInfo []) {
		try{
			
			//Create our downloadInfo to move by
			Object downloadInfo[] = new Object[2];
			downloadInfo[0] = EditionStub.fromString((String) editionDownloadInfo[2]);
			
			File downloadedFile = new File((String)editionDownloadInfo[1]);
			// Rebuilds the path used by downloadEditionZip, so both paths unzip from the same
			// location.
			String editionZipDir = mApplication.getFilesDir().toString() + "/zips/" + ((EditionStub)downloadInfo[0]).mPubGuid + "/";
			String fileName = editionZipDir + ((EditionStub)downloadInfo[0]).mEditionGuid;
			
			//Copy downloaded file to the edition zip location
			File zipFile = new File(fileName);
			// mkdirs also makes a directory at the zip path itself; the delete below removes it so
			// the copy can write a file there.
			zipFile.mkdirs(); //make all relevant dirs
			
			//Remove anything already at the target path before copying
			if(zipFile.exists())
				zipFile.delete();
			
			StaticUtils.copy(downloadedFile, zipFile);
				
			//Unzip custom files!
			EditionDownloadListener listener = new EditionDownloadListener() {
				
				@Override
				public void editionDownloadFinished() {
					try {
						Object editionDownloadInfo[] = (Object[]) mUnzippingEditions.get(this);
						
						if(editionDownloadInfo != null){
							// Slot 3 holds the download manager ID queued for this zip, so the
							// finished download is removed from the manager.
							long downloadID = (Long) editionDownloadInfo[3];
							//Remove download as all done!
							mDownloadManager.removeDownload(downloadID);
						}
						
						EditionStub stub = EditionStub.fromString((String) editionDownloadInfo[2]);
						
						//Start next download
						handleWaitingDownload();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void editionDownloadFailed(DownloaderException error) {
					//Start next download
					handleWaitingDownload();
				}
				
				@Override
				public void updateEditionProgress(Integer percentComplete) {
					
				}
			};
			
			downloadInfo[1] = listener;
			// Registered so the listener above can find its recovery entry with the download ID.
			mUnzippingEditions.put(listener, editionDownloadInfo);
		    unzipEdition(fileName, downloadInfo);

		}catch (Exception e){
			e.printStackTrace();
		}
	}	
}
