/*
 * Backs the playlist list, whose entries may include section header rows inserted by
 * SectionedAdapter. Only COMMON playlists supply tracks and are marked by selectAll, and while
 * PagerActivity.playlistPickMode is set they are the only ones that can be tapped. The special
 * types show an automatic summary and their icon instead of a creation date. getView picks among a
 * header layout, an untagged placeholder used for headers when sectioning is off, and the playlist
 * row, binding through an ItemViewHolder tag.
 */
package com.sysatra.lithiumplayer.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysatra.lithiumplayer.activities.PagerActivity;
import com.sysatra.lithiumplayer.model.MediaCollection;
import com.sysatra.lithiumplayer.model.MediaItem;
import com.sysatra.lithiumplayer.model.MediaType;
import com.sysatra.lithiumplayer.model.Playlist;
import com.sysatra.lithiumplayer.model.PlaylistType;
import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.playback.FavouritesManager;
import com.sysatra.lithiumplayer.playback.MediaStoreQueries;
import com.sysatra.lithiumplayer.util.FontFace;
import com.sysatra.lithiumplayer.util.TextFormatter;
import com.sysatra.lithiumplayerlite.R;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter extends SectionedAdapter {
	/**
	 * There is no threshold override, so the base constructor inserts headers once a collection
	 * reaches 30 items.
	 */
	public PlaylistAdapter(Context context, MediaCollection album) {
		super(context, album);
	}

	@Override
	protected String sectionKey(MediaItem item) {
		return getPlaylistName((Playlist)item);
	}
	
	/**
	 * Header copies are inserted wherever this key changes between neighbouring playlists, so only
	 * consecutive equal keys share a section.
	 */
	protected String getPlaylistName(Playlist g) {
		return g.getSortKey();
	}
	
	@Override
	public List getSelectedSongs() {
		List tracks = new ArrayList();
		
		for(int i = 0;i < super.getCount();i++) {
			Playlist g = (Playlist)this.getItemAt(i);
			
			// Selected non-COMMON playlists are skipped, so special playlists add no tracks.
			if(g.isSelected() && PlaylistType.COMMON.equals(g.getPlaylistType())) {
				// A read error is swallowed, keeping the tracks read so far; the cursor is closed
				// in finally either way.
				Cursor cur = MediaStoreQueries.getPlaylistTracks(inflater.getContext(), g.getEffectiveId());
				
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
				
				// special playlist whose tracks are reordered by the favourites manager
				if(g.getEffectiveId() == -2L) {
					// sortTracks receives the whole accumulated list, so tracks from playlists
					// earlier in the adapter are reordered along with this one.
					FavouritesManager.getInstance().sortTracks(tracks);
				}
			}
		}
		
		return tracks;
	}
	
	@Override
	public List getAllSongs() {
		List tracks = new ArrayList();
		
		for(int i = 0;i < super.getCount();i++) {
			Playlist g = (Playlist)this.getItemAt(i);
			
			// Same COMMON-only read, regardless of selection and without favourites reordering.
			if(PlaylistType.COMMON.equals(g.getPlaylistType())) {
				Cursor cur = MediaStoreQueries.getPlaylistTracks(inflater.getContext(), g.getEffectiveId());
				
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
	public void selectAll() {
		for(int i = 0;i < super.getCount();i++) {
			Playlist g = (Playlist)this.getItemAt(i);
			
			// Other playlist types keep whatever selection they already had.
			if(PlaylistType.COMMON.equals(g.getPlaylistType()))
				g.setSelected(true);
		}
		
		notifyDataSetChanged();
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Pick mode also disables every non-COMMON playlist; header rows are disabled in both
		// modes.
		if(PagerActivity.playlistPickMode) {
			return !MediaType.SECTION_HEADER.equals(((Playlist)getItemAt(position)).getType()) 
				&& (PlaylistType.COMMON.equals(((Playlist)getItemAt(position)).getPlaylistType()));
		}
		else return !MediaType.SECTION_HEADER.equals(((Playlist)getItemAt(position)).getType());
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		return !MediaType.SECTION_HEADER.equals(((Playlist)getItemAt(position)).getType()) ? 0 : 1;
	}
	
	@Override
	public android.view.View getView(int position, android.view.View convertView,
			android.view.ViewGroup parent) {

		Playlist item = (Playlist)this.getItemAt(position);
		ItemViewHolder holder;
		
		if(MediaType.SECTION_HEADER.equals(item.getType())) {
			if(this.isSectioned()) {
				// Headers and placeholders share view type 1, so a recycled view is told apart by
				// its tag: only the header layout carries a holder.
				if (convertView == null || convertView.getTag() == null) {
					convertView = inflater.inflate(R.layout.library_item_section_header, parent, false);
					holder = new ItemViewHolder();
					holder.title = (TextView)convertView.findViewById(R.id.textViewHeader);
					
					convertView.setTag(holder);
				}
				else {
					holder = (ItemViewHolder)convertView.getTag();
				}
				
				holder.title.setText(item.getDisplayName());
			}
			else {
				// With sectioning off, a header draws as the untagged placeholder; a tagged
				// recycled view is a header layout and gets replaced.
				if(convertView == null || convertView.getTag() != null) {
					convertView = inflater.inflate(R.layout.dummy, parent, false);
				}
			}
		}
		else {
			// Playlist rows are view type 0, so a recycled view here comes from a playlist row and
			// its tag is a full holder.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.library_playlist_item, parent, false);
				holder = new ItemViewHolder();
				holder.title = (TextView)convertView.findViewById(R.id.textViewHeader);
				holder.album = (TextView)convertView.findViewById(R.id.textViewName);
				holder.artist = (TextView)convertView.findViewById(R.id.textViewLastModified);
				holder.root = convertView.findViewById(R.id.textBlock);
				holder.cover = (ImageView)convertView.findViewById(R.id.icon);
				
				
					TextFormatter.applyTypeface(holder.album, FontFace.ROBOTO_LIGHT);
					TextFormatter.applyTypeface(holder.artist, FontFace.ROBOTO_CONDENSED_LIGHT);
				
				
				convertView.setTag(holder);
			}
			else {
				holder = (ItemViewHolder)convertView.getTag();
			}
			
			holder.album.setText(item.getDisplayName());
			
			// The three special types show a fixed summary and their own icon from getResourceId;
			// any other type shows its creation date label and hides the icon.
			switch(item.getPlaylistType()) {
				case SPECIAL_LAST_ADDED:
				case SPECIAL_FAVOURITES:
				case SPECIAL_STREAMS:
					holder.artist.setText(inflater.getContext().getString(R.string.playlist_summary_automatic));
					holder.artist.setVisibility(View.VISIBLE);
					holder.cover.setImageResource(item.getPlaylistType().getResourceId());
					holder.cover.setVisibility(View.VISIBLE);
					break;
				default:
					holder.artist.setText(inflater.getContext().getString(R.string.playlist_created, item.getDateLabel()));
					holder.artist.setVisibility(View.VISIBLE);
					holder.cover.setVisibility(View.GONE);
			}
			
			// Both branches set the background, so a recycled row never keeps the previous
			// playlist's selection look.
			if(item.isSelected()) {
				holder.root.setBackgroundResource(R.drawable.item_selected);
			}
			else {
				holder.root.setBackgroundResource(R.drawable.bg_list_item);
			}
		}

		return convertView;
	}
}
