/*
 * Builds the playback notification: a media-style notification with previous, play/pause and next
 * actions on Lollipop and later, and a remote-views layout bound to a track. Both use the same
 * four pending intents, each with its own request code and FLAG_CANCEL_CURRENT: 1 opens the pager
 * activity, and 2, 3 and 4 send the toggle, skip-next and skip-back actions to the music service.
 * Below Lollipop buildNotification returns null, so callers must handle that.
 */
package com.sysatra.lithiumplayer.views;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.session.MediaSession;
import android.os.Build;
import android.widget.RemoteViews;

import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.activities.PagerActivity;
import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.services.LithiumMusicService;
import com.sysatra.lithiumplayer.services.NotificationController;
import com.sysatra.lithiumplayer.util.BitmapHolder;
import com.sysatra.lithiumplayer.util.DisplayUtils;
import com.sysatra.lithiumplayerlite.R;

public class CustomNotificationView extends RemoteViews {

    public CustomNotificationView() {
        // Inflates the notification layout from this app's package; bindTrack fills it in.
        super(MainApp.getInstance().getPackageName(), R.layout.notification);
    }

    /**
     * Needs a non-null track and controller; the controller's view is used as a media session when
     * it is present.
     */
    public static Notification buildNotification(Context context, Track track, NotificationController controller) {

        Notification notification = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Notification.Builder lpNotificationBuilder = new Notification.Builder(context);
            lpNotificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
            lpNotificationBuilder.setSmallIcon(R.drawable.ic_notification_icon);

            // FLAG_CANCEL_CURRENT cancels a matching existing pending intent and makes a new one,
            // so an older notification's copy stops working.
            PendingIntent prevPendingIntent = PendingIntent.getService(MainApp.getInstance(), 4, createSkipPrevIntent(), PendingIntent.FLAG_CANCEL_CURRENT);
            PendingIntent pausePendingIntent = PendingIntent.getService(MainApp.getInstance(), 2, createToggleIntent(), PendingIntent.FLAG_CANCEL_CURRENT);
            PendingIntent nextPendingIntent = PendingIntent.getService(MainApp.getInstance(), 3, createSkipNextIntent(), PendingIntent.FLAG_CANCEL_CURRENT);
            PendingIntent appPendingIntent = PendingIntent.getActivity(MainApp.getInstance(), 1, createPagerIntent(), PendingIntent.FLAG_CANCEL_CURRENT);


            lpNotificationBuilder.addAction(R.drawable.ic_previous, "Previous", prevPendingIntent);
            // The icon reflects the playing state at build time; it does not change by itself, so
            // a new notification is needed after playback toggles.
            lpNotificationBuilder.addAction(LithiumMusicService.isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play, "Pause", pausePendingIntent);
            lpNotificationBuilder.addAction(R.drawable.ic_next, "Next", nextPendingIntent);
            // Index 1 is the play/pause action, the second one added, so the compact view shows
            // only that button.
            Notification.MediaStyle style = new Notification.MediaStyle().setShowActionsInCompactView(1);
            // A non-null result must be a MediaSession or the cast throws; its token links the
            // notification to that session.
            if (controller.createView() != null) {
                style.setMediaSession(((MediaSession) controller.createView()).getSessionToken());

            }
            // Artwork is loaded scaled to 256 by 256 from the track's album id.
            BitmapHolder artwork = DisplayUtils.loadScaledArtwork(track.getAlbumId(), 256, 256);

            // Fallback order: the loaded artwork, then the stream cover for online tracks, then
            // the launcher icon.
            Bitmap largeIcon = artwork != null && artwork.bitmap != null ? artwork.bitmap :
                    track.isOnline() ? BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_cover_stream) :
                            BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

            lpNotificationBuilder.setStyle(style);
            lpNotificationBuilder.setContentTitle(track.getDisplayName()).setContentText(track.getArtist());
            lpNotificationBuilder.setContentIntent(appPendingIntent);
            lpNotificationBuilder.setUsesChronometer(false);
            lpNotificationBuilder.setLargeIcon(largeIcon);


            notification = lpNotificationBuilder.build();


        }
        return notification;
    }

    private static Intent createPagerIntent() {
        Intent launchIntent = new Intent(MainApp.getInstance(), PagerActivity.class);
        // Opens the pager at page index 1 through EXTRA_PAGE.
        launchIntent.putExtra(PagerActivity.EXTRA_PAGE, 1);
        return launchIntent;
    }

    private static Intent createToggleIntent() {
        // The three service intents target the same service, so the action string is the only
        // thing that tells the commands apart.
        Intent toggleIntent = new Intent(MainApp.getInstance(), LithiumMusicService.class);
        toggleIntent.setAction("com.sysatra.lithiumplayerlite.TOGGLE_NOTIFICTN");
        return toggleIntent;
    }

    private static Intent createSkipNextIntent() {
        Intent skipNextIntent = new Intent(MainApp.getInstance(), LithiumMusicService.class);
        skipNextIntent.setAction("com.sysatra.lithiumplayerlite.SKIPNEXT");
        return skipNextIntent;
    }

    private static Intent createSkipPrevIntent() {
        Intent skipPrevIntent = new Intent(MainApp.getInstance(), LithiumMusicService.class);
        skipPrevIntent.setAction("com.sysatra.lithiumplayerlite.SKIPBACK");
        return skipPrevIntent;
    }


    /**
     * Fills the layout's text, artwork and play button and wires the same intents as
     * buildNotification, returning this for chaining. Artwork is loaded at 128 by 128, and the
     * play icon reflects the state at bind time.
     */
    public CustomNotificationView bindTrack(Track track) {
        super.setTextViewText(R.id.textView1, track.getDisplayName());
        super.setTextViewText(R.id.textView2, track.getArtist());
        super.setImageViewBitmap(R.id.imageViewIconLarge, DisplayUtils.loadScaledArtwork(track.getAlbumId(), 128, 128).bitmap);
        super.setImageViewResource(R.id.imageButtonPlay, LithiumMusicService.isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play);
        // The artwork and the text box both open the pager and share request code 1.
        super.setOnClickPendingIntent(R.id.imageViewIconLarge, PendingIntent.getActivity(MainApp.getInstance(), 1, createPagerIntent(), PendingIntent.FLAG_CANCEL_CURRENT));
        super.setOnClickPendingIntent(R.id.textBox, PendingIntent.getActivity(MainApp.getInstance(), 1, createPagerIntent(), PendingIntent.FLAG_CANCEL_CURRENT));
        super.setOnClickPendingIntent(R.id.imageButtonPlay, PendingIntent.getService(MainApp.getInstance(), 2, createToggleIntent(), PendingIntent.FLAG_CANCEL_CURRENT));
        super.setOnClickPendingIntent(R.id.imageButtonNext, PendingIntent.getService(MainApp.getInstance(), 3, createSkipNextIntent(), PendingIntent.FLAG_CANCEL_CURRENT));
        super.setOnClickPendingIntent(R.id.imageButtonPrev, PendingIntent.getService(MainApp.getInstance(), 4, createSkipPrevIntent(), PendingIntent.FLAG_CANCEL_CURRENT));
        return this;
    }
}
