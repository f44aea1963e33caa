/*
 * Fetches a URL through Volley and hands the caller a Cache.Entry for the response instead of the
 * body. parseNetworkResponse runs first, on Volley's worker thread, and stores the entry in
 * mCacheEntry with a 30-minute soft TTL and a one-week hard TTL. deliverResponse then passes that
 * stored entry and the URL to the success listener. Errors reach the failure listener together
 * with this request, and optional extra headers carry the feed version, device type and cookies.
 */
package com.sollario.downloads.cache;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.sollario.downloads.RequestQueueSingleton;
import com.sollario.utilities.Consts;

import java.util.HashMap;
import java.util.Map;

public class CacheEntryRequest extends Request {

	private String mUrl;
    private Priority mPriority;
    private CacheEntrySuccessListener mSuccess;
    private CacheEntryFailureListener mFailure;
    private boolean mAddHeaders;
    private String mCookies;
    /**
     * Written by parseNetworkResponse and read by deliverResponse, so it only holds a value once
     * parsing has run.
     */
    private Cache.Entry mCacheEntry;
    
    public CacheEntryRequest(int mMethod, String url, boolean addHeaders, String cookies, CacheEntrySuccessListener successListener, CacheEntryFailureListener errorListener) {
        super(mMethod, url, errorListener);
        // Nothing shown changes this, so every instance runs at NORMAL priority.
        this.mPriority = Priority.NORMAL;
        this.mUrl = url;
        this.mAddHeaders = addHeaders;
        this.mSuccess = successListener;
        this.mFailure = errorListener;
        this.mCookies = cookies;
    }
    
    /**
     * Convenience form for a GET with no cookies.
     */
    public CacheEntryRequest(String url, boolean addHeaders, CacheEntrySuccessListener successListener, CacheEntryFailureListener errorListener) {
    	this(Request.Method.GET, url, addHeaders, null, successListener, errorListener);
    }

	@Override
	public void deliverError(VolleyError error) {
		if(Consts.isDebug) {
            Log.e("Simon", "Error detected");
            error.printStackTrace();
        }
		// The failure listener gets this request as well as the URL, so callers can tell which
		// request failed; with no listener the error is dropped.
		if(mFailure != null)
        	mFailure.onErrorSFResponse(getUrl(), this, error);
	}

    @Override
    protected void deliverResponse(Object response) {
    	// Volley hands back the byte[] body given to Response.success; the overload below ignores
    	// it and delivers the stored cache entry.
    	deliverResponse((byte[]) response);
    }
    
    protected void deliverResponse(byte[] response) {
    	if(mSuccess != null)
        	mSuccess.onSuccess(mUrl, mCacheEntry);
    }

    @Override
    public Map getHeaders() throws AuthFailureError {
        // Without the flag, the base class's headers are used unchanged.
        if(!mAddHeaders)
            return super.getHeaders();

        // A new map is built on each call, and DEVICE_TYPE is a mutable static, so whatever value
        // it holds when Volley asks for headers is the one sent.
        Map<String, String> params = new HashMap<String, String>();
        params.put("feed-version", "3.0");
        params.put("Device-Type", RequestQueueSingleton.DEVICE_TYPE);
        // A null or empty cookie string leaves the header out entirely.
        if(!TextUtils.isEmpty(mCookies))
        	params.put("Cookies", mCookies);

        return params;
    }

    @Override
    public Priority getPriority() {
        return mPriority;
    }
    
    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        if(Consts.isDebug) {
            Log.e("Simon", "Network error");
            volleyError.printStackTrace();
        }
        // This only logs; the error passed on is whatever the base class returns.
        return super.parseNetworkError(volleyError);
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
    	// When the response headers yield a cache entry, mCacheEntry is the same object the
    	// response carries, so the TTL overrides below also apply to what Volley stores.
    	Response mResponse = Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    	mCacheEntry = mResponse.cacheEntry;
        // When parsing yields no entry, a fresh one is built from the raw body and headers for the
        // listener; it is not attached to mResponse.
        if (mCacheEntry == null) {
    	    mCacheEntry = new Cache.Entry();
    	    mCacheEntry.data = response.data;
    	    mCacheEntry.responseHeaders = response.headers;
    	    if(response.headers != null)
    	    	mCacheEntry.etag = response.headers.get("ETag");
        }
  	    // Both TTLs are absolute times. The soft TTL is 1000*60*30 = 1,800,000 ms after now and
  	    // the hard TTL is 1000*60*60*24*7 = 604,800,000 ms after now, and both replace any values
  	    // from the server's cache headers.
  	    mCacheEntry.softTtl = System.currentTimeMillis() + 1000 * 60 * 30; // 30mins
  	    mCacheEntry.ttl = System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 7; // 1 week
    	
        return mResponse;
    }

    /**
     * Extends Volley's ErrorListener so it can be passed to the superclass constructor;
     * deliverError sends errors through onErrorSFResponse instead.
     */
    public interface CacheEntryFailureListener extends Response.ErrorListener {
        public void onErrorSFResponse(String url, CacheEntryRequest sf, VolleyError error);
    }

    /**
     * Receives the request URL and the entry built in parseNetworkResponse.
     */
    public interface CacheEntrySuccessListener {
        public void onSuccess(String url, Cache.Entry entry);
    }

}
