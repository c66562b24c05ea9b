/*
 * Drives the now-playing screen. It shows the service's current track and sends PlayerInterface
 * gestures to LithiumMusicService as static commands. Track changes arrive through a broadcast
 * receiver registered in `onStart`, and `onResume` reads the current track as well; both lead to
 * `updateTrack`. `updateTrack` fades the text and, when the album changes, runs the cover-out
 * animation whose first child carries `CoverSwapAnimationListener`. Tapping the cover toggles the
 * receded layout, which scales the cover to 0.8 and shows a sidebar whose buttons load album
 * tracks asynchronously. Theme colour updates are posted to the view only when the active colour
 * changes.
 */
package com.sysatra.lithiumplayer.fragments;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysatra.lithiumplayer.DeviceType;
import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.ThemedSettings;
import com.sysatra.lithiumplayer.activities.BaseMenuActivity;
import com.sysatra.lithiumplayer.group.LibraryTab;
import com.sysatra.lithiumplayer.group.PreservedFragment;
import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayer.services.LithiumMusicService;
import com.sysatra.lithiumplayer.util.ColorResultListener;
import com.sysatra.lithiumplayer.util.FontFace;
import com.sysatra.lithiumplayer.util.TextFormatter;
import com.sysatra.lithiumplayer.views.OnScreenVolumeControls;
import com.sysatra.lithiumplayer.views.PlayerInterface;
import com.sysatra.lithiumplayer.views.PlayerInterfaceListener;
import com.sysatra.lithiumplayer.views.TriToggleButton;
import com.sysatra.lithiumplayerlite.R;

