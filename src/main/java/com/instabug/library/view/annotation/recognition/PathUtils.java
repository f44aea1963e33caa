package com.instabug.library.view.annotation.recognition;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Moves strokes onto the 28x28 grid the templates are drawn on.
 */
public class PathUtils {
	/**
	 * Scales the path evenly so its longer side spans 28 units and centres it on the grid.
	 */
	public static Path normalize(Path path) {
		RectF bounds = new RectF();
		path.computeBounds(bounds, true);
		float scale = 28f / Math.max(1f, Math.max(bounds.width(), bounds.height()));
		Matrix matrix = new Matrix();
		matrix.setTranslate(-bounds.centerX(), -bounds.centerY());
		matrix.postScale(scale, scale);
		matrix.postTranslate(14f, 14f);
		Path normalized = new Path();
		path.transform(matrix, normalized);
		return normalized;
	}

	/**
	 * A copy of the path turned by the given degrees about the grid centre (14, 14).
	 */
	public static Path rotate(Path path, int degrees) {
		Matrix matrix = new Matrix();
		matrix.setRotate(degrees, 14f, 14f);
		Path rotated = new Path();
		path.transform(matrix, rotated);
		return rotated;
	}
}
