package com.sysatra.lithiumplayer.adapters;

import android.view.View;
import android.widget.TextView;

import com.sysatra.lithiumplayer.views.ArtistImageView;

/**
 * Holds the views of a single grid item so they are looked up only once.
 */
class ArtistGridViewHolder {
	/**
	 * All four views are filled for every cell.
	 */
	ArtistImageView cover;
	TextView nameText;
	TextView trackCountText;
	View selector;
}
