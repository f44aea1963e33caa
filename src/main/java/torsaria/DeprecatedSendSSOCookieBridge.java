/*
 * Gives page JavaScript a SendSSOCookie method and hands its string argument unchanged to a
 * managed handler. Apart from the reference list kept for the managed runtime, the class holds no
 * state of its own.
 */
package torsaria;

public class DeprecatedSendSSOCookieBridge
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// One exported method, marked __export__ instead of a handler lookup name.
		__md_methods = 
			"n_SendSSOCookie:(Ljava/lang/String;)V:__export__\n" +
			"";
		mono.android.Runtime.register ("MH.MobileApps.Components.Android.Authentication.DeprecatedSendSSOCookieBridge, MH.MobileApps.Components.Android", DeprecatedSendSSOCookieBridge.class, __md_methods);
	}


	public DeprecatedSendSSOCookieBridge ()
	{
		super ();
		if (DeprecatedSendSSOCookieBridge.class == DeprecatedSendSSOCookieBridge.class)
			mono.android.TypeManager.Activate ("MH.MobileApps.Components.Android.Authentication.DeprecatedSendSSOCookieBridge, MH.MobileApps.Components.Android", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Without this annotation JavaScript cannot reach the method; calls arrive off the UI thread,
	 * so the managed side must switch threads before touching views.
	 */
	@android.webkit.JavascriptInterface
	public void SendSSOCookie (java.lang.String cookie)
	{
		// cookie can be null or any string the page sends, since nothing is checked before the
		// hand-off.
		n_SendSSOCookie (cookie);
	}

	private native void n_SendSSOCookie (java.lang.String cookie);

	/**
	 * Strong references held for the managed GC bridge until they are cleared.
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
