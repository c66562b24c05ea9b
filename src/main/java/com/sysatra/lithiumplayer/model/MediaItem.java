/*
 * Serves as the base for all media entries, holding a type, a name, a lazily cached sort key and a
 * selection flag. merge does nothing here; Album and Artist override it to fold duplicates
 * together. copy builds a new object of the matching subclass and turns it into a section header.
 */
package com.sysatra.lithiumplayer.model;

import com.sysatra.lithiumplayer.util.TextFormatter;

import java.io.Serializable;

public abstract class MediaItem implements Serializable {

	private MediaType	type	= MediaType.UNDEF;
	protected String	name;
	protected String	sortKey	= null;

	protected boolean	selected = false;
	
	public MediaItem(MediaType type) {
		setType(type);
	}

	public void merge(MediaItem otherItem) {
	}

	public void setType(MediaType type) {
		this.type = type;
	}

	public void setName(String newName) {
		this.name = newName;
	}

	public void setSelected(boolean isSelected) {
		this.selected = isSelected;
	}
	
	public MediaType getType() {
		return type;
	}

	public String getSortKey() {
		// The key is computed on the first call and then cached, so a later setName does not
		// refresh it.
		if (sortKey == null) {
			sortKey = TextFormatter.getSectionKey(name);
		}
		return sortKey;
	}

	public void toggleSelected() {
		setSelected(!selected);
	}

	public boolean isSelected() {
		return selected;
	}

	public MediaItem copy() {
		MediaItem copy = null;
		switch (type) {
			case ALBUM:
				copy = new Album();
			break;
			case ARTIST:
				copy = new Artist();
			break;
			case GENRE:
				copy = new Genre();
			break;
			case PLAYLIST:
				copy = new Playlist();
			break;
			case TRACK:
				copy = new Track((Track) this);
			break;
			case FOLDER:
				copy = new Folder();
			break;
			default:
			break;
		}
		// The copy's name is the cached sortKey field, which stays null until getSortKey has run
		// on this item.
		copy.setType(MediaType.SECTION_HEADER);
		copy.setName(sortKey);
		return copy;	
	}

	public String getDisplayName() {
		return name == null ? "" : name;
	}

}
