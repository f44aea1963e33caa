package com.instabug.library.view.annotation.recognition;

import android.graphics.Path;

/**
 * One template outline on the 28x28 grid, with its inset as a fraction of the width.
 */
public class ShapeTemplate {
	Path path = new Path();
	float offset;
}
