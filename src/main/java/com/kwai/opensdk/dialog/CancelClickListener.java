/*
 * Click handler for the negative button of the optional-update dialog built by
 * UpdateDialogBuilder. It closes the dialog first, then resumes whatever was waiting on the
 * builder's callback.
 */
package com.kwai.opensdk.dialog;

import android.content.DialogInterface;

/**
 * Declines an optional update: the dialog closes and the waiting step (the builder's callback)
 * goes on.
 */
class CancelClickListener implements DialogInterface.OnClickListener {
    final UpdateDialogBuilder outer;

    CancelClickListener(UpdateDialogBuilder outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // A null callback means nothing is waiting, so the click only dismisses.
        if (outer.callback != null) {
            outer.callback.run();
        }
    }
}
