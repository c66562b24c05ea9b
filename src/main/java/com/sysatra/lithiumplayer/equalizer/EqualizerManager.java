/*
 * Drives Android's Equalizer and BassBoost effects for each attached audio session, and keeps the
 * active preset and a list of user presets on disk. Built-in presets are read from the device and
 * get their index as timestamp, so a timestamp below the device's preset count means a built-in
 * preset and any other value means a user preset. currentPreset is the shared state: slider
 * changes, bass strength and loudness all write into it, and attachSession pushes its levels into
 * each new session. User presets go to presets.dat and the active preset to state.dat, in the
 * folder EqMappingManager also uses.
 */
package com.sysatra.lithiumplayer.equalizer;

import android.annotation.SuppressLint;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.model.EqualizerBand;
import com.sysatra.lithiumplayer.model.EqualizerPreset;
import com.sysatra.lithiumplayer.services.LithiumMusicService;
import com.sysatra.lithiumplayerlite.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@SuppressLint({ "NewApi", "UseSparseArrays" })
public class EqualizerManager {

	static private EqualizerManager instance;

	private final String presetsDir = MainApp.getInstance().getExternalCacheDir() + "/eqPresets/";
	private final String presetsFileName = "presets.dat";
	private final String stateFileName = "state.dat";

	// Built-ins as read from the device, indexed by preset number; userPresets is the saved list,
	// sorted after each add.
	private ArrayList builtInPresets;
	private ArrayList userPresets;

	// Both maps are keyed by audio session id; attachSession fills them together and
	// releaseSession empties them together.
	protected final HashMap equalizers;
	protected final HashMap bassBoosts;
	protected EqualizerPreset currentPreset;

	// Order matters here. loadUserPresets makes currentPreset non-null (from state.dat or a fresh
	// default) before anything writes into it, and the maps must exist before applyPreset iterates
	// them. With no sessions yet, applyPreset only sets currentPreset, setEnabled only stores the
	// flag, and setBassBoostStrength copies the saved strength into the preset.
	public EqualizerManager() {
		loadUserPresets();
		loadBuiltInPresets();

		equalizers = new HashMap();
		bassBoosts = new HashMap();

		applyPreset(currentPreset);
		setEnabled(MainApp.getDefaultPreferences().getBoolean("pref_key_eq_enabled", false));
		setBassBoostStrength((short) MainApp.getDefaultPreferences().getInt("pref_key_eq_bassboost_lvl", 0));
	}

	// Probes support by building an enhancer on session 0, toggling it and releasing it; any
	// exception, or an SDK below 21, reports false.
	public static boolean isLoudnessSupported() {
		boolean result = false;
		if (Build.VERSION.SDK_INT >= 21) {
			try {
				LoudnessEnhancer enh = new LoudnessEnhancer(0);
				enh.setTargetGain(50);
				enh.setEnabled(true);
				enh.setEnabled(false);
				enh.release();
				result = true;
			} catch (Exception e) {
			}
		}
		return result;
	}

	public static EqualizerManager getInstance() {
		if (instance == null)
			instance = isLoudnessSupported() ? new LoudnessEqualizerManager() : new EqualizerManager();
		return instance;
	}

	// Applies the device preset to every session and copies the device's levels into the matching
	// built-in preset; bass boost and loudness are set to zero, since a built-in preset holds only
	// band levels.
	private void usePresetIndex(short presetIndex) {
		for (Equalizer eq : (Collection<Equalizer>) equalizers.values()) {
			if (eq != null && presetIndex < eq.getNumberOfPresets()) {
				eq.usePreset(presetIndex);
				// The sliders show the preset's levels as the device gives them
				((EqualizerPreset) builtInPresets.get(presetIndex)).loadBands(eq);
				setBassBoostStrength((short) 0);
				setLoudness(0);
			}
		}
		// Set even when no session is attached, so the built-in preset is active for later
		// sessions.
		currentPreset = (EqualizerPreset) builtInPresets.get(presetIndex);
	}

