/*
 * Hosts a GL surface whose ImageRenderer loads the arrow and blob textures and hands each frame to
 * a BackgroundRenderer. The pager calls setPagerPosition and low beats call onLowBeat. While the
 * view is attached, a ViewRefreshTask runs every 200 ms to switch between continuous and on-demand
 * rendering and react to theme or layout changes. Size changes resize the renderer and request a
 * frame.
 */
package com.sysatra.lithiumplayer.views.background;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.sysatra.lithiumplayer.ThemedSettings;
import com.sysatra.lithiumplayer.equalizer.EffectListener;
import com.sysatra.lithiumplayer.services.LithiumMusicService;
import com.sysatra.lithiumplayer.views.PlayerInterface;
import com.sysatra.lithiumplayerlite.R;
import com.glsprite.render.ImageRenderer;

import java.util.Timer;

/**
 * 
 * Renders background effects with opengl
 * 
 */
public class GLBackgroundView extends GLSurfaceView implements EffectListener {

	BackgroundRenderer renderer;

	int themeColor;

	/**
	 * setPagerPosition divides by pageCount - 1, so this must be above 1.
	 */
	public int pageCount = 3;

	private Timer refreshTimer;

	/**
	 * Last seen visible top and left of the player; ViewRefreshTask compares them to decide when
	 * to resize.
	 */
	int lastTop;
	int lastLeft;

	/**
	 * Upper bound on the gradient refresh frames a single beat can request.
	 */
	public static int maxLevel = 15;

	/**
	 * Continuous when playback is active with effects or FFT enabled, while scrubbing, or while
	 * the renderer still has energy or drew animated content. Otherwise frames draw only on
	 * request.
	 */
	final int needsContinuousRender() {
		return LithiumMusicService.isActive()
				&& (ThemedSettings.getInstance().effectIntensity > 0 || ThemedSettings.getInstance().drawFft)
				|| PlayerInterface.isScrubbing() || renderer.getEnergy() > 0 || renderer.isDirty() ?
				RENDERMODE_CONTINUOUSLY :
				RENDERMODE_WHEN_DIRTY;
	}

	public GLBackgroundView(Context context) {
		super(context);
		initialize(context);
	}

	public GLBackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	private void initialize(final Context context) {
		if (!isInEditMode()) {
			lastTop = PlayerInterface.visibleTop;
			// Measured size is still 0 during construction; onSizeChanged later passes the real
			// size through resize.
			renderer = new BackgroundRenderer(getMeasuredWidth(), getMeasuredHeight());
			setRenderer(new ImageRenderer(context, new int[] { R.drawable.seek_arrow_left, R.drawable.seek_arrow_right,
					R.drawable.blob }, renderer));
			refreshTimer = new Timer();
			setRenderMode(needsContinuousRender());
			// ViewRefreshTask compares against it to detect theme changes.
			themeColor = ThemedSettings.getInstance().getActiveColor();
		}
	}

	@Override
	public void onLowBeat(float energy) {
		// Energy is capped at 1 and scaled, so a beat of 0.5 asks for 7 frames and anything at or
		// above 1 asks for 15.
		renderer.requestRefresh((int) (maxLevel * Math.min(1.0f, energy)));
	}

	@Override
	public void onMidBeat(float energy) {

	}

	@Override
	public void onHighBeat(float energy) {

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resumes the GL thread on attach, paired with onPause on detach.
		onResume();
		// The timer is null only in edit mode, where nothing is rendered.
		if (refreshTimer != null) {
			// A Timer cannot be rescheduled after cancel(), so each attach schedules on a new one.
			refreshTimer = new Timer();
			refreshTimer.scheduleAtFixedRate(new ViewRefreshTask(this), 0, 200);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		onPause();
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		requestRender();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// navigationBarTop is 0 here, so the visible bounds are used unshifted.
		renderer.resize(getContext(), w, h, 0);
		requestRender();
	}

	public void setPagerPosition(float offset) {
		// Converts a page position to a fraction; with three pages, position 1 becomes 0.5.
		offset = offset / (pageCount - 1);
		renderer.setScrollOffset(offset);
		requestRender();
	}

}
