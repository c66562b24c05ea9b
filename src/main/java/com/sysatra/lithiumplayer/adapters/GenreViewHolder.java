/*
 * Caches a genre row's name TextView or a header row's TextView.
 */
package com.sysatra.lithiumplayer.adapters;

import android.widget.TextView;

class GenreViewHolder {
	TextView nameText;
	TextView headerText;
}
