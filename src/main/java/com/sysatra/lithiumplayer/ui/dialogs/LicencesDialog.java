package com.sysatra.lithiumplayer.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;

import com.afollestad.materialdialogs.b_2;
import com.sysatra.lithiumplayer.util.AndroidUtil;
import com.sysatra.lithiumplayerlite.R;

/**
 * Shows the bundled licences text as HTML with a single close button.
 */
public class LicencesDialog extends android.support.v4.app.DialogFragment {

	public LicencesDialog() {
		setRetainInstance(true);
	}
	
	

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		b_2 builder = new b_2(getActivity());
		
		// Read from the app assets on each creation; the text is rendered as HTML below.
		String message = AndroidUtil.readAssetText(getActivity(), "licences.txt");
		
		builder.b(R.string.dialog_title_licences)
		.a(Html.fromHtml(message))
		.a(R.string.close, new LicencesDismissListener(this));
		return builder.a();
	}

	
	
}
