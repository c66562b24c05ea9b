/*
 * Holds a row's title, artist, album, cover and root views so rows can be rebound without lookups.
 */
package com.sysatra.lithiumplayer.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ItemViewHolder {
    TextView title;
    TextView artist;
    TextView album;
    public ImageView cover;
    View root;

}
