/*
 * Click listener that calls onConfirm on the callback when there is one, then dismisses the
 * dialog. A null callback just dismisses. The callback runs first, while the dialog is still
 * showing.
 */
package com.evlalin.utility;

import android.app.Dialog;
import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    final DialogCallback callback;
    final Dialog dialog;

    DismissClickListener(DialogCallback callback, Dialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if(callback != null)
        {
            callback.onConfirm();
        }
        dialog.dismiss();
    }

}
