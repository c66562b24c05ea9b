/*
 * Lists a folder's entries as file rows, directory rows and optional section header rows; all are
 * Folder items from the base SectionedAdapter. Each kind has its own view type, layout and
 * typeface, so a recycled row is only reused for an entry of the same kind.
 * getPositionWithoutHeaders maps a list position to an index among plain files only, skipping
 * headers and directories. getSelectedSongs returns an empty list and getAllSongs returns null.
 */
package com.sysatra.lithiumplayer.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysatra.lithiumplayer.model.Folder;
import com.sysatra.lithiumplayer.model.MediaCollection;
import com.sysatra.lithiumplayer.model.MediaItem;
import com.sysatra.lithiumplayer.model.MediaType;
import com.sysatra.lithiumplayer.util.FontFace;
import com.sysatra.lithiumplayer.util.TextFormatter;
import com.sysatra.lithiumplayerlite.R;

import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends SectionedAdapter {

	/**
	* Creates a new list adapter for displaying files in a folder.
	* 
	* @param context The context. 
	* @param content Data to fill the adapter with.
	*/
	public FileListAdapter(Context context, MediaCollection content) {
		super(context, content);
	}

	// Counts the plain files (neither section headers nor directories) before the given position.
	@Override
	public int getPositionWithoutHeaders(int position) {
		int headers = 0;
		int index = 0;
		// A negative position yields 0; a position past the end counts over the whole list.
		if(position < 0) return 0;
		for(MediaItem item : this.copyItems()) {
			if(index >= position)
				break;
			// The header test comes first, so the Folder cast is only reached for non-header
			// items. Example: for [header, directory, file, file] and position 3, the loop counts
			// header and directory (headers = 2), stops with index 3 and returns 1.
			if(MediaType.SECTION_HEADER.equals(item.getType()) || ((Folder) item).isDirectory())
				headers++;
			index++;
		}
		return index - headers;
	}
	
	protected String getFileName(Folder folder) {
		// Uses the sort key rather than the display name that getView shows.
		return folder.getSortKey();
	}

	@Override
	protected String sectionKey(MediaItem item) {
		return getFileName((Folder) item);
	}

	@Override
	public List getSelectedSongs() {
		// Returns a new empty list on each call, so no songs are collected here.
		return new ArrayList<MediaItem>();
	}
	
	@Override
	public List getAllSongs() {
		return null;
	}

	@Override
	public void selectAll() {
		// Marks every item, headers included, then notifies the list to redraw.
		for(int i = 0; i < getCount(); i++) {
			Folder item = (Folder) getItemAt(i);
			item.setSelected(true);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		// Three view types: 2 for headers, 1 for directories, 0 for files, matching
		// getItemViewType.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		Folder currentFile = (Folder) getItemAt(position);
		if(MediaType.SECTION_HEADER.equals(currentFile.getType()))
			return 2;
		else if(currentFile.isDirectory())
			return 1;
		else
			return 0;
	}

	@Override
	public boolean isEnabled(int position) {
		Folder currentFile = (Folder) getItemAt(position);
		if(MediaType.SECTION_HEADER.equals(currentFile.getType()))
			return false;
		else
			return true;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileViewHolder holder;
		Folder folder = (Folder) getItemAt(position);
		if(MediaType.SECTION_HEADER.equals(folder.getType())) {
			// When sectioning is off, a header keeps its position but uses the dummy layout with
			// no text.
			if(isSectioned()) {
				if(convertView == null) {
					convertView = inflater.inflate(R.layout.library_item_section_header, parent, false);
					holder = new FileViewHolder();

					holder.headerText = (TextView) convertView.findViewById(R.id.textViewHeader);
					convertView.setTag(holder);
				}
				holder = (FileViewHolder) convertView.getTag();
				holder.headerText.setText(folder.getDisplayName());
			} else {
				if(convertView == null)
					convertView = inflater.inflate(R.layout.dummy, parent, false);
			}
		} else {
			// Directories and files use different layouts but share one holder field. The typeface
			// chosen at inflation stays correct because a recycled view only returns to items of
			// the same view type.
			if(convertView == null) {
				if(folder.isDirectory())
					convertView = inflater.inflate(R.layout.library_item_directory, parent, false);
				else
					convertView = inflater.inflate(R.layout.library_item_file, parent, false);
			
				holder = new FileViewHolder();
				
				holder.nameText = (TextView) convertView.findViewById(R.id.textViewName);
				if(folder.isDirectory())
					TextFormatter.applyTypeface(holder.nameText, FontFace.ROBOTO_BOLD);
				else
					TextFormatter.applyTypeface(holder.nameText, FontFace.ROBOTO_LIGHT);
				
				convertView.setTag(holder);
			}
			holder = (FileViewHolder) convertView.getTag();
			holder.nameText.setText(folder.getDisplayName());
		}
		return convertView;
	}

}
