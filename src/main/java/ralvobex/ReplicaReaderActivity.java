/*
 * Connects an Android activity built on the reader SDK's BaseActivity to a managed .NET type, so
 * that all of its behaviour runs in managed handlers. Each lifecycle override and each SDK
 * listener callback passes its arguments unchanged to a private native method and returns that
 * method's result. The static block registers those natives with the Mono runtime when the class
 * is first initialized. The constructor then activates the managed peer for each new instance.
 * Because the activity implements the page-change, advert, tracking, popover-link and
 * edition-loaded listeners itself, the SDK can take it as any of those listeners.
 */
package ralvobex;

public class ReplicaReaderActivity
	extends com.sollario.readersdk.activity.BaseActivity
	implements
		mono.android.IGCUserPeer,
		com.sollario.readersdk.components.Listeners.PageChangeListener,
		com.sollario.readersdk.components.Listeners.ReaderAdvertInterface,
		com.sollario.readersdk.components.Listeners.TrackingListener,
		com.sollario.readersdk.components.Listeners.PopoverLinkInterface,
		com.sollario.readersdk.components.Listeners.EditionLoadedListener
{
	/**
	 * Holds one entry per native method, and each entry ends in a newline. An entry gives the
	 * native name, its JNI descriptor and the managed member that supplies its handler. Entries
	 * for interface methods add, after a further colon, the managed invoker type and its assembly.
	 * The trailing empty string only closes the concatenation, so the last entry still ends with a
	 * newline.
	 */
	public static final String __md_methods;
	// Registers the managed handlers behind the native methods below.
	static {
		// The field must be assigned before the register call below reads it, which is why both
		// sit in this order in the same static block.
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"n_onSaveInstanceState:(Landroid/os/Bundle;)V:GetOnSaveInstanceState_Landroid_os_Bundle_Handler\n" +
			"n_onResume:()V:GetOnResumeHandler\n" +
			"n_onPause:()V:GetOnPauseHandler\n" +
			"n_onBackPressed:()V:GetOnBackPressedHandler\n" +
			"n_onDestroy:()V:GetOnDestroyHandler\n" +
			"n_pageChangedTo:(ILcom/sollario/readersdk/components/objects/ReaderAdvert;)V:GetPageChangedTo_ILcom_sollario_readersdk_components_objects_ReaderAdvert_Handler:Com.Sollario.Readersdk.Components.Listeners/IPageChangeListenerInvoker, SollaRioCoreLibrary\n" +
			"n_getAdverts:()[Lcom/sollario/readersdk/components/objects/ReaderAdvert;:GetGetAdvertsHandler:Com.Sollario.Readersdk.Components.Listeners/IReaderAdvertInterfaceInvoker, SollaRioCoreLibrary\n" +
			"n_downloadEdition:(Lcom/sollario/readersdk/components/objects/EditionStub;)V:GetDownloadEdition_Lcom_sollario_readersdk_components_objects_EditionStub_Handler:Com.Sollario.Readersdk.Components.Listeners/ITrackingListenerInvoker, SollaRioCoreLibrary\n" +
			"n_downloadPage:(Lcom/sollario/readersdk/components/objects/SavedReaderPage;)V:GetDownloadPage_Lcom_sollario_readersdk_components_objects_SavedReaderPage_Handler:Com.Sollario.Readersdk.Components.Listeners/ITrackingListenerInvoker, SollaRioCoreLibrary\n" +
			"n_editionDownloaded:(Lcom/sollario/readersdk/components/objects/EditionStub;)V:GetEditionDownloaded_Lcom_sollario_readersdk_components_objects_EditionStub_Handler:Com.Sollario.Readersdk.Components.Listeners/ITrackingListenerInvoker, SollaRioCoreLibrary\n" +
			"n_openArchive:()V:GetOpenArchiveHandler:Com.Sollario.Readersdk.Components.Listeners/ITrackingListenerInvoker, SollaRioCoreLibrary\n" +
			"n_openPagesBrowser:()V:GetOpenPagesBrowserHandler:Com.Sollario.Readersdk.Components.Listeners/ITrackingListenerInvoker, SollaRioCoreLibrary\n" +
			"n_openSavedContent:()V:GetOpenSavedContentHandler:Com.Sollario.Readersdk.Components.Listeners/ITrackingListenerInvoker, SollaRioCoreLibrary\n" +
			"n_openSearch:()V:GetOpenSearchHandler:Com.Sollario.Readersdk.Components.Listeners/ITrackingListenerInvoker, SollaRioCoreLibrary\n" +
			"n_search:(Lcom/sollario/readersdk/components/objects/EditionStub;Ljava/lang/String;Z)V:GetSearch_Lcom_sollario_readersdk_components_objects_EditionStub_Ljava_lang_String_ZHandler:Com.Sollario.Readersdk.Components.Listeners/ITrackingListenerInvoker, SollaRioCoreLibrary\n" +
			"n_share:(Lcom/sollario/readersdk/components/objects/EditionStub;Ljava/lang/String;)V:GetShare_Lcom_sollario_readersdk_components_objects_EditionStub_Ljava_lang_String_Handler:Com.Sollario.Readersdk.Components.Listeners/ITrackingListenerInvoker, SollaRioCoreLibrary\n" +
			"n_shareArticle:(Lcom/sollario/readersdk/components/objects/EditionStub;Lcom/sollario/readersdk/components/objects/Popover;)V:GetShareArticle_Lcom_sollario_readersdk_components_objects_EditionStub_Lcom_sollario_readersdk_components_objects_Popover_Handler:Com.Sollario.Readersdk.Components.Listeners/ITrackingListenerInvoker, SollaRioCoreLibrary\n" +
			"n_trackArticlePopoverClosed:(Lcom/sollario/readersdk/components/objects/Popover;Lcom/sollario/readersdk/components/objects/InfinityReaderSection;)V:GetTrackArticlePopoverClosed_Lcom_sollario_readersdk_components_objects_Popover_Lcom_sollario_readersdk_components_objects_InfinityReaderSection_Handler:Com.Sollario.Readersdk.Components.Listeners/ITrackingListenerInvoker, SollaRioCoreLibrary\n" +
			"n_trackArticlePopoverOpened:(Lcom/sollario/readersdk/components/objects/Popover;Lcom/sollario/readersdk/components/objects/InfinityReaderSection;)V:GetTrackArticlePopoverOpened_Lcom_sollario_readersdk_components_objects_Popover_Lcom_sollario_readersdk_components_objects_InfinityReaderSection_Handler:Com.Sollario.Readersdk.Components.Listeners/ITrackingListenerInvoker, SollaRioCoreLibrary\n" +
			"n_trackArticleTextSizeChange:(Lcom/sollario/readersdk/components/objects/EditionStub;Lcom/sollario/readersdk/components/objects/Popover;Z)V:GetTrackArticleTextSizeChange_Lcom_sollario_readersdk_components_objects_EditionStub_Lcom_sollario_readersdk_components_objects_Popover_ZHandler:Com.Sollario.Readersdk.Components.Listeners/ITrackingListenerInvoker, SollaRioCoreLibrary\n" +
			"n_trackCloseEdition:(Lcom/sollario/readersdk/components/objects/EditionStub;)V:GetTrackCloseEdition_Lcom_sollario_readersdk_components_objects_EditionStub_Handler:Com.Sollario.Readersdk.Components.Listeners/ITrackingListenerInvoker, SollaRioCoreLibrary\n" +
			"n_trackExternalLink:(Lcom/sollario/readersdk/components/objects/EditionStub;ILjava/lang/String;)V:GetTrackExternalLink_Lcom_sollario_readersdk_components_objects_EditionStub_ILjava_lang_String_Handler:Com.Sollario.Readersdk.Components.Listeners/ITrackingListenerInvoker, SollaRioCoreLibrary\n" +
			"n_trackLoadEdition:(Lcom/sollario/readersdk/components/objects/EditionStub;)V:GetTrackLoadEdition_Lcom_sollario_readersdk_components_objects_EditionStub_Handler:Com.Sollario.Readersdk.Components.Listeners/ITrackingListenerInvoker, SollaRioCoreLibrary\n" +
			"n_trackPageChange:(Lcom/sollario/readersdk/components/objects/EditionStub;Ljava/lang/String;)V:GetTrackPageChange_Lcom_sollario_readersdk_components_objects_EditionStub_Ljava_lang_String_Handler:Com.Sollario.Readersdk.Components.Listeners/ITrackingListenerInvoker, SollaRioCoreLibrary\n" +
			"n_trackScaleChange:(DDDDDLjava/util/ArrayList;)V:GetTrackScaleChange_DDDDDLjava_util_ArrayList_Handler:Com.Sollario.Readersdk.Components.Listeners/ITrackingListenerInvoker, SollaRioCoreLibrary\n" +
			"n_linkClicked:(Ljava/lang/String;)V:GetLinkClicked_Ljava_lang_String_Handler:Com.Sollario.Readersdk.Components.Listeners/IPopoverLinkInterfaceInvoker, SollaRioCoreLibrary\n" +
			"n_editionLoaded:(Lcom/sollario/readersdk/components/objects/EditionStub;)V:GetEditionLoaded_Lcom_sollario_readersdk_components_objects_EditionStub_Handler:Com.Sollario.Readersdk.Components.Listeners/IEditionLoadedListenerInvoker, SollaRioCoreLibrary\n" +
			"";
		// The first argument names the managed type as the qualified type name, a comma, then the
		// assembly name. The runtime pairs it with __md_methods to bind the n_ natives listed
		// there. This runs once, at class initialization, so the natives are bound before any
		// constructor or override can call them.
		mono.android.Runtime.register ("MH.MobileApps.PaperApp.Droid.Views.Activities.ReplicaReaderActivity, MH.MobileApps.PaperApp.Droid", ReplicaReaderActivity.class, __md_methods);
	}


	// Creates the managed peer of this instance.
	public ReplicaReaderActivity ()
	{
		super ();
		// The empty signature string and empty argument array select the managed parameterless
		// constructor, matching this Java constructor. The call ties this Java object to the new
		// managed instance.
		if (ReplicaReaderActivity.class == ReplicaReaderActivity.class)
			mono.android.TypeManager.Activate ("MH.MobileApps.PaperApp.Droid.Views.Activities.ReplicaReaderActivity, MH.MobileApps.PaperApp.Droid", "", this, new java.lang.Object[] {  });
	}


	/**
	 * On a fresh start Android passes a null Bundle, and on recreation it passes the state saved
	 * by onSaveInstanceState; either one is passed through unchanged. Nothing here calls
	 * super.onCreate, and Android throws SuperNotCalledException if the base onCreate never runs,
	 * so the managed handler has to make that call.
	 */
	@Override
	public void onCreate (android.os.Bundle p0)
	{
		n_onCreate (p0);
	}

	/**
	 * Has no Java body; its implementation comes from the handler named in the matching
	 * __md_methods entry. A call made without that registration fails with UnsatisfiedLinkError,
	 * and the same holds for every n_ native below.
	 */
	private native void n_onCreate (android.os.Bundle p0);


	/**
	 * Whatever the managed handler writes into this Bundle is what onCreate receives when Android
	 * recreates the activity.
	 */
	@Override
	public void onSaveInstanceState (android.os.Bundle p0)
	{
		n_onSaveInstanceState (p0);
	}

	private native void n_onSaveInstanceState (android.os.Bundle p0);


	/**
	 * Like onCreate, the onResume, onPause and onDestroy overrides skip the super call on the Java
	 * side. Android requires the base versions to run, so their managed handlers must call them.
	 */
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


	/**
	 * Nothing here calls the base onBackPressed, so the default back handling runs only if the
	 * managed handler invokes it.
	 */
	@Override
	public void onBackPressed ()
	{
		n_onBackPressed ();
	}

	private native void n_onBackPressed ();


	/**
	 * refList is not cleared here, so any references it holds remain until
	 * monodroidClearReferences runs.
	 */
	@Override
	public void onDestroy ()
	{
		n_onDestroy ();
	}

	private native void n_onDestroy ();


	/**
	 * PageChangeListener callback. The SDK reports the new page as an int together with a
	 * ReaderAdvert, and both reach the managed handler with no range or null checks on the Java
	 * side.
	 */
	@Override
	public void pageChangedTo (int p0, com.sollario.readersdk.components.objects.ReaderAdvert p1)
	{
		n_pageChangedTo (p0, p1);
	}

	private native void n_pageChangedTo (int p0, com.sollario.readersdk.components.objects.ReaderAdvert p1);


	/**
	 * ReaderAdvertInterface callback that the SDK calls to fetch adverts. The array comes straight
	 * from the managed handler, so a null or empty result goes back to the SDK as it is.
	 */
	@Override
	public com.sollario.readersdk.components.objects.ReaderAdvert[] getAdverts ()
	{
		return n_getAdverts ();
	}

	private native com.sollario.readersdk.components.objects.ReaderAdvert[] n_getAdverts ();


	/**
	 * From here down to trackScaleChange, the TrackingListener callbacks pass their SDK objects
	 * straight to the handler named in their __md_methods entry, which ends in the tracking
	 * invoker. None of them filters or replaces an argument on the Java side.
	 */
	@Override
	public void downloadEdition (com.sollario.readersdk.components.objects.EditionStub p0)
	{
		n_downloadEdition (p0);
	}

	private native void n_downloadEdition (com.sollario.readersdk.components.objects.EditionStub p0);


	@Override
	public void downloadPage (com.sollario.readersdk.components.objects.SavedReaderPage p0)
	{
		n_downloadPage (p0);
	}

	private native void n_downloadPage (com.sollario.readersdk.components.objects.SavedReaderPage p0);


	@Override
	public void editionDownloaded (com.sollario.readersdk.components.objects.EditionStub p0)
	{
		n_editionDownloaded (p0);
	}

	private native void n_editionDownloaded (com.sollario.readersdk.components.objects.EditionStub p0);


	@Override
	public void openArchive ()
	{
		n_openArchive ();
	}

	private native void n_openArchive ();


	@Override
	public void openPagesBrowser ()
	{
		n_openPagesBrowser ();
	}

	private native void n_openPagesBrowser ();


	@Override
	public void openSavedContent ()
	{
		n_openSavedContent ();
	}

	private native void n_openSavedContent ();


	@Override
	public void openSearch ()
	{
		n_openSearch ();
	}

	private native void n_openSearch ();


	/**
	 * The edition, the query text and the boolean keep their order all the way to the native. Its
	 * registered descriptor (EditionStub, String, Z) must match this parameter list exactly, so
	 * any change here needs the same change in __md_methods.
	 */
	@Override
	public void search (com.sollario.readersdk.components.objects.EditionStub p0, java.lang.String p1, boolean p2)
	{
		n_search (p0, p1, p2);
	}

	private native void n_search (com.sollario.readersdk.components.objects.EditionStub p0, java.lang.String p1, boolean p2);


	@Override
	public void share (com.sollario.readersdk.components.objects.EditionStub p0, java.lang.String p1)
	{
		n_share (p0, p1);
	}

	private native void n_share (com.sollario.readersdk.components.objects.EditionStub p0, java.lang.String p1);


	@Override
	public void shareArticle (com.sollario.readersdk.components.objects.EditionStub p0, com.sollario.readersdk.components.objects.Popover p1)
	{
		n_shareArticle (p0, p1);
	}

	private native void n_shareArticle (com.sollario.readersdk.components.objects.EditionStub p0, com.sollario.readersdk.components.objects.Popover p1);


	@Override
	public void trackArticlePopoverClosed (com.sollario.readersdk.components.objects.Popover p0, com.sollario.readersdk.components.objects.InfinityReaderSection p1)
	{
		n_trackArticlePopoverClosed (p0, p1);
	}

	private native void n_trackArticlePopoverClosed (com.sollario.readersdk.components.objects.Popover p0, com.sollario.readersdk.components.objects.InfinityReaderSection p1);


	@Override
	public void trackArticlePopoverOpened (com.sollario.readersdk.components.objects.Popover p0, com.sollario.readersdk.components.objects.InfinityReaderSection p1)
	{
		n_trackArticlePopoverOpened (p0, p1);
	}

	private native void n_trackArticlePopoverOpened (com.sollario.readersdk.components.objects.Popover p0, com.sollario.readersdk.components.objects.InfinityReaderSection p1);


	@Override
	public void trackArticleTextSizeChange (com.sollario.readersdk.components.objects.EditionStub p0, com.sollario.readersdk.components.objects.Popover p1, boolean p2)
	{
		n_trackArticleTextSizeChange (p0, p1, p2);
	}

	private native void n_trackArticleTextSizeChange (com.sollario.readersdk.components.objects.EditionStub p0, com.sollario.readersdk.components.objects.Popover p1, boolean p2);


	@Override
	public void trackCloseEdition (com.sollario.readersdk.components.objects.EditionStub p0)
	{
		n_trackCloseEdition (p0);
	}

	private native void n_trackCloseEdition (com.sollario.readersdk.components.objects.EditionStub p0);


	@Override
	public void trackExternalLink (com.sollario.readersdk.components.objects.EditionStub p0, int p1, java.lang.String p2)
	{
		n_trackExternalLink (p0, p1, p2);
	}

	private native void n_trackExternalLink (com.sollario.readersdk.components.objects.EditionStub p0, int p1, java.lang.String p2);


	@Override
	public void trackLoadEdition (com.sollario.readersdk.components.objects.EditionStub p0)
	{
		n_trackLoadEdition (p0);
	}

	private native void n_trackLoadEdition (com.sollario.readersdk.components.objects.EditionStub p0);


	@Override
	public void trackPageChange (com.sollario.readersdk.components.objects.EditionStub p0, java.lang.String p1)
	{
		n_trackPageChange (p0, p1);
	}

	private native void n_trackPageChange (com.sollario.readersdk.components.objects.EditionStub p0, java.lang.String p1);


	/**
	 * The five doubles and the raw ArrayList match the DDDDD and java/util/ArrayList parts of the
	 * registered descriptor. The element type of the list is not checked on the Java side.
	 */
	@Override
	public void trackScaleChange (double p0, double p1, double p2, double p3, double p4, java.util.ArrayList p5)
	{
		n_trackScaleChange (p0, p1, p2, p3, p4, p5);
	}

	private native void n_trackScaleChange (double p0, double p1, double p2, double p3, double p4, java.util.ArrayList p5);


	/**
	 * PopoverLinkInterface callback. The link string reaches the managed handler unchanged, and
	 * whatever the link leads to is decided there.
	 */
	@Override
	public void linkClicked (java.lang.String p0)
	{
		n_linkClicked (p0);
	}

	private native void n_linkClicked (java.lang.String p0);


	/**
	 * EditionLoadedListener callback. It is separate from trackLoadEdition, which belongs to
	 * TrackingListener and has its own handler entry.
	 */
	@Override
	public void editionLoaded (com.sollario.readersdk.components.objects.EditionStub p0)
	{
		n_editionLoaded (p0);
	}

	private native void n_editionLoaded (com.sollario.readersdk.components.objects.EditionStub p0);

	/**
	 * Holds objects that the managed side wants kept reachable from this Java peer. It stays null
	 * until the first monodroidAddReference call.
	 */
	private java.util.ArrayList refList;
	/**
	 * Appends without checking for duplicates or null. An object added twice is therefore held
	 * twice until the list is cleared.
	 */
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Drops every held reference but keeps the list itself, so later adds reuse it. A call made
	 * before any add does nothing.
	 */
	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
