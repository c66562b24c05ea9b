/*
 * Caches the title, delete button and preview views of one gesture row, together with its adapter.
 */
package com.sysatra.lithiumplayer.adapters;

import android.widget.ImageView;
import android.widget.TextView;

class GestureViewHolder {
	TextView titleView;
	ImageView deleteButton;
	ImageView preview;
	
	final GestureAdapter adapter;
	
	GestureViewHolder(GestureAdapter adapter) {
		this.adapter = adapter;
	}
}
