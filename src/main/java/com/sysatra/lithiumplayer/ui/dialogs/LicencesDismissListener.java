/*
 * Close-button handler for LicencesDialog. It dismisses the fragment itself, so the retained
 * fragment is removed along with the alert.
 */
package com.sysatra.lithiumplayer.ui.dialogs;

import android.content.DialogInterface;

class LicencesDismissListener implements DialogInterface.OnClickListener {


	final LicencesDialog dialog;
	
	LicencesDismissListener(LicencesDialog d) {
		super();
		this.dialog = d;
	}
	
	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		dialog.dismiss();
	}
}
