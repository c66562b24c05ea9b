/*
 * Holds the two text views of one recycled EqMappingAdapter row.
 */
package com.sysatra.lithiumplayer.adapters;

import android.widget.TextView;

class EqMappingViewHolder {
	TextView genreLabel;
	TextView presetLabel;
}
