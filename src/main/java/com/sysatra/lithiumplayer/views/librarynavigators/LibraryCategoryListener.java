/*
 * Callback for category choices and the navigator's open fraction.
 */
package com.sysatra.lithiumplayer.views.librarynavigators;

public interface LibraryCategoryListener {
	public void onLibraryCategorySelected(LibraryCategory category);
	public void onOffsetChanged(float offset);
}
