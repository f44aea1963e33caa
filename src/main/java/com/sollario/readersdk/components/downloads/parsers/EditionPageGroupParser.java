package com.sollario.readersdk.components.downloads.parsers;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.ReaderPage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a page-group JSON string off the UI thread into a list of spreads. Each spread is a list
 * of page groups, and each group is a list of ReaderPage. The result goes to the listener on the
 * UI thread.
 */
public class EditionPageGroupParser 
extends AsyncTask<String, Void, ArrayList>
{
	//data
	public Listeners.EditionParserListener listener;
	/**
	 * Read in doInBackground, so it must be set before execute() is called.
	 */
	public boolean isDoublePaged = false;
	/**
	 * Counts page groups that have at least one page, not individual pages. It is written on the
	 * worker thread and read in onPostExecute.
	 */
	private int mTotalPages = 0;
	
	@SuppressWarnings("rawtypes")
	@Override
	protected ArrayList doInBackground(String... mProductCodes) 
	{
		// Holds the page count of the current group only.
		int mPageCount = 0;
		try
		{
			//get the input json
			JSONObject fullObject = new JSONObject(mProductCodes[0]);
			//create the array of the page groups
			ArrayList<ArrayList<ArrayList<ReaderPage>>> mEditionPageGroups = new ArrayList<ArrayList<ArrayList<ReaderPage>>>();
			//get the pageGroups element from the returned json
			JSONArray pageGroups = fullObject.optJSONArray("pageGroups");
			// A missing "pageGroups" array gives an empty list, not null, so the listener still
			// gets editionParsed with a total of 0.
			if(pageGroups != null)
			{
				int pageGroupLength = pageGroups.length();
				ArrayList<ArrayList<ReaderPage>> mPages = new ArrayList<ArrayList<ReaderPage>>();
				//how many groups of pages do we have?
				for(int j = 0; j < pageGroupLength; j++)
				{
					//json page group - this is the current pageGroup element being inspected
					JSONObject jsonPage = pageGroups.getJSONObject(j);
					//get the pages
					JSONArray mPageElements = jsonPage.optJSONArray("pages");
					// Groups with no or empty "pages" are skipped, but j still advances. The
					// pairing below follows the JSON index, so a skipped group shifts which groups
					// get paired.
					if(mPageElements != null)
					{
						//get the amount of pages
						mPageCount = mPageElements.length();
						if(mPageCount > 0)
						{
							///the array of the individual pages
							ArrayList<ReaderPage> mGroupToAdd = new ArrayList<ReaderPage>();
							// An invalid pdf URL is blanked, and the page is flagged as an advert.
							// For a blank URL, lastIndexOf returns -1, so substring(0) leaves the
							// identifier empty.
							for(int i = 0; i < mPageCount; i++)
							{
								///parse the page - this element is the page itself
								JSONObject mPage = mPageElements.getJSONObject(i);
								//the page we will be adding too the edition
								ReaderPage mReaderPage = new ReaderPage();
								//the pdf link
								mReaderPage.pdfUrl = mPage.optString("pdf");
								//fix up the url
								if(!URLUtil.isValidUrl(mReaderPage.pdfUrl))
									mReaderPage.pdfUrl = "";
								//set the advert flag
								if(TextUtils.isEmpty(mReaderPage.pdfUrl))
									mReaderPage.isAdvert = true;
								//get the view id
								mReaderPage.viewId = mPage.optString("view", null);
								//make the id for the pdf
								mReaderPage.pageIdentifier = mReaderPage.pdfUrl.substring(mReaderPage.pdfUrl.lastIndexOf("/") + 1);
								//check if the filename is page.pdf - if so, use the parent folder number as a unique name as well
								if(mReaderPage.pageIdentifier.equals("page.pdf"))
								{
									//make unique filename
									String[] bits = mReaderPage.pdfUrl.split("/");
									// Generic "page.pdf" names would collide, so the parent folder
									// is used instead, e.g. ".../123/page.pdf" gives "123.pdf".
									mReaderPage.pageIdentifier = bits[(bits.length - 2)] + ".pdf";
								}
								//get the preview - use preview and if not found, then use image
								mReaderPage.preview = mPage.optString("preview");
								// optString returns "" when "preview" is absent, so an absent or
								// empty preview falls back to "image".
								if(mReaderPage.preview.equals(""))
									mReaderPage.preview = mPage.optString("image");
								//get the page number
								mReaderPage.pageNum = mPage.optString("pageNum");
								//add this page to the group
								mGroupToAdd.add(mReaderPage);
							}
							//trim this array
							mGroupToAdd.trimToSize();
							//add to the pageGroups array
							mPages.add(mGroupToAdd);
							// When double paged, the group at an even j is flushed together with
							// the one held before it, and the last group is always flushed. Five
							// groups give [0], [1,2], [3,4]; four give [0], [1,2], [3]. The holder
							// is replaced after each flush so that later groups don't land in a
							// spread already added.
							mPages.trimToSize();
							//check whether we have a single json page that needs to be represented by a double page spread
							if(isDoublePaged && j < (pageGroupLength - 1))
							{
								//only double page when we have a pair
								if(j % 2 == 0)
								{
									//add the paired pages
									mEditionPageGroups.add(mPages);
									//reset the holder 
									mPages = new ArrayList<ArrayList<ReaderPage>>();
								}
							}
							else
							{
								//add the pair
								mEditionPageGroups.add(mPages);
								//reset the holder
								mPages = new ArrayList<ArrayList<ReaderPage>>();
							}
							//increase the total pages
							mTotalPages++;
						}
					}
				}
				//add any group still held for pairing
				if(!mPages.isEmpty())
					mEditionPageGroups.add(mPages);
			}
			//trim this array
			mEditionPageGroups.trimToSize();
			//return
			return mEditionPageGroups;
		}
		catch(Exception f)
		{
			//if we encounter an error return null
			f.printStackTrace();
			// Any malformed JSON discards everything parsed so far. Null here makes onPostExecute
			// report editionParseFailed.
			return null;
		}
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	protected void onPostExecute(ArrayList result)
	{
		// Runs on the UI thread. With no listener set, the result is dropped.
		super.onPostExecute(result);
		if(listener != null)
		{
			if(result != null)
			{
				listener.editionParsed(result, mTotalPages);
			}
			else
				listener.editionParseFailed();
		}
	}
}
