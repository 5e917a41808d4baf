package com.android.RemoteIME;

import android.os.Bundle;

/**
 * this class is for display the media tabview.
 */
public class MediaActivity extends RemoteActivity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout differs from the base activity here; the media controls come from
        // media_tabview.
        setContentView(R.layout.media_tabview);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
	}		
	
}
