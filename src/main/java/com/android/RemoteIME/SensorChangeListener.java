package com.android.RemoteIME;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Sends each accelerometer reading to the server as CMD_SEND_SENSOR, in MotionCtl's gsensor mode
 * only.
 */
public class SensorChangeListener implements SensorEventListener {

	private final MotionCtl motionCtl;

	public SensorChangeListener(MotionCtl motionCtl) {
		this.motionCtl = motionCtl;
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void onSensorChanged(SensorEvent event) {
		// Readings arrive in every mode; only gsensor mode 2 forwards them.
		if (motionCtl.touchMode == 2) {
			// The accuracy travels with the three axis values in the same message.
			motionCtl.sendMessage(SendThread.CMD_SEND_SENSOR, 0, 0, new MSensor(RemoteIME.mService,
					event.values[0], event.values[1], event.values[2], event.accuracy));
		}
	}
}
