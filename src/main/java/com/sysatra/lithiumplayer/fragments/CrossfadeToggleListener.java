/*
 * Disables the crossfade preference while the voice announcement switch is on and enables it while
 * the switch is off, matching the state BaseSettingsFragment sets at creation.
 */
package com.sysatra.lithiumplayer.fragments;

import android.preference.Preference;

class CrossfadeToggleListener implements Preference.OnPreferenceChangeListener {
	final Preference crossfadePreference;
	final BaseSettingsFragment owner;
	
	CrossfadeToggleListener(BaseSettingsFragment owner, Preference crossfadePreference) {
		this.owner = owner;
		this.crossfadePreference = crossfadePreference;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// The new value of a switch preference arrives as a Boolean.
		boolean newBoolean = ((Boolean) newValue).booleanValue();
		this.crossfadePreference.setEnabled(!newBoolean);
		// Returning true lets the new value be saved.
		return true;
	}
	
}
