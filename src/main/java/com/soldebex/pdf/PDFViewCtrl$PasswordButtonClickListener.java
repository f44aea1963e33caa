package com.soldebex.pdf;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * Positive-button handler. Mirrors the editor-action listener, so taps and Enter share the
 * three-attempt limit through dialog.attempts.
 */
final class PDFViewCtrl$PasswordButtonClickListener implements View.OnClickListener {
    private PDFViewCtrl$PasswordShowListener owner;

    PDFViewCtrl$PasswordButtonClickListener(PDFViewCtrl$PasswordShowListener o) {
        owner = o;
    }

    @Override
    public final void onClick(View v) {
        ++owner.dialog.attempts;

        String password = owner.dialog.input.getText().toString();
        try {
            if (owner.dialog.document != null) {
                if (owner.dialog.document.initStdSecurityHandler(password)) {
                    owner.dialog.dismiss();
                    PDFViewCtrl.setDocInternal(owner.dialog.viewCtrl, owner.dialog.document, false);
                    return;
                }

                // Clears the field after a wrong password so the next try starts empty.
                owner.dialog.input.setText("");
                // The third failure closes the dialog with a toast; earlier failures leave it
                // open.
                if (owner.dialog.attempts == 3) {
                    owner.dialog.dismiss();
                    Toast t = Toast.makeText(owner.dialog.getContext(), "Opening document failed - incorrect password.", Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                    return;
                }
            }
            else
            {
                owner.dialog.dismiss();
            }
        }
        catch (Exception e) {
            // Any exception during the check ends the prompt with no retry.
            owner.dialog.dismiss();
            Toast t = Toast.makeText(owner.dialog.getContext(), "Opening document failed - unknown reason.", Toast.LENGTH_SHORT);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
        }

    }
}
