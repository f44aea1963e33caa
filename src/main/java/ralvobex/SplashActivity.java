/*
 * Connects a splash screen built on the reader SDK's BaseActivity to its managed .NET type. Only
 * onCreate and onNewIntent are forwarded, each to a native registered in the static block. The
 * constructor activates the managed peer before Android delivers any callback.
 */
package ralvobex;

public class SplashActivity
	extends com.sollario.readersdk.activity.BaseActivity
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	// Registers the managed handlers behind the native methods below.
	static {
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"n_onNewIntent:(Landroid/content/Intent;)V:GetOnNewIntent_Landroid_content_Intent_Handler\n" +
			"";
		mono.android.Runtime.register ("MH.MobileApps.PaperApp.Droid.Views.Activities.SplashActivity, MH.MobileApps.PaperApp.Droid", SplashActivity.class, __md_methods);
	}


	// Creates the managed peer of this instance.
	public SplashActivity ()
	{
		super ();
		if (SplashActivity.class == SplashActivity.class)
			mono.android.TypeManager.Activate ("MH.MobileApps.PaperApp.Droid.Views.Activities.SplashActivity, MH.MobileApps.PaperApp.Droid", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onCreate (android.os.Bundle p0)
	{
		n_onCreate (p0);
	}

	private native void n_onCreate (android.os.Bundle p0);


	/**
	 * Android calls this, rather than creating a new instance, when an intent reaches an activity
	 * that is already running. getIntent keeps returning the earlier intent unless setIntent is
	 * called, and nothing on the Java side calls it.
	 */
	@Override
	public void onNewIntent (android.content.Intent p0)
	{
		n_onNewIntent (p0);
	}

	private native void n_onNewIntent (android.content.Intent p0);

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
