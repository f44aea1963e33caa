/*
 * Shows one page, or a pair of pages, of an edition in a PDF view control hosted by a fragment. On
 * activity creation it restores state and derives a local file path from MD5 hashes of the
 * comma-separated PDF URLs. A delayed setupReader then configures the view and installs a tool
 * manager whose callbacks report zoom, movement and taps, and it either opens the local file or
 * downloads the parts one at a time, merging two parts into one file for double pages. Once a
 * document loads, atex XML for the left page and then the right is taken from the permanent Volley
 * cache, a local file or the network, stored in ReaderManager and rendered by a loader. Movement
 * schedules trackZoom, which reports zoom, scroll and selected atex objects to a global tracking
 * listener.
 */
package com.sollario.readersdk.fragments.infinity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.Cache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.sollario.httputils.DownloaderException;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.downloads.DownloadErrorHolder;
import com.sollario.readersdk.components.downloads.RequestQueueSingleton;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.ReaderPage;
import com.sollario.readersdk.components.statics.ClickListeners;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.fragments.Fragment_Basic;
import com.sollario.readersdk.readertools.InfinityReaderToolManager;
import com.sollario.readersdk.readertools.InfinityReader_AtexLoader;
import com.sollario.readersdk.readertools.PDFUtils;
import com.sollario.readersdk.readertools.xml.atex.PS_AtexHandler;
import com.sollario.readersdk.utils.StaticUtils;
import com.sollario.readersdk.widgets.V3_PDFViewCtrl;
import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.Page;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Stack;

@SuppressWarnings("FieldCanBeLocal")
public class Fragment_InfinityVerticalPage extends Fragment_Basic {

	public static final String TAG = "VerticalFragment";
	protected ViewGroup rootView;
	protected V3_PDFViewCtrl mPDFView;
	protected ProgressBar mLoadingSpinner;
	/**
	 * Must be non-null by the time onActivityCreated builds the folder path: either set by whoever
	 * creates the fragment or restored from the saved bundle. Its publication and edition GUIDs
	 * also form the key for the static listener maps.
	 */
	public EditionStub mEdition;

	/**
	 * Third part of the static listener-map key, after the publication and edition GUIDs.
	 */
	public String pid;
	public String viewId;
	/**
	 * Selects facing presentation in landscape, halves the canvas width in zoom ratios, and makes
	 * the finished download chain call completeDps instead of loadPagePdf.
	 */
	public boolean isDoublePaged = false;
	/**
	 * Zero-based index of the left page, taken from the first number in readerPage.pageNum, so "5,
	 * 6" gives 4. It keys stored atex content and chooses FACING_COVER when it is 0.
	 */
	public int horizontalPosition;
	/**
	 * Its pageNum holds either one number or two joined by ", "; the split, the atex page choice
	 * and the second-page tracking all depend on that format.
	 */
	public ReaderPage readerPage;
	public View.OnClickListener pageClickListener;
	public Listeners.ScaleChangeListener scaleChangeListener;
	public View.OnClickListener goUpListener;
	public View.OnClickListener goDownListener;
	public View.OnClickListener goLeftListener;
	public View.OnClickListener goRightListener;
	/**
	 * One URL or two joined by a comma; when it is empty, onActivityCreated loads nothing.
	 */
	public String pdfUrl;
	public boolean canGoUp;
	public boolean canGoDown;
	public boolean canGoLeft;
	public boolean canGoRight;
	protected ImageView upArrow;
	protected ImageView downArrow;
	protected ImageView leftArrow;
	protected ImageView rightArrow;
	protected String mAtexUrl;
	/**
	 * Captured in onDocumentLoaded. originalWidth is the baseline that later canvas widths are
	 * divided by to get zoom ratios.
	 */
	protected double normalZoom;
	protected double originalWidth;
	protected double originalHeight;
	public float screenDensity;

	protected Handler mHandler;
	/**
	 * Posted 333 ms after onActivityCreated. onDestroy removes it so setup never runs on a
	 * torn-down fragment.
	 */
	protected Runnable delayedRunner = new Runnable() {
		@Override
		public void run() {
			setupReader();
		}
	};
	/**
	 * Created in setupReader; adjustPosition reposts it so that it fires only once movement
	 * pauses.
	 */
	protected Runnable zoomTrackingRunnable;
	protected Runnable atexLoaderRunnable;

