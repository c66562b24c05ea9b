/*
 * Shows artists from a MediaCollection as list rows, with optional section header rows, and
 * gathers their tracks for playback actions. Items come from SectionedAdapter through getCount and
 * getItemAt; a section header is an Artist whose type is MediaType.SECTION_HEADER. getView builds
 * either a header row or an artist row and caches child views in an ArtistListViewHolder on the
 * view tag. selectAll sets each Artist's selected flag. getView shows that flag as a background,
 * and getSelectedSongs uses it to choose which artists' tracks to query.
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

public class ArtistListAdapter extends SectionedAdapter {
	
	public ArtistListAdapter(Context context, MediaCollection content) {
		// Unlike the grid adapter, this leaves the base class's sectioning setting unchanged.
		super(context, content);
	}
	
	protected String getArtistName(Artist artist) {
		// Uses the sort key rather than getDisplayName(), which getView shows.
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
					Cursor mCursor = MediaStoreQueries.getArtistTracks(inflater.getContext(), artistid);
					if(mCursor != null) {
						// A thrown exception is swallowed: rows read so far are kept, and the
						// cursor is still closed in finally.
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
		// Marks every item, header rows included, then notifies the list to redraw.
		for(int i = 0; i < getCount(); i++) {
			Artist item = (Artist) getItemAt(i);
			item.setSelected(true);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		// Headers (type 1) and artist rows (type 0) are recycled separately, so a convertView
		// always comes from a row of the same kind.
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
		// Header rows cannot be clicked; all other rows can.
		if(MediaType.SECTION_HEADER.equals(artist.getType()))
			return false;
		else
			return true;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Artist artist = (Artist) getItemAt(position);
		// Because of the separate view types, a recycled convertView here came from another header
		// row, so the tag cast below matches.
		if(MediaType.SECTION_HEADER.equals(artist.getType())) {
			// When sectioning is off, a header still takes its position but is drawn with the
			// dummy layout and no text.
			if(isSectioned()) {
				if(convertView == null) {
					convertView = inflater.inflate(R.layout.library_item_section_header, parent, false);
					ArtistListViewHolder holder = new ArtistListViewHolder();
					
					holder.headerText = (TextView) convertView.findViewById(R.id.textViewHeader);
					
					convertView.setTag(holder);
				}
				// Read from the tag on every call, whether the view was just inflated or recycled.
				ArtistListViewHolder holder = (ArtistListViewHolder) convertView.getTag(); 
				holder.headerText.setText(artist.getDisplayName());
			} else {
				if(convertView == null) 
					convertView = inflater.inflate(R.layout.dummy, parent, false);
			}
		} else {
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.library_artist_item, parent, false);
				ArtistListViewHolder holder = new ArtistListViewHolder();
				
				holder.nameText = (TextView) convertView.findViewById(R.id.textViewName);
				holder.tracksText = (TextView) convertView.findViewById(R.id.textViewTracks);
				holder.textBlock = (View) convertView.findViewById(R.id.textBlock);
				holder.cover = (ArtistImageView) convertView.findViewById(R.id.coverImageView);
				
				TextFormatter.applyTypeface(holder.nameText, FontFace.ROBOTO_LIGHT);
				TextFormatter.applyTypeface(holder.tracksText, FontFace.ROBOTO_CONDENSED_LIGHT);
				
				convertView.setTag(holder);
			}
			ArtistListViewHolder holder = (ArtistListViewHolder) convertView.getTag();
			holder.nameText.setText(artist.getDisplayName());
			// 12 tracks in 3 albums gives artist_ntracks_in_nalbums(12, 3). 5 tracks in one album
			// gives artist_ntracks_in_album(5). A single track gives artist_track_in_album.
			if(artist.getAlbumCount() > 1) {
				if(artist.getTrackCount() > 1)
					holder.tracksText.setText(inflater.getContext().getString(R.string.artist_ntracks_in_nalbums, 
							artist.getTrackCount(), artist.getAlbumCount()));
			} else {
				if(artist.getTrackCount() > 1)
					holder.tracksText.setText(inflater.getContext().getString(R.string.artist_ntracks_in_album, 
							artist.getTrackCount()));
				else
					holder.tracksText.setText(R.string.artist_track_in_album);
			}
			// Both branches set the background, so a recycled row never keeps the previous
			// artist's highlight.
			if(artist.isSelected())
				holder.textBlock.setBackgroundResource(R.drawable.item_selected);
			else
				holder.textBlock.setBackgroundResource(R.drawable.bg_list_item);
			
			holder.cover.setArtistId(artist.getFirstTrackId());
		}
		return convertView;
	}
	
}
