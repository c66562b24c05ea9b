/*
 * Shows albums from a media collection as single-type rows with cover, title and artist, and turns
 * albums into Track lists for playback actions. Both song getters walk the adapter's albums in
 * order and, for each track id of an album, run MediaStoreQueries.getAlbumTracks and convert every
 * cursor row with Track.fromCursor, so results keep album order. Selection lives on the Album
 * objects: selectAll writes it, getView draws it as the selector overlay and getSelectedSongs
 * reads it.
 */
package com.sysatra.lithiumplayer.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.model.Album;
import com.sysatra.lithiumplayer.model.MediaCollection;
import com.sysatra.lithiumplayer.model.MediaItem;
import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.playback.MediaStoreQueries;
import com.sysatra.lithiumplayer.util.FontFace;
import com.sysatra.lithiumplayer.util.TextFormatter;
import com.sysatra.lithiumplayerlite.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends SectionedAdapter {

    public AlbumAdapter(final Context context, final MediaCollection collection) {
        super(context, collection, false);
        super.setSectioned(false);
    }

    protected String getAlbumTitle(final Album album) {
        return album.getSortKey();
    }

    @Override
    protected String sectionKey(MediaItem item) {
        return getAlbumTitle((Album) item);
    }

    @Override
    public List getSelectedSongs() {
        final ArrayList<Track> trackList = new ArrayList<>();

        for (int i = 0; i < getCount(); i++) {
            final Album album = (Album) getItemAt(i);

            for (final long id : (List<Long>) album.getTrackIds()) {
                // Unselected albums produce no queries, so they add nothing to the result.
                if (album.isSelected()) {
                    // One query per track id; an album with 3 ids appends the rows of 3 queries
                    // one after another.
                    final Cursor cursor = MediaStoreQueries.getAlbumTracks(inflater.getContext(), id);

                    try {
                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                final Track track = Track.fromCursor(cursor);
                                trackList.add(track);
                            } while (cursor.moveToNext());
                        }
                    } catch (Exception e) {
                        // a failing cursor is skipped, the tracks read so far are kept
                    } finally {
                        // Closing in finally releases the cursor even when a read fails; null or
                        // already closed cursors are left alone.
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                }
            }
        }

        return trackList;
    }

    @Override
    public List getAllSongs() {
        final ArrayList<Track> trackList = new ArrayList<>();

        for (int i = 0; i < getCount(); i++) {
            final Album album = (Album) getItemAt(i);

            for (final long id : (List<Long>) album.getTrackIds()) {
                // Same query and conversion as getSelectedSongs but with no selection check, so
                // every album's ids are queried.
                final Cursor cursor = MediaStoreQueries.getAlbumTracks(inflater.getContext(), id);

                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            final Track track = Track.fromCursor(cursor);
                            trackList.add(track);
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    // a failing cursor is skipped, the tracks read so far are kept
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        }

        return trackList;
    }

    @Override
    public void selectAll() {
        for (int i = 0; i < getCount(); i++) {
            final Album album = (Album) getItemAt(i);
            album.setSelected(true);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int pos) {
        // All rows share one layout, matching the single type from getViewTypeCount.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CoverRowHolder holder;
        final Album album = (Album) getItemAt(position);

        // A row is inflated only when there is nothing to recycle; its views and typefaces are set
        // once and kept in a CoverRowHolder tag for reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.library_album_item, parent, false);
            holder = new CoverRowHolder();
            holder.cover = ((ImageView) convertView.findViewById(R.id.imageView1));
            holder.subtitle = ((TextView) convertView.findViewById(R.id.textViewArtist));
            holder.title = ((TextView) convertView.findViewById(R.id.textViewName));
            holder.container = convertView.findViewById(R.id.selector);

            TextFormatter.applyTypeface(holder.title, FontFace.ROBOTO_CONDENSED_BOLD);
            TextFormatter.applyTypeface(holder.subtitle, FontFace.ROBOTO_CONDENSED_LIGHT);

            convertView.setTag(holder);
        } else
            holder = (CoverRowHolder) convertView.getTag();

        // Recycled rows still show another album, so overlay, texts and art are reset on every
        // call.
        holder.container.setVisibility(album.isSelected() ? View.VISIBLE : View.GONE);
        holder.title.setText(album.getDisplayName());
        holder.subtitle.setText(album.getArtist());

        // The art is requested with the album's first track id, so each album shown needs at least
        // one id in its track id list.
        MainApp.getInstance().getBitmapCache().loadAlbumArt(holder.cover, ((Long) album.getTrackIds().get(0)).longValue(), album.getArtist(), album.getDisplayName());
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
