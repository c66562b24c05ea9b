/*
 * Shows a bottom bar that, when pressed, expands a list of library categories. The user slides a
 * finger over the list to choose one, and the choice is dispatched on release. dispatchTouchEvent
 * drives the whole gesture: a down inside root starts a session, moves hit-test and restyle the
 * list's children, and up dispatches the pick and hides the list. NavigatorAnimationListener and
 * ItemAnimatorListener read and write this view's list, touchActive and animating fields, as well
 * as the start-delay flag on the item backgrounds.
 */
package com.sysatra.lithiumplayer.views.librarynavigators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ListView;
import android.widget.TextView;

import com.sysatra.lithiumplayer.DeviceType;
import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.ThemedSettings;
import com.sysatra.lithiumplayer.util.DisplayUtils;
import com.sysatra.lithiumplayerlite.R;

public class BottomNavigator extends LibraryNavigator {
	ListView list;
	boolean touchActive = false;
	boolean animating = false;
	
	private LayoutAnimationController enterAnimation, leaveAnimation;
	
	private NavigatorItemAdapter adapter;
	private int selectedIndex = -1;
	
	private View root, background;
	private Vibrator vibrator;
	
	private Paint paint;
	
	private int displayWidth, splitX;
	
	public BottomNavigator(Context context) {
		super(context);
	}

	public BottomNavigator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected View createContentView(LayoutInflater inflater){
		View result = inflater.inflate(R.layout.navigator_bottom, null);
		root = result.findViewById(R.id.naviRoot);
		list = (ListView) result.findViewById(R.id.naviList);
		background = result.findViewById(R.id.naviBackground);
		
		if(Runtime.getRuntime().availableProcessors() > 2) {
			// Allow animations only on devices with more than two cores
			enterAnimation = new LayoutAnimationController(
					AnimationUtils.loadAnimation(inflater.getContext(), R.anim.overflow_navigator_items_enter));
			leaveAnimation = new LayoutAnimationController(
					AnimationUtils.loadAnimation(inflater.getContext(), R.anim.overflow_navigator_items_leave));
			// Items animate in faster than they leave. fillAfter holds them at the leave
			// animation's end state until the next enter animation.
			enterAnimation.setDelay(0.07f);
			leaveAnimation.setDelay(0.15f);
			leaveAnimation.getAnimation().setFillAfter(true);
			
			list.setLayoutAnimationListener(new NavigatorAnimationListener(this));
			list.setLayoutAnimation(enterAnimation);
		}
		
		adapter = new NavigatorItemAdapter(this, getContext(), LibraryCategory.getSelectableCategories());
		list.setAdapter(adapter);
		
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		
		return result;
	}
	
