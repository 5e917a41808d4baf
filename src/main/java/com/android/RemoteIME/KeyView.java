/*
 * Remote-control screen that turns touches on key images, a touch pad and the accelerometer into
 * command messages, and shows screen frames returned from the remote. Each input path builds a
 * payload object (Key, SwitchKeyMode, Touch, MSensor or Picture) tied to RemoteIME.mService and
 * posts it through sendCmdMessage to the shared SendThread's handler. onResume hands the
 * SendThread and ReceiveThread singletons myMessageHandler and caches the send handler before the
 * screen takes input. myMessageHandler closes the screen on disconnect and decodes picture replies
 * into the touch view. The lock flag tracks whether the accelerometer listener is registered.
 */
package com.android.RemoteIME;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class KeyView extends Activity {

	private static final String TAG = "KeyView";
	/**
	 * Mode values carried by SwitchKeyMode; mouseMode true pairs with MOUSE_MODE and false with
	 * TOUCH_MODE.
	 */
	private static final int TOUCH_MODE = 0;
	private static final int MOUSE_MODE = 1;

	private Handler mSendCmdHandler = null;
	private SendThread mSendThread = null;
	private ReceiveThread mReceiveThread = null;

	private SensorEventListenerImpl mSensorEventListener;
	private SensorManager mSensorManager;
	private Sensor mSensor;
	/**
	 * True only while mSensorEventListener is registered; the sensor lock key, onPause and
	 * onResume keep it in step with registration.
	 */
	private boolean lock = false;
	private int mRate;

	private boolean mouseMode = false;
	private boolean counttime = true;
	/**
	 * Select key, enabled at full alpha 255 only in mouse mode and disabled at 125 in touch mode.
	 */
	private KeyImageView mouse_select = null;
	private Picture picture = null;
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android rejects them.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 设置全屏，去标题栏

		setContentView(R.layout.keyview);
		mouse_select = (KeyImageView) findViewById(R.id.button_select);
		// The screen starts in touch mode, so the select key starts disabled and half transparent
		// (125 of 255).
		mouse_select.setEnabled(false);
		mouse_select.setAlpha(125);

		mouseMode = false;

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Passed straight to registerListener as the sampling rate.
		mRate = SensorManager.SENSOR_DELAY_NORMAL;
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		// Created once here but registered only while the sensor lock is on.
		mSensorEventListener = new SensorEventListenerImpl();

	}

	public void onPause() {
		super.onPause();

		// Stops accelerometer commands while the screen is not in front; a later onResume starts
		// with the sensor off.
		if (lock) {
			Log.d(TAG, "unlock");
			mSensorManager.unregisterListener(mSensorEventListener);
			lock = false;
		}

	}

	public void onResume() {
		super.onResume();
		// Runs on every return to the front because MoreKeyView and MediaPlayINS give the same
		// singletons their own handler in their onResume.
		mSendThread = SendThread.getInstance();
		mSendThread.set(myMessageHandler);

		// If this is still null, sendCmdMessage fetches it again when a command is sent.
		mSendCmdHandler = mSendThread.getHandler();

		mReceiveThread = ReceiveThread.getInstance();
		mReceiveThread.set(myMessageHandler, mSendThread);

		lock = false;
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
	 * The mouse-switch key sends CMD_SEND_KEY_MODE with the mode it is about to enter on both DOWN
	 * and UP, but changes local state only on UP, so one tap toggles once.
	 */
	public void sendKey(View v, MotionEvent event) {
		KeyImageView mKeyImageView = (KeyImageView) v;
		if(mKeyImageView.getSendValue().equals(getResources().getInteger(R.integer.keycode_mouse_switch))){

			if(!mouseMode){
				if(event.getAction() == MotionEvent.ACTION_UP){
					mouse_select.setEnabled(true);
					mouse_select.setAlpha(255);
					
					Log.d(TAG, "Change to MOUSE Mode");
					mouseMode = true;
					SwitchKeyMode mKey = new SwitchKeyMode(RemoteIME.mService,event.getAction(),mKeyImageView.getSendValue(),MOUSE_MODE);
					sendCmdMessage(SendThread.CMD_SEND_KEY_MODE,0,0,mKey);	
				}else if(event.getAction() == MotionEvent.ACTION_DOWN){
					SwitchKeyMode mKey = new SwitchKeyMode(RemoteIME.mService,event.getAction(),mKeyImageView.getSendValue(),MOUSE_MODE);
					sendCmdMessage(SendThread.CMD_SEND_KEY_MODE,0,0,mKey);
				}	
			}else{
				if(event.getAction() == MotionEvent.ACTION_UP){
					mouse_select.setEnabled(false);
					mouse_select.setAlpha(125);
					Log.d(TAG, "Change to TOUCH Mode");
					mouseMode = false;
					SwitchKeyMode mKey = new SwitchKeyMode(RemoteIME.mService,event.getAction(),mKeyImageView.getSendValue(),TOUCH_MODE);
					sendCmdMessage(SendThread.CMD_SEND_KEY_MODE,0,0,mKey);	
				}else if(event.getAction() == MotionEvent.ACTION_DOWN){
					SwitchKeyMode mKey = new SwitchKeyMode(RemoteIME.mService,event.getAction(),mKeyImageView.getSendValue(),TOUCH_MODE);
					sendCmdMessage(SendThread.CMD_SEND_KEY_MODE,0,0,mKey);
				}	
			}			

		}else{
			// Other keys forward only DOWN and UP as CMD_SEND_KEY; MOVE and CANCEL are dropped.
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
				Key mKey = new Key(RemoteIME.mService,event.getAction(),mKeyImageView.getSendValue());
				sendCmdMessage(SendThread.CMD_SEND_KEY,0,0,mKey);
				break;

			}
		}
	}

	/**
	 * Acts only on UP and picks the action by the key's description text; any other description
	 * does nothing. The keyboard and more keys start the next screen and finish this one, and
	 * onPause then releases the sensor.
	 */
	public void openButton(View v, MotionEvent event) {
		KeyImageView mKeyImageView = (KeyImageView) v;
		switch (event.getAction()) {

		case MotionEvent.ACTION_UP:
			if (mKeyImageView.getKeyDescription().equals("sensor lock")) {

				if (!lock) {
					Log.d(TAG, "lock");
					mKeyImageView.setImageResource(R.drawable.remote_unlock);

					// Uses the rate chosen in onCreate; lock is set only after registration.
					mSensorManager.registerListener(mSensorEventListener,
							mSensor, mRate);
					lock = true;
				} else {
					Log.d(TAG, "unlock");
					mKeyImageView.setImageResource(R.drawable.remote_lock);
					mSensorManager.unregisterListener(mSensorEventListener);
					lock = false;
				}
			} else if (mKeyImageView.getKeyDescription().equals("keyboard")) {
				Intent intent = new Intent(this, RCKeyboard.class);
				this.startActivity(intent);
				this.finish();
			} else if (mKeyImageView.getKeyDescription().equals("more")) {

				Intent intent = new Intent(this, MoreKeyView.class);
				this.startActivity(intent);
				this.finish();
			}
			break;
		}
	}

	/**
	 * Scales the touch point from this view's size to the remote screen size before sending it as
	 * CMD_SEND_TOUCH.
	 */
	public void onTouch(View v, MotionEvent event) {
		// Every action, MOVE included, is forwarded here, unlike sendKey, which drops MOVE.
		KeyImageView mKeyImageView = (KeyImageView) v;

		int width = mKeyImageView.getWidth();
		int height = mKeyImageView.getHeight();

		Log.d(TAG, "onTouch:" + width + " " + height + " "
				+ RemoteIME.mService.getWidth() + " "
				+ RemoteIME.mService.getHeigt());

		// Example: a touch at x 240 in a 480 px wide view, with a remote width of 1280, sends x
		// 640.
		int touch_x = switchTouchXY((int) event.getX(), width,
				RemoteIME.mService.getWidth());
		int touch_y = switchTouchXY((int) event.getY(), height,
				RemoteIME.mService.getHeigt());

		Touch mTouch = new Touch(RemoteIME.mService, event.getAction(), touch_x,
				touch_y);
		sendCmdMessage(SendThread.CMD_SEND_TOUCH,0,0,mTouch);

	}

	/**
	 * Only the UP of a tap sends a request, so one tap asks for one frame.
	 */
	public void getPicture(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_UP){
			sgetPicCmd();		
		}
	}

	public void sgetPicCmd() {
		// Sizes the capture to the area above the button bar: a 480x800 display with a 120 px bar
		// asks for 480x680.
		Display display = this.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		LinearLayout mlayview = (LinearLayout) findViewById(R.id.LinearLayoutButton);
		height = height- mlayview.getHeight();
		
		picture = new Picture(RemoteIME.mService, width,height);
		sendCmdMessage(SendThread.CMD_SEND_GET_PICTURE,0,0,picture);
		
	}

	/**
	 * Multiplies before dividing so the integer result keeps precision; source must be nonzero.
	 * Example: touch 100, source 480, target 1280 gives 128000 / 480 = 266, with the fraction
	 * dropped.
	 */
	public int switchTouchXY(int touch, int source, int target) {
		return (touch * target) / source;

	}

	class SensorEventListenerImpl implements SensorEventListener {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// Accelerometer values[0..2] are the x, y and z axes; each reading becomes one
			// CMD_SEND_SENSOR command, so the command rate follows mRate.
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			int accuracy = event.accuracy;
			MSensor mSensor = new MSensor(RemoteIME.mService, x, y, z, accuracy);
			sendCmdMessage(SendThread.CMD_SEND_SENSOR,0,0,mSensor);
		}

	}

	/**
	 * Posts the payload to the SendThread handler. When that handler is null, this payload is not
	 * sent, the handler is read again, and a later call may succeed.
	 */
	private void sendCmdMessage(int what, int arg1, int arg2, Object obj) {
		if (mSendCmdHandler != null) {
			// Message.obtain takes a Message from Android's pool instead of allocating a new one.
			Message msg = Message.obtain();
			msg.what = what;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			msg.obj = obj;
			mSendCmdHandler.sendMessage(msg);
		} else {
			mSendCmdHandler = mSendThread.getHandler();
			Log.d(TAG, "mSendCmdHandler is null!");

		}

	}

	/**
	 * Created without a Looper argument while the activity is built, so it runs on the main thread
	 * and may change views and call finish.
	 */
	Handler myMessageHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// CMD_DISCONNECT marks the service idle, saves it, and closes this screen.
			case SendThread.CMD_DISCONNECT:
				RemoteIME.mService.setConnected("idle");
				RemoteIME.db.update(RemoteIME.mService);
				finish();
				break;
			case SendThread.CMD_SEND_GET_PICTURE:
				// Picture bytes come from the RemoteClient singleton, not from msg.obj.
				RemoteClient mclient = RemoteClient.getinstance();
				byte[] data = mclient.getIn_stream();
				if (data != null) {
					// A reply whose first byte is not EVENT_GET_SCREEN is only logged; the data is still
					// decoded as a frame.
					if(RemoteClient.EVENT_GET_SCREEN!=data[0]){
						Log.d(TAG,"server send ack cmd error, cmd:"+data[0]);
					}
					showFrame(data);
				}
				break;
			}

			super.handleMessage(msg);
		}

	};

	/**
	 * Skips the first byte, the command tag checked in the handler, and decodes the rest as an
	 * image; BitmapFactory returns null when the bytes are not a decodable image.
	 */
	public void showFrame(byte[] arr) {
		if (arr != null) {
			Bitmap bmp = BitmapFactory.decodeByteArray(arr, 1, arr.length - 1);
			KeyImageView iv = (KeyImageView)findViewById(R.id.touch_view); 
			iv.setImageBitmap(bmp);

		}
	}
}
