/*
 * Java peer for a second managed type nested inside ListTagHandler. No native methods are
 * registered, so the class only exists to be constructed and to hold references for the runtime.
 */
package solribex;

public class ListTagHandler_Ul
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("MH.MobileApps.Components.Android.ListTagHandler+Ul, MH.MobileApps.Components.Android", ListTagHandler_Ul.class, __md_methods);
	}


	public ListTagHandler_Ul ()
	{
		super ();
		if (ListTagHandler_Ul.class == ListTagHandler_Ul.class) {
			// The empty signature string selects the managed parameterless constructor.
			mono.android.TypeManager.Activate ("MH.MobileApps.Components.Android.ListTagHandler+Ul, MH.MobileApps.Components.Android", "", this, new java.lang.Object[] {  });
		}
	}

	/**
	 * Made on the first add; a clear keeps the list but drops its contents.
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
