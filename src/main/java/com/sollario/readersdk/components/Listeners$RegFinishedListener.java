package com.sollario.readersdk.components;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface Listeners$RegFinishedListener {
    /**
     * Success delivers the JSON response, and failure delivers Volley's error.
     */
    void onFinished(JSONObject jsonObject);
    void onErrored(VolleyError error);
}
