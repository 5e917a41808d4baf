package com.android.RemoteIME;

import android.os.Bundle;

/**
 * This class is for display the controller ui layout.
 */
public class ControllerActivity extends RemoteActivity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout differs from the base activity here; the tab content is whatever
        // tab_control declares.
        setContentView(R.layout.tab_control);
    }

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
}
