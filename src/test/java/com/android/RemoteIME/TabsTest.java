package com.android.RemoteIME;

import static com.android.RemoteIME.KeyViewTest.key;
import static com.android.RemoteIME.KeyViewTest.tap;
import static com.android.RemoteIME.KeyViewTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.hardware.Sensor;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The tabs, each built from the intent HomeActivity gives it, with the peer connected first. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TabsTest {
	private Peer peer;

	@Before
	public void connect() throws Exception {
		// The peer is made before Connect so the client can reach it, and the state is asserted
		// connected at once.
		peer = new Peer(true);
		RemoteIME.db = new DataBases(RuntimeEnvironment.getApplication());
		RemoteIME.mService = new Service(Peer.IP, 1280, 720, Service.SERVER_IDLE, Service.FALSE);
		RemoteClient.getinstance().Connect(RemoteIME.mService);
		assertTrue(RemoteClient.getinstance().getState());
	}

	@After
	public void close() throws Exception {
		peer.close();
		// Waits for the client to see the closed peer, so the next test starts disconnected.
		Peer.waitFor(() -> !RemoteClient.getinstance().getState());
	}

	private static Activity tab(String tag) throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		return KeyViewTest.open(Start.tabIntent(home, tag));
	}

	private static int[] frame(int action, int code) {
		// A key frame is 1, then the action (0 for press, 1 for release), then the key code.
		return new int[] {1, action, code, 0};
	}

	@Test
	public void controllerKeySendsItsPressAndRelease() throws Exception {
		tap(key(tab("controller"), "Up"));
		peer.expect(frame(0, 19), frame(1, 19));
	}

	@Test
	public void controllerWithNoServerChosenSendsNothing() throws Exception {
		Service chosen = RemoteIME.mService;
		// The controller is built with no server chosen, so its key taps must reach no peer.
		RemoteIME.mService = null;
		Activity controller = tab("controller");
		tap(key(controller, "OK"));
		peer.expectNothing();
		// the send thread is still there for the server chosen next
		RemoteIME.mService = chosen;
		tap(key(controller, "OK"));
		peer.expect(frame(0, 23), frame(1, 23));
	}

	@Test
	public void aKeyForABoxThatIsGoneMarksItIdle() throws Exception {
		// The db holds this box as connected. After a key is tapped for it, the db must show it
		// idle.
		RemoteIME.mService = new Service("127.0.0.6", 1280, 720, Service.SERVER_CONNECTED, Service.FALSE);
		RemoteIME.db.save(RemoteIME.mService);
		tap(key(tab("controller"), "Up"));
		Peer.waitFor(() -> Service.SERVER_IDLE.equals(RemoteIME.db.getData("127.0.0.6").getConnected()));
	}

	@Test
	public void mediaPlayPauseSendsItsKey() throws Exception {
		tap(key(tab("media"), "Play/Pause"));
		peer.expect(frame(0, 85), frame(1, 85));
	}

	@Test
	public void motionModesForwardTouchesFlingsAndReadings() throws Exception {
		Sensor accelerometer = KeyViewTest.accelerometer();
		Activity motion = tab("motionctl");
		Start.save(motion, new File("target", "motion.png"));
		View area = key(motion, "Touch area");
		int w = area.getWidth();
		int h = area.getHeight();
		// mouse mode, the default: the touch is forwarded, scaled
		touch(area, MotionEvent.ACTION_DOWN, 0, w / 2, h / 4);
		// Worked scale for the 1280x720 service: w/2 gives x 640, sent high byte first as 2 and
		// 128, and h/4 gives y 180.
		peer.expect(new int[] {2, 0, 640 >> 8, 640 & 0xff, 0, 180});
		// touch mode: a fling to the right also sends the right arrow
		motion.findViewById(R.id.button_touch_mode).performClick();
		touch(area, MotionEvent.ACTION_DOWN, 0, 10, h / 2);
		touch(area, MotionEvent.ACTION_MOVE, 20, w / 2, h / 2);
		touch(area, MotionEvent.ACTION_UP, 40, w - 10, h / 2);
		// Down and move still go out as touch frames (event 2). The fling's right-key pair comes
		// before the up's touch frame.
		assertEquals(2, peer.next()[0]);
		assertEquals(2, peer.next()[0]);
		peer.expect(frame(0, 22), frame(1, 22));
		assertEquals(2, peer.next()[0]);
		// gsensor mode: touches are dropped and readings are sent
		motion.findViewById(R.id.button_gsensor_mode).performClick();
		touch(area, MotionEvent.ACTION_DOWN, 0, w / 2, h / 4);
		peer.expectNothing();
		peer.expect(KeyViewTest.reading(accelerometer));
	}

	@Test
	public void keyboardTypesShiftsSymbolsAndOpensThePanel() throws Exception {
		Activity keyboard = tab("keyboard");
		// on resume a held shift is released
		peer.expect(frame(0, 59), frame(1, 59));
		Start.save(keyboard, new File("target", "keyboard_abc.png"));
		tap(key(keyboard, "h"));
		tap(key(keyboard, "i"));
		peer.expect(frame(0, 36), frame(1, 36), frame(0, 37), frame(1, 37));
		tap(key(keyboard, "Shift"));
		// Shift sends only its press. The release follows the next letter, after which the
		// lowercase h key is back.
		peer.expect(frame(0, 59));
		Start.save(keyboard, new File("target", "keyboard_upper.png"));
		tap(key(keyboard, "H"));
		peer.expect(frame(0, 36), frame(1, 36), frame(1, 59));
		assertNotNull(key(keyboard, "h"));
		tap(key(keyboard, "123"));
		Start.save(keyboard, new File("target", "keyboard_num.png"));
		tap(key(keyboard, "!"));
		// On the number page, ! is code 8 wrapped in a shift press and release.
		peer.expect(frame(0, 59), frame(0, 8), frame(1, 8), frame(1, 59));
		tap(key(keyboard, "abc"));
		tap(key(keyboard, "Panel"));
		Activity panel = KeyViewTest.next(keyboard);
		tap(key(panel, "Search"));
		peer.expect(frame(0, 84), frame(1, 84));
		// The panel shows no letter keys.
		assertNull(KeyViewTest.find(panel.getWindow().getDecorView(), "h"));
		// A release at x 10, y 600 must close the panel.
		panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 600, 0));
		assertTrue(panel.isFinishing());
	}
}
