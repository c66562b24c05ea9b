/*
 * Hosts a three-page swipe pager, with the library on page 0, the player on 1 and the play queue
 * on 2, and keeps the tab buttons, toolbar, library navigator, action mode and GL background in
 * step with it. onCreate detects phone or tablet, picks the start page from playback state, saved
 * state, preferences and the intent, and stores it in the static pagerOffset. onResume then builds
 * the pager from that value, so pager stays null until the first onResume. Page movement comes
 * back through PagerPageChangeListener, which calls updatePagerOffset, updateTabColors and
 * updateFragmentsVisibility here. On large tablets a two-pane mode applies: offsets are doubled,
 * the player tab button is removed and the player fragment stays active next to the others.
 */
package com.sysatra.lithiumplayer.activities;

import android.app.Activity;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.sysatra.lithiumplayer.DeviceType;
import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.ThemedSettings;
import com.sysatra.lithiumplayer.group.PreservedFragment;
import com.sysatra.lithiumplayer.equalizer.VisualizerManager;
import com.sysatra.lithiumplayer.fragments.BasePlayListFragment;
import com.sysatra.lithiumplayer.fragments.LibraryFragment;
import com.sysatra.lithiumplayer.fragments.PlayerFragment;
import com.sysatra.lithiumplayer.library.AlbumsFragment;
import com.sysatra.lithiumplayer.library.LibraryListFragment;
import com.sysatra.lithiumplayer.services.LithiumMusicService;
import com.sysatra.lithiumplayer.ui.bottombar.BottomBarFragment;
import com.sysatra.lithiumplayer.ui.dialogs.EditAlbumDialog;
import com.sysatra.lithiumplayer.util.DisplayUtils;
import com.sysatra.lithiumplayer.util.GestureManager;
import com.sysatra.lithiumplayer.util.GestureType;
import com.sysatra.lithiumplayer.views.CustomViewPager;
import com.sysatra.lithiumplayer.views.PlayerInterface;
import com.sysatra.lithiumplayer.views.TabletAwarePagerAdapter;
import com.sysatra.lithiumplayer.views.background.GLBackgroundView;
import com.sysatra.lithiumplayer.views.librarynavigators.LibraryCategory;
import com.sysatra.lithiumplayer.views.librarynavigators.LibraryCategoryListener;
import com.sysatra.lithiumplayer.views.librarynavigators.LibraryNavigator;
import com.sysatra.lithiumplayerlite.R;

/**
 * Listens to its own gesture overlay, its three tab buttons and the library navigator; a subclass
 * must supply onPagerReady.
 */
