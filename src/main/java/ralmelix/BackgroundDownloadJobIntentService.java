/*
 * Backs a JobIntentService whose queued work is handled in managed code. The framework calls
 * onHandleWork for each enqueued intent, and this class only forwards it to the native method
 * bound at registration.
 */
package ralmelix;

public class BackgroundDownloadJobIntentService
	extends android.support.v4.app.JobIntentService
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onHandleWork:(Landroid/content/Intent;)V:GetOnHandleWork_Landroid_content_Intent_Handler\n" +
			"";
		mono.android.Runtime.register ("MH.MobileApps.PaperApp.Droid.Services.BackgroundDownloadJobIntentService, MH.MobileApps.PaperApp.Droid", BackgroundDownloadJobIntentService.class, __md_methods);
	}


	public BackgroundDownloadJobIntentService ()
	{
		super ();
		if (BackgroundDownloadJobIntentService.class == BackgroundDownloadJobIntentService.class) {
			mono.android.TypeManager.Activate ("MH.MobileApps.PaperApp.Droid.Services.BackgroundDownloadJobIntentService, MH.MobileApps.PaperApp.Droid", "", this, new java.lang.Object[] {  });
		}
	}


	/**
	 * JobIntentService calls this on a background thread and counts the work as done once it
	 * returns, so anything the managed handler leaves running is not covered by the job.
	 */
	@Override
	public void onHandleWork (android.content.Intent intent)
	{
		n_onHandleWork (intent);
	}

	private native void n_onHandleWork (android.content.Intent intent);

	/**
	 * Runtime references, created on the first add and kept until cleared.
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
