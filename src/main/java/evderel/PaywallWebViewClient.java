/*
 * Routes WebView page-start, page-finish and URL-override callbacks to a managed client registered
 * with the Mono runtime. The static block registers four native bindings, and the constructor
 * creates the managed partner. Each override passes its arguments through unchanged. The override
 * checks return the managed answer as the WebView's decision.
 */
package evderel;

public class PaywallWebViewClient
	extends android.webkit.WebViewClient
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Two entries share the name n_shouldOverrideUrlLoading; their JNI signatures keep them
		// apart, so each overload binds to its own connector.
		__md_methods = 
			"n_onPageFinished:(Landroid/webkit/WebView;Ljava/lang/String;)V:GetOnPageFinished_Landroid_webkit_WebView_Ljava_lang_String_Handler\n" +
			"n_onPageStarted:(Landroid/webkit/WebView;Ljava/lang/String;Landroid/graphics/Bitmap;)V:GetOnPageStarted_Landroid_webkit_WebView_Ljava_lang_String_Landroid_graphics_Bitmap_Handler\n" +
			"n_shouldOverrideUrlLoading:(Landroid/webkit/WebView;Ljava/lang/String;)Z:GetShouldOverrideUrlLoading_Landroid_webkit_WebView_Ljava_lang_String_Handler\n" +
			"n_shouldOverrideUrlLoading:(Landroid/webkit/WebView;Landroid/webkit/WebResourceRequest;)Z:GetShouldOverrideUrlLoading_Landroid_webkit_WebView_Landroid_webkit_WebResourceRequest_Handler\n" +
			"";
		mono.android.Runtime.register ("MH.MobileApps.PaperApp.Droid.Views.Utilities.PaywallWebViewClient, MH.MobileApps.PaperApp.Droid", PaywallWebViewClient.class, __md_methods);
	}


	public PaywallWebViewClient ()
	{
		super ();
		if (PaywallWebViewClient.class == PaywallWebViewClient.class) {
			// Binds this object to a new managed instance through its parameterless constructor,
			// chosen by the empty signature string.
			mono.android.TypeManager.Activate ("MH.MobileApps.PaperApp.Droid.Views.Utilities.PaywallWebViewClient, MH.MobileApps.PaperApp.Droid", "", this, new java.lang.Object[] {  });
		}
	}


	@Override
	public void onPageFinished (android.webkit.WebView view, java.lang.String url)
	{
		n_onPageFinished (view, url);
	}

	private native void n_onPageFinished (android.webkit.WebView view, java.lang.String url);


	/**
	 * Called as loading begins, ahead of onPageFinished for the same navigation; the favicon
	 * bitmap, if any, is passed on unchanged.
	 */
	@Override
	public void onPageStarted (android.webkit.WebView view, java.lang.String url, android.graphics.Bitmap favicon)
	{
		n_onPageStarted (view, url, favicon);
	}

	private native void n_onPageStarted (android.webkit.WebView view, java.lang.String url, android.graphics.Bitmap favicon);


	/**
	 * The boolean from the managed handler becomes the WebView's decision: true stops the WebView
	 * loading the URL itself.
	 */
	@Override
	public boolean shouldOverrideUrlLoading (android.webkit.WebView view, android.webkit.WebResourceRequest request)
	{
		return n_shouldOverrideUrlLoading (view, request);
	}

	private native boolean n_shouldOverrideUrlLoading (android.webkit.WebView view, android.webkit.WebResourceRequest request);


	@Override
	public boolean shouldOverrideUrlLoading (android.webkit.WebView view, java.lang.String url)
	{
		return n_shouldOverrideUrlLoading (view, url);
	}

	private native boolean n_shouldOverrideUrlLoading (android.webkit.WebView view, java.lang.String url);

	/**
	 * Holds references added by the runtime; monodroidClearReferences empties it without
	 * discarding it.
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
