/*
 * Holds the player's user settings as plain fields read from SharedPreferences. Field initial
 * values apply before any load, and resource defaults apply to missing keys. The constructor seeds
 * the theme color and equalizer preset limit from resources, then calls loadPreferences with a
 * null key so every field is read, theme color included; later calls pass the changed key. Some
 * setters write straight back to the default preferences, and getters derive values such as the
 * active color and the crossfade duration.
 */
package com.sysatra.lithiumplayer;

import android.content.Context;
import android.content.SharedPreferences;

import com.sysatra.lithiumplayer.model.prefs.PreferenceFlags;
import com.sysatra.lithiumplayer.services.LithiumMusicService;
import com.sysatra.lithiumplayerlite.R;

import java.util.Locale;

public class PlayerSettings {
    /**
     * Static, so it is shared by all instances. setOverrideColor saves it under
     * lastknownOverrideColor, and each loadPreferences reads it back; zero means no override.
     */
    protected static int overrideColor = 0;
    
    //resource-less defaults
    public float effectAlpha = 0.75f;
    
    protected int themeColor = 0;
    public boolean dynamicColors = false;
    private int crossfadeDuration = 5000;
    private int lastExpireDialogVersion = -1;
    public boolean voiceAnnounceEnabled = false;
    public boolean voiceAnnounceTitle = true;
    public boolean voiceAnnounceArtist = false;
    public boolean voiceAnnounceAlbum = false;
    public boolean singleArtistCollapse = false;
    public String voiceAnnounceLanguage = "";
    public float dimFactor = 0.55f;
    public int onscreenVolume = 100;
    public boolean onscreenVolumeEnabled = false;
    public int effectIntensity = 3;
    public int lastCampaign = -1;
    public boolean drawWaveform = false;
    public boolean drawFft = false;
    public boolean forceFeedback = true;
    public boolean gesturesEnabled = false;
    public boolean gesturesPreview = true;
    public boolean scrobble = false;
    public boolean overrideLock = false;
    public boolean artworkEnabled = true;
    public int maxEqPresets = Integer.MAX_VALUE;
    
    public static void setOverrideColor(int color) {
        overrideColor = color;
        MainApp.getDefaultPreferences().edit().putInt("lastknownOverrideColor", color).apply();
    }
    
    public int getActiveColor() {
        // The override wins only when dynamic colors are on and the override is nonzero; otherwise
        // the theme color is used.
        return dynamicColors ? (overrideColor != 0 ? overrideColor : themeColor) : themeColor;
    }
    
    public void setThemeColor(int color) {
        themeColor = color;
    }
    
    /**
     * Base settings carry no override flags; ThemedSettings returns its own.
     */
    public PreferenceFlags getOverrideSettings() {
        return null;
    }
    
