/*
 * Builds the reference paths that StrokeAnalyzer draws on its 28 by 28 grid. The arrow path is
 * built fresh on each call. Twelve rectangle and twelve oval templates are cached in static lists
 * after the first request for each type. Each template is 28 tall and narrower than the one
 * before, and its offset records the left inset as a fraction of 28.
 */
package com.instabug.library.view.annotation.recognition;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.instabug.library.view.annotation.util.GeometryUtils;

import java.util.ArrayList;
import java.util.List;

public class ShapeTemplates {
	private static List<ShapeTemplate> ovalTemplates;
	private static List<ShapeTemplate> rectTemplates;

	public static Path createArrowPath() {
		// Arrow
		PointF arrowStart = new PointF(0, 14f);
		PointF arrowEnd = new PointF(28f, 14f);

		// The shaft runs horizontally across the middle row from x 0 to x 28. The two head strokes
		// are placed 9 units from the tip, at the shaft angle plus 225 and plus 135.
		float angle = GeometryUtils.angleBetween(arrowEnd.x, arrowEnd.y, arrowStart.x, arrowStart.y);

		PointF headStart = GeometryUtils.pointAt(9f, 225 + angle, arrowEnd);
		PointF headEnd = GeometryUtils.pointAt(9f, angle + 135, arrowEnd);

		Path arrow = new Path();
		arrow.moveTo(arrowStart.x, arrowStart.y);
		arrow.lineTo(arrowEnd.x, arrowEnd.y);

		// Starts a new contour, so the head is drawn as one stroke through the tip without joining
		// it to the shaft start.
		arrow.moveTo(headStart.x, headStart.y);
		arrow.lineTo(arrowEnd.x, arrowEnd.y);
		arrow.lineTo(headEnd.x, headEnd.y);

		return arrow;
	}

	public static List<ShapeTemplate> getTemplates(ShapeType type) {
		if (type == ShapeType.RECT) {
			if (rectTemplates != null) return rectTemplates;

			rectTemplates = new ArrayList<>();
		} else if (type == ShapeType.OVAL) {
			if (ovalTemplates != null) return ovalTemplates;

			ovalTemplates = new ArrayList<>();
		}

		RectF bounds = new RectF(0, 0, 28f, 28f);
		ShapeTemplate template;

		int nX = 12;
		// Each template is one pixel narrower on both sides than the previous one
		for (int i = 0; i < nX; i++) {
			template = new ShapeTemplate();

			// The bounds are shrunk before drawing, so widths run from 26 (1 to 27) down to 4 (12
			// to 16).
			bounds.left += 1;
			bounds.right -= 1;

			if (type == ShapeType.RECT) {
				template.path.addRect(bounds, Path.Direction.CW);
				rectTemplates.add(template);
			} else if (type == ShapeType.OVAL) {
				template.path.addOval(bounds, Path.Direction.CW);
				ovalTemplates.add(template);
			}

			// Example: the fifth template has left 5, so its offset is 5 / 28, about 0.18.
			template.offset = bounds.left / 28f;
		}

		if (type == ShapeType.RECT) return rectTemplates;
		else if (type == ShapeType.OVAL) return ovalTemplates;

		// Reached for any type other than RECT or OVAL; the loop then stored nothing.
		return null;
	}
}
