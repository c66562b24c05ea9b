/*
 * Turns system audio broadcasts into explicit service intents that carry player actions, but only
 * while LithiumMusicService is running, so these broadcasts never start a stopped service.
 * onReceive matches the broadcast action, or for a media button the key code, to an action string
 * such as PAUSE or TOGGLE. toServiceIntent then asks PackageManager which service handles that
 * action and aims the intent at it before startService is called.
 */
package com.sysatra.lithiumplayer.ui.remotecontrol;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;

import com.sysatra.lithiumplayer.services.LithiumMusicService;
import com.sysatra.lithiumplayer.util.AndroidUtil;

import java.util.List;

public class MusicIntentReceiver extends BroadcastReceiver {

    /**
     * Queries the services whose intent filters match the source intent. Only when exactly one
     * matches does it return a copy of source with that service's package and class set as the
     * component; with zero or several matches the result is null. For example, two services both
     * declaring the PAUSE action leave the result null.
     */
    private static Intent toServiceIntent(Context context, Intent source) {
        PackageManager pm = context.getPackageManager();
        
        List<ResolveInfo> services = pm.queryIntentServices(source, 0);
        Intent fwrdIntent = null;
        
        if (services != null && services.size() == 1) {
            ResolveInfo ri = services.get(0);
            String packageName = ri.serviceInfo.packageName;
            String className = ri.serviceInfo.name;

            ComponentName cn = new ComponentName(packageName, className);

            // The copy keeps the action and any extras of source; only the component is added.
            fwrdIntent = new Intent(source);
            fwrdIntent.setComponent(cn);
        }

        return fwrdIntent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // ACTION_AUDIO_BECOMING_NOISY is sent when audio is about to move back to the device
        // speaker, for example when a headset is unplugged, so playback is paused.
        if (intent.getAction().equals(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            if (AndroidUtil.isServiceRunning(context, LithiumMusicService.class)) {
                Intent pauseIntent = new Intent("com.sysatra.lithiumplayerlite.PAUSE");
                context.startService(toServiceIntent(context, pauseIntent));
            }
        } else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            if (AndroidUtil.isServiceRunning(context, LithiumMusicService.class)) {
                // The pressed key arrives as a KeyEvent in the EXTRA_KEY_EVENT extra of the media
                // button intent.
                KeyEvent event = (KeyEvent)intent.getExtras().get(Intent.EXTRA_KEY_EVENT);

                // Only the down half of each press is handled, so one press and release sends one
                // command, not two.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (event.getKeyCode()) {
                        // The headset hook and play/pause keys both map to TOGGLE; key codes not
                        // listed fall out of the switch with no effect.
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            Intent toggleIntent = new Intent("com.sysatra.lithiumplayerlite.TOGGLE");
                            context.startService(toServiceIntent(context, toggleIntent));
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            Intent playIntent = new Intent("com.sysatra.lithiumplayerlite.PLAY");
                            context.startService(toServiceIntent(context, playIntent));
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            Intent pauseIntent = new Intent("com.sysatra.lithiumplayerlite.PAUSE");
                            context.startService(toServiceIntent(context, pauseIntent));
                            break;
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                            Intent stopIntent = new Intent("com.sysatra.lithiumplayerlite.STOP");
                            context.startService(toServiceIntent(context, stopIntent));
                            break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            Intent nextIntent = new Intent("com.sysatra.lithiumplayerlite.SKIPNEXT");
                            context.startService(toServiceIntent(context, nextIntent));
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            Intent prevIntent = new Intent("com.sysatra.lithiumplayerlite.SKIPBACK");
                            context.startService(toServiceIntent(context, prevIntent));
                            break;
                    }
                }
            }
        }
    }
}
