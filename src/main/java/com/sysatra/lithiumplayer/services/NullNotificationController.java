/*
 * Implements NotificationController with empty methods, and createView returns null, so callers
 * must accept a null view.
 */
package com.sysatra.lithiumplayer.services;

import android.content.Context;

public class NullNotificationController implements NotificationController {

  @Override
  public void attach(Context service) {
  }

  @Override
  public void detach() {
  }

  @Override
  public void refresh() {
  }

  @Override
  public Object createView() {
    return null;
  }

  @Override
  public void setOngoing(boolean ongoing) {

  }

}
