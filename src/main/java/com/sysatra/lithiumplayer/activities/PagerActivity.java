package com.sysatra.lithiumplayer.activities;

import com.sysatra.lithiumplayerlite.R;

/**
 * The main screen: library, player and queue pages. Started by the launcher, the notification,
 * the widgets and the screen-off receiver.
 */
public class PagerActivity extends AbstractPagerActivity {

    /**
     * Intent extra with the page to open (0 library, 1 player, 2 queue).
     */
    public static final String EXTRA_PAGE = pageKey;

    /**
     * While true, the playlist lists enable only the playlists a track can be added to.
     */
    public static boolean playlistPickMode = false;

    /**
     * The toolbar frame slides and fades out while the pager moves to the player page.
     */
    @Override
    protected void onPagerReady() {
        // Called once the pager exists. This must be R.id.topFrame, the same frame that
        // BaseFragmentActivity pads and slides.
        contentView = findViewById(R.id.topFrame);
    }
}
