/*
 * Checks what the service's RemoteControlClient holds after each playback change: the media-button
 * intent it registers, its metadata and its playback state. The helpers at the bottom read private
 * fields by reflection: the service's wrapper field, then the client's metadata and session
 * playback state. Renaming any of those fields breaks them. Changes are driven by the service's
 * static send methods followed by rig.deliver(), and once by a UriLoadTask whose completion the
 * test polls.
 */
package com.sysatra.lithiumplayer.ui.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.RemoteControlClient;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.AsyncTask;

import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.playback.MediaStoreQueries;
import com.sysatra.lithiumplayer.playback.UriLoadTask;
import com.sysatra.lithiumplayer.services.LithiumMusicService;
import com.sysatra.lithiumplayer.services.RemoteControlRig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The lock screen shows what the service's RemoteControlClient hands to its media session: the
 * metadata and the playback state.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {

    private final RemoteControlRig rig = new RemoteControlRig();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        rig.finish();
    }

    @Test
    public void lockScreenGetsTheTrackAndThePlayStateOnEachChange() throws InterruptedException {
        // Index 1 is the track rig.play(1) starts; its album gets a 64 by 64 cover before playback
        // so the metadata can carry artwork.
        Track harbourRoad = RemoteControlRig.tracks().get(1);
        MediaStoreQueries.saveAlbumArt(app, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888), harbourRoad.getAlbumId());
        rig.play(1);

        RemoteControlClient client = client();
        assertNotNull("registered with the audio manager", client.getMediaSession());
        // The client's pending intent must wrap an ACTION_MEDIA_BUTTON intent aimed at
        // MusicIntentReceiver, so lock-screen buttons reach the same receiver as hardware keys.
        Intent keys = shadowOf(client.getRcMediaIntent()).getSavedIntent();
        assertEquals(Intent.ACTION_MEDIA_BUTTON, keys.getAction());
        assertEquals(MusicIntentReceiver.class.getName(), keys.getComponent().getClassName());
        MediaMetadata metadata = metadata(client);
        assertEquals("Harbour Road", metadata.getString(MediaMetadata.METADATA_KEY_TITLE));
        assertEquals("The Quiet Hours", metadata.getString(MediaMetadata.METADATA_KEY_ARTIST));
        assertEquals(harbourRoad.getAlbum(), metadata.getString(MediaMetadata.METADATA_KEY_ALBUM));
        // The duration is compared with a tolerance of 50 milliseconds rather than exactly.
        assertEquals(harbourRoad.getDuration(), metadata.getLong(MediaMetadata.METADATA_KEY_DURATION), 50);
        assertNotNull(metadata.getBitmap(MediaMetadata.METADATA_KEY_ART));
        assertEquals(PlaybackState.STATE_PLAYING, state(client));

        // Each command is followed by rig.deliver() before the client's state is read.
        LithiumMusicService.sendToggle();
        rig.deliver();
        assertEquals(PlaybackState.STATE_PAUSED, state(client));

        // The next track's album has no saved cover, so the art bitmap must be null, and skipping
        // while paused keeps the paused state.
        LithiumMusicService.sendSkipNext();
        rig.deliver();
        metadata = metadata(client);
        assertEquals("Night Train", metadata.getString(MediaMetadata.METADATA_KEY_TITLE));
        assertNull(metadata.getBitmap(MediaMetadata.METADATA_KEY_ART));
        assertEquals(PlaybackState.STATE_PAUSED, state(client));

        LithiumMusicService.sendToggle();
        rig.deliver();
        assertEquals(PlaybackState.STATE_PLAYING, state(client));

        // a stream opened from a browser while paused
        LithiumMusicService.sendToggle();
        // Pauses first, so the stream has to switch the state back to playing on its own.
        rig.deliver();
        String url = "http://radio.example.net/live.mp3";
        // Registers the stream address with the shadow media player, with a duration of 3,600,000
        // ms (one hour) and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // AsyncTask.execute runs the load in the background rather than on the calling thread.
        AsyncTask<?, ?, ?> open = new UriLoadTask(app, 0).execute(Uri.parse(url));
        // Polls up to 500 times, 10 ms apart (about 5 seconds), idling the main looper each round
        // so the task's main-thread finishing step can run, and stops once the task reports
        // FINISHED.
        for (int i = 0; i < 500 && open.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        rig.deliver();
        // The title shown for the stream is expected to be its address itself.
        assertEquals(url, metadata(client).getString(MediaMetadata.METADATA_KEY_TITLE));
        assertEquals(PlaybackState.STATE_PLAYING, state(client));
    }

    private RemoteControlClient client() {
        // Reads the service's private remoteControlClient field and unwraps the platform client
        // from it.
        RemoteControlClientWrapper wrapper = ReflectionHelpers.getField(rig.service(), "remoteControlClient");
        return (RemoteControlClient) wrapper.getRemoteControlClientObject();
    }

    private static MediaMetadata metadata(RemoteControlClient client) {
        // Reads the client's private mMediaMetadata field, the metadata last handed to its
        // session.
        return ReflectionHelpers.getField(client, "mMediaMetadata");
    }

    private static int state(RemoteControlClient client) {
        // Reads the private session playback state and returns its state constant, such as
        // STATE_PLAYING.
        return ReflectionHelpers.<PlaybackState>getField(client, "mSessionPlaybackState").getState();
    }
}
