/*
 * Notification contract the service drives: attach, refresh, setOngoing, then detach on destroy.
 */
package com.sysatra.lithiumplayer.services;

import android.content.Context;

public interface NotificationController {
    Object createView();
    void refresh();
    void attach(Context context);
    void setOngoing(boolean ongoing);
    void detach();
}
