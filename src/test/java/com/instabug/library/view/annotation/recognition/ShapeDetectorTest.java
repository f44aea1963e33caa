/*
 * Runs ShapeDetector on hand-built paths and checks the recognised type, plus the angle and offset
 * where the shape has a direction. A straight line, a line with two barbs, a rectangle and an oval
 * should each be recognised, while a zigzag scribble yields NONE.
 */
package com.instabug.library.view.annotation.recognition;

import static org.junit.Assert.assertEquals;

import android.graphics.Path;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// Recognition draws onto real bitmaps, so it needs the native graphics.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeDetectorTest {
	private static DetectionResult detect(Path stroke) {
		return new ShapeDetector().detect(stroke);
	}

	@Test
	public void recognisesDrawnShapes() {
		Path line = new Path();
		line.moveTo(100, 300);
		line.lineTo(500, 300);
		assertEquals(ShapeType.LINE, detect(line).type);

		Path arrow = new Path();
		arrow.moveTo(100, 300);
		arrow.lineTo(500, 300);
		arrow.lineTo(350, 150);
		// Both barbs leave the tip at (500, 300) and run back left, one up and one down, so the
		// arrow points along +x and the expected angle is 0.
		arrow.moveTo(500, 300);
		arrow.lineTo(350, 450);
		DetectionResult arrowResult = detect(arrow);
		assertEquals(ShapeType.ARROW, arrowResult.type);
		assertEquals(0, arrowResult.angle);

		Path rect = new Path();
		// The box is 400 wide and 200 tall.
		rect.addRect(new RectF(100, 100, 500, 300), Path.Direction.CW);
		DetectionResult rectResult = detect(rect);
		assertEquals(ShapeType.RECT, rectResult.type);
		// a wide box is the tall template turned a quarter, inset by a quarter of the width
		assertEquals(90, rectResult.angle);
		assertEquals(0.25f, rectResult.offset, 0.001f);

		Path oval = new Path();
		oval.addOval(new RectF(100, 100, 500, 400), Path.Direction.CW);
		assertEquals(ShapeType.OVAL, detect(oval).type);
	}

	@Test
	public void scribbleIsNoShape() {
		Path scribble = new Path();
		scribble.moveTo(100, 100);
		// The twelve points alternate between x 100 and x 500, while y climbs by 30 per step plus
		// 0, 50 or 100 taken from i mod 3, giving a jagged stroke.
		for (int i = 0; i < 12; i++) scribble.lineTo(100 + (i % 2) * 400, 100 + i * 30 + (i % 3) * 50);
		assertEquals(ShapeType.NONE, detect(scribble).type);
	}
}