	@Override
	protected void initialize(Context context){
		super.initialize(context);
		displayWidth = DisplayUtils.getScreenWidth(getContext());
		this.paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(10);
		
		// The split is at half the screen width, or at a quarter on a tablet in landscape. For
		// example, a 1280 px tablet gives 320, and a 720 px phone gives 360.
		splitX = displayWidth >> (DeviceType.TABLET.equals(MainApp.deviceType) && DisplayUtils.isLandscape(context) ? 2 : 1);
		
		setVisibility(VISIBLE);
		
		if(!isInEditMode()) vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	/**
	 * Reused on every move event to hold the list's screen position.
	 */
	int[] screenLocation = new int[2];
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(getVisibility() != VISIBLE) return false;
		switch(ev.getActionMasked()){
		case MotionEvent.ACTION_DOWN:
			Rect r = new Rect();
			root.getGlobalVisibleRect(r);
			// A session starts only when the down point lies inside root's visible rectangle;
			// otherwise the event falls through and false is returned.
			if(r.contains((int)ev.getX(), (int)ev.getY())){
				touchActive = true;
				selectedIndex = -1;
				list.setVisibility(VISIBLE);
				if(Runtime.getRuntime().availableProcessors() > 2) {
					list.setLayoutAnimation(enterAnimation);
					list.startLayoutAnimation();
				} else {
					list.setAlpha(1f);
				}
				
				background.animate().cancel();
				background.animate().setListener(null).alpha(0.85f).setDuration(300).start();
				root.setSelected(true);
				
				setWillNotDraw(false);
				invalidate();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			touchActive = false;
			// selectedIndex is a child index of the list, and it is reset to -1 whenever no child
			// is under the finger.
			if(selectedIndex >= 0) {
				dispatchCategorySelected((LibraryCategory) adapter.getItem(selectedIndex));
				selectedIndex = -1;
			}
			
			root.setSelected(false);
			if(Runtime.getRuntime().availableProcessors() > 2) {
				list.setLayoutAnimation(leaveAnimation);
				list.startLayoutAnimation();
			} else {
				list.setVisibility(View.GONE);
			}
			
			background.animate().cancel();
			background.animate().alpha(0f).setDuration(200).start();
			
			setWillNotDraw(true);
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			if(touchActive){
				list.getLocationOnScreen(screenLocation);
				// Moves below the list's bottom edge are consumed but keep the last selection.
				if(ev.getRawY() < screenLocation[1] + list.getMeasuredHeight()){
					boolean leftOfSplit = ev.getRawX() < splitX;
					
					Rect rect = new Rect();
					int count = list.getChildCount();
					
					list.getLocationOnScreen(screenLocation);
					// Raw screen coordinates are converted into the list's own space so they match
					// getHitRect.
					int x = (int)ev.getRawX() - screenLocation[0], y = (int)ev.getRawY() - screenLocation[1];
					int lastSelected = selectedIndex;
					selectedIndex = -1;
					for(int i = 0; i < count; i++){
						View v = list.getChildAt(i);
						v.getHitRect(rect);
						if(rect.contains(x, y)){
							selectedIndex = i;
							((TextView)v.findViewById(R.id.text1)).setGravity(Gravity.CENTER_VERTICAL | (leftOfSplit ? Gravity.RIGHT : Gravity.LEFT));
							// The hovered item tilts one way at full height, while every other
							// item tilts back and shrinks to 0.8 vertically. Text and backgrounds
							// face whichever side of the split the finger is on.
							v.setRotationX(-15f);
							// Update item background
							View itemBg = v.findViewById(R.id.background);
							// A start delay of 1 marks a background as free for a new fade.
							// Setting it here and then cancelling keeps the hovered item fully
							// opaque.
							itemBg.animate().setStartDelay(1).cancel();
							itemBg.setAlpha(1f);
							
							v.setScaleX(0.9f);
							v.setScaleY(1f);
							itemBg.setBackgroundResource(leftOfSplit ? R.drawable.bg_navi_item_selected_right : R.drawable.bg_navi_item_selected_left);
						} else {
							v.setRotationX(15f);
							((TextView)v.findViewById(R.id.text1)).setGravity(Gravity.CENTER_VERTICAL | (leftOfSplit ? Gravity.RIGHT : Gravity.LEFT));
							
							View itemBg = v.findViewById(R.id.background);
							// A start delay of 2 marks a fade as already scheduled, so each item
							// runs only one 0.55-alpha, 500 ms fade at a time.
							// ItemAnimatorListener restores the delay to 1 when that fade ends or
							// is cancelled.
							if(itemBg.animate().getStartDelay() == 1 && itemBg.getAlpha() > 0){
								itemBg.animate().setStartDelay(2).alphaBy(-0.55f).setDuration(500).
									setListener(new ItemAnimatorListener(this));
							}
							
							v.setScaleX(0.9f);
							v.setScaleY(0.8f);
							itemBg.setBackgroundResource(leftOfSplit ? R.drawable.bg_navi_item_right : R.drawable.bg_navi_item_left);
						}
					}
					
					// Feedback fires once per change of hovered item, including moving onto or off
					// the list's children.
					if(selectedIndex != lastSelected) {
						if(ThemedSettings.getInstance().forceFeedback) {
							vibrator.vibrate(10);
						}
					}
				}
				return true;
			}
			break;
		}
		
		return false;
	}

	@Override
	public boolean isTouchInEdge(MotionEvent ev) {
		// Claims the touch while a session is running or when it lands inside root, but only while
		// this view is visible.
		if(getVisibility() == View.VISIBLE) {
			Rect r = new Rect();
			root.getGlobalVisibleRect(r);
			if (touchActive || r.contains((int)ev.getX(), (int)ev.getY())) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void handleDragEvent(MotionEvent ev) {
		//DUMMY
	}

	@Override
	protected boolean shouldHideAfterRelease() {
		return false;
	}

	@Override
	protected void onTouchDown() {
		//DUMMY
	}

	@Override
	protected void onTouchUp() {
		//DUMMY
	}

	@Override
	public void onDraw(Canvas c){
		if(touchActive){
		}
		super.onDraw(c);
	}
}