    /**
     * Loads settings from the given SharedPreferences object, using defaults for missing keys.
     * @param context App context.
     * @param preferences SharedPreferences of the application.
     * @param key Optional. The key of the changed setting; the theme color is only reloaded when this is null or the theme color key.
     */
    public void loadPreferences(Context context, SharedPreferences preferences, String key) {
        // A null context or preferences leaves every field unchanged, so the constructor's seeded
        // values stand.
        if (context != null && preferences != null) {
            // Stored in seconds and kept in milliseconds, e.g. 5 becomes 5000.
            crossfadeDuration = preferences.getInt(context.getString(R.string.pref_key_crossfade_duration),context.getResources().getInteger(R.integer.default_crossfader_delay_sec))*1000;
            
            
            if (key == null || context.getString(R.string.pref_key_theme_color).equals(key)) {
                themeColor = preferences.getInt(context.getString(R.string.pref_key_theme_color), context.getResources().getColor(R.color.default_theme_color));
            }
            // Unlike themeColor, this is reloaded on every call, falling back to 0, no override.
            overrideColor = preferences.getInt("lastknownOverrideColor", 0);
            
            lastCampaign = preferences.getInt(context.getString(R.string.pref_key_last_campaign), -1);
            lastExpireDialogVersion = preferences.getInt(context.getString(R.string.pref_key_last_expire_dialog_ver),-1);
            
            dynamicColors = preferences.getBoolean(context.getString(R.string.pref_key_dynamic_colors),true);
            voiceAnnounceEnabled = preferences.getBoolean(context.getString(R.string.pref_key_voice_announce_enabled),false);
            voiceAnnounceTitle = preferences.getBoolean(context.getString(R.string.pref_key_voice_announce_title),true);
            voiceAnnounceArtist = preferences.getBoolean(context.getString(R.string.pref_key_voice_announce_artist),false);
            voiceAnnounceAlbum = preferences.getBoolean(context.getString(R.string.pref_key_voice_announce_album),false);
            singleArtistCollapse = preferences.getBoolean(context.getString(R.string.pref_key_singleartist_collapse_mode),false);
            // Defaults to the display name of the current default locale.
            voiceAnnounceLanguage = preferences.getString(context.getString(R.string.pref_key_voice_announce_language), Locale.getDefault().getDisplayName());
            onscreenVolume = preferences.getInt("pref_key_player_fragment_onscreen_vol", 100);
            boolean onscreenNewVal = preferences.getBoolean(context.getString(R.string.pref_key_onscreen_volume_enabled), false);
            // Only on a switch from enabled to disabled is the onscreen volume reset to 100, and
            // the running service is told so playback isn't left attenuated.
            // Every change builds a new ThemedSettings, so the previous value is the current
            // instance's.
            if (!onscreenNewVal && onscreenNewVal != (ThemedSettings.getInstance() != null ? ThemedSettings.getInstance().onscreenVolumeEnabled : onscreenVolumeEnabled)) {
                setOnscreenVolume(100);
                if (LithiumMusicService.isRunning()) {
                    LithiumMusicService.sendVolume(100);
                }
            }
            onscreenVolumeEnabled = onscreenNewVal;
            // Default intensity is 3 with more than two processors, else 2, as the settings page
            // shows it.
            effectIntensity = preferences.getInt(context.getString(R.string.pref_key_effect_intensity), Runtime.getRuntime().availableProcessors() > 2 ? 3 : 2);
            // Alpha rises by 0.2 per intensity step: 1 gives 0.4, 2 gives 0.6 and 3 gives 0.8,
            // while 0 gives 0.
            effectAlpha = effectIntensity == 0 ? 0.0f : (effectIntensity * 0.2f) + 0.2f;
            drawWaveform = preferences.getBoolean(context.getString(R.string.pref_key_draw_waveform), true);
            drawFft = preferences.getBoolean(context.getString(R.string.pref_key_draw_fft), false);
            forceFeedback = preferences.getBoolean(context.getString(R.string.pref_key_force_feedback), true);
            gesturesEnabled = preferences.getBoolean(context.getString(R.string.pref_key_gestures_enabled), false);
            gesturesPreview = preferences.getBoolean(context.getString(R.string.pref_key_gestures_preview), true);
            scrobble = preferences.getBoolean(context.getString(R.string.pref_key_scrobble), false);
            overrideLock = preferences.getBoolean(context.getString(R.string.pref_key_override_lock), false);
        }
    }
    
    public void setSingleArtistCollapse(boolean singleArtistCollapse) {
        // Writes only the stored preference; the field keeps its old value until the next
        // loadPreferences.
        MainApp.getDefaultPreferences().edit().putBoolean(MainApp.getInstance().getString(R.string.pref_key_singleartist_collapse_mode), singleArtistCollapse).apply();
    }
    
    public int getThemeColor() {
        return themeColor;
    }
    
    public int getCrossfadeDuration() {
        // Voice announcements turn crossfading off by reporting 0 ms.
        return voiceAnnounceEnabled ? 0 : crossfadeDuration;
    }
    
    public PlayerSettings(Context context, SharedPreferences preferences) {
        // These seeds are overwritten by the load below unless preferences is null.
        themeColor = context.getResources().getColor(R.color.default_theme_color);
        maxEqPresets = context.getResources().getInteger(R.integer.max_eq_presets);
        loadPreferences(context, preferences, null);
    }
    
    public void setOnscreenVolume(int volume) {
        onscreenVolume = volume;
        // Uses the same literal key that loadPreferences reads back.
        MainApp.getDefaultPreferences().edit().putInt("pref_key_player_fragment_onscreen_vol", onscreenVolume).apply();
    }
}
