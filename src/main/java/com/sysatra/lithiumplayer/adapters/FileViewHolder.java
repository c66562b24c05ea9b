/*
 * Caches a row's name TextView or a header row's header TextView.
 */
package com.sysatra.lithiumplayer.adapters;

import android.widget.TextView;

class FileViewHolder {
	TextView nameText;
	TextView headerText;
}
