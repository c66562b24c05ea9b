/*
 * Drives the large home-screen widget. The "com.sysatra.lithiumplayerlite.brdcst.newtrack"
 * broadcast rebuilds every instance through onUpdate. The
 * "com.sysatra.lithiumplayerlite.brdcst.plbckstatchgd" broadcast only swaps the play/pause icon.
 * Any other broadcast goes to AppWidgetProvider. onUpdate reads the current track from
 * PlaybackQueue and builds one RemoteViews per widget id, holding album art, artist, title,
 * buttons bound to service actions and a list fed by PlaylistWidgetService. The playing state is
 * read from LithiumMusicService.isPlaying each time views are built.
 */
package com.sysatra.lithiumplayer.ui.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import com.sysatra.lithiumplayer.activities.PagerActivity;
import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.services.LithiumMusicService;
import com.sysatra.lithiumplayer.services.PlaylistWidgetService;
import com.sysatra.lithiumplayer.util.DisplayUtils;
import com.sysatra.lithiumplayerlite.R;

public class WidgetProviderLarge extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null
                && "com.sysatra.lithiumplayerlite.brdcst.newtrack".equals(intent.getAction())) {
            AppWidgetManager wm = AppWidgetManager.getInstance(context);
            int[] ids = wm.getAppWidgetIds(new ComponentName(context, WidgetProviderLarge.class));
            // Reuses the full rebuild, so a new track refreshes art, text, bindings and list on
            // every large widget instance.
            onUpdate(context, AppWidgetManager.getInstance(context), ids);
        } else if (intent != null
                && "com.sysatra.lithiumplayerlite.brdcst.plbckstatchgd".equals(intent.getAction())) {
            AppWidgetManager wm = AppWidgetManager.getInstance(context);
            if (wm != null) {
                int[] ids = wm.getAppWidgetIds(new ComponentName(context, WidgetProviderLarge.class));
                // Only the button icon is set on this RemoteViews, and partiallyUpdateAppWidget
                // merges it into the existing views, leaving art, text and click bindings
                // unchanged.
                RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_large);
                view.setImageViewResource(R.id.imageButton2,
                        LithiumMusicService.isPlaying() ?
                                R.drawable.ic_pause :
                                R.drawable.ic_play);
                wm.partiallyUpdateAppWidget(ids, view);
            }
        } else {
            // Let the super handle it.
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] widgetIds) {
        // N is zero when no large widgets are placed; the loop is skipped but super.onUpdate still
        // runs.
        final int N = widgetIds.length;

        // A null current track means nothing is queued and selects the empty branch below for
        // every instance.
        Track current = PlaybackQueue.getInstance().getCurrent();

        RemoteViews views;

        // Request codes 0 to 3 here, and 4 for the list template, keep each PendingIntent
        // distinct. FLAG_CANCEL_CURRENT replaces any earlier matching one on each update.
        PendingIntent intent = PendingIntent.getActivity(
                context, 0, new Intent(context, PagerActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);

        Intent skipNextIntent = new Intent(context, LithiumMusicService.class);
        skipNextIntent.setAction("com.sysatra.lithiumplayerlite.SKIPNEXT");
        PendingIntent skipNextPendingIntent = PendingIntent.getService(context, 1, skipNextIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent skipPrevIntent = new Intent(context, LithiumMusicService.class);
        skipPrevIntent.setAction("com.sysatra.lithiumplayerlite.SKIPBACK");
        PendingIntent skipPrevPendingIntent = PendingIntent.getService(context, 2, skipPrevIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent playToggleIntent = new Intent(context, LithiumMusicService.class);
        playToggleIntent.setAction("com.sysatra.lithiumplayerlite.TOGGLE");
        PendingIntent playToggle = PendingIntent.getService(context, 3, playToggleIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        for (int i = 0; i < N; i++) {
            int appWidgetId = widgetIds[i];

            views = new RemoteViews(context.getPackageName(), R.layout.widget_large);
            if (current != null) {
                // Art is requested at half the getScreenSize value in both dimensions, since a
                // shift right by one halves it: 1080 gives 540. A null bitmap falls back to the
                // no_cover drawable.
                Bitmap albumArt = DisplayUtils.loadAlbumArt(
                        current.getAlbumId(),
                        DisplayUtils.getScreenSize(context) >> 1,
                        DisplayUtils.getScreenSize(context) >> 1).bitmap;

                if (albumArt != null) {
                    views.setImageViewBitmap(R.id.imageView1, albumArt);
                } else {
                    views.setImageViewResource(R.id.imageView1, R.drawable.no_cover);
                }

                views.setTextViewText(R.id.textView1, current.getArtist());
                views.setTextViewText(R.id.textView2, current.getDisplayName());

                views.setOnClickPendingIntent(R.id.imageView1, intent);
                views.setOnClickPendingIntent(R.id.textView1, intent);
                views.setOnClickPendingIntent(R.id.textView2, intent);
                views.setOnClickPendingIntent(R.id.imageButton1, skipPrevPendingIntent);
                views.setOnClickPendingIntent(R.id.imageButton2, playToggle);
                views.setOnClickPendingIntent(R.id.imageButton3, skipNextPendingIntent);

                views.setImageViewResource(R.id.imageButton2,
                        LithiumMusicService.isPlaying() ?
                                R.drawable.ic_pause :
                                R.drawable.ic_play);

                // Create a data intent for the RemoteViewsService adapter
                Intent remoteServiceIntent = new Intent(context, PlaylistWidgetService.class);
                remoteServiceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                // The intent's own URI form includes the widget id extra. Setting it as the data
                // makes intents for different widget ids unequal, so each instance gets its own
                // list adapter instead of sharing one.
                remoteServiceIntent.setData(Uri.parse(remoteServiceIntent.toUri(Intent.URI_INTENT_SCHEME)));

                // Below API 14 the setRemoteAdapter variant that takes the widget id is used; from
                // 14 on, the two-argument form is used.
                if (Build.VERSION.SDK_INT < 14) {
                    views.setRemoteAdapter(appWidgetId, R.id.listView1, remoteServiceIntent);
                } else {
                    views.setRemoteAdapter(R.id.listView1, remoteServiceIntent);
                }
                // empty_text is shown in place of the list while the adapter has no rows.
                views.setEmptyView(R.id.listView1, R.id.empty_text);

                Intent clickIntent = new Intent(context, LithiumMusicService.class);
                clickIntent.setAction("com.sysatra.lithiumplayerlite.SKIPTO");
                // The template sends a list click to the service with the SKIPTO action, merged
                // with any fill-in intent the clicked row supplies. FLAG_UPDATE_CURRENT keeps a
                // single PendingIntent and refreshes its extras.
                PendingIntent clickPendingIntent = PendingIntent.getService(context, 4, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setPendingIntentTemplate(R.id.listView1, clickPendingIntent);

            } else {
                // With no track, only the title text is set, and no click bindings or list adapter
                // are attached to this instance.
                views.setTextViewText(R.id.textView2, context.getString(R.string.widget_playlist_empty));
            }

            // Tells the list adapter to reload its rows before the views are pushed, so the list
            // matches the new track; this runs even when no track is set.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.listView1);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        super.onUpdate(context, appWidgetManager, widgetIds);
    }

}
