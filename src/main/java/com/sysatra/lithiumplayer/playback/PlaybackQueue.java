package com.sysatra.lithiumplayer.playback;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.model.MediaType;
import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.services.LithiumMusicService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Singleton queue of tracks persisted to shared preferences as comma-separated audio ids plus
 * position, size, shuffle, repeat and a last-modified time.
 */
public class PlaybackQueue extends ArrayList {

	private static PlaybackQueue instance;
	/**
	 * Static, so every instance shares one position.
	 */
	private static int position;
	private boolean shuffle;
	private RepeatMode repeat;

	private SharedPreferences prefs = MainApp.getDefaultPreferences();

	public PlaybackQueue() {
		restoreState();
	}

	public static int getPosition() {
		return position;
	}

	/**
	 * Building the instance restores the saved queue, and the service's current track is set from
	 * it.
	 */
	public static PlaybackQueue getInstance() {
		if (instance == null) {
			instance = new PlaybackQueue();
			LithiumMusicService.currentTrack = instance.getCurrent();
		}
		return instance;
	}
	
	private Track findTrackById(int id){
		Track item = null;
		for(Object entry : this){
			Track track = (Track) entry;
			if(track.getAudioId() == id){
				item = track;
				break;
			}
		}
		return item;
	}

	private int countTracks(Collection tracks) {
		int count = 0;
		if (tracks != null) {	
			Iterator iterator = tracks.iterator();
			while(iterator.hasNext()) {
				Track track = (Track) iterator.next();
				// Section headers are never stored, so they must not be counted when shifting the
				// position.
				if (!MediaType.SECTION_HEADER.equals(track.getType())) {
					count++;
				}
			}
		}
		return count;
	}

	/** Plays the track at a specific position.
	 * @param index The zero-based position in the queue.
	 * @return The track at the desired position, or null if anything went wrong. 
	 */
	public Track playAt(int index) {
		Track result = null;
		if (size() > 0 && index < size() && index >= 0) {
			this.position = index;
			result = (Track) get(index);
			LithiumMusicService.sendPlay(getCurrent());
			savePosition();
		}
		return result;
	}

	/**
	 * Keeps position on the same track: moving it follows it, and a move across it shifts it by
	 * one. Example: position 3, move 1 to 5, position becomes 2.
	 */
	public void moveItem(int item, int to, boolean updateTimestamp) {
		Track track = (Track) super.get(item);
		super.remove(item);
		super.add(to, track);
		if (item == this.position) {
			this.position = to;
		} else {
			if (item < this.position && to >= this.position) {
				this.position--;
			} else if (item > this.position && to <= this.position) {
				this.position++;
			}
		}
		save(updateTimestamp);
	}

	/**
	 * The current track is never removed, but the position still drops when an earlier index is
	 * passed.
	 */
	public void removeAt(int position, boolean updateTimestamp) {
		if (position != this.position) {
			super.remove(position);
		}
		if(position < this.position){
			this.position--;
		}
		save(updateTimestamp);
	}

	public void setRepeatMode(RepeatMode mode) {
		this.repeat = mode;
		prefs.edit().putString("pref_key_playback_queue_repeat", mode.name())
				.apply();
	}
	

	public void sortBy(Comparator comparator, boolean updateTimeStamp) {
		Track track = getCurrent();
		// The current track is looked up again after sorting; if it was null, indexOf gives -1.
		Collections.sort(this, comparator);		
		this.position = this.indexOf(track);
		save(updateTimeStamp);
	}
	
	/** Inverts the sorting order. */
	public void reverse(boolean updateTimeStamp){
		Track track = getCurrent();
		Collections.reverse(this);
		this.position = this.indexOf(track);
		save(updateTimeStamp);
	}

	/**
	 * With updateTimestamp the work goes through clearQueue, which also stamps the modification
	 * time; otherwise the stored time is left as is.
	 */
	public void reset(boolean updateTimestamp, boolean preserveCurrent) {
		if (updateTimestamp) {
			clearQueue(preserveCurrent);
		} else {
			SharedPreferences.Editor editor = prefs.edit();
			Track track = getCurrent();
			editor.putInt("pref_key_playback_queue_size", 0);
			editor.putInt("pref_key_playback_queue_position", 0);
			editor.commit();
			super.clear();
			if (preserveCurrent) {
				// addTrack saves, so the stored size becomes 1 again when the current track is
				// kept.
				addTrack(track);
			}
			this.position = 0;
		}
	}
	
	/** Adds a track to the end of the queue. */
	public boolean addTrack(Track track) {
		boolean result = false;
		if (track != null && !MediaType.SECTION_HEADER.equals(track.getType())) {
			if(super.add(track)){
				result = true;
				save(true);
			}
		}
		return result;
	}
	
