/*
 * Builds the playback notification on a worker thread from the first Track passed, then, back on
 * the main thread, puts the service in the foreground with it. It enables the visualizer and marks
 * the notification controller ongoing. The service's showNotification runs it, so every start of
 * foreground playback goes through this async build. At least one Track must be passed.
 */
package com.sysatra.lithiumplayer.services;

import android.app.Notification;
import android.os.AsyncTask;

import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.equalizer.VisualizerManager;

class ForegroundNotificationTask extends AsyncTask<Track, Integer, Notification> {
    final LithiumMusicService service;
    final int notificationId;

    ForegroundNotificationTask(LithiumMusicService service, int notificationId) {
        this.service = service;
        this.notificationId = notificationId;
    }

    protected Notification buildNotificationInBackground(Track ... params) {
        return service.buildNotification(params[0]);
    }

    protected void startForegroundNotification(Notification result) {
        super.onPostExecute(result);
        service.startForeground(notificationId, result);
        VisualizerManager.enableVisualizer();
        service.notificationController.setOngoing(true);
    }

    @Override
    protected Notification doInBackground(Track[] params) {
        return buildNotificationInBackground(params);
    }

    @Override
    protected void onPostExecute(Notification result) {
        startForegroundNotification(result);
    }
}
