/*
 * Caches the views of one track row; the delete views are used only in playlist layout.
 */
package com.sysatra.lithiumplayer.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class TrackViewHolder {
    TextView trackName;
    TextView artistName;
    ImageView coverImage;
    View textBlock;
    ImageView deleteIcon;
    View deleteHandle;
}
