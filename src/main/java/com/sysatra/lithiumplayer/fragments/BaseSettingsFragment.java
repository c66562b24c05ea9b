/*
 * Builds one of three preference pages, chosen by the "settings" argument ("playback", "controls"
 * or "visuals"), and wires listeners that keep dependent preferences enabled or disabled. Any
 * other value adds no preferences. While the fragment is resumed, each shared preference change
 * rebuilds ThemedSettings, and onPause removes that listener again. The fragment also sets the
 * toolbar title from the screen title and inserts a background layout beneath its view.
 */
package com.sysatra.lithiumplayer.fragments;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysatra.lithiumplayer.ThemedSettings;
import com.sysatra.lithiumplayer.activities.ToolbarPreferenceActivity;
import com.sysatra.lithiumplayer.util.SeekBarPreference;
import com.sysatra.lithiumplayer.util.speech.SpeechManager;
import com.sysatra.lithiumplayerlite.R;

import java.util.Locale;

/**
 * Shows the playback, controls or visuals preferences named by the "settings" argument;
 * SettingsFragment, the one the headers open, builds on it.
 */
public class BaseSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
	protected Preference themeColorPreference;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// A missing key yields null, which matches none of the branches and leaves the page empty.
		String category = this.getArguments().getString("settings");
		
		if ("playback".equals(category)) {
			// Add playback preferences, defined in the XML file
			addPreferencesFromResource(R.xml.settings_playback);
			// Reference the widgets to modify
			
			Preference crossfadePreference = (SeekBarPreference) this.findPreference(getString(R.string.pref_key_crossfade_duration));
			SwitchPreference enableVoiceAnnounce = (SwitchPreference) this.findPreference(getString(R.string.pref_key_voice_announce_enabled));
			Preference selectLanguage = this.findPreference(getString(R.string.pref_key_voice_announce_language));
			// Crossfade starts disabled whenever voice announcements are on, and
			// CrossfadeToggleListener keeps it in step when the switch changes.
			if (crossfadePreference != null && enableVoiceAnnounce != null) {
				crossfadePreference.setEnabled(!enableVoiceAnnounce.isChecked());
			}
			if (enableVoiceAnnounce != null) {
				enableVoiceAnnounce.setOnPreferenceChangeListener(new CrossfadeToggleListener(this, crossfadePreference));
			}
			if (selectLanguage != null) {
				selectLanguage.setDefaultValue(Locale.getDefault().getDisplayName());
				// The summary shows the speech manager's current locale, not the stored preference
				// value.
				selectLanguage.setSummary(SpeechManager.getInstance().getCurrentLocale().getDisplayName());
				selectLanguage.setOnPreferenceClickListener(new LanguagePickListener(this, selectLanguage));
			}
		} else if ("controls".equals(category)) {
			addPreferencesFromResource(R.xml.settings_controls);
			Preference enableGestures = this.findPreference(getString(R.string.pref_key_gestures_learn));
			if (enableGestures != null) {
				enableGestures.setOnPreferenceClickListener(new GesturesLaunchListener(this));
			}
		} else if ("visuals".equals(category)) {
			addPreferencesFromResource(R.xml.settings_visuals);
			themeColorPreference = this.findPreference(getString(R.string.pref_key_theme_color));
			
			// Default effect intensity depends on the number of processors
			SeekBarPreference effectIntensity = (SeekBarPreference) this.findPreference(getString(R.string.pref_key_effect_intensity));
			// Example: a device with 4 cores gets slider position 3, and a dual-core device gets
			// 2.
			int defaultSliderPosition = Runtime.getRuntime().availableProcessors() > 2 ? 3 : 2;
			effectIntensity.setDefaultProgress(defaultSliderPosition);
			
			CheckBoxPreference dynamicColors = (CheckBoxPreference) this.findPreference(getString(R.string.pref_key_dynamic_colors));
			dynamicColors.setOnPreferenceChangeListener(new DynamicColorsToggleListener(this));
			// The theme colour can be picked by hand only while dynamic colours are off.
			this.themeColorPreference.setEnabled(!dynamicColors.isChecked());
		}
    }
	
	@Override
	public void onPause() {
		super.onPause();
        // Paired with the registration in onResume, so the listener is active only between resume
        // and pause.
        getPreferenceScreen().getSharedPreferences()
        	.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
        // Set up a listener whenever a key changes
        getPreferenceScreen().getSharedPreferences()
        	.registerOnSharedPreferenceChangeListener(this);
        // Change name of the activity based on the current page.
        ((ToolbarPreferenceActivity)this.getActivity()).setToolbarTitle(getPreferenceScreen().getTitle());
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Every key change, on any page, reinitializes ThemedSettings from the whole preference
		// set.
		ThemedSettings.initialize(getActivity(), sharedPreferences);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// setBackground exists from API 16 on, so older versions use setBackgroundDrawable
		// instead.
		if (Build.VERSION.SDK_INT > 15) {
			view.setBackground(null);
    	} else { view.setBackgroundDrawable(null); }
		// The background is inflated without being attached, then added at index 0 so it draws
		// beneath the root's existing children.
		View background = LayoutInflater.from(getActivity()).inflate(R.layout.bg_basic, (ViewGroup) view.getRootView(), false);
		((ViewGroup) view.getRootView()).addView(background, 0);
		super.onViewCreated(view, savedInstanceState);
	}
}
