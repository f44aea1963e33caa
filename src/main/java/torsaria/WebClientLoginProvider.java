/*
 * Lets managed code watch and steer navigation in a WebView. Both shouldOverrideUrlLoading
 * overloads and onLoadResource pass their arguments to native methods bound at class load. The
 * single no-argument constructor builds the Java client and then activates its managed peer.
 */
package torsaria;

public class WebClientLoginProvider
	extends android.webkit.WebViewClient
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// The two shouldOverrideUrlLoading entries share a name and differ only in JNI signature,
		// which is how each native overload gets its own handler.
		__md_methods = 
			"n_shouldOverrideUrlLoading:(Landroid/webkit/WebView;Ljava/lang/String;)Z:GetShouldOverrideUrlLoading_Landroid_webkit_WebView_Ljava_lang_String_Handler\n" +
			"n_shouldOverrideUrlLoading:(Landroid/webkit/WebView;Landroid/webkit/WebResourceRequest;)Z:GetShouldOverrideUrlLoading_Landroid_webkit_WebView_Landroid_webkit_WebResourceRequest_Handler\n" +
			"n_onLoadResource:(Landroid/webkit/WebView;Ljava/lang/String;)V:GetOnLoadResource_Landroid_webkit_WebView_Ljava_lang_String_Handler\n" +
			"";
		mono.android.Runtime.register ("MH.MobileApps.Components.Android.Authentication.WebClientLoginProvider, MH.MobileApps.Components.Android", WebClientLoginProvider.class, __md_methods);
	}


	public WebClientLoginProvider ()
	{
		super ();
		if (WebClientLoginProvider.class == WebClientLoginProvider.class)
			mono.android.TypeManager.Activate ("MH.MobileApps.Components.Android.Authentication.WebClientLoginProvider, MH.MobileApps.Components.Android", "", this, new java.lang.Object[] {  });
	}


	@Override
	public boolean shouldOverrideUrlLoading (android.webkit.WebView view, java.lang.String url)
	{
		// This is the older string form; newer Android versions call the WebResourceRequest form
		// instead, so navigations reach managed code through either overload. Returning true stops
		// WebView from loading url itself.
		return n_shouldOverrideUrlLoading (view, url);
	}

	private native boolean n_shouldOverrideUrlLoading (android.webkit.WebView view, java.lang.String url);


	@Override
	public boolean shouldOverrideUrlLoading (android.webkit.WebView view, android.webkit.WebResourceRequest request)
	{
		// Besides the URL, request carries the method, the headers and whether the load is for the
		// main frame; returning true cancels the load in this WebView.
		return n_shouldOverrideUrlLoading (view, request);
	}

	private native boolean n_shouldOverrideUrlLoading (android.webkit.WebView view, android.webkit.WebResourceRequest request);


	@Override
	public void onLoadResource (android.webkit.WebView view, java.lang.String url)
	{
		// This fires for every resource the page loads, not only navigations, so it sees requests
		// that shouldOverrideUrlLoading never receives.
		n_onLoadResource (view, url);
	}

	private native void n_onLoadResource (android.webkit.WebView view, java.lang.String url);

	/**
	 * Strong references for the managed GC bridge; the list is created lazily and only ever
	 * emptied.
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
