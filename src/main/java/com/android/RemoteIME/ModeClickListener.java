package com.android.RemoteIME;

import android.view.View;

/**
 * Sets MotionCtl's touch mode from the clicked button (mouse 0, touch 1, gsensor 2) and marks
 * that button as the chosen one.
 */
public class ModeClickListener implements View.OnClickListener {

	private final MotionCtl motionCtl;

	public ModeClickListener(MotionCtl motionCtl) {
		this.motionCtl = motionCtl;
	}

	/**
	 * Any view other than the touch and gsensor buttons falls back to mouse mode 0.
	 */
	public void onClick(View v) {
		if (v == motionCtl.touchModeButton) {
			motionCtl.touchMode = 1;
		} else if (v == motionCtl.gsensorModeButton) {
			motionCtl.touchMode = 2;
		} else {
			motionCtl.touchMode = 0;
		}
		// Exactly one of the three buttons ends up selected, the one matching touchMode.
		motionCtl.mouseModeButton.setSelected(motionCtl.touchMode == 0);
		motionCtl.touchModeButton.setSelected(motionCtl.touchMode == 1);
		motionCtl.gsensorModeButton.setSelected(motionCtl.touchMode == 2);
	}
}
