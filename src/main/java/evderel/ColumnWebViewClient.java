/*
 * Receives WebView navigation and page-load callbacks and hands each one, with its arguments, to a
 * managed client registered with the Mono runtime, which decides any result. Only the three listed
 * callbacks are overridden; every other WebViewClient callback keeps the framework behavior.
 */
package evderel;

public class ColumnWebViewClient
	extends android.webkit.WebViewClient
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_shouldOverrideUrlLoading:(Landroid/webkit/WebView;Ljava/lang/String;)Z:GetShouldOverrideUrlLoading_Landroid_webkit_WebView_Ljava_lang_String_Handler\n" +
			"n_shouldOverrideUrlLoading:(Landroid/webkit/WebView;Landroid/webkit/WebResourceRequest;)Z:GetShouldOverrideUrlLoading_Landroid_webkit_WebView_Landroid_webkit_WebResourceRequest_Handler\n" +
			"n_onPageFinished:(Landroid/webkit/WebView;Ljava/lang/String;)V:GetOnPageFinished_Landroid_webkit_WebView_Ljava_lang_String_Handler\n" +
			"";
		mono.android.Runtime.register ("MH.MobileApps.PaperApp.Droid.Views.Utilities.ColumnWebViewClient, MH.MobileApps.PaperApp.Droid", ColumnWebViewClient.class, __md_methods);
	}


	public ColumnWebViewClient ()
	{
		super ();
		if (ColumnWebViewClient.class == ColumnWebViewClient.class) {
			mono.android.TypeManager.Activate ("MH.MobileApps.PaperApp.Droid.Views.Utilities.ColumnWebViewClient, MH.MobileApps.PaperApp.Droid", "", this, new java.lang.Object[] {  });
		}
	}


	/**
	 * Returning true tells the WebView not to load the URL itself, and false lets it proceed; the
	 * value comes straight from the managed handler.
	 */
	@Override
	public boolean shouldOverrideUrlLoading (android.webkit.WebView view, android.webkit.WebResourceRequest request)
	{
		return n_shouldOverrideUrlLoading (view, request);
	}

	private native boolean n_shouldOverrideUrlLoading (android.webkit.WebView view, android.webkit.WebResourceRequest request);


	/**
	 * String-URL form; each overload is registered as a separate entry, so each needs its own
	 * managed handler.
	 */
	@Override
	public boolean shouldOverrideUrlLoading (android.webkit.WebView view, java.lang.String url)
	{
		return n_shouldOverrideUrlLoading (view, url);
	}

	private native boolean n_shouldOverrideUrlLoading (android.webkit.WebView view, java.lang.String url);


	@Override
	public void onPageFinished (android.webkit.WebView view, java.lang.String url)
	{
		// Called when the page finishes loading; the URL is passed through as the WebView reports
		// it.
		n_onPageFinished (view, url);
	}

	private native void n_onPageFinished (android.webkit.WebView view, java.lang.String url);

	/**
	 * Keeps objects passed in by the runtime reachable while this client lives; the list is made
	 * on the first add.
	 */
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
