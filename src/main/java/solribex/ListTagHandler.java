/*
 * Supplies an Html.TagHandler that forwards each tag the HTML parser reports to a managed handler
 * registered with the Mono runtime. Android's HTML conversion calls handleTag for tags it does not
 * handle itself, once when the tag opens and once when it closes, so the managed side can edit the
 * text being built at each point. A second constructor passes an int to the managed constructor.
 */
package solribex;

public class ListTagHandler
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		android.text.Html.TagHandler
{
/** @hide */
	public static final String __md_methods;
	static {
		// The entry names an interface invoker from the Mono.Android assembly, because handleTag
		// comes from the Html.TagHandler interface.
		__md_methods = 
			"n_handleTag:(ZLjava/lang/String;Landroid/text/Editable;Lorg/xml/sax/XMLReader;)V:GetHandleTag_ZLjava_lang_String_Landroid_text_Editable_Lorg_xml_sax_XMLReader_Handler:Android.Text.Html/ITagHandlerInvoker, Mono.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null\n" +
			"";
		mono.android.Runtime.register ("MH.MobileApps.Components.Android.ListTagHandler, MH.MobileApps.Components.Android", ListTagHandler.class, __md_methods);
	}


	public ListTagHandler ()
	{
		super ();
		if (ListTagHandler.class == ListTagHandler.class) {
			mono.android.TypeManager.Activate ("MH.MobileApps.Components.Android.ListTagHandler, MH.MobileApps.Components.Android", "", this, new java.lang.Object[] {  });
		}
	}


	public ListTagHandler (int value)
	{
		super ();
		if (ListTagHandler.class == ListTagHandler.class) {
			// The single int is boxed into the argument array and matched to the managed Int32
			// parameter named in the signature string.
			mono.android.TypeManager.Activate ("MH.MobileApps.Components.Android.ListTagHandler, MH.MobileApps.Components.Android", "System.Int32, mscorlib", this, new java.lang.Object[] { value });
		}
	}


	/**
	 * opening is true at the start tag and false at the end tag; output is the Editable built so
	 * far, so text appended there lands at the current position.
	 */
	@Override
	public void handleTag (boolean opening, java.lang.String tag, android.text.Editable output, org.xml.sax.XMLReader xmlReader)
	{
		n_handleTag (opening, tag, output, xmlReader);
	}

	private native void n_handleTag (boolean opening, java.lang.String tag, android.text.Editable output, org.xml.sax.XMLReader xmlReader);

	/**
	 * Runtime references, created on the first add.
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