public class PlayerFragment extends PreservedFragment
		implements PlayerInterfaceListener,
		View.OnClickListener, ColorResultListener {
	private TrackChangeReceiver newTrackReceiver;
	/**
	 * While true, the tracklist and insert buttons and the cover recede do nothing.
	 */
	boolean actionPending = false;
	View sidebar;
	TextView artistView, trackView, albumView;
	CoverArtLoadListener coverLoadListener;
	View tracklistButton, insertNextButton, insertEndButton;
	ImageView coverView; TriToggleButton repeatToggle;
	ImageButton shuffleButton;
	private PlayerInterface playerInterface;
	com.sysatra.lithiumplayer.model.Track currentTrack;
	private boolean showcaseShown;
	/**
	 * Static and read from "pref_key_player_fragment_cover_receded" in `onCreate`. When true, the
	 * view is built with the cover at 0.8 scale and the sidebar and album text visible.
	 */
	public static boolean coverReceded = false;
	OnScreenVolumeControls volumeControls;
	Animation coverInAnimation;
	long animationDuration;
	private Animation coverOutAnimation;
	/**
	 * The album id last shown; Long.MIN_VALUE means that no album has been shown yet.
	 */
	private long lastAlbumId = Long.MIN_VALUE;

	@Override
	public void enableActionMode() {
		super.enableActionMode();
		// `volumeControls` is non-null only once `onCreateView` has run, so before that this does
		// nothing beyond the superclass call.
		if (isAdded() && volumeControls != null) {
			volumeControls.resetView();
			refreshControls();
			if (!showcaseShown) {
				((BaseMenuActivity) getActivity())
						.showShowcase(playerInterface, R.string.showcase_title_playerinterface,
								R.string.showcase_message_playerinterface);
				MainApp.getDefaultPreferences().edit().putBoolean(
						"pref_key_sc_player_shown", true).apply();
				showcaseShown = true;
			}
		}
	}

	@Override
	public void onSeek(int seek) {
		com.sysatra.lithiumplayer.services.LithiumMusicService
				.sendSeek(seek);
	}

	@Override
	public void showTab(LibraryTab tab) {

	}

	/**
	 * Last colour applied to the view. It starts at 0, so the first non-zero active colour
	 * triggers an update.
	 */
	int lastColor = 0;

	public boolean onInterfaceTouch(MotionEvent ev) {
		if (playerInterface != null)
			return playerInterface.onTouchEvent(ev);
		else
			return false;
	}

	@Override
	public void disableActionMode() {
		super.disableActionMode();
		// Leaving action mode shows the player interface unless `updateInterface` skips it.
		if (isAdded())
			updateInterface();
	}

	@Override
	public void onColorReady(int color) {
		ThemedSettings.setOverrideColor(color);
		refreshTheme();
	}

	

	@Override
	public void requestRestore() {

	}

	public void updateInterface() {
		// Phones in any orientation, and tablets in portrait, get `show`; only a tablet in
		// landscape skips it.
		if (MainApp.deviceType != DeviceType.TABLET||!com.sysatra.lithiumplayer.util.DisplayUtils.isLandscape(getActivity())) {
			playerInterface.show();
		}
	}

	public void refreshControls() {
		playerInterface.setVisibility(View.VISIBLE);
		playerInterface.hide();
		volumeControls
				.setVisibility(ThemedSettings.getInstance().onscreenVolumeEnabled ? View.VISIBLE
						: View.GONE);
		refreshTheme();
	}

	public void refreshTheme() {
		// Skips the work when the colour is unchanged or there is no view yet. The update is
		// posted so that `ColorFilterUpdater` runs from the view's message queue.
		if (lastColor != ThemedSettings.getInstance()
				.getActiveColor() && getView() != null) {
			lastColor = ThemedSettings.getInstance()
					.getActiveColor();
			getView().post(new ColorFilterUpdater(this));
		}

	}

	/**
	 * The cover-in duration is reused in `updateTrack` as the fade duration for the text views.
	 */
	private void loadAnimations() {
		coverOutAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.player_cover_out);
		coverInAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.player_cover_in);
		animationDuration = coverInAnimation.getDuration();
		// Requires player_cover_out to be an AnimationSet with at least one child. The swap
		// listener sits on that first child, not on the set.
		Animation firstAnimation = ((AnimationSet) coverOutAnimation).getAnimations().get(0);
		firstAnimation.setAnimationListener(new CoverSwapAnimationListener(this));
	}
	@Override
	public void onSwipeRight() {
		com.sysatra.lithiumplayer.services.LithiumMusicService
				.sendSkipNext();
	}

	@Override
	public void onSwipeLeft() {
		com.sysatra.lithiumplayer.services.LithiumMusicService
				.sendSkipBack();
	}

	@Override
	public void onPlayPauseTap() {
		com.sysatra.lithiumplayer.services.LithiumMusicService
				.sendToggle();
	}

	@Override
	public void onTapWhileFading() {
		com.sysatra.lithiumplayer.services.LithiumMusicService
				.sendCancelFade();
	}

	@Override
	public void onHorizontalDrag() {
		// Repeat and shuffle are hidden during a horizontal drag and made visible again in
		// `onReset`.
		repeatToggle.setVisibility(View.INVISIBLE);
		shuffleButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onReset() {
		repeatToggle.setVisibility(View.VISIBLE);
		shuffleButton.setVisibility(View.VISIBLE);
	}

	// Implements View.OnClickListener
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.quadraticImageView1:
			// Only a non-online track can recede the cover.
			if (currentTrack != null && !currentTrack.isOnline())
				recedeCover();
			break;
		case R.id.imageButtonTracklist:
			// The three sidebar buttons share one guard: a track exists, no action is pending, the
			// sidebar is visible (the cover is receded) and the service's track is not remote.
			// They differ only in the callback passed to `AlbumTracksLoadTask`.
			if (currentTrack != null && !actionPending) {
				if (sidebar.getVisibility() == View.VISIBLE
						&& !com.sysatra.lithiumplayer.services.LithiumMusicService
								.isRemoteTrack()) {
					new AlbumTracksLoadTask(new AlbumTrackPickCallback(this)).execute();
				}
			}
			break;
		case R.id.imageButtonInsertNext:
			if (currentTrack != null && !actionPending) {
				if (sidebar.getVisibility() == View.VISIBLE
						&& !com.sysatra.lithiumplayer.services.LithiumMusicService
								.isRemoteTrack()) {
					new AlbumTracksLoadTask(new InsertNextCallback(this)).execute();
				}
			}
			break;
		case R.id.imageButtonInsertEnd:
			if (currentTrack != null && !actionPending) {
				if (sidebar.getVisibility() == View.VISIBLE
						&& !com.sysatra.lithiumplayer.services.LithiumMusicService
								.isRemoteTrack()) {
					new AlbumTracksLoadTask(new InsertEndCallback(this)).execute();
				}
			}
			break;
		}
	}

	final void recedeCover() {
		if (!actionPending && coverView != null
				&& !com.sysatra.lithiumplayer.services.LithiumMusicService
						.isRemoteTrack()) {
			// The animation is chosen by the current state, recede when upright and unrecede when
			// receded. Any running animation is cleared and the scale reset to 1 so that it starts
			// from a known size; `CoverRecedeAnimationListener` is attached for its end.
			Animation animation = AnimationUtils.loadAnimation(getActivity(),
					(coverReceded ? R.anim.unrecede_cover
							: R.anim.recede_cover));
			coverView.setAnimation(null);
			coverView.setScaleX(1f);
			coverView.setScaleY(1f);
			animation.setAnimationListener(new CoverRecedeAnimationListener(this));
			coverView.startAnimation(animation);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1L is the listener's starting album value.
		coverLoadListener=new CoverArtLoadListener(this, -1L);
		coverReceded = MainApp.getDefaultPreferences().getBoolean("pref_key_player_fragment_cover_receded", false);
		showcaseShown = MainApp.getDefaultPreferences().getBoolean("pref_key_sc_player_shown", false);
		// Not retained, so every configuration change builds a new instance, and all view fields
		// are refilled in `onCreateView`.
		setRetainInstance(false);
		// Animations are loaded once per instance, before any `updateTrack` call uses
		// `coverOutAnimation`.
		loadAnimations();
	}
	@Override
	public View onCreateView(LayoutInflater oInflater, ViewGroup oGroup, Bundle oBundle) {
		View view = oInflater.inflate(R.layout.player, oGroup, false);
		playerInterface = (PlayerInterface) view.findViewById(R.id.playerInterface1);
		artistView = (TextView) view.findViewById(R.id.textViewArtist);
		trackView = (TextView) view.findViewById(R.id.textViewTrack);
		albumView = (TextView) view.findViewById(R.id.textViewAlbum);
		repeatToggle = (TriToggleButton) view.findViewById(R.id.triToggleButton1);
		sidebar = view.findViewById(R.id.sidebar);
		coverView = (ImageView) view.findViewById(R.id.quadraticImageView1);
		shuffleButton = (ImageButton) view.findViewById(R.id.imageButton1);
		volumeControls = (OnScreenVolumeControls) view.findViewById(R.id.volumeControls);
		volumeControls.setVisibility(ThemedSettings.getInstance().onscreenVolumeEnabled?View.VISIBLE:View.GONE);
		repeatToggle.setColorFilter(ThemedSettings.getInstance().getActiveColor());
		shuffleButton.setColorFilter(ThemedSettings.getInstance().getActiveColor());
		boolean shuffle = PlaybackQueue.getInstance().isShuffle();
		if(shuffle)shuffleButton.setImageResource(R.drawable.ic_shuffle_on);
		else shuffleButton.setImageResource(R.drawable.ic_shuffle_off);
		shuffleButton.setOnClickListener(new ShuffleClickListener(this));
		// Repeat mode to toggle state: OFF is 0, ALL is 1, ONE is 2.
		switch(PlaybackQueue.getInstance().getRepeat()){
		case ALL:
			repeatToggle.setState(1);
			break;
		case OFF:
			repeatToggle.setState(0);
			break;
		case ONE:
			repeatToggle.setState(2);
			break;
		}
		repeatToggle.setOnClickListener(new RepeatClickListener(this));
		// A single space is a placeholder until `updateAlbumText` sets the album name.
		albumView.setText(" ");
		coverView.setOnClickListener(this);
		tracklistButton = view.findViewById(R.id.imageButtonTracklist);
		insertNextButton = view.findViewById(R.id.imageButtonInsertNext);
		insertEndButton = view.findViewById(R.id.imageButtonInsertEnd);
		tracklistButton.setOnClickListener(this);
		insertNextButton.setOnClickListener(this);
		insertEndButton.setOnClickListener(this);
		playerInterface.setPlayerInterfaceListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateTrack(com.sysatra.lithiumplayer.services.LithiumMusicService.currentTrack);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The null check stops a second registration; `onStop` unregisters the receiver and clears
		// the field, so the next `onStart` registers again.
		if (newTrackReceiver == null) {
			newTrackReceiver = new TrackChangeReceiver(this);
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction("com.sysatra.lithiumplayerlite.brdcst.newtrack");
			getActivity().registerReceiver(newTrackReceiver, iFilter);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (newTrackReceiver != null) {
			// Any exception from unregistering is swallowed, and the field is still cleared.
			try {
				getActivity().unregisterReceiver(newTrackReceiver);
			} catch (Exception r) {

			}

			newTrackReceiver = null;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		// Fills the text from the service's current track, or shows the empty-playlist string when
		// there is none.
		if(com.sysatra.lithiumplayer.services.LithiumMusicService.currentTrack!=null){
		trackView.setText(LithiumMusicService.currentTrack.getDisplayName());
		artistView.setText(LithiumMusicService.currentTrack.getArtist());
		updateAlbumText();
		refreshTheme();
		} else trackView.setText(getString(R.string.playlist_empty));
		// A top-left pivot makes the 0.8 scale shrink the cover toward that corner, which leaves
		// room for the sidebar.
		coverView.setPivotX(0);
		coverView.setPivotY(0);
		refreshTheme();
		if (coverReceded) {
			coverView.setScaleX(0.8f);
			coverView.setScaleY(0.8f);
			sidebar.setVisibility(View.VISIBLE);
			albumView.setVisibility(View.VISIBLE);
			sidebar.setAlpha(1f);
		}
		view.setTag(R.integer.view_tag_page, 1);
		TextFormatter.applyTypeface(trackView, FontFace.ROBOTO_BOLD);
		TextFormatter.applyTypeface(artistView, FontFace.ROBOTO_LIGHT);
		TextFormatter.applyTypeface(albumView, FontFace.ROBOTO_LIGHT);
		// Selection lets the text views scroll if their layout uses marquee ellipsizing.
		trackView.setSelected(true);
		artistView.setSelected(true);
		albumView.setSelected(true);
		super.onViewCreated(view, savedInstanceState);
	}

	private void updateAlbumText() {

		if (albumView != null) {
			// The album name is set only for album ids of 0 or more; otherwise the previous text
			// stays.
			if (com.sysatra.lithiumplayer.services.LithiumMusicService.currentTrack != null)
				if (LithiumMusicService.currentTrack.getAlbumId() >= 0) {
					albumView.setText(LithiumMusicService.currentTrack
							.getAlbum());
				}
		}
	}

	void updateTrack(
			com.sysatra.lithiumplayer.model.Track track) {
		// A null track is ignored. A track with the same audio id as the current one is also
		// ignored, so repeated broadcasts and `onResume` do not restart the animations.
		if (track == null)
			return;
		if (currentTrack != null)
			if (currentTrack.getAudioId() == track.getAudioId())
				return;
		currentTrack = track;
		// Same album and local: only the track and artist text fade, and
		// `TextSwapAnimatorListener` on the track view handles the end. The first track always
		// takes the other branch, because `lastAlbumId` starts at `Long.MIN_VALUE`.
		if (lastAlbumId == currentTrack.getAlbumId()
				&& !currentTrack.isOnline()) {
			trackView.animate().setListener(null).cancel();
			artistView.animate().setListener(null).cancel();
			artistView.animate().setDuration(animationDuration).alpha(0f);
			trackView.animate().setDuration(animationDuration)
					.setListener(new TextSwapAnimatorListener(this))
					.alpha(0f);
		} else {
			// The album changed, or the track is online, so the cover is swapped. In the receded
			// layout the album text fades too and the 0.8 scale is set again before
			// `coverOutAnimation` restarts from its beginning.
			lastAlbumId = currentTrack.getAlbumId();
			trackView.animate().setListener(null).cancel();
			artistView.animate().setListener(null).cancel();
			trackView.animate().setDuration(animationDuration).alpha(0f);
			artistView.animate().setDuration(animationDuration).alpha(0f);
			if (coverReceded) {
				albumView.animate().setListener(null).cancel();
				albumView.animate().setDuration(animationDuration).alpha(0f);
				coverView.setScaleX(0.8f);
				coverView.setScaleY(0.8f);
			}
			coverOutAnimation.reset();
			coverView.startAnimation(coverOutAnimation);
		}

	}

}
