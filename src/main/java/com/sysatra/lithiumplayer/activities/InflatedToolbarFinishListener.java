/*
 * Click listener that finishes the given ToolbarPreferenceActivity; onPostCreate sets it as the
 * navigation listener of the toolbar it inflates.
 */
package com.sysatra.lithiumplayer.activities;

import android.view.View;

class InflatedToolbarFinishListener implements View.OnClickListener {
    final ToolbarPreferenceActivity activity;

			InflatedToolbarFinishListener(ToolbarPreferenceActivity activity) {
				this.activity = activity;
			}

			@Override
			public void onClick(View v) {
				this.activity.finish();
			}

		}
