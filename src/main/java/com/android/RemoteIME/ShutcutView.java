/*
 * Shows the shortcut layout and finishes itself as soon as a touch on the activity lifts, still
 * passing every event to the base class.
 */
package com.android.RemoteIME;

import android.os.Bundle;
import android.view.MotionEvent;

public class ShutcutView extends RemoteActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shotcut_view);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_UP)
		this.finish();
		return super.onTouchEvent(event);
	}
}
