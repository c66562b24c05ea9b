package com.sysatra.lithiumplayer.views;

import android.view.View;
import android.view.ViewGroup;

/**
 * Plain mutable record; every field is public and starts unset.
 */
class ViewRecord{
    /*
     * A view together with its parent, tag and selection flag.
     */
    public Object tag;
    public boolean selectable;
    public View view;
    public ViewGroup parent;
}
