/*
 * Lists genres from a MediaCollection, with optional section header rows, and gathers the tracks
 * of selected or all genres. Items come from the base SectionedAdapter; a header is a Genre typed
 * MediaType.SECTION_HEADER. Each row's child views are cached in a GenreViewHolder on the view
 * tag. selectAll sets the selected flag that getView shows as a background and that
 * getSelectedSongs uses to choose which genres to query.
 */
package com.sysatra.lithiumplayer.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysatra.lithiumplayer.playback.MediaStoreQueries;
import com.sysatra.lithiumplayer.model.Genre;
import com.sysatra.lithiumplayer.model.MediaCollection;
import com.sysatra.lithiumplayer.model.MediaItem;
import com.sysatra.lithiumplayer.model.MediaType;
import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.util.FontFace;
import com.sysatra.lithiumplayer.util.TextFormatter;
import com.sysatra.lithiumplayerlite.R;

import java.util.ArrayList;
import java.util.List;

public class GenreListAdapter extends SectionedAdapter {

	public GenreListAdapter(Context context, MediaCollection content) {
		super(context, content);
	}
	
	protected String getGenreName(Genre item) {
		// Uses the sort key rather than getDisplayName(), which getView shows.
		return item.getSortKey();
	}

	@Override
	protected String sectionKey(MediaItem item) {
		return getGenreName((Genre) item);
	}

	@Override
	public List getSelectedSongs() {
		List<Track> selectedSongs = new ArrayList<Track>();
		for(int i = 0; i < getCount(); i++) {
			Genre item = (Genre) getItemAt(i);
			if(item.isSelected()) {
				Cursor mCursor = MediaStoreQueries.getGenreTracks(inflater.getContext(), ((Genre) item).getId());
				if(mCursor != null) {
					// A thrown exception is swallowed: rows already added are kept and the loop
					// moves to the next genre, while finally closes the cursor.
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
	public List getAllSongs() {
		List<Track> selectedSongs = new ArrayList<Track>();
		for(int i = 0; i < getCount(); i++) {
			Genre item = (Genre) getItemAt(i);
			Cursor mCursor = MediaStoreQueries.getGenreTracks(inflater.getContext(), ((Genre) item).getId());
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
		return selectedSongs;
	}
	
	@Override
	public void selectAll() {
		// Marks every item, headers included, then notifies the list to redraw.
		for(int i = 0; i < getCount(); i++) {
			Genre item = (Genre) getItemAt(i);
			item.setSelected(true);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		Genre genre = (Genre) getItemAt(position);
		if(MediaType.SECTION_HEADER.equals(genre.getType()))
			return 1;
		else
			return 0;
	}

	@Override
	public boolean isEnabled(int position) {
		// Returns true for every position, header rows included.
		return true;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Genre genre = (Genre) getItemAt(position);
		if(MediaType.SECTION_HEADER.equals(genre.getType())) {
			// With sectioning off, a header keeps its position but uses the dummy layout and shows
			// no text.
			if(isSectioned()) {
				if(convertView == null) {
					convertView = inflater.inflate(R.layout.library_item_section_header, parent, false);
					GenreViewHolder holder = new GenreViewHolder();
					
					holder.headerText = (TextView) convertView.findViewById(R.id.textViewHeader);
					convertView.setTag(holder);
				}
				GenreViewHolder holder = (GenreViewHolder) convertView.getTag(); 
				holder.headerText.setText(genre.getDisplayName());
			} else {
				if(convertView == null) 
					convertView = inflater.inflate(R.layout.dummy, parent, false);
			}
		} else {
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.library_genre_item, parent, false);
				GenreViewHolder holder = new GenreViewHolder();
				
				holder.nameText = (TextView) convertView.findViewById(R.id.textViewName);
				TextFormatter.applyTypeface(holder.nameText, FontFace.ROBOTO_LIGHT);

				convertView.setTag(holder);
			}
			// The tag cast holds because header rows and genre rows are recycled in separate
			// view-type pools.
			GenreViewHolder holder = (GenreViewHolder) convertView.getTag();
			holder.nameText.setText(genre.getDisplayName());
			// Both branches set the background, so a recycled row never keeps the previous genre's
			// highlight.
			if(genre.isSelected()) 
				holder.nameText.setBackgroundResource(R.drawable.item_selected);
			else
				holder.nameText.setBackgroundResource(R.drawable.bg_list_item);
		}
		return convertView;
	}
	
}
