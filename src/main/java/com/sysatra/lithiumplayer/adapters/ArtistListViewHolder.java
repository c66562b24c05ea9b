package com.sysatra.lithiumplayer.adapters;

import android.view.View;
import android.widget.TextView;

import com.sysatra.lithiumplayer.views.ArtistImageView;

/**
 * Holds the views of a single item in the list so they are looked up only once.
 */
class ArtistListViewHolder {
	/**
	 * nameText, tracksText, textBlock and cover are set only for artist rows; headerText only for
	 * header rows.
	 */
	TextView nameText;
	TextView tracksText;
	TextView headerText;
	View textBlock;
	ArtistImageView cover;
}
