package com.android.RemoteIME;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

/**
 * Base of the tab screens: binds the shared send and receive threads to its handler on every
 * resume and sends keys and touches to RemoteIME.mService, as KeyView does for its own screen.
 */
public class RemoteActivity extends Activity {

	private static final String TAG = "RemoteActivity";

	private Handler mSendCmdHandler = null;
	private SendThread mSendThread = null;
	private ReceiveThread mReceiveThread = null;

	@Override
	protected void onResume() {
		super.onResume();
		// Fetched on every resume rather than once, so the shared threads report to the tab now in
		// front.
		mSendThread = SendThread.getInstance();
		mSendThread.set(myMessageHandler);

		// The handler is taken once here; sendMessage takes it again later if it is still null
		// now.
		mSendCmdHandler = mSendThread.getHandler();

		mReceiveThread = ReceiveThread.getInstance();
		mReceiveThread.set(myMessageHandler, mSendThread);
	}

	/**
	 * Forwards DOWN and UP as CMD_SEND_KEY; the feedback fires once, on release.
	 */
	public void sendKey(View v, MotionEvent event) {
		KeyImageView mKeyImageView = (KeyImageView) v;
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
			// Press and release each go out as their own frame, carrying the same key value and
			// the event's action.
			Key mKey = new Key(RemoteIME.mService, event.getAction(), mKeyImageView.getSendValue());
			sendMessage(SendThread.CMD_SEND_KEY, 0, 0, mKey);
			if (event.getAction() == MotionEvent.ACTION_UP) {
				performKeyFeedback();
			}
			break;

		}
	}

	/**
	 * Scales the touch point from the view's size to the server's screen and sends it as
	 * CMD_SEND_TOUCH.
	 */
	public void sendTouchValue(View v, MotionEvent event) {
		if (RemoteIME.mService == null) {
			return;
		}
		// The cast applies to getX() alone, so the fraction is dropped before the multiply. For
		// example, x 180 in a 360-wide view on a 1280-wide server gives 180 * 1280 / 360 = 640.
		// The view must be laid out: a width of 0 divides by zero.
		int touch_x = (int) event.getX() * RemoteIME.mService.getWidth() / v.getWidth();
		// Same scaling for y against the server's height, under the getHeigt name as it stands.
		int touch_y = (int) event.getY() * RemoteIME.mService.getHeigt() / v.getHeight();
		sendMessage(SendThread.CMD_SEND_TOUCH, 0, 0,
				new Touch(RemoteIME.mService, event.getAction(), touch_x, touch_y));
	}

	public void performKeyFeedback() {
		getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
	}

	/**
	 * Tabs open before any server is chosen: with none, nothing is sent. With no handler yet the
	 * message is dropped and the handler is fetched for the next call.
	 */
	public void sendMessage(int what, int arg1, int arg2, Object obj) {
		if (RemoteIME.mService == null) {
			Log.d(TAG, "no server chosen!");
		} else if (mSendCmdHandler != null) {
			Message msg = Message.obtain();
			msg.what = what;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			msg.obj = obj;
			mSendCmdHandler.sendMessage(msg);
		} else if (mSendThread != null) {
			// The dropped message is not queued again; only the next call can go through.
			mSendCmdHandler = mSendThread.getHandler();
			Log.d(TAG, "mSendCmdHandler is null!");
		}
	}

	/**
	 * CMD_DISCONNECT marks the service idle and saves it. A tab does not finish here: that would
	 * close HomeActivity.
	 */
	Handler myMessageHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == SendThread.CMD_DISCONNECT) {
				RemoteIME.mService.setConnected("idle");
				RemoteIME.db.update(RemoteIME.mService);
			}
			super.handleMessage(msg);
		}

	};
}
