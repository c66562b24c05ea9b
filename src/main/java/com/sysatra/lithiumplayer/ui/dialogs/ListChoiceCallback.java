package com.sysatra.lithiumplayer.ui.dialogs;

import android.view.View;

import com.afollestad.materialdialogs.j;
import com.afollestad.materialdialogs.p;

/**
 * Button callback for ListChoiceDialog; b runs the dialog's clickListener with the content view,
 * then dismisses.
 */
class ListChoiceCallback extends p {

    final ListChoiceDialog dialog;
    final View view;
    ListChoiceCallback(ListChoiceDialog dialog, View v) {
        super();
        this.dialog = dialog;
        this.view = v;
    }

    @Override
    public void a(j dialog) {
        super.a(dialog);
    }

    @Override
    public void b(j dialog1) {
        if (dialog.clickListener!=null){
            dialog.clickListener.onClick(view);
        }

        // Dismissed even when no clickListener is set.
        dialog.dismiss();

        super.b(dialog1);
    }

    @Override
    public void c(j dialog2) {
        super.c(dialog2);
    }

}
