/*
 * Draws a circular playback ring and a play/pause icon on a TextureView, and turns touches on it
 * into seek, tap and swipe events for registered listeners. updateLayout derives the ring, thumb
 * and icon rectangles from the view size. onTouchEvent sorts each gesture into a ring drag, a
 * thumb tap or a horizontal thumb drag. drawPlayer then renders whatever state those fields and
 * LithiumMusicService report. Touch fields such as angle, dragDistance and horizontalDrag are
 * written on the touch path and read while drawing, and reset returns them to idle after each
 * lift. The mode flags and visible bounds are static, so all instances share them.
 */
package com.sysatra.lithiumplayer.views;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.ThemedSettings;
import com.sysatra.lithiumplayer.services.LithiumMusicService;
import com.sysatra.lithiumplayer.util.DisplayUtils;
import com.sysatra.lithiumplayer.util.FontFace;
import com.sysatra.lithiumplayer.util.GeometryUtil;
import com.sysatra.lithiumplayer.util.TextFormatter;
import com.sysatra.lithiumplayerlite.R;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Main interface class for the playback controls area.
 */
public class PlayerInterface extends TextureView {
	/**
	 * angle is the ring position in degrees. In normal mode it runs clockwise from the top: about
	 * 86 at the right and 180 at the bottom. In wheel mode it is a signed offset around rotation.
	 */
	int width, height, angle = 90, rotation = 0;

	KeyguardManager keyguardManager;
	private ArrayList<PlayerInterfaceListener> listeners;
	private byte[] scratchBuffer;
	private Paint arcPaint, timePaint;
    Paint textPaint;
	static public float scrubFraction = 0.0f;
	private float innerScale = 0.85f, alphaLevel;
	Timer timer;
	/**
	 * progress drives both the active segment and the start of the spinning arc shown while
	 * preparing.
	 */
	float progress, heightScale = 1.0f, fadeAlpha, rawX, rawY, pulseLevel, mediumPhase, fastPhase;
	/**
	 * refreshLimit is recomputed in init as min(35, 120 / cores): 4 cores give 30, and 2 cores
	 * give 60, which is clipped to 35.
	 */
	int dragDistance, refreshLimit = 35;
	/**
	 * Integer.MIN_VALUE is the sentinel that reset restores, meaning no earlier ring sample has
	 * been recorded.
	 */
	private int lastAngle = Integer.MIN_VALUE, segmentIndex;

	/**
	 * Gap in degrees between ring segments, split 4 on each side of a segment.
	 */
	private final static int SEGMENT_GAP = 8;
	/**
	 * Hold delay in milliseconds before message 0 fires on handler; the horizontal scrub start
	 * uses a quarter of it (250 ms).
	 */
	final static int INITIAL_DELAY = 1000;

	boolean visible = false;
	private PorterDuffColorFilter tintFilter;
	private TouchRippleTimer pendingAction;
	/**
	 * Global on-screen bounds of this view, refreshed by updateLayout and shared by all instances.
	 */
	static public int visibleTop, visibleLeft, visibleBottom, visibleRight;
	private Rect touchRect;
	RectF arcRect, baseRect, fullRect;
	private RectF drawRect, innerRect, iconHomeRect;
	Rect viewRect;
	boolean running, transitioning;
	private Bitmap pauseIcon, playIcon, faderIcon;
	private boolean touchOnThumb, touchInside, horizontalDrag;
	private ScrubStartHandler delayHandler;
	private Handler handler = new PlayerMessageHandler(this);
	private PlayerFadeTimer fadeTimer;
	static boolean scrubbing, showTime;
	static boolean wheelMode;
	ZoomTimer holdTimer;
	PowerManager powerManager;
	/**
	 * With 8 segments, segmentAngle is 45 degrees; active holds the index of the segment the
	 * playback progress falls in.
	 */
	private int segmentCount = 8, segmentAngle = 360 / segmentCount, active;
    private int accentColor;
	ScreenRenderThread renderThread;
    private int touchOffsetX;

