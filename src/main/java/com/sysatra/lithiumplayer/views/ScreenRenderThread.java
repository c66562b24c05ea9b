/*
 * Runs a loop that redraws the player onto a locked canvas until setRunning(false) is called. Each
 * pass waits on this thread's monitor, then draws only if player.running is false, the player is
 * visible, the screen is on, and the keyguard is not blocking input (unless the theme overrides
 * the lock). While scrubbing, it also counts frames down and calls seekByFling when the count runs
 * out, so how often it seeks depends on the drag distance.
 */
package com.sysatra.lithiumplayer.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;

import com.sysatra.lithiumplayer.ThemedSettings;
import com.sysatra.lithiumplayer.services.LithiumMusicService;

public class ScreenRenderThread extends Thread {

	/**
	 * Loop flag that starts false, so setRunning(true) must be called before start() or run()
	 * returns at once.
	 */
	boolean running;

	final PlayerInterface player;

	Context context;

	Canvas canvas;

	PlayerInterface holder;

	/**
	 * Frames left before the next fling seek. It starts at 0, so the first scrubbing frame seeks
	 * at once.
	 */
	private int framesToFling;

	public ScreenRenderThread(PlayerInterface player, Context context, PlayerInterface holder) {
		super();
		this.player = player;
		this.context = context;
		running = false;
		this.holder = holder;
	}

	void setRunning(boolean run) {
		running = run;
	}

	@SuppressLint({ "WrongCall", "NewApi" })
	@Override
	public void run() {
		super.run();
		while (running) {

			synchronized (this) {
				try {
					// Waits 500 ms while player.running is set and refreshLimit ms otherwise. An
					// interrupt just ends the wait early.
					wait(player.running ? 500 : player.refreshLimit);
				} catch (InterruptedException e) {
				}
			}

			boolean screenOn = true;
			// isInteractive exists from API 20; older releases use isScreenOn in the condition
			// below instead.
			if (Build.VERSION.SDK_INT >= 20) {
				screenOn = player.powerManager.isInteractive();
			}

			if (!player.running && player.visible
					&& (Build.VERSION.SDK_INT < 20 ? player.powerManager.isScreenOn() : screenOn)
					&& (!player.keyguardManager.inKeyguardRestrictedInputMode()
							|| ThemedSettings.getInstance().overrideLock)) {

				if (!PlayerInterface.wheelMode && !PlayerInterface.showTime) {
					// Maps playback position to degrees around the dial; for example, 30 s of a
					// 120 s track gives 90. It is skipped while the wheel or the time display owns
					// the angle.
					player.angle = (int) (360 * ((float) LithiumMusicService.getPosition() / LithiumMusicService.getDuration()));
				}

				canvas = holder.lockCanvas();
				// lockCanvas may return null, in which case this frame is skipped and nothing is
				// posted.
				if (canvas != null) {
					holder.drawPlayer(canvas);
					holder.unlockCanvasAndPost(canvas);
				}

				if (PlayerInterface.scrubbing) {
					framesToFling--;
					if (framesToFling <= 0) {
						player.seekByFling();
						// Rearms the count from the drag. Width 1000 with drag 99 gives 1000/100+2
						// = 12, capped at 10. Drag 499 gives 2+2 = 4, so longer drags seek more
						// often.
						framesToFling = Math.min(Math.abs(player.width / (player.dragDistance + 1)) + 2, 10);
					}
				}

			}

		}
	}
}
