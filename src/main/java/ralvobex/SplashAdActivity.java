/*
 * Connects an advert splash screen built on the reader SDK's BaseActivity to its managed .NET
 * type. The onCreate, onResume, onPause and onDestroy overrides each pass to a native registered
 * in the static block. The constructor activates the managed peer, and refList keeps added objects
 * reachable until they are cleared.
 */
package ralvobex;

public class SplashAdActivity
	extends com.sollario.readersdk.activity.BaseActivity
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	// Registers the managed handlers behind the native methods below.
	static {
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"n_onResume:()V:GetOnResumeHandler\n" +
			"n_onPause:()V:GetOnPauseHandler\n" +
			"n_onDestroy:()V:GetOnDestroyHandler\n" +
			"";
		mono.android.Runtime.register ("MH.MobileApps.PaperApp.Droid.Views.Activities.SplashAdActivity, MH.MobileApps.PaperApp.Droid", SplashAdActivity.class, __md_methods);
	}


	// Creates the managed peer of this instance.
	public SplashAdActivity ()
	{
		super ();
		if (SplashAdActivity.class == SplashAdActivity.class)
			mono.android.TypeManager.Activate ("MH.MobileApps.PaperApp.Droid.Views.Activities.SplashAdActivity, MH.MobileApps.PaperApp.Droid", "", this, new java.lang.Object[] {  });
	}


	/**
	 * No super call is made on the Java side here or in the other three lifecycle overrides.
	 * Android requires the base versions to run, so the managed handlers have to call them.
	 */
	@Override
	public void onCreate (android.os.Bundle p0)
	{
		n_onCreate (p0);
	}

	private native void n_onCreate (android.os.Bundle p0);


	@Override
	public void onResume ()
	{
		n_onResume ();
	}

	private native void n_onResume ();


	@Override
	public void onPause ()
	{
		n_onPause ();
	}

	private native void n_onPause ();


	@Override
	public void onDestroy ()
	{
		n_onDestroy ();
	}

	private native void n_onDestroy ();

	private java.util.ArrayList refList;
	/**
	 * Creates the list on first use and appends without checking for duplicates or null.
	 */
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
