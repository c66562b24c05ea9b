/*
 * Runs on the view's refresh timer. It re-evaluates the render mode and reapplies the pager
 * position when the theme color changes. It also resizes the renderer when the player's visible
 * top or left moves. It reads and writes the view's themeColor, lastTop and lastLeft from the
 * timer thread.
 */
package com.sysatra.lithiumplayer.views.background;

import android.graphics.Rect;

import com.sysatra.lithiumplayer.ThemedSettings;
import com.sysatra.lithiumplayer.activities.PagerActivity;
import com.sysatra.lithiumplayer.views.PlayerInterface;

import java.util.TimerTask;

class ViewRefreshTask extends TimerTask {

	final GLBackgroundView view;
	
	ViewRefreshTask(GLBackgroundView view) {
		super();
		this.view = view;
	}

	@Override
	public void run() {
		view.setRenderMode(view.needsContinuousRender());
		if (view.themeColor != ThemedSettings.getInstance().getActiveColor()) {
			view.themeColor = ThemedSettings.getInstance().getActiveColor();
			// Reapplying the pager offset reruns OffsetUpdateTask, so the gradient picks up the
			// new color.
			view.setPagerPosition(PagerActivity.pagerOffset);
			view.requestRender();
		}
		if (view.lastTop != PlayerInterface.visibleTop || view.lastLeft != PlayerInterface.visibleLeft) {
			view.lastTop = PlayerInterface.visibleTop;
			view.lastLeft = PlayerInterface.visibleLeft;
			Rect rect = new Rect();
			view.getGlobalVisibleRect(rect);
			// Uses the view's current measured size with no navigation shift, matching
			// onSizeChanged.
			view.renderer.resize(view.getContext(), view.getMeasuredWidth(), view.getMeasuredHeight(), 0);
		}
	}

}
