/*
 * Robolectric tests with native graphics check that a generated PDF reaches the view as pixels and
 * as a thumbnail. openAndDraw draws the view into a 300x400 bitmap and counts white and dark
 * samples, while thumbnail checks the page number, size and content of the pixel array handed to
 * the thumbnail listener.
 */
package com.soldebex.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfViewRenderTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/** Opening a document fires onDocumentLoaded, and the page's pixels (rendered by PDFBox) reach the view. */
	@Test
	public void openAndDraw() throws Exception {
		PDFViewCtrl ctrl = PdfTestDocs.show();
		// One-element array so the lambda can set the flag.
		final boolean[] loaded = {false};
		ctrl.addDocumentLoadListener(() -> loaded[0] = true);
		ctrl.setDoc(new PDFDoc(PdfTestDocs.make(tmp.getRoot(), 3, null).getPath()));
		PdfTestDocs.layout(ctrl);
		assertTrue(loaded[0]);
		assertEquals(3, ctrl.getPageCount());
		assertEquals(1, ctrl.getCurrentPage());

		Bitmap bmp = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		ctrl.draw(new Canvas(bmp));
		int dark = 0, white = 0;
		// Sampling every second pixel gives 150 x 200 = 30000 samples; more than 10000 white ones
		// means at least a third show page paper.
		for (int y = 0; y < 400; y += 2)
			for (int x = 0; x < 300; x += 2) {
				int c = bmp.getPixel(x, y);
				// Dark means all three channels below 80.
				if (Color.red(c) < 80 && Color.green(c) < 80 && Color.blue(c) < 80) dark++;
				if (c == Color.WHITE) white++;
			}
		assertTrue("page paper drawn: " + white, white > 10000);
		assertTrue("page text drawn: " + dark, dark > 100);
	}

	/** getThumbAsync renders the page small and hands its pixels to the thumbnail listeners. */
	@Test
	public void thumbnail() throws Exception {
		PDFViewCtrl ctrl = PdfTestDocs.show();
		ctrl.setDoc(new PDFDoc(PdfTestDocs.make(tmp.getRoot(), 3, null).getPath()));
		PdfTestDocs.layout(ctrl);
		final List<Object[]> got = new ArrayList<>();
		ctrl.addThumbAsyncListener((page, data, w, h) -> got.add(new Object[]{page, data, w, h}));
		ctrl.getThumbAsync(2);
		// The thumbnail is delivered through the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, got.size());
		assertEquals(2, got.get(0)[0]);
		int w = (Integer) got.get(0)[2], h = (Integer) got.get(0)[3];
		// Narrower than the 300 px view and taller than wide, like a portrait page.
		assertTrue(w > 0 && w < 300 && h > w);
		int dark = 0;
		for (int c : (int[]) got.get(0)[1]) if (Color.red(c) < 80) dark++;
		assertTrue(dark > 20);
		// One int per pixel, w * h in all.
		assertEquals(w * h, ((int[]) got.get(0)[1]).length);
	}
}
