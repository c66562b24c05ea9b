/*
 * Reacts to pager movement for AbstractPagerActivity by writing directly into its package-visible
 * fields. While the pager is dragged, it turns the scroll position into pagerOffset, moves the GL
 * background, slides and fades contentView, and retints the tabs. When a page is selected, it
 * closes any action mode and sets the navigator and toolbar for that page. When scrolling settles,
 * it refreshes the player controls, stores the page in preferences and updates which fragments
 * allow action mode. Screen width is read once, at construction.
 */
package com.sysatra.lithiumplayer.activities;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.sysatra.lithiumplayer.DeviceType;
import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.fragments.PlayerFragment;
import com.sysatra.lithiumplayer.util.DisplayUtils;
import com.sysatra.lithiumplayerlite.R;

class PagerPageChangeListener implements ViewPager.OnPageChangeListener {
    final AbstractPagerActivity activity;
    int screenWidth;

    PagerPageChangeListener(AbstractPagerActivity activity) {
        this.activity = activity;
        screenWidth = DisplayUtils.getScreenWidth(this.activity);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        final PlayerFragment playerFragment = (PlayerFragment) activity
                .getSupportFragmentManager().findFragmentById(R.id.playerFragment);

        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                activity.updateBottomBar();
                // On phones the player controls refresh only when settling on page 1. On large
                // tablets they always refresh, right swipes are blocked past page 0, and the tab
                // tint is recomputed from the doubled offset.
                if (DeviceType.PHONE.equals(MainApp.deviceType)) {
                    if (activity.pager.getCurrentItem() == 1
                            && playerFragment != null) {
                        playerFragment.refreshControls();
                    }
                } else if (DisplayUtils.isLargeScreen(activity)) {
                    if (playerFragment != null) {
                        playerFragment.refreshControls();
                    }
                    activity.pager.setDisallowSwipeRight(activity.pager
                            .getCurrentItem() > 0);
                    activity.updatePagerOffset(activity.pager
                            .getCurrentItem());
                    activity.updateTabColors(PagerActivity.pagerOffset);
                }
                // This stored page is what onCreate falls back on at the next launch when nothing
                // is playing.
                MainApp.getDefaultPreferences().edit()
                        .putInt("pref_key_last_tab", activity.pager.getCurrentItem())
                        .apply();
                activity.updateFragmentsVisibility(activity.pager
                        .getCurrentItem());
                activity.currentTab = activity.pager.getCurrentItem();
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                if (playerFragment != null) {
                    playerFragment.updateInterface();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        // Builds an absolute offset from the settled page. Dragging forward from page 0 with
        // positionOffset 0.3 gives 0.3; dragging back from page 1 reports position 0 with 0.7,
        // giving 1 - 0.3 = 0.7.
        float offset = activity.pager.getCurrentItem() + (activity.pager
                .getCurrentItem() == position ? positionOffset
                : -(1f - positionOffset));
        offset = Math.abs(offset);
        activity.updatePagerOffset(offset);
        if (activity.backgroundView != null) {
            activity.backgroundView.setPagerPosition(PagerActivity.pagerOffset);
        }
        if (activity.tabletLayout) {
            float r;
            // In the two-pane layout contentView slides by half the screen width and fades, e.g.
            // offset 0.5 on a 1200 px screen gives translation -300 and alpha 0.5; past 1 it moves
            // back, and offset 2 gives r 0 and full alpha.
            if (PagerActivity.pagerOffset <= 1f) {
                r = PagerActivity.pagerOffset;
                activity.contentView.setTranslationX(-r * (screenWidth >> 1));
            } else {
                r = 1f - (PagerActivity.pagerOffset - 1f);
                activity.contentView.setTranslationX(r * (screenWidth >> 1));
            }
            activity.contentView.setAlpha(1f - r);
        } else {
            float r;
            // On phones it slides by twice the screen width, e.g. offset 0.5 at 1080 px moves it
            // -1080 px; offset 1 gives alpha 0, hiding it on the player page.
            if (PagerActivity.pagerOffset <= 1f) {
                r = PagerActivity.pagerOffset;
                activity.contentView.setTranslationX(-r * (screenWidth << 1));
            } else {
                r = 1f - (PagerActivity.pagerOffset - 1f);
                activity.contentView.setTranslationX(r * (screenWidth << 1));
            }
            activity.contentView.setAlpha(1f - r);
        }
        activity.updateTabColors(PagerActivity.pagerOffset);
    }

    @Override
    public void onPageSelected(int position) {
        final PlayerFragment playerFragment = (PlayerFragment) activity
                .getSupportFragmentManager().findFragmentById(R.id.playerFragment);

        // Any open action mode ends on a page change, with the tag set false as in onBackPressed.
        if (activity.actionMode != null) {
            activity.actionMode.setTag(false);
            activity.actionMode.finish();
            activity.actionMode = null;
            activity.pagerIndicator.setVisibility(View.VISIBLE);
        }
        switch (position) {
            case 0:
                if (playerFragment != null) {
                    playerFragment.updateInterface();
                }
                if (activity.navigator != null) {
                    activity.navigator.setVisibility(View.VISIBLE);
                }
                activity.showToolbar();
                break;
            case 1:
                if (playerFragment != null) {
                    playerFragment.refreshControls();
                }
                if (activity.navigator != null) {
                    activity.navigator.setVisibility(View.GONE);
                }
                if (DeviceType.PHONE.equals(MainApp.deviceType)) {
                    activity.getSupportActionBar().setTitle("");
                    activity.getSupportActionBar().setSubtitle("");
                }
                break;
            default:
                if (playerFragment != null) {
                    playerFragment.updateInterface();
                }
                if (activity.navigator != null) {
                    activity.navigator.setVisibility(View.GONE);
                }
                // In the two-pane layout page 2 is not kept: the pager jumps back to page 1
                // without animation.
                if (activity.tabletLayout) {
                    activity.pager.setCurrentItem(1, false);
                }
                activity.showToolbar();
                break;
        }
        // Stores the position as a whole offset, which is doubled in the two-pane layout.
        activity.updatePagerOffset(position);
        activity.invalidateOptionsMenu();
    }
}
