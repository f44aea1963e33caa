package com.soldebex.pdf;

import android.content.DialogInterface;

/**
 * Given to setButton only so the positive button is created; its arguments are ignored.
 */
final class PDFViewCtrl$PasswordOkListener implements DialogInterface.OnClickListener {
    PDFViewCtrl$PasswordOkListener(PDFViewCtrl$PasswordDialog d, PDFViewCtrl ctrl) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        // Intentionally empty; the positive button's click is handled by the listener set in onShow.
    }
}
