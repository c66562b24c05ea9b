package com.sysatra.lithiumplayerlite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;

public class RemoteControlReceiver extends BroadcastReceiver
{
	/**
	 * Fields are static because a new receiver object may handle each broadcast, so press state
	 * must outlive the instance.
	 */
	static int pressCount = 0;
	static boolean seeking = false;
	static boolean suppressed = false;
	static boolean keyReleased = false;
	
	// Save a reference to context for the skipping handler.
	Context context = null;
	
	/**
	 * Message 1 ends the multi-click window, and message 2 starts seeking after a held Next or
	 * Previous key; message 3 is only removed here.
	 */
	private Handler handler = new MediaKeyHandler(this);
	
	
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // Don't continue broadcasting this key.
        abortBroadcast();

        if (action.equals(Intent.ACTION_MEDIA_BUTTON)) {
        	
            KeyEvent event = (KeyEvent)intent.getExtras().get(Intent.EXTRA_KEY_EVENT);

            if (event == null) {
                return;
            }
            
            if (event.getAction() == KeyEvent.ACTION_UP) {
            	keyReleased = true;
            
                switch (event.getKeyCode()) {
                
	                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
	                case KeyEvent.KEYCODE_HEADSETHOOK:
	                	this.context = context;
	                	
	            		// Only the first press in a window posts message 1, so further presses
	            		// within 500 ms just raise the count for the handler to read.
	            		if(pressCount == 0){
	            			//The first press starts the multi-click timer.
	            			handler.sendEmptyMessageDelayed(1, 500);
	            		}
	            		
	                	pressCount++;
	                	break;
	                    
                	case KeyEvent.KEYCODE_MEDIA_STOP:
                		context.sendBroadcast(new Intent(context.getString(R.string.ACTION_SERVICE_SIGNAL_EXITSIG)));
	                	break;
                
	                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
	                	// While suppressed, the release of a held skip key does not also skip a
	                	// track.
	                	if(!suppressed){
	                		// Backward message handling goes here!
	                		Intent skip = new Intent(context, FPService.class);
	                		skip.putExtra("widgetSkipBackward", true);
	                		context.startService(skip);
	                	}
	                	break;
	                	
	                case KeyEvent.KEYCODE_MEDIA_NEXT:
	                	if(!suppressed){
		                	// Forward message handling goes here!
	                		Intent skip = new Intent(context, FPService.class);
	                		skip.putExtra("widgetSkipForward", true);
	                		context.startService(skip);
	                	}
	                	break;
	                	
	                case KeyEvent.KEYCODE_MEDIA_REWIND:
	                	context.sendBroadcast(new Intent(context.getString(2131230941)));
	                	break;
	                	
	                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
	                	context.sendBroadcast(new Intent(context.getString(2131230940)));
	                	break;
	                
                }
                
                //In any case, stop skipping when key is released
                seeking = false;
                
                // If skipping was suppressed, not anymore.
                if(suppressed) this.context = null;
                // Every key release clears seeking and suppression, so the next press starts from
                // a clean state.
                suppressed = false;
                
                //Delete remaining events from the queue
                handler.removeMessages(3);
                // Pending seek messages are dropped on release, so a short tap never turns into
                // seeking.
                handler.removeMessages(2);
            			
            
            //Something when a key is pressed down...
            } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            	keyReleased = false;
            	switch (event.getKeyCode()) {
            	
            		case KeyEvent.KEYCODE_MEDIA_NEXT:
            			if(!suppressed){
	            			//Keep the context for the skipping handler.
            				this.context = context;
	            			// Seeking is true for Next and false for Previous, which tells the
	            			// handler which way to go.
	            			seeking = true;
	            			//Setup the delay for seeking behavior. It lasts 500ms.
	            			handler.sendEmptyMessageDelayed(2, 500);
            			}
            			break;
            		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            			if(!suppressed){
	            			//Save the context reference from this function.
            				this.context = context;
							seeking = false;
	            			//The same stuff for Next button, use here as well.
	            			handler.sendEmptyMessageDelayed(2, 500);
            			}
            			break;
            	}
            }
            
        }
    }
}
