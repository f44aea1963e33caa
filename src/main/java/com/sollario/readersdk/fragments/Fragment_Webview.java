/*
 * Fragment that shows the URL passed in its arguments under ARGS_URL in a WebView. Once the
 * activity is created, it looks up the web view and loading label, applies settings, installs a
 * WebViewClient that hides the label when a page finishes, installs a plain WebChromeClient, and
 * only then loads the URL. Each step is a protected hook with its own try/catch, so a subclass can
 * override one, and a failure in one step does not stop the later ones.
 */
package com.sollario.readersdk.fragments;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sollario.readersdk.R;

public class Fragment_Webview extends Fragment_Basic {

    public WebView mWebView;

    protected TextView loading;

    public static final String ARGS_URL = "url";

    @Override
    protected int getLayout() {
        return R.layout.ps_fragment_webview;
    }

    protected void loadUrl(){
        try {
            // A fragment created without arguments throws here; the exception is only logged, so
            // nothing loads.
            String mUrl = getArguments().getString(ARGS_URL);
            mWebView.loadUrl(mUrl);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mWebView = (WebView) getView().findViewById(R.id.inbox_webview);
        loading = (TextView) getView().findViewById(R.id.loading_text);

        // Settings and clients are in place before loadUrl, so the first page already uses them
        // and hides the loading label when it finishes.
        setupWebSettings();
        setupWebViewClient();
        setupWebChromeClient();

        loadUrl();
    }

    protected void setupWebChromeClient() {
        try{
            mWebView.setWebChromeClient(new WebChromeClient());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    protected void setupWebSettings() {
        try {
            // Wide viewport together with overview mode lays pages out to fit the screen width;
            // JavaScript and DOM storage are turned on for the loaded pages.
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setDomStorageEnabled(true);
            mWebView.getSettings().setAppCacheEnabled(true);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setupWebViewClient() {
        try{
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Guarded because the layout lookup can return null; the label is never shown
                    // again, even for later navigations.
                    if(loading != null)loading.setVisibility(View.GONE);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
