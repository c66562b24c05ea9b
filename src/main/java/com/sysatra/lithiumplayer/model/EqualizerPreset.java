/*
 * Stores a named, timestamped equalizer preset as a list of EqualizerBand snapshots, plus a level
 * offset and a gain in dB. The constructor stamps the current time and copies each band from the
 * given Equalizer. Later setters change only this copy, not the Equalizer. Presets compare by
 * name.
 */
package com.sysatra.lithiumplayer.model;

import android.media.audiofx.Equalizer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EqualizerPreset implements Serializable, Comparable {
	
	private ArrayList			bands;
	private short				levelOffset	=0;
	private float				gainDb		=0;
	private String				name;
	private long				timestamp;

	public EqualizerPreset(Equalizer eq, String presetName) {
		setTimestamp(System.currentTimeMillis());
		this.name = presetName;
		loadBands(eq);
	}
	
	public int compareByName(EqualizerPreset preset2) {
		return this.name == null? 0 : this.name.compareTo(preset2.name);
	}

	public EqualizerBand getBand(int index) {
		if (bands != null && bands.size() > index) {
			return (EqualizerBand) bands.get(index);
		} else {
			return null;
		}
	}
	
	public List getBands() {
		return bands;
	}

	public void setGainDb(float gainDb) {
		this.gainDb = gainDb;
	}

	/**
	 * @param timestamp
	 *            The timestamp to set.
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void loadBands(Equalizer eq) {
		// A fresh list is made even when eq is null, so bands is non-null after construction and
		// resetBandLevels can iterate it.
		bands = new ArrayList();
		if (eq != null) {
			for (short i = 0; i < eq.getNumberOfBands(); i++) {
				bands.add(EqualizerBand.fromEqualizer(eq, i));
			}
			if (bands.size() > 1) {
				// Sorting follows EqualizerBand.compareTo, so list positions run by descending
				// frequency. The position getBand takes can therefore differ from a band's
				// bandIndex.
				Collections.sort(bands);
			}
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLevelOffset(short levelOffset) {
		this.levelOffset = levelOffset;
	}

	public void setBandLevel(short band, short level) {
		// The size check rejects band numbers past the list. The loop then matches on bandIndex
		// rather than list position.
		if (bands != null && bands.size() > band) {
			for (Object object : bands) {
				EqualizerBand item = (EqualizerBand) object;
				if (item.bandIndex == band) {
					item.level = level;
					break;
				}
			}
		}
	}

	public void resetBandLevels() {
		for (Object object : bands) {
			EqualizerBand item = (EqualizerBand) object;
			// Sets each level to the midpoint of its range: min -1500 and max 1500 give -1500 +
			// (3000 >> 1) = 0.
			item.level = (short) (item.minLevel + ((item.maxLevel - item.minLevel) >> 1));
		}
	}

	public int getBandCount() {
		return bands == null ? 0 : bands.size();
	}

	@Override
	public int compareTo(Object another) {
		return compareByName((EqualizerPreset) another);
	}

	public String getName() {
		return name;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public short getLevelOffset() {
		return levelOffset;
	}

	public float getGainDb() {
		return gainDb;
	}

}
