/*
 * Caches the genre image, label and selection overlay of one grid cell.
 */
package com.sysatra.lithiumplayer.adapters;

import android.view.View;
import android.widget.TextView;

import com.sysatra.lithiumplayer.views.GenreImageView;

class GenreGridViewHolder {
	GenreImageView image;
	TextView label;
	View selector;
}
