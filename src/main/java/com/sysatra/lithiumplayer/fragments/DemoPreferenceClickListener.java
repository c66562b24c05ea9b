/*
 * Answers a click on a preference with a short "Disabled in demo" toast instead of the
 * preference's normal action.
 */
package com.sysatra.lithiumplayer.fragments;

import android.preference.Preference;
import android.widget.Toast;

class DemoPreferenceClickListener implements Preference.OnPreferenceClickListener {
	final SettingsFragment fragment;
	
	DemoPreferenceClickListener(SettingsFragment parent) {
		this.fragment = parent;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Toast.makeText(fragment.getActivity(), "Disabled in demo", Toast.LENGTH_SHORT).show();
		// Returning true reports the click as handled.
		return true;
	}

}
