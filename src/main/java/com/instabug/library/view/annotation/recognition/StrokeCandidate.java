/*
 * Holds the features of one template placement against a stroke. compareTo orders candidates by
 * grayCount alone, so Collections.max picks the placement with the most stroke-over-template
 * pixels, not the highest score. getSide returns TOP on a tie.
 */
package com.instabug.library.view.annotation.recognition;

public class StrokeCandidate implements Comparable {
	int angle;
	float offset;
	float overlapRatio;
	float emptyRatio;
	float score;
	int grayCount;
	float averageScore;

	int leftPixels;
	int topPixels;
	int rightPixels;
	int bottomPixels;

	float pathLength;

	public int compareByGrayCount(StrokeCandidate other) {
		if (other.grayCount > grayCount) return -1;
		if (other.grayCount < grayCount) return 1;

		return 0;
	}

	public Side getSide() {
		return this.bottomPixels > this.topPixels ? Side.BOTTOM : Side.TOP;
	}

	@Override
	public int compareTo(Object o) {
		return compareByGrayCount((StrokeCandidate) o);
	}
}
