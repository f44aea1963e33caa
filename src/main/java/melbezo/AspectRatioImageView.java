/*
 * Lets managed .NET code decide how an ImageView measures itself. The static block registers the
 * native onMeasure hook with the Mono runtime. Each constructor runs the Android super constructor
 * first and then activates the managed peer with matching arguments. onMeasure then forwards both
 * measure specs to that peer, and refList holds Java objects the managed side asks to keep
 * reachable until it clears them.
 */
package melbezo;

public class AspectRatioImageView
	extends android.widget.ImageView
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each entry is the native method name, its JNI signature and the handler lookup name,
		// joined by colons, one entry per line; the trailing empty string closes the list.
		__md_methods = 
			"n_onMeasure:(II)V:GetOnMeasure_IIHandler\n" +
			"";
		// This runs once at class load, so the native method is bound before any instance can call
		// it; calling an unbound native method would throw UnsatisfiedLinkError.
		mono.android.Runtime.register ("MH.MobileApps.Components.Android.Views.AspectRatioImageView, MH.MobileApps.Components.Android", AspectRatioImageView.class, __md_methods);
	}


	public AspectRatioImageView (android.content.Context context)
	{
		super (context);
		// The class-literal comparison always holds, so activation runs on every construction; the
		// second string lists the managed constructor's parameter types, here only Context.
		if (AspectRatioImageView.class == AspectRatioImageView.class)
			mono.android.TypeManager.Activate ("MH.MobileApps.Components.Android.Views.AspectRatioImageView, MH.MobileApps.Components.Android", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	public AspectRatioImageView (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (AspectRatioImageView.class == AspectRatioImageView.class)
			mono.android.TypeManager.Activate ("MH.MobileApps.Components.Android.Views.AspectRatioImageView, MH.MobileApps.Components.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public AspectRatioImageView (android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr)
	{
		super (context, attrs, defStyleAttr);
		if (AspectRatioImageView.class == AspectRatioImageView.class)
			mono.android.TypeManager.Activate ("MH.MobileApps.Components.Android.Views.AspectRatioImageView, MH.MobileApps.Components.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyleAttr });
	}


	@Override
	public void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
	{
		// The size comes from the managed code, which must end by calling setMeasuredDimension (or
		// the base onMeasure), as Android requires of every onMeasure.
		n_onMeasure (widthMeasureSpec, heightMeasureSpec);
	}

	private native void n_onMeasure (int widthMeasureSpec, int heightMeasureSpec);

	/**
	 * A lazily created list of strong references kept for the managed garbage-collection bridge;
	 * after a clear it stays allocated and is reused.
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
