/*
 * Holds the url normalizer used to build cache keys, and a blocking GET that turns every failure
 * into a DownloaderException.
 */
package com.sollario.httputils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

public class PS_HttpUtils {

	/** Scheme and host in lower case, default port, fragment and dot segments dropped: equivalent urls give one string. */
	public static String normalizeUrl(String url) {
		try {
			URI uri = new URI(url.trim()).normalize();
			String scheme = uri.getScheme() == null ? null : uri.getScheme().toLowerCase();
			String host = uri.getHost() == null ? null : uri.getHost().toLowerCase();
			int port = uri.getPort();
			if (("http".equals(scheme) && port == 80) || ("https".equals(scheme) && port == 443))
				port = -1;
			// The query is appended in its raw, still-escaped form, so the constructor does not
			// quote it a second time.
			return new URI(scheme, uri.getRawUserInfo() == null ? null : uri.getUserInfo(), host, port, uri.getPath(), null, null).toString()
					+ (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
		} catch (Exception e) {
			// A url the URI parser rejects is used unchanged as its own key; a null url gives
			// null.
			return url;
		}
	}

	/** GET of the url; the body as UTF-8 text. Throws DownloaderException with the HTTP status when it is not 2xx. */
	static String get(String url) throws DownloaderException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Waits 20 s to connect and 30 s for each read; a timeout is an IOException and so
			// ends up as IOEXCEPTION.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(30000);
			int status = conn.getResponseCode();
			// A status outside 200 to 299, for example 404, is thrown with that status in
			// httpStatus, and the body is not read.
			if (status < 200 || status > 299)
				throw new DownloaderException(DownloaderException.ERROR.EXCEPTION, new IOException("HTTP " + status + " for " + url), status);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0)
				out.write(buf, 0, len);
			in.close();
			return out.toString("UTF-8");
		} catch (DownloaderException e) {
			// Rethrown as is, so the catch-all below does not wrap it again and lose the status.
			throw e;
		} catch (IOException e) {
			throw new DownloaderException(DownloaderException.ERROR.IOEXCEPTION, e, 0);
		} catch (Exception e) {
			throw new DownloaderException(DownloaderException.ERROR.EXCEPTION, e, 0);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
