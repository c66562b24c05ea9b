package com.sysatra.lithiumplayer.fragments;

import android.preference.Preference;

class DynamicColorsToggleListener implements Preference.OnPreferenceChangeListener {
	final SettingsFragment2 fragment;
	
	DynamicColorsToggleListener(SettingsFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean checked = ((Boolean) newValue).booleanValue();
		// Kept in step with the dynamic colours checkbox, as set up in onCreate.
		this.fragment.themeColorPreference.setEnabled(!checked);
		return true;
	}
}
