/*
 * Each button gets its own RetailInfoDismissListener, and both listeners only dismiss the dialog,
 * so close and yes end the same way; setRetainInstance keeps the instance across configuration
 * changes.
 */
package com.sysatra.lithiumplayer.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.sysatra.lithiumplayerlite.R;

/**
 * Retained dialog built with AlertDialogWrapper.Builder, offering a close button and a yes button.
 */
public class RetailInfoDialog extends DialogFragment {
    public RetailInfoDialog() {
        this.setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(this.getActivity());
        builder.setTitle(R.string.dialog_title_retail_info)
                .setMessage(R.string.dialog_retail_message)
                .setNegativeButton(R.string.close, new RetailInfoDismissListener(this))
                .setPositiveButton(android.R.string.yes, new RetailInfoDismissListener(this));
        return builder.create();
    }
}
