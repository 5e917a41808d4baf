/*
 * Secondary key screen. Its key images forward DOWN and UP as Key commands, the media button opens
 * MediaPlayINS, and the back key image returns to KeyView; each screen switch finishes this
 * activity. onResume gives the shared SendThread and ReceiveThread singletons this activity's
 * handler and caches the send handler used by sendCmdMessage. CMD_DISCONNECT marks the service
 * idle, stores it and closes the screen.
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
import android.view.Window;
import android.widget.ImageButton;
import android.widget.PopupWindow;

public class MoreKeyView extends Activity {

	private static final String TAG = "MoreKeyView";

	private Handler mSendCmdHandler = null;
	private SendThread mSendThread = null;
	private ReceiveThread mReceiveThread = null;
	private PopupWindow mPopupWindow = null;
	
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must be called before setContentView for the title bar to be removed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.morekeyview);
		ImageButton ibtn = (ImageButton)findViewById(R.id.button_mediaplay);
		ibtn.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            Intent intent = new Intent(MoreKeyView.this,MediaPlayINS.class);
	            startActivity(intent);
	            finish();
	        }
	    });
		
	
	}

	public void onPause() {
		super.onPause();

	}

	public void onResume() {
		super.onResume();
		
		// Runs on every resume, because KeyView and MediaPlayINS hand the same singletons their
		// own handler.
		mSendThread = SendThread.getInstance();
		mSendThread.set(myMessageHandler);

		mSendCmdHandler = mSendThread.getHandler();

		mReceiveThread = ReceiveThread.getInstance();
		mReceiveThread.set(myMessageHandler, mSendThread);
	}

	/**
	 * BACK closes the screen and is consumed; other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}

		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Forwards only DOWN and UP as CMD_SEND_KEY.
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
	 * Only the UP of the back key image acts; it reopens KeyView and finishes this screen.
	 */
	public void openButton(View v, MotionEvent event) {
		KeyImageView mKeyImageView = (KeyImageView) v;
		switch (event.getAction()) {

		case MotionEvent.ACTION_UP:
			if (mKeyImageView.getKeyDescription().equals("back")) {
				Intent intent = new Intent(this, KeyView.class);
				this.startActivity(intent);
				this.finish();
			} 
			break;

		}
	}

	/**
	 * When the send handler is null, this payload is not sent, and the handler is fetched again
	 * for the next command.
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
	 * Created on the main thread, so finish runs on the UI thread; any message other than
	 * CMD_DISCONNECT is ignored.
	 */
	Handler myMessageHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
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
