/*
 * Shows Track rows for library or playlist lists and highlights the row at the playback queue's
 * current position. setPlaylistMode picks between the library track layout and the playlist
 * layout, which adds delete controls; dimUnselected turns on the playing-row highlight and dims
 * the covers of the other rows. Selection lives on the Track objects, read by getSelectedSongs and
 * getSelectedItems and written by selectAll and deselectAll, which then refresh the list. Row ids
 * are audio ids and are reported as stable.
 */
package com.sysatra.lithiumplayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.model.MediaCollection;
import com.sysatra.lithiumplayer.model.MediaItem;
import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayer.services.LithiumMusicService;
import com.sysatra.lithiumplayer.util.FontFace;
import com.sysatra.lithiumplayer.util.TextFormatter;
import com.sysatra.lithiumplayerlite.R;

import java.util.ArrayList;
import java.util.List;

public class TrackAdapter extends SectionedAdapter implements SectionIndexer {
    private boolean dimUnselected;
    final int selectedPosition = -1;

    protected LayoutInflater inflater2;
    private boolean trackLayout = false;

    public TrackAdapter(final Context context, final MediaCollection collection, final boolean dimUnselected) {
        super(context, collection);
        this.inflater2 = LayoutInflater.from(context);
        this.dimUnselected = dimUnselected;
    }

    public TrackAdapter(final Context context, final List items, final boolean dimUnselected) {
        super(context, items);
        this.inflater2 = LayoutInflater.from(context);
        this.dimUnselected = dimUnselected;
    }

    private int getPlayingPosition() {
        // Returns -1 when highlighting is off; rows start at 0, so no row then matches in getView.
        // Example: with dimUnselected true and queue position 3, row 3 is drawn as playing.
        return this.dimUnselected ? PlaybackQueue.getPosition() : -1;
    }

    @Override
    protected String sectionKey(MediaItem item) {
        return getSectionKey((Track) item);
    }

    protected String getSectionKey(final Track item) {
        return null;
    }

    @Override
    public List getSelectedSongs() {
        final ArrayList<Track> selectedSongs = new ArrayList<>();

        for (int i = 0; i < getCount(); i++) {
            final Track item = (Track) getItemAt(i);
            if (item.isSelected()) {
                selectedSongs.add(item);
            }
        }

        return selectedSongs;
    }

    public void addTrack(final Track track, final int location) {
        super.insert(track, location);
    }

    @Override
    public List getAllSongs() {
        return null;
    }

    @Override
    public void removeItemAt(final int index) {
        super.removeItemAt(index);
    }

    @Override
    public void selectAll() {
        for (int i = 0; i < this.getCount(); i++) {
            final Track item = (Track) this.getItemAt(i);
            item.setSelected(true);
        }
        this.notifyDataSetChanged();
    }

    @Override
    protected int getSectionThreshold() {
        return Integer.MAX_VALUE;
    }

    public void setPlaylistMode(int targetType) {
        // A negative targetType picks the library track layout, zero or more the playlist layout.
        // The choice is read only when a new row is inflated, so recycled rows keep the layout
        // they were made with; call this before rows are created.
        this.trackLayout = targetType < 0;
    }

    @Override
    public List getAllItems() {
        // A new list holding the same Track objects in adapter order; copyItems builds the same
        // kind of list.
        final ArrayList<Object> tracks = new ArrayList<>();

        for (int i = 0; i < getCount(); i++) {
            tracks.add(getItemAt(i));
        }

        return tracks;
    }

    @Override
    public List getSelectedItems() {
        final ArrayList<Object> tracks = new ArrayList<>();

        for (int i = 0; i < getCount(); i++) {
            if (((Track) getItemAt(i)).isSelected()) {
                tracks.add(getItemAt(i));
            }
        }

        return tracks;
    }

    /**
     * @see android.widget.ListAdapter#getItemId(int)
     */
    @Override
    public long getItemId(final int position) {
        // Out-of-range positions give -1 instead of throwing; otherwise the audio id, e.g. a track
        // with audio id 42 at position 0 gives 42. Stable ids rely on this value staying fixed per
        // track.
        if (position < 0 || position >= getCount()) {
            return -1;
        }
        return ((Track) getItemAt(position)).getAudioId();
    }

