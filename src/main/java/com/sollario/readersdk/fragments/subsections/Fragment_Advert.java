/*
 * Shows one full-page advert image inside the reader and opens the advert's link when the image is
 * tapped. onCreateView finds the spinner and image view and wires the tap handler.
 * onActivityCreated then restores the page from saved state if there is one and calls loadAdvert.
 * loadAdvert picks the portrait or landscape image and sends it either to a local two-pass bitmap
 * decode or to the shared Volley image loader. onSaveInstanceState writes advertReaderPage under
 * the same key that onActivityCreated reads, so the advert survives recreation.
 */
package com.sollario.readersdk.fragments.subsections;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.volley.toolbox.ImageLoader;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.downloads.RequestQueueSingleton;
import com.sollario.readersdk.components.objects.AdvertReaderPage;
import com.sollario.readersdk.fragments.Fragment_Basic;
import com.sollario.readersdk.utils.StaticUtils;
import com.sollario.readersdk.widgets.VolleyImageView;

import java.io.File;

public class Fragment_Advert extends Fragment_Basic {
	
	//Data
	public AdvertReaderPage advertReaderPage;
	/**
	 * Bundle key used both to save and to restore advertReaderPage.
	 */
	protected static final String ARGS_ADVERT = "advert";
	
	//Layout
	protected VolleyImageView mImageView;
	protected ProgressBar mLoadingSpinner;

	//Interfaces
	protected OnClickListener mImageClickListener;
	
	@Override
	protected int getLayout() {
		return R.layout.ps_fragment_reader_advert;
	}

	/**
	 * The early return makes repeated calls cheap and leaves the method safe to call before
	 * onCreateView has set the spinner.
	 */
	protected void hideLoadingSpinner() {
		try {
			if(mLoadingSpinner == null || mLoadingSpinner.getVisibility() == View.GONE) {
				return;
			}
			
			// Views may only be changed on the main thread, so calls from other threads post the
			// change to the spinner's message queue.
			if(Looper.getMainLooper().equals(Looper.myLooper())) {
				mLoadingSpinner.setVisibility(View.GONE);
			}else {
				mLoadingSpinner.post(new Runnable() {
					public void run() {
						mLoadingSpinner.setVisibility(View.GONE);
					}});
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	protected void loadAdvert() {
		try {
			// getResources() needs the fragment to be attached, so a detached fragment loads
			// nothing.
			if (!isAdded()){ return; }
			// The spinner is hidden before the image is requested, not after it arrives.
			hideLoadingSpinner();
			ImageLoader mImageLoader = null;
			
			if(advertReaderPage != null) {
				
				// Only landscape picks imageLandscape; portrait, square or undefined orientation
				// all fall back to imagePortrait.
				boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? true : false;
				if(isLandscape) { 
					
					if(advertReaderPage.readerAdvert.imageLandscape.startsWith("/")) {
						loadAdvertFromFile(advertReaderPage.readerAdvert.imageLandscape);
					} else {
						mImageLoader = RequestQueueSingleton.getInstance().getImageLoader();
						mImageView.setImageUrl(advertReaderPage.readerAdvert.imageLandscape, mImageLoader);
					}
					
				} else {
					
					if(advertReaderPage.readerAdvert.imagePortrait.startsWith("/")) {
						loadAdvertFromFile(advertReaderPage.readerAdvert.imagePortrait);
					} else {
						mImageLoader = RequestQueueSingleton.getInstance().getImageLoader();
						mImageView.setImageUrl(advertReaderPage.readerAdvert.imagePortrait, mImageLoader);
					}
					
				}
				
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Decodes a local image in two passes so a large file can be subsampled instead of loaded at
	 * full size. If decoding fails, the image view keeps whatever it showed before.
	 */
	protected void loadAdvertFromFile(final String advertPath) {
		try {
			final File imgFile = new File(advertPath);
			
			//First decode with inJustDecodeBounds=true to check dimensions
			Options options = new Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, decodeFile returns null and only fills options.outWidth
			// and outHeight, so the bitmap here is always discarded.
			Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
			
			// Calculate inSampleSize
			StaticUtils.calculateInSampleSize(options, mImageView.getWidth(), mImageView.getHeight());

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
			if(bitmap != null) {
				mImageView.setLocalImageBitmap(bitmap);
			}
			
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		//Check for saved instance
		if (savedInstanceState != null && savedInstanceState.containsKey(ARGS_ADVERT)) {
			// A saved page replaces whatever advertReaderPage was set before the fragment was
			// recreated.
			advertReaderPage = (AdvertReaderPage) savedInstanceState.getSerializable(ARGS_ADVERT);
		}
		
		//Set up view
		loadAdvert();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		mLoadingSpinner = (ProgressBar) view.findViewById(R.id.readerAdvert_loadingSpinner);
		mImageView = (VolleyImageView) view.findViewById(R.id.readerAdvert_imageView);
		mImageClickListener = new OnClickListener() {
			public void onClick(View v) {
				userClickedAdvert();
			}
		};
		mImageView.setOnClickListener(mImageClickListener);
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(ARGS_ADVERT, advertReaderPage);
		super.onSaveInstanceState(outState);
	}
	
	protected void userClickedAdvert() {
		try {
			if(advertReaderPage != null && advertReaderPage.readerAdvert != null) {
				// A null or empty userClickUri makes the tap do nothing.
				if(!TextUtils.isEmpty(advertReaderPage.readerAdvert.userClickUri)) {
					Intent uriIntent = new Intent(Intent.ACTION_VIEW);
					uriIntent.setData(Uri.parse(advertReaderPage.readerAdvert.userClickUri));
					// If no installed app can handle the URI, startActivity throws
					// ActivityNotFoundException. The catch below absorbs it.
					startActivity(uriIntent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
