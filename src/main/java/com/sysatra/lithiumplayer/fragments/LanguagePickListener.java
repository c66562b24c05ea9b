/*
 * When the voice announcement language preference is clicked, lists the speech engine's locale
 * names in a single-choice dialog. LanguageSelectListener handles the pick and gets the same
 * array, so the dialog's index maps back to a name. No dialog opens when there are no names.
 */
package com.sysatra.lithiumplayer.fragments;

import android.preference.Preference;

import com.sysatra.lithiumplayer.ui.dialogs.ListChoiceDialog;
import com.sysatra.lithiumplayer.util.speech.SpeechManager;
import com.sysatra.lithiumplayerlite.R;

import java.util.ArrayList;

/**
 * Manually triggered by the vocalization language preference menu.
 */
class LanguagePickListener implements Preference.OnPreferenceClickListener {
	final Preference languagePreference;
	final BaseSettingsFragment owner;
	
	LanguagePickListener(BaseSettingsFragment owner, Preference languagePreference) {
		this.owner = owner;
		this.languagePreference = languagePreference;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String[] localeNames = SpeechManager.getInstance().getLocaleNames();
		// A null or empty name list shows no dialog, yet the click still counts as handled.
		if (localeNames != null && localeNames.length > 0) {
			// The array is copied into an ArrayList because ListChoiceDialog.newInstance takes a
			// list.
			ArrayList<String> localeNamesArray = new ArrayList<String>();
			for (String localeName : localeNames)
				localeNamesArray.add(localeName);
            final ListChoiceDialog dialog = ListChoiceDialog.newInstance(localeNamesArray,
            		owner.getString(R.string.language), owner.getString(android.R.string.cancel));
            dialog.setSingleChoiceListener(new LanguageSelectListener(this, localeNames));
            // This tag identifies the dialog in the fragment manager.
            dialog.show(owner.getFragmentManager(), "dialog_fragment_setlang");
		}
		return true;
	}
	
}