    @Override
    public int getItemViewType(int pos) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final TrackViewHolder holder;
        final Track track = (Track) getItemAt(position);

        if (convertView == null) {
            // The layout is taken from trackLayout only here, when a row is inflated.
            if (this.trackLayout) {
                convertView = this.inflater2.inflate(R.layout.library_track_item, parent, false);
            } else {
                convertView = this.inflater2.inflate(R.layout.playlist_item, parent, false);
            }
            holder = new TrackViewHolder();
            holder.coverImage = ((ImageView) convertView.findViewById(R.id.coverImageView));
            holder.trackName = ((TextView) convertView.findViewById(R.id.textViewName));
            holder.trackName.setSelected(false);
            holder.artistName = ((TextView) convertView.findViewById(R.id.textViewArtist));
            holder.textBlock = convertView.findViewById(R.id.textBlock);
            holder.deleteIcon = ((ImageView) convertView.findViewById(R.id.delete_icon));
            holder.deleteHandle = convertView.findViewById(R.id.delete_handle);

            TextFormatter.applyTypeface(holder.trackName, FontFace.ROBOTO_LIGHT);
            TextFormatter.applyTypeface(holder.artistName, FontFace.ROBOTO_CONDENSED_LIGHT);

            convertView.setTag(holder);
        } else {
            holder = (TrackViewHolder) convertView.getTag();
        }

        holder.trackName.setText(track.getDisplayName());
        holder.artistName.setText(track.getArtist());

        MainApp.getInstance().getBitmapCache().loadAlbumArt(holder.coverImage, track.getAlbumId(), track.getArtist(), track.getAlbum());

        // The playing row gets its own background and a full-opacity cover, and in playlist layout
        // its delete controls are hidden and made not clickable.
        if (position == getPlayingPosition()) {
            holder.textBlock.setBackgroundResource(R.drawable.bg_list_item_playing);

            if (!this.trackLayout) {
                holder.deleteHandle.setVisibility(View.INVISIBLE);
                holder.deleteIcon.setVisibility(View.INVISIBLE);
                holder.deleteIcon.setClickable(false);
            }

            holder.coverImage.setAlpha(1.0f);

        } else {
            holder.textBlock.setBackgroundResource(R.drawable.bg_list_item);

            // Other rows show the delete controls, but with no click listener and clickable set to
            // false.
            if (!this.trackLayout) {
                holder.deleteHandle.setVisibility(View.VISIBLE);
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.deleteIcon.setOnClickListener(null);
                holder.deleteIcon.setClickable(false);
            }

            // This replaces the background set above, so a selected non-playing row shows the
            // selected look.
            if (track.isSelected()) {
                holder.textBlock.setBackgroundResource(R.drawable.item_selected);
            } else {
                holder.textBlock.setBackgroundResource(R.drawable.bg_list_item);
            }
            // Non-playing covers drop to half opacity only when dimUnselected is set.
            holder.coverImage.setAlpha(this.dimUnselected ? 0.5f : 1.0f);
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void deselectAll() {
        for (int i = 0; i < this.getCount(); i++) {
            Track item = (Track) this.getItemAt(i);
            item.setSelected(false);
        }

        super.notifyDataSetChanged();
    }

    @Override
    public void insert(Object object, int index) {
        // Routed through addTrack, which calls the base insert directly, so this override does not
        // call itself.
        this.addTrack((Track) object, index);
    }

    @Override
    public boolean isEnabled(int position) {
        // On top of the base rule, rows are disabled while the service is fading.
        return !LithiumMusicService.isFading() && super.isEnabled(position);
    }

    @Override
    public ArrayList copyItems() {
        final ArrayList<Object> tracks = new ArrayList<>();
        for (int i = 0; i < this.getCount(); i++) {
            tracks.add(this.getItemAt(i));
        }
        return tracks;
    }

    private View.OnClickListener clickListener = new PlayPauseClickListener(this);

}
