/*
 * Holds the shape type ShapeDetector chose, with the rotation angle and the template offset it
 * found.
 */
package com.instabug.library.view.annotation.recognition;

public class DetectionResult {
	public ShapeType type;
	final ShapeDetector detector;

	public int angle;
	public float offset;

	public DetectionResult(ShapeDetector detector) {
		this.detector = detector;
	}
}
