/*
 * Draws a normalized stroke and rotated shape templates onto 28 by 28 bitmaps and counts how their
 * pixels coincide. The constructor measures the stroke once, storing its length and pixel counts
 * per half, and every candidate copies these. findBestCandidate and findBestRotation draw each
 * template rotation, build one StrokeCandidate per placement, and return the candidate with the
 * largest grayCount. All drawing uses one shared paint, and each draw sets its color first.
 */
package com.instabug.library.view.annotation.recognition;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StrokeAnalyzer {
	private final Path path;
	private int leftPixels;
	private int rightPixels;
	private int topPixels;
	private int bottomPixels;
	private int totalPixels;
	private Paint paint;
	private float pathLength;

	public StrokeAnalyzer(Path path) {
		this.paint = new Paint();
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeWidth(2.0f);

		this.path = PathUtils.normalize(path);
		this.measureStroke(this.path);
	}

	private float averageScore(List<StrokeCandidate> candidates) {
		float sum = 0;

		for (StrokeCandidate item : candidates) {
			sum += item.score;
		}

		return sum / candidates.size();
	}

	/**
	 * Draws the template in opaque black, then the stroke in half-transparent white over it.
	 * Afterwards a pixel reads gray where the stroke covers the template, the white tint where the
	 * stroke lies outside the template, and black where the template is left uncovered.
	 */
	private StrokeCandidate computeFeatures(Path shape, Path stroke) {
		Bitmap b = Bitmap.createBitmap(28, 28, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);

		// Whole shape
		this.paint.setColor(0xff000000);
		c.drawPath(shape, paint);

		int[] pixels = new int[784];

		b.getPixels(pixels, 0, 28, 0, 0, 28, 28);

		int count = 0;
		for (int p : pixels) {
			if (p == 0xff000000) count++;
		}

		// Stroke
		this.paint.setColor(0x80ffffff);
		c.drawPath(stroke, paint);
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, 28, 28);

		StrokeCandidate candidate = new StrokeCandidate();

		int grayCount = 0;
		float strokeCount = 0;
		float backgroundCount = 0;

		for (int p : pixels) {
			if (p == 0xff808080) {
				grayCount++;
			} else if (p == 0x80ffffff) {
				strokeCount++;
			} else if (p == 0xff000000) {
				backgroundCount++;
			}
		}

		candidate.grayCount = grayCount;
		// overlapRatio is the stroke outside the template divided by all stroke pixels; emptyRatio
		// is the uncovered template divided by all template pixels. Example: template 100, gray
		// 60, uncovered 40, stroke 80 with 20 outside gives a score of (0.6 + 0.75 + 0.6) / 3 =
		// 0.65.
		candidate.overlapRatio = strokeCount / this.totalPixels;
		candidate.emptyRatio = backgroundCount / count;
		candidate.score = (1 - candidate.emptyRatio + 1 - candidate.overlapRatio + grayCount / (float) count) / 3;

		candidate.leftPixels = this.leftPixels;
		candidate.topPixels = this.topPixels;
		candidate.rightPixels = this.rightPixels;
		candidate.bottomPixels = this.bottomPixels;

		candidate.pathLength = this.pathLength;

		return candidate;
	}

	/**
	 * Builds one candidate for each template and each angle from iStart * step up to (iEnd - 1) *
	 * step.
	 */
	private List<StrokeCandidate> collectCandidates(ShapeType type, int iStart, int iEnd, int step) {
		List<StrokeCandidate> candidates = new ArrayList<>();
		List<ShapeTemplate> templates = ShapeTemplates.getTemplates(type);

		for (ShapeTemplate template : templates) {
			for (int iAngle = iStart; iAngle < iEnd; iAngle++) {

				int angle = iAngle * step;
				Path temp = PathUtils.rotate(template.path, angle);

				StrokeCandidate c = computeFeatures(temp, this.path);
				c.angle = angle;
				c.offset = template.offset;

				candidates.add(c);

				if (type == ShapeType.OVAL && template.offset == 0) break;
			}
		}

		return candidates;
	}

	private void measureStroke(Path path) {
		PathMeasure pm = new PathMeasure(path, false);

		this.pathLength = pm.getLength();

		Bitmap b = Bitmap.createBitmap(28, 28, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);

		this.paint.setColor(0xffff0000);
		c.drawPath(path, paint);

		int[] pixels = new int[784];

		b.getPixels(pixels, 0, 28, 0, 0, 28, 28);

		for (int i = 0; i < pixels.length; i++) {
			if (pixels[i] == 0xffff0000) {
				this.totalPixels++;

				// The first 392 indices are rows 0 to 13, the top half. A column below 14 is in
				// the left half.
				if (i < pixels.length / 2) this.topPixels++;
				else this.bottomPixels++;

				if (i % 28 < 14) this.leftPixels++;
				else this.rightPixels++;
			}
		}
	}

	private List<StrokeCandidate> sampleCircle(Path path) {
		Path arrow = ShapeTemplates.createArrowPath();

		List<StrokeCandidate> list = new ArrayList<>();

		// Takes 36 arrow samples at 0, 10, …, 350 degrees, so the sample with angle a sits at
		// index a / 10.
		for (int i = 0; i < 360 / 10; i++) {
			int angle = i * 10;
			Path rotated = PathUtils.rotate(arrow, angle);

			StrokeCandidate c = computeFeatures(rotated, path);
			c.angle = angle;

			list.add(c);
		}

		return list;
	}

	public StrokeCandidate findBestRotation() {
		List<StrokeCandidate> candidates = sampleCircle(this.path);

		StrokeCandidate best = Collections.max(candidates); // Choose candidate with most hits

		// Keeps a near-horizontal best match, or one whose half with more pixels agrees with its
		// angle. Otherwise it takes the sample 180 degrees away: a best angle of 90 with getSide
		// TOP gives index 270 / 10 = 27, the 270-degree sample.
		if (!(best.angle >= 0 && best.angle <= 20 ||
				best.angle <= 360 && best.angle >= 340 ||
				best.angle >= 160 && best.angle <= 200 ||
				best.angle > 180 && best.getSide() == Side.TOP ||
				best.angle < 180 && best.getSide() == Side.BOTTOM)) {
			int index = best.angle < 180 ? best.angle + 180 : best.angle - 180;
			index /= 10; // Samples are 10 degrees apart

			best = candidates.get(index);
			best.averageScore = averageScore(candidates);
		}

		return best;
	}

	public StrokeCandidate findBestCandidate(ShapeType type) {
		// Angles 0 to 170 in 10-degree steps are tried for each template.
		List<StrokeCandidate> candidates = collectCandidates(type, 0, 360 / 20, 10);

		StrokeCandidate best = Collections.max(candidates); // Choose candidate with most hits

		best.averageScore = averageScore(candidates);

		return best;
	}
}
