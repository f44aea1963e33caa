/*
 * Java peer for a managed type nested inside ListTagHandler. Its method table is empty, so it has
 * no callable behavior beyond construction and holding runtime references.
 */
package solribex;

public class ListTagHandler_Ol
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("MH.MobileApps.Components.Android.ListTagHandler+Ol, MH.MobileApps.Components.Android", ListTagHandler_Ol.class, __md_methods);
	}


	public ListTagHandler_Ol ()
	{
		super ();
		if (ListTagHandler_Ol.class == ListTagHandler_Ol.class) {
			// Creates the managed instance through its parameterless constructor.
			mono.android.TypeManager.Activate ("MH.MobileApps.Components.Android.ListTagHandler+Ol, MH.MobileApps.Components.Android", "", this, new java.lang.Object[] {  });
		}
	}

	/**
	 * Created on the first add and emptied, not released, by a clear.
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
