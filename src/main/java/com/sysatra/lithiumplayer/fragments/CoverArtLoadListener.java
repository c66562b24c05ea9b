/*
 * Handles a finished cover load for one album. If that album is still the fragment's current one,
 * it shows a stream icon for online tracks, derives colours from the bitmap through
 * PaletteColorTask, or falls back to the configured theme colour, and then refreshes the theme.
 * Whatever the album, the cover fade-in animation restarts.
 */
package com.sysatra.lithiumplayer.fragments;

import android.graphics.Bitmap;

import com.sysatra.lithiumplayer.ArtLoadCallback;
import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.ThemedSettings;
import com.sysatra.lithiumplayer.util.PaletteColorTask;
import com.sysatra.lithiumplayerlite.R;

/**
 * Applies a loaded cover to the player fragment and updates its theme colors.
 */
class CoverArtLoadListener extends ArtLoadCallback {
	final PlayerFragment fragment;
	
	public CoverArtLoadListener(PlayerFragment parent, long albumId) {
		super(albumId);
		this.fragment = parent;
	}

	@Override
	public int getPlaceholderResId() {
		return R.drawable.bg_transparent;
	}

	@Override
	public void onArtLoaded(String uri, boolean isLocal) {
		// A load that finishes for an album other than the current track's skips the cover and
		// colour updates.
		if (this.albumId == fragment.currentTrack.getAlbumId()) {
			if (fragment.currentTrack.isOnline()) {
				fragment.coverView.setImageResource(R.drawable.ic_cover_stream);
			} else if (ThemedSettings.getInstance().dynamicColors) {
				// Only local art is decoded here; a null bitmap is passed for remote art.
				Bitmap image = isLocal ? MainApp.getInstance().getBitmap(uri) : null;
				new PaletteColorTask(image, fragment).execute();
			} else {
				ThemedSettings.setOverrideColor(ThemedSettings.getInstance().getThemeColor());
			}
			fragment.refreshTheme();
		}
		fragment.coverInAnimation.reset();
		// Clears any listener left on the shared animation from an earlier use before restarting
		// it.
		fragment.coverInAnimation.setAnimationListener(null);
		fragment.coverView.startAnimation(fragment.coverInAnimation);
	}
	
}
