/*
 * A MediaPlayer subclass that keeps every live instance in a static map keyed by an id, with
 * currentIndex pointing at the newest. Static helpers use that map to start, stop, pause or
 * release the current player and to apply one global volume. start and stop crossfade when the
 * ThemedSettings crossfade duration is positive: a fresh local player fades in while another
 * counts as playing, stop fades out, and finishFade ends either fade. Playback waits for
 * markPrepared, and a seek made before playback is held in pendingSeek. The instance itself
 * receives MediaPlayer completion, while one static listener serves all instances.
 */
package com.sysatra.lithiumplayer.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.sysatra.lithiumplayer.equalizer.EqMappingManager;
import com.sysatra.lithiumplayer.equalizer.EqualizerManager;
import com.sysatra.lithiumplayer.equalizer.VisualizerManager;
import com.sysatra.lithiumplayer.model.EqualizerPreset;
import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.services.LithiumMusicService;
import com.sysatra.lithiumplayer.util.speech.SpeechManager;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;
import java.util.Timer;

public class LithiumMediaPlayer extends MediaPlayer implements MediaPlayer.OnCompletionListener, Serializable
{
    // MediaPlayer wrapper that keeps track of all live instances

    public static int currentIndex;
    /**
     * Players started through startPlayback, minus those paused or released while playing. start
     * fades in only while this is nonzero.
     */
    private static int playingCount = 0;

    /**
     * One listener shared by every instance: setOnCompletionListener replaces it and releaseActive
     * clears it.
     */
    static MediaPlayer.OnCompletionListener externalCompletionListener;
    /**
     * Each constructor sets this to the new instance, so it holds the most recently created player
     * until releaseActive clears it.
     */
    static LithiumMediaPlayer activePlayer;

    @SuppressLint("UseSparseArrays")
    private static final HashMap<Integer, LithiumMediaPlayer> players = new HashMap<Integer, LithiumMediaPlayer>();

    /**
     * The last session id passed to setAudioSessionId by any instance; each id is the base value
     * plus the player id, for example 737472 + 2 = 737474.
     */
    public static int audioSessionId = 737472;

    /**
     * Applied to each new player, to every unlocked player by setGlobalVolume, and to a player
     * whose fade-in finishes.
     */
    static float volume = 1.0f;
    float leftVolume, rightVolume;

    /**
     * prepared is set only by markPrepared and cleared by loadSource and reset; startPending
     * records a start that arrived before preparation.
     */
    private boolean prepared;
    private boolean startPending;

    VolumeFadeTimer fadeTask;

    private long fadeInterval = 10;
    private Track track;

    /**
     * A cancelled java.util.Timer cannot accept new tasks, so startProgressTimer replaces it on
     * every start.
     */
    Timer progressTimer = new Timer();
    CompletionHandler completionHandler = new CompletionHandler();

    boolean streamed = false;
    /**
     * Set only by stop and never cleared in this class, so once stopped an instance ignores later
     * start and startPlayback calls.
     */
    private boolean stopped = false;

    /**
     * released lets releasePlayer run only once; setGlobalVolume skips players whose volumeLocked
     * is set.
     */
    boolean released, completionSent, volumeLocked;

    /**
     * Milliseconds to seek to once playback starts; while it is positive, getCurrentPosition
     * reports it.
     */
    private long pendingSeek;

    private int previousIndex;
    int playerId;

    public LithiumMediaPlayer()
    {
        super();

        activePlayer = this;

        released = false;
        completionSent = false;
        volumeLocked = false;
        pendingSeek = 0;

        this.previousIndex = currentIndex;

        // An empty map restarts ids at 0; otherwise currentIndex is bumped. Example: with players
        // 0 and 1 live and currentIndex 1, the next player gets 2 even if 0 was released. Once the
        // map empties, the next player gets 0 again.
        if (players.size() == 0)
        {
            this.playerId = 0;
        }
        else
        {
            currentIndex++;
            this.playerId = currentIndex;
        }

        this.setAudioStreamType(AudioManager.STREAM_MUSIC);

        players.put(playerId, this);

        currentIndex = playerId;

        // each player gets its own session id, offset from the base value
        this.setAudioSessionId(737472 + currentIndex);

        // A new instance starts at the global volume with looping off.
        this.setVolume(volume, volume);
        super.setLooping(false);
        // Calls super because the override of setOnCompletionListener only stores the shared
        // listener. This line is what registers the instance itself, so that onCompletion runs.
        super.setOnCompletionListener(this);
    }

