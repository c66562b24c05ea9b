package com.sysatra.lithiumplayer.activities;

/**
 * The settings screen: the playback, controls and visuals headers of R.xml.settings_headers under
 * the toolbar of ToolbarPreferenceActivity.
 */
public class SettingsActivity extends ToolbarPreferenceActivity {
}
