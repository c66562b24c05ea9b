/*
 * Lists search results as Track items, where some entries are section headers marked by
 * MediaType.SECTION_HEADER and the rest are real tracks. Headers use view type 1 and tracks type
 * 0, so the list recycles header views only into header positions. A header renders as a titled
 * row when the adapter is sectioned and as a blank dummy row otherwise; selectAll, getAllSongs and
 * isEnabled exclude headers.
 */
package com.sysatra.lithiumplayer.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.model.MediaCollection;
import com.sysatra.lithiumplayer.model.MediaItem;
import com.sysatra.lithiumplayer.model.MediaType;
import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.services.LithiumMusicService;
import com.sysatra.lithiumplayer.util.FontFace;
import com.sysatra.lithiumplayer.util.TextFormatter;
import com.sysatra.lithiumplayerlite.R;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends SectionedAdapter {

    public SearchResultAdapter(Context context, MediaCollection collection) {
        super(context, collection, false);
    }

    @Override
    protected String sectionKey(MediaItem item) {
        // Every item, headers included, is cast to Track; the key is the item's sort key.
        return getSearchKey((Track) item);
    }

    protected String getSearchKey(final Track item) {
        return item.getSortKey();
    }

    @Override
    public List getSelectedSongs() {
        final List<Track> selectedSongs = new ArrayList<>();

        // There is no header check here; headers stay out through their selected flag, which
        // selectAll sets to false.
        for (int i = 0; i < this.getCount(); i++) {
            final Track item = (Track) this.getItemAt(i);
            if (item.isSelected()) {
                selectedSongs.add(item);
            }
        }

        return selectedSongs;
    }

    @Override
    public List getAllSongs() {
        // Header entries are skipped; only real tracks are copied.
        final List<Object> trackList = new ArrayList<>();

        for (int i = 0; i < getCount(); i++) {
            if (!MediaType.SECTION_HEADER.equals(getItemAt(i).getType())) {
                trackList.add(getItemAt(i));
            }
        }

        return trackList;
    }

    @Override
    public void selectAll() {
        // Header entries are left unselected.
        for (int i = 0; i < getCount(); i++) {
            ((Track) this.getItemAt(i)).setSelected(!MediaType.SECTION_HEADER.equals(this.getItemAt(i).getType()));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int pos) {
        // Example: a header at position 0 gives type 1 and a track at position 1 gives type 0;
        // getViewTypeCount returns 2 to cover both.
        return MediaType.SECTION_HEADER.equals(((Track) this.getItemAt(pos)).getType()) ? 1 : 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final Track track = (Track) getItemAt(position);

        if (MediaType.SECTION_HEADER.equals(track.getType())) {
            if (isSectioned()) {
                final SearchViewHolder holder;

                // The tag tells the two header forms apart: a real header view carries a
                // SearchViewHolder, the dummy carries none. A recycled dummy is replaced by a real
                // header once sectioning is on.
                if (convertView == null || convertView.getTag() == null) {
                    convertView = inflater.inflate(R.layout.library_item_section_header, parent, false);
                    holder = new SearchViewHolder();
                    holder.header = ((TextView) convertView.findViewById(R.id.textViewHeader));
                    convertView.setTag(holder);

                } else
                    holder = (SearchViewHolder) convertView.getTag();

                holder.header.setText(track.getDisplayName());

            } else {
                // A recycled tagged header view is swapped for the untagged dummy when sectioning
                // is off, so no stale header text shows.
                if (convertView == null || convertView.getTag() != null) {
                    convertView = inflater.inflate(R.layout.dummy, parent, false);
                }
            }

        } else {
            final SearchViewHolder holder;

            // Only track-type views are recycled into this branch, so a non-null convertView here
            // holds a SearchViewHolder made below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.search_result_item, parent, false);
                holder = new SearchViewHolder();
                holder.title = ((TextView) convertView.findViewById(R.id.textViewName));
                holder.title.setSelected(false);
                holder.artist = ((TextView) convertView.findViewById(R.id.textViewArtist));
                holder.cover = ((ImageView) convertView.findViewById(R.id.imageView));
                holder.textBlock = convertView.findViewById(R.id.textBlock);
                holder.album = ((TextView) convertView.findViewById(R.id.textViewAlbum));

                TextFormatter.applyTypeface(holder.title, FontFace.ROBOTO_LIGHT);
                TextFormatter.applyTypeface(holder.artist, FontFace.ROBOTO_CONDENSED_LIGHT);
                TextFormatter.applyTypeface(holder.album, FontFace.ROBOTO_CONDENSED_LIGHT);

                convertView.setTag(holder);
            } else
                holder = (SearchViewHolder) convertView.getTag();

            holder.title.setText(track.getDisplayName());
            holder.artist.setText(track.getArtist());
            holder.album.setText(track.getAlbum());
            MainApp.getInstance().getBitmapCache().loadAlbumArt(holder.cover, track.getAlbumId(), track.getArtist(), track.getAlbum());

            // The background is reset on every bind because a recycled row keeps the previous
            // track's selection look.
            if (track.isSelected()) {
                holder.textBlock.setBackgroundResource(R.drawable.item_selected);
            } else {
                holder.textBlock.setBackgroundResource(R.drawable.bg_list_item);
            }
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows are not clickable while the service is fading, and headers are never clickable.
        return !LithiumMusicService.isFading() &&
            !MediaType.SECTION_HEADER.equals(((Track) this.getItemAt(position)).getType());
    }
}
