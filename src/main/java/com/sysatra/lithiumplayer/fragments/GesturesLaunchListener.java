/*
 * Opens GesturesActivity from the host activity when the gesture-learning preference on the
 * controls page is clicked.
 */
package com.sysatra.lithiumplayer.fragments;

import android.content.Intent;
import android.preference.Preference;

import com.sysatra.lithiumplayer.activities.GesturesActivity;

class GesturesLaunchListener implements Preference.OnPreferenceClickListener {
	final BaseSettingsFragment fragment;
	
	GesturesLaunchListener(BaseSettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		this.fragment.getActivity().startActivity(new Intent(this.fragment.getActivity(), GesturesActivity.class));
		// Returning true reports the click as handled.
		return true;
	}
	
}
