/*
 * Captures one band of an Android Equalizer: its index, center frequency, level range, current
 * level and a text label. Bands compare by center frequency in descending order, so sorting puts
 * the highest frequency first.
 */
package com.sysatra.lithiumplayer.model;

import android.media.audiofx.Equalizer;

import java.io.Serializable;

public class EqualizerBand implements Serializable, Comparable {
	
	public short	bandIndex;
	public int		centerFreq;
	public short	minLevel;
	public short	maxLevel;
	public short	level;
	public String	label;
	
	public static EqualizerBand fromEqualizer(Equalizer eq, short band) {
		EqualizerBand item = null;
		// Returns null when eq is null or the band number is out of range.
		if (eq != null && band < eq.getNumberOfBands()) {
			item = new EqualizerBand();
			item.bandIndex = band;
			// center frequency is given in milliHertz
			item.centerFreq = eq.getCenterFreq(band);
			// Center frequency is in milliHertz: 14000000 gives "14kHz", 60000 gives "60Hz", and
			// anything under 10000 keeps the milliHertz unit.
			if (item.centerFreq >= 1000000) {
				item.label = String.format("%dkHz", item.centerFreq / 1000000);
			} else if (item.centerFreq >= 10000) {
				item.label = String.format("%dHz", item.centerFreq / 1000);
			} else {
				item.label = String.format("%dmHz", item.centerFreq);
			}
			
			item.minLevel = eq.getBandLevelRange()[0];
			item.maxLevel = eq.getBandLevelRange()[1];
			item.level = eq.getBandLevel(band);
		}
		return item;
	}
	
	public int compareCenterFreq(EqualizerBand band2) {
		return band2.centerFreq - this.centerFreq;
	}

	@Override
	public int compareTo(Object another) {
		return compareCenterFreq((EqualizerBand) another);
	}

}
