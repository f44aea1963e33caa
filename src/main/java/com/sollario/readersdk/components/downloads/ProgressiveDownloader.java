/*
 * Downloads an edition's page PDFs, per-page content files, popover items and popover assets into
 * one folder, one item at a time. downloadPages first runs a PopoverDownloader. When that finishes
 * or fails, downloadContent fills a stack with every work item and downloadPage starts popping it.
 * Page PDFs go through the shared download manager and string URLs through an AssetDownloader.
 * Each finish callback calls downloadPage again, so the stack drains as a chain of callbacks.
 * Files already in the folder count as done, and the listener gets percent progress, then complete
 * or failed.
 */
package com.sollario.readersdk.components.downloads;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;

import com.sollario.httputils.DownloaderException;
import com.sollario.httputils.DownloaderException.ERROR;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.Listeners.CompleteFailedListener;
import com.sollario.readersdk.components.Listeners.ManagedDownloadListener;
import com.sollario.readersdk.components.Listeners.ProgressListener;
import com.sollario.readersdk.components.downloads.manager.SollarioDownloadManager;
import com.sollario.readersdk.components.objects.ReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.utils.StaticUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Stack;

public class ProgressiveDownloader 
{
	public static final String TAG = "ProgressiveDownloader";
	public String editionGuid;
	public String publicationGuid;
	public String folderPath;
	/**
	 * A list of groups, each a list of page lists holding ReaderPage objects; downloadContent
	 * reverses it in place.
	 */
	public ArrayList pageGroups;
	public Application mApplication;
	public Listeners.ProgressiveDownloadListener mListener;
	protected PopoverDownloader mPopoverDownloader;
	protected AssetDownloader assetDownloader;
	protected boolean isCancelled = false;
	protected SollarioDownloadManager downloadManager;
	protected Listeners.ManagedDownloadListener mPageListener;
	protected Listeners.ProgressListener mAssetListener;
	/**
	 * Holds ReaderPage and String URL items together; its remaining size measured against
	 * totalDownloads gives the progress percentage.
	 */
	protected Stack downloads;
	protected int totalDownloads;
	/**
	 * Counts consecutive cache hits in downloadPage and is decremented by the page listener's
	 * callbacks.
	 */
	protected int activeCount = 0;
	protected int successCount = 0;
	protected long timeStamp = System.currentTimeMillis();
	protected String currentUrl;
	/**
	 * Compared by identity in the page listener, so only the newest manager request is acted on.
	 */
	protected Object[] currentState;
	
	public ProgressiveDownloader()
	{
		// The manager is captured once here, while cancel reads ReaderManager's field again.
		this.downloadManager = ReaderManager.mDownloadManager;
	}
	
