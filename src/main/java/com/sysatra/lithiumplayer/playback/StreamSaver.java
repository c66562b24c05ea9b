package com.sysatra.lithiumplayer.playback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Writes the stream list to streams.dat in the cache folder; while it runs, scheduleSave starts
 * no other save.
 */
class StreamSaver implements Runnable {

	final StreamHistory owner;

	StreamSaver(StreamHistory owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.pendingSave = true;
		try {
			new File(owner.cacheDir).mkdirs();
			// The path is plain concatenation, so cacheDir must end with a separator.
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(owner.cacheDir + owner.fileName));
			try {
				out.writeObject(owner.streams);
			} finally {
				// Closed in its own finally, so a failed writeObject still releases the file.
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			owner.pendingSave = false;
		}
	}
}
