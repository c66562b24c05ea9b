/*
 * Click listener that finishes the given preference activity; onCreate attaches it to a toolbar
 * found in the layout.
 */
package com.sysatra.lithiumplayer.activities;

import android.view.View;

class ToolbarFinishListener implements View.OnClickListener{
	final ToolbarPreferenceActivity activity;

	ToolbarFinishListener(final ToolbarPreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.finish();
	}
}
