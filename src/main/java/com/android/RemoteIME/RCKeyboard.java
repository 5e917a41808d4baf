package com.android.RemoteIME;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * This soft keyboard sends key messages to RemoteIME.mService and tracks whether the remote shift
 * key is being held down.
 */
public class RCKeyboard extends RemoteActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	// track shift key down status as we must send a key-up event for it later.
    private boolean shiftLatched = false; // Variable used to keep track of shift key: true = latched, false = not pressed
	
    private static final int KEYBOARD_MODE_ENG_UPPERCASE = 1;
    private static final int KEYBOARD_MODE_ENG_LOWERCASE = 0;
    private static final int KEYBOARD_MODE_NUMBER_SYMBOL = 2;
    //only one type of soft keyboard available, layout ui swaps for different languages and symbols
    private static int keyboardMode = KEYBOARD_MODE_ENG_LOWERCASE;
    
    @Override
    protected void onResume() {
    	super.onResume();

		// Release shift key if it is pressed down.
		sendMessage(SendThread.CMD_SEND_KEY, 0, 0,
				new Key(RemoteIME.mService,
						MotionEvent.ACTION_DOWN,
						getResources().getInteger(R.integer.keycode_shift_left)));

		sendMessage(SendThread.CMD_SEND_KEY, 0, 0,
				new Key(RemoteIME.mService,
						MotionEvent.ACTION_UP, getResources().getInteger(R.integer.keycode_shift_left)));
		
		// Only the number/symbol mode gets its own layout; every other mode, uppercase included,
		// shows the lowercase layout and goes back to lowercase, as shift is released.
		switch(keyboardMode){
			case KEYBOARD_MODE_NUMBER_SYMBOL:
		   		setContentView(R.layout.keyboard_num);	
		   		break;
	   		default:
	   		    keyboardMode = KEYBOARD_MODE_ENG_LOWERCASE;
	   		    setContentView(R.layout.keyboard_abc);
	   			break;
		}

    }
    
    /**
     * Mode keys act only on ACTION_UP. Shift toggles upper and lower case and holds or releases
     * the remote shift. Number toggles symbols, releasing a held shift first. Panel opens the
     * shortcut view.
     */
    public void openButton(View v, MotionEvent event) {
    	KeyImageView button=(KeyImageView)v;
    	if(event.getAction()==MotionEvent.ACTION_UP){
    		performKeyFeedback();
    		if(button.getKeyDescription().equals("shift")){
    			if(keyboardMode==KEYBOARD_MODE_ENG_LOWERCASE){
    				keyboardMode = KEYBOARD_MODE_ENG_UPPERCASE;
    				setContentView(R.layout.keyboard_upper);
                    // Press shift key
                    sendMessage(SendThread.CMD_SEND_KEY, 0, 0,
                            new Key(RemoteIME.mService, MotionEvent.ACTION_DOWN,
                                    getResources().getInteger(R.integer.keycode_shift_left)));
                    // The remote shift stays held until an alphabet key is released or shift is
                    // pressed again.
                    shiftLatched = true;
                    // keyboardMode will not resume to KEYBOARD_MODE_ENG_LOWERCASE till an alphabet is
                    // input.		
    			} else {
    				keyboardMode = KEYBOARD_MODE_ENG_LOWERCASE;
    				setContentView(R.layout.keyboard_abc);
	      			// Release shift key if it is pressed down.
	      			sendMessage(SendThread.CMD_SEND_KEY, 0, 0,
	      			        new Key(RemoteIME.mService, MotionEvent.ACTION_UP,
	      			                getResources().getInteger(R.integer.keycode_shift_left)));
	      			shiftLatched = false;
    			}
    		} else if(button.getKeyDescription().equals("number")){
    			// Release shift key if it is pressed down.
    			if(shiftLatched) {
    				sendMessage(SendThread.CMD_SEND_KEY, 0, 0,
                            new Key(RemoteIME.mService, MotionEvent.ACTION_UP,
                                    getResources().getInteger(R.integer.keycode_shift_left)));
    				shiftLatched = false;
    			}
    			if(keyboardMode==KEYBOARD_MODE_NUMBER_SYMBOL){
    				keyboardMode = KEYBOARD_MODE_ENG_LOWERCASE;
    				setContentView(R.layout.keyboard_abc);
    			} else {
    				keyboardMode = KEYBOARD_MODE_NUMBER_SYMBOL;
    				setContentView(R.layout.keyboard_num);
    			}
    		} else if(button.getKeyDescription().equals("panel")){
    			Intent it = new Intent(RCKeyboard.this, ShutcutView.class);
    			startActivity(it);
    		}
    	}
    }

    @Override
    public void sendKey(View v, MotionEvent event) {
        KeyImageView button = (KeyImageView) v;
        // In symbol mode a negative code marks a symbol that needs shift. For example, -8 is sent
        // as keycode 8, wrapped in a shift down and a shift up.
        if (keyboardMode == KEYBOARD_MODE_NUMBER_SYMBOL && button.getSendValue() < 0) {
            // A negative key code is a shifted key: send it with shift held down.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                sendMessage(SendThread.CMD_SEND_KEY, 0, 0, new Key(RemoteIME.mService,
                        MotionEvent.ACTION_DOWN, getResources().getInteger(R.integer.keycode_shift_left)));
                shiftLatched = true;
            }
            // This is sent for every action, down and up alike, using the negated code.
            sendMessage(SendThread.CMD_SEND_KEY, 0, 0,
                    new Key(RemoteIME.mService, event.getAction(), (0 - button.getSendValue())));
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Feedback fires once per key, on release.
                performKeyFeedback();
                sendMessage(SendThread.CMD_SEND_KEY, 0, 0, new Key(RemoteIME.mService,
                        MotionEvent.ACTION_UP, getResources().getInteger(R.integer.keycode_shift_left)));
                shiftLatched = false;
            }
        } else {
            super.sendKey(v, event);

            // If an alphabet character is input, release the shift key and change back to the
            // lower case soft keyboard.
            if (event.getAction() == MotionEvent.ACTION_UP && keyboardMode == KEYBOARD_MODE_ENG_UPPERCASE){
            	keyboardMode = KEYBOARD_MODE_ENG_LOWERCASE;
            	setContentView(R.layout.keyboard_abc);
            	// Release shift key if it is pressed down.
            	sendMessage(SendThread.CMD_SEND_KEY, 0, 0,
            	        new Key(RemoteIME.mService, MotionEvent.ACTION_UP,
            	                getResources().getInteger(R.integer.keycode_shift_left)));
            	shiftLatched = false;
            }
        }
    }
}
