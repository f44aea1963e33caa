/*
 * Exposes script-callable entry points to a WebView page and forwards each call, with its string
 * argument unchanged, to a managed object registered with the Mono runtime. The static initializer
 * registers the native method table before any instance exists. Each constructor then binds this
 * Java object to a new managed instance. Every public method calls its private native twin, whose
 * body the runtime supplies from that table. A reference list keeps objects the runtime hands over
 * reachable for as long as this peer lives.
 */
package evderel;

public class ColumnJavascriptBridge
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-ended entry names a native method, its JNI signature and the managed
		// connector to bind. The trailing empty string leaves the last entry newline-terminated.
		__md_methods = 
			"n_documentLoaded:()V:__export__\n" +
			"n_loadPageContentNative:(Ljava/lang/String;)V:__export__\n" +
			"n_loadPagesContentNative:(Ljava/lang/String;)V:__export__\n" +
			"n_pageInViewportNative:(Ljava/lang/String;)V:__export__\n" +
			"n_pageDetailShown:(Ljava/lang/String;)V:__export__\n" +
			"n_adClicked:(Ljava/lang/String;)V:__export__\n" +
			"n_adShown:(Ljava/lang/String;)V:__export__\n" +
			"n_pageOutViewportNative:(Ljava/lang/String;)V:__export__\n" +
			"n_changeSection:(Ljava/lang/String;)V:__export__\n" +
			"n_logWarning:(Ljava/lang/String;)V:__export__\n" +
			"n_logError:(Ljava/lang/String;)V:__export__\n" +
			"n_showDialog:(Ljava/lang/String;)V:__export__\n" +
			"n_closePublication:()V:__export__\n" +
			"";
		// Runs once at class initialization, so the table is registered with the managed type
		// before any constructor or native method can be used.
		mono.android.Runtime.register ("MH.MobileApps.PaperApp.Droid.Views.Utilities.ColumnJavascriptBridge, MH.MobileApps.PaperApp.Droid", ColumnJavascriptBridge.class, __md_methods);
	}


	public ColumnJavascriptBridge ()
	{
		super ();
		if (ColumnJavascriptBridge.class == ColumnJavascriptBridge.class) {
			// Creates the matching managed instance and ties it to this object; the empty
			// signature string and empty argument array select its parameterless constructor.
			mono.android.TypeManager.Activate ("MH.MobileApps.PaperApp.Droid.Views.Utilities.ColumnJavascriptBridge, MH.MobileApps.PaperApp.Droid", "", this, new java.lang.Object[] {  });
		}
	}


	public ColumnJavascriptBridge (android.webkit.WebView webView)
	{
		super ();
		if (ColumnJavascriptBridge.class == ColumnJavascriptBridge.class) {
			// The signature string names the managed parameter type, and the WebView goes in the
			// argument array so the managed side receives the view it serves.
			mono.android.TypeManager.Activate ("MH.MobileApps.PaperApp.Droid.Views.Utilities.ColumnJavascriptBridge, MH.MobileApps.PaperApp.Droid", "Android.Webkit.WebView, Mono.Android", this, new java.lang.Object[] { webView });
		}
	}


	/**
	 * The annotation makes this method callable from page script once the object is added to a
	 * WebView; such calls arrive on a WebView thread rather than the UI thread.
	 */
	@android.webkit.JavascriptInterface

	public void documentLoaded ()
	{
		n_documentLoaded ();
	}

	private native void n_documentLoaded ();


	@android.webkit.JavascriptInterface

	public void loadPageContentNative (java.lang.String data)
	{
		n_loadPageContentNative (data);
	}

	private native void n_loadPageContentNative (java.lang.String data);


	@android.webkit.JavascriptInterface

	public void loadPagesContentNative (java.lang.String data)
	{
		n_loadPagesContentNative (data);
	}

	private native void n_loadPagesContentNative (java.lang.String data);


	@android.webkit.JavascriptInterface

	public void pageInViewportNative (java.lang.String data)
	{
		n_pageInViewportNative (data);
	}

	private native void n_pageInViewportNative (java.lang.String data);


	@android.webkit.JavascriptInterface

	public void pageDetailShown (java.lang.String data)
	{
		n_pageDetailShown (data);
	}

	private native void n_pageDetailShown (java.lang.String data);


	@android.webkit.JavascriptInterface

	public void adClicked (java.lang.String data)
	{
		n_adClicked (data);
	}

	private native void n_adClicked (java.lang.String data);


	@android.webkit.JavascriptInterface

	public void adShown (java.lang.String data)
	{
		n_adShown (data);
	}

	private native void n_adShown (java.lang.String data);


	@android.webkit.JavascriptInterface

	public void pageOutViewportNative (java.lang.String data)
	{
		n_pageOutViewportNative (data);
	}

	private native void n_pageOutViewportNative (java.lang.String data);


	@android.webkit.JavascriptInterface

	public void changeSection (java.lang.String data)
	{
		n_changeSection (data);
	}

	private native void n_changeSection (java.lang.String data);


	@android.webkit.JavascriptInterface

	public void logWarning (java.lang.String message)
	{
		n_logWarning (message);
	}

	private native void n_logWarning (java.lang.String message);


	@android.webkit.JavascriptInterface

	public void logError (java.lang.String message)
	{
		n_logError (message);
	}

	private native void n_logError (java.lang.String message);


	@android.webkit.JavascriptInterface

	public void showDialog (java.lang.String data)
	{
		n_showDialog (data);
	}

	private native void n_showDialog (java.lang.String data);


	@android.webkit.JavascriptInterface

	public void closePublication ()
	{
		n_closePublication ();
	}

	private native void n_closePublication ();

	/**
	 * Created on the first add and only cleared, never reset to null, so it holds each object
	 * added since the last clear, duplicates included.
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
		// Clearing before any add does nothing, because the list is still null.
		if (refList != null)
			refList.clear ();
	}
}
