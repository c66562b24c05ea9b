/*
 * Negative-button handler for GoProDialog. It dismisses the fragment and ignores the interface and
 * button passed in.
 */
package com.sysatra.lithiumplayer.ui.dialogs;

import android.content.DialogInterface;

class GoProDismissListener implements DialogInterface.OnClickListener {


	final GoProDialog dialog;
	
	GoProDismissListener(GoProDialog d) {
		super();
		this.dialog = d;
	}
	
	@Override
	public void onClick(DialogInterface dialog1, int which) {
		dialog.dismiss();
	}
}