	protected InfinityReader_AtexLoader atexLoader;
	protected Listeners.PDFChangeListener changeListener;
	protected Listeners.ManagedDownloadListener mPageDownloadListener;
	protected InfinityReaderToolManager toolManager;
	protected String folderPath;
	protected int orientation;
	/**
	 * URLs still to fetch. Stack.pop takes from the end, so the last URL in pdfUrl is fetched
	 * first.
	 */
	protected Stack<String> downloads;
	/**
	 * URL whose download currently holds mPageDownloadListener; onDestroy uses it to unregister
	 * that listener.
	 */
	protected String activeDownloadUrl;
	/**
	 * Local path of the file shown in the view; see getDoublePagePdf for how it is built.
	 */
	protected String page;
	protected RequestQueueSingleton.DownloadListener mAtexListener;
	/**
	 * False while atex for the first page number is handled and true once the second is handled.
	 * It picks the URL page number, the loader's pnum and the storage index, and it ensures the
	 * second pass is started only once.
	 */
	protected boolean doneAtexLeft = false;


	@Override
	protected int getLayout() {
		return R.layout.ps_view_single_pdfpage;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (readerPage != null) {
			// Only the first number matters here: "7" gives 6 and "7, 8" also gives 6.
			String[] nums = readerPage.pageNum.split(", ");
			horizontalPosition = Integer.parseInt(nums[0]) - 1;
		}

		mHandler = new Handler();

		// Restore path: listeners are not in the bundle. They are taken out of the static maps
		// under the same key that onSaveInstanceState used, so each stored entry is consumed once.
		if (null != savedInstanceState) {
			pdfUrl = savedInstanceState.getString("pdfUrl");
			mEdition = savedInstanceState.getParcelable("edition");
			pid = savedInstanceState.getString("pid");
			viewId = savedInstanceState.getString("viewId");
			isDoublePaged = savedInstanceState.getBoolean("isDoublePaged");
			horizontalPosition = savedInstanceState.getInt("pageNumber");
			readerPage = (ReaderPage)savedInstanceState.getSerializable("readerPage");

			canGoUp = savedInstanceState.getBoolean("canGoUp");
			canGoDown = savedInstanceState.getBoolean("canGoDown");
			canGoLeft = savedInstanceState.getBoolean("canGoLeft");
			canGoRight = savedInstanceState.getBoolean("canGoRight");
			String id = mEdition.mPubGuid + mEdition.mEditionGuid + pid;
			pageClickListener = (View.OnClickListener) ClickListeners.clickListeners.remove(id);
			goUpListener = (View.OnClickListener) ClickListeners.upClickListeners.remove(id);
			goDownListener = (View.OnClickListener) ClickListeners.downClickListeners.remove(id);
			goLeftListener = (View.OnClickListener) ClickListeners.leftClickListeners.remove(id);
			goRightListener = (View.OnClickListener) ClickListeners.rightClickListeners.remove(id);
		}

		// One folder per publication and edition under the app's files directory. Every downloaded
		// page and cached atex file lives here, named by the MD5 of its URL.
		folderPath = getActivity().getFilesDir() + "/pdfs/" + mEdition.mPubGuid + "/" + mEdition.mEditionGuid + "/";

		if (!TextUtils.isEmpty(pdfUrl)) {
			// The target path must be known before the delayed setup checks whether the file
			// already exists.
			page = getDoublePagePdf();
			mHandler.postDelayed(delayedRunner, 333);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup content, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, content, savedInstanceState);
		if (root instanceof ViewGroup) {
			this.rootView = (ViewGroup) root;
			View pageView = rootView.findViewById(R.id.pdfPage_pdfView);
			if (pageView instanceof V3_PDFViewCtrl) {
				mPDFView = (V3_PDFViewCtrl) pageView;
				try {
					// Black client background; the view control may throw, and setup goes on
					// without it.
					mPDFView.setClientBackgroundColor(0, 0, 0, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Each view is kept only if the layout supplies it with the expected type. Otherwise
			// the field stays null, and later code checks it before use.
			View loadingView = rootView.findViewById(R.id.pdfPage_loadingSpinner);
			if (loadingView instanceof ProgressBar) {
				mLoadingSpinner = (ProgressBar) loadingView;
			}

			View leftArrowView = rootView.findViewById(R.id.pdfPage_arrow_left);
			if (leftArrowView instanceof ImageView) {
				leftArrow = (ImageView) leftArrowView;
			}

			View rightArrowView = rootView.findViewById(R.id.pdfPage_arrow_right);
			if (rightArrowView instanceof ImageView) {
				rightArrow = (ImageView) rightArrowView;
			}

			View upArrowView = rootView.findViewById(R.id.pdfPage_arrow_right_up);
			if (upArrowView instanceof ImageView) {
				upArrow = (ImageView) upArrowView;
			}

			View downArrowView = rootView.findViewById(R.id.pdfPage_arrow_right_down);
			if (downArrowView instanceof ImageView) {
				downArrow = (ImageView) downArrowView;
			}
		}
		return root;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the view and presentation modes, which depend on the current orientation.
		setReaderOrientation();

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (null != mPDFView) {
			mPDFView.purgeMemory();
		}
	}

	@Override
	public void onDestroy() {
		try {
			// Drops the pending setup, atex and tracking runnables together, so none of them
			// touches the view after it is destroyed below.
			mHandler.removeCallbacksAndMessages(null);
			// Cancels atex loading and rendering while mPDFView is still alive; the code below
			// then destroys it.
			closeDoc();
			if (!TextUtils.isEmpty(activeDownloadUrl)) {
				ReaderManager.mDownloadManager.removeListener(activeDownloadUrl, mPageDownloadListener);
			}
			mPageDownloadListener = null;
			if (toolManager != null) {
				// Breaks the references that the tool manager and atex loader hold back to the
				// edition, callbacks and activity.
				toolManager.mEdition = null;
				toolManager.changeListener = null;
				toolManager = null;
			}
			if (mPDFView != null) {
				if (atexLoader != null) {
					atexLoader.context = null;
					atexLoader = null;
				}
				mPDFView.setToolManager(null);
				mPDFView.closeTool();
				if (mPDFView.getChildCount() > 0) {
					mPDFView.removeAllViews();
				}
				// The view is detached from its parent before destroy; any exception in this
				// teardown is swallowed so that super.onDestroy still runs.
				rootView.removeView(mPDFView);
				mPDFView.destroy();
				mPDFView = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

	@Override
	public void onPause() {
		if (mPDFView != null) {
			// The view is paused before the fragment's own pause, and resumed only after the
			// fragment has resumed.
			mPDFView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mPDFView != null) {
			mPDFView.resume();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		try {
			outState.putString("pdfUrl", pdfUrl);

			// A viewId of "0" or an empty one is not saved, so after a restore viewId is null in
			// those cases.
			if (!TextUtils.isEmpty(viewId) && !viewId.equals("0")) {
				outState.putString("viewId", viewId);
			}
			outState.putString("pid", pid);
			outState.putBoolean("isDoublePaged", isDoublePaged);
			outState.putBoolean("canGoUp", canGoUp);
			outState.putBoolean("canGoDown", canGoDown);
			outState.putBoolean("canGoLeft", canGoLeft);
			outState.putBoolean("canGoRight", canGoRight);
			outState.putInt("pageNumber", horizontalPosition);
			outState.putSerializable("readerPage", readerPage);
			// Click listeners cannot go in a Bundle, so they are parked in static maps under
			// publication GUID + edition GUID + pid. onActivityCreated removes them again. With no
			// edition, nothing is parked.
			if (mEdition != null) {
				outState.putParcelable("edition", mEdition);
				String id = mEdition.mPubGuid + mEdition.mEditionGuid + pid;
				ClickListeners.clickListeners.put(id, pageClickListener);
				ClickListeners.upClickListeners.put(id, goUpListener);
				ClickListeners.downClickListeners.put(id, goDownListener);
				ClickListeners.leftClickListeners.put(id, goLeftListener);
				ClickListeners.rightClickListeners.put(id, goRightListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Only runs while the fragment is attached and the view exists. The tool manager forwards view
	 * events to the changeListener defined here.
	 */
	protected void setupPdfTools() {
		try {
			if (null != mPDFView && isAdded()) {
				toolManager = new InfinityReaderToolManager(mPDFView);
				toolManager.mEdition = mEdition;
				changeListener = new Listeners.PDFChangeListener() {
					@Override
					public void scaleBegin() {
					}

					@Override
					public void scaleChange() {
						try {
							if (mPDFView == null) return;
							double width;
							width = mPDFView.getCanvasWidth();

							// Zoom is the width of one page slot divided by the width at load
							// time. For example, a double-paged canvas now 2400 wide with
							// originalWidth 1000 gives 1200 / 1000 = 1.2.
							final int numPages = isDoublePaged ? 2 : 1;
							int singleCanvasWidth = (int) (width / numPages);
							double zoom = singleCanvasWidth / originalWidth;
							if (null != toolManager) {
								toolManager.calculatedZoom = zoom;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public boolean onMove() {
						// Returns false for every move.
						return false;
					}

					@Override
					public void moved() {
						// Every move restarts the tracking timer instead of reporting straight
						// away.
						adjustPosition();
					}

					@Override
					public void tapped() {
						try {
							// Taps are forwarded to the host's page listener, with the PDF view as
							// the clicked view.
							if (null != pageClickListener && null != mPDFView) {
								pageClickListener.onClick(mPDFView);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				toolManager.changeListener = changeListener;
				mPDFView.setToolManager(toolManager);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void adjustPosition() {
		try {
			if (mPDFView != null) {
				double[] point = mPDFView.convPagePtToScreenPt(0, 0, 1);
				double pdfX = point[0];
				double pdfY = point[1];
				double canvasHeight = mPDFView.getCanvasHeight();
				double[] secondPoint = mPDFView.convPagePtToScreenPt(0, 0, 2);
				double secondX = secondPoint[0];
				double secondY = secondPoint[1];
				mPDFView.getCanvasHeight();
				// Removing the callback before reposting means a burst of moves produces a single
				// trackZoom call, 250 ms after the last one.
				mHandler.removeCallbacks(zoomTrackingRunnable);
				mHandler.postDelayed(zoomTrackingRunnable,250);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs when the atex loader finishes a page, or directly when parsing yields no content. On
	 * the first pass, and only if the document has more than one page, it switches to the second
	 * page number and loads its atex. Setting the flag first stops the second pass from starting a
	 * third.
	 */
	protected void atexFinishedRendering() {
		try {
			if (!isAdded()) return;
			if (null != mPDFView && null != mPDFView.getDoc() && !doneAtexLeft && mPDFView.getDoc().getPageCount() > 1) {
				doneAtexLeft = true;
				downloadAtex();
			}
		}
		catch (PDFNetException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void setupReader() {
		try {
			// Both runnables are created here, not at field initialisation; adjustPosition and
			// onDocumentLoaded post them only after this has run.
			atexLoaderRunnable = new Runnable() {
				@Override
				public void run() {
					if (readerPage != null) {
						downloadAtex();
					}
				}
			};
			zoomTrackingRunnable = new Runnable() {
				@Override
				public void run() {
					trackZoom();
				}
			};

			if (null != mPDFView) {
				try {
					// Embedded thumbnails are used when the ReaderManager flag is set; otherwise
					// the two opposite options are enabled instead.
					mPDFView.setupThumbnails(ReaderManager.mUseEmbeddedThumbnails, !ReaderManager.mUseEmbeddedThumbnails, !ReaderManager.mUseEmbeddedThumbnails, 0, 1024 * 1024 * 50, 0.1); // Max 50MB
					mPDFView.setPageSpacing(0, 3, 0, 0);
					// Zoom is limited to between 1x and 6x relative to the fitted size. Built-in
					// page sliding is turned off, so navigation goes through the arrow listeners.
					mPDFView.setZoomLimits(PDFViewCtrl.ZoomLimitMode.RELATIVE, 1, 6);
					mPDFView.setRenderedContentCacheSize(0);
					mPDFView.setBuiltInPageSlidingEnabled(false);
				} catch (PDFNetException e) {
					e.printStackTrace();
				}
				mPDFView.addDocumentLoadListener(new PDFViewCtrl.DocumentLoadListener() {
					@Override
					public void onDocumentLoaded() {
						try {
							// Orientation is applied first because single-page portrait mode
							// chooses its fit from the shape of page 1, which needs the loaded
							// document. Zoom and canvas size are read afterwards as the baseline.
							setReaderOrientation();
							if (mLoadingSpinner != null && mLoadingSpinner.getVisibility() != View.GONE) {
								mLoadingSpinner.setVisibility(View.GONE);
							}

							normalZoom = mPDFView.getZoom();
							originalWidth = mPDFView.getCanvasWidth();
							originalHeight = mPDFView.getCanvasHeight();
							// Atex loading is gated by a build flag. Each newly loaded document
							// restarts from the first page number after 350 ms.
							if (getResources().getBoolean(R.bool.buildFlag_reader_loadAtex)) {
								doneAtexLeft = false;
								mHandler.removeCallbacks(atexLoaderRunnable);
								mHandler.postDelayed(atexLoaderRunnable, 350);
							}
						}
						catch (NoSuchFieldError e) {
							e.printStackTrace();
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				mPDFView.setErrorReportListener(new PDFViewCtrl.ErrorReportListener() {
					@Override
					public void onErrorReportEvent(String s) {
						try {
							Log.e(TAG, "SoldeBex rendering error: " + s);
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				setupPdfTools();
			}

			//Check if pdf already exists
			//yes - load immediately
			//no - show loading indicator, then download

			if (pdfExists(page)) {
				loadPagePdf();
			} else {
				// Completion and failure both advance to the next queued URL; on completion the
				// listener returns early if the fragment is detached.
				mPageDownloadListener = new Listeners.ManagedDownloadListener() {
					@Override
					public void downloadComplete(long l, String s, Object[] objects) {
						try {
							if (!isAdded()) return;
							downloadSinglePage();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void downloadFailed(Object[] objects, DownloaderException e) {
						downloadSinglePage();
					}

					@Override
					public void progressUpdate(int i, Object[] objects) {
					}
				};
				downloadPage();
			}

			// Each arrow is shown and raised above the PDF view only when its flag is set. The
			// listener attached may be null if none was supplied or restored.
			if (upArrow != null) {
				if (canGoUp) {
					upArrow.setVisibility(View.VISIBLE);
					upArrow.bringToFront();
					upArrow.setOnClickListener(goUpListener);
				} else {
					upArrow.setVisibility(View.GONE);
				}
			}

			if (downArrow != null) {
				if (canGoDown) {
					downArrow.setVisibility(View.VISIBLE);
					downArrow.bringToFront();
					downArrow.setOnClickListener(goDownListener);
				} else {
					downArrow.setVisibility(View.GONE);
				}
			}

			if (leftArrow != null) {
				if (canGoLeft) {
					leftArrow.setVisibility(View.VISIBLE);
					leftArrow.bringToFront();
					leftArrow.setOnClickListener(goLeftListener);
				} else {
					leftArrow.setVisibility(View.GONE);
				}
			}

			if (rightArrow != null) {
				if (canGoRight) {
					rightArrow.setVisibility(View.VISIBLE);
					rightArrow.bringToFront();
					rightArrow.setOnClickListener(goRightListener);
				} else {
					rightArrow.setVisibility(View.GONE);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called once the file should be in place, either at setup or at the end of the download
	 * chain. The spinner is shown through View.post so the change runs on the UI thread;
	 * onDocumentLoaded hides it again on success.
	 */
	protected void loadPagePdf() {
		try {
			if (isAdded() && mPDFView != null) {
				if (mLoadingSpinner != null) {
					mLoadingSpinner.post(new Runnable() {
						@Override
						public void run() {
							try {
								if (mLoadingSpinner.getVisibility() != View.VISIBLE) {
									mLoadingSpinner.setVisibility(View.VISIBLE);
								}
								mLoadingSpinner.bringToFront();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
				if (pdfExists(page)) {
					FileInputStream stream = null;
					try {
						File temp = new File(page);
						stream = new FileInputStream(temp);
						// The document is built from an open stream, and the finally block closes
						// that stream on every path.
						PDFDoc doc = new PDFDoc(stream);
						mPDFView.setDoc(doc);
					} catch (PDFNetException e) {
						e.printStackTrace();
						// A file the PDF library cannot open is deleted, so that pdfExists reports
						// false on the next setup and the page is downloaded again.
						deleteBadFile();
					} catch (OutOfMemoryError e) {
						Log.e(TAG, "Out of memory opening page", e);
						if (mLoadingSpinner != null) {
							mLoadingSpinner.post(new Runnable() {
								@Override
								public void run() {
									mLoadingSpinner.setVisibility(View.GONE);
								}
							});
						}
					} finally {
						if (stream != null) {
							try {
								stream.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					// No file to show (for example, a merge never happened), so the spinner is
					// hidden rather than left spinning.
					if (mLoadingSpinner != null && mLoadingSpinner.getVisibility() != View.GONE) {
						mLoadingSpinner.post(new Runnable() {
							@Override
							public void run() {
								try {
									mLoadingSpinner.setVisibility(View.GONE);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void setReaderOrientation() {
		try {
			if (mPDFView != null) {
				// Double-paged: portrait shows a single page fitted to width. Landscape fits whole
				// pages side by side, using the cover layout when the left index is 0, so the
				// first page stands alone.
				if (isDoublePaged) {
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						mPDFView.setPageViewMode(PDFViewCtrl.PageViewMode.FIT_WIDTH);
						mPDFView.setPagePresentationMode(PDFViewCtrl.PagePresentationMode.SINGLE);
					} else {
						mPDFView.setPageViewMode(PDFViewCtrl.PageViewMode.FIT_PAGE);
						if (horizontalPosition == 0) {
							mPDFView.setPagePresentationMode(PDFViewCtrl.PagePresentationMode.FACING_COVER);
						} else {
							mPDFView.setPagePresentationMode(PDFViewCtrl.PagePresentationMode.FACING);
						}
					}
				} else {
					mPDFView.setPagePresentationMode(PDFViewCtrl.PagePresentationMode.SINGLE);
					// Single page in portrait: a wide page 1 is fitted to width and a tall one to
					// height. Before a document is set, fit-height is used; an empty document
					// leaves the mode unchanged.
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						PDFDoc doc = mPDFView.getDoc();
						if (doc == null) {
							mPDFView.setPageViewMode(PDFViewCtrl.PageViewMode.FIT_HEIGHT);
						} else {
							if (doc.getPageCount() <= 0) return;
							Page pdfPage = doc.getPage(1);
							if (pdfPage == null) return;
							if (pdfPage.getPageWidth() > pdfPage.getPageHeight()) {
								mPDFView.setPageViewMode(PDFViewCtrl.PageViewMode.FIT_WIDTH);
							} else {
								mPDFView.setPageViewMode(PDFViewCtrl.PageViewMode.FIT_HEIGHT);
							}
						}
					} else {
						mPDFView.setPageViewMode(PDFViewCtrl.PageViewMode.FIT_WIDTH);
					}
				}

			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void parseAtex(Cache.Entry cache) {
		try {
			// The Volley cache entry's bytes are decoded with the charset from its stored response
			// headers before being parsed as XML.
			String data = new String(cache.data, HttpHeaderParser.parseCharset(cache.responseHeaders));
			parseAtex(data);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports the current view state to the global tracking listener, if one is set. Scroll
	 * positions are divided by zoom to express them at baseline scale: an HScroll of 300 at zoom
	 * 1.5 reports 200.
	 */
	protected void trackZoom() {
		try {
			double width = mPDFView.getCanvasWidth();
			final int numPages = isDoublePaged ? 2 : 1;
			int singleCanvasWidth = (int) (width / numPages);
			double zoom = singleCanvasWidth / originalWidth;
			if (null == ReaderManager.mTrackingListener) return;
			double xPos = mPDFView.getHScrollPos();
			xPos /= zoom;
			double yPos = mPDFView.getVScrollPos();
			yPos /= zoom;
			ArrayList<PS_AtexHandler.AtexObject> tempContent = new ArrayList<>();
			ArrayList<PS_AtexHandler.AtexObject> pageOne = ReaderManager.getAtexContent(mEdition.mEditionGuid, horizontalPosition);
			if (pageOne != null && pageOne.size() > 0) {
				tempContent.addAll(pageOne);
			}
			// A comma in pageNum means two pages are shown, so the right page's stored content is
			// included too.
			if (readerPage.pageNum.contains(",")) {
				ArrayList<PS_AtexHandler.AtexObject> pageTwo = ReaderManager.getAtexContent(mEdition.mEditionGuid, horizontalPosition + 1);
				if (pageTwo != null && pageTwo.size() > 0) {
					tempContent.addAll(pageTwo);
				}
			}
			tempContent.trimToSize();
			final ArrayList<PS_AtexHandler.AtexObject> activeContent = new ArrayList<>();
			if (tempContent.size() > 0) {
				// Popping the stack reverses the collected order. Kept objects are those typed
				// "article" (in any case) or those whose tracking splits on "_" into two or more
				// pieces, the first being "mo": "mo_12" is kept, plain "mo" is not.
				Stack<PS_AtexHandler.AtexObject> tempStack = new Stack<>();
				tempStack.addAll(tempContent);
				tempContent.clear();
				while (!tempStack.isEmpty()) {
					PS_AtexHandler.AtexObject activeObject = tempStack.pop();
					if (null != activeObject) {
						if (!TextUtils.isEmpty(activeObject.type) && activeObject.type.equalsIgnoreCase("article")) {
							activeContent.add(activeObject);
						} else if (!TextUtils.isEmpty(activeObject.tracking)) {
							String[] pieces = activeObject.tracking.split("_");
							if (pieces.length > 1) {
								if (pieces[0].equals("mo")) {
									activeContent.add(activeObject);
								}
							}
						}
					}
				}
			}
			activeContent.trimToSize();
			ReaderManager.mTrackingListener.trackScaleChange(zoom, xPos, yPos, originalWidth, originalHeight, activeContent);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the atex loader once, bound to the document loaded at that time. Its finish callback
	 * chains into atexFinishedRendering.
	 */
	protected void parseAtex(String xml) {
		try {
			if (isAdded() && mPDFView != null && mPDFView.getDoc() != null) {
				if (atexLoader == null) {
					atexLoader = new InfinityReader_AtexLoader();
					atexLoader.context = getActivity();
					atexLoader.handler = mHandler;
					atexLoader.viewCtrl = mPDFView;
					atexLoader.doc = mPDFView.getDoc();
					atexLoader.renderingFinishedListener = new Listeners.RenderingFinishedListener() {
						@Override
						public void renderingFinished() {
							atexFinishedRendering();
						}
					};
				}
				// pnum is 1 on the first pass and 2 on the second. The content is stored under
				// horizontalPosition or horizontalPosition + 1 to match.
				atexLoader.pnum = (!doneAtexLeft) ? 1 : 2;
				PS_AtexHandler atexHand = new PS_AtexHandler(mEdition.mEditionGuid, "", Integer.toString(horizontalPosition + 1), ReaderManager.getName());
				ArrayList<PS_AtexHandler.AtexObject> content = atexHand.parse(xml);
				if (content != null && content.size() > 0) {
					// The parsed list is reversed before it is stored and rendered, and trackZoom
					// reads this stored order.
					Collections.reverse(content);
					ReaderManager.saveAtexContent(mEdition.mEditionGuid, horizontalPosition + ((!doneAtexLeft) ? 0 : 1), content);
					atexLoader.load(content);
				}
				else {
					// With no content there is nothing to render, so the finish step is called
					// directly; this lets the second page still be tried.
					atexFinishedRendering();
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any exception counts as the file being absent.
	 */
	protected boolean pdfExists(String pdfFilePath) {
		try {
			File f = new File(pdfFilePath);
			return f.exists();
		} catch (Exception e) {
			return false;
		}
	}

	protected void closeDoc() {
		try {
			if (mPDFView != null) {
				if (atexLoader != null) {
					// The atex loader is cancelled first, then rendering is stopped and memory
					// purged before the document is closed.
					atexLoader.cancel();
				}
				mPDFView.cancelRendering();
				mPDFView.purgeMemory();
				mPDFView.closeDoc();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs when a double-page download chain ends. If the first URL's file exists and the second
	 * exists too, the two are merged into the combined path (second path passed first), and the
	 * result is loaded. If the first file is missing, nothing happens.
	 */
	protected void completeDps() {
		try {
			String[] urls = pdfUrl.split(",");
			String tempPath = folderPath + StaticUtils.makeMd5(urls[0]);
			if (pdfExists(tempPath)) {
				String path2 = "";
				if (urls.length > 1) {
					path2 = folderPath + StaticUtils.makeMd5(urls[1]);
					if (pdfExists(path2)) {
						PDFUtils.makeDoublePage(path2, tempPath, page);
					}
				} else {
					PDFUtils.makeDoublePage(path2, tempPath, page);
				}
				loadPagePdf();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void deleteBadFile() {
		try {
			File tempPdf = new File(page);
			if (tempPdf.exists()) {
				// After the delete, pdfExists returns false for this path, which sends the next
				// setup down the download route.
				tempPdf.delete();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With "a,b" the result is folder + md5("a") + "_" + md5("b"); with one URL it is folder +
	 * md5(url). Pieces are hashed exactly as split, without trimming. For one URL, this equals the
	 * path the download writes to.
	 */
	protected String getDoublePagePdf() {
		try {
			String[] urls = pdfUrl.split(",");
			if (urls.length > 1) {
				return folderPath + StaticUtils.makeMd5(urls[0]) + "_" + StaticUtils.makeMd5(urls[1]);
			} else {
				return folderPath + StaticUtils.makeMd5(urls[0]);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	protected void downloadPage() {
		try {
			downloads = new Stack<>();
			String[] urls = pdfUrl.split(",");
			// Pushes the URLs in order, so the chain works from the last one back to the first.
			Collections.addAll(downloads, urls);
			downloadSinglePage();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call pops one URL. If its file already exists, or there is no connection, it moves
	 * straight to the next URL by recursion; otherwise it starts a download whose listener calls
	 * back here. When the stack is empty, it merges or loads the page.
	 */
	protected void downloadSinglePage() {
		try {
			if (isAdded()) {
				if (downloads.size() > 0) {
					activeDownloadUrl = downloads.pop();
					String name = StaticUtils.makeMd5(activeDownloadUrl);
					File file = new File(folderPath + name);
					if (!file.exists() && StaticUtils.isConnected(getActivity())) {
						Object[] objs = new Object[2];
						String path = folderPath + name;
						objs[0] = path;
						objs[1] = activeDownloadUrl;
						// The file is written to folder + md5(url); the extra objects carry the
						// same path and the URL back to the listener.
						ReaderManager.mDownloadManager.download(activeDownloadUrl, StaticUtils.makeMd5(activeDownloadUrl), ReaderManager.getName() + " " + mApplication.getString(R.string.downloadManager_downloadingPage), mPageDownloadListener, objs, path);
					} else {
						downloadSinglePage();
					}
				} else if (isDoublePaged) {
					completeDps();
				} else {
					loadPagePdf();
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the atex URL template from resources with the edition GUID, the page number for the
	 * current pass and the stored cache buster. For pageNum "5, 6", the first pass uses "5" and
	 * the second "6". The permanent cache is tried before files or the network.
	 */
	protected void downloadAtex() {
		try {
			if (isAdded()) {
				mAtexUrl = getString(R.string.urls_reader_atex);
				mAtexUrl = mAtexUrl.replace("{EGUID}", mEdition.mEditionGuid);
				String pnum = readerPage.pageNum;
				if (pnum.contains(", ")) {
					String[] nums = pnum.split(", ");
					if (doneAtexLeft) {
						pnum = nums[1];
					}
					else {
						pnum = nums[0];
					}
				}
				mAtexUrl = mAtexUrl.replace("{PNUM}", pnum);
				String cachebuster = ReaderManager.getCacheBuster(mEdition.mEditionGuid, pnum);
				mAtexUrl = mAtexUrl.replace("{CACHE_BUSTER}", cachebuster);
				Cache.Entry e = RequestQueueSingleton.getInstance().getPermCacheEntry(mAtexUrl);
				if (e != null) {
					parseAtex(e);
				} else {
					tryLoadAtexFromCache(cachebuster, pnum);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks for a local file named by the MD5 of the atex URL. Failing that, it strips the
	 * cache-buster query part once and retries with a null buster. Only after that, and only when
	 * connected, does it fetch from the network with a fresh time-based buster. An empty file, or
	 * having no connection, ends the attempt silently.
	 */
	protected void tryLoadAtexFromCache(String cachebuster, String pnum) {
		try {
			String name = StaticUtils.makeMd5(mAtexUrl);
			File check = new File(folderPath + name);
			if (check.exists()) {
				String xml = StaticUtils.loadFileAsString(getActivity(), check.getAbsolutePath());
				if (!TextUtils.isEmpty(xml)) {
					parseAtex(xml);
				}
			} else {
				if (cachebuster != null) {
					mAtexUrl = mAtexUrl.replace("&cacheBuster=" + cachebuster, "");
					tryLoadAtexFromCache(null, pnum);
				} else {
					if (StaticUtils.isConnected(getActivity())) {
						cachebuster = Long.toString(System.currentTimeMillis());
						mAtexUrl = getString(R.string.urls_reader_atex);
						mAtexUrl = mAtexUrl.replace("{EGUID}", mEdition.mEditionGuid);
						mAtexUrl = mAtexUrl.replace("{PNUM}", pnum);
						mAtexUrl = mAtexUrl.replace("{CACHE_BUSTER}", cachebuster);
						// The new buster is saved under the edition and page number, so the next
						// downloadAtex builds the same URL and can find it in the permanent cache.
						ReaderManager.saveCacheBuster(mEdition.mEditionGuid, pnum, cachebuster);
						mAtexListener = new RequestQueueSingleton.DownloadListener() {
							@Override
							public void onSuccess(String s, boolean b, Cache.Entry entry) {
								// The entry is reported as good before parsing; parsing only
								// happens if the view still holds a document.
								RequestQueueSingleton.getInstance().fileWasGood(s, entry);
								try {
									if (isAdded() && mPDFView != null && mPDFView.getDoc() != null) {
										parseAtex(entry);
									}
								}
								catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(String s, DownloadErrorHolder.DownloadError downloadError, int i) {
								// A failed fetch still advances to the second page number once,
								// the same way atexFinishedRendering does, so the right page is
								// not skipped.
								RequestQueueSingleton.getInstance().fileWasBad(s);
								try {
									if (isAdded() && null != mPDFView && null != mPDFView.getDoc() && !doneAtexLeft && mPDFView.getDoc().getPageCount() > 1) {
										doneAtexLeft = true;
										downloadAtex();
									}
								}
								catch (PDFNetException e) {
									e.printStackTrace();
								}
								catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onAddedToDownloadQueue() {
							}
						};
						RequestQueueSingleton.getInstance().download(getActivity(), mAtexUrl, true, mAtexListener);
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
