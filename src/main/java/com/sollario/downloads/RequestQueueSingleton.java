package com.sollario.downloads;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.sollario.utilities.Consts;

/**
 * The image/download library's name for the one request queue; its state lives in the reader SDK's
 * {@link com.sollario.readersdk.components.downloads.RequestQueueSingleton}, which extends this class.
 */
public class RequestQueueSingleton {

    protected static final String TAG = RequestQueueSingleton.class.getSimpleName();
    public static String DEVICE_TYPE = "androidPhone";

    protected RequestQueue mRequestQueue;
    protected static RequestQueueSingleton mInstance;

    protected RequestQueueSingleton(){}
    public static synchronized RequestQueueSingleton getInstance() {
        return com.sollario.readersdk.components.downloads.RequestQueueSingleton.getInstance();
    }

    public void addToRequestQueue(Request req) {
        if(mRequestQueue != null)
            mRequestQueue.add(req);
        else {
            if(Consts.isDebug)
                Log.e(TAG, "Cannot download anything! You haven't initalised the RequestQueue!!");
        }
    }

}