	/**
	 * @param tracks A {@link Collection} of {@link Track}s.
	 * @return False if tracks was null or nothing was added. */
	public boolean addTracks(Collection tracks) {
		boolean result = false;
		if (tracks != null) {
			// On the last item the tracks are appended through appendTracks, which saves;
			// otherwise they go right after the current track.
			if(this.position == this.size()-1){
				// we are at the last item, so just append
				result = addAll(tracks);
			}else{
				// otherwise insert tracks after current position
				result = addAll(Math.max(Math.min(this.position + 1, super.size()-1), 0), tracks);
				save(true);
			}
		}
		return result;
	}

	/** Inserts the tracks at the current position; the current track moves behind them. */
	public boolean insertTracks(Collection tracks) {
		boolean result = true;
		if (tracks != null) {
			int position = this.position;
			if(addAll(Math.max(this.position, 0), tracks)){
				// Position moves past the inserted non-header tracks so the same track stays
				// current; example: position 4, insert 3, position 7.
				this.position = position += countTracks(tracks);
				save(true);
			}else{
				result = false;
			}
		}else{
			result = false;
		}
		return result;
	}

	/** @param tracks A {@link Collection} of {@link Track}s.
	 * @param updateTimestamp Also store the modification time of the queue.
	 * @return True if tracks was not null. */
	public boolean appendTracks(Collection tracks, boolean updateTimestamp) {
		boolean result = false;
		if (tracks != null) {
			result = true;
			
			Iterator iterator = tracks.iterator();
			while(iterator.hasNext()){
				Track track = (Track) iterator.next();
				if (!MediaType.SECTION_HEADER.equals(track.getType())) {
					super.add(track);
				}
			}
			save(updateTimestamp);
		}
		return result;
	}
	
	/** Adds the Track to the end of the queue. */
	@Override
	public boolean add(Object object){
		return addTrack((Track) object);
	}
	
	@Override
	public boolean addAll(Collection c){
		return appendTracks(c, true);
	}
	
	/** Inserts the tracks at index, leaving out section headers as appendTracks does. */
	@Override
	public boolean addAll(int index, Collection c){
		ArrayList tracks = new ArrayList();
		for (Object track : c) {
			if (!MediaType.SECTION_HEADER.equals(((Track) track).getType())) {
				tracks.add(track);
			}
		}
		return super.addAll(index, tracks);
	}
	
	public void shuffleQueue(boolean updateTimestamp){
		Track track = getCurrent();
		Collections.shuffle(this);
		this.position = this.indexOf(track);
		save(updateTimestamp);
	}
	
	/** Replaces the current contents of the queue with the provided tracks.
	 * @return True on success, false otherwise.**/
	public boolean replaceWith(Collection tracks, boolean updateTimestamp) {

		boolean result = false;

		if (tracks != null) {			
			// Resetting without a timestamp keeps the stored modification time when restoring
			// state.
			reset(updateTimestamp, false);
			result = appendTracks(tracks, updateTimestamp);
		}

		return result;
	}	
	

	public Track getCurrent() {
		Track result = null;
		if (size() > 0 && this.position >= 0 && this.position < size()) {
			result = (Track) get(this.position);
		}
		return result;
	}
	
	/**
	 * @param userInitiated Whether the user asked for the previous track.
	 * @return The previous track, or null if there is none.
	 */
	public Track previous(boolean userInitiated) {
		Track track = null;
		if (size() > 0) {
			if (this.shuffle) {
				// Shuffle picks any index from 0 to size-1.
				int next = (int) (Math.random() * size());
				track = (Track) get(next);
				this.position = next;
			} else {
				// no shuffle
				if (this.position == 0) {
					if(userInitiated){
						// in this case, we just move to the last track of the queue
						this.position = size() - 1;
						track = (Track) get(this.position);
					}else{
						// otherwise, continue play applying selected play mode.
						switch(repeat){
							case ALL:
								// return to last track in queue
								this.position = size() - 1;
								track = (Track) get(this.position);
								break;
							case ONE:
								track = (Track) get(this.position);
								break;
							default:
								break;
						}
						
					}
				} else {
					track = (Track) get(--this.position);
				}
			}
		}
		// Position is saved even when nothing changed.
		savePosition();
		return track;
	}

	/**
	 * @param userInitiated Whether the user asked for the next track.
	 * @return The next track, or null if there is none.
	 */
	public Track next(boolean userInitiated) {
		Track track = null;
		if (size() > 0) {
			if (this.shuffle) {
				int next = (int) (Math.random() * size());
				track = (Track) get(next);
				this.position = next;
			} else {
				// no shuffle
				if (this.position == size() - 1) {
					if(userInitiated){
						// in this case, we just jump to the first track of the queue
						this.position = 0;
						track = (Track) get(this.position);
					}else{
						// otherwise, continue play applying selected play mode.
						switch(repeat){
							case ALL:
								// return to first track in queue
								this.position = 0;
								track = (Track) get(this.position);
								break;
							case ONE:
								track = (Track) get(this.position);
								break;
							default:
								break;
						}
					}
				} else {
					// Repeat ONE keeps the same track on every call, user-initiated or not.
					switch(repeat){
						case ONE:
							track = (Track) get(this.position);
							break;
						default:
							track = (Track) get(++this.position);
							break;
					}
				}
			}
		}
		savePosition();
		return track;
	}
	
