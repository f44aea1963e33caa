/*
 * Plain holder of public fields for one image load: URLs, placeholder settings, a colour tint, the
 * target ImageView and Volley response and error listeners. It has no behaviour of its own.
 */
package com.sollario.images.component;

import android.widget.ImageView;

import com.android.volley.Response;

public class ImageRequestStub {

    public String mOriginalUrl;
    public boolean mUsePlaceholder;
    public int mPlaceholderId;
    public String mUrl;
    public int mColourTint;
    public ImageView mBasicView;

    public Response.Listener responseListener;
    public Response.ErrorListener errorListener;

}
