/*
 * Fetches popover XML for one URL, turns it into a Popover, and shows that popover's HTML body in
 * the inherited WebView. loadUrl builds the retriever callback and then calls downloadPopover.
 * That method either reads an md5-named file from the cache folder or starts a
 * PS_HttpRetrieverV25, whose finished and failed callbacks lead into parsePopover or
 * attemptLoadFromFolder. parsePopover stores mPopover, notifies loadedListener, loads the body on
 * the main thread and later calls a page script. The custom WebViewClient serves page resources
 * from the same md5-keyed folder and consumes custom-protocol, dial, SMS and e-mail links.
 */
package com.sollario.readersdk.fragments.subsections.popovers;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.sollario.httputils.DownloaderException;
import com.sollario.httputils.PS_HttpRetrieverV25;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.downloads.parsers.PopoverParser;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.Popover;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.fragments.Fragment_Webview;
import com.sollario.readersdk.utils.StaticUtils;
import com.sollario.utilities.NetworkUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Fragment_PopoverItem extends Fragment_Webview {

    public static final String TAG = Fragment_PopoverItem.class.getSimpleName();

    /**
     * Argument key that loadUrl reads the popover URL from, used only when mDownloadUrl is still
     * empty.
     */
    public static final String WEBVIEW_URL = "webviewurl";

    public EditionStub edition;
    /**
     * Passed unchanged to loadedListener together with each parsed popover; stays -1 unless the
     * caller sets it.
     */
    public int pageNumber = -1;

    public String mDownloadUrl;
    protected PS_HttpRetrieverV25 mDownloader;
    protected ProgressBar mLoadingSpinner;

    /**
     * Joined directly in front of an md5 name with no separator added, so it must already end with
     * a path separator.
     */
    public String mCachePath;
    /**
     * Names of cached files, each the md5 of a URL; lookups use contains, so the entries must be
     * Strings equal to those md5 values.
     */
    public ArrayList mCacheFolder;

    public Listeners.PopoverLoadedListener loadedListener;

    /**
     * Most recently parsed popover
     */
    protected Popover mPopover;

    /**
     * Listener for the downloaded file
     */
    protected PS_HttpRetrieverV25.HttpRetrieverListenerV25 mPopoverListener;

    /**
     * Attempts to load content from Webservice
     */
    protected void downloadPopover() {
        try {
            // Cache key for the popover XML itself: the md5 of the raw download URL, with none of
            // the normalising used for page resources.
            String md5 = StaticUtils.makeMd5(mDownloadUrl);

            // The cache folder is used without any network attempt only when the build flag forces
            // the cache and the md5 is listed; if the listed file is missing or empty, nothing is
            // parsed and no download starts.
            if (getResources().getBoolean(R.bool.buildFlag_reader_forceCache) && mCacheFolder != null && (mCacheFolder.size() > 0 && mCacheFolder.contains(md5))) {
                if (mLoadingSpinner != null && mLoadingSpinner.getVisibility() != View.GONE) {
                    mLoadingSpinner.setVisibility(View.GONE);
                }
                attemptLoadFromFolder();
            }
            else {
                // The spinner is shown only while online; offline, a cache-backed retrieve still
                // runs but without the spinner.
                if (mLoadingSpinner != null) {
                    if (StaticUtils.isConnected(getActivity())) {
                        if (mLoadingSpinner.getVisibility() != View.VISIBLE) {
                            mLoadingSpinner.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (mLoadingSpinner.getVisibility() != View.GONE) {
                            mLoadingSpinner.setVisibility(View.GONE);
                        }
                    }
                }

                // Attempt to download Xml from webpath
                if (NetworkUtils.isConnected(getActivity())) {
                    // When online and a stored feed file already exists for this URL under the
                    // edition and publication guids, the retriever gets the same three extra true
                    // flags it gets offline; otherwise the four-argument form is used.
                    if (ReaderManager.editionFeedFileExists(mDownloadUrl, edition.mEditionGuid, edition.mPubGuid)) {
                        mDownloader = new PS_HttpRetrieverV25(getActivity(), mDownloadUrl, "feeds", true, true, true, mPopoverListener);
                    }
                    else {
                        mDownloader = new PS_HttpRetrieverV25(getActivity(), mDownloadUrl, "feeds", true, mPopoverListener);
                    }
                }
                else {
                    mDownloader = new PS_HttpRetrieverV25(getActivity(), mDownloadUrl, "feeds", true, true, true, mPopoverListener);
                }
                // The result comes back asynchronously through mPopoverListener, as finished or
                // failed.
                mDownloader.execute();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the cached XML at mCachePath + md5 with fromCache true, so the retriever is never
     * told about it. It does nothing if the md5 is unlisted, the file is absent or its contents
     * are empty.
     */
    protected void attemptLoadFromFolder() {
        try {
            String md5 = StaticUtils.makeMd5(mDownloadUrl);
            if (mCacheFolder != null && mCacheFolder.contains(md5)) {
                File popoverFile = new File(mCachePath + md5);
                if (popoverFile.exists()) {
                    String xml = StaticUtils.loadFileAsString(getActivity(), popoverFile.getAbsolutePath());
                    if (!TextUtils.isEmpty(xml)) {
                        parsePopover(xml, true);
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses out the downloaded xml into a readable popover object, or handles null/errors
     *
     * @param xmlString  raw xml file
     * @param fromCache did the xml string come from cache
     */
    protected void parsePopover(String xmlString, boolean fromCache) {
        try {
            // If the parser returns null, the earlier mPopover is kept and no listener is
            // notified, but the spinner is still hidden below.
            Popover popover = PopoverParser.parsePopover(xmlString);
            if (popover != null) {
                mPopover = popover;

                // Notify the listener
                if (loadedListener != null) {
                    loadedListener.loaded(mPopover, pageNumber);
                }

                // Mark freshly downloaded data as parsed
                if (mDownloader != null && !fromCache && isAdded()) {
                    mDownloader.fileParsedCorrectly(getActivity(), mDownloadUrl, "feeds", fromCache);
                    mDownloader = null;
                }

                if (mPopover != null) {
                    // Retriever callbacks may arrive off the main thread, and WebView calls must
                    // run on it. The posted Runnable reads mPopover when it runs, so a parse that
                    // finishes before then shows the newer body.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        // The body is loaded as data under a fixed base URL, so its relative links
                        // resolve against that origin and pass through shouldInterceptRequest.
                        mWebView.loadDataWithBaseURL("https://edition.example", mPopover.body, "", "utf-8", "");
                        attemptFireScript();
                    }
                    else {
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.loadDataWithBaseURL("https://edition.example", mPopover.body, "", "utf-8", "");
                                attemptFireScript();
                            }
                        });
                    }
                }
            }
            hideLoadingSpinner();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the page's platform script after a short delay
     */
    protected void attemptFireScript() {
        try {
            // The 333 ms delay starts when the body load starts, not when onPageFinished fires, so
            // SetPlatformType('app') runs only if the page has defined it by then.
            mWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("javascript:SetPlatformType('app');");
                }
            }, 333);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries to hide the spinner on the main thread
     */
    protected void hideLoadingSpinner() {
        try {
            // When called off the main thread, the visibility change is posted to the spinner's
            // own queue.
            if (mLoadingSpinner != null && mLoadingSpinner.getVisibility() != View.GONE) {
                if (Looper.getMainLooper().equals(Looper.myLooper())) {
                    mLoadingSpinner.setVisibility(View.GONE);
                }
                else {
                    mLoadingSpinner.post(new Runnable() {
                        @Override
                        public void run() {
                            mLoadingSpinner.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.ps_fragment_reader_webview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The spinner may be absent from the layout; every use checks it for null.
        mLoadingSpinner = (ProgressBar) v.findViewById(R.id.reader_webview_loadingSpinner);
        return v;
    }

    @Override
    protected void setupWebSettings() {
        super.setupWebSettings();

        // Cache settings are fixed once, at setup. The offline LOAD_CACHE_ELSE_NETWORK mode is
        // chosen only if the device is offline at that moment and is not checked again later.
        mWebView.getSettings().setAppCachePath(getActivity().getCacheDir().getAbsolutePath());
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);

        if (!StaticUtils.isConnected(getActivity())) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    @Override
    protected void setupWebViewClient() {
        super.setupWebViewClient();
        try {
            // Set after the base setup, so this client replaces whatever client the base class
            // installed.
            WebViewClient mWVC = new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Hides the base class's loading view; the popover spinner is handled
                    // separately by hideLoadingSpinner.
                    if(loading != null)loading.setVisibility(View.GONE);
                }

                @SuppressLint("NewApi")
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    try {
                        // Requests are answered from the cache only while the fragment is attached
                        // and the cache list is non-empty; every other case falls through to the
                        // base client.
                        if (isAdded() && mCacheFolder != null && mCacheFolder.size() > 0 && !TextUtils.isEmpty(url)) {
                            // The cache key is the md5 of the URL after turning "%20" into a space
                            // and "&" into "&amp;", so requests that differ only in those forms
                            // map to the same cached file.
                            String md5 = StaticUtils.makeMd5(url.replace("%20", " ").replace("&", "&amp;"));

                            if (mCacheFolder.contains(md5)) {
                                File file = new File(mCachePath + md5);
                                if (file.exists()) {
                                    InputStream filestream = new FileInputStream(file);
                                    String mimeType;
                                    // The MIME type comes from the URL ending: .js and .css get
                                    // their own types and everything else is sent as
                                    // application/octet-stream.
                                    if (url.endsWith(".js")) {
                                        mimeType = "application/javascript";
                                    }
                                    else if (url.endsWith(".css")) {
                                        mimeType = "text/css";
                                    }
                                    else {
                                        mimeType = "application/octet-stream";
                                    }

                                    // Script and style files are read fully into a String and
                                    // re-encoded with the platform default charset through
                                    // getBytes(); the file stream is closed and replaced. Other
                                    // types stream straight from the file.
                                    if (url.endsWith(".js") || url.endsWith(".css")) {
                                        String fileAsString = StaticUtils.loadFileAsString(getActivity(), file.getAbsolutePath());
                                        filestream.close();
                                        filestream = new ByteArrayInputStream(fileAsString.getBytes());
                                    }
                                    // From API 21, the response carries an
                                    // Access-Control-Allow-Origin: * header; older versions use
                                    // the constructor that takes no headers.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        Map<String, String> headerMap = new HashMap<>();
                                        headerMap.put("Access-Control-Allow-Origin", "*");
                                        return new WebResourceResponse(mimeType, "UTF-8", 200, "OK", headerMap, filestream);
                                    }
                                    else {
                                        return new WebResourceResponse(mimeType, "UTF-8", filestream);
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Reached on any cache miss or caught exception, so the base client handles
                    // the request.
                    return super.shouldInterceptRequest(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every custom-protocol link is consumed. A global link listener receives all
                    // of them; without one, only share and TEXTUP/TEXTDOWN links do anything, and
                    // the rest are dropped.
                    String protocol = getString(R.string.popover_custom_protocol);
                    if (url.startsWith(protocol + "://")) {
                        if (ReaderManager.mPopoverLinkListener != null) {
                            ReaderManager.mPopoverLinkListener.linkClicked(url);
                        }
                        else {
                            if (url.startsWith(protocol + "://" + getString(R.string.popover_custom_share))) {
                                try {
                                    Intent sharingIntent = new Intent();
                                    sharingIntent.setAction(Intent.ACTION_SEND);
                                    // The shared text is the current popover's shareLink; before
                                    // any popover is parsed, mPopover is null, the exception is
                                    // caught and no chooser opens.
                                    sharingIntent.putExtra(Intent.EXTRA_TEXT, mPopover.shareLink);
                                    sharingIntent.setType("text/plain");
                                    startActivity(Intent.createChooser(sharingIntent, getResources().getText(R.string.reader_shareTo)));

                                    trackShareLink();
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            else if (url.startsWith(protocol + "://TEXTUP") || url.startsWith(protocol + "://TEXTDOWN")) {
                                // TEXTUP counts as an increase and TEXTDOWN as a decrease; this
                                // only reports the change to tracking and does not resize any text
                                // here.
                                boolean increase = url.startsWith(protocol + "://TEXTUP");
                                trackTextSizeChange(increase);
                            }
                        }
                        return true;
                    }

                    // Dial, SMS and e-mail links open the matching app and are consumed;
                    // everything else goes to the base client.
                    if (fallThroughUrls(url)) {
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            };
            mWebView.setWebViewClient(mWVC);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the matching activity and returns true for tel: links, sms: links and any URL
     * containing "@". The e-mail case passes the whole URL, scheme included, as the address. If
     * startActivity throws, it returns false and the base client handles the link.
     */
    protected boolean fallThroughUrls(String url) {
        try {
            if (url.startsWith("tel:")) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));

                return true;
            }
            else if (url.startsWith("sms:")) {
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));

                return true;
            }
            else if (url.contains("@")) {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{url});
                i.setType("text/html");
                startActivity(i);

                return true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public Uri getUrl(String websiteString) {
        Uri websiteUri = null;
        try {
            String scheme = "https://";

            if (!websiteString.contains("http://") && !websiteString.contains("https://") && !websiteString.contains("@") && websiteString.contains(".")) {
                if (!websiteString.contains("www")) {
                    scheme += "www.";
                }
                websiteString = scheme + websiteString;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        try {
            websiteUri = Uri.parse(websiteString);
        }
        catch (Exception e) {
            // unparseable input yields null
        }

        return websiteUri;
    }

    protected boolean isAppInstalled(String packageName) {
        // True only when the package has a launch intent, so an installed package with no launcher
        // activity reports false.
        Intent mIntent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
        if (mIntent != null) {
            return true;
        }
        return false;
    }

    @Override
    protected void loadUrl() {
        try {
            // A URL set before this call takes precedence over the fragment argument.
            if (TextUtils.isEmpty(mDownloadUrl)) {
                mDownloadUrl = getArguments().getString(WEBVIEW_URL);
            }

            // Must be assigned before downloadPopover, because each retriever takes the listener
            // when it is constructed.
            mPopoverListener = new PS_HttpRetrieverV25.HttpRetrieverListenerV25() {
                @Override
                public void finished(String result, boolean loadedFromCache) {
                    parsePopover(result, loadedFromCache);
                }

                @Override
                public void failed(DownloaderException exception) {
                    try {
                        // A failed download with no cached copy falls back to the cache folder and
                        // hides the spinner. For any other error the retriever is told the file
                        // did not parse and is dropped, and the spinner is left as it is.
                        if (exception.error().equals(DownloaderException.ERROR.BADDOWNLOAD_NOCACHE)) {
                            attemptLoadFromFolder();
                            hideLoadingSpinner();
                        }
                        else {
                            if (mDownloader != null) {
                                mDownloader.fileDidNotParse(getActivity(), mDownloadUrl, "feeds", false, true, false);
                                mDownloader = null;
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void cancelled() {
                }
            };

            downloadPopover();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected String getYoutubeId(String url) {
        return StaticUtils.getYoutubeId(url);
    }

    protected String getVimeoId(String url) {
        String[] splitId = url.split("/");
        return splitId[splitId.length - 1];
    }

    protected void trackTextSizeChange(boolean toLarge) {
        // Tracking is reported only when a global tracking listener is set, and it sends the
        // edition with whatever popover was most recently parsed.
        if (ReaderManager.mTrackingListener != null) {
            ReaderManager.mTrackingListener.trackArticleTextSizeChange(edition, mPopover, toLarge);
        }
    }

    protected void trackShareLink() {
        // Sends the edition and the current popover, which may still be null if nothing has been
        // parsed yet.
        if (ReaderManager.mTrackingListener != null) {
            ReaderManager.mTrackingListener.shareArticle(edition, mPopover);
        }
    }
}
