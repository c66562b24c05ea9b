/*
 * ImageView that measures with the same spec in both directions when one dimension is
 * wrap_content. It also keeps its own Animation, which it rewinds and replays each time
 * setImageBitmap is called.
 */
package com.sysatra.lithiumplayer.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

//ImageView that stays square when one dimension wraps its content, and replays its animation whenever a new bitmap is set
public class WrappingQuadraticImageView extends ImageView {
    public WrappingQuadraticImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WrappingQuadraticImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrappingQuadraticImageView(Context context) {
        super(context);
    }

    @Override
    public Animation getAnimation() {
        return animation;
    }    private Animation animation;

    @Override
    public void onMeasure(int widthMeasureSpec,int heightMeasureSpec)
    {
        if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // Height wraps, so the width spec is reused for the height and both dimensions get the
            // same constraint.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        }  else {
            // Neither dimension wraps, so the specs pass through unchanged.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setAnimation(Animation animationObject)
    {
        // The animation is kept here instead of being passed to the superclass, so setting it does
        // not start anything by itself.
        animation = animationObject;
    }    @Override
    public void setImageBitmap(Bitmap newBitmap)
    {
        super.setImageBitmap(newBitmap);

        if (animation != null) {
            // Reset rewinds the animation so it plays from the start for every new bitmap.
            animation.reset();
            startAnimation(animation);
        }
    }
}
