package com.sysatra.lithiumplayer.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.b_2;
import com.sysatra.lithiumplayerlite.R;

/**
 * Retained dialog built with b_2, offering a close button and a yes button.
 */
public class RetailInfoDialog extends DialogFragment {
    public RetailInfoDialog() {
        this.setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both button listeners hold this fragment.
        b_2 builder = new b_2(this.getActivity());
        builder.b(R.string.dialog_title_retail_info)
                .a(R.string.dialog_retail_message)
                .a(R.string.close, new DismissClickListener2(this))
                .b(android.R.string.yes, new ItemListAdapter(this));
        return builder.a();
    }
}
