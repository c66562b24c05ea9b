/*
 * Lists the library views a navigator can offer, each tied to a string resource so its label can
 * be shown in the device language; NOTHING stands for no selection and is excluded from the
 * selectable list.
 */
package com.sysatra.lithiumplayer.views.librarynavigators;

import android.content.Context;

import com.sysatra.lithiumplayerlite.R;

public enum LibraryCategory {
	NOTHING(R.string.empty_text),
	FOLDERS(R.string.folders_button),
	PLAYLISTS(R.string.playlists_button),
	GENRES(R.string.genres_button),
	ALBUMS(R.string.albums_button),
	ARTISTS(R.string.artists_button),
	TRACKS(R.string.tracks_button);
	private int stringResId;

	LibraryCategory(int stringResId) {
		this.stringResId = stringResId;
	}

	/**
	 * Builds an array one shorter than values() and copies every constant except NOTHING in
	 * declaration order, so seven constants give six. This relies on NOTHING appearing exactly
	 * once.
	 */
	public static LibraryCategory[] getSelectableCategories() {
		LibraryCategory[] selectableCategories = new LibraryCategory[LibraryCategory.values().length - 1];
		for (int i = 0, j = 0; i < LibraryCategory.values().length; i++)
			if (!LibraryCategory.NOTHING.equals(LibraryCategory.values()[i])) {
				selectableCategories[j] = LibraryCategory.values()[i];
				j++;
			}
		return selectableCategories;
	}
	
	/**
	 * The label comes from the given context's resources, so it follows that context's locale.
	 */
	public String getLabel(Context context) 
	{
		return context.getResources().getString(this.stringResId);
	}
}
