/*
 * Draws the GL background each frame. It first draws a gradient mesh tied to the theme color and
 * pager offset. Next come seek arrows while scrubbing, or else waveform and FFT visualizers on the
 * centre page. Last is a grid of textured blobs whose alpha follows the capture buffer. The view
 * calls resize on size or layout changes, setScrollOffset as the pager moves, and requestRefresh
 * on beats. It decays VisualizerManager's shared static buffers in place each frame and exposes
 * isDirty and getEnergy so the view can choose its render mode.
 */
package com.sysatra.lithiumplayer.views.background;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;

import com.glsprite.render.FrameDrawer;
import com.glsprite.render.ImageRenderer;
import com.sysatra.lithiumplayer.DeviceType;
import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.ThemedSettings;
import com.sysatra.lithiumplayer.equalizer.VisualizerManager;
import com.sysatra.lithiumplayer.services.LithiumMusicService;
import com.sysatra.lithiumplayer.util.DisplayUtils;
import com.sysatra.lithiumplayer.views.PlayerInterface;
import com.sysatra.lithiumplayerlite.R;

import javax.microedition.khronos.opengles.GL10;

/**
 * 
 * Renderer for the background of the main panel, and the background between pages of the pager
 * 
 */
public class BackgroundRenderer implements FrameDrawer {

	/**
	 * Pager position as a fraction from 0 to 1; with three pages the middle page is 0.5. Written
	 * from the UI side, read by the GL thread and OffsetUpdateTask.
	 */
	float scrollOffset;

	private int red;
	private int green;
	private int blue;
	/**
	 * Frames in which onDrawFrame still rebuilds the gradient. requestRefresh only raises it, and
	 * each frame lowers it by one.
	 */
	int refreshCountdown;
	/**
	 * True when the last frame drew animated content. Cleared after the mesh, then set again by
	 * the arrows or visualizers.
	 */
	private boolean dirty;

	private float[] levels;

	private final float decayFactor = 0.97f;

	private WaveformLine waveformLine;
	private BarVisualizer barVisualizer;

	/**
	 * True while an OffsetUpdateTask chain is in flight, so setScrollOffset does not start
	 * another.
	 */
	boolean updating = false;

	/**
	 * Set in resize for a tablet in landscape, where visualizers also show at offsets 0 and 1.
	 */
	private boolean tablet = false;

	private int width = 1;
	private int height = 1;
	private int cellSize = 1;

	private int scale = 1;
	/**
	 * Ceiling for blob alpha on the 0 to 255 scale. OffsetUpdateTask sets it from the scroll
	 * offset.
	 */
	int alpha = 64;
	/**
	 * Frame counter cycling from 0 to 31 that slides the seek arrows.
	 */
	private int phase = 0;

	private int row;
	private int column;

	GradientQuad waveMesh;
	private GradientQuad overlay;
	
	private Rect sourceRect = new Rect();
	private Rect arrowRect = new Rect();
	private Rect blobSourceRect = new Rect();
	private Rect blobSize = new Rect();
	private Rect blobRect = new Rect();

	/**
	 * Mean absolute capture value after decay, in whole units. It starts at 1 so the first frame
	 * decays the buffers even when playback is inactive.
	 */
	private int energy = 1;

	public BackgroundRenderer(int width, int height) {
		updating = false;

		waveMesh = new GradientQuad(width, height);

		waveformLine = new WaveformLine(ThemedSettings.getInstance().getActiveColor(), 0, 0, 120.0f);
		waveformLine.setLineWidth(10.0f);
		
		barVisualizer = new BarVisualizer(ThemedSettings.getInstance().getActiveColor(), 0, 0, 120.0f, 120.0f);

		refreshCountdown = 1;

		dirty = true;

		levels = new float[VisualizerManager.captureBuffer.length];
		for (int i = 0; i < levels.length; i++) {
			levels[i] = 1.0f;
		}

	}

	private void drawVisualizers(GL10 gl) {
		// Draws only on the middle page, or on the edge pages of a landscape tablet, while
		// playback is active, not paused and the player not busy. The comparison is exact, so
		// offsets in mid-swipe skip it.
		if ((scrollOffset == 0.5f || (tablet && (scrollOffset == 0.0f || scrollOffset == 1.0f)))
				&& LithiumMusicService.isActive() && !LithiumMusicService.isPaused() && !PlayerInterface.isBusy()) {
			// Keeps the view in continuous mode while visualizers animate.
			dirty = true;
			if (ThemedSettings.getInstance().drawWaveform) {
				waveformLine.setSamples(VisualizerManager.barValues);
				waveformLine.draw(gl);
			}
			if (ThemedSettings.getInstance().drawFft) {
				barVisualizer.updateBars(VisualizerManager.captureBuffer);
				barVisualizer.draw(gl);
			}
		}
	}

