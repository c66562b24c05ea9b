/*
 * Plays the playback queue in the background and is driven mostly by intents: the static send*
 * helpers start the service with an action string, and onStartCommand routes each action to load,
 * pause, toggle, seek or skip. A load creates a player, requests audio focus and prepares
 * asynchronously. onPrepared then starts the player when playback is on, posts the foreground
 * notification through ForegroundNotificationTask and refreshes the lock-screen controls, while
 * onCompletion and onError advance or stop. State lives in static fields (playing, position,
 * duration, currentTrack, instance) that other classes read, so instance must be set before any
 * call that broadcasts state.
 */
package com.sysatra.lithiumplayer.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.ThemedSettings;
import com.sysatra.lithiumplayer.activities.BaseMenuActivity;
import com.sysatra.lithiumplayer.model.EqualizerPreset;
import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.playback.FavouritesManager;
import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayer.playback.StreamHistory;
import com.sysatra.lithiumplayer.equalizer.EqMappingManager;
import com.sysatra.lithiumplayer.equalizer.EqualizerManager;
import com.sysatra.lithiumplayer.equalizer.FftProcessor;
import com.sysatra.lithiumplayer.equalizer.PresetNameCallback;
import com.sysatra.lithiumplayer.equalizer.VisualizerManager;
import com.sysatra.lithiumplayer.ui.remotecontrol.MusicIntentReceiver;
import com.sysatra.lithiumplayer.ui.remotecontrol.RemoteControlClientWrapper;
import com.sysatra.lithiumplayer.ui.remotecontrol.RemoteControlHelper;
import com.sysatra.lithiumplayer.ui.remotecontrol.RemoteControlRegistry;
import com.sysatra.lithiumplayer.util.AndroidUtil;
import com.sysatra.lithiumplayer.util.DisplayUtils;
import com.sysatra.lithiumplayer.util.GeometryUtil;
import com.sysatra.lithiumplayer.util.LithiumMediaPlayer;
import com.sysatra.lithiumplayer.util.speech.SpeechListener;
import com.sysatra.lithiumplayer.util.speech.SpeechManager;
import com.sysatra.lithiumplayer.views.CustomNotificationView;
import com.sysatra.lithiumplayerlite.R;

import java.io.IOException;

public class LithiumMusicService extends Service implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, AudioManager.OnAudioFocusChangeListener, SpeechListener, PresetNameCallback {

    /**
     * Start offset saved by playTrack, so that a load delayed by a spoken announcement, or a later
     * toggle or PLAY with no player, resumes from it.
     */
    private long startPosition;
    /**
     * Whether the pending load should start playing; onSpeakFinished reads it back.
     */
    private boolean autoPlay;
    /**
     * Set true on a focus gain and false on any loss, duck or refused request; while it is true,
     * requestAudioFocus asks the system for nothing.
     */
    private boolean hasAudioFocus;
    /**
     * Set when a full or transient loss paused a playing track, so the next focus gain restarts
     * it; a duck clears it.
     */
    private boolean resumeAfterFocusLoss;
    /**
     * True while the volume is lowered for another app; the DUCKFOCUSGAIN action only acts then.
     */
    private boolean ducked = false;
    private boolean interrupted = false;
    /**
     * Set by onError; pause and resume of an existing player are ignored until loadTrack or
     * onPrepared clears it.
     */
    private boolean playbackError = false;
    /**
     * Consecutive failed loads, compared with the queue size in skipFailed; reset by any load that
     * reaches prepareAsync.
     */
    private int failedLoads = 0;
    private float volume = 1.0f;
    /**
     * Media-button receiver component, used for the remote-control PendingIntent and for receiver
     * registration.
     */
    private ComponentName receiverName;
    /**
     * The live service, or null before onCreate and after onDestroy; setPlaying broadcasts through
     * it, and the static getters return 0 without it.
     */
    protected static LithiumMusicService instance;
    private RemoteControlClientWrapper remoteControlClient;
    private AudioManager audioManager;
    private ScreenOffReceiver screenReceiver;
    private boolean started = false;
    NotificationController notificationController;
    /**
     * Track the service treats as loaded; a stream sets it as soon as its load starts, a local
     * track once it is prepared.
     */
    public static Track currentTrack;

