/*
 * Immutable holder for one accelerometer reading (x, y, z, accuracy) and its target Service, built
 * by KeyView's sensor listener and sent as CMD_SEND_SENSOR.
 */
package com.android.RemoteIME;

public class MSensor {

	private Service mService = null;

	private float x = 0.0f;
	private float y = 0.0f;
	private float z = 0.0f;
	private int accuracy = 0;

	public MSensor(Service mService, float xx, float yy, float zz,
			int acc) {
		this.mService = mService;
		this.x = xx;
		this.y = yy;
		this.z = zz;
		this.accuracy = acc;
	}

	public Service getService() {
		return mService;
	}

	public float getX() {
		return x;
	}
	
	public float getY() {
		return y;
	}
	
	public float getZ() {
		return z;
	}
	
	public int getAccuracy() {
		return accuracy;
	}

}
