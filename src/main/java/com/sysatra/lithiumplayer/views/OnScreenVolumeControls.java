/*
 * An edge-swipe volume slider overlay: a touch that starts near a side edge reveals a numeric
 * thumb and animates the icons and background in. Moving the finger slides the inflated layout
 * along the track and maps its position to a volume from 0 to 100. Each new value goes through
 * setVolume, which stores it, sends a scaled level to LithiumMusicService and repositions the
 * thumb, so drags and programmatic updates share one positioning path. Release or cancel saves the
 * value to ThemedSettings, and performClick plays the hide animations. The animations are loaded
 * and the saved volume restored on the first measure, and the theme colour follows a preference
 * listener registered while the view is attached.
 */
package com.sysatra.lithiumplayer.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.ThemedSettings;
import com.sysatra.lithiumplayer.services.LithiumMusicService;
import com.sysatra.lithiumplayer.util.FontFace;
import com.sysatra.lithiumplayer.util.GeometryUtil;
import com.sysatra.lithiumplayer.util.TextFormatter;
import com.sysatra.lithiumplayerlite.R;
import com.library.android.animation.util.AnimationFactory;

public class OnScreenVolumeControls extends FrameLayout implements android.content.SharedPreferences.OnSharedPreferenceChangeListener {
    private TextView volumeText;
    private ImageView leftIcon, rightIcon;
    private View backgroundView, volumeLayout, detectionArea;

    /**
     * Loaded once in onMeasure and used by onTouchEvent and performClick, so a touch relies on the
     * view having been measured first.
     */
    Animation leftInAnimation, leftOutAnimation, rightInAnimation, rightOutAnimation;

    /**
     * isVertical picks the drag axis; onSizeChanged and setVolume set it to true each time, so the
     * Y-based arithmetic is what runs. isDragging holds from an accepted edge DOWN until
     * performClick, hasMeasured guards the one-time setup, and isHidden lets resetView act once
     * per showing.
     */
    private boolean isVertical, isDragging, hasMeasured, isHidden;
    /**
     * themeColor is the colour last applied and starts at -1, so the first applyThemeColor tints
     * unless the active colour equals -1; thumbSize and trackLength are pixel lengths of the text
     * and of this view along the drag axis.
     */
    private int themeColor, thumbSize, trackLength;
    /**
     * Fraction of the width on each side where a DOWN may start a drag: 0.05 from the
     * constructors, then endFraction after any setVolume, e.g. x < 108 or x > 972 on a 1080 px
     * view.
     */
    private float edgeThreshold;
    private final float startFraction = 0.10f;
    private final float endFraction = 0.10f;
    /**
     * Last volume from a drag or setVolume, written to ThemedSettings on release.
     */
    int volume;
    /**
     * Reused on every DOWN to hold the detection area's on-screen bounds.
     */
    private Rect detectionRect;

    /**
     * Centres the thumb on the finger and clamps it to the track: with trackLength 1000 and
     * thumbSize 100, y = 30 gives -20 then 0, and y = 990 gives 940 then 900.
     */
    private void positionThumb(MotionEvent event) {
        if (isVertical)
            volumeLayout.setTranslationY(Math.max(0, Math.min(event.getY() - (thumbSize >> 1), trackLength - thumbSize)));
        else
            volumeLayout.setTranslationX(Math.max(0, Math.min(event.getX() - (thumbSize >> 1), trackLength - thumbSize)));
    }

    public OnScreenVolumeControls(Context context) {
        super(context);

        // Fields are set before createView runs, so the -1 sentinel is in place when it calls
        // applyThemeColor.
        themeColor = -1;
        isVertical = true;
        isDragging = false;
        hasMeasured = false;
        isHidden = true;
        volume = 0;
        detectionRect = new Rect();
        edgeThreshold = 0.05f;
        super.addView(createView(LayoutInflater.from(context)));
    }

    /**
     * Same initialisation as the single-argument constructor; this is the one Android uses when
     * inflating from XML.
     */
    public OnScreenVolumeControls(Context context, AttributeSet attrs) {
        super(context, attrs);

        themeColor = -1;
        isVertical = true;
        isDragging = false;
        hasMeasured = false;
        isHidden = true;
        volume = 0;
        detectionRect = new Rect();
        edgeThreshold = 0.05f;
        super.addView(createView(LayoutInflater.from(context)));
    }

