/*
 * Passes MaterialDialog button events back to ListChoiceDialog. Only the positive event adds
 * behaviour; the other overrides just call the base class.
 */
package com.sysatra.lithiumplayer.ui.dialogs;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Button callback for ListChoiceDialog; onPositive runs the dialog's clickListener with the content view,
 * then dismisses.
 */
class ListChoiceCallback extends MaterialDialog.ButtonCallback {

    final ListChoiceDialog dialog;
    /**
     * The dialog's whole custom content view, not a single row, so the listener receives the view
     * that holds the list.
     */
    final View view;
    ListChoiceCallback(ListChoiceDialog dialog, View v) {
        super();
        this.dialog = dialog;
        this.view = v;
    }

    @Override
    public void onAny(MaterialDialog materialDialog) {
        super.onAny(materialDialog);
    }

    @Override
    public void onPositive(MaterialDialog materialDialog) {
        // A listener is optional. The dialog is dismissed either way, before the base handler
        // runs.
        if (dialog.clickListener!=null){
            dialog.clickListener.onClick(view);
        }

        dialog.dismiss();

        super.onPositive(materialDialog);
    }

    @Override
    public void onNegative(MaterialDialog materialDialog) {
        super.onNegative(materialDialog);
    }

}
