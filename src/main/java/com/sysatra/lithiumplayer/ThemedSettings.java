/*
 * Extends the player settings with a process-wide instance and optional PreferenceFlags. After
 * every load, applyOverrideSettings adjusts color, artwork and equalizer fields, using the flags
 * when present and fixed values when absent. initialize builds a fresh instance and then sets the
 * speech language from its announcement setting.
 */
package com.sysatra.lithiumplayer;

import android.content.Context;
import android.content.SharedPreferences;

import com.sysatra.lithiumplayer.model.prefs.PreferenceFlags;
import com.sysatra.lithiumplayer.util.speech.SpeechManager;
import com.sysatra.lithiumplayerlite.R;

public class ThemedSettings extends PlayerSettings {
    private static ThemedSettings instance = null;
    private PreferenceFlags overrideSettings = null;
    
    /**
     * Without flags, dynamic colors and voice announcements are off, the theme color is the
     * resource default, and no equalizer presets are allowed.
     */
    private void applyOverrideSettings() {
        if (overrideSettings != null) {
            dynamicColors = overrideSettings.isAutoColors();
            themeColor = overrideSettings.isThemeColorAdjust() ? themeColor :  MainApp.getInstance().getResources().getColor(R.color.default_theme_color);
            artworkEnabled = !overrideSettings.isNoAds();
            maxEqPresets = overrideSettings.isReady() ? MainApp.getInstance().getResources().getInteger(R.integer.max_eq_presets) : 0;
        } else {
            dynamicColors = false;
            themeColor = MainApp.getInstance().getResources().getColor(R.color.default_theme_color);
            artworkEnabled = true;
            maxEqPresets = 0;
            voiceAnnounceEnabled = false;
        }
    }
    
    @Override
    public int getActiveColor() {
        // With cached flags, a nonzero static override color wins, else the flags' getVersion
        // value is returned.
        return overrideSettings == null || !overrideSettings.isCached() ? super.getActiveColor() : (PlayerSettings.overrideColor != 0 ? PlayerSettings.overrideColor  : overrideSettings.getVersion());
    }
    
    @Override
    public void loadPreferences(Context context, SharedPreferences preferences, String key) {
        super.loadPreferences(context, preferences, key);
        applyOverrideSettings();
    }
    
    @Override
    public PreferenceFlags getOverrideSettings() {
        return overrideSettings;
    }
    
    public ThemedSettings(Context context, SharedPreferences preferences) {
        // The base constructor already runs the overridden loadPreferences, before this class's
        // field initializers, so overrideSettings is null then.
        super(context, preferences);
    }
    
    public static void initialize(Context context, SharedPreferences preferences) {
        // During construction getInstance still returns the previous instance, which supplies the
        // old onscreen volume state.
        instance = new ThemedSettings(context, preferences);
        SpeechManager.getInstance().setLanguage(SpeechManager.getInstance().findLocale(instance.voiceAnnounceLanguage));
    }
    
    public static ThemedSettings getInstance() {
        return instance;
    }
    
}