	public void savePosition(){
		// just quickly save the position in the queue
		if(prefs != null){
			prefs.edit().putInt("pref_key_playback_queue_position", position).apply();
		}
	}
	
	/** 
	 * This scans the MediaStore database for the supplied IDs and reorders them in the queue.
	 */
	@SuppressWarnings("unchecked")
	public void restoreState(){
		
		final int position = Math.max(prefs.getInt("pref_key_playback_queue_position", 0), 0);
		this.shuffle = prefs.getBoolean("pref_key_playback_queue_shuffle", false);
		// setRepeatMode writes the mode back to preferences, so an unknown stored name makes
		// valueOf throw here.
		this.setRepeatMode(RepeatMode.valueOf(prefs.getString("pref_key_playback_queue_repeat", RepeatMode.OFF.name())));
		String queue = prefs.getString("pref_key_playback_queue_entries", null);
		
		if(size() > 0){
			clearQueue(false);
		}
		
		if(!TextUtils.isEmpty(queue)){
			
			// find tracks in MediaStore database that correspond to the IDs in the string "queue".
			Cursor c = MediaStoreQueries.getTracksByIds(MainApp.getInstance(), queue);
			if(c != null){
				try{
					if(c.moveToFirst()){
						do{
							// Each addTrack saves the queue, overwriting the stored id list while
							// it is still being rebuilt from the local copy.
							addTrack(Track.fromCursor(c));
						}while(c.moveToNext());
					}
				} catch (Exception e){
				} finally {
					if(c != null && !c.isClosed()){
						c.close();
					}
				}
			}
			
			// now reorder as before
			String[] ids = queue.split(",");
			if(ids != null){				
				ArrayList reorderedTracks = new ArrayList();
				for(String id : ids){
					try{
						// Ids that do not parse or no longer exist in MediaStore are dropped.
						Integer trackId = Integer.parseInt(id);
						Track track = findTrackById(trackId);
						if(track != null)
							reorderedTracks.add(track);
					}catch(Exception e){						
					}
				}
				// Duplicate ids map to the first match, so a repeated track appears twice as the
				// same object.
				replaceWith(reorderedTracks, false);
				
			}				
		}
		
		setShuffle(shuffle);
		// Clamped to the last track, so a current track remains after restore when tracks vanished.
		this.position = Math.max(Math.min(position, size() - 1), 0);
		savePosition();
	}
	
	public void clearQueue(boolean preserveCurrent){
		
		SharedPreferences.Editor editor = prefs.edit();
		Track currentTrack = getCurrent();
		
		editor.putLong("pref_key_playback_queue_lastmodified", System.currentTimeMillis());
		editor.putInt("pref_key_playback_queue_size", 0);
		editor.putInt("pref_key_playback_queue_position", 0);
		editor.commit();

		super.clear();
		// Position 0 is set before addTrack saves, so the kept track is stored as the current one.
		this.position = 0;
		if(preserveCurrent){
			addTrack(currentTrack);
		}
	}

	/**
	 * Writes ids in queue order; an empty queue stores an empty string, which restoreState treats
	 * as no queue.
	 */
	public void save(boolean updateTimestamp) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("pref_key_playback_queue_position", this.position);
		editor.putInt("pref_key_playback_queue_size", size());
		String queueString = "";
		if (size() > 0) {
			Iterator iterator = iterator();
			while(iterator.hasNext()){
				Track track = (Track) iterator.next();
				queueString += String.format("%d,", (int) track.getAudioId());
			}
			// Drops the trailing comma; example: ids 5 and 9 give "5,9".
			queueString = queueString.substring(0, queueString.length() - 1);
		}
		editor.putString("pref_key_playback_queue_entries", queueString);
		if (updateTimestamp) {
			editor.putLong("pref_key_playback_queue_lastmodified",
					System.currentTimeMillis());
		}
		editor.commit();
	}

	public boolean isShuffle() {
		return shuffle;
	}

	public RepeatMode getRepeat() {
		return repeat;
	}

	public void setShuffle(boolean shuffle) {
		this.shuffle = shuffle;
		prefs.edit().putBoolean("pref_key_playback_queue_shuffle", shuffle)
				.apply();
	}
	
	/** Calculates the total remaining time to play.
	 * @return The remaining time. */
	public long getTotalDuration(){
		long totalDuration = 0;
		if(position >= 0){
			for(int i=position;i<size();i++){
				Track track = (Track) get(i);
				totalDuration += track.getDuration();
			}
		}
		return totalDuration;
	}
	
	public Track pickRandom(boolean updateTimestamp){
		Track track = null;
		if (size() > 0) {
			// Like shuffle, any index from 0 to size-1 can be picked.
			int next = (int) (Math.random() * size());
			track = (Track) get(next);
			this.position = next;
		}		
		savePosition();
		return track;		
	}
}
