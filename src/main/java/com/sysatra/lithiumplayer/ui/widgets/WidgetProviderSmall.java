/*
 * Drives the small home-screen widget and handles the same two broadcasts as the large one,
 * against the widget_small layout. In onUpdate, one RemoteViews is built and shared by every
 * instance because nothing in it depends on the widget id. Click bindings are attached whether or
 * not a track is queued. The art is quarter-size, the artist is prefixed with "- ", and there is
 * no playlist list. The playing state comes from LithiumMusicService.isPlaying when the views are
 * built.
 */
package com.sysatra.lithiumplayer.ui.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.sysatra.lithiumplayer.activities.PagerActivity;
import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.services.LithiumMusicService;
import com.sysatra.lithiumplayer.util.DisplayUtils;
import com.sysatra.lithiumplayerlite.R;

public class WidgetProviderSmall extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null
                && "com.sysatra.lithiumplayerlite.brdcst.newtrack".equals(intent.getAction())) {
            AppWidgetManager wm = AppWidgetManager.getInstance(context);
            int[] ids = wm.getAppWidgetIds(new ComponentName(context, WidgetProviderSmall.class));
            // Runs the full rebuild so every small widget instance shows the new track's art and
            // text.
            onUpdate(context, AppWidgetManager.getInstance(context), ids);
        } else if (intent != null
                && "com.sysatra.lithiumplayerlite.brdcst.plbckstatchgd".equals(intent.getAction())) {
            AppWidgetManager wm = AppWidgetManager.getInstance(context);
            if (wm != null) {
                int[] ids = wm.getAppWidgetIds(new ComponentName(context, WidgetProviderSmall.class));
                RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_small);
                view.setImageViewResource(R.id.imageButton2,
                        LithiumMusicService.isPlaying() ?
                                R.drawable.ic_pause :
                                R.drawable.ic_play);
                // The partial update merges only the play/pause icon into each instance's existing
                // views.
                wm.partiallyUpdateAppWidget(ids, view);
            }
        } else {
            // Let the super handle it.
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] widgetIds) {
        final int N = widgetIds.length;

        Track current = PlaybackQueue.getInstance().getCurrent();

        RemoteViews views;

        // Request codes 4 to 7 here keep these PendingIntents apart from one another. The activity
        // intent uses FLAG_UPDATE_CURRENT, while the button intents are cancelled and recreated on
        // each update.
        PendingIntent intent = PendingIntent.getActivity(
                context, 4, new Intent(context, PagerActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        Intent skipNextIntent = new Intent(context, LithiumMusicService.class);
        skipNextIntent.setAction("com.sysatra.lithiumplayerlite.SKIPNEXT");
        PendingIntent skipNextPendingIntent = PendingIntent.getService(context, 5, skipNextIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent skipPrevIntent = new Intent(context, LithiumMusicService.class);
        skipPrevIntent.setAction("com.sysatra.lithiumplayerlite.SKIPBACK");
        PendingIntent skipPrevPendingIntent = PendingIntent.getService(context, 6, skipPrevIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent playToggleIntent = new Intent(context, LithiumMusicService.class);
        playToggleIntent.setAction("com.sysatra.lithiumplayerlite.TOGGLE");
        PendingIntent playToggle = PendingIntent.getService(context, 7, playToggleIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Built once outside the loop, because every instance receives the same views.
        views = new RemoteViews(context.getPackageName(), R.layout.widget_small);

        // Bindings are set before the track check, so the buttons and opening PagerActivity still
        // work with an empty queue, unlike on the large widget.
        views.setOnClickPendingIntent(R.id.imageView1, intent);
        views.setOnClickPendingIntent(R.id.textView1, intent);
        views.setOnClickPendingIntent(R.id.textView2, intent);
        views.setOnClickPendingIntent(R.id.imageButton1, skipPrevPendingIntent);
        views.setOnClickPendingIntent(R.id.imageButton2, playToggle);
        views.setOnClickPendingIntent(R.id.imageButton3, skipNextPendingIntent);

        if (current != null) {
            // Shifting right by two quarters the getScreenSize value, so 1080 gives 270 per side;
            // a null bitmap falls back to no_cover.
            Bitmap albumArt = DisplayUtils.loadAlbumArt(
                    current.getAlbumId(),
                    DisplayUtils.getScreenSize(context) >> 2,
                    DisplayUtils.getScreenSize(context) >> 2).bitmap;

            if (albumArt != null) {
                views.setImageViewBitmap(R.id.imageView1, albumArt);
            } else {
                views.setImageViewResource(R.id.imageView1, R.drawable.no_cover);
            }

            // An artist of "Adele" is shown as "- Adele".
            views.setTextViewText(R.id.textView1, String.format("- %s", current.getArtist()));
            views.setTextViewText(R.id.textView2, current.getDisplayName());

            views.setImageViewResource(R.id.imageButton2,
                    LithiumMusicService.isPlaying() ?
                            R.drawable.ic_pause :
                            R.drawable.ic_play);
        } else {
            // With no track, the title shows the empty-playlist message, and the image and play
            // button keep whatever the layout defines.
            views.setTextViewText(R.id.textView2, context.getString(R.string.widget_playlist_empty));
        }


        for (int i = 0; i < N; i++) {
            int appWidgetId = widgetIds[i];
            // The same RemoteViews object is sent to each id.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }

        super.onUpdate(context, appWidgetManager, widgetIds);
    }
}
