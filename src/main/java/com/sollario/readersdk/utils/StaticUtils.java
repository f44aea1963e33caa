/*
 * Static helpers that share no state. The file helpers block the calling thread and close their
 * streams, and the screen checks read the current configuration.
 */
package com.sollario.readersdk.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

public class StaticUtils {

	/**
	 * The YouTube video id of a link: the "v" query parameter ("watch?v=abc&t=10" gives "abc"),
	 * else the last path segment, else the text after the last "=".
	 */
	public static String getYoutubeId(String url) {
		Uri uri = Uri.parse(url);
		// Opaque uris such as "mailto:" have no query to ask, so they go straight to the
		// fallbacks.
		String id = uri.isHierarchical() ? uri.getQueryParameter("v") : null;
		if (id == null)
			id = uri.getLastPathSegment();
		if (id == null) {
			String[] split = url.split("=");
			id = split[split.length - 1];
		}
		return id;
	}

	/** Lower-case hex MD5 of the string's UTF-8 bytes; used as the cache file name of a url. */
	public static String makeMd5(String in) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(in.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A missing ConnectivityManager or no active network counts as offline.
		return info != null && info.isConnected();
	}

	private static int screenSize(Context context) {
		// The mask keeps only the size bits of screenLayout, whose values rise from small to
		// xlarge, so the >= tests below work.
		return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	public static boolean isTablet(Context context) {
		return screenSize(context) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isPhone(Context context) {
		return !isTablet(context);
	}

	public static boolean isXLargeTablet(Context context) {
		return screenSize(context) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	public static boolean isSevenInch(Context context) {
		int sw = context.getResources().getConfiguration().smallestScreenWidthDp;
		// Example: a smallest width of 600 dp counts, while 720 dp does not.
		return sw >= 600 && sw < 720;
	}

	public static float getScreenDensityScale(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static String loadFileAsString(Context context, String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0)
				out.write(buf, 0, len);
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/** Largest power of two that keeps the decoded image at least reqWidth x reqHeight; also set on options. */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// outWidth and outHeight have to be filled in first, for example by a bounds-only decode.
		// Example: a 4000x3000 image with a requested 1000x750 gives halves of 2000x1500, which
		// allow 2 and then 4, and stop before 8, so the result is 4 and the image decodes to
		// 1000x750.
		int height = options.outHeight, width = options.outWidth, inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2, halfWidth = width / 2;
			// A requested size of 0 keeps the factor at 1.
			while (reqHeight > 0 && reqWidth > 0 && (halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth)
				inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		return inSampleSize;
	}

	public static void copy(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = null;
		try {
			// Overwrites dst. If dst cannot be opened, src is still closed in the finally block.
			out = new FileOutputStream(dst);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0)
				out.write(buf, 0, len);
		} finally {
			in.close();
			if (out != null)
				out.close();
		}
	}
}
