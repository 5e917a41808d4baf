/*
 * Builds the tabbed home screen, in which each of five tabs hosts a child activity started by
 * intent through this ActivityGroup's local activity manager. onCreate removes the title bar, sets
 * the layout and then builds the tabs. The options menu's about item opens a dialog whose text
 * comes from readAsset, with the asset name chosen by the locale's country.
 */
package com.android.RemoteIME;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TabHost;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class HomeActivity extends ActivityGroup {

    /** tab host of the home screen */
	private TabHost tabHost;
	
	/** 
	 * find the layout view and set contentIntent 
	 */
	private void setupTabs() {
		tabHost = (TabHost) findViewById(R.id.tabhost);
        // Tabs whose content is an Intent need this local activity manager, and setup must run
        // before any addTab call.
        tabHost.setup(getLocalActivityManager());
		tabHost.addTab(tabHost.newTabSpec("controller")
		         .setIndicator(null, getResources().getDrawable(R.drawable.tab_control))
		         .setContent(new Intent(this, ControllerActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("media")
		         .setIndicator(null, getResources().getDrawable(R.drawable.tab_media))
		         .setContent(new Intent(this, MediaActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("motionctl")
		         .setIndicator(null, getResources().getDrawable(R.drawable.tab_touch))
		         .setContent(new Intent(this, MotionCtl.class)));
		tabHost.addTab(tabHost.newTabSpec("keyboard")
		         .setIndicator(null, getResources().getDrawable(R.drawable.tab_keyboard))
		         .setContent(new Intent(this, RCKeyboard.class)));
		tabHost.addTab(tabHost.newTabSpec("settings")
		         .setIndicator(null, getResources().getDrawable(R.drawable.tab_setting))
		         .setContent(new Intent(this, RemoteIME.class)));
	}

	/**
	 * Sizes the buffer from available() and reads once, then decodes the bytes as UTF-8; on any
	 * exception the trace is printed and the empty string is returned, so a missing asset gives an
	 * empty dialog message.
	 */
	public String readAsset(String filename) {
		String res = "";
		InputStream tis = null;
		try{
			tis = getResources().getAssets().open(filename);
			int length = tis.available();
			byte [] buffer = new byte[length];
			tis.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		finally {
			// The stream is closed whether or not reading failed, and a failure to close is
			// ignored.
			try { if (tis != null) tis.close(); } catch (Exception ex) { }
		}
		return res;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the window feature request
		// fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home);
		setupTabs();			
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		int id = item.getItemId();
		if (id == R.id.about) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// A device whose locale country is "CN" reads the "version_cn" asset; every other
			// locale reads "version".
			if(getResources().getConfiguration().locale.getCountry().equals("CN"))
				builder.setMessage(readAsset("version_cn"));
			else
				builder.setMessage(readAsset("version"));
			builder.setTitle(R.string.action_settings);
			builder.setPositiveButton(R.string.confirm, new DialogCloseListener(this));
			builder.create().show();
		}
		// The base result is returned even after the about dialog has been shown.
		return super.onOptionsItemSelected(item);
	}

}
