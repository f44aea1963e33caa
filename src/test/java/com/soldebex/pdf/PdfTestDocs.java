/*
 * Test helpers that build small PDFs with PDFBox and host a PDFViewCtrl in a Robolectric activity.
 * make writes a file into the given directory, encrypted when a user password is given. show
 * builds an activity, sets the control as its content at 300 by 400, and runs layout so callers
 * get a control that already has its size.
 */
package com.soldebex.pdf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/** Small PDFs made with PDFBox for the tests, and a control shown in an activity. */
final class PdfTestDocs {
	/** pages of 300 x 400 pt; page i shows "Page i" in large type and, on page 2, the word "needle". */
	static File make(File dir, int pages, String userPassword) throws IOException {
		// The name depends only on the page count and whether a password is set, so a repeat call
		// with the same arguments writes over the earlier file.
		File f = new File(dir, "doc" + pages + (userPassword == null ? "" : "-locked") + ".pdf");
		try (PDDocument d = new PDDocument()) {
			PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
			for (int i = 1; i <= pages; i++) {
				PDPage p = new PDPage(new PDRectangle(300, 400));
				d.addPage(p);
				// Each page gets its own content stream, and try-with-resources closes it before
				// the next page is added.
				try (PDPageContentStream cs = new PDPageContentStream(d, p)) {
					cs.beginText();
					cs.setFont(font, 48);
					// Text starts 30 pt from the left and 300 pt up from the bottom, because PDF
					// coordinates grow upward.
					cs.newLineAtOffset(30, 300);
					cs.showText("Page " + i);
					cs.endText();
					if (i == 2) {
						cs.beginText();
						cs.setFont(font, 24);
						cs.newLineAtOffset(30, 100);
						cs.showText("find the needle");
						cs.endText();
					}
				}
			}
			if (userPassword != null) {
				// The owner password is fixed, and a default AccessPermission grants every
				// permission.
				StandardProtectionPolicy pp = new StandardProtectionPolicy("owner", userPassword, new AccessPermission());
				pp.setEncryptionKeyLength(128);
				d.protect(pp);
			}
			// Protection is set before saving, and the save applies it when the file is written.
			d.save(f);
		}
		return f;
	}

	/** A control of 300 x 400 px in an activity, laid out. */
	static PDFViewCtrl show() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		PDFViewCtrl ctrl = new PDFViewCtrl(a, null);
		a.setContentView(ctrl, new FrameLayout.LayoutParams(300, 400));
		layout(ctrl);
		return ctrl;
	}

	static void layout(View v) {
		// Measuring and laying out by hand at exactly 300 by 400 gives the view its size without
		// waiting for the activity's own pass. Idling the main looper then runs anything that
		// layout posted.
		v.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 300, 400);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
