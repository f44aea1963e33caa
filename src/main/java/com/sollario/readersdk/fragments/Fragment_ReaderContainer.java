/*
 * Hosts one Fragment_Infinity_Reader, configures it from its own public fields, and fades a load
 * overlay in and out around it. onActivityCreated picks an edition from its arguments, a saved
 * page, or the ReaderManager default. loadContent then starts a thread that runs loadReader, which
 * builds and commits the reader. Options menu, popup menu and archive action view clicks all reach
 * processMenuClick, which opens archive, search, pages or saved screens in FragmentHolderActivity
 * with request codes. onActivityResult then switches edition or jumps to a page using the returned
 * extras. Opens, loads and closes are reported to ReaderManager.mTrackingListener when it is set.
 */
package com.sollario.readersdk.fragments;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sollario.readersdk.R;
import com.sollario.readersdk.activity.FragmentHolderActivity;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.ReaderPage;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.statics.ClickListeners;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.fragments.infinity.Fragment_Infinity_Reader;
import com.sollario.readersdk.fragments.subsections.Fragment_EditionArchive;
import com.sollario.readersdk.fragments.subsections.Fragment_EditionPages;
import com.sollario.readersdk.fragments.subsections.Fragment_SavedEditions;
import com.sollario.readersdk.fragments.subsections.search.Fragment_ReaderSearchContainer;
import com.sollario.readersdk.utils.StaticUtils;
import com.sollario.readersdk.widgets.ReaderActionView;
import com.soldebex.pdf.utils.ActionUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holder for Reader. Shows loading and holds reader object 
 *
 */
public class Fragment_ReaderContainer extends Fragment_Basic
{
	/**
	 * Created by loadReader and null before then. Methods such as downloadEdition, loadNonStub,
	 * onActivityResult and processMenuClick use it without checking, so before loading they throw,
	 * and the exception is caught and printed.
	 */
	public Fragment_Infinity_Reader readerFragment;
	
	//Optional custom advert interface, passed on to the reader
	protected Listeners.ReaderAdvertInterface mAdvertInterface;//==null
	/**
	 * The edition on screen. It is set from arguments, the default edition, loadEdition,
	 * loadTodaysPaper or activity results, and each change outside loadReader also writes
	 * readerFragment.mEdition.
	 */
	protected EditionStub mSelectedEdition;
	/**
	 * Saved page taken from the "editionPage" argument. loadReader passes it to the reader only
	 * when no edition is selected.
	 */
	protected SavedReaderPage mSavedPage;
	
	/**
	 * Thread started by each loadContent call. It runs loadReader away from the UI thread.
	 */
	protected Thread mLoadThread;
	public Listeners.EditionLoadedListener mEditionLoadedListener;//==null
	/**
	 * useInternalMenu and useInternalNavigationBar are copied into the reader in loadReader, so
	 * later changes don't reach an existing reader. useInternalMenu also makes onCreateView join
	 * the options menu.
	 */
	public boolean useInternalMenu = false;
	public boolean useInternalNavigationBar = false;
	/**
	 * Not passed to the reader. ShowOverlayRunnable fades mFadeOverlay in only when this is true.
	 */
	public boolean useInternalProgressSpinners = false;
	/**
	 * Copied into the reader in loadReader. It is not read again after that.
	 */
	public boolean useProgressiveDownload = false;
	
	/**
	 * Copied into the reader in loadReader, so it must be set before the reader is built.
	 */
	public Listeners.ProgressiveDownloadListener mProgressDownloadListener;//==null
	public Listeners.PageChangeListener mPageChangeListener;//==null
	
	/**
	 * The FrameLayout with id readerView_loadOverlay, found in onCreateView. It stays null when
	 * the view is missing or of another type, and every overlay path checks for null.
	 */
	protected FrameLayout mFadeOverlay;
	/**
	 * Told about overlay show and hide even when mFadeOverlay is null. showOverlay is called only
	 * while online.
	 */
	public Listeners.OverlayListener mOverlayListener;//==null
	
	/**
	 * Action view of the archive item on non-phones, set up in onCreateOptionsMenu.
	 */
	protected ReaderActionView mReaderArchiveMI;
	
