/*
 * Classifies a drawn Path as arrow, line, rectangle, oval or none. StrokeAnalyzer supplies the
 * best oval, arrow and rectangle placements, and this class compares their scores.
 */
package com.instabug.library.view.annotation.recognition;

import android.graphics.Path;

public class ShapeDetector {
	public DetectionResult detect(Path path) {
		DetectionResult result = new DetectionResult(this);

		StrokeAnalyzer analyzer = new StrokeAnalyzer(path);

		StrokeCandidate oval = analyzer.findBestCandidate(ShapeType.OVAL);
		StrokeCandidate arrow = analyzer.findBestRotation();
		StrokeCandidate rect = analyzer.findBestCandidate(ShapeType.RECT);

		// An arrow wins only with a strictly higher score than both others. On ties the rectangle
		// wins if it beats the oval, and otherwise the oval wins.
		if (arrow.score > rect.score && arrow.score > oval.score) {
            // Any winner becomes NONE when over half of the stroke falls outside the template or
            // over half of the template is left uncovered. An arrow also becomes NONE when the
            // normalized stroke is 100 or longer. In the NONE case angle and offset keep their
            // default of 0.
            if (arrow.overlapRatio > 0.5f
                    || arrow.emptyRatio > 0.5f
                    || arrow.pathLength >= 100) {
                result.type = ShapeType.NONE;
            } else {
                // A balanced stroke is a LINE: for example, top 20 and bottom 25 differ by 5,
                // under 10, and if left and right also differ by under 10, the result is LINE
                // rather than ARROW.
                result.type = Math.abs(arrow.topPixels - arrow.bottomPixels) < 10
                        && Math.abs(arrow.rightPixels - arrow.leftPixels) < 10
                        ? ShapeType.LINE
                        : ShapeType.ARROW;
                result.angle = arrow.angle;
            }
        } else if (rect.score > oval.score) {
			if (rect.overlapRatio > 0.5f || rect.emptyRatio > 0.5f) {
                result.type = ShapeType.NONE;
            } else {
                result.type = ShapeType.RECT;
                result.angle = rect.angle;
                result.offset = rect.offset;
            }
        } else  {
            if (oval.overlapRatio > 0.5f || oval.emptyRatio > 0.5f) {
                result.type = ShapeType.NONE;
            } else {
                result.type = ShapeType.OVAL;
                result.angle = oval.angle;
                result.offset = oval.offset;
            }
        }

		return result;
	}
}
