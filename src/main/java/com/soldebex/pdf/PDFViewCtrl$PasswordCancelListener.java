package com.soldebex.pdf;

import android.content.DialogInterface;

final class PDFViewCtrl$PasswordCancelListener implements DialogInterface.OnClickListener {
    PDFViewCtrl$PasswordCancelListener(PDFViewCtrl$PasswordDialog d, PDFViewCtrl ctrl) {
    }

    /**
     * Does nothing; AlertDialog dismisses itself after a button click.
     */
    @Override
    public final void onClick(DialogInterface dialog, int id) {
    }
}
