package com.android.RemoteIME;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void startsWithItsFiveTabsInOrder() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TabHost tabHost = (TabHost) home.findViewById(R.id.tabhost);
		// Tab index i must carry tags[i] and open screens[i], so the order of the tabs is part of
		// the check.
		String[] tags = {"controller", "media", "motionctl", "keyboard", "settings"};
		Class<?>[] screens = {ControllerActivity.class, MediaActivity.class, MotionCtl.class,
				RCKeyboard.class, RemoteIME.class};
		for (int i = 0; i < tags.length; i++) {
			tabHost.setCurrentTab(i);
			assertEquals(tags[i], tabHost.getCurrentTabTag());
			assertEquals(screens[i].getName(), shadowOf(shadowOf(tabHost).getCurrentTabSpec())
					.getContentAsIntent().getComponent().getClassName());
		}
	}

	@Test
	public void aboutShowsTheVersion() {
		// The box must be closed afterwards, which shows that its button's listener ran.
		assertEquals("RemoteIME\nVersion 1.0\n", about());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void aboutInChinaShowsTheChineseVersion() {
		// The zh-rCN qualifier switches to the Chinese strings.
		assertEquals("RemoteIME 遥控器\n版本 1.0\n", about());
	}

	/** Picks the menu's about item and closes the box with its button; returns what it said. */
	private static String about() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(home).clickMenuItem(R.id.about);
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		// The about box is titled with the action_settings string.
		assertEquals(home.getString(R.string.action_settings), shadowOf(box).getTitle().toString());
		String message = shadowOf(box).getMessage().toString();
		box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button's click and the dismissal both pass through main looper messages; idling runs
		// them before anything is checked.
		shadowOf(Looper.getMainLooper()).idle();
		return message;
	}
}
