/*
 * Peer for an intent service whose work is done in managed code: onHandleIntent passes each
 * delivered intent straight to the native method registered below. The base class is the Mono
 * runtime's IntentService rather than Android's directly.
 */
package ralmelix;

public class PublicationMaintenanceIntentService
	extends mono.android.app.IntentService
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onHandleIntent:(Landroid/content/Intent;)V:GetOnHandleIntent_Landroid_content_Intent_Handler\n" +
			"";
		mono.android.Runtime.register ("MH.MobileApps.PaperApp.Droid.Services.PublicationMaintenanceIntentService, MH.MobileApps.PaperApp.Droid", PublicationMaintenanceIntentService.class, __md_methods);
	}


	public PublicationMaintenanceIntentService ()
	{
		super ();
		if (PublicationMaintenanceIntentService.class == PublicationMaintenanceIntentService.class) {
			mono.android.TypeManager.Activate ("MH.MobileApps.PaperApp.Droid.Services.PublicationMaintenanceIntentService, MH.MobileApps.PaperApp.Droid", "", this, new java.lang.Object[] {  });
		}
	}


	/**
	 * The intent is forwarded unchanged. Nothing is returned, so any result has to be reported by
	 * the managed handler itself.
	 */
	@Override
	public void onHandleIntent (android.content.Intent intent)
	{
		n_onHandleIntent (intent);
	}

	private native void n_onHandleIntent (android.content.Intent intent);

	/**
	 * Runtime references, made on the first add and kept until cleared.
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