	public void cancel()
	{
		try
		{
			// Set first so downloadPage and the popover callback stop starting new items when late
			// callbacks arrive.
			isCancelled = true;
			
			if(mApplication != null && ReaderManager.mDownloadManager != null)
			ReaderManager.mDownloadManager.cancelDownload(currentUrl, new DownloaderException(ERROR.REQUEST_CANCELLED));

			if(this.assetDownloader != null)
			this.assetDownloader.cancel(true);
			
			if(mListener != null)
			mListener.ProgressiveDownloadFailed();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	protected void downloadContent()
	{
		try
		{
			this.downloads = new Stack();
			
			String contentUrl = mApplication.getString(R.string.urls_reader_atex).replace("{EGUID}",editionGuid);
			String newCacheBuster = Long.toString(System.currentTimeMillis());
			contentUrl = contentUrl.replace("{CACHE_BUSTER}", newCacheBuster);
			
			// Assets go in first, so they sit at the bottom of the stack and are popped after all
			// page items.
			if(mPopoverDownloader != null && mPopoverDownloader.assetsList != null && mPopoverDownloader.assetsList.size() > 0)
				this.downloads.addAll(mPopoverDownloader.assetsList);
			
			boolean popoversExist = (mPopoverDownloader != null && mPopoverDownloader.popoverList != null && mPopoverDownloader.popoverList.size() > 0);
			
			// Groups are pushed in reversed order, so the stack pops the first group's items
			// first.
			Collections.reverse(this.pageGroups); //Reverse list so they are in correct order
			
			for(ArrayList group:(ArrayList<ArrayList>)this.pageGroups)
			{
				for(ArrayList<ReaderPage> page:(ArrayList<ArrayList<ReaderPage>>)group)
				{
					for(ReaderPage p:page)
					{
						if(!TextUtils.isEmpty(p.pdfUrl))
						{
							// The push order is PDF page, then content URL, then popover items, so
							// popping yields the popover items, then the content URL, then the
							// PDF.
							this.downloads.push(p);
							this.downloads.push(contentUrl.replace("{PNUM}", p.pageNum));

							// Every page in this run is saved with the same cache-buster value
							// that was put into its content URL.
							ReaderManager.saveCacheBuster(editionGuid, p.pageNum, newCacheBuster);
							
							if(popoversExist)
							{
								// The popover list is looked up by the page number parsed as an
								// int; a non-numeric pageNum throws, and the outer catch reports
								// failure.
								ArrayList items = (ArrayList) mPopoverDownloader.popoverList.get(Integer.parseInt(p.pageNum));
								
								if(items != null && items.size() > 0)
									 this.downloads.addAll(items);
							}
						}
					}
				}
			}

			this.totalDownloads = this.downloads.size();
			
			this.mPageListener = new ManagedDownloadListener() 
			{
				@Override
				public void progressUpdate(int progress,Object[] state) 
				{
				}
				
				@Override
				public void downloadFailed(Object[] state,DownloaderException ex) 
				{
					try
					{
						// A callback carrying any other state array belongs to a different caller
						// of the same URL and is ignored.
						if(state != currentState) return;
						
						if(mListener != null)
						{
							// With 20 items in total and 15 still on the stack, progress is (20 -
							// 15) / 20 = 0.25, so 25 is reported.
							double prog =  (totalDownloads - (double)downloads.size())/(double)totalDownloads;
							
							double val = prog*100;
							
							try
							{
								mListener.progressiveDownloadUpdate((int)val);
							}
							catch(Exception ex2){ ex2.printStackTrace(); return; }
						}
						
						activeCount--;
						
						downloadPage();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void downloadComplete(long downloadId, String url,Object[] state) 
				{
					try
					{
						if(state != currentState) return;
						
						File f = new File(url);
						
						if(f.exists())
						{
							File newfile = new File((String)state[0]);
							
							// mkdirs creates the target path itself as a directory along with its
							// parents; deleting that leaf leaves the parents in place so the copy
							// can write the file.
							newfile.mkdirs();
							
							if(newfile.exists()) newfile.delete();
							
							StaticUtils.copy(f, newfile);
							
							String fileUrl = (String)state[1];
							
							// The cached copy is released by its URL, held in state[1], once it
							// has been copied into the folder.
							if(ReaderManager.mDownloadManager != null)
								ReaderManager.mDownloadManager.fileNoLongerNeeded(fileUrl);
						}
						
						if(mListener != null)
						{
							double prog =  (totalDownloads - (double)downloads.size())/(double)totalDownloads;
							
							double val = prog*100;
							
							try
							{
								mListener.progressiveDownloadUpdate((int)val);
							}
							catch(Exception ex2){ ex2.printStackTrace(); return; }
						}
							
						activeCount--;
						
						successCount++;
						
						downloadPage();
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			};

			// With nothing to fetch, completion is reported at once.
			if(this.totalDownloads > 0) 
				this.downloadPage();
			else if(mListener != null)
				mListener.progressiveDownloadComplete();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			
			if(mListener != null)
				mListener.ProgressiveDownloadFailed();
		}
	}
	
	protected void downloadPage()
	{
		try
		{
			if(isCancelled) return;
			
			if(this.downloads.size() > 0)
			{
				if(mListener != null)
				{
					try
					{
						double prog =  (totalDownloads - (double)downloads.size())/(double)totalDownloads;
						
						double val = prog*100;
						
						mListener.progressiveDownloadUpdate((int)val);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
						return;
					}
				}
				
				String url ="";
				
				// Items of any other type leave url empty and count as a success below.
				Object pageObject = this.downloads.pop();
				
				if(pageObject instanceof ReaderPage)
				{
					ReaderPage currentPage = (ReaderPage)pageObject;
					url = currentPage.pdfUrl;
				}
				else if(pageObject instanceof String)
					url = (String)pageObject;
				
				if(!TextUtils.isEmpty(url))
				{
					String md5 = StaticUtils.makeMd5(url);
					
					// The file name is the MD5 of the URL appended directly to folderPath, so
					// folderPath must end with a separator.
					File f = new File(this.folderPath + md5);
					
					if(f.exists())
					{
						this.successCount++;

						// Cache hits recurse into downloadPage synchronously; after ten in a row,
						// the chain resumes from a Handler 500 ms later with activeCount reset to
						// zero, instead of recursing deeper.
						if(this.activeCount < 10)
						{
							this.activeCount++;
						}
						else
						{
							try
							{
								// Creating a Handler needs a Looper on the current thread; if that
								// throws, activeCount is reset and the chain recurses directly.
								Handler h  = new Handler();
								h.postDelayed(new Runnable() 
								{
							        public void run() 
							        {
							        	activeCount = 0;
							        	downloadPage();
							        }
							        
							    }, 500);
								
								return;
							}
							catch(Exception ex)
							{
								ex.printStackTrace();
								this.activeCount = 0;
							}
						}
					}
					else
					{
						String temp = this.folderPath + md5;
						
						Object[] state = new Object[]
						{
							temp,
							url
						};

						// Only ReaderPage items use the download manager; content URLs, popover
						// items and assets are fetched by AssetDownloader.
						if(pageObject instanceof ReaderPage)
						{
							// The manager tells each listener of a URL once for every caller's state,
							// whichever side started the download, so the page listener acts only on
							// the call that carries this state.
							this.currentUrl = url;
							this.currentState = state;
							this.downloadManager.download(url, md5, ReaderManager.getName() + " " + mApplication.getString(R.string.downloadManager_downloadingPage), this.mPageListener, state, temp);
							return;
						}
						else
						{
							this.assetDownloader = new AssetDownloader(this.publicationGuid, this.editionGuid,StaticUtils.makeMd5(url),mApplication,this.mAssetListener);
							// Spaces are encoded only in the request URL; the name passed in is
							// the MD5 of the unencoded URL.
							this.assetDownloader.execute(url.replace(" ", "%20"));
							return;
						}
					}
				}
				else
					this.successCount++;
				
				this.downloadPage();
			}
			else if(this.mListener != null)
			{
				// Any item that failed or was interrupted keeps successCount below totalDownloads,
				// so the run ends as failed.
				if(this.successCount == this.totalDownloads)
					this.mListener.progressiveDownloadComplete();
				else
					this.mListener.ProgressiveDownloadFailed();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void downloadPages()
	{
		try
		{
			File folder = new File(this.folderPath);
			
			folder.mkdirs();
			
			// The popover downloader runs first because downloadContent reads its assetsList and
			// popoverList.
			this.mPopoverDownloader = new PopoverDownloader();
			this.mPopoverDownloader.context = this.mApplication;
			this.mPopoverDownloader.editionGuid = this.editionGuid;
			this.mPopoverDownloader.publicationGuid = this.publicationGuid;
			this.mPopoverDownloader.folderPath = this.folderPath;
			// Both outcomes lead to downloadContent, so page downloads go ahead even if popovers
			// fail.
			this.mPopoverDownloader.mSuccessListener = new CompleteFailedListener()
			{
				@Override
				public void complete() 
				{
					if(!isCancelled)
						downloadContent();
				}
				
				@Override
				public void failed() 
				{
					if(!isCancelled)
						downloadContent();
				}
			};
			
			this.mAssetListener = new ProgressListener()
			{
				@Override
				public void updateProgress(Integer progress) 
				{
					
				}
				
				@Override
				public void interupted() 
				{
					// An interrupted asset isn't counted as a success, but the chain still
					// continues with the next item.
					downloadPage();
				}
				
				@Override
				public void finished()
				{
					successCount++;
					
					downloadPage();
				}
			};
			
			this.mPopoverDownloader.downloadPopovers();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
