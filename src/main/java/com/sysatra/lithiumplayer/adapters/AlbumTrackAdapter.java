/*
 * Turns a MediaCollection of Track objects into list rows of two kinds, section header copies and
 * track rows, told apart by MediaType.SECTION_HEADER. getItemViewType and getViewTypeCount keep
 * the two kinds in separate recycle pools. getView inflates a row of the matching kind or reuses
 * one, keeping its child views in an AlbumItemHolder stored as the view tag. Selection lives on
 * each Track, so selectAll and getSelectedSongs work on the items themselves. albumMode picks the
 * row layout only when a view is inflated, so it should be set before rows are first built;
 * showAlbumArt is read on every bind.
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

public class AlbumTrackAdapter extends SectionedAdapter 
{
	/**
	 * When true, track rows use the single-album layout and show the track number instead of
	 * loading cover art.
	 */
	private boolean albumMode = false;
	private boolean showAlbumArt = true;

	public AlbumTrackAdapter(Context context, MediaCollection tracks)
	{
		super(context, tracks);
	}

	@Override
	protected String sectionKey(final MediaItem song) {
		return itemKey((Track)song);
	}
	/**
	 * sectionKey passes every item here cast to Track, so a non-Track item fails the cast; the key
	 * is the track's own sort key.
	 */
	protected String itemKey(final Track song) {
		return song.getSortKey();
	}

	@Override
	public List getSelectedSongs()
	{
		// Checks every position through getItemAt, header rows included, and keeps those whose
		// isSelected is true, in list order.
		ArrayList selected = new ArrayList();
		int i = 0;
		final int num = getCount();

		for (; i < num; i++)
		{
			Track track = (Track)getItemAt(i);
			if (track.isSelected())
				selected.add(track);
		}

		return selected;
	}

	@Override
	public List getAllSongs()
	{
		// Unlike getTracks, this keeps header rows, so its size always equals getCount.
		List retList = new ArrayList();
		int i = 0;
		final int num = getCount();
		for (; i < num; i++)
			retList.add(getItemAt(i));
		return retList;
	}

	/**
	 * The tracks in list order, without the section header copies.
	 */
	public List getTracks()
	{
		List tracks = new ArrayList();
		for (int i = 0; i < getCount(); i++)
		{
			Track track = (Track)getItemAt(i);
			if (!MediaType.SECTION_HEADER.equals(track.getType()))
				tracks.add(track);
		}
		return tracks;
	}

	/**
	 * When false, rows load no cover and hide the cover view.
	 */
	public void setShowAlbumArt(boolean show)
	{
		showAlbumArt = show;
	}

	public void setAlbumMode(boolean flag)
	{
		albumMode = flag;
	}

	@Override
	public void selectAll()
	{
		// Marks every position, header rows too, then refreshes so the selected background is
		// drawn.
		for (int i = 0; i < getCount(); i++)
			((Track)getItemAt(i)).setSelected(true);

		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position)
	{
		Track track = (Track)getItemAt(position);
		// Headers get type 1 and tracks get 0. Both must stay below getViewTypeCount, because the
		// ListView keeps one recycle pool per type.
		return MediaType.SECTION_HEADER.equals(track.getType()) ? 1 : 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		Track track = (Track)getItemAt(position);

		if (MediaType.SECTION_HEADER.equals(track.getType()))
		{
			// When sections are off, a header still takes a position, so it gets the dummy layout
			// instead of a visible header.
			if (isSectioned())
			{
				AlbumItemHolder holder;
				
				// A recycled view here came from the header pool, so its tag is already an
				// AlbumItemHolder with header set.
				if (view == null)
				{
					view = inflater.inflate(R.layout.library_item_section_header, parent, false);

					holder =  new AlbumItemHolder();
					holder.header = (TextView)view.findViewById(R.id.textViewHeader);
					view.setTag(holder);
				}
				else
				{
					holder = (AlbumItemHolder)view.getTag();
				}

				holder.header.setText(track.getDisplayName());
			}
			else
			{
				if (view == null)
					view = inflater.inflate(R.layout.dummy, parent, false);
			}
		}
		else
		{
			AlbumItemHolder holder;

			// Child views are looked up once per inflated row and cached in the holder; later
			// binds only set values.
			if (view == null)
			{
				if (albumMode)
				{
					view = inflater.inflate(R.layout.library_track_item_singlealbum, parent, false);
				}
				else
				{
					view = inflater.inflate(R.layout.library_track_item, parent, false);
				}

				holder =  new AlbumItemHolder();

				holder.cover = (ImageView)view.findViewById(R.id.coverImageView);
				holder.name = (TextView)view.findViewById(R.id.textViewName);
				holder.track = (TextView)view.findViewById(R.id.textViewTrack);
				holder.name.setSelected(false);
				holder.artist = (TextView)view.findViewById(R.id.textViewArtist);
				holder.duration = (TextView)view.findViewById(R.id.textViewDuration);
				holder.textBlock = view.findViewById(R.id.textBlock);

				TextFormatter.applyTypeface(holder.name, FontFace.ROBOTO_LIGHT);	
				TextFormatter.applyTypeface(holder.artist, FontFace.ROBOTO_CONDENSED_LIGHT);	
				TextFormatter.applyTypeface(holder.duration, FontFace.ROBOTO_THIN);	
				
				view.setTag(holder);
			}
			else
			{
				holder = (AlbumItemHolder)view.getTag();
			}

			holder.name.setText(track.getDisplayName());
			holder.duration.setText(track.getDurationText());
			holder.artist.setText(track.getArtist());
			// Visibility and background are set on every bind because a recycled row keeps
			// whatever the previous track left on it.
			holder.cover.setVisibility(showAlbumArt ? View.VISIBLE : View.GONE);

			// Album mode shows the track number, so 7 becomes "7", and skips the cover load.
			// Otherwise the cover is loaded only while art is shown.
			if (albumMode)
			{
				holder.track.setText(String.format("%d", track.getTrackNumber()));
			}
			else if (showAlbumArt)
			{
				MainApp.getInstance().getBitmapCache().loadAlbumArt(holder.cover, 
						track.getAlbumId(), 
						track.getArtist(), 
						track.getAlbum());
			}

			if (track.isSelected())
				holder.textBlock.setBackgroundResource(R.drawable.item_selected);
			else
				holder.textBlock.setBackgroundResource(R.drawable.bg_list_item);
		}

		return view;
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public boolean isEnabled(int position)
	{
		// While the music service reports a fade, every row is disabled; otherwise only header
		// rows are.
		return LithiumMusicService.isFading() ? false : !MediaType.SECTION_HEADER.equals(((Track)getItemAt(position)).getType());
	}
}
