/*
 * Gives the widget framework a PlaylistWidgetFactory, built from the application context and the
 * binding intent, to supply list rows.
 */
package com.sysatra.lithiumplayer.services;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class PlaylistWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new PlaylistWidgetFactory(getApplicationContext(), intent);
    }
}
