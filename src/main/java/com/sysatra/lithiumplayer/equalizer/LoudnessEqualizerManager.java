/*
 * Extends EqualizerManager with a LoudnessEnhancer per audio session, driven by the active
 * preset's gain. attachSession creates an enhancer only when the equalizer is enabled and disables
 * it otherwise, and releaseSession releases it with the session. The map is assigned after
 * super(); the base constructor starts with no sessions, so it reaches none of the overrides that
 * read the map.
 */
package com.sysatra.lithiumplayer.equalizer;

import android.annotation.SuppressLint;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;

import com.sysatra.lithiumplayer.model.EqualizerPreset;
import com.sysatra.lithiumplayer.services.LithiumMusicService;

import java.util.Collection;
import java.util.HashMap;

@SuppressLint("NewApi")
public class LoudnessEqualizerManager extends EqualizerManager {

	private final HashMap loudnessEnhancers;

	@SuppressLint("UseSparseArrays")
	public LoudnessEqualizerManager() {
		super();
		loudnessEnhancers = new HashMap();
	}

	/**
	 * 
	 * @param sessionId
	 *            audio session ID of the Media Player
	 * @return current status of the equalizer
	 */
	@Override
	public boolean attachSession(int sessionId) {
		// The base result is the saved enabled flag.
		boolean status = super.attachSession(sessionId);
		if (status) {
			synchronized (loudnessEnhancers) {
				LoudnessEnhancer loe = (LoudnessEnhancer) loudnessEnhancers.get(sessionId);
				if (loe == null) {
					loe = new LoudnessEnhancer(sessionId);
					loudnessEnhancers.put(sessionId, loe);
				}
				loe.setTargetGain((int) currentPreset.getGainDb());
				// Enabled only for a positive gain: a gain of 0 leaves the enhancer attached but
				// off.
				loe.setEnabled(status && currentPreset.getGainDb() > 0);
			}
		} else {
			synchronized (loudnessEnhancers) {
				LoudnessEnhancer loe = (LoudnessEnhancer) loudnessEnhancers.get(sessionId);
				if (loe != null) {
					// Kept but disabled, so re-enabling reuses this enhancer.
					loe.setEnabled(false);
				}
			}
		}
		return status;
	}

	@Override
	public void releaseSession(int sessionId) {
		super.releaseSession(sessionId);
		synchronized (loudnessEnhancers) {
			LoudnessEnhancer loe = (LoudnessEnhancer) loudnessEnhancers.get(sessionId);
			if (loe != null) {
				loe.setEnabled(false);
				loe.release();
				loudnessEnhancers.remove(sessionId);
			}
		}
	}

	/**
	 * Called when the "active" preset loudness changes
	 * 
	 * @param newLevel
	 */
	@Override
	public void setLoudness(int newLevel) {
		// The base call stores the gain in the preset and preferences before the enhancers follow
		// it.
		super.setLoudness(newLevel);
		synchronized (loudnessEnhancers) {
			if (Build.VERSION.SDK_INT >= 19)
				for (LoudnessEnhancer le : (Collection<LoudnessEnhancer>) loudnessEnhancers.values()) {
					le.setTargetGain(newLevel);
					if (newLevel <= 0) {
						// If the strength has been reset to zero, disable the loudness
						if (le.getEnabled())
							le.setEnabled(false);
					} else if (!le.getEnabled()) {
						le.setEnabled(true);
					}
				}
		}
	}

	@Override
	public EqualizerPreset createDefaultPreset() {
		EqualizerPreset preset = super.createDefaultPreset();
		LoudnessEnhancer le = new LoudnessEnhancer(LithiumMusicService.getAudioSessionId());
		// Takes the session's current target gain as the default preset's gain.
		preset.setGainDb(le.getTargetGain());
		le.release();
		return preset;
	}

}
