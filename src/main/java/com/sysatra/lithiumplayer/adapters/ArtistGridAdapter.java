/*
 * Shows artists from a MediaCollection as grid cells and gathers their tracks for playback
 * actions. SectionedAdapter supplies the items through getCount and getItemAt. It also supplies
 * the inflater, which is used both to build layouts and to get the Context passed to
 * MediaStoreQueries. getView reuses recycled cells through an ArtistGridViewHolder stored as the
 * view tag, and shows each Artist's selected flag. selectAll sets that flag and getSelectedSongs
 * reads it. Both song-gathering methods turn query cursors into Track objects and close each
 * non-null cursor they open.
 */
package com.sysatra.lithiumplayer.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysatra.lithiumplayer.playback.MediaStoreQueries;
import com.sysatra.lithiumplayer.model.Artist;
import com.sysatra.lithiumplayer.model.MediaCollection;
import com.sysatra.lithiumplayer.model.MediaItem;
import com.sysatra.lithiumplayer.model.MediaType;
import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.util.FontFace;
import com.sysatra.lithiumplayer.util.TextFormatter;
import com.sysatra.lithiumplayer.views.ArtistImageView;
import com.sysatra.lithiumplayerlite.R;

import java.util.ArrayList;
import java.util.List;

public class ArtistGridAdapter extends SectionedAdapter {

	/**
	 * Creates a grid-based list of artists.
	 * 
	 * @param context The context.
	 * @param content The data to fill the adapter with.
	 */
	public ArtistGridAdapter(Context context, MediaCollection content) {
		super(context, content);
		// Called right after the base constructor, so the adapter is marked unsectioned before any
		// view is built.
		super.setSectioned(false);
	}

	@Override
	protected int getSectionThreshold() {
		// Returns the largest int as the threshold, so no int item count can exceed it; this pairs
		// with setSectioned(false) in the constructor.
		return Integer.MAX_VALUE;
	}

	protected String getArtistName(Artist artist) {
		// Uses the sort key rather than getDisplayName(), which is what getView shows on screen.
		return artist.getSortKey();
	}

	@Override
	protected String sectionKey(MediaItem item) {
		return getArtistName((Artist) item);
	}

	@Override
	public List getSelectedSongs() {
		List<Track> selectedSongs = new ArrayList<Track>();
		for(int i = 0; i < getCount(); i++) {
			Artist item = (Artist) getItemAt(i);
			for(long artistid : (List<Long>) item.getTrackIds()) {
				if(item.isSelected()) {
					// The Context comes from the base class's inflater, so no separate Context
					// field is needed.
					Cursor mCursor = MediaStoreQueries.getArtistTracks(inflater.getContext(), artistid);
					if(mCursor != null) {
						// If reading a row throws, the exception is swallowed: rows already added
						// stay in the list and the loops carry on with the next id.
						try {
							if(mCursor.moveToFirst()) {
								do {
									Track song = Track.fromCursor(mCursor);
									selectedSongs.add(song);
								} while(mCursor.moveToNext());
							}
						} catch(Exception ex) {
							
						} finally {
							// Runs after a normal finish or a swallowed exception, so each opened
							// cursor is released either way.
							if(mCursor != null && !mCursor.isClosed()) mCursor.close();
						}
					}
				}
			}
		}
		return selectedSongs;
	}
	
	@Override
	public List getAllSongs() {
		List<Track> selectedSongs = new ArrayList<Track>();
		for(int i = 0; i < getCount(); i++) {
			Artist item = (Artist) getItemAt(i);
			for(long artistid : (List<Long>) item.getTrackIds()) {
				Cursor mCursor = MediaStoreQueries.getArtistTracks(inflater.getContext(), artistid);
				if(mCursor != null) {
					try {
						if(mCursor.moveToFirst()) {
							do {
								Track song = Track.fromCursor(mCursor);
								selectedSongs.add(song);
							} while(mCursor.moveToNext());
						}
					} catch(Exception ex) {
						
					} finally {
						if(mCursor != null && !mCursor.isClosed()) mCursor.close();
					}
				}
			}
		}
		return selectedSongs;
	}

	@Override
	public void selectAll() {
		// Marks every item, header rows included. notifyDataSetChanged() then makes the grid
		// redraw with the new selection.
		for(int i = 0; i < getCount(); i++) {
			Artist item = (Artist) getItemAt(i);
			item.setSelected(true);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep header rows and artist cells in separate recycle pools;
		// getItemViewType must return only 0 or 1.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		Artist artist = (Artist) getItemAt(position);
		if(MediaType.SECTION_HEADER.equals(artist.getType()))
			return 1;
		else
			return 0;
	}

	@Override
	public boolean isEnabled(int position) {
		Artist artist = (Artist) getItemAt(position);
		// Header rows report disabled so they cannot be clicked; every other row is enabled.
		if(MediaType.SECTION_HEADER.equals(artist.getType()))
			return false;
		else
			return true;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ArtistGridViewHolder holder;
		Artist artist = (Artist) getItemAt(position);
		// A null convertView means there is no recycled cell, so the layout is inflated and its
		// child views are looked up once and cached in the tag.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.library_artist_grid_item, parent, false);
			holder = new ArtistGridViewHolder();
			
			holder.cover = (ArtistImageView) convertView.findViewById(R.id.imageView1);
			holder.nameText = (TextView) convertView.findViewById(R.id.textViewArtist);
			holder.trackCountText = (TextView) convertView.findViewById(R.id.textViewNTracks);
			holder.selector = (View) convertView.findViewById(R.id.selector);
			
			// Typefaces are applied only at inflation; recycled cells keep the ones already set.
			TextFormatter.applyTypeface(holder.nameText, FontFace.ROBOTO_CONDENSED_BOLD);
			TextFormatter.applyTypeface(holder.trackCountText, FontFace.ROBOTO_CONDENSED_LIGHT);

			convertView.setTag(holder);
		} else {
			holder = (ArtistGridViewHolder) convertView.getTag();
		}
		
		// Both branches set visibility, so a recycled cell never keeps the previous artist's
		// selection overlay.
		if(artist.isSelected())
			holder.selector.setVisibility(View.VISIBLE);
		else
			holder.selector.setVisibility(View.GONE);

		holder.nameText.setText(artist.getDisplayName());
		
		// Chooses the count text. 12 tracks in 3 albums uses artist_ntracks_in_nalbums with (12,
		// 3). 5 tracks in one album uses artist_ntracks_in_album with 5. A single track in one
		// album uses artist_track_in_album.
		if(artist.getAlbumCount() > 1) {
			if(artist.getTrackCount() > 1)
				holder.trackCountText.setText(inflater.getContext().getString(R.string.artist_ntracks_in_nalbums, 
						artist.getTrackCount(), artist.getAlbumCount()));
		} else {
			if(artist.getTrackCount() > 1) 
				holder.trackCountText.setText(inflater.getContext().getString(R.string.artist_ntracks_in_album, 
						artist.getTrackCount()));
			else
				holder.trackCountText.setText(R.string.artist_track_in_album);
		}
		// The cover image is keyed by the artist's first track id.
		holder.cover.setArtistId(artist.getFirstTrackId());
		
		return convertView;
	}
	
}
