/*
 * Maps preference key strings to constants. Each constant reads its key from a string resource
 * through MainApp when the enum is first initialised, and ids that are not positive give an empty
 * key.
 */
package com.sysatra.lithiumplayer.model.prefs;

import android.text.TextUtils;

import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayerlite.R;

enum PrefKey {
	THEMECOLOR_ADJUST(R.string.pref_key_theme_color),
	AUTO_COLORS(R.string.pref_key_dynamic_colors),
	NO_ADS(-1)
	;
	
	private String key;
	
	private PrefKey(int strId) {
		this.key = strId <= 0 ? "" : MainApp.getInstance().getString(strId);
	}
	
	public static PrefKey fromKey(String key) {
		if (!TextUtils.isEmpty(key))
			for (PrefKey k : values())
				if (k.key.equals(key))
					return k;
		return null;
	}
}
