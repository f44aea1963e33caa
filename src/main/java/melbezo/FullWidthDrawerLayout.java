/*
 * Wraps the support DrawerLayout for a managed peer without overriding any of its methods. All
 * behaviour therefore comes from the base class or from managed code reaching it through the peer.
 * The static block registers an empty method list, and the constructors activate the peer only
 * when this exact class is being built.
 */
package melbezo;

public class FullWidthDrawerLayout
	extends android.support.v4.widget.DrawerLayout
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// The list is empty, so no Java callback is redirected to managed code.
		__md_methods = 
			"";
		mono.android.Runtime.register ("MH.MobileApps.Components.Android.Views.FullWidthDrawerLayout, MH.MobileApps.Components.Android", FullWidthDrawerLayout.class, __md_methods);
	}


	public FullWidthDrawerLayout (android.content.Context context)
	{
		super (context);
		// In a subclass getClass() returns that subclass, so activation here is skipped whenever a
		// subclass is being constructed.
		if (getClass () == FullWidthDrawerLayout.class)
			mono.android.TypeManager.Activate ("MH.MobileApps.Components.Android.Views.FullWidthDrawerLayout, MH.MobileApps.Components.Android", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	public FullWidthDrawerLayout (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == FullWidthDrawerLayout.class)
			mono.android.TypeManager.Activate ("MH.MobileApps.Components.Android.Views.FullWidthDrawerLayout, MH.MobileApps.Components.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public FullWidthDrawerLayout (android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		// defStyle is described to the peer as System.Int32, so the three-argument managed
		// constructor matches.
		if (getClass () == FullWidthDrawerLayout.class)
			mono.android.TypeManager.Activate ("MH.MobileApps.Components.Android.Views.FullWidthDrawerLayout, MH.MobileApps.Components.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyle });
	}

	/**
	 * Strong references for the managed GC bridge; the list is created on the first add and kept
	 * after clearing.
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
