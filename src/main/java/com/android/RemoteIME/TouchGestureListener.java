package com.android.RemoteIME;

import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * MotionCtl's gestures in touch mode: a fling sends the arrow key of its direction, pressed and
 * released.
 */
public class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {

	private final MotionCtl motionCtl;

	public TouchGestureListener(MotionCtl motionCtl) {
		this.motionCtl = motionCtl;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int keycode;
		// The larger speed picks the axis; a tie goes to the vertical keys. Screen y grows
		// downward, so a positive velocityY means DOWN.
		if (Math.abs(velocityX) > Math.abs(velocityY)) {
			keycode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			keycode = velocityY > 0 ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP;
		}
		// Press, then release, queued in that order on the same handler.
		motionCtl.sendMessage(SendThread.CMD_SEND_KEY, 0, 0,
				new Key(RemoteIME.mService, MotionEvent.ACTION_DOWN, keycode));
		motionCtl.sendMessage(SendThread.CMD_SEND_KEY, 0, 0,
				new Key(RemoteIME.mService, MotionEvent.ACTION_UP, keycode));
		// Returning true marks the fling as handled.
		return true;
	}
}
