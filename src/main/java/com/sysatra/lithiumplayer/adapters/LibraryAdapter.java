/*
 * Shows one collection in either of two orders and switches between them with the grouped flag.
 * sortedItems holds the original items sorted by TitleComparator. sectionItems holds new Track
 * copies sorted by TrackComparator, each typed ALBUM, with a SECTION_HEADER copy before each
 * change of album. getCount, getEntryAt and every method built on them read whichever list grouped
 * selects, and setGrouped refreshes the list when the flag changes. grouped is static, so all
 * instances share it and each constructor resets it from the singleArtistCollapse setting.
 */
package com.sysatra.lithiumplayer.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.ThemedSettings;
import com.sysatra.lithiumplayer.model.MediaCollection;
import com.sysatra.lithiumplayer.model.MediaItem;
import com.sysatra.lithiumplayer.model.MediaType;
import com.sysatra.lithiumplayer.model.TitleComparator;
import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.model.TrackComparator;
import com.sysatra.lithiumplayer.services.LithiumMusicService;
import com.sysatra.lithiumplayer.util.FontFace;
import com.sysatra.lithiumplayer.util.TextFormatter;
import com.sysatra.lithiumplayerlite.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LibraryAdapter extends SectionedAdapter
{
	private List sectionItems;
	private static boolean 	grouped = false;
	private List sortedItems;

	public LibraryAdapter(Context context, MediaCollection collection)
	{
		super(context, 0);

		// This overwrites the shared flag for every existing instance too, not only this one.
		grouped = ThemedSettings.getInstance().singleArtistCollapse;

		// With a null collection or item list, both lists stay null and getCount reports 0.
		if (collection != null && collection.getItems() != null)
		{
			sortedItems = new ArrayList<MediaItem>(collection.getItems());
			sectionItems = new ArrayList<MediaItem>(collection.getItems());

			Collections.sort(sortedItems, new TitleComparator());
			// sectionItems takes a fresh copy of the items sorted by TrackComparator, and
			// insertSectionHeaders then works in that order.
			Collections.sort(sectionItems = new ArrayList<MediaItem>(collection.getItems()), new TrackComparator());

			sectionItems = insertSectionHeaders(sectionItems);
		}
		super.setSectioned(false);

		if(collection != null){
			assignSectionKeys(collection.getItems());
		}


	}

	/**
	 * Copies each track as an ALBUM item. Whenever a track's trimmed album differs from the
	 * previous one, a SECTION_HEADER copy goes in before it, so each run of one album gets a
	 * single header. Example: albums "Blue", "Blue ", "Red" give header, Blue, Blue, header, Red,
	 * five items, since "Blue " trims to "Blue". An album split into two separate runs gets two
	 * headers. Every item must be a Track.
	 */
	private List insertSectionHeaders(List items)
	{
		Iterator iterator = items.iterator();
		// Sentinel that matches no real album title, so the first item always gets a header
		String lastAlbum = "\u00a7($fjd8dmAA23";
		Track previous;
		List newList = new ArrayList();
		// The update clause appends each ALBUM copy after the body runs, so a header added inside
		// the body always lands before its track.
		for (; iterator.hasNext(); newList.add(previous))
		{
			Track current = (Track)iterator.next();

			if (!lastAlbum.equals(current.getAlbum().trim()))
			{
				previous = new Track(current);
				previous.setType(MediaType.SECTION_HEADER);

				newList.add(previous);
				lastAlbum = current.getAlbum().trim();
			}
			previous = new Track(current);
			previous.setType(MediaType.ALBUM);
		}

		return newList;
	}

	/**
	 * For each SECTION_HEADER item at positions 1 to size minus 2, copies the albumId of the item
	 * just before it. The first and last positions are never touched, and a list of two or fewer
	 * items comes back unchanged. Example: a track with id 5, then a header, then a track gives
	 * the header id 5. The same list object is returned.
	 */
	private static List assignSectionKeys(List items){
		//Fill in the albumId of section header items.
		if (items != null) {
			for (int i = 1; i < items.size() - 1; i++) {
				if (MediaType.SECTION_HEADER.equals(((Track)items.get(i)).getType())) {
					((Track)items.get(i)).setAlbumId(((Track)items.get(i - 1)).getAlbumId());
				}
			}
		}
		return items;
	}

	@Override
	protected String sectionKey(final MediaItem item) {
		return albumKey((Track)item);
	}

	/**
	 * A null item gives "0"; otherwise the album id is prefixed, so id 42 gives "albumid_42".
	 */
	protected String albumKey(final Track item) {
		return item == null?"0":"albumid_"+item.getAlbumId();
	}

	@Override
	public List getSelectedSongs()
	{
		ArrayList tracks = new ArrayList();
		// Reads whichever list grouped selects, so in ungrouped mode a header copy whose
		// isSelected is true is included too.
		for (int i = 0; i < getCount(); i++)
		{
			Track track = getEntryAt(i);
			if (track.isSelected())
				tracks.add(track);
		}

		return tracks;
	}

	@Override
	public List getAllSongs()
	{
		ArrayList tracks = new ArrayList();
		for (int i = 0; i < getCount(); i++)
			tracks.add(getEntryAt(i));

		return tracks;
	}

	public void setGrouped(boolean value)
	{
		// Refreshes only on an actual change. The static flag also changes for other instances,
		// and this call does not refresh them.
		if (grouped != value)
		{
			grouped = value;
			super.notifyDataSetChanged();
		}
	}

	@Override
	public void selectAll()
	{
		for (int i = 0; i < getCount(); i++)
			getEntryAt(i).setSelected(true);

		notifyDataSetChanged();
	}

	@Override
	public MediaItem getItemAt(int index)
	{
		return getEntryAt(index);
	}

	public Track getEntryAt(int index)
	{
		// Neither list is checked for null here; callers stay below getCount, which is 0 when the
		// lists were never built.
		return grouped ? (Track)sortedItems.get(index) : (Track)sectionItems.get(index);
	}

	@Override
	public int getCount()
	{
		int count = 0;
		if (grouped){
			if(sortedItems != null)
				count = sortedItems.size();
		}else{
			if(sectionItems != null)
				count = sectionItems.size();
		}

		return count;
	}

	@Override
	public Object getItem(int index)
	{
		return getEntryAt(index);
	}

	@Override
	public int getItemViewType(int position)
	{
		// A header gets 0, ALBUM gets 1 and any other type gets 2. All are below getViewTypeCount
		// of 3, so each kind recycles only into its own layout.
		switch (getEntryAt(position).getType())
		{
		default:
			return 2;

		case ALBUM:
			return 1;

		case SECTION_HEADER:
			return 0;
		}
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		Track track = getEntryAt(position);

		// In ungrouped mode every item is an ALBUM or SECTION_HEADER copy. The originals in
		// sortedItems keep their own types, so the TRACK and default cases can only arise in
		// grouped mode.
		switch (track.getType())
		{
		case ALBUM:
			LibraryItemHolder albumTrackHolder;

			if(view == null){
				view = inflater.inflate(R.layout.library_track_item_singleartist, parent, false);
				albumTrackHolder = new LibraryItemHolder();
				albumTrackHolder.name = (TextView)view.findViewById(R.id.textViewName);
				albumTrackHolder.track = (TextView)view.findViewById(R.id.textViewTrack);
				albumTrackHolder.name.setSelected(false);
				albumTrackHolder.textBlock = view.findViewById(R.id.textBlock);
				albumTrackHolder.duration = (TextView)view.findViewById(R.id.textViewDuration);
				TextFormatter.applyTypeface(albumTrackHolder.name, FontFace.ROBOTO_LIGHT);	
				TextFormatter.applyTypeface(albumTrackHolder.duration, FontFace.ROBOTO_THIN);	

				view.setTag(albumTrackHolder);
			}else{
				albumTrackHolder = (LibraryItemHolder)view.getTag();
			}

			albumTrackHolder.name.setText(track.getDisplayName());
			albumTrackHolder.duration.setText(track.getDurationText());
			// Shows the plain track number, so 3 becomes "3".
			albumTrackHolder.track.setText(String.format("%d", track.getTrackNumber()));

			if (track.isSelected())
				albumTrackHolder.textBlock.setBackgroundResource(R.drawable.item_selected);
			else
				albumTrackHolder.textBlock.setBackgroundResource(R.drawable.bg_list_item);

			break;

		case SECTION_HEADER:
			LibraryItemHolder libraryItemHolder;

			if(view == null){
				view = inflater.inflate(R.layout.library_track_item_singleartist_header, parent, false);
				libraryItemHolder = new LibraryItemHolder();
				libraryItemHolder.title = (TextView)view.findViewById(R.id.albumTitle);
				TextFormatter.applyTypeface(libraryItemHolder.title, FontFace.ROBOTO_LIGHT);					
				libraryItemHolder.cover = (ImageView)view.findViewById(R.id.imageView1);					

				view.setTag(libraryItemHolder);
			}else{
				libraryItemHolder = (LibraryItemHolder)view.getTag();
			}

			// The header shows the album name and a cover loaded with the albumId carried by the
			// header copy.
			libraryItemHolder.title.setText( String.format("%s", track.getAlbum()));

			MainApp.getInstance().getBitmapCache().loadAlbumArt(libraryItemHolder.cover, 
					track.getAlbumId(),
					track.getArtist(), 
					track.getAlbum());
			break;

		case TRACK:
			LibraryItemHolder holder;
			if(view == null){
				view = inflater.inflate(R.layout.library_track_item, parent, false);
				holder = new LibraryItemHolder();
				holder.name = (TextView)view.findViewById(R.id.textViewName);
				holder.track = (TextView)view.findViewById(R.id.textViewTrack);
				holder.name.setSelected(false);
				holder.duration = (TextView)view.findViewById(R.id.textViewDuration);
				holder.cover = (ImageView)view.findViewById(R.id.coverImageView);
				holder.textBlock = view.findViewById(R.id.textBlock);
				holder.artist = (TextView)view.findViewById(R.id.textViewArtist);
				TextFormatter.applyTypeface(holder.name, FontFace.ROBOTO_LIGHT);	
				TextFormatter.applyTypeface(holder.duration, FontFace.ROBOTO_THIN);	

				view.setTag(holder);
			}else{
				holder = (LibraryItemHolder)view.getTag();
			}
			holder.name.setText(track.getDisplayName());
			holder.duration.setText(track.getDurationText());
			// The artist view of this row shows the album name, not the artist.
			holder.artist.setText(track.getAlbum());

			if (track.isSelected())
				holder.textBlock.setBackgroundResource(R.drawable.item_selected);
			else
				holder.textBlock.setBackgroundResource(R.drawable.bg_list_item);

			MainApp.getInstance().getBitmapCache().loadAlbumArt(holder.cover, 
					track.getAlbumId(),
					track.getArtist(), 
					track.getAlbum());

			break;
		default:
			break;
		}

		return view;
	}

	@Override
	public int getViewTypeCount()
	{
		return 3;
	}

	@Override
	public boolean isEnabled(int position)
	{
		// During a fade no row is enabled; otherwise only header rows are disabled.
		return (LithiumMusicService.isFading()) ? false : (MediaType.SECTION_HEADER.equals(getEntryAt(position).getType()) == false);
	}

	public boolean isGrouped()
	{
		return grouped;
	}

}
