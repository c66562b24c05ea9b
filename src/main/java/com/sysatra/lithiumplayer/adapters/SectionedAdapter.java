/*
 * Base adapter for media item lists that can hold section header rows and serve fast-scroll
 * indexes. The media constructors fill the list and insert a copy of an item ahead of each run of
 * equal sectionKey values when the threshold is met or sort is requested. They then build the
 * title-to-position map and the sorted title array that getSections and getPositionForSection
 * read. Constructors call the overridable getSectionThreshold and sectionKey before subclass
 * constructors run, so overrides must not rely on subclass fields.
 */
package com.sysatra.lithiumplayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import com.sysatra.lithiumplayer.model.MediaCollection;
import com.sysatra.lithiumplayer.model.MediaItem;
import com.sysatra.lithiumplayer.model.MediaType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public abstract class SectionedAdapter extends ArrayAdapter implements SectionIndexer {
	protected LayoutInflater inflater;
	/**
	 * Section titles in alphabetical order, returned by getSections for fast scrolling.
	 */
	private String[] sectionTitles;
	private int sectionOffset;
	/**
	 * Minimum item count for inserting headers; read through getSectionThreshold, which subclasses
	 * may override.
	 */
	public int sectionThreshold = 30;
	protected boolean sectioned = true;
	/**
	 * Maps each section title to the adapter position it scrolls to.
	 */
	private HashMap sectionIndex;

	public SectionedAdapter(Context context, int layout) {
		super(context, layout);
		
		sectionOffset = 0;
		
		inflater = LayoutInflater.from(context);
		
		// The adapter is still empty here, so with the default threshold of 30 this yields false.
		sectioned = getCount() >= this.getSectionThreshold();
	}
	
	public SectionedAdapter(Context context, MediaCollection album) {
		super(context, 0);
		
		sectionOffset = 0;
		
		inflater = LayoutInflater.from(context);
		
		if(album != null && album.getItems().size() > 0) {
			List source = album.getItems();
			
				boolean folder = MediaType.FOLDER.equals(((MediaItem)source.get(0)).getType());
				
				if(source.size() >= this.getSectionThreshold())
				{
						super.addAll(insertSectionHeaders(source));
						// Here the size already reaches the threshold, so this reduces to !folder:
						// a folder list keeps its inserted headers but is not marked sectioned.
						// Example: 40 tracks give true, 40 folders give false.
						sectioned = !folder && album != null ? source.size() >= this.getSectionThreshold() : false;
						rebuildSectionsByName();
				}
				else {
					super.addAll(album.getItems());
					sectioned = false;
					rebuildSectionsByKey();
				}
		}
		else {
			sectioned = false;
			rebuildSectionsByKey();
		}
	}

	public SectionedAdapter(Context context, List source) {
		super(context, 0);
		
		sectionOffset = 0;
		
		inflater = LayoutInflater.from(context);

		if(source != null && source.size() > 0) {
			boolean folder = MediaType.FOLDER.equals(((MediaItem)source.get(0)).getType());
			
			if(source.size() >= this.getSectionThreshold())
			{
					super.addAll(insertSectionHeaders(source));
					// getCount includes the inserted copies, and the sectionThreshold field is
					// read directly rather than through getSectionThreshold.
					sectioned = !folder && this.getCount() >= this.sectionThreshold;
					rebuildSectionsByName();
			}
			else {
				super.addAll(source);
				sectioned = false;
				rebuildSectionsByKey();
			}
		}
	}
	public SectionedAdapter(Context context, MediaCollection source, boolean sort)
	{
		super(context, 0);
		
		sectionOffset = 0;
		boolean folder = false;
		if(source != null && source.getItems().size() > 0) {
			folder = MediaType.FOLDER.equals(((MediaItem)(source.getItems()).get(0)).getType());
		}
		inflater = LayoutInflater.from(context);

			// The sort flag, not the item count, decides whether header copies are inserted;
			// sectioned still needs the threshold and a non-folder first item.
			if(sort)
			{
					super.addAll(insertSectionHeaders(source.getItems()));
					sectioned = !folder && source != null ? source.getItems().size() >= this.getSectionThreshold() : false;
					rebuildSectionsByName();
			}
			else {
				super.addAll(source.getItems());
				sectioned = false;
				rebuildSectionsByKey();
			}
	}
	
	private List insertSectionHeaders(List source) {
		List items = null;
		
		if (source != null) {
			items = new ArrayList();
			
			String c = null;
			String h = null;
			
			for (int i = 0; i < source.size(); i++) {
				MediaItem m = (MediaItem) source.get(i);
				h = sectionKey(m);

				// Example with keys A, A, B: the result is copy(A1), A1, A2, copy(B1), B1. While c
				// is still null every item gets a copy, and an item with a null key after a
				// non-null one gets none. Items already of SECTION_HEADER type are passed through
				// without a copy.
				if (!MediaType.SECTION_HEADER.equals(m.getType())
						&& (c == null || (h != null && !h.equals(c)))) {
					c = h;
					items.add(m.copy());
				}

				items.add(m);
			}
		}
		
		return items;
	}
	
	/**
	 * Counts non-header entries among the first r positions. Example: for H, a, b, H, c with r = 4
	 * the loop stops at c with p = 2. An r past the end gives the total, and a negative r gives 0.
	 */
	public int getPositionWithoutHeaders(int r) {
		if(r >= 0) {
			List items = this.copyItems();
			
			int c = 0;
			int p = 0;
			
			for(Object o : items) {
				if(c >= r)
					return p;
				
				MediaItem i = (MediaItem)o;
				
				p += MediaType.SECTION_HEADER.equals(i.getType()) ? 0 : 1;
				
				c++;
			}
			
			return p;
		}
		
		return 0;
	}
	
	protected abstract String sectionKey(MediaItem t);
	
	public abstract List getSelectedSongs();
	
	public void setSectioned(boolean sectioned) {
		// Sectioning can only be switched on once the current count, headers included, reaches the
		// threshold.
		this.sectioned = sectioned && this.getCount() >= this.getSectionThreshold();
		this.notifyDataSetChanged();
	}
	
	public abstract List getAllSongs();

	public void removeItemAt(int position) {
		super.remove(super.getItem(position));
	}
	
	public abstract void selectAll();
	
	public void setSectionOffset(int offset) {
		this.sectionOffset = offset;
	}

	protected int getSectionThreshold() {
		return sectionThreshold;
	}
	
	public MediaItem getItemAt(int position) {
		return (MediaItem)super.getItem(position);
	}
	
	public boolean isSectioned() {
		return this.sectioned;
	}
	
	public List getAllItems() {
		List results = new ArrayList();
		
		for(int i = 0;i < this.getCount();i++) {
			results.add(this.getItemAt(i));
		}
		
		return results;
	}
	
	public List getSelectedItems() {
		List results = new ArrayList();
		
		for(int i = 0;i < this.getCount();i++) {
			if(this.getItemAt(i).isSelected())
				results.add(this.getItemAt(i));
		}
		
		return results;
	}
	
	@Override
	public Object getItem(int position) {
		// getItemAt goes to ArrayAdapter.getItem, so this override does not recurse.
		return this.getItemAt(position);
	}
	
	@Override
	public int getPositionForSection(int section) {
		// Sections past the end clamp to the last title; titles are sorted alphabetically, so
		// section numbers follow that order, not list position.
		return (Integer)sectionIndex.get(sectionTitles[Math.min(section, sectionTitles.length - 1)]);
	}

	@Override
	public int getSectionForPosition(int position) {
		return 1;
	}

	@Override
	public Object[] getSections() {
		return sectionTitles;
	}
	
	public void removeSelected() {
		List selected = getSelectedItems();
		
		for(Object o : selected) {
			this.remove((MediaItem)o);
		}
	}
	
	public void deselectAll() {
		for(int i = 0;i < this.getCount();i++)
			this.getItemAt(i).setSelected(false);
		
		super.notifyDataSetChanged();
	}
	
	protected void rebuildSectionsByName()
	{
		sectionIndex = new HashMap<String, Integer>();
		
		for(int i = 0;i < this.getCount();i++) {
			MediaItem item = this.getItemAt(i);
			
			// Position 0 is indexed even when it is not a header, and duplicate display names keep
			// the last position.
			boolean section = i == 0 || MediaType.SECTION_HEADER.equals(item.getType());
			
			if(section) {
				sectionIndex.put(item.getDisplayName(), i);
			}
		}
		
		sectionTitles = new String[sectionIndex.size()];
		
		List keys = new ArrayList();
		keys.addAll(sectionIndex.keySet());
		
		Collections.sort(keys);
		
		int c = 0;
		
		for(Object o : keys) {
			String s = (String)o;
			sectionTitles[c] = s;
			c++;
		}
	}
	protected void rebuildSectionsByKey()
	{
		sectionIndex = new HashMap<String, Integer>();
		
		for(int i = 0;i < this.getCount();i++) {
			MediaItem item = this.getItemAt(i);
			
			
			// The i != 0 guard keeps getItemAt(i-1) in range. The put below runs for every item,
			// so each distinct sort key maps to the last position holding it. Example: keys A, A,
			// B give A to 1 and B to 2.
			boolean section = i != 0 && !this.getItemAt(i-1).getSortKey().equals(item.getSortKey());
			
			
			if(section) {
			}
				sectionIndex.put(this.getItemAt(i).getSortKey(), i);
		}
		
		sectionTitles = new String[sectionIndex.size()];
		
		List keys = new ArrayList();
		keys.addAll(sectionIndex.keySet());
		
		Collections.sort(keys);
		
		int c = 0;
		
		for(Object o : keys) {
			String s = (String)o;
			sectionTitles[c] = s;
			c++;
		}
	}
	
	/**
	 * Shallow snapshot: a new list holding the same item objects, so later adds and removes in the
	 * adapter do not alter it.
	 */
	public ArrayList<MediaItem> copyItems() {
		ArrayList result = new ArrayList<>();
		
		for(int i = 0;i < this.getCount();i++) {
			result.add(this.getItemAt(i));
		}
		
		return result;
	}
	
	public int getSelectedCount() {
		int count = 0;
		
		for(int i = 0;i < this.getCount();i++) {
			if(this.getItemAt(i).isSelected()) count++;
		}
		
		return count;
	}
}
