/*
 * Motion tab that forwards touches to the remote side and keeps an accelerometer listener
 * registered while the tab is visible. onCreate wires the three mode buttons to one shared click
 * listener, looks up the accelerometer and builds the gesture detector. onResume acquires a
 * bright-screen wake lock and registers the sensor listener, and onPause releases both. The
 * sensorRegistered flag keeps the listener from being registered twice. touchMode decides how
 * touches are handled: 1 routes them through gesture detection, 2 drops them, and any other value
 * sends them raw.
 */
package com.android.RemoteIME;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * This class provides mouse emulation and gesture detection functions.
 */
public class MotionCtl extends RemoteActivity {

    /** wakeLock flag handler */
	private PowerManager.WakeLock wakeLock;

    // sensor handler
	private int sensorDelay;
	private Sensor sensor;
	private SensorManager sensorManager;
	private SensorChangeListener sensorListener;

    /** gesture handler */
    GestureDetector gestureDetector;

    // sensor register flag, should be false by default
	private boolean sensorRegistered;
	
	// touch handler
	private TouchGestureListener gestureListener = new TouchGestureListener(this);
	View.OnClickListener modeClickListener = new ModeClickListener(this);
	
	// current control mode: 1 uses gesture detection, 2 ignores touch input
	int touchMode = 0;

	// mode switch buttons
	ImageView mouseModeButton;
	ImageView touchModeButton;
	ImageView gsensorModeButton;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_touch);
       	mouseModeButton = (ImageView) findViewById(R.id.button_mouse_mode);
       	touchModeButton = (ImageView) findViewById(R.id.button_touch_mode);
       	gsensorModeButton = (ImageView) findViewById(R.id.button_gsensor_mode);
    	mouseModeButton.setOnClickListener(modeClickListener);
    	touchModeButton.setOnClickListener(modeClickListener);
    	gsensorModeButton.setOnClickListener(modeClickListener);

       	// The game rate is used for accelerometer updates once the listener is registered in
       	// onResume.
       	sensorDelay = SensorManager.SENSOR_DELAY_GAME;
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorListener = new SensorChangeListener(this);

        gestureDetector = new GestureDetector(this, gestureListener);

        // Starting false lets the first onResume register the listener.
        sensorRegistered = false;
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
	public void onPause() {
		super.onPause();
		// The lock acquired in onResume is released here, because onPause always follows a
		// matching onResume.
		wakeLock.release();
        if (sensorRegistered) {
            sensorRegistered = false;
            sensorManager.unregisterListener(sensorListener);
        }
	}
    
    @Override
	protected void onResume() {
		super.onResume();

		// set wake lock
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A new lock is made on each resume; it keeps the screen bright, and ON_AFTER_RELEASE lets
		// the screen stay on briefly after release.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
		        "SensorActivity");
		wakeLock.acquire();

		// set sensor
		if (!sensorRegistered) {
			sensorRegistered = true;
			sensorManager.registerListener(sensorListener, sensor, sensorDelay);
		}
	}

    /**
     * With mode 0 the event only goes to sendTouchValue; with mode 1 it first feeds the gesture
     * detector and is then sent; with mode 2 nothing happens.
     */
    public void onTouch(View v, MotionEvent event) {
       if(touchMode != 2) {
            if(touchMode == 1) {
                gestureDetector.onTouchEvent(event);
            }
           sendTouchValue(v, event);
       }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity-level touches reach the gesture detector only in mode 1.
        return touchMode == 1 ? gestureDetector.onTouchEvent(event) : super.onTouchEvent(event);
    }
}
