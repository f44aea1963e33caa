/*
 * Java peer that hands the Airship autopilot's ready callback to a managed .NET type through a
 * native method. The static block registers that method mapping with the Mono runtime when the
 * class loads.
 */
package MH;

public class AirshipAutoPilot extends com.urbanairship.Autopilot implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onAirshipReady:(Lcom/urbanairship/UAirship;)V:GetOnAirshipReady_Lcom_urbanairship_UAirship_Handler\n";
		mono.android.Runtime.register ("MH.MobileApps.PaperApp.Droid.Helpers.AirshipAutoPilot, MH.MobileApps.PaperApp.Droid", AirshipAutoPilot.class, __md_methods);
	}


	public AirshipAutoPilot ()
	{
		super ();
		// Activation runs only when the instance is exactly this class, not a subclass.
		if (getClass () == AirshipAutoPilot.class)
			mono.android.TypeManager.Activate ("MH.MobileApps.PaperApp.Droid.Helpers.AirshipAutoPilot, MH.MobileApps.PaperApp.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onAirshipReady (com.urbanairship.UAirship p0)
	{
		n_onAirshipReady (p0);
	}

	private native void n_onAirshipReady (com.urbanairship.UAirship p0);

	private java.util.ArrayList refList;
	/**
	 * Keeps objects reachable from Java until monodroidClearReferences empties the list, which is
	 * created on the first add.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