    public PlayerInterface(Context context) {
		super(context);

		init();
	}

	public PlayerInterface(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public PlayerInterface(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	/**
	 * Converts a view-local touch point into angle, then seeks when forced or when the wheel has
	 * moved. In normal mode atan2(dx, dy) is 0 straight below the centre and π straight above; (a
	 * + 3) / 6 * 360 subtracted from 360 gives 180 at the bottom and 86 at the right, clamped at
	 * 0. Wheel mode first rotates the point by -(rotation + 180) about the ring centre, then
	 * centres the result on 0 so it comes out signed.
	 */
	void updateAngle(float rawX, float rawY, boolean seek) {
		if (wheelMode) {
			float x = rawX;
			float y = rawY;
			float x0 = arcRect.centerX();
			float y0 = arcRect.centerY();
			double angle = -Math.toRadians(rotation + 180);
			x = (float) (x0 + Math.cos(angle) * (x - x0) - Math.sin(angle) * (y - y0));
			// rawX is used here because x has already been overwritten with the rotated value on
			// the line above.
			y = (float) (y0 + Math.sin(angle) * (rawX - x0) + Math.cos(angle) * (y - y0));
			this.angle = (int) (((Math.atan2(x - arcRect.centerX(), y - arcRect.centerY()) + 3.0) / 6.0 - 0.5) * 360.0);
		} else {
			angle = Math.max(0, 360
					- (int) ((Math.atan2(rawX - arcRect.centerX(), rawY
							- arcRect.centerY()) + 3.0) / 6.0 * 360.0));
		}
		
		// In wheel mode every move of at least 2 degrees seeks; otherwise only callers passing
		// seek=true trigger onSeek.
		if ((wheelMode && !isNearTarget()) || seek) {
			for (PlayerInterfaceListener listener : listeners) {
				listener.onSeek(angleToPosition(angle));
			}
		}
	}

	private boolean isBetween(int x, int l, int r) {
		return x > l && x < r;
	}

	static public boolean isBusy() {
		return scrubbing || wheelMode || showTime;
	}

	static public boolean isScrubbing() {
		return scrubbing;
	}

	/**
	 * Object creation order matters: reset, called at the end, clears messages on delayHandler,
	 * copies rectangles, sizes textPaint and iterates listeners, so all of them must exist first.
	 */
	private void init() {
        delayHandler = new ScrubStartHandler();
		// In the layout editor, system services and app singletons are skipped, which leaves
		// tintFilter null there.
		if (!isInEditMode()) {
			powerManager = (PowerManager)MainApp.getInstance().getSystemService(Context.POWER_SERVICE);
			keyguardManager = (KeyguardManager) MainApp.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
		}

		scratchBuffer = new byte[16];
        angle = -1;
		// Example: 8 cores give 120 / 8 = 15.
		refreshLimit = Math.min(35, 120 / Runtime.getRuntime().availableProcessors());
        listeners = new ArrayList<PlayerInterfaceListener>();
		arcPaint = new Paint();
		arcPaint.setColor(Color.WHITE);
		arcPaint.setStrokeWidth((int) (getResources().getDimension(R.dimen.player_control_seekbar_thickness)));
		arcPaint.setStyle(Style.STROKE);
        timePaint = new Paint();
		timePaint.setTypeface(TextFormatter.getTypeface(FontFace.ROBOTO_CONDENSED_LIGHT));
        textPaint = new Paint();
		textPaint.setTypeface(TextFormatter.getTypeface(FontFace.ROBOTO_CONDENSED_BOLD));
        arcRect = new RectF();
		baseRect = new RectF();
		fullRect = new RectF();
		viewRect = new Rect();
        innerRect = new RectF();
		drawRect = new RectF();
        iconHomeRect = new RectF();
		touchRect = new Rect();
        BitmapFactory.Options factoryOptions = new BitmapFactory.Options();

		playIcon = BitmapFactory.decodeResource(getContext()
				.getResources(), R.drawable.ic_media_play, factoryOptions);
		pauseIcon = BitmapFactory.decodeResource(getContext()
				.getResources(), R.drawable.icon_paused, factoryOptions);
		faderIcon = BitmapFactory.decodeResource(getContext()
				.getResources(), R.drawable.icon_fader, factoryOptions);
		if (!isInEditMode()) {
			accentColor = ThemedSettings.getInstance().getActiveColor();
			tintFilter = new PorterDuffColorFilter(accentColor, Mode.MULTIPLY);
		}
		
		setBackgroundColor(Color.TRANSPARENT);
		setOpaque(false);
		
		setSurfaceTextureListener(new PlayerSurfaceListener(this));
		reset();
		getViewTreeObserver().addOnPreDrawListener(new PlayerPreDrawListener(this));
	}

	/**
	 * Returns all touch state to idle, cancels any pending scrub-start message and notifies listeners.
	 * It runs on every ACTION_UP and whenever a touch arrives while the service is preparing.
	 */
	private void reset() {
		dragDistance = 0;
		arcRect.set(baseRect);
		scrubFraction = 0.0f;
		touchOnThumb = false;
		lastAngle = Integer.MIN_VALUE;
		scrubbing = false;
		wheelMode = false;
		showTime = false;
		horizontalDrag = false;
        touchInside = false;
		// Uses the current height, so before onSizeChanged runs the size is 0.
		textPaint.setTextSize(height / 10);
		drawRect.set(iconHomeRect);

		delayHandler.removeMessages(0);

		for (PlayerInterfaceListener listener : listeners) {
			listener.onReset();
		}
	}

	/**
	 * A duration of zero or less means the length is unknown: the ring is drawn as a dim full
	 * circle and the remaining time as "--:--".
	 */
	private boolean hasNoDuration() {
		return LithiumMusicService.getDuration() <= 0;
	}

    /**
     * Does nothing when no fade timer exists. Otherwise it cancels the running fade and starts a
     * fresh one; transitioning routes drawPlayer into its fader branch meanwhile.
     */
    private void restartAnimation() {
        if (fadeTimer != null) {
            synchronized (fadeTimer) {
                fadeTimer.cancelFade();
                transitioning = true;
                (fadeTimer = new PlayerFadeTimer(this)).start();
            }
        }
    }

	/**
	 * True when the angle changed by less than 2 degrees since the last recorded move; on the ring
	 * this counts as holding still.
	 */
	final boolean isNearTarget() {
		return Math.abs(lastAngle - angle) < 2;
	}

	/**
	 * Seek step in milliseconds: 1000 per whole eighth of the width dragged, at least 1000.
	 * Example: width 800 and a drag of 350 give 350 / 100 = 3, so 3000 ms, plus a vibration of
	 * max(20, 3000 / 70) = 42 ms. Forward seeks are clamped to the duration and backward seeks to
	 * 0.
	 */
	final void seekByFling() {
		int delta = Math.max(Math.abs((dragDistance / (width >> 3)) * 1000), 1000);

		if (ThemedSettings.getInstance().forceFeedback) {
			((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(Math.max(20, delta / 70));
		}

		if (dragDistance >= 0) {
			for (PlayerInterfaceListener listener : listeners) {
				listener.onSeek(Math.min(LithiumMusicService.getDuration(), LithiumMusicService.getPosition() + delta));
			}
		} else {
			for (PlayerInterfaceListener listener : listeners) {
				listener.onSeek(Math.max(0, LithiumMusicService.getPosition() - delta));
			}
		}
	}

	/**
	 * Normal mode maps the angle linearly onto the track: angle 90 of a 200000 ms track gives
	 * 49999. In wheel mode, rotation sets a base offset and a full turn covers 5% of the duration.
	 * Example: rotation 90 and angle 180 give 49999 + 5000 = 54999, clamped to [0, duration - 1].
	 */
	public int angleToPosition(int angle) {
		if (wheelMode) {
			int wOffset = (int) ((rotation / 360.0f) * LithiumMusicService.getDuration()) - 1;
			return (int) Math.min(LithiumMusicService.getDuration() - 1, Math.max(0.0f, wOffset
					+ (angle / 360.0f) * (LithiumMusicService.getDuration() * 0.05f)));
		}
		
		return (int) (angle / 360.0f * LithiumMusicService.getDuration()) - 1;
	}
	
	public void show() {
		running = true;
	}
	
	@SuppressLint("WrongCall")
	public void drawPlayer(Canvas canvas) {
		if (heightScale > 0) {
			// Squashes the drawing vertically about the view's middle row by heightScale.
			canvas.scale(1.0f, heightScale, 0, height >> 1);
		}
		
		// Clears to transparent, since the view is set non-opaque and earlier frames must not show
		// through.
		canvas.drawColor(Color.BLACK, Mode.CLEAR);
		// The normal ring is drawn only when the service is neither fading nor preparing and no
		// restart animation is running; otherwise the else branch shows a spinner or the fader
		// icon.
		if (!LithiumMusicService.isFading() && !LithiumMusicService.isPreparing() && !transitioning) {
			alphaLevel = 1.0f;
			
			if (dragDistance != 0) {
				arcRect.set(baseRect);
				// Fades and shrinks the ring as the thumb is dragged. Example: ring width 400 and
				// a drag of 200 give 1 - 0.125 = 0.875, squared to about 0.77, so the arc alpha is
				// about 97. The segments, which need a level above 0.6, disappear once the drag
				// passes about 0.9 of the ring width.
				alphaLevel = 1.0f - Math.min(Math.abs(dragDistance) / baseRect.width() / 4.0f, 1);
				alphaLevel *= alphaLevel;
				arcPaint.setAlpha((int) (255 * (alphaLevel / 2.0f)));
				GeometryUtil.insetRect(arcRect, alphaLevel);
			}
			
			if (alphaLevel > 0.6f) {
				active = (int) (progress * 360) / segmentAngle;
				
				if (wheelMode) {
					arcPaint.setStrokeCap(Cap.ROUND);
					arcPaint.setColor(DisplayUtils.applyAlpha(ThemedSettings.getInstance().getActiveColor(), 0.65f));
					arcPaint.setStrokeWidth((int) (getResources().getDimension(R.dimen.player_control_seekbar_thickness) * 0.4f));
					arcPaint.setPathEffect(new DashPathEffect(new float[] { arcPaint.getStrokeWidth() / 4.0f, arcPaint.getStrokeWidth() * 2 }, 0));
					// Dashed guide over 345 degrees, then a solid arc from the rotation point
					// whose sweep is the negated angle clamped to [-170, 175].
					canvas.drawArc(arcRect, rotation + 95, 345, false, arcPaint);
					arcPaint.setColor(ThemedSettings.getInstance().getActiveColor());
					arcPaint.setStrokeWidth((int) (getResources().getDimension(R.dimen.player_control_seekbar_thickness) * 0.7f));
					arcPaint.setPathEffect(null);
					canvas.drawArc(arcRect, rotation - 90, -Math.max(-170, Math.min(175, angle)), false, arcPaint);
					
				} else if (hasNoDuration()) {
					arcPaint.setColor(DisplayUtils.applyAlpha(ThemedSettings.getInstance().getActiveColor(), 0.35f));
					arcPaint.setStrokeWidth((int) (getResources().getDimension(R.dimen.player_control_seekbar_thickness) * 0.55f));
					canvas.drawArc(arcRect, 0, 360, false, arcPaint);
				} else {
					arcPaint.setColor(ThemedSettings.getInstance().getActiveColor());
					arcPaint.setStrokeWidth((int) (getResources().getDimension(R.dimen.player_control_seekbar_thickness) * 1.75f));
					arcPaint.setStrokeCap(Cap.BUTT);
					// Short 4-degree tick at 12 o'clock, where canvas angle -90 is the top,
					// marking the start of the track.
					canvas.drawArc(arcRect, -92, 4, false, arcPaint);

					// Each segment i covers track degrees i*45+4 to i*45+41. Example with angle
					// 100 and not playing: segments 0 and 1 are filled, segment 2 gets a dim base
					// plus a 2-degree accent (100 - 90 - 8), and segments 3 to 7 are dim.
					for (segmentIndex = 0; segmentIndex < segmentCount; ++segmentIndex) {
						// While playing, the segment holding the progress is drawn whole: in thin
						// accent if the touch angle lies before its start, else in thicker white.
						if (LithiumMusicService.isPlaying() && segmentIndex == active) {
							if (segmentIndex * segmentAngle + (SEGMENT_GAP >> 1) > angle) {
								arcPaint.setColor(ThemedSettings.getInstance().getActiveColor());
								arcPaint.setStrokeWidth((int) (getResources().getDimension(R.dimen.player_control_seekbar_thickness) * 0.75f));
							} else {
								arcPaint.setColor(Color.WHITE);
								arcPaint.setStrokeWidth((int) (getResources().getDimension(R.dimen.player_control_seekbar_thickness) * 1.25f));
							}
							canvas.drawArc(arcRect, segmentIndex * segmentAngle - 90 + (SEGMENT_GAP >> 1), segmentAngle - SEGMENT_GAP, false, arcPaint);

						} else if (segmentIndex * segmentAngle + SEGMENT_GAP >= angle) {
							arcPaint.setColor(DisplayUtils.applyAlpha(ThemedSettings.getInstance().getActiveColor(), 0.35f));
							arcPaint.setStrokeWidth((int) (getResources().getDimension(R.dimen.player_control_seekbar_thickness) * 0.75f));
							canvas.drawArc(arcRect, segmentIndex * segmentAngle - 90 + (SEGMENT_GAP >> 1), segmentAngle - SEGMENT_GAP, false, arcPaint);
						} else if (isBetween(angle, segmentIndex * segmentAngle + SEGMENT_GAP, (segmentIndex + 1) * segmentAngle)) {
							arcPaint.setColor(DisplayUtils.applyAlpha(ThemedSettings.getInstance().getActiveColor(), 0.35f));
							arcPaint.setStrokeWidth((int) (getResources().getDimension(R.dimen.player_control_seekbar_thickness) * 0.75f));
							canvas.drawArc(arcRect, segmentIndex * segmentAngle - 90 + (SEGMENT_GAP >> 1), segmentAngle - SEGMENT_GAP, false, arcPaint);
							arcPaint.setColor(ThemedSettings.getInstance().getActiveColor());
							arcPaint.setStrokeWidth(getResources().getDimension(R.dimen.player_control_seekbar_thickness));
							canvas.drawArc(arcRect, segmentIndex * segmentAngle - 90 + (SEGMENT_GAP >> 1), angle - segmentIndex
									* segmentAngle - SEGMENT_GAP, false, arcPaint);
						} else if (segmentIndex * segmentAngle + SEGMENT_GAP < angle) {
							arcPaint.setColor(ThemedSettings.getInstance().getActiveColor());
							arcPaint.setStrokeWidth(getResources().getDimension(R.dimen.player_control_seekbar_thickness));
							canvas.drawArc(arcRect, segmentIndex * segmentAngle - 90 + (SEGMENT_GAP >> 1), segmentAngle - SEGMENT_GAP, false, arcPaint);
						}
					}
				}
				
				if (showTime || PlayerInterface.wheelMode) {
					// Wheel mode shows the live position with milliseconds; otherwise it shows the
					// time the touched angle maps to.
					canvas.drawText(wheelMode ? TextFormatter.formatTimeWithMillis(LithiumMusicService.getPosition()) : TextFormatter.formatTime((long) (LithiumMusicService.getDuration() * (angle / 360.0f))), 
							width * 0.5f, height * 0.5f + textPaint.getTextSize() / 2.0f, textPaint);
				}
			}

			if (!showTime && !wheelMode) {
				// Elapsed time sits at a quarter of the width and remaining time at three
				// quarters; both are hidden during a horizontal drag or while height-scaled.
				if (!horizontalDrag && heightScale == 1.0f) {
					textPaint.setColor(ThemedSettings.getInstance().getActiveColor());
					textPaint.setTextAlign(Align.CENTER);
					canvas.drawText(TextFormatter.formatTime(LithiumMusicService.getPosition()), width * 0.25f, height * 0.9f, textPaint);
						
					if (hasNoDuration()) {
						canvas.drawText("--:--", width * 0.75f, height * 0.9f, textPaint);
					} else {
						canvas.drawText("-" + TextFormatter.formatTime(LithiumMusicService.getDuration() - LithiumMusicService.getPosition()), 
								width * 0.75f, height * 0.9f, textPaint);
					}
				}

				if (dragDistance != 0) {
					scrubFraction = dragDistance / (float) width;
				}
				
				if (scrubbing) {
					timePaint.setColor(ThemedSettings.getInstance().getActiveColor());
					
					// The large time label goes on the side the thumb is moving away from:
					// left-aligned when dragging right.
					if (dragDistance > 0) {
						timePaint.setTextAlign(Align.LEFT);
						canvas.drawText(TextFormatter.formatTime(LithiumMusicService.getPosition()), width * 0.05f, height * 3 / 4, timePaint);
					} else {
						timePaint.setTextAlign(Align.RIGHT);
						canvas.drawText(TextFormatter.formatTime(LithiumMusicService.getPosition()), width * 0.95f, height * 3 / 4, timePaint);
					}
				}
					
				if (!horizontalDrag) {
					// The multiply filter is rebuilt only when the theme colour changes, instead
					// of on every frame.
					if (accentColor != ThemedSettings.getInstance().getActiveColor()) {
						accentColor = ThemedSettings.getInstance().getActiveColor();
						tintFilter = new PorterDuffColorFilter(accentColor, Mode.MULTIPLY);
					}
					
					arcPaint.setColorFilter(tintFilter);
					
					if (LithiumMusicService.isPlaying()) {
						canvas.drawBitmap(pauseIcon, null, drawRect, arcPaint);
					} else {
						arcPaint.setAlpha((int) (fadeAlpha * 255));
						canvas.drawBitmap(playIcon, null, drawRect, arcPaint);
						// Restores full alpha, because arcPaint is shared with all later draws.
						arcPaint.setAlpha(255);
					}
				}
			}
			
			arcPaint.setColorFilter(null);
			
		} else {
			if (LithiumMusicService.isPreparing()) {
				arcPaint.setStrokeCap(Cap.ROUND);
				arcPaint.setColor(ThemedSettings.getInstance().getActiveColor());
				arcPaint.setStrokeWidth((int) (getResources().getDimension(R.dimen.player_control_seekbar_thickness) * 0.55f));
				// Starting the 340-degree arc at 360 * progress makes it rotate as progress
				// changes.
				canvas.drawArc(arcRect, 360 * progress, 340, false, arcPaint);
				arcPaint.setStrokeCap(Cap.BUTT);
			} else {	
				if (accentColor != ThemedSettings.getInstance().getActiveColor()) {
					accentColor = ThemedSettings.getInstance().getActiveColor();
					tintFilter = new PorterDuffColorFilter(accentColor, Mode.MULTIPLY);
				}
				
				arcPaint.setAlpha((int) (fadeAlpha * 255));
				arcPaint.setColorFilter(tintFilter);
				canvas.drawBitmap(faderIcon, null, arcRect, arcPaint);
				arcPaint.setColorFilter(null);
				arcPaint.setAlpha(255);
			}
		}
	}

	/**
	 * Recomputes geometry before marking the view stopped.
	 */
	public void hide() {
        updateLayout();
		running = false;
	}

	/**
	 * Builds a square of side height centred horizontally, inset by the seekbar thickness and then
	 * by about 15% of the height. Example: width 1080, height 400 and thickness 20 give (360, 20,
	 * 720, 380), which shrinks by about 60 on each side. baseRect keeps this size for resets,
	 * innerRect is the thumb hit area, and iconHomeRect is the icon's resting spot.
	 */
	public void updateLayout() {
		int seekbarWidth = (int) (getResources().getDimension(R.dimen.player_control_seekbar_thickness));
	    int reduce = (int) (height * (1.0f - innerScale));

        arcRect.set((width - height) / 2 + seekbarWidth,
                seekbarWidth, (width - height) / 2 + height - seekbarWidth, height - seekbarWidth);
		arcRect.left += reduce;
		arcRect.top += reduce;
		arcRect.right -= reduce;
		arcRect.bottom -= reduce;
		baseRect.set(arcRect);
        innerRect.set(arcRect);
		GeometryUtil.insetRect(innerRect, 0.9f);
        drawRect.set(innerRect);
		GeometryUtil.insetRect(drawRect, 0.8f);
        iconHomeRect.set(drawRect);
		timePaint.setTextSize((height * 3) / 4);
		textPaint.setTextSize(height / 10);
		
		Rect out = new Rect();
		// Stores the global visible rectangle in the shared static bounds.
		getGlobalVisibleRect(out);
		
		visibleTop = out.top;
		visibleBottom = out.bottom;
		visibleLeft = out.left;
		visibleRight = out.right;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		super.onMeasure(widthSpec, heightSpec);
		updateLayout();
	}

	@Override
	public void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
		// width and height are set here, before updateLayout reads them; onMeasure also calls
		// updateLayout, but with whatever size was stored last.
		width = newWidth;
		height = newHeight;
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
		updateLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		rawX = event.getRawX();
		rawY = event.getRawY();
		
		// While preparing, the gesture is dropped and not consumed, and all touch state is
		// cleared.
		if (LithiumMusicService.isPreparing()) {
			reset();
			return false;
		}
		
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			getGlobalVisibleRect(viewRect);
			getGlobalVisibleRect(touchRect);
            touchOffsetX = touchRect.left;
            int centerX = viewRect.centerX();

			// Narrows the hit area to a square of side height centred on the view, so touches
			// beside the ring are not taken.
			touchRect.left = centerX - (touchRect.height() >> 1);
			touchRect.right = centerX + (touchRect.height() >> 1);
			touchInside = touchRect.contains((int) event.getRawX(), (int) event.getRawY());
			if (touchInside) {
				// innerRect is in view-local coordinates, so the raw point is shifted by the
				// view's global origin before testing.
				touchOnThumb = innerRect.contains(event.getRawX() - viewRect.left, event.getRawY() - viewRect.top);
				// A ring press with a known duration seeks at once and schedules message 0 after
				// the hold delay; a thumb press waits for the lift or a drag.
				if (!touchOnThumb && !hasNoDuration() && !LithiumMusicService.isFading()) {
					holdTimer = new ZoomTimer(this, 150, 10, true);
					updateAngle(event.getRawX() - viewRect.left, event.getRawY() - viewRect.top, true);
                    handler.sendEmptyMessageDelayed(0, INITIAL_DELAY);
				}
				
				// Stops parent containers from intercepting the rest of this gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
			} else {
				if (holdTimer != null) {
					holdTimer.cancel();
					holdTimer = null;
				}
				
				arcRect.set(baseRect);
				touchOnThumb = false;
			}

			break;
		case MotionEvent.ACTION_UP:

			if (touchInside) {
                getParent().requestDisallowInterceptTouchEvent(false);
				
				// When a wheel, scrub or time display is active and no horizontal scrub happened,
				// the final position is seeked at the lift point.
				if (isBusy() && !LithiumMusicService.isFading() && scrubFraction == 0f) {
					updateAngle(event.getRawX() - viewRect.left, event.getRawY() - viewRect.top, true);
				}

                performClick();
                // Clears every pending delayed action and timer, so none fires after the finger is
                // up.
                delayHandler.removeMessages(0);
                handler.removeMessages(0);
				if (holdTimer != null) {
					holdTimer.cancel();
					holdTimer = null;
				}

				if (pendingAction != null) {
					pendingAction.stop();
					pendingAction = null;
				}
				
				arcRect.set(baseRect);
				
				// A thumb release is a play/pause tap unless it dragged sideways. A sideways drag
				// counts as a swipe only past a sixth of the width, for example 180 px at width
				// 1080; the sign of dragDistance picks the direction.
				if (touchOnThumb && !PlayerInterface.scrubbing) {
					if (!horizontalDrag) {
						for (PlayerInterfaceListener listener : listeners) {
							if (LithiumMusicService.isFading()) {
								listener.onTapWhileFading();
                                restartAnimation();
							} else {
								listener.onPlayPauseTap();
							}
						}
					} else if (Math.abs(dragDistance) >= width / 6) {
						for (PlayerInterfaceListener listener : listeners) {
							if (ThemedSettings.getInstance().forceFeedback) {
								((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
							}
							
							if (dragDistance >= 0) {
								listener.onSwipeRight();
							} else {
								listener.onSwipeLeft();
							}
						}
					}
				}
				
				LithiumMusicService.savePosition();
			}
			
            // Resyncs the ring angle to the real playback position before reset, so the ring no
            // longer shows the touched angle.
            angle = (int) (((float) LithiumMusicService.getPosition() / LithiumMusicService.getDuration() * 360.0f));
			reset();
			break;
		case MotionEvent.ACTION_MOVE:

			if (touchInside && !LithiumMusicService.isFading()) {
					
				// Ring drag: holding the angle steady for the hold delay fires message 0, and any
				// real movement cancels it. lastAngle is updated only after the comparison.
				if (!touchOnThumb) {
					updateAngle(event.getRawX() - viewRect.left, event.getRawY() - viewRect.top, false);
					
					if (isNearTarget()) {
						if (!wheelMode && !handler.hasMessages(0)) {
                            handler.sendEmptyMessageDelayed(0, INITIAL_DELAY);
                        }
					} else {
                        handler.removeMessages(0);
					}
					
					lastAngle = angle;
					break;
				}

				// A thumb that stays inside innerRect has not started a horizontal drag yet.
				if (!horizontalDrag && innerRect.contains(event.getRawX() - viewRect.left, event.getRawY() - viewRect.top)) {
					scrubFraction = dragDistance / (float) width;
					break;
				}
				
				if (!scrubbing) {
					delayHandler.sendEmptyMessageDelayed(0, INITIAL_DELAY / 4);
				}

				horizontalDrag = true;
				
				for (PlayerInterfaceListener listener : listeners) {
					listener.onHorizontalDrag();
				}

				// Converts the raw X to a view-local offset from the ring centre. Example: view at
				// global left 0, centre 540, finger at 700 give 160 and a scrubFraction of about
				// 0.148. The icon is redrawn shifted by that offset.
				dragDistance = (int) (event.getRawX() - innerRect.centerX()) - touchOffsetX;
				scrubFraction = dragDistance / (float) width;
				drawRect.set(iconHomeRect);
				GeometryUtil.offsetRect(drawRect, dragDistance, 0);
			}

			break;
		}

		// Only gestures that began inside the ring square are consumed.
		return touchInside;
	}

	@Override
	public void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Any visibility value other than these three leaves visible unchanged.
		switch (visibility) {
			case View.VISIBLE:
				visible = true;
				break;
			case View.INVISIBLE:
			case View.GONE:
				visible = false;
				break;
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	/**
	 * Ignores null and listeners already registered, so each one is notified once per event.
	 */
	public void setPlayerInterfaceListener(PlayerInterfaceListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

}