    protected View createView(LayoutInflater inflater) {
        // Inflated without attaching and then added by the constructor, so volumeLayout is the
        // single child whose translation moves the thumb.
        volumeLayout = inflater.inflate(R.layout.onscreen_volume, this, false);
        volumeText = (TextView) volumeLayout.findViewById(R.id.textView1);
        detectionArea = volumeLayout.findViewById(R.id.volumeControlsDetectionArea);
        leftIcon = (ImageView) volumeLayout.findViewById(R.id.imageView1);
        rightIcon = (ImageView) volumeLayout.findViewById(R.id.imageView2);
        backgroundView = volumeLayout.findViewById(R.id.background);
        TextFormatter.applyTypeface(volumeText, FontFace.ROBOTO_BLACK);
        applyThemeColor();
        return volumeLayout;
    }

    public void applyThemeColor() {
        // Skipped in the layout editor; it only re-tints when the active colour differs from the
        // one last applied.
        if (!isInEditMode() && themeColor != ThemedSettings.getInstance().getActiveColor()) {
            themeColor = ThemedSettings.getInstance().getActiveColor();
            leftIcon.setColorFilter(themeColor);
            rightIcon.setColorFilter(themeColor);
            volumeText.setTextColor(themeColor);
        }
    }

    public void resetView() {
        // Acts only while the thumb is shown, clearing the text's fill-after animation and any
        // icon scaling.
        if (!isHidden) {
            volumeText.setVisibility(View.INVISIBLE);
            volumeText.setAnimation(null);
            rightIcon.setScaleX(1);
            leftIcon.setScaleX(1);
            isHidden = true;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(!isInEditMode()) {
            // Paired with the unregister in onDetachedFromWindow, so theme callbacks arrive only
            // while the view is attached.
            MainApp.getDefaultPreferences().registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(!isInEditMode()) {
            MainApp.getDefaultPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs once, after super.onMeasure, because setVolume needs measured sizes to place the
        // thumb for the restored value.
        if (!hasMeasured) {
            hasMeasured = true;
            if (!isInEditMode()) {
                setVolume(ThemedSettings.getInstance().onscreenVolume);
            }
            // Both branches load the same four animations.
            if (isVertical) {
                rightInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.volume_scale_right_in);
                leftInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.volume_scale_left_in);
                rightOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.volume_scale_right_out);
                leftOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.volume_scale_left_out);
            } else {
                rightInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.volume_scale_right_in);
                leftInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.volume_scale_left_in);
                rightOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.volume_scale_right_out);
                leftOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.volume_scale_left_out);
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String s) {
        // Calling equals on the resource string means a null key simply doesn't match.
        if (MainApp.getInstance().getString(R.string.pref_key_theme_color).equals(s)) {
            applyThemeColor();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        isVertical = true;
        // Recomputed on every size change; the thumb length comes from the text's measured height.
        trackLength = isVertical ? h : w;
        thumbSize = isVertical ? volumeText.getMeasuredHeight() : volumeText.getMeasuredWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                isDragging = false;
                // The global visible rect and the raw event coordinates are both screen
                // coordinates, so the containment test holds wherever this view sits.
                detectionArea.getGlobalVisibleRect(detectionRect);
                // Dragging only starts when the touch begins close to an edge
                if(isVertical) {
                    if (detectionRect.contains((int)event.getRawX(), (int)event.getRawY())
                            && ((event.getX() / getMeasuredWidth() < edgeThreshold ||
                            (event.getX() / getMeasuredWidth() > (1 - edgeThreshold))))) {
                        volumeText.setVisibility(View.VISIBLE);
                        // Sizes are re-read here, before the thumb is placed under the finger, so
                        // a layout change since onSizeChanged is picked up.
                        trackLength = isVertical ? super.getMeasuredHeight() : super.getMeasuredWidth();
                        thumbSize = isVertical ? volumeText.getMeasuredHeight() : volumeText.getMeasuredWidth();
                        positionThumb(event);
                        rightIcon.startAnimation(rightInAnimation);
                        leftIcon.startAnimation(leftInAnimation);
                        Animation a = AnimationUtils.makeInAnimation(getContext(), true);
                        a.setFillAfter(true);
                        volumeText.startAnimation(a);
                        backgroundView.setVisibility(View.VISIBLE);
                        backgroundView.startAnimation(AnimationFactory.createInAnimation(300L, 0L));
                        // Only X is replaced; Y stays current.
                        if (event.getHistorySize() > 0) event.setLocation(event.getHistoricalX(0), event.getY());
                        isHidden = false;
                        isDragging = true;
                    }
                } else {
                    if ((event.getY() / getMeasuredHeight() < edgeThreshold ||
                            (event.getY() / getMeasuredHeight() > (1 - edgeThreshold)))) {
                        volumeText.setVisibility(View.VISIBLE);
                        trackLength = isVertical ? super.getMeasuredHeight() : super.getMeasuredWidth();
                        thumbSize = isVertical ? volumeText.getMeasuredHeight() : volumeText.getMeasuredWidth();
                        positionThumb(event);
                        rightIcon.startAnimation(rightInAnimation);
                        leftIcon.startAnimation(leftInAnimation);
                        Animation a = AnimationUtils.makeInAnimation(getContext(), true);
                        a.setFillAfter(true);
                        volumeText.startAnimation(a);
                        backgroundView.startAnimation(AnimationFactory.createInAnimation(300L, 0L));
                        if (event.getHistorySize() > 0) event.setLocation(event.getHistoricalX(0), event.getY());
                        isDragging = true;
                    }
                }
                if (isDragging) {
                    // Keeps the parent from intercepting the rest of this gesture; performClick
                    // lifts the block.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    positionThumb(event);
                    if (event.getHistorySize() > 0) // Move has logged events that haven't been processed!
                        event.setLocation(event.getHistoricalX(0), event.getY());
                    // Top of the track is loudest: with trackLength 1000 and thumbSize 100, y =
                    // 500 gives 450 / 900 = 0.5, so 100 - 50 = 50; y = 20 gives 100; y = 1000
                    // gives 105, then -5, clamped to 0.
                    volume =
                        isVertical ? Math.max(0,
                                100 - (int) (100 * (Math.max(0, event.getY() - (thumbSize >> 1)) / (trackLength - thumbSize)))) :
                                Math.max(0, (int) (100 * (Math.max(0, event.getX() - (thumbSize >> 1)) / (trackLength - thumbSize))));

                    volumeText.setText(String.format("%d", volume));
                    // setVolume re-derives the translation from the integer value, so the thumb
                    // settles at the position matching that number.
                    setVolume(volume);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The value is saved on every release or cancel. This includes releases that never
                // started a drag, in which case the last value is saved again.
                ThemedSettings.getInstance().setOnscreenVolume(volume);
                performClick();
                break;
        }
        // A DOWN away from the edges returns false, so the touch falls through to views below and
        // Android sends the rest of that gesture elsewhere.
        return isDragging;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // isDragging is read here before it is cleared at the end, choosing between the hide
        // animations and an immediate reset.
        if (isDragging) {
            Animation a = AnimationUtils.makeOutAnimation(getContext(), true);
            a.setFillAfter(true);
            volumeText.startAnimation(a);
            ThemedSettings.getInstance().setOnscreenVolume(volume);
            rightIcon.startAnimation(rightOutAnimation);
            leftIcon.startAnimation(leftOutAnimation);
            backgroundView.startAnimation(AnimationFactory.createOutAnimation(1000L, 0L));
        } else resetView();
        getParent().requestDisallowInterceptTouchEvent(false);
        isDragging = false;
        return true;
    }

    public void setVolume(int volume) {
        // The stored value is clamped to 0..100; the translation set below is clamped to the track
        // separately.
        this.volume = Math.max(0, Math.min(100, volume));
        // The service receives 100 times GeometryUtil.getLogFactor(100, volume), truncated to an
        // int.
        LithiumMusicService.sendVolume((int) (100 * GeometryUtil.getLogFactor(100.0f, volume)));
        volumeText.setText(String.format("%d", volume));
        isVertical = true;
        if (getMeasuredHeight() < getMeasuredWidth()) {}
        // Each call replaces the constructors' 0.05 edge threshold with endFraction.
        edgeThreshold = endFraction;
        trackLength = isVertical ? getMeasuredHeight() : getMeasuredWidth();
        thumbSize = isVertical ? volumeText.getMeasuredHeight() : volumeText.getMeasuredWidth();
        // Inverse of the drag mapping in onTouchEvent: with trackLength 1000 and thumbSize 100,
        // volume 50 gives (45000 + 5000) / 100 = 500 and a translation of 450; volume 100 gives 50
        // and then 0; volume 0 gives 950 and then 900.
        float thumbCenter =
                isVertical ?
                        ((100 - volume) * (trackLength - thumbSize) + thumbSize * 50) / 100.0f :
                        ((trackLength - thumbSize) * volume + thumbSize * 50) / 100.0f;
        if (isVertical)
            volumeLayout.setTranslationY(Math.max(0, Math.min(
                    thumbCenter - (thumbSize >> 1), trackLength - thumbSize)));
        else
            volumeLayout.setTranslationX(Math.max(0, Math.min(
                    thumbCenter - (thumbSize >> 1), trackLength - thumbSize)));
    }
}
