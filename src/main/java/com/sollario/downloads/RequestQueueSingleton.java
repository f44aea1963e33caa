package com.sollario.downloads;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.sollario.utilities.Consts;

public class RequestQueueSingleton {

    protected static final String TAG = RequestQueueSingleton.class.getSimpleName();
    public static String DEVICE_TYPE = "androidPhone";

    protected RequestQueue mRequestQueue;
    protected static RequestQueueSingleton mInstance;

    private RequestQueueSingleton(){}
    public static synchronized RequestQueueSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new RequestQueueSingleton();
        }
        return mInstance;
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
