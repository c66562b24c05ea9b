package com.sysatra.lithiumplayer.activities;

import android.view.View;

class ToolbarFinishListenerSecond implements View.OnClickListener {
    final ToolbarPreferenceActivity activity;

			ToolbarFinishListenerSecond(ToolbarPreferenceActivity activity) {
				this.activity = activity;
			}

			@Override
			public void onClick(View v) {
				this.activity.finish();
			}

		}
