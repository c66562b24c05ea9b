package com.sysatra.lithiumplayerlite.viewsAndRenderers;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

//By defaul Android causes TextView ellipsize property with
//marquee strategy to stop, if the TextView does not currently
//have focus. This TextView has overridden isFocued for true
public class ScrollingTextView extends TextView{
	
	public ScrollingTextView(Context context){
		super(context);
	}
	public ScrollingTextView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	public ScrollingTextView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	//Create a method to return true whenever focus is checked for and the Widget does
	//not have native focus on it.
	@Override
	public boolean isFocused(){
		// Reporting focus at all times keeps the marquee scroll running when the view has no real
		// focus.
		return true;
	}
	
	//Create a method to prevent the widget from losing focus without a call to requestFocus().
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
	{
		// Focus loss is ignored, so the base view never sees the text lose focus and never stops
		// the marquee.
		if (focused)super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}
    
	//Create a method to let the widget run the animation while it is in a parent view which
    //loses and regains focus
	@Override
	public void onWindowFocusChanged(boolean focused)
	{
		// Window focus loss is also ignored, so the scroll keeps running while the parent window
		// is in the background.
		if (focused)super.onWindowFocusChanged(focused);
	}
}
