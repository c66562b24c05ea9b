/*
 * Retained dialog fragment that puts the go-pro content layout into an alert with two buttons. The
 * negative button only closes the dialog through GoProDismissListener; the positive one goes to
 * GoProConfirmListener.
 */
package com.sysatra.lithiumplayer.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.sysatra.lithiumplayerlite.R;

public class GoProDialog extends android.support.v4.app.DialogFragment {

	public GoProDialog() {
		setRetainInstance(true);
	}
	
	

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_gopro, null);
		AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(getActivity());
		builder.setTitle(R.string.menu_item_gopro)
		.setView(v)
		.setNegativeButton(getString(R.string.no_thanks), new GoProDismissListener(this))
		.setPositiveButton(getString(R.string.sure), new GoProConfirmListener(this));
		return builder.create();

	}

	
	
}
