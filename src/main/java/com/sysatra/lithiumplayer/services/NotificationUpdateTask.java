/*
 * Rebuilds the playback notification on a worker thread from the first Track passed and reposts it
 * under the service's fixed id without entering the foreground. The service runs it after a pause
 * that kept the notification posted, so the controls shown match the paused state.
 */
package com.sysatra.lithiumplayer.services;

import android.app.Notification;
import android.os.AsyncTask;

import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.util.AndroidUtil;

class NotificationUpdateTask extends AsyncTask<Track, Integer, Notification> {
    final LithiumMusicService service;

    NotificationUpdateTask(LithiumMusicService service) {
        this.service = service;
    }

    protected Notification loadNotification(Track ... params) {
        return service.buildNotification(params[0]);
    }

    protected void showUpdatedNotification(Notification result) {
        super.onPostExecute(result);
        AndroidUtil.showNotification(service, 6661980, result);
    }

    @Override
    protected Notification doInBackground(Track[] params) {
        return loadNotification(params);
    }

    @Override
    protected void onPostExecute(Notification result) {
        showUpdatedNotification(result);
    }
}
