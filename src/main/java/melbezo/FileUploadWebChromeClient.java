/*
 * Lets managed code answer a web page's file input. When the WebView calls onShowFileChooser, the
 * override passes the view, the result callback and the chooser options to the native handler
 * bound at class load. There are two constructors, one with no arguments and one taking an
 * Activity.
 */
package melbezo;

public class FileUploadWebChromeClient
	extends android.webkit.WebChromeClient
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onShowFileChooser:(Landroid/webkit/WebView;Landroid/webkit/ValueCallback;Landroid/webkit/WebChromeClient$FileChooserParams;)Z:GetOnShowFileChooser_Landroid_webkit_WebView_Landroid_webkit_ValueCallback_Landroid_webkit_WebChromeClient_FileChooserParams_Handler\n" +
			"";
		mono.android.Runtime.register ("MH.MobileApps.Components.Android.Views.FileUploadWebChromeClient, MH.MobileApps.Components.Android", FileUploadWebChromeClient.class, __md_methods);
	}


	public FileUploadWebChromeClient ()
	{
		super ();
		if (FileUploadWebChromeClient.class == FileUploadWebChromeClient.class)
			mono.android.TypeManager.Activate ("MH.MobileApps.Components.Android.Views.FileUploadWebChromeClient, MH.MobileApps.Components.Android", "", this, new java.lang.Object[] {  });
	}


	public FileUploadWebChromeClient (android.app.Activity activity)
	{
		super ();
		// The Activity goes only to activation of the managed peer; the Java super constructor
		// takes no arguments.
		if (FileUploadWebChromeClient.class == FileUploadWebChromeClient.class)
			mono.android.TypeManager.Activate ("MH.MobileApps.Components.Android.Views.FileUploadWebChromeClient, MH.MobileApps.Components.Android", "Android.App.Activity, Mono.Android", this, new java.lang.Object[] { activity });
	}


	@Override
	public boolean onShowFileChooser (android.webkit.WebView webView, android.webkit.ValueCallback filePathCallback, android.webkit.WebChromeClient.FileChooserParams fileChooserParams)
	{
		// Under WebChromeClient's contract, true commits the handler to invoke filePathCallback
		// once, passing null on cancel, while false means the request was not handled.
		return n_onShowFileChooser (webView, filePathCallback, fileChooserParams);
	}

	private native boolean n_onShowFileChooser (android.webkit.WebView webView, android.webkit.ValueCallback filePathCallback, android.webkit.WebChromeClient.FileChooserParams fileChooserParams);

	/**
	 * Strong references held for the managed GC bridge, created lazily and emptied by
	 * monodroidClearReferences.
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
