package com.sysatra.lithiumplayer.fragments;

import android.preference.Preference;

import com.sysatra.lithiumplayer.ThemedSettings;
import com.sysatra.lithiumplayer.model.prefs.PreferenceFlags;

class DynamicColorsToggleListener implements Preference.OnPreferenceChangeListener {
	final BaseSettingsFragment fragment;
	
	DynamicColorsToggleListener(BaseSettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean checked = ((Boolean) newValue).booleanValue();
		// Kept in step with the dynamic colours checkbox, as set up in onCreate, while the override
		// flags allow the theme colour (as ColorPickerPreference decides); without them it stays off.
		PreferenceFlags flags = ThemedSettings.getInstance().getOverrideSettings();
		this.fragment.themeColorPreference.setEnabled(!checked && flags != null && flags.isThemeColorAdjust());
		return true;
	}
}