	private void decayLevels() {
		// Once energy is 0 and playback is inactive, the buffers are left alone. Otherwise each
		// value shrinks by 3% per frame and is truncated, so 100 becomes 97, then 94, and 1
		// becomes 0.
		if (energy > 0 || LithiumMusicService.isActive()) {
			energy = 0;
			for (int i = 0; i < VisualizerManager.captureBuffer.length; i++) {
				VisualizerManager.captureBuffer[i] *= decayFactor;
				energy += Math.abs(VisualizerManager.captureBuffer[i]);
			}

			for (int i = 0; i < VisualizerManager.barValues.length; i++) {
				VisualizerManager.barValues[i] *= decayFactor;
			}

			// Integer mean: a total of 50 over 64 entries gives 0, which stops further decay once
			// playback ends and skips the blob pass.
			energy = energy / VisualizerManager.captureBuffer.length;

		}
		phase++;
		if (phase >= 32) {
			phase = 0;
		}
	}

	/**
	 * Stores the offset and starts a task unless one is running. A running task rechecks
	 * scrollOffset when it finishes, so the latest value is still applied.
	 */
	public void setScrollOffset(float offset) {
		scrollOffset = offset;
		if (!updating) {
			new OffsetUpdateTask(this).execute(scrollOffset);
		}
	}

	/**
	 * Keeps the larger count, so a weak beat never shortens a longer pending refresh.
	 */
	public void requestRefresh(int duration) {
		if (duration > refreshCountdown) {
			refreshCountdown = duration;
		}
	}

	/**
	 * Rebuilds the mesh, visualizers and layout rects from PlayerInterface's static visible
	 * bounds, shifted up by navigationBarTop. Portrait spans the full width with 6 columns and 10
	 * rows of blobs. Landscape keeps to the player's visible columns with 10 columns and 6 rows,
	 * and adds a red overlay quad.
	 */
	public void resize(Context context, int width, int height, int navigationBarTop) {
		this.width = width;
		this.height = height;

		waveMesh = new GradientQuad(width, height);
		waveMesh.updateGradient(ThemedSettings.getInstance().getActiveColor(),
				scrollOffset, refreshCountdown);

		cellSize = PlayerInterface.visibleRight - PlayerInterface.visibleLeft;

		// Whole 512 by 512 source region used for both arrow textures.
		sourceRect.bottom = 512;
		sourceRect.top = 0;
		sourceRect.left = 0;
		sourceRect.right = 512;

		// Vertical centre of the player's visible area in this view's coordinates; the waveform
		// and bars are centred on it.
		int centerY = PlayerInterface.visibleTop - navigationBarTop
				+ ((PlayerInterface.visibleBottom - PlayerInterface.visibleTop) / 2);
		if (height > width) {

			arrowRect.bottom = PlayerInterface.visibleBottom - navigationBarTop;
			arrowRect.top = PlayerInterface.visibleTop - navigationBarTop;
			arrowRect.left = 0;
			arrowRect.right = arrowRect.left + (width / 2);

			waveformLine = new WaveformLine(ThemedSettings.getInstance().getActiveColor(), 0, centerY, width);
			barVisualizer = new BarVisualizer(ThemedSettings.getInstance().getActiveColor(), 0, centerY, width,
					PlayerInterface.visibleBottom - PlayerInterface.visibleTop);

			blobSize.left = 0;
			blobSize.right = this.width / 6;
			blobSize.top = 0;
			blobSize.bottom = this.height / 10;

			overlay = null;

		} else {

			arrowRect.bottom = PlayerInterface.visibleBottom - navigationBarTop;
			arrowRect.top = PlayerInterface.visibleTop - navigationBarTop;
			arrowRect.left = PlayerInterface.visibleLeft;
			arrowRect.right = arrowRect.left + (cellSize >> 1);

			waveformLine = new WaveformLine(ThemedSettings.getInstance().getActiveColor(), PlayerInterface.visibleLeft,
					centerY, PlayerInterface.visibleRight);
			barVisualizer = new BarVisualizer(ThemedSettings.getInstance().getActiveColor(), PlayerInterface.visibleLeft,
					centerY, PlayerInterface.visibleRight, PlayerInterface.visibleBottom - PlayerInterface.visibleTop);

			blobSize.left = 0;
			blobSize.right = this.width / 10;
			blobSize.top = 0;
			blobSize.bottom = this.height / 6;

			overlay = new GradientQuad(PlayerInterface.visibleLeft, PlayerInterface.visibleTop,
					PlayerInterface.visibleBottom, PlayerInterface.visibleRight);
			overlay.setColor(Color.RED);

		}

		blobSourceRect.left = 0;
		blobSourceRect.right = 255;
		blobSourceRect.top = 0;
		blobSourceRect.bottom = 255;

		// Needs a context because orientation is read here rather than derived from width and
		// height.
		tablet = DeviceType.TABLET.equals(MainApp.deviceType) && DisplayUtils.isLandscape(context);

	}

