/*
 * Implements the reader SDK's edition download listener, so the SDK's failure, completion and
 * progress callbacks reach a managed listener registered with the Mono runtime. The registration
 * entries carry a fourth field naming a managed interface invoker, because these methods come from
 * a Java interface rather than a superclass. A second constructor passes a string and a flag to
 * the managed constructor.
 */
package evderel;

public class SollaRioDownloadListener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.sollario.readersdk.components.Listeners.EditionDownloadListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// After the connector name, each entry adds the assembly-qualified invoker type used to
		// find that connector on the managed interface.
		__md_methods = 
			"n_editionDownloadFailed:(Lcom/sollario/httputils/DownloaderException;)V:GetEditionDownloadFailed_Lcom_sollario_httputils_DownloaderException_Handler:Com.Sollario.Readersdk.Components.Listeners/IEditionDownloadListenerInvoker, SollaRioCoreLibrary\n" +
			"n_editionDownloadFinished:()V:GetEditionDownloadFinishedHandler:Com.Sollario.Readersdk.Components.Listeners/IEditionDownloadListenerInvoker, SollaRioCoreLibrary\n" +
			"n_updateEditionProgress:(Ljava/lang/Integer;)V:GetUpdateEditionProgress_Ljava_lang_Integer_Handler:Com.Sollario.Readersdk.Components.Listeners/IEditionDownloadListenerInvoker, SollaRioCoreLibrary\n" +
			"";
		mono.android.Runtime.register ("MH.MobileApps.PaperApp.Droid.Views.Utilities.SollaRioDownloadListener, MH.MobileApps.PaperApp.Droid", SollaRioDownloadListener.class, __md_methods);
	}


	public SollaRioDownloadListener ()
	{
		super ();
		if (SollaRioDownloadListener.class == SollaRioDownloadListener.class) {
			mono.android.TypeManager.Activate ("MH.MobileApps.PaperApp.Droid.Views.Utilities.SollaRioDownloadListener, MH.MobileApps.PaperApp.Droid", "", this, new java.lang.Object[] {  });
		}
	}


	public SollaRioDownloadListener (java.lang.String value, boolean flag)
	{
		super ();
		if (SollaRioDownloadListener.class == SollaRioDownloadListener.class) {
			// The signature string lists the managed parameter types separated by a colon, in the
			// same order as the argument array; the boolean is boxed into that array.
			mono.android.TypeManager.Activate ("MH.MobileApps.PaperApp.Droid.Views.Utilities.SollaRioDownloadListener, MH.MobileApps.PaperApp.Droid", "System.String, mscorlib:System.Boolean, mscorlib", this, new java.lang.Object[] { value, flag });
		}
	}


	/**
	 * The SDK's DownloaderException is handed over as is, so the managed side decides how to
	 * report the failure.
	 */
	@Override
	public void editionDownloadFailed (com.sollario.httputils.DownloaderException exception)
	{
		n_editionDownloadFailed (exception);
	}

	private native void n_editionDownloadFailed (com.sollario.httputils.DownloaderException exception);


	@Override
	public void editionDownloadFinished ()
	{
		n_editionDownloadFinished ();
	}

	private native void n_editionDownloadFinished ();


	/**
	 * Progress arrives as a boxed Integer and is passed without unboxing, so a null value reaches
	 * the managed handler rather than failing here.
	 */
	@Override
	public void updateEditionProgress (java.lang.Integer progress)
	{
		n_updateEditionProgress (progress);
	}

	private native void n_updateEditionProgress (java.lang.Integer progress);

	/**
	 * List of runtime references, made on the first add; a clear empties it but keeps it.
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