	/**
	 * Loads correct reader in background thread
	 */
	protected void loadContent()
	{
		try
		{
			// Each call makes a new thread. loadReader therefore checks the looper itself before
			// touching the overlay.
			mLoadThread = new Thread(new LoadReaderRunnable(this));
			mLoadThread.start();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Download whole reader
	 */
	public void downloadEdition()
	{
		try
		{
			Toast toast;
			// Three outcomes: a no-connection toast, an already-downloaded-or-downloading toast,
			// or a hand-off to the reader that returns before the shared toast.show().
			if(StaticUtils.isConnected(getActivity()))
			{
				if (!ReaderManager.isDownloadedEdition(mSelectedEdition.mEditionGuid) && !ReaderManager.isDownloadingEdition(mSelectedEdition.mEditionGuid, mSelectedEdition.mPubGuid)) 
				{
					readerFragment.downloadEdition();
					return;
				} 
				else 
				{
					toast = Toast.makeText(getActivity(), getString(R.string.error_alreadyDownloadedEdition), Toast.LENGTH_SHORT);
				}
			}
			else
			{
				toast = Toast.makeText(getActivity(), getString(R.string.No_Internet_Connection), Toast.LENGTH_SHORT);
			}
		
			toast.show();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}


	/**
	 * Download edition, but don't wait to finish
	 */
	public void downloadEditionProgressively() 
	{
		try 
		{
			// Does nothing, with no toast, when offline or when the edition is already downloaded
			// or downloading.
			if (StaticUtils.isConnected(getActivity()) && !ReaderManager.isDownloadedEdition(mSelectedEdition.mEditionGuid) && !ReaderManager.isDownloadingEdition(mSelectedEdition.mEditionGuid, mSelectedEdition.mPubGuid)) 
			{
				readerFragment.downloadProgressively();
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Download current page
	 */
	public void downloadPage()
	{
		try
		{
			readerFragment.downloadPage();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Force the reader to refresh, if it exists
	 */
	public void forceRefresh()
	{
		try
		{
			if(readerFragment != null) readerFragment.forceRefresh();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected int getLayout() 
	{
		return R.layout.ps_fragment_reader_container;
	}

	/**
	 * Load different edition into reader
	 * @param edition
	 */
	public void loadEdition(EditionStub edition)
	{
		try
		{
			//Previous edition was open - so track closing
			trackCloseEdition();
			// trackCloseEdition runs before the field is replaced, so the close is reported for
			// the old edition and the load for the new one.
			mSelectedEdition = edition;
			// When the fragment is not yet added, only the field changes. onActivityCreated later
			// loads it, because mSelectedEdition is then non-null.
			if (isAdded()) loadContent();
			if(ReaderManager.mTrackingListener != null) ReaderManager.mTrackingListener.trackLoadEdition(mSelectedEdition);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Load reader without edition stub. 
	 * Handles parsing page number before reader has loaded it.
	 */
	protected void loadNonStub(Intent data)
	{
		try			
		{
			//Extract stuff from bundle, so we know which page is what. Without an edition stub we need to use page jumping
			String guid = data.getExtras().getString("eGuid", "");
			// A missing "position" gives -1. Without adverts the index is pageNum - 1, for example
			// position 5 gives index 4 (spread 2 in landscape).
			int pageNum = data.getExtras().getInt("position", -1);
			// ReaderPage.pageNum is compared as a String, so the number is turned into text for
			// the advert search.
			String pageNumber = Integer.toString(pageNum);
			int position = readerFragment.isDoublePaged ? pageNum / 2 : pageNum - 1;
			
			// With adverts, positions count page groups, not pages. Each group without the page
			// adds one, so a page in the third group gives position 2. If no group holds it,
			// position ends at the number of groups.
			if(readerFragment.mAdverts != null && readerFragment.mAdverts.length > 0)
			{
				//Search infinity reader for correct advert, then page
				position = 0;
				boolean foundPage = false;
				// The foundPage flag breaks all three loops at once, leaving position at the
				// matching group's index.
				for(ArrayList<ArrayList<ReaderPage>> adverts : (ArrayList<ArrayList<ArrayList<ReaderPage>>>) readerFragment.pageAdapter.pageGroups)
				{
					for(ArrayList<ReaderPage> advertPages : adverts)
					{
						for(ReaderPage page : advertPages)
						{
							if(pageNumber.equals(page.pageNum))
							{
								foundPage = true;
								break;
							}
						}
						
						if(foundPage) break;
					}

					if(foundPage) break;
					position++;
				}				
			}
			
			//Jump within the same edition; a result from another edition (archive search) opens it.
			if(guid.equals(mSelectedEdition.mEditionGuid))
			{
				// Same edition: the reader jumps without reloading.
				readerFragment.jumpToPage(0, position);
			}
			else if(ReaderManager.findEdition(guid) != null)
			{
				// The reader jumps to the page once the edition is parsed.
				mSelectedEdition = ReaderManager.findEdition(guid);
				readerFragment.mEdition = mSelectedEdition;
				// The plain formula is used here, because the advert search above ran over the
				// pages of the edition being left. A guid that matches no known edition does
				// nothing.
				readerFragment.mHorizontalPageNumber = readerFragment.isDoublePaged ? pageNum / 2 : pageNum - 1;
				readerFragment.loadContent();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Load correct reader for this edition
	 */
	protected void loadReader()
	{
		try
		{
			// A new reader on every call. ft.replace swaps out any earlier reader held in
			// view_readerView_readerFragment.
			readerFragment = new Fragment_Infinity_Reader();
			//Use menu click listener, not in-built menu
			readerFragment.menuClickListener = new MenuOpenClickListener(this);		
			
			// Only a non-null interface replaces the reader's own.
			if(mAdvertInterface != null) readerFragment.mAdvertInterface = mAdvertInterface;
			readerFragment.mEditionLoadedListener = mEditionLoadedListener;
			readerFragment.useInternalMenu = this.useInternalMenu;
			readerFragment.useInternalNavigationBar = this.useInternalNavigationBar;
			
			// Both listeners call back into this container, for the completion toast and for the
			// overlay.
			readerFragment.mEditionDownloadListener = new DownloadListener(this);
			readerFragment.contentLoadedSpinner = new SpinnerDisplayListener(this);
			readerFragment.mPageChangeListener = mPageChangeListener;
			readerFragment.mProgressiveListener = mProgressDownloadListener;
			readerFragment.useProgressiveDownload = useProgressiveDownload;
			
			Bundle b = new Bundle();
			
			// The edition wins over the saved page. With neither, the reader gets an empty bundle
			// and a null edition.
			if(mSelectedEdition != null)
			{
				b.putSerializable("edition", mSelectedEdition);
				b.putString("eGuid", mSelectedEdition.mEditionGuid);
				b.putString("EDITIONNAME", mSelectedEdition.mName);
				b.putString("PUBLICATIONNAME", mSelectedEdition.mPubName);
				b.putString("PUBLICATIONGUID", mSelectedEdition.mPubGuid);
				b.putString("editionDate", mSelectedEdition.mDate);
			}
			else if(mSavedPage != null)
			{
				b.putSerializable("savedPage", mSavedPage);
			}
			
			readerFragment.mEdition = mSelectedEdition;
			readerFragment.setArguments(b);
			//Load in reader
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.view_readerView_readerFragment, readerFragment);
			ft.commit();
			
			//No internet, so hide loading bar!
			if(!StaticUtils.isConnected(getActivity()))
			{
				// The looper check lets this run from the load thread or the UI thread, since the
				// overlay views may only be changed on the UI thread.
				if(Looper.getMainLooper().equals(Looper.myLooper()))
				{
					hideLoadingSpinner(true);
				}
				else
				{
					getActivity().runOnUiThread(new HideLoadingSpinnerRunnable(this));
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Jump to todays edition for current publication
	 */
	public void loadTodaysPaper()
	{	
		try
		{
			EditionStub pub = ReaderManager.getDefaultEdition();
			// Does nothing when today's edition is already shown. Otherwise the existing reader is
			// switched in place, and no tracking call is made.
			if(!mSelectedEdition.mEditionGuid.equals(pub.mEditionGuid))
			{
				readerFragment.mEdition = pub;
				mSelectedEdition = pub;
				readerFragment.setHorizontalPage();
				readerFragment.loadContent();		
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{		
		super.onActivityCreated(savedInstanceState);
		try
		{
			
			// When the build flag is on, link actions from the PDF viewer go to
			// ReaderActionInterceptor instead of running normally.
			if(this.getResources().getBoolean(R.bool.buildFlag_reader_handleUriInternally))
			{
				ActionUtils.getInstance().setActionInterceptCallback(new ReaderActionInterceptor(this));				
			}
			
			//Hide bottom margin if no navigation bar
			if(mFadeOverlay != null)
			{
				// The cast assumes the progress bar sits directly in a FrameLayout.
				ProgressBar mProgressBar = (ProgressBar)mFadeOverlay.findViewById(R.id.readerView_progressBar);
				if(!useInternalNavigationBar)
				{
					((FrameLayout.LayoutParams) mProgressBar.getLayoutParams()).bottomMargin = 0;
				}
			}
			
			//Load correct reader
			Bundle b = getArguments();
			if(b != null)
			{
				// "edition" is read as a Parcelable. Anything else under that key is ignored and
				// leaves mSelectedEdition unchanged.
				if(b.containsKey("edition"))
				{
					Parcelable parcel = getArguments().getParcelable("edition");
					if(parcel instanceof EditionStub)
					{
						mSelectedEdition = (EditionStub)parcel;
					}					
				}
				
				if(b.containsKey("editionPage"))
				{
					Serializable object = getArguments().getSerializable("editionPage");
					if(object instanceof SavedReaderPage)
					{
						mSavedPage = (SavedReaderPage)object;
					}
				}
			}
			
			// Preference order: an argument edition or saved page, then ReaderManager's default,
			// else only the overlay is shown. A later loadEdition call can then load content.
			if(mSelectedEdition != null || mSavedPage != null)
			{
				loadContent();					
			}
			else if(ReaderManager.mEditionStubs != null && ReaderManager.mEditionStubs.size() > 0)
			{
				mSelectedEdition = ReaderManager.getDefaultEdition();
				if(mSelectedEdition != null)
				{
					loadContent();
				}
			}
			else
			{
				if(Looper.getMainLooper().equals(Looper.myLooper()))
				{
					showLoadingSpinner();
				}
				else
				{
					getActivity().runOnUiThread(new ShowLoadingSpinnerRunnable(this));
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) 
	{		
		super.onActivityResult(requestCode, resultCode, data);
		// Results with no extras are ignored, whatever the request code.
		if(data != null && data.getExtras() != null)
		{
			try
			{
				// 1987 comes from openEditionArchive and 1985 from openSavedContent. Both can
				// return an edition stub or a saved page. 785 comes from the link popover. Any
				// other code, including 1988 from search and 1989 from the pages browser, goes to
				// loadNonStub.
				if(requestCode == 1987 || requestCode == 1985)
				{
					EditionStub newStub = data.getExtras().getParcelable("edition");
					Object object = data.getExtras().getSerializable("editionPage");
					
					if(newStub != null)
					{
						// Returns without reloading when the current edition has an empty guid, or
						// already matches both the edition and publication guids. With no current
						// edition it always switches.
						if(mSelectedEdition != null && (mSelectedEdition == null || TextUtils.isEmpty(mSelectedEdition.mEditionGuid) || (mSelectedEdition.mEditionGuid.equals(newStub.mEditionGuid) && mSelectedEdition.mPubGuid.equals(newStub.mPubGuid)))) 
						{
							return;
						}
						
						mSelectedEdition = newStub;
						readerFragment.mEdition = mSelectedEdition;
						readerFragment.setHorizontalPage();
						readerFragment.loadContent();
					}
					else if(object instanceof SavedReaderPage)
					{
						SavedReaderPage page = (SavedReaderPage)object;
						EditionStub selectedStub = null;
						
						// mEditionStubs is looked up by publication guid. The saved page is
						// ignored when its publication has no stubs or its edition is not among
						// them.
						ArrayList<EditionStub> stubs = (ArrayList<EditionStub>)ReaderManager.mEditionStubs.get(page.publicationGuid);
						if(stubs != null && stubs.size() > 0)
						{
							for(EditionStub stub : stubs)
							{
								if(stub.mEditionGuid.equals(page.editionGuid))
								{
									selectedStub = stub;
									break;
								}
							}
							
							if(selectedStub == null) return;
							mSelectedEdition = selectedStub;
							readerFragment.mEdition = selectedStub;
							// Saved page numbers are 1-based; the reader jumps there once parsed.
							readerFragment.mHorizontalPageNumber = page.pageNumber - 1;
							readerFragment.loadContent();
						}
					}
					else
					{
						//Jumping to a page
						loadNonStub(data);
					}
				}
				else if(requestCode == 785)
				{
					// The popover returns the page its link sat on. That page number is turned
					// into a reader index the same way as in loadNonStub.
					String parentPage = data.getStringExtra("parentPage");
					if(parentPage != null)
					{
						int position;
						if(readerFragment.mAdverts != null && readerFragment.mAdverts.length > 0)
						{
							//Search infinity reader for correct advert, then page
							position = 0;
							boolean foundPage = false;
							for(ArrayList<ArrayList<ReaderPage>> adverts : (ArrayList<ArrayList<ArrayList<ReaderPage>>>) readerFragment.pageAdapter.pageGroups)
							{
								for(ArrayList<ReaderPage> advertPages : adverts)
								{
									for(ReaderPage page : advertPages)
									{
										if(parentPage.equals(page.pageNum))
										{
											foundPage = true;
											break;
										}
									}
									
									if(foundPage) break;
								}

								if(foundPage) break;
								position++;
							}				
						}
						else
						{
							// Without adverts, "5" gives index 4 (spread 2 in landscape). A non-numeric value throws, and
							// the exception is caught.
							position = Integer.parseInt(parentPage.toString());
							position = readerFragment.isDoublePaged ? position / 2 : position - 1;
						}
						
						// The first argument is always 0 here, as in loadNonStub.
						readerFragment.jumpToPage(0, position);
					}
				}
				else
				{
					//Jumping to a page
					loadNonStub(data);
				}
			}					
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
		if(useInternalMenu)
		{
			try
			{
				// Clearing first leaves only the ps_reader_main items, so repeated calls don't add
				// duplicates.
				menu.clear();
				inflater.inflate(R.menu.ps_reader_main, menu);
				
				if(this.getResources().getResourceName(R.id.action_readerarchive) != null)
				{
					MenuItem menuRecentlyItem = menu.findItem(R.id.action_readerarchive);
					if(menuRecentlyItem != null )
					{
						// Only on non-phones is the archive action view given text, icon and a
						// click listener. That listener sends the click to processMenuClick with
						// the same item.
						if(!ReaderManager.mIsPhone)
						{
				        	mReaderArchiveMI = (ReaderActionView) menuRecentlyItem.getActionView();
				        	if(mReaderArchiveMI != null)
				        	{
				        		mReaderArchiveMI.mMenuItemText.setText(getActivity().getResources().getString(R.string.reader_archive));
				        		mReaderArchiveMI.mMenuItemIcon.setImageResource(R.drawable.ps_ic_reader_archive);
				        		mReaderArchiveMI.setOnClickListener(new ArchiveMenuClickListener(this,menuRecentlyItem));
				        	}
						}
					}
				}
			}
			catch(NoSuchFieldError e)
			{
				// NoSuchFieldError is an Error, not an Exception, so it needs its own catch to be
				// printed instead of escaping.
				e.printStackTrace();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Must run before the menu is built. Without useInternalMenu this fragment adds nothing to
		// the options menu.
		if(useInternalMenu) setHasOptionsMenu(true);
		View root = super.onCreateView(inflater, container, savedInstanceState);
		
		//Find optional view to show when we are loading content
		if(root != null && this.getResources().getResourceName(R.id.readerView_loadOverlay) != null) 
		{
			// A view with this id that is not a FrameLayout leaves mFadeOverlay null, and the
			// overlay is then skipped.
			View childView = root.findViewById(R.id.readerView_loadOverlay);
			if(childView instanceof FrameLayout) 
			{
				mFadeOverlay = (FrameLayout)childView;
			}
		}
		
		return root;
	}
	
	@Override
	public void onDestroy() 
	{
		try 
		{
			// Reports the close for whichever edition is selected when the fragment is destroyed.
			trackCloseEdition();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() 
	{
		try
		{
			// Runs when the view goes, before onDestroy, so the static listener lists are cleared
			// even if the fragment instance is kept.
			cleanupPaperData();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		super.onDestroyView();
	}

	/**
	 * Cleanup any objects that are preventing Garbage Collection
	 */
	public void cleanupPaperData()
	{
		try
		{			
			// The ClickListeners lists are static and outlive this fragment. Each one is
			// null-checked and emptied.
			if(ClickListeners.clickListeners != null) ClickListeners.clickListeners.clear();
			if(ClickListeners.downClickListeners != null) ClickListeners.downClickListeners.clear();
			if(ClickListeners.rightClickListeners != null) ClickListeners.rightClickListeners.clear();
			if(ClickListeners.upClickListeners != null) ClickListeners.upClickListeners.clear();
			if(ClickListeners.leftClickListeners != null) ClickListeners.leftClickListeners.clear();
			if(ClickListeners.scaleChangeListeners != null) ClickListeners.scaleChangeListeners.clear();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onHalfHour() 
	{	
		try
		{
			if(isAdded())
			{
				//Look to reload content - to see if it has changed
				if(readerFragment != null) readerFragment.loadContent();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Launch a reader edition archive browser
	 */
	public void openEditionArchive() 
	{
		try
		{
			// Every screen opens in FragmentHolderActivity, which is told the fragment class by
			// name under "loadThisFragment".
			Intent shareIntent = new Intent(getActivity(), FragmentHolderActivity.class);
			shareIntent.putExtra("loadThisFragment", Fragment_EditionArchive.class.getName());
			shareIntent.putExtra("fragmentTitle", "Archive");
			// 1987 is one of the codes onActivityResult checks for.
			startActivityForResult(shareIntent, 1987);
			// Tracking is reported after the launch call. A launch that throws skips it.
			trackOpening(OPEN_ARCHIVE);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Launch a reader edition search screen
	 */
	public void openEditionSearch()
	{
		try
		{
			//Open edition search
			Intent shareIntent = new Intent(getActivity(), FragmentHolderActivity.class);
			shareIntent.putExtra("loadThisFragment", Fragment_ReaderSearchContainer.class.getName());
			shareIntent.putExtra("fragmentTitle", "");
			// Requires a selected edition. With none, the guid read throws and the search screen
			// does not open.
			shareIntent.putExtra("edition", (Serializable) mSelectedEdition);
			shareIntent.putExtra("eGuid", mSelectedEdition.mEditionGuid );
			shareIntent.putExtra("query", "" );
			// 1988 is not matched in onActivityResult, so the result goes to loadNonStub, which
			// reads "eGuid" and "position".
			startActivityForResult(shareIntent, 1988);
			trackOpening(OPEN_SEARCH);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Open page selector for current edition
	 */
	public void openPagesBrowser() 
	{
		try
		{
			//Open pages browser
			Intent shareIntent = new Intent(getActivity(), FragmentHolderActivity.class);
			shareIntent.putExtra("loadThisFragment", Fragment_EditionPages.class.getName());
			shareIntent.putExtra("fragmentTitle", mSelectedEdition.mName);
			shareIntent.putExtra("eGuid", mSelectedEdition.mEditionGuid);
			shareIntent.putExtra("PUBLICATIONGUID", mSelectedEdition.mPubGuid);
			shareIntent.putExtra("pageCount", mSelectedEdition.mPageCount);
			// 1989 likewise ends in loadNonStub.
			startActivityForResult(shareIntent, 1989);
			trackOpening(OPEN_PAGES);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Open saved content area
	 */
	public void openSavedContent()
	{
		try
		{
			//Open my saved 
			Intent shareIntent = new Intent(getActivity(), FragmentHolderActivity.class);
			shareIntent.putExtra("loadThisFragment", Fragment_SavedEditions.class.getName());
			shareIntent.putExtra("fragmentTitle", "");
			// 1985 shares the edition and saved-page branch with the archive's 1987.
			startActivityForResult(shareIntent, 1985);
			trackOpening(OPEN_SAVED);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Show correct page loading spinner. Use reader specific one if set
	 */
	protected void showLoadingSpinner()
	{
		try
		{
			//Show the overlay on the UI thread
			View v = getView();	
			if(v != null)
			{
				// Posting to the view queues ShowOverlayRunnable on the UI thread. With no view,
				// nothing is shown.
				v.post(new ShowOverlayRunnable(this));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Hide loading spinner. 
	 * Use reader specific one if set. 
	 * Fade out optional
	 * @param fade=true
	 */
	protected void hideLoadingSpinner(boolean fade)
	{
		try
		{
			if(isAdded() == true)
			{
				if(getView() != null)
				{
					if(getView() != null)
					{
						// Only a visible overlay is faded or removed. mOverlayListener is told to
						// hide in any case.
						if (mFadeOverlay != null && mFadeOverlay.getVisibility() == View.VISIBLE)
						{
							if (fade)
							{
								//FadeOut, if needed
								ObjectAnimator oa = ObjectAnimator.ofFloat(mFadeOverlay, "Alpha", new float[]{ mFadeOverlay.getAlpha(), 0.0f});
								// The duration is at least one second. For example, alpha 0.5
								// gives max(1000, 500) = 1000 ms.
								oa.setDuration((long) Math.max(1000, mFadeOverlay.getAlpha() * 1000));
								// The fade alone leaves the overlay VISIBLE at alpha 0. The
								// listener sets it GONE when the animation ends.
								oa.addListener(new RemoveSpinnerAnimatorListener(this));
								oa.start();
							} 
							else
							{
								//Remove now, no need to fade out
								removeLoadingSpinner(mFadeOverlay);
							}
						}

						if (mOverlayListener != null)
						{
							mOverlayListener.hideOverlay();
						}
					}			
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Handling removing loading spinner from parent
	 * @param overlay
	 */
	protected void removeLoadingSpinner(ViewGroup overlay)
	{
		try
		{
			if(isAdded() == true)
			{
				// GONE, not removal from the parent, so ShowOverlayRunnable can make it visible
				// again.
				if(overlay != null) overlay.setVisibility(View.GONE);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// The catch retries the same step.
			if(isAdded() == true)
			{
				if(overlay != null) overlay.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Set advert interface for reader. To allow reader sections to load with different adverts - i.e. preview reader
	 * @param advertInterface
	 */
	public void setAdvertInterface(Listeners.ReaderAdvertInterface advertInterface)
	{
		try
		{
			// A null argument keeps the current interface. A new one only reaches the reader on
			// the next loadReader.
			if(advertInterface != null) 
			{
				mAdvertInterface = advertInterface;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean processMenuClick(MenuItem item) 
	{
		try
		{
			//Using an action bar menu
			int id = item.getItemId();
			// Home is consumed only when canGoBack() is false; otherwise it goes to super. Every
			// other branch first checks that getIdentifier finds the id name in the app's package
			// before comparing with the R.id value.
			if (id == android.R.id.home)
			{
				if(!canGoBack()) 
				{
					return true;
				}
			}
			else if(getResources().getIdentifier("action_readerarchive", "id", getActivity().getPackageName()) != 0 && id == R.id.action_readerarchive) 
			{
				openEditionArchive();
				return true;
			}
			else if (getResources().getIdentifier("action_dledition", "id", getActivity().getPackageName()) != 0 && id == R.id.action_dledition) 
			{
				downloadEdition();
				return true;
			}
			else if(getResources().getIdentifier("action_dlpage", "id", getActivity().getPackageName()) != 0 && id == R.id.action_dlpage) 
			{
				if(StaticUtils.isConnected(getActivity()))
				{
					downloadPage();
				}
				else
				{
					Toast.makeText(getActivity(), this.getString(R.string.No_Internet_Connection), Toast.LENGTH_SHORT).show();
				}
				return true;
			}
			else if (getResources().getIdentifier("action_search", "id", getActivity().getPackageName()) != 0 && id == R.id.action_search ) 
			{
				openEditionSearch();
				return true;
			}
			else if(getResources().getIdentifier("action_pages", "id", getActivity().getPackageName()) != 0 && id == R.id.action_pages)
			{
				openPagesBrowser();
				return true;
			}				
			else if (getResources().getIdentifier("action_mySavedEditions", "id", getActivity().getPackageName()) != 0 && id == R.id.action_mySavedEditions ) 
			{					
				openSavedContent();	
				return true;
			}
			else if(getResources().getIdentifier("action_shareEdtion", "id", getActivity().getPackageName()) != 0 && id == R.id.action_shareEdtion)
			{
				// Only the text before the first space is shared. An empty page number stays
				// empty.
				String pageNum = getPageNumber(readerFragment.mHorizontalPageNumber).split(" ")[0];
				ReaderManager.doShare(this, mSelectedEdition, pageNum, true);
				return true;
			}
			else if(getResources().getIdentifier("action_sharePage", "id", getActivity().getPackageName()) != 0 && id == R.id.action_sharePage)
			{
				String pageNum = getPageNumber(readerFragment.mHorizontalPageNumber).split(" ")[0];
				ReaderManager.doShare(this, mSelectedEdition, pageNum, false);
				return true;
			}
			else if(getResources().getIdentifier("action_todayspaper", "id", getActivity().getPackageName()) != 0 && id == R.id.action_todayspaper)
			{
				// Unlike the other branches, this one does not return true, so
				// super.processMenuClick also runs.
				loadTodaysPaper();
			}
		}
		catch(NoSuchFieldError e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// Reached for home when back is allowed, for unmatched items, for today's paper, and after
		// any caught exception.
		return super.processMenuClick(item);
	}
	
	/**
	 * Get page number for page
	 * @param mHorizontalPageNumber
	 * @return [PAGE NUMBER HERE]
	 */
	public String getPageNumber(int mHorizontalPageNumber) 
	{
		if(readerFragment != null)
		{
			// Without a reader the result is an empty string, which ReaderActionInterceptor treats
			// as a reason to ignore links.
			return readerFragment.getPageNumber(mHorizontalPageNumber);
		}
		return "";
	}
	
	/**
	 * Tracks opening of certain area - if tracking set
	 * @param trackingKey (Open Key Constants)
	 */
	protected void trackOpening(String trackingKey)
	{
		if(ReaderManager.mTrackingListener != null)
		{
			// The switch matches the OPEN_ constants below. Any other key does nothing.
			switch(trackingKey)
			{
				case Fragment_ReaderContainer.OPEN_ARCHIVE:
					ReaderManager.mTrackingListener.openArchive();
					break;
				case Fragment_ReaderContainer.OPEN_PAGES:
					ReaderManager.mTrackingListener.openPagesBrowser();
					break;
				case Fragment_ReaderContainer.OPEN_SAVED:
					ReaderManager.mTrackingListener.openSavedContent();
					break;
				case Fragment_ReaderContainer.OPEN_SEARCH:
					ReaderManager.mTrackingListener.openSearch();
					break;
			}
		}
	}
	
	//Constants for openings
	protected static final String OPEN_ARCHIVE = "openArchive";
	/**
	 * These strings are the case labels in trackOpening, so a new key needs both a constant and a
	 * case.
	 */
	protected static final String OPEN_PAGES = "openPagesBrowser";
	protected static final String OPEN_SAVED = "openSavedContent";
	protected static final String OPEN_SEARCH = "openSearch";
	
	/**
	 * Tracks closing of an edition - if tracking set
	 */
	protected void trackCloseEdition()
	{
		try
		{
			// Skipped when no edition is selected, so a first loadEdition reports only the load.
			if(mSelectedEdition != null && ReaderManager.mTrackingListener != null) ReaderManager.mTrackingListener.trackCloseEdition(mSelectedEdition);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Pass on link for tracking - if we are tracking it
	 * @param link
	 */
	protected void trackExternalLink(String link)
	{
		// Passes the reader's current page index along with the raw link target.
		if(ReaderManager.mTrackingListener != null) ReaderManager.mTrackingListener.trackExternalLink(mSelectedEdition, readerFragment.mHorizontalPageNumber, link);
	}
}
