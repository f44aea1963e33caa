package com.soldebex.pdf;

import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

final class PDFViewCtrl$PasswordEditorActionListener implements TextView.OnEditorActionListener {
    private PDFViewCtrl$PasswordDialog dialog;

    PDFViewCtrl$PasswordEditorActionListener(PDFViewCtrl$PasswordDialog d, PDFViewCtrl ctrl) {
        dialog = d;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Handles Enter and Done only; other actions return false so default handling still runs.
        if (actionId == EditorInfo.IME_NULL ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // Counted before the check, so the third wrong password closes the dialog.
            ++dialog.attempts;

            String password = dialog.input.getText().toString();
            try {
                if (dialog.document != null) {
                    if (dialog.document.initStdSecurityHandler(password)) {
                        dialog.dismiss();
                        // The document reaches the control only after the security handler accepts
                        // the password.
                        PDFViewCtrl.setDocInternal(dialog.viewCtrl, dialog.document, false);
                        return true;
                    }

                    // A wrong password clears the field; before the third try the dialog stays
                    // open.
                    dialog.input.setText("");
                    if (dialog.attempts == 3) {
                        dialog.dismiss();
                        Toast t = Toast.makeText(dialog.getContext(), "Opening document failed - incorrect password.", Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.CENTER, 0, 0);
                        t.show();
                        return true;
                    }
                }
                else
                {
                    // With no document there is nothing to unlock, so the dialog just closes.
                    dialog.dismiss();
                }
            }
            catch (Exception e) {
                // Any exception during the check closes the dialog with no retry.
                dialog.dismiss();
                Toast t = Toast.makeText(dialog.getContext(), "Opening document failed - unknown reason.", Toast.LENGTH_SHORT);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
            }

            // Consumed even on failure so the key is not handled again.
            return true;
        }
        return false;
    }
}
