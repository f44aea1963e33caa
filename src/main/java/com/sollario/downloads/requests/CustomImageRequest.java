/*
 * Volley image request whose parsing step builds a cache entry for the response and picks its
 * expiry from the original URL. It then reports the entry to an optional CacheListener under the
 * original URL and, when that differs, under the request URL. Callers set mOriginalUrl and
 * cacheListener on the public fields before the response is parsed.
 */
package com.sollario.downloads.requests;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageRequest;
import com.sollario.downloads.interfaces.Listeners.CacheListener;
import com.sollario.utilities.EncryptionUtils;

import javax.crypto.spec.IvParameterSpec;

public class CustomImageRequest extends ImageRequest {

    public String mFinalUrl;
    public String mOriginalUrl;

    public CacheListener cacheListener;

	public CustomImageRequest(String url, Listener<Bitmap> listener, int maxWidth, int maxHeight, Bitmap.Config decodeConfig, ErrorListener errorListener, byte[] decriptionKey) {
		super(url, listener, maxWidth, maxHeight, decodeConfig, errorListener);

        new IvParameterSpec(EncryptionUtils.hexStringToByteArray("00000000000000000000000000000000"));
	}

    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
        try {
            // The entry taken from the response headers is the one this response carries, so the
            // TTLs set below reach Volley's cache too; a fresh entry built when parsing yields
            // none reaches only the listener.
            Response<Bitmap> mResponse = Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
            Cache.Entry mCacheEntry = mResponse.cacheEntry;
            if (mCacheEntry == null) {
                mCacheEntry = new Cache.Entry();
                mCacheEntry.data = response.data;
                mCacheEntry.responseHeaders = response.headers;
                if (response.headers != null)
                    mCacheEntry.etag = response.headers.get("ETag");
            }

            // Set up TTL (Converted to ms) based on URLS for different expiry time periods
            mCacheEntry.softTtl = System.currentTimeMillis() +
                    (TextUtils.isEmpty(mOriginalUrl) ? 1000 * 60 * 60 * 24 * 7 :              // 1 week
                            mOriginalUrl.contains("get_image.aspx") ?
                                    (mOriginalUrl.contains("eid") ?
                                            1000 * 60 * 60 * 24          // 1 day
                                            : 1000 * 60 * 60 * 1)      // 1 hour
                                    : 1000 * 60 * 60 * 24 * 7);         // 1 week

            // Soft and hard expiry match, so the entry is only refreshed once it has fully
            // expired. For example, an original URL ".../get_image.aspx?eid=7" gives 1000*60*60*24
            // = 86,400,000 ms from now, and get_image.aspx without eid gives 3,600,000 ms. Any
            // other URL, or an empty one, gives 604,800,000 ms, which is one week.
            mCacheEntry.ttl = mCacheEntry.softTtl;

            if (cacheListener != null && mCacheEntry != null) {
                // The first report uses the original URL and is skipped when that is null or
                // empty.
                String url = mOriginalUrl;
                if (!TextUtils.isEmpty(url))
                    cacheListener.cacheEntry(mCacheEntry, url);

                url = getUrl();
                // The second report uses the request URL unless it equals the original URL
                // ignoring case, so one entry may be stored under two keys; an empty original URL
                // still causes this report.
                if (mOriginalUrl == null || (mOriginalUrl != null && !mOriginalUrl.equalsIgnoreCase(url))) {
                    cacheListener.cacheEntry(mCacheEntry, url);
                }
            }

            return mResponse;
        }catch (Exception e) {e.printStackTrace();}
        // Any exception during parsing is printed and null is returned.
        return null;
    }
}