	@Override
	public void onDrawFrame(GL10 gl, ImageRenderer renderer) {

		// Decay comes first so energy reflects this frame's buffers when the blob pass checks it.
		decayLevels();

		gl.glDisable(GL10.GL_DITHER);
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glDisable(GL10.GL_DEPTH_TEST);

		// The gradient is rebuilt only while a refresh is pending, with the remaining count passed
		// in.
		if (refreshCountdown > 0) {
			waveMesh.updateGradient(ThemedSettings.getInstance().getActiveColor(),
					scrollOffset, refreshCountdown);
			refreshCountdown--;
		}

		// The mesh, waveform and bars draw with texturing off. It is enabled again before the blob
		// pass.
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		waveMesh.draw(gl);

		dirty = false;

		// A nonzero scrub fraction replaces the visualizers with arrows. Forward draws seven right
		// arrows; backward draws six left arrows in landscape or seven in portrait.
		if (PlayerInterface.scrubFraction != 0.0f) {
			if (PlayerInterface.scrubFraction > 0) {
				for (int i = -3; i < 4; i++) {
					// Arrows sit a quarter cell apart and drift by a 32nd of their width per
					// phase. With cellSize 400 and width 200, x = i*100 + phase*6. The offset is
					// undone after each draw so arrowRect keeps its base position.
					int x = (i * (cellSize >> 2)) + (phase * (arrowRect.width() >> 5));
					arrowRect.offset(x, 0);
					renderer.drawTexture(
							R.drawable.seek_arrow_right, sourceRect,
							arrowRect, 0, ThemedSettings.getInstance().getActiveColor());
					arrowRect.offset(-x, 0);
				}

			} else {
				int i = (width > height) ? 0 : -1; 
				for (; i < 6; i++) {
					// Backward arrows subtract the phase term so they drift the other way.
					int x = (i * (cellSize >> 2)) - (phase * (arrowRect.width() >> 5));
					arrowRect.offset(x, 0);
					renderer.drawTexture(
							R.drawable.seek_arrow_left, sourceRect,
							arrowRect, 0, ThemedSettings.getInstance().getActiveColor());
					arrowRect.offset(-x, 0);
				}
			}

			dirty = true;

		} else {

			drawVisualizers(gl);
		}

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// Blobs draw only while the decayed buffers still carry energy and the theme's effect
		// intensity is above 0.
		if (energy > 0 && ThemedSettings.getInstance().effectIntensity > 0) {
			red = Color.red(ThemedSettings.getInstance().getActiveColor());
			green = Color.green(ThemedSettings.getInstance().getActiveColor());
			blue = Color.blue(ThemedSettings.getInstance().getActiveColor());

			if (height > width) {
				for (row = 0; row < 10; row++) {
					blobRect.set(blobSize);
					blobRect.offset(0, row * blobRect.height());
					for (column = 0; column < 6; column++) {
						// The ratio is integer, so each blob is either fully at alpha or
						// invisible. With value 30, energy 9 and alpha 48, 30/10 = 3, capped to 1,
						// gives 48; value 5 gives 0. This reads capture entries 0 to 59.
						renderer.drawTexture(
							R.drawable.blob, blobSourceRect, blobRect, 0,
								Color.argb((int) (Math.min(1.0f,
									Math.abs(VisualizerManager.captureBuffer[(row * 6) + column]) / (energy + 1))
										* alpha), red, green, blue));
						blobRect.offset(blobRect.width(), 0);
					}
				}
			} else {
				for (row = 0; row < 6; row++) {
					blobRect.set(blobSize);
					blobRect.offset(0, row * blobRect.height());
					for (column = 0; column < 10; column++) {
						renderer.drawTexture(
							R.drawable.blob, blobSourceRect, blobRect, 0,
								Color.argb((int) (Math.min(1.0f,
									Math.abs(VisualizerManager.captureBuffer[(row * 10) + column]) / (energy + 1))
										* alpha), red, green, blue));
						blobRect.offset(blobRect.width(), 0);
					}
				}
			}
		}
	}

	/**
	 * Read by GLBackgroundView to stay in continuous mode after animated frames.
	 */
	public boolean isDirty() {
		return dirty;
	}

	public int getEnergy() {
		return energy;
	}

}
