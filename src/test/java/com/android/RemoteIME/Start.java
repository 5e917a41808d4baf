package com.android.RemoteIME;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): Robolectric is the host. It builds HomeActivity, then does the tab
 * host's part that Robolectric's TabHost leaves out: it starts the activity of the first tab, or
 * of the tab that -Dtab=TAG names, from that tab's content intent and puts its window into the
 * tab content. After a few seconds it saves the screen as target/TAG.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TabHost tabHost = (TabHost) home.findViewById(R.id.tabhost);
		TabWidget tabs = (TabWidget) home.findViewById(android.R.id.tabs);
		// With no -Dtab the controller tab is shown, and the tag also names the screenshot file.
		String tag = System.getProperty("tab", "controller");
		// the server list's first scan probes the whole /24 of this machine: only on lan.sh's network
		if (tag.equals("settings") && System.getenv("REMOTEIME_LAN") == null) {
			throw new IllegalStateException("start the settings tab through stubs/lan.sh (README)");
		}
		// the indicators, one a tab, that the real TabHost.addTab would put in the tab widget
		for (int i = 0; addIndicator(tabHost, tabs, i); i++) {
			// This marks the indicator of the named tab; a tag that matches no tab leaves none
			// marked.
			if (tag.equals(tabHost.getCurrentTabTag())) {
				tabs.setCurrentTab(i);
			}
		}
		Intent intent = tabIntent(home, tag);
		// The tab activity goes through the launch steps here, with no saved state, because this
		// TabHost starts nothing itself.
		Activity tab = Robolectric.buildActivity(screen(intent), intent).create().start().postCreate(null).resume().get();
		View window = tab.getWindow().getDecorView();
		((ViewGroup) home.findViewById(android.R.id.tabcontent)).addView(window,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// This waits about 3 seconds in 100 ms steps. Work that other threads post to the main
		// looper runs only when idle() is called.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		save(home, new File("target", tag + ".png"));
		// With no database yet there are no servers to print.
		for (Map<String, Object> row : RemoteIME.db == null ? new ArrayList<Map<String, Object>>() : RemoteIME.db.getDatas()) {
			Service server = (Service) row.get(RemoteIME.MAP_ITEM_SERVICE);
			System.out.println("Start: server " + server.getIp() + " " + server.getResolution() + " " + server.getConnected());
		}
		System.out.println("Start: " + tag + " tab shown, screenshot in target/" + tag + ".png");
	}

	/**
	 * Makes tab i current and adds its icon to the widget. It returns false, adding nothing, once
	 * tab i has no tag, which ends the caller's loop. The tab host is left on tab i.
	 */
	private static boolean addIndicator(TabHost tabHost, TabWidget tabs, int i) {
		tabHost.setCurrentTab(i);
		if (tabHost.getCurrentTabTag() == null) {
			return false;
		}
		ImageView icon = new ImageView(tabs.getContext());
		icon.setImageDrawable(shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getIndicatorIcon());
		icon.setPadding(8, 8, 8, 8);
		tabs.addView(icon);
		return true;
	}

	/** The activity class that an intent starts. */
	@SuppressWarnings("unchecked")
	static Class<? extends Activity> screen(Intent intent) throws ClassNotFoundException {
		// The intent must name a component, since getComponent() is null for an implicit intent.
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}

	/** The content intent that HomeActivity gives the tab TAG. */
	static Intent tabIntent(HomeActivity home, String tag) {
		TabHost tabHost = (TabHost) home.findViewById(R.id.tabhost);
		return shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getContentAsIntent();
	}

	/** Lays the screen out and saves it as a PNG. */
	static void save(Activity activity, File file) throws Exception {
		// Pending layout runs first, because a view still 0 wide or high would make createBitmap
		// throw.
		shadowOf(Looper.getMainLooper()).idle();
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