    /**
     * Intent extra keys prefixed with the class name; EXTRA_TRACK carries a serializable Track
     * both in commands and in the newtrack broadcast.
     */
    public static final String EXTRA_TRACK = LithiumMusicService.class.getSimpleName() + ".key_track";
    public static final String EXTRA_URI = LithiumMusicService.class.getSimpleName() + ".key_uri";
    public static final String EXTRA_POSITION = LithiumMusicService.class.getSimpleName() + ".key_position";
    public static final String EXTRA_VOLUME = LithiumMusicService.class.getSimpleName() + ".key_volume";
    public static final String EXTRA_PL_POSITION = LithiumMusicService.class.getSimpleName() + ".key_pl_position";
    public static final String EXTRA_STATE = LithiumMusicService.class.getSimpleName() + ".key_state";
    public static boolean paused = false;
    public static boolean streaming = false;
    /**
     * Whether playback is meant to be on; it is written only in setPlaying, so every change is
     * broadcast.
     */
    static boolean playing;
    /**
     * True from prepareAsync until onPrepared or onError.
     */
    private static boolean preparing = false;
    /**
     * While true, the skip, play and random-track commands are ignored; stopPlayback clears it.
     */
    private static boolean fading = false;
    /**
     * Buffer percentage of a streamed source, or -1 for a local one.
     */
    private static int bufferPercent = -1;

