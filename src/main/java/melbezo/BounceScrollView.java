/*
 * Hands a ScrollView's scroll-change, over-scroll, nested-fling and touch callbacks to a managed
 * peer. Four overrides each pass their arguments unchanged to a native method and return its
 * result. The static block binds those four native methods before any instance exists. Every
 * constructor first builds the Android ScrollView and then activates the peer with the same
 * arguments, and refList keeps objects alive for the managed runtime until
 * monodroidClearReferences empties it.
 */
package melbezo;

public class BounceScrollView
	extends android.widget.ScrollView
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onScrollChanged:(IIII)V:GetOnScrollChanged_IIIIHandler\n" +
			"n_overScrollBy:(IIIIIIIIZ)Z:GetOverScrollBy_IIIIIIIIZHandler\n" +
			"n_dispatchNestedFling:(FFZ)Z:GetDispatchNestedFling_FFZHandler\n" +
			"n_onTouchEvent:(Landroid/view/MotionEvent;)Z:GetOnTouchEvent_Landroid_view_MotionEvent_Handler\n" +
			"";
		// This binds the class to the managed type named in the first string; the four entries in
		// __md_methods must match the native declarations below by name and signature.
		mono.android.Runtime.register ("MH.MobileApps.Components.Android.Views.BounceScrollView, MH.MobileApps.Components.Android", BounceScrollView.class, __md_methods);
	}


	public BounceScrollView (android.content.Context context)
	{
		super (context);
		if (BounceScrollView.class == BounceScrollView.class)
			mono.android.TypeManager.Activate ("MH.MobileApps.Components.Android.Views.BounceScrollView, MH.MobileApps.Components.Android", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	public BounceScrollView (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (BounceScrollView.class == BounceScrollView.class)
			mono.android.TypeManager.Activate ("MH.MobileApps.Components.Android.Views.BounceScrollView, MH.MobileApps.Components.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public BounceScrollView (android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr)
	{
		super (context, attrs, defStyleAttr);
		// defStyleAttr is described to the peer as System.Int32, so the three-argument managed
		// constructor is the one chosen.
		if (BounceScrollView.class == BounceScrollView.class)
			mono.android.TypeManager.Activate ("MH.MobileApps.Components.Android.Views.BounceScrollView, MH.MobileApps.Components.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyleAttr });
	}


	@Override
	public void onScrollChanged (int l, int t, int oldl, int oldt)
	{
		// l and t are the new horizontal and vertical scroll offsets, and oldl and oldt are the
		// previous ones, as ScrollView reports them.
		n_onScrollChanged (l, t, oldl, oldt);
	}

	private native void n_onScrollChanged (int l, int t, int oldl, int oldt);


	@Override
	public boolean overScrollBy (int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent)
	{
		// The base View.overScrollBy, which clamps the scroll to the over-scroll range, runs only
		// if the managed side calls it; the returned flag tells the caller whether clamping
		// happened.
		return n_overScrollBy (deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
	}

	private native boolean n_overScrollBy (int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);


	@Override
	public boolean dispatchNestedFling (float velocityX, float velocityY, boolean consumed)
	{
		// consumed says whether this view already used the fling; the managed result reports
		// whether a nested-scroll parent took it.
		return n_dispatchNestedFling (velocityX, velocityY, consumed);
	}

	private native boolean n_dispatchNestedFling (float velocityX, float velocityY, boolean consumed);


	@Override
	public boolean onTouchEvent (android.view.MotionEvent event)
	{
		// Returning false for a down event gives up the rest of that gesture, and true claims the
		// following move and up events.
		return n_onTouchEvent (event);
	}

	private native boolean n_onTouchEvent (android.view.MotionEvent event);

	/**
	 * Strong references held for the managed GC bridge; the list is created on the first add.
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
