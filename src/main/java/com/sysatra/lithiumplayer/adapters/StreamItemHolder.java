/*
 * Caches a stream row's text view along with its owning adapter.
 */
package com.sysatra.lithiumplayer.adapters;

import android.widget.TextView;

class StreamItemHolder{
	final StreamAdapter adapter;
	TextView text;

	StreamItemHolder(StreamAdapter adapter){
		this.adapter = adapter;
	}
}
