/*
 * Serves the rows of the large widget's list straight from the shared PlaybackQueue singleton. It
 * reads the queue's size, entries and current position on each call rather than keeping a copy.
 * The factory listens on the default shared preferences from onCreate until onDestroy. When the
 * queue's saved position or entry list changes, it tells every large widget instance to reload its
 * list view, so the host calls getCount and getViewAt again.
 */
package com.sysatra.lithiumplayer.services;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayer.ui.widgets.WidgetProviderLarge;
import com.sysatra.lithiumplayerlite.R;

/**
 * Supplies one row per playback queue entry to the large widget's list and asks it to reload when
 * the queue or its position changes.
 */
class PlaylistWidgetFactory implements SharedPreferences.OnSharedPreferenceChangeListener,
    RemoteViewsService.RemoteViewsFactory {

  /**
   * Application context, so the factory holds no reference to the service that created it; cleared
   * in onDestroy.
   */
  private Context appContext;

  public PlaylistWidgetFactory(Context service, Intent intent) {
    this.appContext = service.getApplicationContext();
  }

  @Override
  public int getCount() {
    return PlaybackQueue.getInstance().size();
  }

  @Override
  public long getItemId(int position) {
    // The row index doubles as the id, so an id follows the position, not the track.
    return position;
  }

  @Override
  public RemoteViews getLoadingView() {
    return null;
  }

  @Override
  public RemoteViews getViewAt(int position) {
    RemoteViews result =
        new RemoteViews(this.appContext.getPackageName(), R.layout.widget_playlist_item);
    // The queue can shrink between getCount and this call; a position past its end gets the bare
    // layout with no text and no click intent.
    if (position < PlaybackQueue.getInstance().size()) {
      Track track = (Track) PlaybackQueue.getInstance().get(position);
      result.setTextViewText(R.id.textView1, track.getDisplayName());
      result.setTextViewText(R.id.textView2, track.getArtist());
      // Only the row at the queue's current position shows the marker image.
      result.setViewVisibility(R.id.imageView1,
          position == PlaybackQueue.getPosition() ? View.VISIBLE : View.GONE);

      // The host merges this fill-in intent into the click template set for the list, adding the
      // row's queue index under EXTRA_PL_POSITION.
      Intent fillInIntent = new Intent();
      fillInIntent.putExtra(LithiumMusicService.EXTRA_PL_POSITION, position);
      result.setOnClickFillInIntent(R.id.widget_item, fillInIntent);
    }
    return result;
  }

  @Override
  public int getViewTypeCount() {
    return 1;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public void onCreate() {
    // The returned queue is discarded; the call is made only for its effect.
    PlaybackQueue.getInstance();
    MainApp.getDefaultPreferences().registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onDataSetChanged() {

  }

  @Override
  public void onDestroy() {
    this.appContext = null;
    MainApp.getDefaultPreferences().unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
    // A new position or a changed list of entries (saved by every queue edit) reloads the rows.
    if ("pref_key_playback_queue_position".equals(key)
        || "pref_key_playback_queue_entries".equals(key)) {
      AppWidgetManager widgetManager = AppWidgetManager.getInstance(this.appContext);
      int ids[] = widgetManager.getAppWidgetIds(new ComponentName(this.appContext,
          WidgetProviderLarge.class));
      widgetManager.notifyAppWidgetViewDataChanged(ids, R.id.listView1);
    }
  }
}
