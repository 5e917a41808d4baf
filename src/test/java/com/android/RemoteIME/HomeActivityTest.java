package com.android.RemoteIME;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void startsWithItsFiveTabsInOrder() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TabHost tabHost = (TabHost) home.findViewById(R.id.tabhost);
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
}
