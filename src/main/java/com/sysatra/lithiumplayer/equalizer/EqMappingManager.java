/*
 * Keeps a saved list of genre-to-equalizer-preset mappings and, given a track, looks up the preset
 * mapped to that track's genre. Each mapping is a MediaRef whose id is a genre id and whose
 * albumId holds the preset id that EqualizerManager.getPresetById resolves. The track-to-genre
 * table comes from GenreMappingTask, started by refreshMappings and installed through
 * setTrackGenres; until it arrives, getPresetForTrack returns null. Each change made through
 * addMapping, removeMappingForPreset or clearMappings notifies the listener and rewrites
 * mappings.dat with Java serialization.
 */
package com.sysatra.lithiumplayer.equalizer;

import android.content.Context;
import android.widget.Toast;

import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.model.EqualizerPreset;
import com.sysatra.lithiumplayer.model.Genre;
import com.sysatra.lithiumplayer.model.MediaCollection;
import com.sysatra.lithiumplayer.model.MediaRef;
import com.sysatra.lithiumplayer.model.Track;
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
import java.util.HashMap;
import java.util.List;

public class EqMappingManager {

	private static EqMappingManager instance;
	private final String mappingsDir = MainApp.getInstance().getExternalCacheDir() + "/eqPresets/";
	private final String mappingsFileName = "mappings.dat";
	private List mappings = new ArrayList();
	private PresetNameCallback listener;
	/**
	 * Static, so it is shared by every instance; while it is above zero, preset lookups are
	 * skipped and a toast is shown instead.
	 */
	private static int skipCount = 0;

	private HashMap trackGenres = null;
	private boolean enabled;

	public EqMappingManager() {
		enabled = MainApp.getDefaultPreferences().getBoolean("pref_key_eq_mapping_enabled", false);
		loadMappings();
	}

	public static EqMappingManager getInstance() {
		if (instance == null)
			instance = new EqMappingManager();
		return instance;
	}

	public static void incrementSkip() {
		skipCount++;
	}

	public static void decrementSkip() {
		// Floors at zero, so extra decrements don't bank skips: two increments followed by three
		// decrements leave 0, and the next increment skips again.
		skipCount = Math.max(0, skipCount - 1);
	}

	/**
	 * If reading fails, mappings keeps the empty list from its field initializer, so a failed load
	 * never leaves it null.
	 */
	private void loadMappings() {
		File mappingsFile = new File(mappingsDir + mappingsFileName);
		if (mappingsFile.exists()) {
			FileInputStream fis;
			try {
				fis = new FileInputStream(mappingsFile);
				ObjectInputStream ois = new ObjectInputStream(fis);
				mappings = (ArrayList) ois.readObject();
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
		} else {
			mappings = new ArrayList();
		}
	}

	private void saveMappings() {
		File mappingsFile = new File(mappingsDir + mappingsFileName);
		// Creates the eqPresets folder first, because the external cache dir may not contain it
		// yet.
		mappingsFile.getParentFile().mkdirs();
		try {
			if (!mappingsFile.exists()) {
				mappingsFile.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(mappingsFile);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(mappings);
			oos.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Linear scan that returns the first mapping with this genre id; the -1 that
	 * getGenreIdForTrack gives for unknown tracks matches only a mapping stored with that id.
	 */
	public MediaRef findMapping(long id) {
		if (mappings != null) {
			for (MediaRef mapping : (List<MediaRef>) mappings) {
				if (mapping.id == id)
					return mapping;
			}
		}
		return null;
	}

	public EqualizerPreset getPresetForTrack(Track track) {
		EqualizerPreset result = null;
		if (enabled && track != null && trackGenres != null) {
			// A pending skip suppresses the lookup but does not use it up; only decrementSkip
			// lowers the count.
			if (skipCount == 0) {
				MediaRef mapping = findMapping(getGenreIdForTrack(track.getAudioId()));
				if (mapping != null) {
					// albumId carries the preset id, so it resolves to either a built-in preset
					// index or a user preset's timestamp.
					result = EqualizerManager.getInstance().getPresetById(mapping.albumId);
				}
			} else {
				Toast.makeText(MainApp.getInstance(), R.string.toast_skipped_eq_mapping, Toast.LENGTH_SHORT).show();
			}
		}
		return result;
	}

	/**
	 * Returns one entry per genre, in the collection's order: the stored mapping when there is
	 * one, otherwise a fresh MediaRef with the genre's id and display name and no preset. Fresh
	 * entries are not added to mappings or saved.
	 */
	public List buildMappings(MediaCollection genres) {
		List result = new ArrayList();
		for (Genre genre : (List<Genre>) genres.getItems()) {
			MediaRef mapping = findMapping(genre.getId());
			if (mapping == null) {
				mapping = new MediaRef();
				mapping.id = genre.getId();
				mapping.name = genre.getDisplayName();
			}
			result.add(mapping);
		}
		return result;
	}

	public void refreshMappings(Context context) {
		// The task builds the track-to-genre table off the main thread and installs it when it
		// finishes; the two null parameters are ignored.
		new GenreMappingTask(this, context).execute(new Void[] { null, null });
	}

	public void setListener(PresetNameCallback listener) {
		this.listener = listener;
	}

	/**
	 * Removes any mapping with the same genre id first, so each genre keeps at most one mapping
	 * through this path.
	 */
	public void addMapping(MediaRef map) {
		if (map != null) {
			MediaRef itemToRemove = findMapping(map.id);
			if (itemToRemove != null)
				mappings.remove(itemToRemove);
			mappings.add(map);
			if (listener != null)
				listener.onNameChanged(map.name);
			saveMappings();
		}
	}

	/**
	 * Keeps only the mappings whose albumId differs from the preset's timestamp; a null preset
	 * leaves compacted empty, so every mapping is dropped and the empty list is saved.
	 */
	public void removeMappingForPreset(EqualizerPreset preset) {
		List compacted = new ArrayList();
		if (mappings != null && preset != null && mappings.size() > 0) {
			for (MediaRef mapping : (List<MediaRef>) mappings) {
				if (mapping.albumId != preset.getTimestamp())
					compacted.add(mapping);
			}
		}
		mappings = compacted;
		if (listener != null)
			listener.onNameChanged(null);
		saveMappings();
	}

	public void setTrackGenres(HashMap trackGenres) {
		this.trackGenres = trackGenres;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		MainApp.getDefaultPreferences().edit().putBoolean("pref_key_eq_mapping_enabled", enabled).apply();
	}

	public long getGenreIdForTrack(long audioId) {
		// Unknown tracks yield -1.
		return trackGenres.containsKey(audioId) ? (Long) trackGenres.get(audioId) : -1;
	}

	public void clearMappings() {
		mappings.clear();
		if (listener != null)
			listener.onNameChanged(null);
		saveMappings();
	}

	public boolean isEnabled() {
		return enabled;
	}
}
