/*
 * Writes two one-page PDFs with PDFBox, each 200 by 300 points with its own word in 20-point
 * Helvetica. Checks that PDFUtils.makeDoublePage joins them into a two-page spread file, reading
 * each page's text back.
 */
package com.sollario.readersdk.readertools;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PDFUtilsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private File page(String text) throws Exception {
		// The file is named after its text, so "Left" and "Right" each get their own file.
		File f = tmp.newFile(text + ".pdf");
		try (PDDocument d = new PDDocument()) {
			PDPage p = new PDPage(new PDRectangle(200, 300));
			d.addPage(p);
			try (PDPageContentStream cs = new PDPageContentStream(d, p)) {
				cs.beginText();
				cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 20);
				cs.newLineAtOffset(20, 150);
				cs.showText(text);
				cs.endText();
			}
			d.save(f);
		}
		return f;
	}

	/** Two one-page PDFs become one spread PDF; the reader passes the right page's file first. */
	@Test
	public void makeDoublePage() throws Exception {
		File out = new File(tmp.getRoot(), "spread.pdf");
		// Arguments are right page, left page, then output; the spread must put Left first and
		// Right second, and the call returns true.
		assertTrue(PDFUtils.makeDoublePage(page("Right").getPath(), page("Left").getPath(), out.getPath()));
		try (PDDocument d = Loader.loadPDF(out)) {
			assertEquals(2, d.getNumberOfPages());
			PDFTextStripper s = new PDFTextStripper();
			s.setStartPage(1);
			s.setEndPage(1);
			assertEquals("Left", s.getText(d).trim());
			s.setStartPage(2);
			s.setEndPage(2);
			assertEquals("Right", s.getText(d).trim());
			// The second page keeps its original 200-point width.
			assertEquals(200, d.getPage(1).getMediaBox().getWidth(), 0.01);
		}
	}
}