    /**
     * Playback position in milliseconds, as MediaPlayer reports it; other classes also write it
     * through setPosition, and savePosition persists it.
     */
    public static int position = 0;
    private static int duration = 0;

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: clients reach it through intents and never bind.
        return null;
    }

    /**
     * Focus is requested first, and a refused request still yields a player. The listeners route
     * prepare, completion, error and buffering back to this service, and the start offset goes to
     * the player as a pending seek.
     */
    private LithiumMediaPlayer createPlayer(long position) {
        requestAudioFocus();

        LithiumMediaPlayer player = new LithiumMediaPlayer();
        // A partial wake lock keeps the CPU running while the screen is off.
        player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setPendingSeek(position);
        return player;
    }

    /**
     * Each send* helper starts this service with one action string that onStartCommand matches;
     * starting the service also creates it when it is not running.
     */
    public static void sendStartup() {
        Intent intent = new Intent(MainApp.getInstance(), LithiumMusicService.class);
        intent.setAction("com.sysatra.lithiumplayerlite.STARTUP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        MainApp.getInstance().startService(intent);
    }

    public static void sendSeek(int position) {
        Intent intent = new Intent(MainApp.getInstance(), LithiumMusicService.class);
        intent.setAction("com.sysatra.lithiumplayerlite.SEEK");
        intent.putExtra(EXTRA_POSITION, position);
        MainApp.getInstance().startService(intent);
    }

    /**
     * Wraps a bare URI in a Track with audio id -1, which makes isRemoteTrack true for it, and
     * plays it from 0 with autoplay.
     */
    private void playUri(Uri uri) {
        Track t = new Track();
        t.setUri(uri);
        t.setAudioId(-1L);
        loadTrack(uri, t, 0, true);
    }

    /**
     * Loads one track into a new player. Only a successful load ends with the media-button
     * receiver registered and the playing state set to autoPlay; each failure returns early,
     * before those steps.
     */
    private void loadTrack(Uri uri, Track track, final long position, final boolean autoPlay) {
        // Null input, as an exhausted queue gives, just stops playback.
        if (uri == null || track == null) {
            stopPlayback();
            return;
        }
        final LithiumMediaPlayer player = createPlayer(position);
        try {
            playbackError = false;
            // Streams are announced and added to the stream history as soon as loading starts;
            // local tracks are announced from onPrepared instead.
            boolean remote = track.isOnline();
            player.loadSource(getApplicationContext(), uri, remote);
            if (remote) {
                currentTrack = track;
                Intent intent = new Intent("com.sysatra.lithiumplayerlite.brdcst.newtrack");
                intent.putExtra(EXTRA_TRACK, currentTrack);
                StreamHistory.INSTANCE.addStream(track.getUri());
                sendBroadcast(intent);
            }
            player.setTrack(track);
            // Preparation runs asynchronously, and onPrepared or onError continues from here.
            player.prepareAsync();
            preparing = true;
            // Reaching prepareAsync counts as a successful load and ends the run of failures.
            failedLoads = 0;
            FavouritesManager.getInstance().recordPlay(track);
        } catch (IllegalArgumentException e) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_playback_file), Toast.LENGTH_LONG).show();
            skipFailed();
            return;
        } catch (SecurityException e) {
            stopPlayback();
            e.printStackTrace();
            return;
        } catch (IllegalStateException e) {
            stopPlayback();
            e.printStackTrace();
            return;
        } catch (IOException e) {
            Log.e(LithiumMusicService.class.getSimpleName(), "Error for URI " + uri);
            Toast.makeText(getApplicationContext(), getString(R.string.error_access_file), Toast.LENGTH_LONG).show();
            skipFailed();
            return;
        }
        // Registered only after a load succeeds.
        RemoteControlRegistry.registerReceiver(audioManager, receiverName);
        setPlaying(autoPlay);
    }

    /**
     * Goes on with the next entry after a failed load; once as many loads as the queue holds have
     * failed in a row, playback stops instead of skipping on without end, and every player, the
     * one still sounding and the failed ones, is released.
     */
    private void skipFailed() {
        // For example, with 3 queued tracks that all fail, failures 1 and 2 skip on, and the third
        // makes 3 < 3 false and stops; with one queued track, the first failure stops.
        if (++failedLoads < PlaybackQueue.getInstance().size()) {
            playNow(PlaybackQueue.getInstance().next(false));
        } else {
            failedLoads = 0;
            LithiumMediaPlayer.releaseAll();
            stopPlayback();
        }
    }

    /**
     * Serializes the track into the intent; onStartCommand plays it at once unless a fade is
     * running.
     */
    public static void sendPlay(Track track) {
        Intent intent = new Intent(MainApp.getInstance(), LithiumMusicService.class);
        intent.setAction("com.sysatra.lithiumplayerlite.PLAY");
        intent.putExtra(EXTRA_TRACK, track);
        MainApp.getInstance().startService(intent);
    }

    private void playTrack(Track track, long position, boolean autoPlay) {
        // Both fields are set before the speech check, because onSpeakFinished reads them when it
        // finishes a deferred load.
        this.startPosition = position;
        this.autoPlay = autoPlay;

        // When an announcement is spoken first, loading continues in onSpeakFinished
        if (track == null || SpeechManager.getInstance().speak(track)) {
            return;
        }

        loadTrack(uriOf(track), track, position, autoPlay);
    }

    /**
     * A stream plays from its own URI, a local track from its MediaStore entry.
     */
    private static Uri uriOf(Track track) {
        // For example, audio id 42 gives the external media content URI with 42 appended.
        return track.isOnline() ? track.getUri()
                : ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track.getAudioId());
    }

    /**
     * The volume the on-screen control sets: its level on the control's log scale, as sendVolume
     * carries it.
     */
    private static float onscreenVolume() {
        // Truncates to two decimals: a log factor of 0.567 becomes 56, then 0.56f.
        return (int) (100 * GeometryUtil.getLogFactor(100.0f, ThemedSettings.getInstance().onscreenVolume)) / 100f;
    }

    public static void sendToggle() {
        // With no track loaded there is nothing to toggle, so no intent is sent.
        if (currentTrack == null) return;
        Intent intent = new Intent(MainApp.getInstance(), LithiumMusicService.class);
        intent.setAction("com.sysatra.lithiumplayerlite.TOGGLE");
        MainApp.getInstance().startService(intent);
    }

    public static void setFading(boolean fading) {
        LithiumMusicService.fading = fading;
    }

    /**
     * Volume travels as an int percent, and onStartCommand divides it by 100: 50 becomes 0.5f, and
     * a missing extra counts as 100.
     */
    public static void sendVolume(int volume) {
        Intent intent = new Intent(MainApp.getInstance(), LithiumMusicService.class);
        intent.setAction("com.sysatra.lithiumplayerlite.VOLUME");
        intent.putExtra(EXTRA_VOLUME, volume);
        MainApp.getInstance().startService(intent);
    }

    public static void sendSkipNext() {
        Intent intent = new Intent(MainApp.getInstance(), LithiumMusicService.class);
        intent.setAction("com.sysatra.lithiumplayerlite.SKIPNEXT");
        MainApp.getInstance().startService(intent);
    }

    public static void setPosition(int position) {
        LithiumMusicService.position = position;
    }

    /**
     * Requires instance to be non-null, since the broadcast goes through the running service.
     */
    private static void setPlaying(boolean playing) {
        LithiumMusicService.playing = playing;
        Intent intent = new Intent("com.sysatra.lithiumplayerlite.brdcst.plbckstatchgd");
        intent.putExtra(EXTRA_STATE, playing);
        instance.sendBroadcast(intent);
    }

    public static void sendCancelFade() {
        // Sends nothing unless a fade is running.
        if (!fading) {
            return;
        }
        Intent intent = new Intent(MainApp.getInstance(), LithiumMusicService.class);
        intent.setAction("com.sysatra.lithiumplayerlite.CANCELFADE");
        MainApp.getInstance().startService(intent);
    }

    private void seekTo(int newPosition) {
        // Negative targets and a missing player are ignored; a player in the wrong state only
        // logs.
        if (LithiumMediaPlayer.getCurrent() == null || newPosition < 0) {
            return;
        }
        try {
            LithiumMediaPlayer.getCurrent().seekTo(newPosition);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void playNow(Track track) {
        playTrack(track, 0, true);
    }

    /**
     * With false, this only marks an existing remote control paused. With true, it creates and
     * registers the control on first use, then pushes the play state and currentTrack's metadata,
     * so currentTrack must be non-null on that path.
     */
    private void updateMediaButton(boolean state) {
        if (!state) {
            if (remoteControlClient != null) {
                remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
            }
            return;
        }
        if (remoteControlClient == null) {
            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(receiverName);
            // Media-button presses arrive as broadcasts to the receiver component set in onCreate.
            PendingIntent buttonReceiver = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);
            remoteControlClient = new RemoteControlClientWrapper(buttonReceiver);
            RemoteControlHelper.register(audioManager, remoteControlClient);
        }
        remoteControlClient.setPlaybackState(playing ?
                RemoteControlClient.PLAYSTATE_PLAYING : RemoteControlClient.PLAYSTATE_PAUSED);
        remoteControlClient.setTransportControlFlags(10 * 18);
        remoteControlClient.editMetadata(true)
                .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, currentTrack.getArtist())
                .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, currentTrack.getAlbum())
                .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, currentTrack.getDisplayName())
                .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, duration)
                .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK,
                        DisplayUtils.createArtwork(currentTrack.getAlbumId(),
                                1024, 1024).bitmap)
                .apply();
    }

    /**
     * Both notification tasks call this on their worker thread. Before Lollipop it builds a compat
     * notification, with the track's view only when a track is given; on later versions it
     * refreshes the controller and lets CustomNotificationView build the notification.
     */
    Notification buildNotification(Track track) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
            if (track != null) {
                notificationBuilder.setContent(new CustomNotificationView().bindTrack(track));
                notificationBuilder.setNumber(6661980);
            }
            // Only the first posting alerts; later rebuilds replace it quietly.
            notificationBuilder.setOnlyAlertOnce(true);
            notificationBuilder.setUsesChronometer(false);
            notificationBuilder.setOngoing(true);
            notificationBuilder.setSmallIcon(R.drawable.ic_notification_icon);
            return notificationBuilder.build();
        } else {
            notificationController.refresh();
            return CustomNotificationView.buildNotification(this, track, notificationController);
        }
    }

    public static void sendSkipBack() {
        // More than 5000 ms in, skip-back restarts the current track; otherwise it asks for the
        // previous one. For example, at 3000 ms a SKIPBACK is sent, and at 8000 ms a SEEK to 0. At
        // exactly 5000 ms, SKIPBACK is sent, and its handler, which tests position < 5000, seeks
        // to 0.
        if (position > 5000) {
            Intent intent = new Intent(MainApp.getInstance(), LithiumMusicService.class);
            intent.setAction("com.sysatra.lithiumplayerlite.SEEK");
            intent.putExtra(EXTRA_POSITION, 0);
            MainApp.getInstance().startService(intent);
        } else {
            Intent intent = new Intent(MainApp.getInstance(), LithiumMusicService.class);
            intent.setAction("com.sysatra.lithiumplayerlite.SKIPBACK");
            MainApp.getInstance().startService(intent);
        }
    }

    private void pausePlayback(boolean showNotification) {
        // Does nothing after a player error. With showNotification false, the notification stays
        // posted and NotificationUpdateTask rebuilds it for the paused state; with true, it is
        // removed.
        if (playbackError) return;
        setPlaying(false);
        LithiumMediaPlayer.pauseCurrent();
        // Each pause saves the position, so a later onCreate restores the track from there.
        savePosition();
        endForeground(showNotification);
        if (remoteControlClient != null) {
            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
        }
        VisualizerManager.disable();
        if (!showNotification) {
            new NotificationUpdateTask(this).execute(currentTrack);
        }
    }

    public static void savePosition() {
        // Stored under the key that onCreate and STARTUP read back.
        MainApp.getDefaultPreferences().edit().putInt("pref_key_last_playback_position", position).apply();
    }

    /**
     * Pauses a playing player; when no player exists, reloads currentTrack from the saved start
     * offset; otherwise resumes the existing player unless a player error is pending. Any
     * exception is only logged.
     */
    private void togglePlayback(boolean showNotification) {
        try {
            if (LithiumMediaPlayer.isCurrentPlaying()) {
                pausePlayback(showNotification);
            } else if (LithiumMediaPlayer.getCurrent() == null) {
                if (currentTrack != null) {
                    // Any announcement in progress is stopped, since this load bypasses
                    // playTrack's speech step.
                    SpeechManager.getInstance().stop();
                    loadTrack(uriOf(currentTrack), currentTrack, startPosition, true);
                }
            } else if (!playbackError) {
                setPlaying(true);
                LithiumMediaPlayer.startCurrent();
                // The same notification id is used for every posting and cancel in the service;
                // currentTrack may still be null, so the player's own track is the fallback.
                showNotification(6661980, currentTrack == null ? LithiumMediaPlayer.getCurrent().getTrack() : currentTrack);
                updateMediaButton(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isRemoteTrack() {
        // A negative audio id marks a track without a MediaStore entry, such as the -1 that
        // playUri sets.
        return currentTrack != null && currentTrack.getAudioId() < 0L;
    }

    public static int getAudioSessionId() {
        return LithiumMediaPlayer.audioSessionId;
    }

    public static void sendDuckFocusGain() {
        Intent intent = new Intent(MainApp.getInstance(), LithiumMusicService.class);
        intent.setAction("com.sysatra.lithiumplayerlite.DUCKFOCUSGAIN");
        MainApp.getInstance().startService(intent);
    }

    public static void sendRandomTrack() {
        Intent intent = new Intent(MainApp.getInstance(), LithiumMusicService.class);
        intent.setAction("com.sysatra.lithiumplayerlite.RANDOMTRACK");
        MainApp.getInstance().startService(intent);
    }

    public static int getPosition() {
        // Returns 0 while the service is not running, even when the static field holds an older
        // value.
        return instance != null ? position : 0;
    }

    public static int getDuration() {
        return instance != null ? duration : 0;
    }

    public static boolean isFading() {
        return fading;
    }

    public static boolean isPlaying() {
        return playing;
    }

    public static boolean isPreparing() {
        return preparing;
    }

    public static boolean isRunning() {
        return instance != null;
    }

    /**
     * True while the service exists and playback is on.
     */
    public static boolean isActive() {
        return instance != null && playing;
    }

    /**
     * True while playback is off.
     */
    public static boolean isPaused() {
        return !playing;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Only streams report buffering; a local source resets the value to -1.
        if (((LithiumMediaPlayer) mp).isStreamed()) {
            bufferPercent = percent;
        } else {
            bufferPercent = -1;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A null from the queue ends playback; any other track starts at once.
        Track track = PlaybackQueue.getInstance().next(false);
        if (track != null) {
            playNow(track);
        } else {
            stopPlayback();
        }
    }

    @Override
    public void onCreate() {
        // Settings volume is 0..100, set on the on-screen control's log scale; e.g. 90 becomes 0.5f.
        volume = onscreenVolume();
        // Cleared first, then restored from the queue further down.
        currentTrack = null;
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        receiverName = new ComponentName(this, MusicIntentReceiver.class);
        LithiumMediaPlayer.currentIndex = 0;
        SpeechManager.addListener(this);
        // Player volume starts at the same on-screen level as the volume field.
        LithiumMediaPlayer.setGlobalVolume(onscreenVolume());

        // This service receives onNameChanged when genre-to-preset mappings change.
        EqMappingManager.getInstance().setListener(this);

        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenOffReceiver(this);
        // Screen on and off broadcasts reach only a receiver registered at runtime, so it is
        // registered here and unregistered in onDestroy.
        registerReceiver(screenReceiver, screenFilter);

        // Assigned before the restore below, because loading and stopping call setPlaying, which
        // broadcasts through instance.
        instance = this;

        // Assigned before the restore, because a failing load ends the foreground through it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationController = new NullNotificationController();
        } else {
            notificationController = new NullNotificationController();
        }
        notificationController.attach(this);

        // Any player left active is released before the saved track is reloaded.
        LithiumMediaPlayer.releaseActive();
        currentTrack = PlaybackQueue.getInstance().getCurrent();
        duration = (int) (currentTrack == null ? 0 : currentTrack.getDuration());
        // The saved position is used only when there is a track to restore; it becomes the start
        // offset with autoplay off, so the track loads paused.
        position = currentTrack == null ? 0 : MainApp.getDefaultPreferences().getInt("pref_key_last_playback_position", 0);
        if (currentTrack != null) {
            playTrack(currentTrack, position, false);
        }
        // Marks the restore as done, so STARTUP does not repeat it.
        started = true;
    }

    @Override
    public void onDestroy() {
        SpeechManager.removeListener(this);
        // Players are released and focus abandoned before the notification and receivers go;
        // instance is cleared last, after which the static getters report 0.
        LithiumMediaPlayer.releaseAll();
        AudioManager audio = ((AudioManager) getSystemService(AUDIO_SERVICE));
        try {
            audio.abandonAudioFocus(this);
        } catch (Exception ignored) {
        }
        endForeground(true);
        VisualizerManager.disable();
        // Play counts recorded by loadTrack are scheduled for saving.
        FavouritesManager.getInstance().scheduleSave();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException; the
            // catch lets teardown go on.
            unregisterReceiver(screenReceiver);
        } catch (Exception ignored) {
        }
        RemoteControlRegistry.unregisterReceiver(audioManager, receiverName);
        notificationController.detach();
        instance = null;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        Log.w(LithiumMusicService.class.getSimpleName(), "Error " + what);
        Toast.makeText(this, getString(R.string.toast_mediaplayer_error), Toast.LENGTH_LONG).show();

        // Marks the error, so pause and resume are ignored until the next load. Returning false
        // tells MediaPlayer the error was not handled, so it then calls onCompletion, which moves
        // on through the queue.
        preparing = false;
        playbackError = true;

        stopPlayback();
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Reads the duration and the player's position, makes the player's track current and
        // persists the position before deciding whether to start.
        if (mp != null) {
            ((LithiumMediaPlayer) mp).markPrepared();

            duration = mp.getDuration();
            position = mp.getCurrentPosition();
            currentTrack = ((LithiumMediaPlayer) mp).getTrack();
            streaming = ((LithiumMediaPlayer) mp).isStreamed();
            savePosition();
            preparing = false;
            playbackError = false;
            // Starts when playback is on, or, even with playing false, for a track with a negative
            // audio id once currentIndex exceeds 1. For example, a stream at currentIndex 2
            // starts, and the same stream at 1 does not.
            if (playing || (!(LithiumMediaPlayer.currentIndex <= 1) && currentTrack != null
                    && currentTrack.getAudioId() < 0)) {
                // A new thread resets the FFT processor as playback starts.
                new Thread(new LooperRunnable(this)).start();
                mp.start();
                showNotification(6661980, currentTrack);
            }
            // The lock screen shows every prepared source, a stream too. Streamed tracks were
            // already broadcast in loadTrack, so only local tracks announce here.
            updateMediaButton(true);
            if (!((LithiumMediaPlayer) mp).isStreamed()){
                Intent intent = new Intent("com.sysatra.lithiumplayerlite.brdcst.newtrack");
                intent.putExtra(EXTRA_TRACK, currentTrack);
                sendBroadcast(intent);
            }
        }
    }

    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        // A null intent, as a restarted service can receive, does nothing.
        if (i != null) {
            // Actions guarded by !fading (skip next, skip back, play, random) are dropped while a
            // fade runs, because none of the later branches match them.
            if ("com.sysatra.lithiumplayerlite.SEEK".equals(i.getAction())) {
                int pos = i.getIntExtra(EXTRA_POSITION, -1);
                if (pos >= 0) {
                    seekTo(pos);
                }
            } else if ("com.sysatra.lithiumplayerlite.VOLUME".equals(i.getAction())) {
                LithiumMediaPlayer.setGlobalVolume(i.getIntExtra(EXTRA_VOLUME, 100) / 100f);
            } else if (!fading && "com.sysatra.lithiumplayerlite.SKIPNEXT".equals(i.getAction())) {
                // Skipping keeps the current play state, so a paused service loads the new track
                // paused.
                playTrack(PlaybackQueue.getInstance().next(true), 0, playing);
            } else if (!fading && "com.sysatra.lithiumplayerlite.SKIPBACK".equals(i.getAction())) {
                // Goes to the previous track under 5000 ms; otherwise restarts the current one.
                if (position < 5000) {
                    playTrack(PlaybackQueue.getInstance().previous(true), 0, playing);
                } else {
                    seekTo(0);
                }
            } else if (!fading && "com.sysatra.lithiumplayerlite.PLAY".equals(i.getAction())) {
                // A given track plays at once; failing that, a bare URI plays; failing that,
                // currentTrack reloads when no player exists; otherwise the existing player
                // resumes.
                Track track = (Track) i.getSerializableExtra(EXTRA_TRACK);
                if (track != null) {
                    // Set before loading, so onPrepared starts the track even when a spoken
                    // announcement delays the load.
                    setPlaying(true);
                    playNow(track);
                } else {
                    Uri uri = i.getParcelableExtra(EXTRA_URI);
                    if (uri != null) {
                        playUri(uri);
                    } else if (LithiumMediaPlayer.getCurrent() == null && currentTrack != null) {
                        SpeechManager.getInstance().stop();
                        loadTrack(uriOf(currentTrack), currentTrack, startPosition, true);
                    } else if (LithiumMediaPlayer.getCurrent() != null) {
                        // With an empty queue there is no player to resume.
                        setPlaying(true);
                        LithiumMediaPlayer.startCurrent();
                        showNotification(6661980, LithiumMediaPlayer.getCurrent().getTrack());
                        updateMediaButton(true);
                    }
                }
            } else if ("com.sysatra.lithiumplayerlite.PAUSE".equals(i.getAction())) {
                pausePlayback(true);
            } else if ("com.sysatra.lithiumplayerlite.STOP".equals(i.getAction())) {
                stopPlayback();
            } else if ("com.sysatra.lithiumplayerlite.TOGGLE".equals(i.getAction())) {
                togglePlayback(true);
            } else if ("com.sysatra.lithiumplayerlite.TOGGLE_NOTIFICTN".equals(i.getAction())) {
                togglePlayback(false);
            } else if ("com.sysatra.lithiumplayerlite.CANCELFADE".equals(i.getAction())) {
                cancelFade();
            } else if ("com.sysatra.lithiumplayerlite.STARTUP".equals(i.getAction())) {
                if (!started) {
                    LithiumMediaPlayer.releaseActive();
                    currentTrack = PlaybackQueue.getInstance().getCurrent();
                    duration = (int) (currentTrack != null ? currentTrack.getDuration() : 0);
                    position = currentTrack == null ? 0 : MainApp.getDefaultPreferences().getInt("pref_key_last_playback_position", 0);
                    if (currentTrack != null) {
                        playTrack(currentTrack, position, false);
                    }
                    started = true;
                }
            } else if (!fading && "com.sysatra.lithiumplayerlite.RANDOMTRACK".equals(i.getAction())) {
                // A random pick always autoplays, unlike skips.
                playTrack(PlaybackQueue.getInstance().pickRandom(true), 0, true);
            } else if ("com.sysatra.lithiumplayerlite.DISMISSNOTFCN".equals(i.getAction())) {
                // Removes the notification by the same id the service posts it under.
                AndroidUtil.cancelNotification(this, 6661980);
            } else if ("com.sysatra.lithiumplayerlite.SKIPTO".equals(i.getAction())) {
                PlaybackQueue.getInstance().playAt(i.getIntExtra(EXTRA_PL_POSITION, -1));
            } else if ("com.sysatra.lithiumplayerlite.DUCKFOCUSGAIN".equals(i.getAction()) && ducked) {
                requestAudioFocus();
            }
        }
        return super.onStartCommand(i, flags, startId);
    }

    /**
     * Skips the request while focus is held. A grant is handled as a focus gain, which restores
     * the on-screen volume; a refusal only clears the flags, and the caller goes on loading.
     */
    private void requestAudioFocus() {
        if (!hasAudioFocus) {
            final int result = ((AudioManager) getSystemService(AUDIO_SERVICE))
                    .requestAudioFocus(this,
                            AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN);

            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                hasAudioFocus = false;
                ducked = false;
            } else {
                onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
            }
        }
    }

    /**
     * Stops the current player only if it is playing, and does not release it; the position resets
     * to 0 and the notification is removed.
     */
    private void stopPlayback() {
        setPlaying(false);
        fading = false;
        position = 0;
        if (LithiumMediaPlayer.isCurrentPlaying()) {
            LithiumMediaPlayer.stopCurrent();
        }
        endForeground(true);
        VisualizerManager.disable();
    }

    private void cancelFade() {
        // Ends a running fade on the current player at once.
        if (LithiumMediaPlayer.getCurrent() != null) {
            LithiumMediaPlayer.getCurrent().finishFade();
        }
    }

    public void showNotification(int id, Track track) {
        // Builds the notification off the main thread, then moves the service to the foreground
        // with it.
        new ForegroundNotificationTask(this, id).execute(track);
    }

    /**
     * Passing true also removes the notification and marks the remote control paused.
     */
    public void endForeground(boolean persistContent) {
        // The flag goes to stopForeground, where true also removes the notification.
        super.stopForeground(persistContent);
        if (persistContent) {
            updateMediaButton(false);
            FftProcessor.getInstance().reset();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, the controller is marked ongoing again even after leaving the
            // foreground.
            notificationController.setOngoing(true);
        }
        VisualizerManager.disable();
    }

    @Override
    public void onSpeakFinished(Track track) {
        // Finishes the load that playTrack deferred, using the offset and autoplay flag it saved.
        if (track != null) {
            loadTrack(uriOf(track), track, startPosition, autoPlay);
        }
    }

    @Override
    public void onSpeakStarted(Track track) {
        // A playing track pauses for the announcement and keeps its notification posted.
        if (playing) pausePlayback(false);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                // Resumes only what a focus loss paused.
                if (resumeAfterFocusLoss) {
                    LithiumMediaPlayer.startCurrent();
                }
                // Any gain undoes a duck by restoring the on-screen volume.
                volume = onscreenVolume();
                LithiumMediaPlayer.setGlobalVolume(volume);
                hasAudioFocus = true;
                ducked = false;
                break;
            // 0.1f is ten percent of full volume; ducking pauses nothing, so regaining focus
            // restarts nothing.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lower the volume instead of pausing
                if (!BaseMenuActivity.ignoreDucking) {
                    // With ignoreDucking set, volume and flags stay as they are.
                    LithiumMediaPlayer.setGlobalVolume(0.1f);
                    resumeAfterFocusLoss = false;
                    hasAudioFocus = false;
                    ducked = true;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                // Only a track that was playing is marked for resume; its notification stays
                // posted, without the foreground.
                if (LithiumMediaPlayer.isCurrentPlaying()) {
                    resumeAfterFocusLoss = true;
                    LithiumMediaPlayer.pauseCurrent();
                    endForeground(false);
                    VisualizerManager.disable();
                } else {
                    resumeAfterFocusLoss = false;
                }
                hasAudioFocus = false;
                ducked = false;
                break;
            default:
                break;
        }
    }

    /**
     * A genre mapping was added or removed: the current track's mapped preset is applied again.
     */
    @Override
    public void onNameChanged(String presetName) {
        EqualizerPreset preset = EqMappingManager.getInstance().getPresetForTrack(currentTrack);
        // A null preset leaves the equalizer unchanged.
        if (preset != null) {
            EqualizerManager.getInstance().applyPreset(preset);
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Clearing the app's task from recents stops the service too.
        stopSelf();
    }
}