	private void loadBuiltInPresets() {
		if (builtInPresets == null)
			builtInPresets = new ArrayList();

		// A short-lived equalizer used only to list the device presets; it is released once they
		// are read.
		Equalizer eq = new Equalizer(-1, Integer.MAX_VALUE - 3);
		for (short i = 0; i < eq.getNumberOfPresets(); i++) {
			eq.usePreset(i);
			EqualizerPreset preset = new EqualizerPreset(eq, eq.getPresetName(i));
			// The timestamp doubles as the preset id: applyPreset and getPresetById compare it
			// against the device preset count.
			preset.setTimestamp(i);
			builtInPresets.add(preset);
		}
		eq.release();
	}

	private void loadUserPresets() {
		File userPresetsFile = new File(presetsDir + presetsFileName);
		if (userPresetsFile.exists()) {
			FileInputStream fis;
			try {
				fis = new FileInputStream(userPresetsFile);
				ObjectInputStream ois = new ObjectInputStream(fis);
				userPresets = (ArrayList) ois.readObject();
				ois.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		// A missing or unreadable presets.dat leaves an empty list.
		if (userPresets == null)
			userPresets = new ArrayList();

		// Falls back from state.dat to createDefaultPreset, so currentPreset ends up non-null.
		if (currentPreset == null) {
			File currentStateFile = new File(presetsDir + stateFileName);
			if (currentStateFile.exists()) {
				FileInputStream fis;
				try {
					fis = new FileInputStream(currentStateFile);
					ObjectInputStream ois = new ObjectInputStream(fis);
					currentPreset = (EqualizerPreset) ois.readObject();
					ois.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (StreamCorruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			if (currentPreset == null) {
				currentPreset = createDefaultPreset();
			}
		}

	}

	// Example: on a device with 10 presets, id 3 returns built-in 3, while id 5000 scans
	// userPresets. The scan doesn't stop at a match, so when timestamps are equal the last one
	// wins, and no match gives null.
	public EqualizerPreset getPresetById(long id) {
		EqualizerPreset result = null;
		Equalizer eq = new Equalizer(0, Integer.MAX_VALUE - 1);
		if (id < eq.getNumberOfPresets()) {
			result = getBuiltInPreset((short) id);
		} else {
			for (EqualizerPreset p : (ArrayList<EqualizerPreset>) userPresets) {
				if (p.getTimestamp() == id)
					result = p;
			}
		}
		eq.release();
		return result;
	}

	/**
	 * Called when a preset must be used
	 * 
	 * @param preset
	 */
	public void applyPreset(final EqualizerPreset preset) {
		if (preset == null)
			return;
		// Assigned before the loop, so the bass and loudness setters below write into the new
		// preset.
		currentPreset = preset;
		for (Equalizer eq : (Collection<Equalizer>) equalizers.values()) {
			if (eq != null) {
				// Built-ins go through the device preset; user presets push each band, then their
				// stored bass strength and gain.
				if (preset.getTimestamp() < eq.getNumberOfPresets()) {
					usePresetIndex((short) preset.getTimestamp());
				} else {
					for (EqualizerBand b : (List<EqualizerBand>) preset.getBands()) {
						eq.setBandLevel(b.bandIndex, b.level);
					}
					setBassBoostStrength(preset.getLevelOffset());
					setLoudness((int) preset.getGainDb());
					getCurrentPreset();
				}
			}
		}

	}

	public void setUserPresets(ArrayList presets) {
		userPresets = presets;
		savePresets();
	}

	/**
	 * Called when the "active" preset strength changes or we want to disable the bass boost altogether
	 * 
	 * @param strength
	 */
	public void setBassBoostStrength(short strength) {
		// A strength of 0 or below is still set, but it turns each bass boost off, while a
		// positive value turns it on; the value is also stored in currentPreset and the
		// preferences.
		for (BassBoost bb : (Collection<BassBoost>) bassBoosts.values()) {
			bb.setStrength(strength);
			if (strength <= 0) {
				// If the strength has been reset to zero, disable the bass boost
				if (bb.getEnabled())
					bb.setEnabled(false);
			} else if (!bb.getEnabled()) {
				bb.setEnabled(true);
			}
		}
		currentPreset.setLevelOffset(strength);
		MainApp.getDefaultPreferences().edit().putInt("pref_key_eq_bassboost_lvl", strength).apply();
	}

	/**
	 * Called when a band level of the "active" preset changes
	 * 
	 * @param bandIndex
	 * @param level
	 */
	public void setBandLevel(short bandIndex, short level) {
		for (Equalizer eq : (Collection<Equalizer>) equalizers.values()) {
			if (eq != null)
				eq.setBandLevel(bandIndex, level);
		}
		// Mirrors the level into currentPreset, so attachSession and saveState carry it.
		currentPreset.setBandLevel(bandIndex, level);
	}

	/**
	 * Enable or disable all the equalizers, with the bass boosts and loudness enhancers of their
	 * sessions; enabling applies the active preset
	 * 
	 * @param enabled
	 *            state
	 */
	public void setEnabled(boolean enabled) {
		for (Equalizer eq : (Collection<Equalizer>) equalizers.values()) {
			if (eq != null && eq.getEnabled() != enabled) {
				eq.setEnabled(enabled);
			}
		}
		MainApp.getDefaultPreferences().edit().putBoolean("pref_key_eq_enabled", enabled).apply();
		// Re-attaches every session, over a copy of the keys, so attachSession switches the bass
		// boost (and, in the subclass, loudness) and reapplies the preset levels.
		for (Object sessionId : equalizers.keySet().toArray()) {
			attachSession((Integer) sessionId);
		}
	}

	/**
	 * 
	 * @param sessionId
	 *            audio session ID of the Media Player
	 * @return current status of the equalizer
	 */
	public boolean attachSession(int sessionId) {
		// Creates the session's equalizer and bass boost once, under the map locks, then sets them
		// from the saved enabled flag; the bass boost is on only when the preset's level offset is
		// positive. An effect that throws UnsupportedOperationException on enable is logged and
		// skipped. Returns the saved flag, which LoudnessEqualizerManager uses to decide on its
		// enhancer.
		Equalizer eq;
		synchronized (equalizers) {
			eq = (Equalizer) equalizers.get(sessionId);
			if (eq == null) {
				eq = new Equalizer(0, sessionId);
				equalizers.put(sessionId, eq);
			}
		}
		BassBoost bb;
		synchronized (bassBoosts) {
			bb= (BassBoost) bassBoosts.get(sessionId);
			if (bb == null) {
				bb = new BassBoost(0, sessionId);
				bassBoosts.put(sessionId, bb);
			}
		}
		boolean enable = MainApp.getDefaultPreferences().getBoolean("pref_key_eq_enabled", false);
		try {
			eq.setEnabled(enable);
		} catch (UnsupportedOperationException e) {
			e.printStackTrace();
		}
		try {
			bb.setEnabled(enable && currentPreset.getLevelOffset() > 0);
		} catch (UnsupportedOperationException e) {
			e.printStackTrace();
		}
		if (enable) {
			// The session gets the levels in effect, which the sliders show; only a pick or Reset
			// applies a preset afresh
			for (EqualizerBand b : (List<EqualizerBand>) currentPreset.getBands()) {
				eq.setBandLevel(b.bandIndex, b.level);
			}
			setBassBoostStrength(currentPreset.getLevelOffset());
		}
		return enable;
	}

	/**
	 * Add the given {@link EqualizerPreset} to the user presets' list
	 * 
	 * @param preset
	 * @return the name of the added preset
	 */
	public String addUserPreset(EqualizerPreset preset) {
		String result = null;
		if (preset != null) {
			if (TextUtils.isEmpty(preset.getName()))
				preset.setName(String.format("Preset %d", userPresets.size() + 1));
			userPresets.add(preset);
			// Sorts by EqualizerPreset's own ordering, so the indexes that selectUserPreset takes
			// can shift after an add.
			Collections.sort(userPresets);
			savePresets();
			result = preset.getName();
		}
		return result;
	}

	/**
	 * Release the given audio session's equalizer
	 * 
	 * @param sessionId
	 */
	public void releaseSession(int sessionId) {
		// Disables each effect before releasing it and removes its entry, so a later attachSession
		// for the same id builds new effects.
		synchronized (equalizers) {
			Equalizer eq = (Equalizer) equalizers.get(sessionId);
			if (eq != null) {
				eq.setEnabled(false);
				eq.release();
				equalizers.remove(sessionId);
			}
		}
		synchronized (bassBoosts) {
			BassBoost bb = (BassBoost) bassBoosts.get(sessionId);
			if (bb != null) {
				bb.setEnabled(false);
				bb.release();
				bassBoosts.remove(sessionId);
			}
		}
	}

	/**
	 * Applies the user preset at the given index, if there is one
	 * 
	 * @param presetIndex
	 */
	public void selectUserPreset(short presetIndex) {
		// An index past the end of the list is ignored.
		if (presetIndex < userPresets.size()) {
			applyPreset((EqualizerPreset) userPresets.get(presetIndex));
		}
	}

	public EqualizerPreset getBuiltInPreset(short index) {
		return (EqualizerPreset) builtInPresets.get(index);
	}

	public void reapplyAll() {
		// Discards edits to the band levels before reapplying the preset.
		currentPreset.resetBandLevels();
		if (equalizers.isEmpty() && currentPreset.getTimestamp() < builtInPresets.size()) {
			// With no session playing, a built-in preset's levels come from the device, as a
			// session's equalizer gives them
			Equalizer eq = new Equalizer(-1, Integer.MAX_VALUE - 3);
			eq.usePreset((short) currentPreset.getTimestamp());
			currentPreset.loadBands(eq);
			eq.release();
			setBassBoostStrength((short) 0);
			setLoudness(0);
		}
		applyPreset(currentPreset);
	}

	/**
	 * Called when the "active" preset loudness changes
	 * 
	 * @param newLevel
	 */
	public void setLoudness(int newLevel) {
		currentPreset.setGainDb(newLevel);
		MainApp.getDefaultPreferences().edit().putInt("pref_key_eq_loudness_lvl", newLevel).apply();
	}

	public boolean isEnabled() {
		return MainApp.getDefaultPreferences().getBoolean("pref_key_eq_enabled", false);
	}

	/**
	 * 
	 * @return the active {@link EqualizerPreset}
	 */
	public EqualizerPreset getCurrentPreset() {
		return currentPreset;
	}

	// Reads the levels in effect on the service's session into a preset named "active", with gain
	// 0; the subclass fills in the gain.
	public EqualizerPreset createDefaultPreset() {
		Equalizer eq = new Equalizer(0, LithiumMusicService.getAudioSessionId());
		BassBoost bb = new BassBoost(0, LithiumMusicService.getAudioSessionId());
		EqualizerPreset newPreset = new EqualizerPreset(eq, "active");
		newPreset.setLevelOffset(bb != null ? bb.getRoundedStrength() : 0);
		newPreset.setGainDb(0);
		eq.release();
		bb.release();
		return newPreset;
	}

	public ArrayList getBuiltInPresetNames() {
		ArrayList presetNames = new ArrayList();
		for (EqualizerPreset preset : (ArrayList<EqualizerPreset>) builtInPresets) {
			presetNames.add(preset.getName());
		}
		return presetNames;
	}

	public void savePresets() {
		File presetsFile = new File(presetsDir + presetsFileName);
		presetsFile.getParentFile().mkdirs();
		try {
			if (!presetsFile.exists()) {
				presetsFile.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(presetsFile);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(userPresets);
			oos.close();

		} catch (FileNotFoundException e) {
			Toast.makeText(MainApp.getInstance(), MainApp.getInstance().getString(R.string.error_storing_eq_presets), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		} catch (IOException e) {
			Toast.makeText(MainApp.getInstance(), MainApp.getInstance().getString(R.string.error_storing_eq_presets), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		// The active preset is saved with every user-preset save.
		saveState();
	}

	public void saveState() {
		File stateFile = new File(presetsDir + stateFileName);
		stateFile.getParentFile().mkdirs();
		if (currentPreset != null) {
			try {
				if (!stateFile.exists()) {
					stateFile.createNewFile();
				}
				FileOutputStream fos = new FileOutputStream(stateFile);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(currentPreset);
				oos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public ArrayList getUserPresets() {
		return userPresets;
	}

	public int getUserPresetCount() {
		return userPresets == null ? 0 : userPresets.size();
	}

	// Built-ins come first, then user presets, so a user preset's index in this list is offset by
	// the built-in count.
	public ArrayList getAllPresets() {
		ArrayList result = new ArrayList();
		result.addAll(builtInPresets);
		result.addAll(userPresets);
		return result;
	}

	public ArrayList getUserPresetNames() {
		ArrayList names = new ArrayList();
		for (EqualizerPreset preset : (ArrayList<EqualizerPreset>) userPresets) {
			names.add(preset.getName());
		}
		return names;
	}

}
