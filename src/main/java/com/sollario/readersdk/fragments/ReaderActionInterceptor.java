/*
 * Intercepts actions from the PDF viewer, once onActivityCreated has registered it. It always
 * returns true, so the viewer never runs them itself. Only URI actions are acted on. A URI
 * starting with "{" is parsed as JSON, and its "tracking" value, split on "_", picks a popover
 * ("mo") or an external link ("ll"). Any other URI opens in a browser. The popover starts with
 * request code 785, and the container's onActivityResult uses that to jump to the returned
 * "parentPage".
 */
package com.sollario.readersdk.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sollario.readersdk.R;
import com.sollario.readersdk.activity.FragmentHolderActivity;
import com.sollario.readersdk.fragments.subsections.popovers.Fragment_ReaderPopover;
import com.sollario.readersdk.utils.StaticUtils;
import com.soldebex.pdf.Action;
import com.soldebex.pdf.ActionParameter;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.utils.ActionUtils;
import com.soldebex.sdf.Obj;

import org.json.JSONObject;

/**
 * PDFNet Action Intercept callback. Used to intercept links and open them in app
 *
 */
class ReaderActionInterceptor implements ActionUtils.ActionInterceptCallback {

    final Fragment_ReaderContainer container; //==Fragment_ReaderContainer.this

    ReaderActionInterceptor(Fragment_ReaderContainer container) {
        this.container = container;
    }

    public boolean onInterceptExecuteAction(ActionParameter param, PDFViewCtrl pdfViewCtrl) {
        //Intercept link and open in a browser, or in a popover window
        if (param != null && pdfViewCtrl != null) {
            try {
                // With no page number the link is ignored. getPageNumber returns an empty string
                // when no reader exists, so links are dropped until the reader is up.
                String pageNumber = container.getPageNumber(container.readerFragment.mHorizontalPageNumber).split(" ")[0];

                if (TextUtils.isEmpty(pageNumber)) {
                    return true;
                }

                Action act = param.getAction();

                if (act != null) {
                    int type = act.getType();
                    if (type == Action.e_URI) {
                        // The link text is the URI entry of the action's dictionary. With no such
                        // entry, nothing happens.
                        Obj ob = act.getSDFObj().findObj("URI");

                        if (ob != null) {
                            String url = ob.getAsPDFText();

                            if (container.isAdded()) {
                                if (url.startsWith("{")) {
                                    JSONObject jobj = new JSONObject(url);

                                    String value = jobj.optString("tracking");
                                    // For example, "mo_12" splits into ["mo", "12"], and "12"
                                    // becomes the popover's "startingId". A value with no "_" has
                                    // length 1, skips both branches and ends in the final return.
                                    String[] values = value.split("_");
                                    //mo = popover
                                    if (values.length > 1) {
                                        if (values[0].equals("mo")) {
                                            Intent shareIntent = new Intent(container.getActivity(), FragmentHolderActivity.class);
                                            shareIntent.putExtra("loadThisFragment", Fragment_ReaderPopover.class.getName());
                                            shareIntent.putExtra("fragmentTitle", container.getString(R.string.reader_popover_close));
                                            shareIntent.putExtra("startingId", values[1]);
                                            shareIntent.putExtra("editionGuid", (Parcelable) container.mSelectedEdition);
                                            shareIntent.putExtra("removeBackArrow", true);
                                            // The path is built as files dir + "/pdfs/" +
                                            // publication guid + "/" + edition guid + "/".
                                            shareIntent.putExtra("cachePath", container.getActivity().getFilesDir().toString() + "/pdfs/" + container.mSelectedEdition.mPubGuid + "/" + container.mSelectedEdition.mEditionGuid +"/");

                                            // Tablets show the popover as a dialog. Phones get a
                                            // coloured action bar instead.
                                            if (StaticUtils.isTablet(container.getActivity())) {
                                                shareIntent.putExtra("isDialog", true);
                                            } else {
                                                shareIntent.putExtra("colouredActionBar", true);
                                            }
                                            container.startActivityForResult(shareIntent, 785);
                                        }

                                        // A separate if, not else-if, but values[0] can equal only
                                        // one of "mo" and "ll".
                                        if (values[0].equals("ll")) {
                                            url = jobj.optString("target");
                                            // Tracking sees the raw target, before any scheme is
                                            // added.
                                            container.trackExternalLink(url);

                                            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                                url = "https://" + url;
                                            }

                                            Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                                            container.startActivity(viewIntent);
                                        }

                                        return true;
                                    }
                                } else {
                                    // The same scheme rule applies to URIs that are not JSON.
                                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                        url = "https://" + url;
                                    }

                                    Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                                    container.startActivity(viewIntent);
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                // Bad JSON, or a VIEW intent no app can handle, ends here. The action is still
                // consumed.
                e.printStackTrace();
            }

        }

        // return true to indicate that you have consumed the action and do not want to execute it
        return true;
    }
}
