/*
 * Forwards a WebView's requests to show and hide a custom view, such as full-screen video, to a
 * managed peer. Both callbacks go to native methods bound at class load. The one-argument
 * constructor passes the WebView only to the peer, because WebChromeClient's own constructor takes
 * nothing.
 */
package melbezo;

public class FullscreenWebChromeClient
	extends android.webkit.WebChromeClient
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onHideCustomView:()V:GetOnHideCustomViewHandler\n" +
			"n_onShowCustomView:(Landroid/view/View;Landroid/webkit/WebChromeClient$CustomViewCallback;)V:GetOnShowCustomView_Landroid_view_View_Landroid_webkit_WebChromeClient_CustomViewCallback_Handler\n" +
			"";
		mono.android.Runtime.register ("MH.MobileApps.Components.Android.Views.FullscreenWebChromeClient, MH.MobileApps.Components.Android", FullscreenWebChromeClient.class, __md_methods);
	}


	public FullscreenWebChromeClient ()
	{
		super ();
		if (FullscreenWebChromeClient.class == FullscreenWebChromeClient.class)
			mono.android.TypeManager.Activate ("MH.MobileApps.Components.Android.Views.FullscreenWebChromeClient, MH.MobileApps.Components.Android", "", this, new java.lang.Object[] {  });
	}


	public FullscreenWebChromeClient (android.webkit.WebView webView)
	{
		super ();
		// Activation always runs here, and the managed constructor receives the WebView typed as
		// Android.Webkit.WebView.
		if (FullscreenWebChromeClient.class == FullscreenWebChromeClient.class)
			mono.android.TypeManager.Activate ("MH.MobileApps.Components.Android.Views.FullscreenWebChromeClient, MH.MobileApps.Components.Android", "Android.Webkit.WebView, Mono.Android", this, new java.lang.Object[] { webView });
	}


	@Override
	public void onHideCustomView ()
	{
		// The base implementation is not called, so undoing whatever onShowCustomView set up is
		// left entirely to the managed handler.
		n_onHideCustomView ();
	}

	private native void n_onHideCustomView ();


	@Override
	public void onShowCustomView (android.view.View view, android.webkit.WebChromeClient.CustomViewCallback callback)
	{
		// The managed handler receives callback, whose onCustomViewHidden tells WebView that the
		// custom view has been dismissed.
		n_onShowCustomView (view, callback);
	}

	private native void n_onShowCustomView (android.view.View view, android.webkit.WebChromeClient.CustomViewCallback callback);

	/**
	 * Strong references held for the managed GC bridge until monodroidClearReferences empties the
	 * list.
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
