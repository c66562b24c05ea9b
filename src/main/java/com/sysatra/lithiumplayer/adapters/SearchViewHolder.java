/*
 * Caches the views of a search result row or a section header row; header rows fill only header.
 */
package com.sysatra.lithiumplayer.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class SearchViewHolder {
    TextView title;
    TextView artist;
    TextView album;
    View textBlock;
    ImageView cover;
    TextView header;
}
