/*
 * Routes a WebView's touch interception, hover interception and touch handling to a managed peer,
 * and each override returns whatever the peer decides. The static block binds the three native
 * methods at class load. The three constructors mirror WebView's and activate the peer with the
 * matching managed parameter types. refList keeps objects reachable for the managed runtime
 * between add and clear calls.
 */
package melbezo;

public class ExtendedWebView
	extends android.webkit.WebView
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onInterceptTouchEvent:(Landroid/view/MotionEvent;)Z:GetOnInterceptTouchEvent_Landroid_view_MotionEvent_Handler\n" +
			"n_onInterceptHoverEvent:(Landroid/view/MotionEvent;)Z:GetOnInterceptHoverEvent_Landroid_view_MotionEvent_Handler\n" +
			"n_onTouchEvent:(Landroid/view/MotionEvent;)Z:GetOnTouchEvent_Landroid_view_MotionEvent_Handler\n" +
			"";
		// Class initialization runs before the first constructor, so the bindings exist before any
		// event can arrive.
		mono.android.Runtime.register ("MH.MobileApps.Components.Android.Views.ExtendedWebView, MH.MobileApps.Components.Android", ExtendedWebView.class, __md_methods);
	}


	public ExtendedWebView (android.content.Context context)
	{
		super (context);
		if (ExtendedWebView.class == ExtendedWebView.class)
			mono.android.TypeManager.Activate ("MH.MobileApps.Components.Android.Views.ExtendedWebView, MH.MobileApps.Components.Android", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	public ExtendedWebView (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (ExtendedWebView.class == ExtendedWebView.class)
			mono.android.TypeManager.Activate ("MH.MobileApps.Components.Android.Views.ExtendedWebView, MH.MobileApps.Components.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public ExtendedWebView (android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr)
	{
		super (context, attrs, defStyleAttr);
		if (ExtendedWebView.class == ExtendedWebView.class)
			mono.android.TypeManager.Activate ("MH.MobileApps.Components.Android.Views.ExtendedWebView, MH.MobileApps.Components.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyleAttr });
	}


	@Override
	public boolean onInterceptTouchEvent (android.view.MotionEvent event)
	{
		// Following ViewGroup rules, a true result takes the rest of the gesture from child views
		// and sends it to this view's onTouchEvent.
		return n_onInterceptTouchEvent (event);
	}

	private native boolean n_onInterceptTouchEvent (android.view.MotionEvent event);


	@Override
	public boolean onInterceptHoverEvent (android.view.MotionEvent event)
	{
		// The same applies to hover: true sends hover events here instead of to children.
		return n_onInterceptHoverEvent (event);
	}

	private native boolean n_onInterceptHoverEvent (android.view.MotionEvent event);


	@Override
	public boolean onTouchEvent (android.view.MotionEvent event)
	{
		// WebView's own scrolling, zooming and link handling happen only if the managed code calls
		// the base method.
		return n_onTouchEvent (event);
	}

	private native boolean n_onTouchEvent (android.view.MotionEvent event);

	/**
	 * Created on the first add; clearing empties it but never resets it to null.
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
