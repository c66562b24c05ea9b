/*
 * Keeps a play count per track, keyed by media audio id, in one shared instance. Its map is read
 * from favourites.dat in the external cache directory when the instance is created. recordPlay
 * raises counts and now and then starts a background save. sortTracks orders tracks by count
 * through PlayCountComparator, and toSqlIdList turns the counted ids into an SQL IN list. trim
 * cuts the map to maxSize entries.
 */
package com.sysatra.lithiumplayer.playback;

import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.util.SerializableIntMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavouritesManager implements Serializable {
	private static FavouritesManager instance;

	private final int maxSize = 100;

	SerializableIntMap counts;
	private PlayCountComparator comparator;
	final String filePath;
	boolean saveScheduled;
	private int saveCountdown = 0;

	public FavouritesManager() {
		super();
		filePath = MainApp.getInstance().getExternalCacheDir() + "/favourites.dat";
		// load must run before the comparator is built, because the comparator is handed the map
		// that load sets.
		load();
		comparator = new PlayCountComparator(this, counts);
	}

	public static FavouritesManager getInstance() {
		if (instance == null) {
			instance = new FavouritesManager();
		}
		return instance;

	}

	@SuppressWarnings("unchecked")
	private void load() {
		final File serialFile = new File(filePath);
		if (serialFile.exists()) {
			FileInputStream input = null;
			try {
				input = new FileInputStream(serialFile);
				final ObjectInputStream inputStream = new ObjectInputStream(input);
				counts = (SerializableIntMap) inputStream.readObject();
				inputStream.close();
			} catch (final FileNotFoundException e) {
				e.printStackTrace();
			} catch (final StreamCorruptedException e) {
				e.printStackTrace();
			} catch (final IOException e) {
				e.printStackTrace();
			} catch (final ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
				// A failed read still releases the file.
				if (input != null) {
					try {
						input.close();
					} catch (final IOException ignored) {
					}
				}
			}
		}
		// Reached with counts null when the file is absent or reading it failed; play counts then
		// start empty.
		if (counts == null) {
			counts = new SerializableIntMap();
		}

	}

	@SuppressWarnings("unchecked")
	final void trim() {
		// Runs only above 100 entries. The EntryComparator order decides which 100 stay; the
		// others are dropped from the map.
		if (counts.size() > maxSize) {
			final ArrayList<PlayCountEntry> entries = new ArrayList<PlayCountEntry>();
			for (int i = 0; i < counts.size(); i++) {
				final int key = counts.keyAt(i);
				entries.add(new PlayCountEntry(this, key, counts.get(key)));
			}
			Collections.sort(entries, new EntryComparator(this));
			final List<PlayCountEntry> newEntries = entries.subList(0, maxSize);

			counts.clear();
			for (final PlayCountEntry entry : newEntries) {
				counts.put(entry.id, entry.count);
			}
		}
	}

	public void recordPlay(final Track track) {
		// Null tracks, online tracks and negative audio ids are not counted.
		if (track == null || track.isOnline() || track.getAudioId() < 0) {
			return;
		}
		counts.put((int) track.getAudioId(), counts.get((int) track.getAudioId(), 0) + 1);

		// Saves on the first recorded play, then skips five. With the countdown at 0, play 1 saves
		// and sets it to 5; plays 2 to 6 count it down to 0; play 7 saves again.
		if (saveCountdown == 0) {
			scheduleSave();
			saveCountdown = 5;
		} else {
			saveCountdown--;
		}
	}

	@SuppressWarnings("unchecked")
	public void sortTracks(final List tracks) {
		// Refreshes the comparator's map reference before sorting.
		comparator.setCounts(counts);
		Collections.sort(tracks, comparator);
	}

	@SuppressWarnings("unchecked")
	public String toSqlIdList() {
		// For ids 12 and 7 the loop builds "(12,7,)", and replacing ",)" turns it into "(12,7)".
		// An empty map gives "()". Ids appear in EntryComparator order.
		String ids = counts.size() == 0 ? null : "(";

		if (ids != null) {
			final ArrayList<PlayCountEntry> entries = new ArrayList<PlayCountEntry>();
			for (int i = 0; i < counts.size(); i++) {
				final int key = counts.keyAt(i);
				entries.add(new PlayCountEntry(this, key, counts.get(key)));
			}
			Collections.sort(entries, new EntryComparator(this));

			for (final PlayCountEntry entry : entries) {
				ids += String.format("%s,", entry.id);
			}
			ids += ")";
			ids = ids.replace(",)", ")");
		} else {
			ids = "()";
		}
		return ids;
	}

	public void clear() {
		counts.clear();
		scheduleSave();
	}

	public void scheduleSave() {
		// While the flag is set, further calls start no new save thread.
		if (!saveScheduled) {
			saveScheduled = true;
			new Thread(new FavouritesSaveTask(this)).start();
		}
	}

}
