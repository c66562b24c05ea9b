package com.sysatra.lithiumplayer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.sysatra.lithiumplayerlite.R;

/**
 * This is a custom toggle button with 3 states and a drawable resource for
 * each of them
 */
public class TriToggleButton extends ImageButton {

	public TriToggleButton(Context context) {
		super(context);
	}

	public TriToggleButton(Context context, AttributeSet attrs)
	{
            super(context, attrs);
    }
    public TriToggleButton(Context context, AttributeSet attrs, int defStyle)
    {
            super(context, attrs, defStyle);
    }
	/**
	 * Drawable state attributes merged in for each of the three states.
	 */
	private static final int[] stateOneAttrs = {R.attr.state_one};
	private static final int[] stateTwoAttrs = {R.attr.state_two};
	private static final int[] stateThreeAttrs = {R.attr.state_three};
	private String tag = "CustonButtonExample";
	
	/**
	 * Holds 0, 1 or 2; cycleState wraps past 2 back to 0 and setState ignores anything outside
	 * that range.
	 */
	private int state = 0;
	
	/**
	 * Maps state 0 to repeat-off, 1 to repeat-on and 2 to repeat-single; any other value falls
	 * back to repeat-off.
	 */
	private void updateImage(){
        switch(state)
        {
            case 0:
                setImageResource(R.drawable.ic_repeat_off);
            break;
            case 1:
                setImageResource(R.drawable.ic_repeat_on);
            break;
            case 2:
                setImageResource(R.drawable.ic_repeat_on_single);
            break;
            default:
            	setImageResource(R.drawable.ic_repeat_off);
            break;
        }		
	}
	
	/**
	 * Steps 0 to 1 to 2 and back to 0, refreshing the image each time.
	 */
	public void cycleState(){
		state = state + 1;
		if (state > 2){
			state = 0;
		}
		updateImage();
	}
	
	public int getState(){
		return state;
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// Reserves three extra slots so one of the custom state attributes can be merged in
		// without overflowing the array.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 3);
		if (state == 0) {
			mergeDrawableStates(drawableState, stateOneAttrs);
		} else if (state == 1){
			mergeDrawableStates(drawableState, stateTwoAttrs);			
		} else if (state == 2){
			mergeDrawableStates(drawableState, stateThreeAttrs);			
		}
		return drawableState;
	}

	@Override
	public boolean performClick() {
		/*
		 * This is called when the view is clicked. 
		 * Advance to the next state, and then call the callbacks.
		 */
		cycleState();
		// State is advanced before the click listeners run, so a listener that calls getState sees
		// the new value.
		return super.performClick();
	}

	/**
	 * Out-of-range values are silently ignored and leave the current state and image unchanged.
	 */
	public void setState(int state) {
		if ((state > -1) && (state < 3)){
			this.state = state;
			updateImage();
		}
	}
}
