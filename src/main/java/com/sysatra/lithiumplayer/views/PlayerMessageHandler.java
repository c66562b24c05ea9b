package com.sysatra.lithiumplayer.views;

import android.os.Handler;
import android.os.Message;

//Switches the player into wheel mode and starts the touch ripple when the player is near its target
class PlayerMessageHandler extends Handler{
    final PlayerInterface playerInterface;

    PlayerMessageHandler(PlayerInterface playerInterface){
        super();
        this.playerInterface = playerInterface;
    }

    @Override
    public void handleMessage(Message msg){
        super.handleMessage(msg);
        // Drops queued what-0 messages so one pending check doesn't trigger the ripple again.
        removeMessages(0);

        if (playerInterface.isNearTarget()){
            PlayerInterface.wheelMode = true;
            // Only constructed, never stored.
            new TouchRippleTimer(playerInterface);
        }
    }
}
