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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfViewRenderTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/** Opening a document fires onDocumentLoaded, and the page's pixels (rendered by PDFBox) reach the view. */
	@Test
	public void openAndDraw() throws Exception {
		PDFViewCtrl ctrl = PdfTestDocs.show();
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
		for (int y = 0; y < 400; y += 2)
			for (int x = 0; x < 300; x += 2) {
				int c = bmp.getPixel(x, y);
				if (Color.red(c) < 80 && Color.green(c) < 80 && Color.blue(c) < 80) dark++;
				if (c == Color.WHITE) white++;
			}
		assertTrue("page paper drawn: " + white, white > 10000);
		assertTrue("page text drawn: " + dark, dark > 100);
	}
}
