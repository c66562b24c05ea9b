/*
 * Holds boolean preference flags together with version, ready and cached state. getFlag turns a
 * key string into a PrefKey and returns the matching flag getter; an empty key, or one that
 * fromKey does not recognise, returns the caller's default.
 */
package com.sysatra.lithiumplayer.model.prefs;

import android.text.TextUtils;

public class PreferenceFlags {

	private boolean autoColors;
	private boolean noAds;
	private boolean themeColorAdjust;
	private int version;
	private boolean ready;
	private boolean cached;
	
	public boolean isReady() {
		return ready;
	}
	
	/**
	 * For example, the theme colour key with def false returns isThemeColorAdjust(), while an
	 * unknown key with def true returns true.
	 */
	public boolean getFlag(String key, boolean def) {
		boolean result = def;
		if (!TextUtils.isEmpty(key)) {
			PrefKey pref = PrefKey.fromKey(key);
			if (pref != null)
				switch (pref) {
					case THEMECOLOR_ADJUST:
						result = isThemeColorAdjust();
						break;
					case AUTO_COLORS:
						result = isAutoColors();
						break;
					case NO_ADS:
						result = isNoAds();
						break;
					default:
						break;
				}
		}
		return result;
	}
	
	public boolean isAutoColors() {
		return autoColors;
	}
	
	public boolean isNoAds() {
		return noAds;
	}
	
	public boolean isThemeColorAdjust() {
		return themeColorAdjust;
	}
	
	public int getVersion() {
		return version;
	}
	
	public boolean isCached() {
		return cached;
	}
	
}
