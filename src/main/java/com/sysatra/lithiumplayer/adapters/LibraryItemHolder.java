/*
 * Holds the child views of one library row, whether track, album-track or album header.
 */
package com.sysatra.lithiumplayer.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class LibraryItemHolder{
	TextView artist;
	TextView name;
	TextView track;
	TextView duration;
	ImageView cover;
	View textBlock;
	TextView title;
}
