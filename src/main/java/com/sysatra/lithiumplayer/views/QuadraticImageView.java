/*
 * Image view that measures as a square sized by the smaller of the two offered dimensions, and
 * replays its stored animation each time a new bitmap is set.
 */
package com.sysatra.lithiumplayer.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageView;

public class QuadraticImageView extends ImageView {
	private Animation animation;
	
	public QuadraticImageView(Context context) {
		super(context);
	}
	
	public QuadraticImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public QuadraticImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public Animation getAnimation() {
		return animation;
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getSize(widthMeasureSpec) < MeasureSpec.getSize(heightMeasureSpec)) {
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		} else {
			super.onMeasure(heightMeasureSpec, heightMeasureSpec);
		}
	}
	
	/**
	 * Keeps the animation in a field without passing it to the superclass; it is started only from
	 * setImageBitmap.
	 */
	@Override
	public void setAnimation(Animation animation) {
		this.animation = animation;
	}
	
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		
		if (animation != null) {
			// Resets first, so a new bitmap always replays the animation from its start.
			this.animation.reset();
			this.startAnimation(animation);
		}
	}
}
