/*
 * Groups a container, title, subtitle and cover view for one row.
 */
package com.sysatra.lithiumplayer.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class CoverRowHolder{
	View container;
	TextView title;
	TextView subtitle;
	ImageView cover;
}
