/*
 * Plain holder pairing an image resource id with the click listener that BottomBarFragment puts on
 * the inflated button.
 */
package com.sysatra.lithiumplayer.ui.bottombar;

import android.view.View;

public class BottomBarButton {
    public int iconRes;
    public View.OnClickListener clickListener;

    public BottomBarButton(int iconRes, View.OnClickListener clickListener) {
        this.iconRes = iconRes;
        this.clickListener = clickListener;
    }
}
