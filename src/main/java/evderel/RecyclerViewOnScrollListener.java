/*
 * Forwards RecyclerView scroll notifications to a managed listener registered with the Mono
 * runtime. Only onScrolled is bound, so scroll-state changes keep the base class's empty handling.
 */
package evderel;

public class RecyclerViewOnScrollListener
	extends android.support.v7.widget.RecyclerView.OnScrollListener
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onScrolled:(Landroid/support/v7/widget/RecyclerView;II)V:GetOnScrolled_Landroid_support_v7_widget_RecyclerView_IIHandler\n" +
			"";
		mono.android.Runtime.register ("MH.MobileApps.PaperApp.Droid.Views.Utilities.RecyclerViewOnScrollListener, MH.MobileApps.PaperApp.Droid", RecyclerViewOnScrollListener.class, __md_methods);
	}


	public RecyclerViewOnScrollListener ()
	{
		super ();
		if (RecyclerViewOnScrollListener.class == RecyclerViewOnScrollListener.class) {
			mono.android.TypeManager.Activate ("MH.MobileApps.PaperApp.Droid.Views.Utilities.RecyclerViewOnScrollListener, MH.MobileApps.PaperApp.Droid", "", this, new java.lang.Object[] {  });
		}
	}


	/**
	 * dx and dy are the horizontal and vertical scroll amounts for this step, with a downward
	 * scroll giving a positive dy; both reach the managed handler unchanged.
	 */
	@Override
	public void onScrolled (android.support.v7.widget.RecyclerView recyclerView, int dx, int dy)
	{
		n_onScrolled (recyclerView, dx, dy);
	}

	private native void n_onScrolled (android.support.v7.widget.RecyclerView recyclerView, int dx, int dy);

	/**
	 * Keeps runtime-added objects reachable; created on the first add.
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
