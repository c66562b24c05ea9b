/*
 * Applies the chosen language to SpeechManager, updates the preference summary, and stores the
 * chosen name under the preference's key.
 */
package com.sysatra.lithiumplayer.fragments;

import android.content.DialogInterface;

import com.sysatra.lithiumplayer.util.speech.SpeechManager;

class LanguageSelectListener implements DialogInterface.OnClickListener {
	final String[] languages;
	final LanguagePickListener owner;
	
	LanguageSelectListener(LanguagePickListener owner, String[] languages) {
		this.owner = owner;
		this.languages = languages;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which indexes the array the dialog was built from; for example, which 1 selects
		// languages[1].
		SpeechManager.getInstance().setLanguage(SpeechManager.getInstance().findLocale(languages[which]));
		// The summary is read back from the speech manager's current locale, not taken from the
		// picked name.
		owner.languagePreference.setSummary(SpeechManager.getInstance().getCurrentLocale().getDisplayName());
		owner.languagePreference.getEditor().putString(
				owner.languagePreference.getKey(), languages[which]).apply();
	}
	
}
