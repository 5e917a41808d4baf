/*
 * Immutable request holding the target Service and the capture width and height that KeyView sends
 * as CMD_SEND_GET_PICTURE.
 */
package com.android.RemoteIME;

public class Picture {

	private Service mService = null;

	private int mWidth = 0;
	private int mHeight = 0;

	public Picture(Service mService,int width, int height) {
		this.mService = mService;
		mWidth = width;
		mHeight = height;
	}

	public Service getService() {
		return mService;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}
}