public abstract class AbstractPagerActivity extends BaseMenuActivity implements
        GestureOverlayView.OnGesturePerformedListener, View.OnClickListener, LibraryCategoryListener {

    /**
     * Key for the page index, used as a saved-state key and also as an intent extra read by
     * onCreate and onNewIntent.
     */
    public static final String pageKey = PagerActivity.class.getSimpleName()
            + ".key_page";
    /**
     * Saved-state key for the selected library category, written in onSaveInstanceState and read
     * back in onCreate.
     */
    public static final String categoryKey = PagerActivity.class
            .getSimpleName() + ".key_category";
    /**
     * Static, so every instance shares it. It holds the pager position as a float (0 library, 1
     * player, 2 queue, fractions while swiping); in the two-pane layout it is doubled and capped
     * at 2. onCreate also stores the start page here before the pager exists.
     */
    public static float pagerOffset = 0f;
    /**
     * True between startSupportActionMode and onActionModeEnded; onCreate and onDestroy reset it.
     */
    public static boolean inActionMode;
    GLBackgroundView backgroundView;
    CustomViewPager pager = null;
    ActionMode actionMode;
    /**
     * Last settled page, set by initPager and by the page listener when scrolling goes idle.
     */
    int currentTab;
    /**
     * True only for a tablet with a large screen; set in detectDeviceType and used to choose the
     * two-pane behaviour.
     */
    boolean tabletLayout;
    View pagerIndicator;
    GestureOverlayView gestureOverlay;
    LibraryNavigator navigator;
    ImageButton libraryTabButton;
    ImageButton playerTabButton;
    ImageButton playlistTabButton;
    private View optionalView;
    /**
     * Slides and fades with the pager: shown on the library and queue pages, hidden on the player.
     */
    View contentView;
    private TabletAwarePagerAdapter pagerAdapter;
    /**
     * Last library category chosen while on page 0; saved and restored across recreation, NOTHING
     * when none was chosen.
     */
    private LibraryCategory category = LibraryCategory.NOTHING;

    /**
     * Does nothing until initPager has set pager. In the two-pane layout a raw offset of 0.6
     * becomes 1.2, and 1 or more becomes 2, so the player page counts as the far end; on phones
     * the offset is stored unchanged.
     */
    void updatePagerOffset(final float offset) {
        if (pager != null) {
            if (tabletLayout) {
                pagerOffset = Math.min(offset * 2, 2f);
            } else {
                pagerOffset = offset;
            }
        }
    }

    /**
     * Called once, from onResume, with the start page. Fragment action-mode state is set first for
     * startTab and again for the page the pager actually lands on, which can differ on large
     * tablets.
     */
    private void initPager(final int startTab) {
        updateFragmentsVisibility(startTab);
        currentTab = startTab;

        pager = (CustomViewPager) findViewById(R.id.pager);
        pager.setVisibility(View.VISIBLE);
        // Descendants may take focus only while the adapter attaches; afterwards the pager blocks
        // focus from reaching its pages.
        pager.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        pagerAdapter = new LibraryPagerAdapter(this, getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Keeps up to three pages on either side alive, so with three pages no fragment is dropped
        // while swiping.
        pager.setOffscreenPageLimit(3);
        pager.setOnPageChangeListener(new PagerPageChangeListener(this));

        libraryTabButton = (ImageButton) findViewById(R.id.tabLibrary);
        playerTabButton = (ImageButton) findViewById(R.id.tabPlayer);
        playlistTabButton = (ImageButton) findViewById(R.id.tabPlaylist);

        libraryTabButton.setOnClickListener(this);
        playerTabButton.setOnClickListener(this);
        playlistTabButton.setOnClickListener(this);

        int lastTabNumber = startTab;
        // On a large tablet the start page is capped at 1, e.g. startTab 2 gives lastTabNumber 1,
        // and right swipes are then blocked.
        if (DeviceType.TABLET.equals(MainApp.deviceType)) {
            if (DisplayUtils.isLargeScreen(this)) {
                lastTabNumber = Math.min(startTab, 1);
                pager.setDisallowSwipeRight(lastTabNumber > 0);
            }
        }

        pager.setCurrentItem(lastTabNumber);
        // Swiping right is blocked on any page past the first in the two-pane layout, where no
        // page is left to bring in.
        pager.setDisallowSwipeRight(tabletLayout && pager.getCurrentItem() > 0);
        updateFragmentsVisibility(pager.getCurrentItem());

        // The navigator is shown only when starting on the library page.
        navigator.setVisibility(startTab != 0 ? View.GONE : View.VISIBLE);
    }


    /**
     * On phones and small tablets, half the offset sets each button's tint. Offset 0 gives the
     * library alpha 64 and the others 0; offset 1 gives the player 32; offset 1.5 gives the player
     * 16 and the queue 16; offset 2 gives the queue 32. On large tablets only the end values 0 and
     * 2 repaint, tinting the library (alpha 64) or the queue (alpha 32); any other offset leaves
     * the colours as they were.
     */
    void updateTabColors(final float offset) {
        if (!DeviceType.TABLET.equals(MainApp.deviceType) || !DisplayUtils.isLargeScreen(this)) {
            float transp = offset / 2f;
            float a_player;
            float a_library;
            float a_playlist;

            a_player = Math.max(0, transp > .5f ? 1f - transp : transp);
            a_library = Math.max(0, .5f - transp);
            a_playlist = Math.max(0, transp - .5f);

            if (playerTabButton.getVisibility() == View.VISIBLE) {
                playerTabButton.setBackgroundColor(Color.argb((int) (a_player * 64), 255, 255, 255));
            } else {
                // With the player button hidden, the queue tint follows the player curve over the
                // first half of the range.
                if (transp <= 1f) {
                    a_playlist = a_player;
                }
            }
            libraryTabButton.setBackgroundColor(Color.argb((int) (a_library * 128), 255, 64, 64));
            playlistTabButton.setBackgroundColor(Color.argb((int) (a_playlist * 64), 255, 255, 255));
        } else {
            if (offset == 0f) {
                float a_library = .5f;
                float a_playlist = 0f;
                libraryTabButton.setBackgroundColor(Color.argb((int) (a_library * 128), 255, 64, 64));
                playlistTabButton.setBackgroundColor(Color.argb((int) (a_playlist * 64), 255, 255, 255));
            } else {
                if (offset == 2f) {
                    float a_library = 0f;
                    float a_playlist = .5f;
                    Math.max(0, offset);
                    libraryTabButton.setBackgroundColor(Color.argb((int) (a_library * 128), 255, 64, 64));
                    playlistTabButton.setBackgroundColor(Color.argb((int) (a_playlist * 64), 255, 255, 255));
                }
            }
        }
    }

    /**
     * Calls enableActionMode or disableActionMode on each of the three fragments by layout id. A missing
     * fragment is skipped.
     */
    void updateFragmentsVisibility(final int currentTab) {
        // On a large tablet, currentTab 0 enables the library and the player and disables the
        // queue, while currentTab 1 or 2 enables all three. Elsewhere only the fragment at
        // currentTab is enabled.
        int resId = 0;
        for (int n = 0; n < 3; n++) {
            switch (n) {
                case 0:
                    resId = R.id.libraryFragment;
                    break;
                case 1:
                    resId = R.id.playerFragment;
                    break;
                case 2:
                    resId = R.id.playlistFragment;
                    break;
                default:
                    break;
            }
            final PreservedFragment preservedFragment = (PreservedFragment) getSupportFragmentManager()
                    .findFragmentById(resId);
            if (preservedFragment != null) {
                if (currentTab == n) {
                    preservedFragment.enableActionMode();
                } else {
                    if (DeviceType.TABLET.equals(MainApp.deviceType)
                            && DisplayUtils.isLargeScreen(this)) {
                        // on large tablets the player stays visible beside the other pages
                        if (n == 1 || currentTab > 0) {
                            preservedFragment.enableActionMode();
                        } else {
                            preservedFragment.disableActionMode();
                        }
                    } else {
                        preservedFragment.disableActionMode();
                    }
                }
            }
        }
    }

    /**
     * The first run decides phone or tablet by whether the inflated launcher layout contains
     * R.id.identifier. Later activities reuse the cached MainApp.deviceType.
     */
    private void detectDeviceType() {
        if (DeviceType.UNDEF.equals(MainApp.deviceType)) {
            final LayoutInflater inflater = LayoutInflater.from(this);
            final View preView = inflater.inflate(R.layout.activity_launcher,
                    null);
            if (preView.findViewById(R.id.identifier) == null) {
                MainApp.deviceType = DeviceType.PHONE;
            } else {
                MainApp.deviceType = DeviceType.TABLET;
            }
        }
        // tabletLayout also needs a large screen; a few checks elsewhere, such as selectTab, test
        // only deviceType.
        tabletLayout = MainApp.deviceType == DeviceType.TABLET
                && DisplayUtils.isLargeScreen(getApplicationContext());
        LithiumMusicService.sendStartup();
    }

    final void updateBottomBar() {
        final BottomBarFragment bottomBarFragment = (BottomBarFragment) getSupportFragmentManager()
                .findFragmentById(R.id.bottomBar);
        // Skipped until initPager has run, so the call from onCreate does nothing; the refresh
        // comes once scrolling first settles.
        if (bottomBarFragment != null && pager != null) {
            bottomBarFragment.refresh();
        }
    }

    /**
     * Undoes what startSupportActionMode set up: the bottom bar, the indicator, the navigator and
     * the MainApp.actionModeActive flag.
     */
    @Override
    public void onActionModeEnded() {
        // Cleared first, so onBackPressed and onStop no longer try to finish a mode that has
        // already ended.
        actionMode = null;
        final BottomBarFragment bottomBarFragment = (BottomBarFragment) getSupportFragmentManager()
                .findFragmentById(R.id.bottomBar);
        if (bottomBarFragment != null) {
            bottomBarFragment.hide();
        }
        inActionMode = false;
        pagerIndicator.setVisibility(View.VISIBLE);
        pagerIndicator.setEnabled(true);
        MainApp.actionModeActive = false;
        if (navigator != null) {
            navigator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateTabIcon(int what) {
        // The same codes appear in onLibraryCategorySelected's calls to showLibraryTab; 41759,
        // sent for FOLDERS, has no case here, so the icon stays unchanged. Before initPager the
        // button is null and nothing changes.
        switch (what) {
            case 62933:
                if (libraryTabButton != null) {
                    libraryTabButton
                            .setImageResource(R.drawable.icon_pager_library_fragment);
                }
                break;
            case 41757:
                if (libraryTabButton != null) {
                    libraryTabButton
                            .setImageResource(R.drawable.icon_genre);
                }
                break;

            case 41756:
                if (libraryTabButton != null) {
                    libraryTabButton
                            .setImageResource(R.drawable.icon_pager_artists);
                }
                break;
            case 41755:
                if (libraryTabButton != null) {
                    libraryTabButton
                            .setImageResource(R.drawable.icon_pager_tracks);
                }
                break;
            case 41758:
                if (libraryTabButton != null) {
                    libraryTabButton
                            .setImageResource(R.drawable.icon_pager_playlists);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void applyTopFrameInset(View v, boolean isLightTheme) {
        // Ignores both arguments: the inset always goes to R.id.topFrame, and the flag passed is
        // whether the window is not fullscreen.
        super.applyTopFrameInset(findViewById(R.id.topFrame),
                !DisplayUtils.isFullscreen(this));
    }

    @Override
    public void onOffsetChanged(float offset) {
    }

    @Override
    public void onLibraryCategorySelected(LibraryCategory c) {
        // Acts only while the library page is current and its fragment exists; otherwise the
        // choice is dropped and category keeps its old value.
        LibraryFragment frag = null;
        if (pager.getCurrentItem() == 0) {
            frag = (LibraryFragment) getSupportFragmentManager().findFragmentById(
                    R.id.libraryFragment);
        }
        if (frag != null) {
            // Saved list positions are reset so the newly shown tab opens at the top; ALBUMS
            // resets its own field instead.
            switch (c) {
                case TRACKS:
                    LibraryListFragment.savedPosition = 0;
                    frag.showLibraryTab(41755, true);
                    break;
                case ARTISTS:
                    LibraryListFragment.savedPosition = 0;
                    frag.showLibraryTab(41756, true);
                    break;
                case ALBUMS:
                    AlbumsFragment.savedScrollPosition = 0;
                    frag.showLibraryTab(62933, true);
                    break;
                case PLAYLISTS:
                    LibraryListFragment.savedPosition = 0;
                    frag.showLibraryTab(41758, true);
                    break;
                case FOLDERS:
                    LibraryListFragment.savedPosition = 0;
                    frag.showLibraryTab(41759, true);
                    break;
                case GENRES:
                    LibraryListFragment.savedPosition = 0;
                    frag.showLibraryTab(41757, true);
                    break;
                default:
                    break;
            }
            // Brings the toolbar back in case it was hidden, for example after starting on the
            // player page.
            if (!isToolbarVisible()) {
                showToolbar();
            }
            category = c;
        }
    }

    @Override
    public void selectTab(int position) {
        // Ignored before the pager exists. On any tablet, large or not, a request for page 1 is
        // dropped; other pages scroll with animation.
        if (pager != null) {
            if (!(position == 1 && MainApp.deviceType.equals(DeviceType.TABLET)))
                pager.setCurrentItem(position, true);
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On the library page, touches at the navigator's edge go only to the navigator and skip
        // normal dispatch. On the player page the player fragment sees each event first and
        // consumes it by returning true.
        switch (pager.getCurrentItem()) {
            case 0:
                if (navigator != null) {
                    if (navigator.isTouchInEdge(event)) {
                        return navigator.dispatchTouchEvent(event);
                    } else {
                        return super.dispatchTouchEvent(event);
                    }
                } else {
                    return super.dispatchTouchEvent(event);
                }
            case 1:
                PlayerFragment pf = (PlayerFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.playerFragment);
                if (pf != null) {
                    if (pf.onInterfaceTouch(event)) {
                        return true;
                    } else {
                        return super.dispatchTouchEvent(event);
                    }
                } else {
                    return super.dispatchTouchEvent(event);
                }
            case 2:
                return super.dispatchTouchEvent(event);
            default:
                return super.dispatchTouchEvent(event);
        }
    }

    protected abstract void onPagerReady();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 with RESULT_OK passes the returned Uri to the edit-album dialog, found by
        // tag in the library fragment's child manager. Any other code goes to the superclass,
        // while code 1 with any other result is dropped.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    LibraryFragment fragment = (LibraryFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.libraryFragment);
                    if (fragment != null) {
                        EditAlbumDialog dialog = (EditAlbumDialog) fragment
                                .getChildFragmentManager().findFragmentByTag(
                                        "editalbumdialog");
                        if (dialog != null) {
                            dialog.loadCover(intent.getData());
                        }
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onBackPressed() {
        // An open action mode takes the back press by itself; the tag is set false before
        // finishing, as onPageSelected also does.
        if (actionMode != null) {
            actionMode.setTag(false);
            actionMode.finish();
            actionMode = null;
        } else {
            // On the library page, back first closes an open detail view; the activity handles it
            // only when closeDetails returns false.
            if (pager.getCurrentItem() == 0) {
                if (!((LibraryFragment) getSupportFragmentManager().findFragmentById(
                        R.id.libraryFragment)).closeDetails()) {
                    if (!LithiumMusicService.isPlaying()) {
                    }
                    super.onBackPressed();
                }
            } else {
                if (!LithiumMusicService.isPlaying()) {
                }
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each tab clears the other two tints and scrolls to its page; updateTabColors then
            // repaints them as the pager moves.
            case R.id.tabLibrary: {
                playerTabButton.setBackgroundColor(Color.TRANSPARENT);
                playlistTabButton.setBackgroundColor(Color.TRANSPARENT);
                pager.setCurrentItem(0, true);
                break;
            }

            case R.id.tabPlayer: {
                libraryTabButton.setBackgroundColor(Color.TRANSPARENT);
                playlistTabButton.setBackgroundColor(Color.TRANSPARENT);
                pager.setCurrentItem(1, true);
                break;
            }

            case R.id.tabPlaylist: {
                libraryTabButton.setBackgroundColor(Color.TRANSPARENT);
                playerTabButton.setBackgroundColor(Color.TRANSPARENT);
                // pagerOffset is 2 on the queue page, or on the player page in the two-pane
                // layout; in that state the tap scrolls the queue to the current track instead of
                // switching pages.
                if (pagerOffset == 2f) {
                    final BasePlayListFragment playListFragment = (BasePlayListFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.playlistFragment);
                    if (playListFragment != null) {
                        playListFragment
                                .scrollToCurrentTrack(true);
                    }
                } else {
                    pager.setCurrentItem(2, true);
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is static, so it is reset here in case an earlier instance left it set.
        inActionMode = false;
        detectDeviceType();

        if (ThemedSettings.getInstance().overrideLock) {
            // keep screen on, show when locked, turn screen on, dismiss keyguard
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }

        setContentView(R.layout.activity_pager);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);

        backgroundView = (GLBackgroundView) findViewById(R.id.backGroundView);
        pagerIndicator = findViewById(R.id.pagerIndicator);
        navigator = (LibraryNavigator) findViewById(R.id.navigator);
        gestureOverlay = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
        optionalView = null;
        if (navigator != null) {
            navigator.setOnLibraryCategorySelectedListener(this);
        }
        // Start page precedence: page 1 if playing, otherwise 0. Saved state wins when present.
        // Without it, and when not playing, the last tab stored in preferences applies. An intent
        // extra overrides all of these. For example, not playing, no saved state, stored tab 2 and
        // no extra gives 2.
        int initialTab = LithiumMusicService.isPlaying() ? 1 : 0;

        if (savedInstanceState != null) {
            initialTab = savedInstanceState.getInt(pageKey, initialTab);
            // A missing category comes back as null and is mapped to NOTHING.
            category = (LibraryCategory) savedInstanceState.getSerializable(categoryKey);
            if (category == null) {
                category = LibraryCategory.NOTHING;
            }
        } else if (initialTab != 1) {
            initialTab = MainApp.getDefaultPreferences().getInt("pref_key_last_tab",
                    initialTab);
        }

        if (getIntent() != null) {
            initialTab = getIntent().getIntExtra(pageKey, initialTab);
        }
        // This seeds pagerOffset before the pager exists (updatePagerOffset would skip it then).
        // onResume reads it back as the tab passed to initPager.
        pagerOffset = initialTab;
        updateBottomBar();
        getSupportActionBar().setTitle("");

        // The toolbar starts hidden when opening on the player page.
        if (initialTab == 1) {
            hideToolbar();
        }
        // In the large-tablet layout the player tab button is removed.
        if (MainApp.deviceType == DeviceType.TABLET && DisplayUtils.isLargeScreen(this)) {
            findViewById(R.id.tabPlayer).setVisibility(View.GONE);
        }
        // Set here and cleared again in onDestroy.
        LithiumMusicService.paused = true;

        // The window paints no background; the pre-draw listener requests one render of the GL
        // background before the first frame.
        getWindow().setBackgroundDrawable(null);
        getWindow().getDecorView().getViewTreeObserver()
                .addOnPreDrawListener(new RenderOnPreDrawListener(this));

        // Called before onResume builds the pager, so pager is still null inside onPagerReady.
        onPagerReady();
    }

    /**
     * The screen is singleTask, so a start while it exists (a notification's tap) arrives here; its
     * page extra opens that page as it does in onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike onCreate, the page goes through selectTab, so on tablets a request for page 1 is
        // ignored.
        if (intent.hasExtra(pageKey)) {
            selectTab(intent.getIntExtra(pageKey, 1));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LithiumMusicService.paused = false;
        PlayerInterface.visibleTop = 0;
        inActionMode = false;
        // The service is stopped only on a real finish with nothing playing; a configuration
        // change or active playback keeps it running.
        if (!isChangingConfigurations() && !LithiumMusicService.isPlaying()) {
            stopService(new Intent(this, LithiumMusicService.class));
        }
    }

    @Override
    public void onGesturePerformed(GestureOverlayView view, Gesture gesture) {
        // Gestures are ignored unless enabled in settings; any recognized type other than the four
        // listed does nothing.
        if (ThemedSettings.getInstance().gesturesEnabled) {
            GestureType gesture_type = GestureManager.getInstance()
                    .recognize(gesture);
            switch (gesture_type) {
                case NEXT:
                    LithiumMusicService.sendSkipNext();
                    break;
                case PLAYPAUSE:
                    LithiumMusicService.sendToggle();
                    break;
                case PREV:
                    LithiumMusicService.sendSkipBack();
                    break;
                case RANDOM:
                    LithiumMusicService.sendRandomTrack();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs after onResume, so pager is set; the background snaps to the settled page index.
        backgroundView.setVisibility(View.VISIBLE);
        if (tabletLayout) {
            backgroundView.setPagerPosition(pager.getCurrentItem());
        } else {
            backgroundView.setPagerPosition(pager.getCurrentItem());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (optionalView != null) {
            optionalView.setVisibility(ThemedSettings.getInstance().effectIntensity > 2 ? View.VISIBLE
                    : View.GONE);
        }
        // The pager is built only once per instance, from the start page onCreate stored in
        // pagerOffset; the cast truncates any fraction. Later resumes keep the existing pager.
        if (pager == null) {
            initPager((int) pagerOffset);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The two keys written here are what onCreate reads when the activity is recreated.
        if (outState == null) {
            outState = new Bundle();
        }
        outState.putInt(pageKey, pager.getCurrentItem());
        outState.putSerializable(categoryKey, category);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        LithiumMusicService.sendDuckFocusGain();
        if (gestureOverlay != null) {
            gestureOverlay.setGestureColor(getResources().getColor(
                    R.color.red_overlay));
            gestureOverlay.setUncertainGestureColor(getResources().getColor(
                    R.color.red_overlay));
            gestureOverlay.setGestureVisible(ThemedSettings.getInstance().gesturesPreview);
            gestureOverlay.setEnabled(ThemedSettings.getInstance().gesturesEnabled);
            // Old listeners are removed before this one is added, so repeated starts do not
            // register it twice.
            gestureOverlay.removeAllOnGesturePerformedListeners();
            gestureOverlay.addOnGesturePerformedListener(this);
            gestureOverlay.setEnabled(ThemedSettings.getInstance().gesturesEnabled);
        }
        if (backgroundView != null) {
            backgroundView.onResume();
            VisualizerManager.getInstance().addListener(backgroundView);
            // The visualizer is switched on only if playback is already running.
            if (LithiumMusicService.isPlaying()) {
                VisualizerManager.enableVisualizer();
            }
        }

    }

    @Override
    public void onStop() {
        // Mirrors onStart: the background pauses and leaves the visualizer, which is then
        // disabled. Any action mode is finished so that none outlives the visible screen.
        if (backgroundView != null) {
            backgroundView.onPause();
            VisualizerManager.getInstance().removeListener(backgroundView);
            VisualizerManager.disable();
        }
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }

        if (gestureOverlay != null) {
            gestureOverlay.removeAllOnGestureListeners();
        }
        super.onStop();
    }

    @Override
    public ActionMode startSupportActionMode(ActionMode.Callback callback) {
        // Shows the toolbar, starts the mode, then hides the navigator and indicator;
        // onActionModeEnded undoes each change. The tag is set true here, and the paths that
        // finish the mode themselves set it false first.
        showToolbar();
        actionMode = super.startSupportActionMode(callback);
        inActionMode = true;
        actionMode.setTag(true);
        if (navigator != null) {
            navigator.setVisibility(View.GONE);
        }
        pagerIndicator.setVisibility(View.INVISIBLE);
        pagerIndicator.setEnabled(false);
        MainApp.actionModeActive = true;
        final BottomBarFragment bottomBarFragment = (BottomBarFragment) getSupportFragmentManager()
                .findFragmentById(R.id.bottomBar);
        if (bottomBarFragment != null) {
            bottomBarFragment.show();
        }
        return actionMode;
    }
}
