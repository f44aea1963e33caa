package com.soldebex.pdf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

final class PDFViewCtrl$PasswordShowListener implements DialogInterface.OnShowListener {
        final PDFViewCtrl$PasswordDialog dialog;

	PDFViewCtrl$PasswordShowListener(final PDFViewCtrl$PasswordDialog d, final PDFViewCtrl ctrl)
	{
		dialog = d;
		
	}

	@Override
	public final void onShow(DialogInterface dialogInterface)
	{
		// The positive button exists only once shown. Replacing its click listener stops
		// AlertDialog's automatic dismiss after a wrong password.
		Button b = dialog.viewCtrl.pendingDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (b != null)
        {
            b.setOnClickListener(new PDFViewCtrl$PasswordButtonClickListener(this));
        }
	}
}
