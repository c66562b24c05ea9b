/*
 * Holds the name, artist and position views of one picker row.
 */
package com.sysatra.lithiumplayer.adapters;

import android.widget.TextView;

class TrackPickerItemHolder{
	TextView artist;
	TextView name;
	TextView position;
}
