/*
 * Connects a settings detail screen built on the reader SDK's BaseActivity to its managed .NET
 * type. Only onCreate and onOptionsItemSelected are overridden, and each passes straight to a
 * native registered in the static block. Every other lifecycle step keeps the BaseActivity
 * behaviour.
 */
package ralvobex;

public class SettingsDetailActivity
	extends com.sollario.readersdk.activity.BaseActivity
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	// Registers the managed handlers behind the native methods below.
	static {
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"n_onOptionsItemSelected:(Landroid/view/MenuItem;)Z:GetOnOptionsItemSelected_Landroid_view_MenuItem_Handler\n" +
			"";
		mono.android.Runtime.register ("MH.MobileApps.PaperApp.Droid.Views.Activities.SettingsDetailActivity, MH.MobileApps.PaperApp.Droid", SettingsDetailActivity.class, __md_methods);
	}


	// Creates the managed peer of this instance.
	public SettingsDetailActivity ()
	{
		super ();
		if (SettingsDetailActivity.class == SettingsDetailActivity.class)
			mono.android.TypeManager.Activate ("MH.MobileApps.PaperApp.Droid.Views.Activities.SettingsDetailActivity, MH.MobileApps.PaperApp.Droid", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onCreate (android.os.Bundle p0)
	{
		n_onCreate (p0);
	}

	private native void n_onCreate (android.os.Bundle p0);


	/**
	 * A true return from the managed handler tells Android the menu item was consumed. The base
	 * implementation runs only if that handler calls it.
	 */
	@Override
	public boolean onOptionsItemSelected (android.view.MenuItem p0)
	{
		return n_onOptionsItemSelected (p0);
	}

	private native boolean n_onOptionsItemSelected (android.view.MenuItem p0);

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
