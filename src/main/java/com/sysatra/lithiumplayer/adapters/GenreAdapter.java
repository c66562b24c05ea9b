/*
 * Shows genres as grid cells and collects their tracks. The SectionedAdapter constructor fills the
 * list, and because getSectionThreshold here returns Integer.MAX_VALUE, no header copies are
 * inserted and sectioning stays off. getSelectedSongs and getAllSongs query the media store genre
 * by genre through MediaStoreQueries and turn each cursor row into a Track, in adapter order.
 * getView binds the selection overlay, name and genre id onto a cached GenreGridViewHolder.
 */
package com.sysatra.lithiumplayer.adapters;

import android.content.Context;
import android.database.Cursor;
import android.widget.TextView;

import com.sysatra.lithiumplayer.model.Genre;
import com.sysatra.lithiumplayer.model.MediaCollection;
import com.sysatra.lithiumplayer.model.MediaItem;
import com.sysatra.lithiumplayer.model.MediaType;
import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.playback.MediaStoreQueries;
import com.sysatra.lithiumplayer.util.FontFace;
import com.sysatra.lithiumplayer.util.TextFormatter;
import com.sysatra.lithiumplayer.views.GenreImageView;
import com.sysatra.lithiumplayerlite.R;

import java.util.ArrayList;
import java.util.List;

public class GenreAdapter extends SectionedAdapter {
	
	public GenreAdapter(Context context, MediaCollection album) {
		super(context, album);
		// setSectioned can only yield false here, since no list reaches the Integer.MAX_VALUE
		// threshold; the call also triggers a redraw.
		super.setSectioned(false);
	}
	
	protected String getGenreName(Genre g) {
		return g.getSortKey();
	}
	
	@Override
	protected String sectionKey(MediaItem item) {
		return getGenreName((Genre)item);
	}
	
	@Override
	public List getSelectedSongs() {
		List tracks = new ArrayList();
		
		for(int i = 0;i < super.getCount();i++) {
			Genre g = (Genre)this.getItemAt(i);
			
			if(g.isSelected()) {
				// Tracks are appended in genre order; an exception while reading is swallowed,
				// keeping the rows read so far, and the cursor is closed in finally either way.
				Cursor cur = MediaStoreQueries.getGenreTracks(inflater.getContext(), g.getId());
				
				try {
					if(cur != null) {
						if(cur.moveToFirst()) {
							do {
								Track t = Track.fromCursor(cur);
								tracks.add(t);
							}
							while(cur.moveToNext());
						}
					}
				}
				catch(Exception e) {
					
				}
				finally {
					if(cur != null && !cur.isClosed())
						cur.close();
				}
			}
		}
		
		return tracks;
	}
	
	@Override
	public List getAllSongs() {
		List tracks = new ArrayList();
		
		for(int i = 0;i < super.getCount();i++) {
			Genre g = (Genre)this.getItemAt(i);
			
			// Same per-genre read as getSelectedSongs, but every genre is included whatever its
			// selection.
			Cursor cur = MediaStoreQueries.getGenreTracks(inflater.getContext(), g.getId());
			
			try {
				if(cur != null) {
					if(cur.moveToFirst()) {
						do {
							Track t = Track.fromCursor(cur);
							tracks.add(t);
						}
						while(cur.moveToNext());
					}
				}
			}
			catch(Exception e) {
				
			}
			finally {
				if(cur != null && !cur.isClosed())
					cur.close();
			}
		}
		
		return tracks;
	}

	@Override
	public void selectAll() {
		for(int i = 0;i < super.getCount();i++) {
			((Genre)this.getItemAt(i)).setSelected(true);
		}
		
		notifyDataSetChanged();
	}
	
	@Override
	protected int getSectionThreshold() {
		// The base constructors call this before this class is initialized, so it must stay a
		// constant rather than read a field.
		return Integer.MAX_VALUE;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return !MediaType.SECTION_HEADER.equals(((Genre)getItemAt(position)).getType());
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Header rows report type 1 so the list recycles them separately, although getView
		// inflates the same grid layout for both types.
		return !MediaType.SECTION_HEADER.equals(((Genre)getItemAt(position)).getType()) ? 0 : 1;
	}
	
	@Override
	public android.view.View getView(final int position, final android.view.View convertView,
			final android.view.ViewGroup parent) {

		final Genre item = (Genre)this.getItemAt(position);
		GenreGridViewHolder viewHolder;

		if (convertView == null) {
			// inflate the layout
			android.view.View view;
			
				view = inflater.inflate(R.layout.library_genre_grid_item, parent, false);
			
			viewHolder = new GenreGridViewHolder();
			viewHolder.image = (GenreImageView)view.findViewById(R.id.imageView1);
			viewHolder.label = (TextView)view.findViewById(R.id.textViewGenre);
			viewHolder.selector = view.findViewById(R.id.selector);
			
			
				TextFormatter.applyTypeface(viewHolder.label, FontFace.ROBOTO_CONDENSED_BOLD);
				
			
			view.setTag(viewHolder);
			
			// A new view is bound and returned here directly, so the shared return below is
			// reached only for recycled views.
			viewHolder.selector.setVisibility(item.isSelected() ? android.view.View.VISIBLE : android.view.View.GONE);
			viewHolder.label.setText(item.getDisplayName());
			viewHolder.image.setGenreId(item.getId());
			return view;
		}
		else { // just update the layout
			viewHolder = (GenreGridViewHolder) convertView.getTag();
			// Every field is rebound on recycle so a reused cell never shows the previous genre's
			// selection or image.
			viewHolder.selector.setVisibility(item.isSelected() ? android.view.View.VISIBLE : android.view.View.GONE);
			viewHolder.label.setText(item.getDisplayName());
			viewHolder.image.setGenreId(item.getId());
		}

	
	return convertView;
		
	}

}
