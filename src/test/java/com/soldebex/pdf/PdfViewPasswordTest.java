/*
 * Robolectric tests open a password-protected generated PDF in a PDFViewCtrl and answer the
 * password dialog the control shows. field walks the dialog's view tree to find its text box; each
 * test types a password, clicks the positive button and checks whether the dialog stays, whether
 * getDoc is set and, after the third failure, the toast text.
 */
package com.soldebex.pdf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PdfViewPasswordTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Depth-first search returning the first EditText under v, or null when there is none.
	 */
	private static EditText field(View v) {
		if (v instanceof EditText) return (EditText) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = field(((ViewGroup) v).getChildAt(i));
				if (e != null) return e;
			}
		return null;
	}

	/** An encrypted PDF asks for its password: a wrong one keeps the dialog up, the right one opens the document. */
	@Test
	public void passwordDialog() throws Exception {
		PDFViewCtrl ctrl = PdfTestDocs.show();
		ctrl.setDoc(new PDFDoc(PdfTestDocs.make(tmp.getRoot(), 2, "secret").getPath()));
		// The dialog is shown through the main looper, so it must be idled before getLatestDialog
		// can find it.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// No document is attached until a password is accepted.
		assertNull(ctrl.getDoc());

		field(d.getWindow().getDecorView()).setText("wrong");
		d.getButton(Dialog.BUTTON_POSITIVE).performClick();
		// A wrong password keeps the dialog open for another try.
		assertTrue(d.isShowing());
		assertNull(ctrl.getDoc());

		field(d.getWindow().getDecorView()).setText("secret");
		d.getButton(Dialog.BUTTON_POSITIVE).performClick();
		// Lays out the view once the document is open, before the current page is read.
		PdfTestDocs.layout(ctrl);
		assertFalse(d.isShowing());
		assertEquals(2, ctrl.getDoc().getPageCount());
		assertEquals(1, ctrl.getCurrentPage());
	}

	/** The third wrong password closes the dialog and says so; the document stays closed. */
	@Test
	public void threeWrongPasswords() throws Exception {
		PDFViewCtrl ctrl = PdfTestDocs.show();
		ctrl.setDoc(new PDFDoc(PdfTestDocs.make(tmp.getRoot(), 2, "secret").getPath()));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// Three distinct wrong passwords; the third click ends the attempts.
		for (int i = 0; i < 3; i++) {
			field(d.getWindow().getDecorView()).setText("wrong" + i);
			d.getButton(Dialog.BUTTON_POSITIVE).performClick();
		}
		assertFalse(d.isShowing());
		assertNull(ctrl.getDoc());
		assertEquals("Opening document failed - incorrect password.", ShadowToast.getTextOfLatestToast());
	}
}
