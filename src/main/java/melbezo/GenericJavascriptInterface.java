/*
 * Exposes one method, HandleBridge, to page JavaScript once an instance is added to a WebView as a
 * JavaScript interface. Each call passes its string message straight to managed code.
 */
package melbezo;

public class GenericJavascriptInterface
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_HandleBridge:(Ljava/lang/String;)V:__export__\n" +
			"";
		mono.android.Runtime.register ("MH.MobileApps.Components.Android.Views.GenericJavascriptInterface, MH.MobileApps.Components.Android", GenericJavascriptInterface.class, __md_methods);
	}


	public GenericJavascriptInterface ()
	{
		super ();
		if (GenericJavascriptInterface.class == GenericJavascriptInterface.class)
			mono.android.TypeManager.Activate ("MH.MobileApps.Components.Android.Views.GenericJavascriptInterface, MH.MobileApps.Components.Android", "", this, new java.lang.Object[] {  });
	}


	/**
	 * This annotation is what makes the method visible to JavaScript; WebView calls it on its own
	 * background thread, not on the UI thread.
	 */
	@android.webkit.JavascriptInterface
	public void HandleBridge (java.lang.String message)
	{
		n_HandleBridge (message);
	}

	private native void n_HandleBridge (java.lang.String message);

	/**
	 * Strong references held for the managed GC bridge, created on the first add.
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
