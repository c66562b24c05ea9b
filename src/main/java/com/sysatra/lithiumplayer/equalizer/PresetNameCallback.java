/*
 * Told a mapping's name when one is added, or null after removals.
 */
package com.sysatra.lithiumplayer.equalizer;

public interface PresetNameCallback {
	void onNameChanged(String presetName);
}
