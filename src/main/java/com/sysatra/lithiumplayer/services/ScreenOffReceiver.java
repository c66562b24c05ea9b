package com.sysatra.lithiumplayer.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sysatra.lithiumplayer.ThemedSettings;
import com.sysatra.lithiumplayer.activities.PagerActivity;

/**
 * Sends the player activity to the front when the screen turns off during playback, if the
 * overrideLock setting is on.
 */
class ScreenOffReceiver extends BroadcastReceiver {

  final LithiumMusicService service;

  ScreenOffReceiver(LithiumMusicService service) {
    this.service = service;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // All four conditions must hold; any other broadcast action is ignored even while playing.
    if (!LithiumMusicService.paused && LithiumMusicService.playing
        && ThemedSettings.getInstance().overrideLock
        && Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
      Intent screenOffIntent = new Intent(this.service, PagerActivity.class);
      // NEW_TASK is required because the start comes from a service context; REORDER_TO_FRONT
      // reuses an existing instance instead of stacking a new one.
      screenOffIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
          | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      this.service.startActivity(screenOffIntent);
    }
  }

}
