// Stand-in for a 3-D flip-transition helper (com.animation.flip.view.util) that no published
// library provides. It turns a ViewAnimator (such as a ViewFlipper) to its next child like a card:
// the shown child rotates about its vertical axis until edge-on, then the next child rotates in
// from edge-on to flat, both shrinking towards the middle of the turn. Built from
// android.view.animation objects set as the animator's out- and in-animations.
package com.animation.flip.view.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.ViewAnimator;

public class FlipAnimator {

	/** Duration of each half of the turn, in ms. */
	private static final long HALF_DURATION = 300L;

	/**
	 * Flips the animator to its next child.
	 *
	 * @param depth the scale, relative to full size, that each face has when edge-on
	 * @param listener told when the incoming face has finished turning in; may be null
	 * @param interpolator used for both halves; null uses an accelerating out-half and a
	 *            decelerating in-half
	 */
	public static void flip(final ViewAnimator animator, Animator3D direction, float depth,
			final Animation.AnimationListener listener, Interpolator interpolator) {
		Animation out = new Rotate3D(0.0f, direction.edgeAngle, 1.0f, depth);
		out.setDuration(HALF_DURATION);
		out.setInterpolator(interpolator != null ? interpolator : new AccelerateInterpolator());

		Animation in = new Rotate3D(-direction.edgeAngle, 0.0f, depth, 1.0f);
		in.setDuration(HALF_DURATION);
		in.setStartOffset(HALF_DURATION);
		in.setInterpolator(interpolator != null ? interpolator : new DecelerateInterpolator());
		in.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if (listener != null) listener.onAnimationStart(animation);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				if (listener != null) listener.onAnimationRepeat(animation);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The flip is a one-off transition: later plain showNext() calls switch without it.
				animator.setInAnimation(null);
				animator.setOutAnimation(null);
				if (listener != null) listener.onAnimationEnd(animation);
			}
		});

		animator.setOutAnimation(out);
		animator.setInAnimation(in);
		animator.showNext();
	}

	/** Rotates a view about its vertical centre line while scaling it about its centre. */
	private static class Rotate3D extends Animation {
		private final float fromDegrees, toDegrees, fromScale, toScale;
		private final Camera camera = new Camera();
		private float centerX, centerY;

		Rotate3D(float fromDegrees, float toDegrees, float fromScale, float toScale) {
			this.fromDegrees = fromDegrees;
			this.toDegrees = toDegrees;
			this.fromScale = fromScale;
			this.toScale = toScale;
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			centerX = width / 2.0f;
			centerY = height / 2.0f;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
			float scale = fromScale + (toScale - fromScale) * interpolatedTime;
			Matrix matrix = t.getMatrix();
			camera.save();
			camera.rotateY(degrees);
			camera.getMatrix(matrix);
			camera.restore();
			matrix.preTranslate(-centerX, -centerY);
			matrix.postScale(scale, scale);
			matrix.postTranslate(centerX, centerY);
		}
	}
}