    /**
     * Frees the newest player through release, which resets, frees and unregisters it. This skips
     * the fade, timer and counter cleanup that releasePlayer does. The shared completion listener
     * is also dropped.
     */
    public static void releaseActive()
    {
        if (activePlayer != null)
        {
            activePlayer.release();
            activePlayer = null;
        }

        if (externalCompletionListener != null)
        {
            externalCompletionListener = null;
        }
    }

    public static void setGlobalVolume(float vol)
    {
        volume = vol;

        Set<Integer> keys = players.keySet();

        for (Integer key : keys)
        {
            LithiumMediaPlayer player = players.get(key);

            if (!player.volumeLocked)
            {
                // A player in an invalid state throws IllegalStateException; catching it per
                // player lets the loop reach the rest.
                try
                {
                    player.setVolume(volume, volume);
                }
                catch (IllegalStateException ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }

    public static void startCurrent()
    {
        if (players.get(currentIndex) != null)
        {
            players.get(currentIndex).start();
        }
    }

    public static void stopCurrent()
    {
        if (players.get(currentIndex) != null)
        {
            players.get(currentIndex).stop();
        }
    }

    public static void pauseCurrent()
    {
        if (players != null && players.get(currentIndex) != null)
        {
            players.get(currentIndex).pause();
        }
    }

    public static boolean isCurrentPlaying()
    {
        boolean playing = false;

        if (players != null && players.size() > 0)
        {
            LithiumMediaPlayer player = players.get(currentIndex);
            playing = player == null ? false : player.isPlaying();
        }

        return playing;
    }

    public static void releaseAll()
    {
        LithiumMediaPlayer p;
        if (players != null && players.keySet() != null)
        {
            // Keys are copied to an array first because releasePlayer ends in release, which
            // removes the map entry. Removing while iterating keySet would throw
            // ConcurrentModificationException.
            Object[] keys = players.keySet().toArray();

            for (int index = 0; index < keys.length; ++index)
            {
                p = players.get(keys[index]);
                if (p != null) p.releasePlayer();
            }
        }
    }

    public static LithiumMediaPlayer getCurrent()
    {
        return players.get(currentIndex);
    }

    /**
     * If the player is not yet prepared, the start is only recorded. markPrepared later calls
     * start rather than this method, so the crossfade check runs again.
     */
    final void startPlayback()
    {
        if (!stopped)
        {
            if (prepared)
            {
                if (pendingSeek > 0)
                {
                    // Clamped to one millisecond before the end; for example, pendingSeek 200000
                    // on a 180000 ms track seeks to 179999.
                    super.seekTo((int) Math.min(pendingSeek, super.getDuration()-1));
                    pendingSeek = 0;
                }

                // The equalizer is attached, the visualizer rebuilt and the mapped preset applied
                // before super.start, so sound begins with its effects in place.
                EqualizerManager.getInstance().attachSession(getAudioSessionId());
                VisualizerManager.reinitialize();
                notifyTrackInfo();
                SpeechManager.getInstance().stop();

                playingCount++;
                startProgressTimer();

                super.start();
            }
            else
            {
                startPending = true;
            }
        }
    }

    private void startProgressTimer()
    {
        if (progressTimer != null) progressTimer.cancel();

        progressTimer = new Timer();
        progressTimer.schedule(new PositionPollTask(this), 0, 500);
    }

    private void stopProgressTimer()
    {
        if (progressTimer != null) progressTimer.cancel();

        progressTimer = null;
    }

    private void notifyTrackInfo()
    {
        // Does nothing when either manager is missing. A track with no mapped preset keeps the
        // current equalizer settings.
        if (EqMappingManager.getInstance()==null || EqualizerManager.getInstance()==null) return;

        EqualizerPreset mappedPreset = EqMappingManager.getInstance().getPresetForTrack(track);
        if (null != mappedPreset)
        {
            EqualizerManager.getInstance().applyPreset(mappedPreset);

        }
    }

    private void stopOthers()
    {
        // Holds the players lock while calling stop on every other registered player, which either
        // fades it out or releases it.
        synchronized (players)
        {
            for (int pid : AndroidUtil.toIntegerArray(players.keySet()))
            {
                LithiumMediaPlayer mp = players.get(pid);
                if (mp!=null && mp.playerId != playerId)
                {
                    mp.stop();
                }
            }
        }
    }

    /**
     * Releases every other registered player at once through releasePlayer, with no fade.
     */
    private void pauseOthers()
    {
        LithiumMediaPlayer other = players.get(previousIndex);

        synchronized (players)
        {
            for (int pid : AndroidUtil.toIntegerArray(players.keySet()))
            {
                other = players.get(pid);
                if (other != null && other.playerId != playerId)
                {
                    other.releasePlayer();
                }
            }
        }
    }

    public void setPendingSeek(long seek)
    {
        pendingSeek = seek;
    }

    /**
     * Clears prepared and startPending so that start waits for markPrepared again. stream marks
     * the source as streamed, which turns off crossfades and clamps getDuration.
     */
    public void loadSource(Context context, Uri uri, boolean stream) throws IOException
    {
        super.setDataSource(context, uri);
        startPending = false;
        prepared = false;
        streamed = stream;
    }

    public void setTrack(Track t)
    {
        this.track = t;
    }

    public void releasePlayer()
    {
        // Runs once per instance. It first detaches as completion listener and drops queued code-0
        // messages, then cancels any fade and the poll timer. It lowers playingCount if still
        // playing, frees the equalizer session, and finally calls release.
        if (!released)
        {
            super.setOnCompletionListener(null);
            completionHandler.removeMessages(0);
            released = true;

            if (fadeTask != null)
            {
                fadeTask.cancel();
                fadeTask = null;
            }

            stopProgressTimer();

            try
            {
                if (super.isPlaying())
                {
                    super.stop();
                    playingCount--;
                }
            }catch(IllegalStateException ex)
            {

            }

            EqualizerManager.getInstance().releaseSession(getAudioSessionId());
            release();
        }
    }

    public void markPrepared()
    {
        // Marks the end of preparation; a start requested earlier runs now through start.
        prepared = true;

        if (startPending)
        {
            start();
        }
    }

    public void finishFade()
    {
        // Releases all other players first. A finished fade-in restores the global volume and
        // clears the service fading flag, while a finished fade-out releases this player. Without
        // a fadeTask, only the other players are released.
        pauseOthers();

        if (fadeTask != null)
        {
            fadeTask.cancel();

            //fade is complete, reset last track to 100%
            if (fadeTask.fadeIn)
            {
                this.setVolume(volume, volume);

                LithiumMusicService.setFading(false);
            }
            else
            {

                //outgoing fade has completed, release it!
                releasePlayer();
            }

            fadeTask = null;
        }
    }

    @Override
    public int getCurrentPosition()
    {
        // Because of this, start sees a nonzero position while a seek is pending and starts
        // directly, without a fade-in.
        return pendingSeek > 0 ? (int) pendingSeek : super.getCurrentPosition();
    }

    @Override
    public int getDuration()
    {
        // A streamed source that reports 0 or a negative duration gives 0; local sources are
        // returned unchanged.
        return streamed ? (super.getDuration() > 0 ? super.getDuration() : 0) : super.getDuration();
    }

    public Track getTrack()
    {
        return track;
    }

    @Override
    public boolean isPlaying()
    {
        boolean ret = false;
        try
        {
            // A released or failed player throws IllegalStateException, which is reported as not
            // playing.
            ret = super.isPlaying();
        }catch (IllegalStateException ex)
        {
        }
        return ret;
    }

    public boolean isStreamed()
    {
        return streamed;
    }


    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // While the crossfade duration is positive, completion is ignored here.
        if(com.sysatra.lithiumplayer.ThemedSettings.getInstance().getCrossfadeDuration()==0)
        {
            // Reports completion for activePlayer, the most recently created player, not for mp.
            externalCompletionListener.onCompletion(activePlayer);
            EqualizerManager.getInstance().releaseSession(getAudioSessionId());
        }
    }

    @Override
    public void pause()
    {
        stopProgressTimer();

        try
        {
            // Only a player that was playing leaves the count.
            boolean wasPlaying = super.isPlaying();
            super.pause();
            if (wasPlaying) playingCount--;
            // The equalizer session is detached on pause; startPlayback attaches it again.
            EqualizerManager.getInstance().releaseSession(getAudioSessionId());
        }catch(IllegalStateException ex)
        {
        }
    }

    @Override
    public void release()
    {
        // reset and release are each guarded, so a player already released is still removed from
        // the map.
        try
        {
            super.reset();
        }catch(IllegalStateException ex)
        {
        }

        try
        {
            super.release();
        }catch(IllegalStateException ex)
        {
        }

        synchronized (players)
        {
            players.remove(Integer.valueOf(playerId));
        }
    }

    @Override
    public void reset()
    {
        super.reset();
        // Clearing both flags makes start wait for the next markPrepared.
        startPending = false;
        prepared = false;
    }

    @Override
    public void seekTo(int mSec)
    {
        if(prepared)
        {
            // A seek inside the final crossfade window is pulled back to 1100 ms before that
            // window. Example: duration 200000, crossfade 5000 and a seek to 198000, which is at
            // least 195000, becomes 193900.
            if(com.sysatra.lithiumplayer.ThemedSettings.getInstance().getCrossfadeDuration()>0 && mSec>=this.getDuration()-com.sysatra.lithiumplayer.ThemedSettings.getInstance().getCrossfadeDuration())
            {
                mSec = this.getDuration()-com.sysatra.lithiumplayer.ThemedSettings.getInstance().getCrossfadeDuration()-1100;
            }

            super.seekTo(mSec);
            LithiumMusicService.position = mSec;
        }

        // The target is kept only while not playing, so startPlayback can apply it later; a player
        // that is playing clears it. An unprepared player keeps the target without seeking.
        pendingSeek = super.isPlaying() ? 0 : mSec;
    }

    @Override
    public void setAudioSessionId(int sessionId)
    {
        super.setAudioSessionId(sessionId);
        // The static field mirrors the most recent id set by any instance.
        audioSessionId = sessionId;
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException
    {
        loadSource(context, uri, false);
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener)
    {
        // Replaces the one shared listener used by all instances; nothing is registered on
        // MediaPlayer here.
        externalCompletionListener = listener;
    }

    @Override
    public void start()
    {
        // Other players are stopped even when this one is not yet prepared.
        stopOthers();

        if (prepared)
        {
            if (!stopped)
            {
                try
                {
                    // Fades in only for a non-streamed player at position 0, while playingCount is
                    // nonzero and crossfade is positive; startPlayback is not called in that
                    // branch. Example: a pending seek to 30000 makes the position nonzero, so
                    // playback starts directly.
                    if (!streamed && getCurrentPosition() == 0 && playingCount != 0 && com.sysatra.lithiumplayer.ThemedSettings.getInstance().getCrossfadeDuration()>0)
                    {
                        fadeTask = new VolumeFadeTimer(this, com.sysatra.lithiumplayer.ThemedSettings.getInstance().getCrossfadeDuration(), fadeInterval, true);
                        fadeTask.start();
                    }
                    else
                    {
                        startPlayback();
                    }
                }catch(IllegalStateException ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        else
        {
            startPending = true;
        }
    }

    @Override
    public void stop()
    {
        stopped = true;
        stopProgressTimer();

        // Fades out when the player is not streamed, no fade is running and crossfade is nonzero.
        // Otherwise it is released at once, so stopping during a fade-in releases immediately.
        if (!streamed && fadeTask == null && com.sysatra.lithiumplayer.ThemedSettings.getInstance().getCrossfadeDuration()!=0)
        {
            fadeTask = new VolumeFadeTimer(this, com.sysatra.lithiumplayer.ThemedSettings.getInstance().getCrossfadeDuration(), fadeInterval, false);
            fadeTask.start();
        }
        else
        {
            releasePlayer();
        }
    }
}
