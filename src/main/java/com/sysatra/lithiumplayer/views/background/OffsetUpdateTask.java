/*
 * Recomputes the gradient and blob alpha for a scroll offset off the UI thread. Afterwards, if the
 * renderer's offset moved in the meantime, it chains a new task with the latest value; otherwise
 * it clears updating.
 */
package com.sysatra.lithiumplayer.views.background;

import android.os.AsyncTask;

import com.sysatra.lithiumplayer.ThemedSettings;

class OffsetUpdateTask extends AsyncTask<Float, Float, Float> {

	final BackgroundRenderer renderer;

	OffsetUpdateTask(BackgroundRenderer renderer) {
		super();
		this.renderer = renderer;
	}

	@Override
	protected Float doInBackground(Float... params) {

		renderer.updating = true;

		renderer.waveMesh.updateGradient(ThemedSettings.getInstance().getActiveColor(),
				params[0], renderer.refreshCountdown);
		// Alpha peaks at 48 on the middle page and falls to 24 at either end; offset 0.25 gives
		// 36.
		renderer.alpha = (int) (48 * (1.0f - Math.abs(renderer.scrollOffset - 0.5f)));

		return params[0];
	}

	@Override
	protected void onPostExecute(Float result) {
		super.onPostExecute(result);
		// An exact comparison, so any movement since the task started triggers another pass.
		if (result.floatValue() != renderer.scrollOffset) {
			new OffsetUpdateTask(renderer).execute(renderer.scrollOffset);
		} else {
			renderer.updating = false;
		}
	}

}
