/*
 * Runs background music playback: a static queue of track URIs and an index into it select the
 * track, loadTrack reads its metadata from the media store or from the file path, and two
 * MusicPlayer instances are swapped so one can fade in while the other fades out. Control enters
 * through onStartCommand extras, player completion callbacks and the static helpers that take the
 * service as an argument. Those paths move queueIndex, reload the track through loadTrack and then
 * let play start or restart the active player. Equalizer and bass-boost effects, one per player
 * session, are set from presets and stored preferences, disabled on pause and re-enabled when
 * playback starts. Settings, volume and the queue are kept in two SharedPreferences files,
 * restored in onCreate through initEffects and loadSettings, and written back on track changes,
 * stops and destruction.
 */
package com.sysatra.lithiumplayerlite;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.a;

import com.sysatra.lithiumplayerlite.audioFX.EqPreset;
import com.sysatra.lithiumplayerlite.audioFX.PresetStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as the preference change listener, as the completion and error listener of both
 * players and as the init listener of the text-to-speech engine, so all these callbacks run on
 * this one instance and share its fields.
 */
public class FPService extends Service implements
	SharedPreferences.OnSharedPreferenceChangeListener, MediaPlayer.OnCompletionListener,
	MediaPlayer.OnErrorListener, TextToSpeech.OnInitListener {
	/**
	 * Size of playHistory; playNext starts shifting entries once historyCount reaches 49, so the
	 * last 50 queue indices are kept.
	 */
	final private static int MAX_HISTORY_LENGTH = 50;
	/**
	 * Static generator, created in onCreate and reseeded from the clock on every shuffled
	 * playNext; onDestroy sets it to null.
	 */
	private static Random random;
	/**
	 * Holds Uri elements: content URIs ending in a media-store ID, or file URIs for tracks the
	 * store does not know. Static, replaced with a new list in onCreate and set to null in
	 * onDestroy.
	 */
	static ArrayList queue = new ArrayList<>();
	/**
	 * Starts out of range; loadTrack does nothing unless the index is between 0 and queue.size() -
	 * 1, and loadSettings overwrites it from the stored queue.
	 */
	static int queueIndex = -2;
	private TrackResolver trackResolver;
	private Locale ttsLocale;
	private Notification notification;
	private Intent playerIntent;
	private NotificationCompat.Builder notificationBuilder;
	/**
	 * Slot 0 is attached to player1's audio session and slot 1 to player2's in onCreate.
	 */
	public Equalizer[] equalizers = new Equalizer[2];
	public BassBoost[] bassBoosts = new BassBoost[2];
	/** The music players where the crossfading happens. */
	MusicPlayer player1 = null;
	/** The music players where the crossfading happens. */
	MusicPlayer player2 = null;
	/** The current music player. */
	MusicPlayer currentPlayer = player1;
	//Skip Emulation data
	int[] playHistory = null;
	/**
	 * Number of valid entries at the front of playHistory; -1 before anything was played, and
	 * playNext raises it to 0 before writing.
	 */
	int historyCount = -1;
	/**
	 * Media-store ID of the loaded track, or -1 for a file entry; loadTrack compares it with the
	 * new ID to decide whether the track changed and a metadata broadcast is due.
	 */
	long currentTrackId = -1L;
	/** The ID of the current album. */
	int albumId = -1;
	/** The length of the current track in milliseconds. */
	int trackDuration = -1;
	boolean globalLooping = true;
	boolean singleLooping = false;
	boolean shuffling = false;
	boolean trackInfoLoaded = false;
	/**
	 * While true, track changes only load metadata; playIndex, playNext and playPrevious call play
	 * only when it is false.
	 */
	boolean stopped = true;
	boolean scrobbleEnabled = false;
	/**
	 * Set by loadTrack when it broadcasts a changed track; it makes play prepare the track again
	 * instead of resuming the current player, and play clears it at its end.
	 */
	private boolean trackChanging = false;
	private boolean pendingWidgetPlay = false;
	/**
	 * Limits progress broadcasts while stopped to a single one; play resets it so the next stop
	 * reports again.
	 */
	boolean idleStatusSent = false;
	/**
	 * Lets playNext leave a single-track loop and wrap past the end of the queue even without
	 * global looping; cleared at the end of playNext and on each completion.
	 */
	boolean skipRequested = false;
	boolean blockLockscreen = true;
	private boolean created = false;
	boolean crossfadeEnabled = true;
	boolean storeQueue = true;
	boolean stopWhenIdle = true;
	//Search and Store
	private boolean insertSearchAsNext = false;
	/**
	 * While true, play, playIndex, playNext, playPrevious and the widget play/pause handling
	 * return without acting.
	 */
	boolean fading = false;
	/**
	 * Suppresses progress broadcasts in broadcastProgress during a track change.
	 */
	boolean changingTrack = false;
	/**
	 * Set by play when a new fade starts while one is still running, and by onDestroy.
	 */
	boolean shuttingDown = false;
	private boolean preparing = false;
	/** Whether our audio focus is held. */
	boolean audioFocusHeld = false;
	boolean transitioning = false;
	boolean gaplessEnabled = false;
	boolean eqEnabled = false;
	private boolean eqLoaded = false;
	//FOR TTS
	private boolean ttsEnabled = false;
	private boolean ttsTrack = false;
	private boolean ttsArtist = false;
	private boolean ttsAlbum = false;
	/**
	 * Gapless offset in milliseconds, read from the "gaplessOffset" preference with 1000 as
	 * default.
	 */
	int gaplessOffset = 1000;
	private long searchTrackId = -1L;
	/**
	 * Crossfade length in milliseconds; playPrevious also uses it as the restart threshold when
	 * crossfading is on.
	 */
	int crossFaderDelay = 10000;
	int playbackPosition = 0;
	/**
	 * Incremented by every shouldRetry call, which answers true for the first 20 calls only.
	 */
	int retryCount = 0;
	boolean screenCheckDisabled = true;
	boolean stopWhenUnbound = false;
	/**
	 * Boost factor 1 + intensity / 4 set by setVolumeBoost; scaleVolume multiplies the user volume
	 * by it and clamps to 0..1.
	 */
	float volumeScale = 1.0f;
	float volumeStep = 0.02f;
	/**
	 * Volume chosen by the user, restored from the "vol" preference and saved by savePreferences.
	 */
	float userVolume = 1.0f;
	String trackPath = new String();
	String trackTitle = new String();
	String artistName = new String();
	String albumName = new String();
	/**
	 * onCompletion sets it to false in single-loop mode so play seeks the same player to 0 and
	 * restarts it; play sets it back to true.
	 */
	private boolean replayPending = true;
	/**
	 * 1 or 2; selects the player loadTrack uses when preparing, and in play decides which of the
	 * two players is prepared for the incoming fade.
	 */
	int activePlayerIndex = 1;
	private IntentFilter playerIntentFilter = null;
	/**
	 * Counts bound clients; onUnbind stops the service when it drops to zero and stopWhenUnbound
	 * is set.
	 */
	private int bindCount = 0;
	float gain = 0.0f;
	private Timer timer = new Timer();
	/**
	 * Started on its own thread by onCreate, loadSettings and onSharedPreferenceChanged when
	 * crossfading or gapless playback is switched on.
	 */
	CrossfadeRunnable crossfadeTask = new CrossfadeRunnable(this, (byte) 0);
	float eqPreGain = 0.0f;
	/**
	 * numBands and bandLevels are sized by initEffects from the equalizer, then filled from the
	 * "EQBand<n>" preferences in loadSettings and by applyPreset.
	 */
	Equalizer.Settings eqSettings = new Equalizer.Settings();
	private boolean eqSavedEnabled = false;
	/**
	 * When false, play starts the current player in place; when true it prepares the track again.
	 * stopPlayback sets it, play and pausePlayback clear it.
	 */
	boolean isPaused = true;
	boolean resumeFlag = false;
	/**
	 * Sent with the metadata broadcast as "skipDirection".
	 */
	boolean skipForward = true;
	private IntentFilter noisyFilter = null;
	NoisyReceiver noisyReceiver = null;
	/**
	 * Preset ID found for the current media-store track, or negative when none applies.
	 */
	private long trackEffectId = -1L;
	/**
	 * Position read from the "initialSeek" preference in onCreate; play seeks to it once and then
	 * zeroes it.
	 */
	private int resumeSeek = 0;
	PresetStore presetStore = null;
	private EqPreset currentPreset = null;
	/**
	 * Mirror of the equalizer values currently in force, sized to the band count; applyPreset,
	 * loadSettings and initEffects keep it up to date.
	 */
	EqPreset customPreset = null;
	private SharedPreferences prefs = null;
	private ComponentName mediaButtonReceiverName = null;
	private TextToSpeech tts = null;
	/**
	 * Offset in milliseconds at which play resumes; play turns it into a fraction of the track
	 * length, and loadTrack and play reset it to 0.
	 */
	int resumePosition = 0;
	private TimerTask positionTask = new PositionTimerTask(this);
	AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioFocusListener(this);
	private final PlayerBinderBase binder = new PlayerBinder(this);
	private BroadcastReceiver headsetReceiver = new HeadsetReceiver(this);
	/**
	 * Receives the delayed message with what 0 posted by handleScreenOff.
	 */
	Handler handler = new PlayerHandler(this);

	// Broadcasts the playback progress; while stopped only once.
	static void broadcastProgress(FPService service) {
		// Sends while playing; while stopped only when no idle report went out yet. For example,
		// the first call after a stop sends once and sets idleStatusSent, later calls send nothing
		// until play clears it.
		if (!service.changingTrack && !service.fading && (!service.stopped || !service.idleStatusSent)) {
			if (service.stopped) {
				service.idleStatusSent = true;
			}
			if (service.currentPlayer != null) {
				// The action string comes from the app resources.
				Intent intent = new Intent(service.getResources().getString(2131230905));
				service.playbackPosition = service.currentPlayer.getCurrentPosition();
				intent.putExtra("faderStatus", service.fading);
				intent.putExtra("pos", service.playbackPosition);
				// getDuration can throw while the player has no prepared source, so 0 is reported
				// instead.
				try {
					intent.putExtra("dur", service.currentPlayer.getDuration());
				} catch (Exception e) {
					intent.putExtra("dur", 0);
				}
				intent.putExtra("albumID", service.albumId);
				intent.putExtra("track", service.trackTitle);
				intent.putExtra("artist", service.artistName);
				intent.putExtra("album", service.albumName);
				intent.putExtra("isPlaying", service.currentPlayer.isPlaying());
				intent.putExtra("sessionID", service.currentPlayer.getAudioSessionId());
				service.sendBroadcast(intent);
			}
		}
	}

	/**
	 * Example: with volumeScale 1.5 and volume 0.8 the product 1.2 is clamped to 1.0; a negative
	 * product becomes 0.0.
	 */
	private float scaleVolume(final float volume) {
		return Math.max(0.0f, Math.min(1.0f, volumeScale * volume));
	}

	// Used to play a specific index in the queue array
	private void playIndex(int index, boolean forcePlay) {
		// Nothing happens during a fade or with an empty queue; changingTrack keeps progress
		// broadcasts quiet while the index moves.
		if (!fading && queue.size() > 0) {
			changingTrack = true;
			// The index must be inside the queue, and must differ from the current one unless
			// forcePlay is set, so selecting the playing track again is ignored without forcing.
			if ((index >= 0) && (index < queue.size()) && (queueIndex != index || forcePlay)) {
				queueIndex = index;
				// Loads metadata only; the players are prepared when play runs, which happens here
				// only when playback was not stopped.
				loadTrack(false, stopped);
				if (!stopped) {
					play();
				}
			}
			changingTrack = false;
		}
	}

	// Removes every occurrence of the given queue index from the play history
	static void removeFromHistory(FPService service, int index) {
		// Each match is removed by shifting later entries down one slot and reducing historyCount.
		// Example: history 3, 5, 3 with count 3, removing 5 leaves 3, 3 with count 2.
		if (service.historyCount > 0) {
			for (int n = 0; n < service.historyCount; n++) {
				if (service.playHistory[n] == index) {
					for (int m = n; m < service.historyCount - 1; m++) {
						service.playHistory[m] = service.playHistory[m + 1];
					}
					service.historyCount--;
				}
			}
			return;
		}
	}

	static void playQueueIndex(FPService service, int index, boolean forcePlay) {
		// Calls playIndex with forcing on, so selecting the current index reloads and restarts it.
		service.playIndex(index, true);
	}

	static void handleScreenOff(FPService service, KeyguardManager manager) {
		// Each pass that reaches the inner check calls shouldRetry twice, so starting from
		// retryCount 0 the first ten passes post a new check after 500 ms; the eleventh pass, or
		// any pass while the keyguard restricts input, takes the else branch.
		if (!manager.inKeyguardRestrictedInputMode() && service.shouldRetry()) {
			if (service.shouldRetry()) {
				Message message = new Message();
				message.what = 0;
				if (!service.screenCheckDisabled) {
					service.handler.sendMessageDelayed(message, 500L);
				}
			}
		} else {
			// Pending checks are removed before the lock screen activity is started, so no further
			// delayed check follows it.
			service.handler.removeMessages(0);
			// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context;
			// SINGLE_TOP reuses an activity already on top.
			Intent intent = new Intent(service.getApplicationContext(), lockScreenActivity.class);
			intent.putExtra("screenoff", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			service.startActivity(intent);
		}
	}

	// Replaces the queue with the given track and plays it
	static void playUri(FPService service, Uri uri) {
		// Nothing happens without a current player; otherwise the queue is replaced by the single
		// given URI at index 0.
		if (service.currentPlayer != null) {
			boolean playerStopped = false;
			try {
				if (service.currentPlayer.isPlaying()) {
					service.currentPlayer.stop();
				}
				service.currentPlayer.reset();
				playerStopped = !service.currentPlayer.isPlaying();
			} catch (Exception ignored) {
			}
			// The noisy-audio receiver is unregistered only when the player is confirmed stopped;
			// an already unregistered receiver throws and is ignored.
			if (playerStopped) {
				try {
					service.unregisterReceiver(service.noisyReceiver);
				} catch (IllegalArgumentException ignored) {
				}
			}
			service.stopForeground(true);
			service.historyCount = 0;
			FPService.queue.clear();
			queueIndex = 0;
			FPService.queue.add(uri);
			// Clearing this makes play call loadTrack for the new entry before starting.
			service.trackInfoLoaded = false;
			service.play();
		}
	}

	static void markIdleStatusSent(FPService service, boolean value) {
		service.idleStatusSent = true;
	}

	static void reloadTrack(FPService service, boolean prepareOnly, boolean startAutomatically) {
		// Loads metadata and, on a changed track, broadcasts it without preparing either player.
		service.loadTrack(false, false);
	}

	private void applyPreset(EqPreset preset) {
		for (BassBoost boost : bassBoosts) {
			// A null preset or a missing bass boost ends the whole method before any equalizer is
			// touched and before the broadcast.
			if (preset == null || boost == null) {
				return;
			}
			try {
				boost.setStrength((short) preset.bassStrength);
			} catch (Exception ignored) {
			}
		}
		for (Equalizer e : equalizers) {
			// A preset whose band count differs from the equalizer's also ends the method, leaving
			// any later equalizer and the broadcast out.
			if (preset == null || e == null || preset.bandLevels.length != e.getNumberOfBands()) {
				return;
			}
			// The preset holds pre-gain in hundredths; 50 becomes 0.5.
			eqPreGain = preset.preGain / 100.0f;
			try {
				// The bias is a share of the full band range in millibels. Example: range
				// -1500..1500 and pre-gain 0.5 give (1500 + 1500) * 0.5 = 1500, so a band level of
				// 300 becomes min(1800, 1500) = 1500.
				int eBias = (int) ((e.getBandLevelRange()[1] + Math.abs(e.getBandLevelRange()[0])) * eqPreGain);
				// The applied values are copied into customPreset so it mirrors what is active; if
				// customPreset is null the outer catch skips this equalizer.
				customPreset.preGain = preset.preGain;
				customPreset.bassStrength = preset.bassStrength;
				customPreset.name = preset.name;
				for (short band = 0; band < e.getNumberOfBands(); band++) {
					eqSettings.bandLevels[band] = (short) preset.bandLevels[band];
					customPreset.bandLevels[band] = (short) preset.bandLevels[band];
					try {
						e.setBandLevel(band,
								(short) Math.min(preset.bandLevels[band] + eBias, e.getBandLevelRange()[1]));
					} catch (Exception ignored) {
					}
					try {
						e.setBandLevel(band,
								(short) Math.min(preset.bandLevels[band] + eBias, e.getBandLevelRange()[1]));
					} catch (Exception ignored) {
					}
				}
			} catch (Exception ignored) {
			}
		}
		// Announces that the equalizer was set automatically.
		sendBroadcast(new Intent("com.sysatra.lithiumplayer.ACTION_EQAUTOSET"));
	}

	// Disables the effects, remembering the equalizer state; optionally releases them
	private void releaseEffects(boolean release) {
		for (BassBoost bb : bassBoosts) {
			if (bb != null) {
				try {
					bb.setEnabled(false);
				} catch (Exception ignored) {
				}
				if (release) {
					// After release the arrays still hold these objects, and initEffects creates
					// new effects only for null slots.
					bb.release();
				}
			}
		}
		Equalizer[] eqs = this.equalizers;
		for (Equalizer eq : eqs) {
			if (eq != null) {
				try {
					// The enabled state is remembered before disabling so restoreEffects can turn
					// the equalizer back on; with two equalizers the last one read decides.
					eqEnabled = eq.getEnabled();
					eq.setEnabled(false);
				} catch (Exception ignored) {
				}
				if (release) {
					eq.release();
				}
			}
		}
	}

	// Loads the current track for playback
	private void loadTrack(final boolean prepareOnly, final boolean startAutomatically) {
		// An empty queue or an index outside the queue leaves all state untouched.
		if (queue != null && queue.size() > 0 && queueIndex < queue.size() && queueIndex >= 0) {
			int i = queueIndex;
			resumePosition = 0;
			// Only when preparing is the current player picked from activePlayerIndex; otherwise
			// the current player stays as it is.
			if (prepareOnly) {
				switch (activePlayerIndex) {
				case 1: {
					currentPlayer = player1;
					break;
				}
				case 2: {
					currentPlayer = player2;
					break;
				}
				default:
					break;
				}
			}
			ContentResolver cr = getContentResolver();
			Uri trackUri = null;
			if (queue != null && queue.size() > i) {
				trackUri = (Uri) queue.get(i);
			}
			if (trackUri != null) {
				boolean trackChanged = false;
				boolean isFile;
				// A URI whose last path segment is not a number makes parseId throw, which marks
				// an entry that is not a media-store item and sends it to the resolver.
				try {
					ContentUris.parseId(trackUri);
					isFile = false;
					trackChanged = false;
				} catch (IllegalArgumentException e) {
					trackUri = trackResolver.resolve(trackUri);
					boolean resolved = true;
					try {
						ContentUris.parseId(trackUri);
					} catch (IllegalArgumentException e2) {
						resolved = false;
					}
					// The resolver's result is still not a media-store URI, so the track is
					// described from its file path alone.
					if (!resolved) {
						// The track counts as changed only when its path differs from the one
						// loaded before.
						if (trackPath != null && !trackPath.equals(trackUri.getPath())) {
							trackChanged = true;
						}
						trackPath = trackUri.getPath();
						// The title is the file name without its extension: "song.mp3" gives
						// "song", while a name with no dot or only a leading dot gives the unknown
						// label.
						trackTitle = trackUri.getLastPathSegment();
						if (trackTitle != null) {
							int dot = trackTitle.lastIndexOf('.');
							if (dot > 0)
								trackTitle = trackTitle.substring(0, dot);
							else
								trackTitle = getString(R.string.UNKNOWN);
						}
						else
							trackTitle = getString(R.string.UNKNOWN);
						albumName = "";
						albumId = -1;
						// The artist is the parent folder path: "/music/band/song.mp3" gives
						// "/music/band"; a path with no slash after the start gives the unknown
						// label.
						artistName = trackUri.getPath();
						if (artistName != null) {
							int slash = artistName.lastIndexOf('/');
							if (slash > 0)
								artistName = artistName.substring(0, slash);
							else
								artistName = getString(R.string.UNKNOWN);
						}
						else
							artistName = getString(R.string.UNKNOWN);
						currentTrackId = -1L;
						trackInfoLoaded = true;
						isFile = true;
					} else {
						// A resolved media-store URI replaces the queue entry, so later loads and
						// saveQueue use the ID.
						queue.set(i, trackUri);
						isFile = false;
						trackChanged = false;
					}
				}
				if (!isFile) {
					String[] cols = new String[] {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
							MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM,
							MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media._ID};
					Cursor cur;
					try {
						cur = cr.query(trackUri, cols, null, null, null);
					} catch (Exception ignored) {
						// A failed query returns before any player is prepared and before any
						// broadcast.
						return;
					}
					if ((cur != null) && cur.moveToFirst()) {
						final int titleIndex = cur
							.getColumnIndex(MediaStore.Audio.Media.TITLE);
						final int artistIndex = cur
							.getColumnIndex(MediaStore.Audio.Media.ARTIST);
						final int dataIndex = cur
							.getColumnIndex(MediaStore.Audio.Media.DATA);
						final int albumIdIndex = cur
							.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
						final int albumIndex = cur
							.getColumnIndex(MediaStore.Audio.Media.ALBUM);
						if (isFile) {
							long songId = cur.getLong(cur.getColumnIndex(MediaStore.Audio.Media._ID));
							if (songId >= 0L) {
								queue.set(i, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId));
							}
						}
						// Duration from the media store; it is replaced by the player's own
						// duration once a player is prepared below.
						trackDuration = (int) cur.getLong(cur
								.getColumnIndex(MediaStore.Audio.Media.DURATION));
						trackPath = cur.getString(dataIndex);
						trackTitle = cur.getString(titleIndex);
						if (trackTitle == null) {
							trackTitle = getString(R.string.UNKNOWN);
						}
						else if (trackTitle.trim().length() == 0) {
							trackTitle = getString(R.string.UNKNOWN);
						}
						albumName = cur.getString(albumIndex);
						if (albumName == null) {
							albumName = getString(R.string.UNKNOWN);
						}
						else if (albumName.trim().length() == 0) {
							albumName = getString(R.string.UNKNOWN);
						}
						albumId = cur.getInt(albumIdIndex);
						artistName = cur.getString(artistIndex);
						if (artistName == null) {
							artistName = getString(R.string.UNKNOWN);
						}
						else if (artistName.trim().length() == 0) {
							artistName = getString(R.string.UNKNOWN);
						}
						trackInfoLoaded = true;
						//is the old id different from new? only then the track counts as changed
						try {
							if (queue != null && queue.size() > i
									&& currentTrackId != ContentUris.parseId((Uri) queue.get(i))) {
								trackChanged = true;
							}
						} catch (IllegalArgumentException ignored) {
						}
						try {
							if (queue != null && queue.size() > i) {
								currentTrackId = ContentUris.parseId((Uri) queue.get(i));
							}
						} catch (IllegalArgumentException e) {
							currentTrackId = -1L;
						}
						// A per-track preset is looked up only when a preset store exists; a found
						// ID with no stored preset falls back to customPreset.
						if (presetStore != null) {
							trackEffectId = TrackIdResolver.findPresetId(this, currentTrackId);
							if (trackEffectId >= 0L) {
								currentPreset = presetStore.getPreset(trackEffectId);
								if (currentPreset != null) {
									applyPreset(currentPreset);
								} else {
									applyPreset(customPreset);
								}
							}
						}
					}
					if (cur != null) {
						cur.close();
					}
				}
				boolean success;
				if (prepareOnly) {
					// Without crossfading only the current player is prepared. With crossfading
					// both players get the same file so either can start it, and success reflects
					// player2's outcome.
					if (!this.crossfadeEnabled) {
						currentPlayer.reset();
						success = setAndPrepareDataSource(currentPlayer, trackPath);
						if (success) {
							try {
								trackDuration = currentPlayer.getDuration();
							} catch (Exception e) {
								trackDuration = 0;
							}
						}
					}
					else {
						resumePosition = 0;
						player1.reset();
						if (setAndPrepareDataSource(player1, trackPath)) {
							try {
								trackDuration = player1.getDuration();
							} catch (Exception e) {
								trackDuration = 0;
							}
						}
						player2.reset();
						success = setAndPrepareDataSource(player2, trackPath);
					}
				} else {
					// Without preparing, the players are left as they are and play prepares the
					// track when it starts.
					success = true;
				}
				// Publishes the duration to the shared player state.
				PlayerState.duration = trackDuration;
				// The metadata broadcast goes out only for a changed track whose preparation did
				// not fail; trackChanging then makes play restart instead of resuming.
				if (success && trackChanged) {
					final Intent eventintent = new Intent(getResources().getString(R.string.ACTION_META_CHANGED));
					playerIntent.putExtra("position", i);
					eventintent.putExtra("position", i);
					eventintent.putExtra("track", trackTitle);
					eventintent.putExtra("dur", trackDuration);
					eventintent.putExtra("pos", 0);
					eventintent.putExtra("artist", artistName);
					eventintent.putExtra("album", albumName);
					eventintent.putExtra("faderStatus", fading);
					eventintent.putExtra("newTrack", true);
					eventintent.putExtra("albumID", albumId);
					eventintent.putExtra("skipDirection", skipForward);
					long id = -1L;
					try {
						if (queue != null && queue.size() > queueIndex) {
							id = ContentUris.parseId((Uri) queue.get(i));
						}
					} catch (IllegalArgumentException ignored) {
					}
					eventintent.putExtra("resID", id);
					eventintent.putExtra("albumID", albumId);
					trackChanging = true;
					sendBroadcast(eventintent);
					if (startAutomatically) {
						final String artist = this.artistName;
						final String track = this.trackTitle;
						final String album = this.albumName;
						// The first announcement only creates the engine, and onInit sets its
						// language; later changes speak only while a wired headset or Bluetooth
						// audio is on. Example: with album disabled the text is "Title, Artist, ".
						if (!PlayerState.playing && ttsEnabled) {
							if (tts == null) {
								tts = new TextToSpeech(this, this);
							} else {
								final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
								boolean altOut = false;
								if (audioManager != null) {
									altOut = audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn();
								}
								if (altOut) {
									final String speechText = String.format("%s, %s, %s", track != null && ttsTrack ? track : "", artist != null && ttsArtist ? artist : "", album != null && ttsAlbum ? album : "");
									tts.speak(speechText, TextToSpeech.QUEUE_FLUSH, null);
								}
							}
						}
					}
				}
				// Reached only when a track URI was found; the early return after a failed query
				// leaves it unchanged.
				preparing = false;
			}
		}
	}

	/**
	 * Prepares synchronously; any exception from setting the source or preparing yields false and
	 * leaves the prepared flag as it was.
	 */
	private static boolean setAndPrepareDataSource(MusicPlayer player, String path) {
		try {
			player.setDataSource(path);
			player.prepare();
		} catch (Exception e) {
			return false;
		}
		if (!player.prepared) {
			player.prepared = true;
		}
		return true;
	}

	static float getScaledVolume(FPService service, float volume) {
		return service.scaleVolume(volume);
	}

	// Applies the volume boost change.
	private void setVolumeBoost(final int intensity) {
		// Example: intensity 2 gives volumeScale 1.5 and volumeStep 0.015; a user volume of 0.8
		// then becomes min(1.2, 1.0) = 1.0 on all players.
		volumeScale = 1.0f + (intensity / 4.0f);
		volumeStep = volumeScale / 100.0f;
		final float volume = scaleVolume(userVolume);
		if (player1 != null) player1.setVolume(volume, volume);
		if (player2 != null) player2.setVolume(volume, volume);
		if (currentPlayer != null) currentPlayer.setVolume(volume, volume);
	}

	static void clearHistory(FPService service, int count) {
		service.historyCount = 0;
	}

	/**
	 * Pauses playback and stores the current position as the initial seek.
	 * @param stopService If true, also stops the service when it is set to stop when idle.
	 */
	private void pausePlayback(final boolean stopService) {
		// Without a current player nothing is paused, broadcast or saved.
		if (currentPlayer != null) {
			try {
				// Only a player that is actually playing is paused; the noisy-audio receiver goes
				// with it because there is no output left to interrupt.
				if (currentPlayer.isPlaying()) {
					currentPlayer.pause();
					try {
						unregisterReceiver(noisyReceiver);
					}
					catch (IllegalArgumentException ignored) { /* If the receiver is already unregistered, do nothing. */ }
					PlayerState.playing = currentPlayer.isPlaying();
					stopped = !PlayerState.playing;
					// Clearing this makes the next play call start this same player in place
					// instead of preparing the track again.
					isPaused = false;
					if (!PlayerState.playing) {
						if (scrobbleEnabled) {
							stopScrobbler();
						}
						stopForeground(true);
					}
				}
			}
			catch (IllegalStateException ignored) {/* Do nothing*/}
			// Effects are disabled even when the player was not playing; restoreEffects re-enables
			// them when playback starts.
			releaseEffects(false);
			sendBroadcast(new Intent(getResources().getString(R.string.ACTION_PAUSED)));
			if (currentPlayer != null) {
				if (prefs == null) {
					prefs = getSharedPreferences(getString(R.string.prefs_name),
							MODE_PRIVATE);
				}
				// onCreate reads this position into resumeSeek, so a restarted service resumes
				// here; clearInitialSeek removes it whenever the track changes.
				prefs.edit().putInt("initialSeek", currentPlayer.getCurrentPosition()).commit();
			}
			// The service stops itself only when idle stopping is on and the caller asked for it.
			if (stopWhenIdle && stopService) {
				stopSelf();
			}
		}
	}

	// Enables the bass boost and restores the remembered equalizer state
	private void restoreEffects() {
		// Bass boost is switched on unconditionally, while the equalizer returns to the state
		// releaseEffects remembered.
		for (BassBoost bb : bassBoosts) {
			if (bb != null) {
				try {
					bb.setEnabled(true);
				} catch (Exception ignored) {
				}
			}
		}
		Equalizer[] eqs = this.equalizers;
		for (Equalizer eq : eqs) {
			if (eq != null) {
				try {
					eq.setEnabled(eqEnabled);
				} catch (Exception ignored) {
				}
			}
		}
	}

	// Loads the settings, the equalizer state and the stored queue
	private void loadSettings(boolean initial) {
		// The listener is registered once, when the preferences object is first obtained here.
		if (prefs == null) {
			prefs = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
			prefs.registerOnSharedPreferenceChangeListener(this);
		}
		prefs.getInt("nTracksInQueue", 0);
		scrobbleEnabled = prefs.getBoolean("useScrobble", false);
		storeQueue = prefs.getBoolean("doStoreQueue", true);
		shuffling = prefs.getBoolean("isShuffling", false);
		globalLooping = prefs.getBoolean("isGlobalLooping", true);
		singleLooping = prefs.getBoolean("isSingleLooping", false);
		ttsEnabled = prefs.getBoolean("ttsEnabled", false);
		ttsTrack = prefs.getBoolean("ttsTrack", true);
		ttsArtist = prefs.getBoolean("ttsArtist", true);
		ttsAlbum = prefs.getBoolean("ttsAlbum", false);
		ttsLocale = a.convertLocaleToString(prefs.getString("ttsLocale", null));
		insertSearchAsNext = prefs.getBoolean("insertSearchAsNext", false);
		boolean fade = prefs.getBoolean("doPartyFade", false);
		blockLockscreen = prefs.getBoolean("doBlockLockscreen", true);
		boolean gapless = prefs.getBoolean("doGapless", false);
		gaplessOffset = prefs.getInt("gaplessOffset", 1000);
		// Applied with the current user volume; the stored volume is loaded and applied again at
		// the end of this method.
		setVolumeBoost(prefs.getInt("volBoost", 0));
		// The saved equalizer switch is read only once per service instance, so later reloads keep
		// the state changed by pause and restore.
		if (!eqLoaded) {
			eqSavedEnabled = prefs.getBoolean("EQOnOff", false);
			eqEnabled = eqSavedEnabled;
			eqLoaded = true;
		}
		// The stored value is divided by 100, as applyPreset does.
		eqPreGain = prefs.getInt("EQpreGain", 0) / 100.0f;
		// customPreset can only be created once the band count is known, which initEffects sets
		// before calling here.
		if (customPreset == null && eqSettings.numBands > 0) {
			customPreset = new EqPreset(eqSettings.numBands);
		}
		if (customPreset != null) {
			customPreset.preGain = prefs.getInt("EQpreGain", 0);
		}
		for (int band = 0; band < eqSettings.numBands; band++) {
			eqSettings.bandLevels[band] = (short) prefs.getInt("EQBand" + band, 0);
			if (customPreset != null) {
				customPreset.bandLevels[band] = (short) prefs.getInt("EQBand" + band, 0);
			}
		}
		short bassStrength = (short) prefs.getInt("EQBassboost", 0);
		for (BassBoost bb : bassBoosts) {
			try {
				// A stored strength of 0 or less disables the boost; a positive strength is set
				// and enabled, and customPreset records the same value.
				if (bassStrength > 0) {
					bb.setStrength(bassStrength);
					customPreset.bassStrength = bassStrength;
					bb.setEnabled(true);
				} else {
					bb.setStrength((short) 0);
					customPreset.bassStrength = 0;
					bb.setEnabled(false);
				}
			} catch (Exception ignored) {
			}
		}
		crossFaderDelay = prefs.getInt("crossFaderDelay", 10000);
		// The crossfade thread is started only on a false-to-true change of either setting after
		// the initial load, which onCreate follows with its own start, so no second thread starts
		// while one is running.
		if (!initial && (!crossfadeEnabled && fade || !gaplessEnabled && gapless)) {
			new Thread(crossfadeTask).start();
		}
		crossfadeEnabled = fade;
		gaplessEnabled = gapless;
		// Restores the queue saved by saveQueue from the separate queue preferences file.
		SharedPreferences pref = getSharedPreferences(getString(R.string.queue_prefs_name), MODE_PRIVATE);
		if (pref != null) {
			int count = pref.getInt("nTracksInQueue", 0);
			// A stored index beyond the stored count is clamped to the count: 7 with 5 tracks
			// becomes 5.
			if ((queueIndex = pref.getInt("currentSongListIndex", -1)) >= count) {
				queueIndex = count;
			}
			// Restoring the ID of the saved current track lets loadTrack below see an unchanged
			// track, and skip the metadata broadcast, when that entry is still at the same
			// position.
			currentTrackId = pref.getLong("track" + queueIndex, -1L);
			if (count > 0) {
				FPService.queue.clear();
				for (int n = 0; n < count; n++) {
					long id = pref.getLong("track" + n, -1L);
					// Non-negative IDs become media-store URIs; other entries are file paths
					// stored under "trackFile<n>" and are added only if the file still exists, so
					// missing files are dropped and later entries move up.
					if (id >= 0L) {
						if (ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id).getPath() != null) {
							FPService.queue.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
						}
					} else {
						File file = new File(pref.getString("trackFile" + n, "invalid"));
						if (file.exists()) {
							FPService.queue.add(Uri.fromFile(file));
						}
					}
				}
				// Prepares the restored track on the players without starting it.
				loadTrack(true, false);
			}
		}
		if (prefs == null) {
			prefs = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
			prefs.registerOnSharedPreferenceChangeListener(this);
		}
		if (prefs != null) {
			shuffling = prefs.getBoolean("isShuffling", false);
			globalLooping = prefs.getBoolean("isGlobalLooping", true);
			singleLooping = prefs.getBoolean("isSingleLooping", false);
			// Reapplies the stored user volume to both players through the boost scale.
			userVolume = prefs.getFloat("vol", 1.0f);
			final float volume = scaleVolume(userVolume);
			if (player1 != null) player1.setVolume(volume, volume);
			if (player2 != null) player2.setVolume(volume, volume);
			if (currentPlayer != null) currentPlayer.setVolume(volume, volume);
		}
	}

	/**
	 * Called on every track change so a saved pause position is not applied to another track.
	 */
	final void clearInitialSeek() {
		if (prefs == null) {
			prefs = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
		}
		prefs.edit().remove("initialSeek").commit();
		resumeSeek = 0;
	}

	// Starts or resumes playback of the current track
	final void play() {
		// Ignored during a fade; wasPlaying decides later whether a "started playing" broadcast is
		// due.
		if (!fading) {
			boolean wasPlaying = currentPlayer != null ? currentPlayer.isPlaying() : false;
			// Playback does not start when audio focus is denied; on success the media button
			// receiver is registered with it.
			if (!audioFocusHeld) {
				AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
				if (am.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
					return;
				}
				audioFocusHeld = true;
				am.registerMediaButtonEventReceiver(mediaButtonReceiverName);
			}
			// After a completion in single-loop mode the same player restarts from 0 without
			// reloading the track.
			if (singleLooping && !replayPending) {
				replayPending = true;
				try {
					currentPlayer.seekTo(0);
					currentPlayer.start();
				} catch (Exception e) {
					return;
				}
				isPaused = false;
				registerReceiver(noisyReceiver, noisyFilter);
				restoreEffects();
			} else {
				// Loads metadata when it is missing, as after playUri or a restored queue.
				if (!trackInfoLoaded) {
					loadTrack(false, false);
				}
				// Fraction of the track at which playback resumes
				float resumeFraction = resumePosition / (trackDuration > 0 ? trackDuration : 1.0f);
				boolean playing;
				if (trackInfoLoaded) {
					// Same track, not paused: start the current player where it is; on an
					// IllegalStateException the track is prepared again and started once more.
					if (!trackChanging && !isPaused) {
						boolean alreadyPlaying = false;
						try {
							alreadyPlaying = currentPlayer.isPlaying();
						} catch (IllegalStateException ignored) {
						}
						if (!alreadyPlaying) {
							boolean started;
							try {
								currentPlayer.start();
								started = currentPlayer.isPlaying();
							} catch (IllegalStateException e) {
								started = setAndPrepareDataSource(currentPlayer, trackPath);
								if (started) {
									started = false;
									try {
										currentPlayer.start();
										started = currentPlayer.isPlaying();
									} catch (IllegalStateException ignored) {
									}
								}
								if (started) {
									registerReceiver(noisyReceiver, noisyFilter);
								}
								idleStatusSent = false;
							}
							if (started) {
								registerReceiver(noisyReceiver, noisyFilter);
							}
						}
					} else if (crossfadeEnabled && !stopped) {
						switch (activePlayerIndex) {
						case 1: {
							player2.reset();
							boolean success = setAndPrepareDataSource(player2, trackPath);
							player2.setVolume(0.0f, 0.0f);
							if (success) {
								try {
									player2.start();
								} catch (IllegalStateException e) {
									success = false;
								}
							}
							if (success) {
								registerReceiver(noisyReceiver, noisyFilter);
								try {
									trackDuration = player2.getDuration();
									if (resumeFraction > 0.0f) {
										player2.seekTo((int) (resumeFraction * trackDuration));
									}
								} catch (Exception e) {
									trackDuration = 0;
								}
								currentPlayer = player2;
							}
							idleStatusSent = false;
							break;
						}
						case 2: {
							player1.reset();
							boolean success = setAndPrepareDataSource(player1, trackPath);
							if (success) {
								try {
									player1.setVolume(0.0f, 0.0f);
									player1.start();
								} catch (IllegalStateException e) {
									success = false;
								}
							}
							if (success) {
								registerReceiver(noisyReceiver, noisyFilter);
								try {
									trackDuration = player1.getDuration();
									if (resumeFraction > 0.0f) {
										player1.seekTo((int) (resumeFraction * trackDuration));
									}
								} catch (Exception e) {
									trackDuration = 0;
								}
								currentPlayer = player1;
							}
							idleStatusSent = false;
							break;
						}
						default:
							break;
						}
						if (fading) {
							shuttingDown = true;
						}
						new Thread(new CrossfadeWorker(this, (byte) 0)).start();
					} else {
						currentPlayer.reset();
						boolean success = setAndPrepareDataSource(currentPlayer, trackPath);
						if (success) {
							try {
								currentPlayer.start();
							} catch (IllegalStateException e) {
								success = false;
							}
						}
						if (success) {
							registerReceiver(noisyReceiver, noisyFilter);
							try {
								trackDuration = currentPlayer.getDuration();
								if (resumeFraction > 0.0f) {
									currentPlayer.seekTo((int) (resumeFraction * trackDuration));
								}
							} catch (Exception e) {
								trackDuration = 0;
							}
						}
						idleStatusSent = false;
					}
					// The notification is rebuilt only on a track change or when starting from
					// stopped. Example: queueIndex 2 in a queue of 10 shows "3/10".
					if (trackChanging || stopped) {
						notificationBuilder.setContentTitle(trackTitle);
						notificationBuilder.setContentText(artistName);
						notificationBuilder.setUsesChronometer(false);
						notificationBuilder.setContentInfo((queueIndex + 1) + "/" + queue.size());
						notificationBuilder.setWhen(0L);
						notificationBuilder.setLargeIcon(ArtworkLoader.loadArtwork(albumId,
								ArtworkLoader.dpToPx(this, 64), ArtworkLoader.dpToPx(this, 64)));
						notification = notificationBuilder.build();
					}
					playing = false;
					try {
						playing = currentPlayer.isPlaying();
					} catch (IllegalStateException ignored) {
					}
					// Foreground status, and clearing isPaused and stopped, happen only once the
					// player reports it is playing.
					if (playing) {
						startForeground(2130903073, notification);
						isPaused = false;
						stopped = false;
					}
					trackChanging = false;
				} else {
					playing = false;
				}
				if (playing) {
					restoreEffects();
				}
				// The playback-started broadcast goes out only on a change from not playing to
				// playing.
				if (playing && !wasPlaying) {
					sendBroadcast(new Intent(getResources().getString(2131230939)));
				}
				// Only media-store tracks are reported, with their ID cast to int; file entries
				// have no ID and send nothing.
				if (playing && scrobbleEnabled) {
					Intent intent = new Intent("net.jjc1138.android.scrobbler.action.MUSIC_STATUS");
					intent.putExtra("playing", true);
					long id = -1L;
					try {
						if (queue != null && queue.size() > queueIndex) {
							id = ContentUris.parseId((Uri) queue.get(queueIndex));
						} else {
							id = -1L;
						}
					} catch (IllegalArgumentException ignored) {
					}
					if (id >= 0L) {
						intent.putExtra("id", (int) id);
						sendBroadcast(intent);
					}
				}
				resumePosition = 0;
				idleStatusSent = false;
				PlayerState.playing = playing;
				changingTrack = false;
				// A stored pause position from a previous service run is applied once, then
				// cleared.
				if (resumeSeek > 0) {
					currentPlayer.seekTo(resumeSeek);
					resumeSeek = 0;
				}
				// Persists the index and labels of the track now current.
				saveCurrentTrack();
			}
		}
	}

	static void resetRetryCount(FPService service, int count) {
		service.retryCount = 0;
	}

	// Plays the next entry in the queue
	final void playNext() {
		// Ignored during a fade or with an empty queue.
		if (fading || queue.size() <= 0) {
			return;
		}

		int i = queueIndex;
		// The history keeps the last 50 indices: at count 49 or more the entries shift down one
		// slot, and the new index goes to slot 49, giving a count of 50.
		if (historyCount >= 49) {
			// We're at the end of the history.
			// Move everything back one element.
			for (int n = 0; n < 49; n++) {
				playHistory[n] = playHistory[n + 1];
			}
			historyCount = 49;
		}
		if (historyCount < 0) {
			historyCount = 0;
		}
		playHistory[historyCount] = i;
		historyCount++;

		clearInitialSeek();
		changingTrack = true;
		// Shuffle picks a random index and retries, at most 10 times, while it appears anywhere in
		// the playHistory array, not only in its first historyCount entries; if the pick equals
		// the current index the next entry is used instead.
		if (shuffling && !singleLooping) {
			random.setSeed(Calendar.getInstance().getTimeInMillis());
			int newQueueIndex = random.nextInt(queue.size());
			boolean inHistory = false;
			int tries = 0;
			do {
				inHistory = false;
				for (int n = 0; n < playHistory.length; n++) {
					if (playHistory[n] == newQueueIndex) {
						inHistory = true;
						break;
					}
				}
				if (inHistory) {
					// Only try to find a new entry 10 times
					newQueueIndex = random.nextInt(queue.size());
					tries++;
				}
			} while (inHistory && tries < 10);
			if (newQueueIndex != i) {
				i = newQueueIndex;
			} else {
				// Ensure we don't play the same entry twice
				i++;
			}
		}
		else if (singleLooping && !skipRequested) {

		}
		else {
			i++;
		}
		// Past the end the queue wraps to 0 when looping, shuffling or skipping; otherwise the
		// index stays on the last track and playback stops with foreground status removed.
		if (i >= queue.size()) {
			if (globalLooping || shuffling || skipRequested) {
				i = 0;
				queueIndex = i;
				trackChanging = true;
				loadTrack(false, stopped);
				if (!stopped) {
					play();
				}
			}
			else {
				i--;
				queueIndex = i;
				trackChanging = true;
				currentPlayer.stop();
				if (scrobbleEnabled) {
					stopScrobbler();
				}
				stopForeground(true);
			}
		}
		else {
			queueIndex = i;
			loadTrack(false, stopped);
			if (!stopped) {
				play();
			}
		}
		// Both flags are cleared on every path, so a skip request only affects one call.
		skipRequested = false;
		changingTrack = false;
	}

	static void applyVolumeBoost(FPService service, int intensity) {
		service.setVolumeBoost(intensity);
	}

	static void requestSkip(FPService service, boolean value) {
		service.skipRequested = true;
	}

	// Plays the previous entry in the queue
	final void playPrevious() {
		// if position is at or near the beginning of the track, skip
		// to the previous track in the list; otherwise return to the
		// beginning
		int minimumPosition = 5000;
		if (fading) return;
		clearInitialSeek();
		changingTrack = true;
		if (crossfadeEnabled) {
			// With crossfading the threshold grows to the fade length. Example: crossFaderDelay
			// 10000 at position 7000 goes to the previous track, at 12000 restarts the current
			// one.
			minimumPosition = Math.max(5000, crossFaderDelay);
		}

		trackChanging = false;
		if (currentPlayer.getCurrentPosition() < minimumPosition) {
			// The previous track comes from the history when there is one; otherwise the index
			// steps back, and from 0 wraps to the last entry.
			if (historyCount > 0) {
				historyCount--;
				queueIndex = playHistory[historyCount];
			}
			else if (--queueIndex < 0) {
				queueIndex = queue.size() - 1;
			}
			loadTrack(false, stopped);
			trackChanging = true;
		}
		// Only a changed track restarts playback, and only when not stopped; otherwise the current
		// track seeks to its start.
		if (trackChanging) {
			if (!stopped) {
				play();
			}
		} else {
			currentPlayer.seekTo(0);
		}
		changingTrack = false;
	}

	static void enableStopWhenUnbound(FPService service, boolean value) {
		service.stopWhenUnbound = true;
	}

	final void stopScrobbler() {
		final Intent intent = new Intent("net.jjc1138.android.scrobbler.action.MUSIC_STATUS");
		intent.putExtra("playing", false);
		sendBroadcast(intent);
	}

	// Saves several Preferences for SharedPreferences
	final void savePreferences() {
		// Saves only shuffle, loop and volume; the queue is stored separately by saveQueue.
		if (prefs == null) {
			prefs = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
			prefs.registerOnSharedPreferenceChangeListener(this);
		}
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			ed.putBoolean("isShuffling", shuffling);
			ed.putBoolean("isGlobalLooping", globalLooping);
			ed.putBoolean("isSingleLooping", singleLooping);
			ed.putFloat("vol", userVolume);
			ed.commit();
		}
	}

	static void pauseTrack(FPService service) {
		service.pausePlayback(false);
	}

	// Stores the whole queue and the current track
	final void saveQueue() {
		// Nothing is written when queue storing is off.
		if (storeQueue) {
			SharedPreferences pref = getSharedPreferences(getString(R.string.queue_prefs_name), MODE_PRIVATE);
			if (pref != null) {
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt("currentSongListIndex", queueIndex);
				editor.putInt("currentAlbumID", albumId);
				editor.putInt("nTracksInQueue", FPService.queue.size());
				editor.putString("lastTrackName", trackTitle);
				editor.putString("lastArtistName", artistName);
				editor.putString("lastAlbumName", albumName);
				for (int i = 0; i < FPService.queue.size(); i++) {
					long id = -1L;
					try {
						id = ContentUris.parseId((Uri) FPService.queue.get(i));
					} catch (IllegalArgumentException ignored) {
					}
					// Media-store entries are stored by ID; other entries store their path and
					// drop any old ID under the same index, since loadSettings reads a file path
					// only when no ID is found.
					if (id >= 0L) {
						editor.putLong("track" + i, id);
					}
					else {
						editor.putString("trackFile" + i, ((Uri) FPService.queue.get(i)).getPath());
						editor.remove("track" + i);
					}
				}
				editor.commit();
				return;
			}
		}
	}

	// Stores the current track of the queue
	final void saveCurrentTrack() {
		// Writes only the current index and labels; the queue contents are left to saveQueue.
		if (storeQueue) {
			SharedPreferences.Editor editor = getSharedPreferences(
					getString(R.string.queue_prefs_name), MODE_PRIVATE).edit();
			editor.putInt("currentSongListIndex", queueIndex);
			editor.putInt("currentAlbumID", albumId);
			editor.putString("lastTrackName", trackTitle);
			editor.putString("lastArtistName", artistName);
			editor.commit();
		}
	}

	final boolean shouldRetry() {
		// Post-increment: the 20th call sees 19 and answers true, the 21st sees 20 and answers
		// false.
		return retryCount++ < 20;
	}

	/**
	 * Unlike a pause, a stop saves the queue, releases the effects, and stops the service when
	 * idle stopping is on.
	 */
	static void stopPlayback(FPService service) {
		boolean playerStopped = false;
		try {
			service.currentPlayer.stop();
			if (!service.currentPlayer.isPlaying()) {
				playerStopped = true;
			}
		} catch (IllegalStateException ignored) {
		}
		if (playerStopped) {
			service.isPaused = true;
			try {
				service.unregisterReceiver(service.noisyReceiver);
			} catch (IllegalArgumentException ignored) {
			}
		}
		if (service.scrobbleEnabled) {
			service.stopScrobbler();
		}
		service.saveQueue();
		service.releaseEffects(true);
		service.stopForeground(true);
		service.sendBroadcast(new Intent(service.getResources().getString(R.string.ACTION_PAUSED)));
		if (service.stopWhenIdle) {
			service.stopSelf();
		}
	}

	// Creates missing effects, loads the settings and applies the equalizer levels
	final boolean initEffects() {
		// Creates effects only for empty slots; on a failed creation the settings are still loaded
		// and false is returned without applying levels.
		Equalizer[] eqs = this.equalizers;
		int index = 0;
		for (Equalizer e : eqs) {
			if (e == null) {
				try {
					e = new Equalizer(0, index + 83835);
					equalizers[index] = e;
				} catch (Exception eq) {
					eq.printStackTrace();
					loadSettings(true);
					return false;
				}
			}
			if (e != null) {
				// The band count, customPreset and the preset store are set up again for each
				// equalizer, so the last one processed decides.
				PlayerState.eqBandCount = (eqSettings.numBands = e.getNumberOfBands());
				// Create equalizer preset object
				customPreset = new EqPreset(PlayerState.eqBandCount);
				eqSettings.bandLevels = new short[eqSettings.numBands];
				presetStore = new PresetStore(getString(R.string.sql_file));
			}
			index++;
		}
		BassBoost[] boosts = this.bassBoosts;
		index = 0;
		for (BassBoost b : boosts) {
			if (b == null) {
				try {
					this.bassBoosts[index] = new BassBoost(0, index + 83835);
				} catch (Exception eq) {
					loadSettings(true);
					return false;
				}
			}
			index++;
		}
		// Settings are loaded before the levels are applied so eqSettings holds the stored band
		// levels and pre-gain.
		loadSettings(true);
		for (Equalizer e : this.equalizers) {
			if (e != null) {
				try {
					e.setProperties(eqSettings);
					if (eqSavedEnabled != e.getEnabled()) {
						e.setEnabled(eqSavedEnabled);
					}
				} catch (Exception exeq) {
					return false;
				}
				// Same bias as in applyPreset: a share of the full band range set by the pre-gain,
				// capped at the range's top.
				int eBias = (int) ((e.getBandLevelRange()[1] + Math.abs(e
						.getBandLevelRange()[0])) * eqPreGain);
				for (short band = 0; band < eqSettings.numBands; band++) {
					try {
						e.setBandLevel(band,
								(short) Math.min(eqSettings.bandLevels[band]
										+ eBias, e.getBandLevelRange()[1]));
					} catch (Exception e3) {
						return false;
					}
					customPreset.bandLevels[band] = eqSettings.bandLevels[band];
				}
			}
		}
		return true;
	}

	static void pausePlaybackFor(FPService service, boolean force) {
		service.pausePlayback(false);
	}

	static void skipToPrevious(FPService service, boolean value) {
		service.playPrevious();
	}

	static void markChangingTrack(FPService service, boolean value) {
		service.changingTrack = true;
	}

	@Override
	public IBinder onBind(final Intent t) {
		// The count is what onUnbind checks to detect the last client leaving.
		bindCount++;
		return binder;
	}

	@Override
	public void onCompletion(final MediaPlayer mp) {
		skipRequested = false;
		// Marking no replay pending makes play seek back to 0 on the same player instead of
		// loading the next track.
		if (singleLooping) {
			replayPending = false;
			play();
		}
		else {
			playNext();
		}
	}

	// Creates the Service and initializes the MediaPlayer Objects
	@Override
	public void onCreate() {
		super.onCreate();
		player1 = new MusicPlayer(this, 83835);
		player2 = new MusicPlayer(this, 83836);
		// Each player gets its own equalizer and bass boost, attached to that player's audio
		// session.
		equalizers[0] = new Equalizer(0, player1.getAudioSessionId());
		equalizers[1] = new Equalizer(0, player2.getAudioSessionId());
		bassBoosts[0] = new BassBoost(0, player1.getAudioSessionId());
		bassBoosts[1] = new BassBoost(0, player2.getAudioSessionId());
		// The queue, history and resolver exist before initEffects restores and loads the stored
		// queue through loadSettings.
		queue = new ArrayList<>();
		playHistory = new int[MAX_HISTORY_LENGTH];
		trackResolver = new TrackResolver(this, getContentResolver());
		initEffects();
		//Temporary equalizer used just for reference
		Equalizer eqTemp = null;
		try {
			eqTemp = new Equalizer(0, 83835);
		} catch (Exception ignored) {}
		if (eqTemp != null) {
			// The band count from this equalizer is copied to eqSettings and the shared player
			// state before the equalizer is released.
			PlayerState.eqBandCount = (eqSettings.numBands = eqTemp.getNumberOfBands());
			eqTemp.release();
		}
		AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
		mediaButtonReceiverName = new ComponentName(getPackageName(), RemoteControlReceiver.class.getName());
		// Audio focus and the media button receiver are requested at creation; play asks again
		// only when focus is not held.
		if (am.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
		{
			audioFocusHeld = true;
			am.registerMediaButtonEventReceiver(mediaButtonReceiverName);
		}
		random = new Random(Calendar.getInstance().getTimeInMillis());
		//Initialize the intent used to start activity
		playerIntent = new Intent(this, playerScreenActivity.class);
		//Create the notification
		notificationBuilder = new NotificationCompat.Builder(this);
		notificationBuilder.setSmallIcon(R.drawable.ic_stat_icon);
		notificationBuilder.setOngoing(true);
		notificationBuilder.setUsesChronometer(false);
		notification = notificationBuilder.build();
		// crossfadeEnabled and gaplessEnabled were set by the loadSettings call inside
		// initEffects, which does not start the task on its initial load.
		if (crossfadeEnabled || gaplessEnabled) {
			new Thread(crossfadeTask).start();
		}
		player1.setOnCompletionListener(this);
		player1.setOnErrorListener(this);
		player1.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
		player1.reset();
		player2.setOnCompletionListener(this);
		player2.setOnErrorListener(this);
		player2.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
		player2.reset();
		currentPlayer = player1;
		// Runs the position task every second, starting at once.
		timer.scheduleAtFixedRate(positionTask, 0L, 1000L);
		playerIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		playerIntent.putExtra("isFromBack", true);
		// The pending intent wraps a clone, so later extras put on playerIntent do not reach the
		// notification.
		final PendingIntent pendIntent = PendingIntent
				.getActivity(getApplicationContext(), 0, (Intent) playerIntent
						.clone(), PendingIntent.FLAG_UPDATE_CURRENT);
		notificationBuilder.setContentIntent(pendIntent);
		notificationBuilder.setTicker(null);
		notification = notificationBuilder.build();
		playerIntentFilter = new IntentFilter();
		playerIntentFilter.addAction("android.intent.action.HEADSET_PLUG");
		// The actions named by these resource strings are matched by the headset receiver.
		playerIntentFilter.addAction(getString(2131230920));
		playerIntentFilter.addAction(getString(2131230921));
		playerIntentFilter.addAction(getString(2131230922));
		playerIntentFilter.addAction(getString(2131230923));
		playerIntentFilter.addAction(getString(2131230927));
		playerIntentFilter.addAction(getString(2131230928));
		playerIntentFilter.addAction(getString(2131230924));
		playerIntentFilter.addAction(getString(2131230908));
		playerIntentFilter.addAction(getString(2131230907));
		playerIntentFilter.addAction(getString(2131230910));
		playerIntentFilter.addAction(getString(2131230940));
		playerIntentFilter.addAction(getString(2131230941));
		playerIntentFilter.addAction(getString(2131230915));
		playerIntentFilter.addAction(getString(2131230932));
		playerIntentFilter.addAction(getString(2131230934));
		playerIntentFilter.addAction(getString(2131230935));
		playerIntentFilter.addAction("com.sysatra.lithiumplayer.ACTION_EQGENRELINKSCHANGED");
		playerIntentFilter.addAction("android.intent.action.SCREEN_OFF");
		playerIntentFilter.addAction("android.intent.action.SCREEN_ON");
		// High priority so this receiver gets ordered broadcasts before lower-priority ones.
		playerIntentFilter.setPriority(2000);
		registerReceiver(headsetReceiver, playerIntentFilter);
		noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		noisyReceiver = new NoisyReceiver(this, (byte) 0);
		// Serves a widget play request that arrived before creation finished.
		if (pendingWidgetPlay) {
			play();
			pendingWidgetPlay = false;
		}
		if (prefs == null) {
			prefs = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
			prefs.registerOnSharedPreferenceChangeListener(this);
		}
		// The stored pause position is consumed once, so a later restart does not seek to it
		// again.
		if (prefs.contains("initialSeek")) {
			resumeSeek = prefs.getInt("initialSeek", 0);
			prefs.edit().remove("initialSeek").commit();
		}
		created = true;
	}

	@Override
	public void onDestroy() {
		if (prefs == null) {
			prefs = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
			prefs.registerOnSharedPreferenceChangeListener(this);
		}
		// Writes the queue index and labels into the main preferences as well.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("nTracksInQueue", queue.size());
		editor.putInt("currentSongListIndex", queueIndex);
		editor.putInt("currentAlbumID", albumId);
		editor.putString("lastTrackName", trackTitle);
		editor.putString("lastArtistName", artistName);
		editor.putBoolean("isShuffling", shuffling);
		editor.putBoolean("isGlobalLooping", globalLooping);
		editor.putBoolean("isSingleLooping", singleLooping);
		editor.commit();
		savePreferences();
		stopForeground(true);
		releaseEffects(true);
		try {
			unregisterReceiver(noisyReceiver);
		} catch (final Exception ignored) {
		}
		((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
		// Set before the players are released.
		shuttingDown = true;
		crossfadeEnabled = false;
		for (Equalizer eq : equalizers) {
			if (eq != null) eq.release();
		}
		for (BassBoost bb : bassBoosts) {
			if (bb != null) bb.release();
		}
		if (player1.isPlaying()) {
			player1.stop();
		}
		player1.release();
		if (player2.isPlaying()) {
			player2.stop();
		}
		player2.release();
		if (scrobbleEnabled) {
			stopScrobbler();
		}
		if (queue != null) {
			queue.clear();
		}
		if (headsetReceiver != null) {
			try {
				unregisterReceiver(headsetReceiver);
			} catch (IllegalArgumentException ignored) {
			}
		}
		notification = null;
		playerIntent = null;
		player1 = null;
		player2 = null;
		random = null;
		trackPath = null;
		trackTitle = null;
		artistName = null;
		albumName = null;
		queue = null;
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
		if (prefs != null) {
			try {
				prefs.unregisterOnSharedPreferenceChangeListener(this);
			} catch (Exception ignored) {
			}
		}
		if (tts != null) {
			tts.stop();
			tts.shutdown();
			tts = null;
		}
		super.onDestroy();
		// Ends the process after cleanup, so all static fields, the queue and its index included,
		// start fresh on the next launch.
		System.exit(0);
	}

	// Handles MediaPlayer errors so that no completion follows
	@Override
	public boolean onError(final MediaPlayer mp, final int what, final int extra) {
		return true;
	}

	@Override
	public void onInit(int status) {
		// A failed init drops the engine, so a later announcement or enabling text-to-speech
		// creates a new one.
		if (status != TextToSpeech.SUCCESS) {
			tts = null;
			return;
		}
		// Without a stored locale the device default is used.
		if (ttsLocale == null) {
			ttsLocale = Locale.getDefault();
		}
		tts.setLanguage(ttsLocale);
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sp,
			final String key) {
		// The crossfade thread is started only when crossfading changes from off to on, so no
		// second thread runs while one already does.
		if (key.equals("doPartyFade")) {
			final boolean fade = sp.getBoolean("doPartyFade", false);
			if (fade && !crossfadeEnabled) {
				new Thread(crossfadeTask).start();
			}
			crossfadeEnabled = fade;
		}
		else if (key.equals("doStoreQueue")) {
			storeQueue = sp.getBoolean("doStoreQueue", true);
		}
		else if (key.equals("useScrobble")) {
			scrobbleEnabled = sp.getBoolean("useScrobble", false);
		}
		else if (key.equals("gaplessOffset")) {
			gaplessOffset = sp.getInt("gaplessOffset", 1000);
		}
		else if (key.equals("crossFaderDelay")) {
			crossFaderDelay = sp.getInt("crossFaderDelay", 10000);
		}
		else if (key.equals("doGapless")) {
			gaplessEnabled = sp.getBoolean("doGapless", false);
		}
		else if (key.equals("insertSearchAsNext")) {
			insertSearchAsNext = sp.getBoolean("insertSearchAsNext", false);
		}
		else if (key.equals("doBlockLockscreen")) {
			blockLockscreen = sp.getBoolean("doBlockLockscreen", true);
		}
		else if (key.equals("onScreenVolume")) {
			// When on-screen volume is turned off the volume resets to full; when on, the shared
			// on-screen level is taken over.
			if (sp.getBoolean("onScreenVolume", false)) {
				userVolume = PlayerState.volume;
			} else {
				PlayerState.volume = 1.0f;
				userVolume = 1.0f;
			}
			if (player1 != null) player1.setVolume(volumeScale * userVolume, volumeScale * userVolume);
			if (player2 != null) player2.setVolume(volumeScale * userVolume, volumeScale * userVolume);
			if (currentPlayer != null) currentPlayer.setVolume(volumeScale * userVolume, volumeScale * userVolume);
		}
		else if (key.equals("ttsEnabled")) {
			ttsEnabled = sp.getBoolean("ttsEnabled", false);
			// The engine is created on enabling; onInit then sets its language.
			if (ttsEnabled && tts == null) {
				tts = new TextToSpeech(this, this);
			}
		}
		else if (key.equals("ttsTrack")) {
			ttsTrack = sp.getBoolean("ttsTrack", true);
		}
		else if (key.equals("ttsArtist")) {
			ttsArtist = sp.getBoolean("ttsArtist", true);
		}
		else if (key.equals("ttsAlbum")) {
			ttsAlbum = sp.getBoolean("ttsAlbum", false);
		}
		else if (key.equals("ttsLocale")) {
			ttsLocale = a.convertLocaleToString(sp.getString("ttsLocale", null));
			// A running utterance is stopped before the language changes.
			if (tts != null) {
				tts.stop();
				tts.setLanguage(ttsLocale);
			}
		}
	}

	@Override
	public int onStartCommand(Intent t, int flags, int startId) {
		super.onStartCommand(t, flags, startId);
		if (t != null) {
			// Requests that arrive before onCreate finished return sticky and leave the pending
			// flag for onCreate.
			pendingWidgetPlay = t.getBooleanExtra("widgetPlay", false);
			if (pendingWidgetPlay) {
				if (!created) {
					return Service.START_STICKY;
				}
				if (!fading) {
					if (currentPlayer.isPlaying()) {
						// A widget pause also stops the service when idle stopping is on; the
						// headset pause below keeps the service running.
						pausePlayback(true);
					} else {
						play();
					}
				}
				pendingWidgetPlay = false;
			}
			else if (t.getBooleanExtra("headsetPlay", false)) {
				if (!created) {
					return Service.START_STICKY;
				}
				if (!fading) {
					if (currentPlayer.isPlaying()) {
						pausePlayback(false);
					} else {
						play();
					}
				}
				pendingWidgetPlay = false;
			}

			else if (t.getBooleanExtra("widgetSkipForward", false)) {
				skipForward = true;
				skipRequested = true;
				playNext();
			}
			else if (t.getBooleanExtra("widgetSkipBackward", false)) {
				skipRequested = true;
				playPrevious();
			}
			else if (t.getBooleanExtra("widgetRandomize", false)) {
				skipRequested = true;
				boolean oldValue = shuffling;
				shuffling = true;
				playNext();
				shuffling = oldValue;
			}
			else
			{
			 searchTrackId = t.getLongExtra("searchTrackPlay", -1L);
			 if (searchTrackId >= 0L) {
				// When the search track is not queued as next, it is inserted after the current
				// entry and played at once. Example: index 2 in a queue of 5 inserts at 3, moves
				// to 3 and plays it.
				if (!insertSearchAsNext)
				{
					if (queueIndex >= 0) {
						if (queueIndex == (queue.size() - 1)) {
							queue.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
									searchTrackId));
						}
						else {
							queue.add((queueIndex + 1), ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
									searchTrackId));
						}
						queueIndex++;
					}
					else {
						queue.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
								searchTrackId));
						queueIndex = 0;
					}
					playIndex(queueIndex, true);
					// playIndex starts playback only when not stopped, so a stopped player is
					// started here.
					if (!currentPlayer.isPlaying()) {
						play();
					}
				}
				else {
					// Queued as next: inserted after the current entry while the current track
					// keeps playing; an empty position makes it entry 0.
					if (queueIndex >= 0) {
						if (queueIndex == (queue.size() - 1)) {
							queue.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
									searchTrackId));
						}
						else {
							queue.add((queueIndex + 1), ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
									searchTrackId));
						}
					}
					else {
						queue.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
								searchTrackId));
						queueIndex = 0;
					}
				}
				// The changed queue is stored right away.
				saveQueue();
			}
		  }
		}
		else {
			pendingWidgetPlay = false;
		}
		return Service.START_STICKY;
	}

	@Override
	public boolean onUnbind(final Intent t) {
		// When the last client unbinds and unbound stopping is on, running playback is paused and
		// the service stops.
		bindCount--;
		if (bindCount == 0 && stopWhenUnbound) {
			if (!stopped && (currentPlayer != null)) {
				pausePlayback(false);
			}
			stopSelf();
		}

		return super.onUnbind(t);
	}
}
