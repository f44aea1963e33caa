package com.sollario.utilities;

import android.graphics.BitmapFactory;

public class ImageManipUtils {

	/** Largest power of two that keeps the decoded image at least reqWidth x reqHeight (0 = no limit). */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0)
			while ((options.outHeight / 2 / inSampleSize) >= reqHeight && (options.outWidth / 2 / inSampleSize) >= reqWidth)
				inSampleSize *= 2;
		return inSampleSize;
	}
}
