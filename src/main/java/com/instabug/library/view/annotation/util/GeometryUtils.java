package com.instabug.library.view.annotation.util;

import android.graphics.PointF;

public class GeometryUtils {
	/**
	 * The direction, in degrees, of the point (x1, y1) seen from (x2, y2); 0 points along +x.
	 */
	public static float angleBetween(float x1, float y1, float x2, float y2) {
		return (float) Math.toDegrees(Math.atan2(y1 - y2, x1 - x2));
	}

	/**
	 * The point at the given distance from origin in the given direction (degrees).
	 */
	public static PointF pointAt(float distance, float degrees, PointF origin) {
		double rad = Math.toRadians(degrees);
		return new PointF(origin.x + (float) (distance * Math.cos(rad)), origin.y + (float) (distance * Math.sin(rad)));
	}
}
