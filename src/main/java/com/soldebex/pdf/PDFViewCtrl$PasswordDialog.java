package com.soldebex.pdf;

import android.content.Context;
import android.content.DialogInterface;
import android.text.method.PasswordTransformationMethod;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * Password prompt for a document. attempts counts tries since setDocument; the listeners close it
 * after three failures.
 */
final class  PDFViewCtrl$PasswordDialog extends android.app.AlertDialog
{
	final PDFViewCtrl viewCtrl;
	
	int attempts = 0;
	PDFDoc document = null;
	EditText input;

	PDFViewCtrl$PasswordDialog(final PDFViewCtrl ctrl, Context context)
	{
		super(context);
		viewCtrl = ctrl;
		setTitle("Password");

		input = new EditText(context);
		input.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
		input.setSingleLine();
		
		input.setTransformationMethod(new PasswordTransformationMethod());

		// Enter on the keyboard and the positive button run the same check and share attempts.
		input.setOnEditorActionListener(new PDFViewCtrl$PasswordEditorActionListener(this, ctrl));

        setOnShowListener(new PDFViewCtrl$PasswordShowListener(this, ctrl));	

        setView(input, 8, 8, 8, 8);
        setButton(DialogInterface.BUTTON_POSITIVE, "OK", new PDFViewCtrl$PasswordOkListener(this, ctrl));
        setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new PDFViewCtrl$PasswordCancelListener(this, ctrl));
        
	}

	public final void setDocument(PDFDoc doc)
	{
		document = doc;
		// Resetting here gives each new document three tries.
		attempts = 0;
	}

	@Override
	public final void show()
	{
		// Clears any previous entry every time the dialog is shown.
		input.setText("");
		super.show();
	}
}
