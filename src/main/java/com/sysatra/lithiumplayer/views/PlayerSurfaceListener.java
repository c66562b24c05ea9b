/*
 * Ties the player's rendering to the life of its TextureView surface. When the surface appears, it
 * stores the size, updates the layout, restarts a 50 ms wave animation timer and starts a named
 * render thread. When the surface is destroyed, it stops that thread, waits for it to end, and
 * only then cancels the timer. Size changes and frame updates are ignored.
 */
package com.sysatra.lithiumplayer.views;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import java.util.Timer;

class PlayerSurfaceListener implements TextureView.SurfaceTextureListener {

    final PlayerInterface playerInterface;

    PlayerSurfaceListener(PlayerInterface playerInterface){
        this.playerInterface = playerInterface;
    }

    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int w, int h)
    {
        playerInterface.width = w;
        playerInterface.height = h;
        playerInterface.updateLayout();

        /*Restart the animation timer, then start the render thread*/

        if(playerInterface.timer != null){
            // Stops a timer left from an earlier surface so it does not keep running alongside the
            // new one.
            playerInterface.timer.cancel();
            playerInterface.timer.purge();
        }
        playerInterface.timer = new Timer();
        playerInterface.timer.scheduleAtFixedRate(
                new WaveAnimationTask(playerInterface), 0, 50);

        playerInterface.renderThread = new ScreenRenderThread(playerInterface, playerInterface.getContext(),
                playerInterface);

        playerInterface.renderThread.setName("PlayerInterfaceRenderer");
        playerInterface.renderThread.setRunning(true);
        playerInterface.renderThread.start();
    }
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int w, int h)
    {
    }
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture)
    {
        //Stop the render thread and wait for it to finish before stopping the timer

        boolean retry = true;
        playerInterface.renderThread.setRunning(false);
        // join can be interrupted, so it is retried until the render thread has actually ended.
        while (retry) {
            try {
                playerInterface.renderThread.join();
                retry = false;
            } catch (Exception e) {  // Do nothing
            }
        }
        if(playerInterface.timer != null){
            playerInterface.timer.cancel();
            playerInterface.timer.purge();
            playerInterface.timer = null;
        }

        // Returning false tells the TextureView not to release the SurfaceTexture itself.
        return false;
    }
    public void onSurfaceTextureUpdated(SurfaceTexture surface)
    {
    }

}
