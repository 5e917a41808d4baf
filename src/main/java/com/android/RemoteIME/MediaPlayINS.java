/*
 * Media-key panel that sends previous, rewind, play/pause, fast-forward and next presses to the
 * remote service. onCreate sets click listeners on layout rows, and each listener posts a DOWN Key
 * then an UP Key as CMD_SEND_KEY through sendCmdMessage. sendKey forwards the DOWN and UP of key
 * images the same way. onResume gives the shared SendThread and ReceiveThread singletons this
 * activity's myMessageHandler and caches the send handler those posts use. CMD_DISCONNECT marks
 * the service idle, saves it and closes the screen; the back key image returns to MoreKeyView.
 */
package com.android.RemoteIME;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class MediaPlayINS extends Activity {

	private static final String TAG = "MoreKeyView";
	private LinearLayout main = null;
	private LinearLayout layout = null;
	private LinearLayout layout_remain = null;
	private PopupWindow mPopupWindow = null;
	private Handler mSendCmdHandler = null;
	private SendThread mSendThread = null;
	private ReceiveThread mReceiveThread = null;
	/**
	 * Key codes sent to the remote: Android's KeyEvent media keys.
	 */
	public static final int KEYCODE_MEDIA_STOP = KeyEvent.KEYCODE_MEDIA_STOP;
	public static final int KEYCODE_MEDIA_FAST_FORWARD = KeyEvent.KEYCODE_MEDIA_FAST_FORWARD;
	public static final int KEYCODE_MEDIA_NEXT = KeyEvent.KEYCODE_MEDIA_NEXT;
	public static final int KEYCODE_MEDIA_REWIND = KeyEvent.KEYCODE_MEDIA_REWIND;
	public static final int KEYCODE_MEDIA_PREVIOUS = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
	public static final int KEYCODE_MEDIA_PLAY_PAUSE = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
	/**
	 * Alternates on each play/pause click. It starts true, so the first click takes the else
	 * branch and sets it false. Both branches send the same DOWN and UP of
	 * KEYCODE_MEDIA_PLAY_PAUSE.
	 */
	private boolean flag = true;

	
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The layout must contain every row id looked up below, since each result gets a listener
		// without a null check.
		setContentView(R.layout.popup_menu);
	      main = (LinearLayout) findViewById(R.id.main_layout);
	      LinearLayout reverse = (LinearLayout) findViewById(R.id.reverse);
	      reverse.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
				 	// ACTION_DOWN and ACTION_UP, sent back to back as one press.
				 	sendCmdMessage(SendThread.CMD_SEND_KEY, 0, 0, new Key(
							RemoteIME.mService, MotionEvent.ACTION_DOWN,KEYCODE_MEDIA_PREVIOUS));
					sendCmdMessage(SendThread.CMD_SEND_KEY, 0, 0, new Key(
							RemoteIME.mService, MotionEvent.ACTION_UP,KEYCODE_MEDIA_PREVIOUS));
							} 
			});
	      
	      // Rewind and fast-forward send one complete press per click, not a held key.
	      LinearLayout fastreverse = (LinearLayout) findViewById (R.id.fastreverse);
	      fastreverse.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendCmdMessage(SendThread.CMD_SEND_KEY, 0, 0, new Key(
						RemoteIME.mService, MotionEvent.ACTION_DOWN,KEYCODE_MEDIA_REWIND));
				sendCmdMessage(SendThread.CMD_SEND_KEY, 0, 0, new Key(
						RemoteIME.mService, MotionEvent.ACTION_UP,KEYCODE_MEDIA_REWIND));
			}
		});
	      LinearLayout sstart = (LinearLayout) findViewById (R.id.sstart);
	      ImageView view = (ImageView)findViewById(R.id.imagechoice);

	      sstart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if(!flag){
					sendCmdMessage(SendThread.CMD_SEND_KEY, 0, 0, new Key(
							RemoteIME.mService, MotionEvent.ACTION_DOWN,KEYCODE_MEDIA_PLAY_PAUSE));
					sendCmdMessage(SendThread.CMD_SEND_KEY, 0, 0, new Key(
							RemoteIME.mService, MotionEvent.ACTION_UP,KEYCODE_MEDIA_PLAY_PAUSE));
					
				
					
					
					flag=true;
				}
				else{
					sendCmdMessage(SendThread.CMD_SEND_KEY, 0, 0, new Key(
							RemoteIME.mService, MotionEvent.ACTION_DOWN,KEYCODE_MEDIA_PLAY_PAUSE));
					sendCmdMessage(SendThread.CMD_SEND_KEY, 0, 0, new Key(
							RemoteIME.mService, MotionEvent.ACTION_UP,KEYCODE_MEDIA_PLAY_PAUSE));
					flag = false;
				}
			}
		});
		LinearLayout fastforward = (LinearLayout) findViewById (R.id.fastforward);
		fastforward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			
				sendCmdMessage(SendThread.CMD_SEND_KEY, 0, 0, new Key(
						RemoteIME.mService, MotionEvent.ACTION_DOWN,KEYCODE_MEDIA_FAST_FORWARD));
				sendCmdMessage(SendThread.CMD_SEND_KEY, 0, 0, new Key(
						RemoteIME.mService, MotionEvent.ACTION_UP,KEYCODE_MEDIA_FAST_FORWARD));

			}
		});

		LinearLayout forward = (LinearLayout) findViewById (R.id.forward);
		forward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendCmdMessage(SendThread.CMD_SEND_KEY, 0, 0, new Key(
						RemoteIME.mService, MotionEvent.ACTION_DOWN,KEYCODE_MEDIA_NEXT));
				sendCmdMessage(SendThread.CMD_SEND_KEY, 0, 0, new Key(
						RemoteIME.mService, MotionEvent.ACTION_UP,KEYCODE_MEDIA_NEXT));
			}
		});
	
	
	}
	
	
	public void onResume() {
		super.onResume();
		


		
		
		// Runs on every return to the front, because KeyView and MoreKeyView give the same
		// singletons their own handler when they resume.
		mSendThread = SendThread.getInstance();
		mSendThread.set(myMessageHandler);

		// If this is still null, the first click only refetches it, and that press is not sent.
		mSendCmdHandler = mSendThread.getHandler();

		mReceiveThread = ReceiveThread.getInstance();
		mReceiveThread.set(myMessageHandler, mSendThread);
	}
	
	/**
	 * BACK closes the screen and is consumed; other keys go on to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}

		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}


	/**
	 * Only the UP of the back key image acts: it opens MoreKeyView and finishes this screen; other
	 * descriptions and actions are ignored.
	 */
	public void openButton(View v, MotionEvent event) {
		KeyImageView mKeyImageView = (KeyImageView) v;
		switch (event.getAction()) {
		
		case MotionEvent.ACTION_UP:
			if (mKeyImageView.getKeyDescription().equals("back")) {
				Intent intent = new Intent(this, MoreKeyView.class);
				this.startActivity(intent);
				this.finish();
			} 
			break;

		
		default:
			break;

		}
	}
	
	/**
	 * Sends the key image's send value with the event's action; only DOWN and UP are forwarded,
	 * and MOVE and CANCEL are dropped.
	 */
	public void sendKey(View v, MotionEvent event) {
		KeyImageView mKeyImageView = (KeyImageView) v;
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
			Key mKey = new Key(RemoteIME.mService,event.getAction(),mKeyImageView.getSendValue());
			sendCmdMessage(SendThread.CMD_SEND_KEY,0,0,mKey);
			break;

		}
	}
	
	
	/**
	 * Posts the payload to the SendThread handler. When that handler is null, this payload is not
	 * sent, and the handler is read again for the next call.
	 */
	private void sendCmdMessage(int what, int arg1, int arg2, Object obj) {
		if (mSendCmdHandler != null) {
			Log.d(TAG,"send msg!");
			Message msg = Message.obtain();
			msg.what = what;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			msg.obj = obj;
			mSendCmdHandler.sendMessage(msg);
		}else{
			mSendCmdHandler = mSendThread.getHandler();
			Log.d(TAG, "mSendCmdHandler is null!");

		}

	}
	
	/**
	 * Built on the main thread without a Looper argument, so finish runs on the UI thread; any
	 * message other than CMD_DISCONNECT is ignored here.
	 */
	Handler myMessageHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// CMD_DISCONNECT marks the connection idle, stores it and closes this screen.
			case SendThread.CMD_DISCONNECT:
				RemoteIME.mService.setConnected("idle");
				RemoteIME.db.update(RemoteIME.mService);
				finish();
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}

	};
	

}
