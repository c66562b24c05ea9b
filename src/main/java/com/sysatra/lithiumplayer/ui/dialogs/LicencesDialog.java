/*
 * Retained dialog fragment that reads the licences text from the app's assets, renders it as HTML
 * in the alert's message and offers one close button. The asset is read on the calling thread each
 * time the dialog is built.
 */
package com.sysatra.lithiumplayer.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.sysatra.lithiumplayer.util.AndroidUtil;
import com.sysatra.lithiumplayerlite.R;

public class LicencesDialog extends android.support.v4.app.DialogFragment {

	public LicencesDialog() {
		setRetainInstance(true);
	}
	
	

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(getActivity());
		
		String message = AndroidUtil.readAssetText(getActivity(), "licences.txt");
		
		builder.setTitle(R.string.dialog_title_licences)
		.setMessage(Html.fromHtml(message))
		.setNegativeButton(R.string.close, new LicencesDismissListener(this));
		return builder.create();
	}

	
	
}
