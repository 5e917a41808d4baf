package com.android.RemoteIME;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** KeyView, MoreKeyView and MediaPlayINS against the peer, connected through the server list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class KeyViewTest {
	private Peer peer;

	@Before
	public void connect() throws Exception {
		// true also opens the TCP side, which the key screens connect to.
		peer = new Peer(true);
	}

	@After
	public void close() throws Exception {
		peer.close();
		// Waits until RemoteClient reports its state false, so the next test starts from no
		// connection.
		Peer.waitFor(() -> !RemoteClient.getinstance().getState());
	}

	/** Starts the list with the peer saved, taps its row and returns the screen that opens. */
	static Activity openKeyView() throws Exception {
		// 1280x720 is the size that the touch test scales to; the idle state lets a tap on the row
		// connect.
		new DataBases(RuntimeEnvironment.getApplication())
				.save(new Service(Peer.IP, 1280, 720, Service.SERVER_IDLE, Service.FALSE));
		RemoteIME list = Robolectric.buildActivity(RemoteIME.class).setup().get();
		shadowOf((ListView) list.findViewById(R.id.listview)).performItemClick(0);
		// The connect finishes off the main thread; waitFor idles the looper until the start is
		// recorded.
		Peer.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		return next(list);
	}

	/** Builds the activity that this one started, as Android would. */
	static Activity next(Activity from) throws Exception {
		return open(shadowOf(from).getNextStartedActivity());
	}

	static Activity open(Intent intent) throws Exception {
		return Robolectric.buildActivity(Start.screen(intent), intent).setup().get();
	}

	static void touch(View view, int action, long time, float x, float y) {
		// Down time and meta state stay 0; only action, event time and position vary.
		view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
	}

	static void tap(View view) {
		// (1, 1) lies inside any key.
		touch(view, MotionEvent.ACTION_DOWN, 0, 1, 1);
		touch(view, MotionEvent.ACTION_UP, 0, 1, 1);
	}

	/** The key under the word, or the view that holds the word. */
	static View key(Activity activity, String word) {
		View found = find(activity.getWindow().getDecorView(), word);
		ViewGroup cell = (ViewGroup) found.getParent();
		// A word inside a FrameLayout labels the key drawn as that layout's first child; anywhere
		// else, the word's parent is the key.
		return cell instanceof android.widget.FrameLayout ? cell.getChildAt(0) : cell;
	}

	static View find(View view, String word) {
		// Depth first: the first match in child order wins.
		if (view instanceof TextView && word.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), word);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void keysSendTheirPressAndRelease() throws Exception {
		Activity keyView = openKeyView();
		tap(key(keyView, "Home"));
		tap(key(keyView, "OK"));
		// Each key is a 4-byte frame: type 1, action 0 down or 1 up, the key code, then 0.
		// Android's 3 is Home and 23 is the centre key.
		peer.expect(new int[] {1, 0, 3, 0}, new int[] {1, 1, 3, 0}, new int[] {1, 0, 23, 0}, new int[] {1, 1, 23, 0});
	}

	@Test
	public void touchIsScaledToTheServersScreen() throws Exception {
		Activity keyView = openKeyView();
		View area = keyView.findViewById(R.id.touch_view);
		// Half the width and a quarter of the height map to (640, 180) on the 1280x720 server.
		touch(area, MotionEvent.ACTION_DOWN, 0, area.getWidth() / 2, area.getHeight() / 4);
		// Type 2, action 0, then x and y as two bytes each, high byte first; 180 fits in the low
		// byte.
		peer.expect(new int[] {2, 0, 640 >> 8, 640 & 0xff, 180 >> 8, 180});
	}

	@Test
	public void mouseSwitchTogglesTheModeAndTheSelectKey() throws Exception {
		Activity keyView = openKeyView();
		View select = keyView.findViewById(R.id.button_select);
		// The select key works only in mouse mode.
		assertFalse(select.isEnabled());
		tap(key(keyView, "Mouse"));
		// The same key toggles mouse mode; the last byte is 1 when it is switched on and 0 when it
		// is switched off.
		peer.expect(new int[] {7, 0, 250, 1}, new int[] {7, 1, 250, 1});
		assertTrue(select.isEnabled());
		tap(select);
		peer.expect(new int[] {1, 0, 251, 0}, new int[] {1, 1, 251, 0});
		tap(key(keyView, "Mouse"));
		peer.expect(new int[] {7, 0, 250, 0}, new int[] {7, 1, 250, 0});
		assertFalse(select.isEnabled());
	}

	@Test
	public void screenshotKeyShowsThePeersPicture() throws Exception {
		Activity keyView = openKeyView();
		tap(key(keyView, "Shot"));
		byte[] request = peer.next();
		// The request is type 6, followed by the width and height as 16-bit values, high byte
		// first.
		assertEquals(5, request.length);
		assertEquals(6, request[0]);
		int width = (request[1] & 0xff) << 8 | request[2] & 0xff;
		int height = (request[3] & 0xff) << 8 | request[4] & 0xff;
		// The two halves get different colours, so the picture is not a single flat colour.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.setRGB(x, y, x < width / 2 ? 0x3366cc : 0xcc9933);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The reply's data begins with type byte 6, ahead of the PNG.
		png.write(6);
		ImageIO.write(image, "png", png);
		peer.reply(png.toByteArray());
		KeyImageView area = (KeyImageView) keyView.findViewById(R.id.touch_view);
		Peer.waitFor(() -> area.getDrawable() instanceof BitmapDrawable);
		// The shown bitmap keeps the width that was requested.
		assertEquals(width, ((BitmapDrawable) area.getDrawable()).getBitmap().getWidth());
		Start.save(keyView, new File("target", "keyview.png"));
	}

	/** The device's accelerometer, which Robolectric's sensor manager lacks until it is added. */
	static Sensor accelerometer() {
		// Must be added before the key screen starts, so that the screen finds an accelerometer.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors()).addSensor(accelerometer);
		return accelerometer;
	}

	private static SensorManager sensors() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	/** The reading (1, 2, 3) of accuracy 3, and the frame that carries it. */
	static int[] reading(Sensor accelerometer) {
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {1f, 2f, 3f}).setAccuracy(3).build());
		// Type 4, then 1.0, 2.0 and 3.0 as big-endian IEEE 754 floats (3f800000, 40000000,
		// 40400000), then accuracy 3 as a 4-byte int: 17 bytes in all.
		return new int[] {4, 0x3f, 0x80, 0, 0, 0x40, 0, 0, 0, 0x40, 0x40, 0, 0, 0, 0, 0, 3};
	}

	@Test
	public void sensorLockSendsReadingsUntilTappedAgain() throws Exception {
		Sensor accelerometer = accelerometer();
		Activity keyView = openKeyView();
		View lock = key(keyView, "Lock");
		tap(lock);
		// While readings are being sent, the lock key shows the unlock picture.
		assertEquals(R.drawable.remote_unlock, shadowOf(((KeyImageView) lock).getDrawable()).getCreatedFromResId());
		peer.expect(reading(accelerometer));
		tap(lock);
		reading(accelerometer);
		// After the second tap, a reading produces no frame within 300 ms.
		peer.expectNothing();
		assertEquals(R.drawable.remote_lock, shadowOf(((KeyImageView) lock).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void keyboardMoreMediaAndBackOpenTheirScreens() throws Exception {
		Activity keyView = openKeyView();
		tap(key(keyView, "Keys"));
		assertEquals(RCKeyboard.class.getName(), shadowOf(keyView).getNextStartedActivity().getComponent().getClassName());
		tap(key(keyView, "More"));
		Activity more = next(keyView);
		assertTrue(more instanceof MoreKeyView);
		tap(key(more, "Vol +"));
		tap(key(more, "Vol -"));
		tap(key(more, "Mute"));
		// Android's 24 and 25 are volume up and down, and 91 is KEYCODE_MUTE.
		peer.expect(new int[] {1, 0, 24, 0}, new int[] {1, 1, 24, 0}, new int[] {1, 0, 25, 0}, new int[] {1, 1, 25, 0},
				new int[] {1, 0, 91, 0}, new int[] {1, 1, 91, 0});
		more.findViewById(R.id.button_mediaplay).performClick();
		Activity media = next(more);
		assertTrue(media instanceof MediaPlayINS);
		int[] ids = {R.id.reverse, R.id.fastreverse, R.id.sstart, R.id.fastforward, R.id.forward};
		// Android's media codes: 88 previous, 89 rewind, 85 play/pause, 90 fast forward, 87 next.
		int[] codes = {88, 89, 85, 90, 87};
		for (int i = 0; i < ids.length; i++) {
			// These buttons respond to performClick, not to touches.
			media.findViewById(ids[i]).performClick();
			peer.expect(new int[] {1, 0, codes[i], 0}, new int[] {1, 1, codes[i], 0});
		}
		tap(key(media, "Stop"));
		peer.expect(new int[] {1, 0, 86, 0}, new int[] {1, 1, 86, 0});
		tap(key(media, "Back"));
		// Back starts the earlier screen as a new activity, which is then built from its intent.
		assertTrue(next(media) instanceof MoreKeyView);
		tap(key(more, "Back"));
		assertTrue(next(more) instanceof KeyView);
	}

	@Test
	public void peerClosingMarksTheServerIdleAndClosesTheScreen() throws Exception {
		Activity keyView = openKeyView();
		peer.hangUp();
		// When the peer hangs up, the key screen finishes itself and the saved server is set back
		// to idle.
		Peer.waitFor(keyView::isFinishing);
		assertEquals(Service.SERVER_IDLE, RemoteIME.db.getData(Peer.IP).getConnected());
	}
}
