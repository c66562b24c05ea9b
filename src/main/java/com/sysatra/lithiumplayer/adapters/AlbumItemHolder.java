/*
 * Holds the child views of one album-track row or section header row.
 */
package com.sysatra.lithiumplayer.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class AlbumItemHolder{
	TextView duration;
	TextView track;
	TextView artist;
	ImageView cover;
	TextView name;
	View textBlock;
	TextView header;
}
