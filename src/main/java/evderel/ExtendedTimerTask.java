/*
 * Lets a java.util.Timer schedule work whose body lives in managed code: run only forwards to the
 * native method bound by the registration below.
 */
package evderel;

public class ExtendedTimerTask
	extends java.util.TimerTask
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_run:()V:GetRunHandler\n" +
			"";
		mono.android.Runtime.register ("MH.MobileApps.PaperApp.Droid.Views.Utilities.ExtendedTimerTask, MH.MobileApps.PaperApp.Droid", ExtendedTimerTask.class, __md_methods);
	}


	public ExtendedTimerTask ()
	{
		super ();
		if (ExtendedTimerTask.class == ExtendedTimerTask.class) {
			mono.android.TypeManager.Activate ("MH.MobileApps.PaperApp.Droid.Views.Utilities.ExtendedTimerTask, MH.MobileApps.PaperApp.Droid", "", this, new java.lang.Object[] {  });
		}
	}


	/**
	 * Invoked by the scheduling Timer on its own thread, not the UI thread, each time the task is
	 * due.
	 */
	@Override
	public void run ()
	{
		n_run ();
	}

	private native void n_run ();

	/**
	 * Created on the first add for runtime-supplied references; clearing leaves an empty list.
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
