package com.sysatra.lithiumplayer.ui.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Confirm button handler; it opens the store page of the full version. The dialog closes by itself
 * after a button press.
 */
class GoProConfirmListener implements DialogInterface.OnClickListener {

	final GoProDialog dialog;

	GoProConfirmListener(GoProDialog d) {
		super();
		this.dialog = d;
	}

	@Override
	public void onClick(DialogInterface dialog1, int which) {
		// A market URI is handled by the installed store app; the id names the full version's
		// package.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.sysatra.lithiumplayer"));
		// Started through the dialog, which supplies the context.
		dialog.startActivity(intent);
	}
}
