/*
 * An abstract full-size panel that the user drags in from the left screen edge to pick a library
 * category. It starts hidden (GONE). A touch-down within 15 dp of the left edge while hidden
 * starts a drag, resets progress to 0 and hands control to the subclass through onTouchDown. Moves
 * and the release are handled only while the view is VISIBLE. Moves feed handleDragEvent and
 * report a 0 to 1 open fraction. A release ends the drag, calls onTouchUp and then hides the panel
 * unless the subclass overrides shouldHideAfterRelease. Listeners hear about both progress and
 * selected categories.
 */
package com.sysatra.lithiumplayer.views.librarynavigators;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.sysatra.lithiumplayer.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class LibraryNavigator extends FrameLayout {

	protected int screenWidth;
	protected int tabSize;
	protected float openWidth;
	protected float tabWidth;
	private int edgeWidth;
	protected float swipeProgress;
	protected boolean dragging = false;
	protected List<LibraryCategoryListener> listeners;

	public LibraryNavigator(Context context) {
		super(context);
		initialize(context);
	}

	public LibraryNavigator(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public LibraryNavigator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	protected void initialize(Context context) {
		edgeWidth = DisplayUtils.dpToPx(context, 15);
		// Both openWidth and screenWidth start as the full screen width, and openWidth is the
		// distance used to scale swipe progress.
		openWidth = screenWidth = DisplayUtils.getScreenWidth(context);
		tabWidth = tabSize = DisplayUtils.getTabSize(context);

		// super.addView places the subclass's content view directly, even if a subclass overrides
		// addView.
		super.addView(createContentView(LayoutInflater.from(context)));

		setVisibility(View.GONE);
	}

	protected abstract View createContentView(LayoutInflater inflater);

	protected abstract void onTouchDown();

	protected abstract void onTouchUp();

	protected abstract void handleDragEvent(MotionEvent event);

	/**
	 * Does nothing until a listener has been registered, because the list is created lazily.
	 */
	protected void dispatchCategorySelected(LibraryCategory category) {
		if (listeners != null)
			for (LibraryCategoryListener listener : listeners)
				listener.onLibraryCategorySelected(category);
	}

	protected void dispatchProgress(float progress) {
		if (listeners != null)
			for (LibraryCategoryListener listener : listeners)
				listener.onOffsetChanged(progress);
	}

	protected boolean shouldHideAfterRelease() {
		return true;
	}


	/**
	 * True only for an enabled, not-yet-visible navigator touched at a raw x within the edge
	 * strip.
	 */
	public boolean isTouchInEdge(MotionEvent e) {
		return isEnabled() && e.getRawX() <= edgeWidth && getVisibility() != View.VISIBLE;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		boolean handled = false;

		// Other events fall through and return false. super.dispatchTouchEvent is never called, so
		// child views get no touches through this method.
		if (getVisibility() == View.VISIBLE || isTouchInEdge(event))
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case (MotionEvent.ACTION_DOWN):
				if (event.getRawX() <= edgeWidth && getVisibility() != View.VISIBLE) {
					handled = dragging = true;
					swipeProgress = 0.0f;
					dispatchProgress(swipeProgress);
					onTouchDown();
				}
				break;

			case (MotionEvent.ACTION_MOVE):
				if (getVisibility() == View.VISIBLE) {
					handled = true;
					if (dragging) {
						handleDragEvent(event);
						// On large screens the panel is fully open at half the width
						float maxOpenWidth = DisplayUtils.isLargeScreen(getContext()) ? openWidth / 2 : openWidth;
						// Example: with a 1080 px open width on a large screen, the full-open
						// distance is 540, so rawX 270 gives 0.5 and rawX 700 is capped at 1.
						swipeProgress = Math.min(1, event.getRawX() / maxOpenWidth);
						// The lower clamp keeps the reported value within 0 to 1.
						dispatchProgress(Math.max(0, swipeProgress));
					}
				}
				break;

			case (MotionEvent.ACTION_UP):
				if (getVisibility() == View.VISIBLE) {
					handled = true;
					if (dragging) {
						handleDragEvent(event);
						dragging = false;
					}
					onTouchUp();

					// Subclasses can keep the panel open after release by returning false from
					// shouldHideAfterRelease.
					setVisibility(this.shouldHideAfterRelease() ? View.GONE : View.VISIBLE);
				}
			}
		return handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	/**
	 * Null is ignored. Registering the same listener twice adds it twice, so it is called twice
	 * per event.
	 */
	public void setOnLibraryCategorySelectedListener(LibraryCategoryListener l) {
		if (l != null) {
			if (listeners == null)
				listeners = new ArrayList<LibraryCategoryListener>();
			listeners.add(l);
		}
	}
}
