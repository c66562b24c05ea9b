package com.sysatra.lithiumplayer.playback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Writes the play counts to favourites.dat in the background, keeping at most the 100 most
 * played tracks; the next scheduleSave may start a new save once this one has run.
 */
class FavouritesSaveTask implements Runnable {

	final FavouritesManager owner;

	FavouritesSaveTask(FavouritesManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			// Trimmed first so the file holds only the kept counts.
			owner.trim();
			final File serialFile = new File(owner.filePath);
			// Creates the parent folders on the first save.
			serialFile.getParentFile().mkdirs();
			final ObjectOutputStream outputStream = new ObjectOutputStream(new FileOutputStream(serialFile));
			outputStream.writeObject(owner.counts);
			outputStream.close();
		} catch (final IOException e) {
			e.printStackTrace();
		} finally {
			// Cleared in finally, so a failed write still lets the next scheduleSave start a save.
			owner.saveScheduled = false;
		}
	}
}
