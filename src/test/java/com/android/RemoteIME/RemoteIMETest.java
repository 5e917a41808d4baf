package com.android.RemoteIME;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The server list, started with servers saved in its database, against the peer on 127.0.0.5. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ManagedDialogs.class)
public class RemoteIMETest {

	/**
	 * Takes address and state in pairs and saves each server as 1280x720, unmarked; an odd count
	 * throws on the last pair.
	 */
	private static DataBases save(String... servers) {
		DataBases db = new DataBases(RuntimeEnvironment.getApplication());
		for (int i = 0; i < servers.length; i += 2) {
			db.save(new Service(servers[i], "1280x720", servers[i + 1], Service.FALSE));
		}
		return db;
	}

	private static RemoteIME start() {
		return Robolectric.buildActivity(RemoteIME.class).setup().get();
	}

	private static ListView list(RemoteIME screen) {
		return (ListView) screen.findViewById(R.id.listview);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> row(RemoteIME screen, int pos) {
		return (Map<String, Object>) list(screen).getAdapter().getItem(pos);
	}

	private static String title(int string) {
		return RuntimeEnvironment.getApplication().getString(string);
	}

	private static AlertDialog dialog() {
		// Dialogs often come from posted messages; idling first makes sure the latest one exists.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void assertDialog(int string) {
		assertTrue(dialog().isShowing());
		assertEquals(title(string), shadowOf(dialog()).getTitle().toString());
	}

	private static void edit(RemoteIME screen, int pos) {
		// Opens the action list; in these tests, item 0 adds by address and item 1 deletes the
		// marked rows.
		screen.findViewById(R.id.btn_edit).performClick();
		ListView items = (ListView) dialog().findViewById(R.id.edit_listview);
		shadowOf(items).performItemClick(pos);
	}

	private static void type(String address) {
		AlertDialog input = dialog();
		((EditText) input.findViewById(R.id.inputip)).setText(address);
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void savedServersShowSortedWithStateAndMark() {
		// Saved out of address order, so the check shows that the list sorts by address.
		DataBases db = save("127.0.0.9", Service.SERVER_USED, "127.0.0.5", Service.SERVER_CONNECTED, "127.0.0.7", Service.SERVER_IDLE);
		Service marked = db.getData("127.0.0.7");
		marked.setMark(true);
		db.update(marked);
		RemoteIME screen = start();
		assertEquals(3, list(screen).getAdapter().getCount());
		String[] names = {"127.0.0.5", "127.0.0.7", "127.0.0.9"};
		int[] states = {R.drawable.service_connected, R.drawable.service_idle, R.drawable.service_used};
		int[] marks = {R.drawable.item_img_unsel, R.drawable.item_img_sel, R.drawable.item_img_unsel};
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i], row(screen, i).get(RemoteIME.MAP_ITEM_NAME));
			assertEquals(states[i], row(screen, i).get(RemoteIME.MAP_ITEM_CONNECTED));
			assertEquals(marks[i], row(screen, i).get(RemoteIME.MAP_ITEM_SEL));
		}
	}

	@Test
	public void addByAddressListsAndSavesTheBoxThatAnswersEachTime() throws Exception {
		DataBases db = save("127.0.0.3", Service.SERVER_IDLE);
		RemoteIME screen = start();
		try (Peer peer = new Peer(false)) {
			edit(screen, 0);
			type(Peer.IP);
			// The peer's answer arrives on another thread; the row appears only after the looper
			// runs.
			Peer.waitFor(() -> Peer.IP.equals(row(screen, 0).get(RemoteIME.MAP_ITEM_NAME)));
			assertEquals(R.drawable.service_idle, row(screen, 0).get(RemoteIME.MAP_ITEM_CONNECTED));
			assertEquals("1280x720", db.getData(Peer.IP).getResolution());
			// deleted and added again, the box that answers again is saved again
			screen.findViewById(R.id.butn_mode).performClick();
			shadowOf(list(screen)).performItemClick(0);
			edit(screen, 1);
			assertNull(db.getData(Peer.IP));
			edit(screen, 0);
			type(Peer.IP);
			Peer.waitFor(() -> Peer.IP.equals(row(screen, 0).get(RemoteIME.MAP_ITEM_NAME)));
			assertEquals("1280x720", db.getData(Peer.IP).getResolution());
			// Eight seconds of looper time pass, and still no box may come up for the answered
			// address.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
			assertFalse(dialog().isShowing());
		}
	}

	@Test
	public void addByAddressRefusesWhatItCannotAdd() {
		save("127.0.0.3", Service.SERVER_IDLE);
		RemoteIME screen = start();
		// An empty or out-of-range address gets the error box, whose OK returns to the input box.
		for (String wrong : new String[] {"", "300.1.1.1"}) {
			edit(screen, 0);
			type(wrong);
			assertDialog(R.string.input_ip_error);
			dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertDialog(R.string.input);
			dialog().dismiss();
		}
		edit(screen, 0);
		// An address that is already saved is refused as the same one.
		type("127.0.0.3");
		assertDialog(R.string.same_ip);
		dialog().dismiss();
		edit(screen, 0);
		type("127.0.0.6");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertDialog(R.string.ip_no_exist);
	}

	@Test
	public void multiSelectMarksDeletesAndClears() {
		DataBases db = save("127.0.0.3", Service.SERVER_IDLE, "127.0.0.4", Service.SERVER_IDLE);
		RemoteIME screen = start();
		screen.findViewById(R.id.butn_mode).performClick();
		// In multi-select mode, each tap toggles the mark in both the row and the database.
		shadowOf(list(screen)).performItemClick(0);
		assertEquals(R.drawable.item_img_sel, row(screen, 0).get(RemoteIME.MAP_ITEM_SEL));
		assertTrue(db.getData("127.0.0.3").getMark());
		shadowOf(list(screen)).performItemClick(0);
		assertEquals(R.drawable.item_img_unsel, row(screen, 0).get(RemoteIME.MAP_ITEM_SEL));
		assertEquals(0, db.getMarkDatas().size());
		shadowOf(list(screen)).performItemClick(0);
		edit(screen, 1);
		assertEquals(1, list(screen).getAdapter().getCount());
		assertEquals("127.0.0.4", row(screen, 0).get(RemoteIME.MAP_ITEM_NAME));
		assertNull(db.getData("127.0.0.3"));
		shadowOf(list(screen)).performItemClick(0);
		// Leaving multi-select mode clears every mark.
		screen.findViewById(R.id.butn_mode).performClick();
		assertEquals(R.drawable.item_img_unsel, row(screen, 0).get(RemoteIME.MAP_ITEM_SEL));
		assertEquals(0, db.getMarkDatas().size());
	}

	@Test
	public void tappingARowConnectsAndOpensKeyView() throws Exception {
		DataBases db = save(Peer.IP, Service.SERVER_IDLE, "127.0.0.8", Service.SERVER_CONNECTED);
		ActivityController<RemoteIME> controller = Robolectric.buildActivity(RemoteIME.class).setup();
		RemoteIME screen = controller.get();
		try (Peer peer = new Peer(true)) {
			shadowOf(list(screen)).performItemClick(0);
			Peer.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
			assertEquals(KeyView.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			// KeyView covers the list; back from it, the list shows again
			controller.pause().stop().restart().start().resume();
			assertEquals(R.drawable.service_connected, row(screen, 0).get(RemoteIME.MAP_ITEM_CONNECTED));
			assertEquals(R.drawable.service_idle, row(screen, 1).get(RemoteIME.MAP_ITEM_CONNECTED));
			assertEquals(Service.SERVER_IDLE, db.getData("127.0.0.8").getConnected());
			shadowOf(Looper.getMainLooper()).idle();
			Start.save(screen, new File("target", "servers.png"));
		}
		// Leaves the shared client unconnected for the next test.
		RemoteClient.getinstance().Disconnect();
	}

	@Test
	public void connectWithNothingListeningShowsTheFailure() throws Exception {
		save("127.0.0.6", Service.SERVER_IDLE);
		RemoteIME screen = start();
		shadowOf(list(screen)).performItemClick(0);
		// The failure is reported through the main looper; the wait idles it until the box exists.
		Peer.waitFor(() -> dialog() != null);
		assertDialog(R.string.server_not_ready);
		assertEquals(R.drawable.service_idle, row(screen, 0).get(RemoteIME.MAP_ITEM_CONNECTED));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void scanListsEachAnsweringBoxOnce() throws Exception {
		DataBases db = save();
		List<Message> results = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// The looper recycles msg after handleMessage returns, so a copy is kept.
				results.add(Message.obtain(msg));
			}
		};
		RemoteClient client = RemoteClient.getinstance();
		client.UdpInit();
		try (Peer peer = new Peer(false)) {
			new ScanReceived(client, new IP("127.0.0.1"), db, handler).start();
			new ScanSend(client, new IP("127.0.0.1")).start();
			Peer.waitFor(() -> results.size() == 1);
			// a new scan clears the list that the screen was given
			((List<?>) results.get(0).obj).clear();
			new ScanSend(client, new IP("127.0.0.1")).start();
			Peer.waitFor(() -> results.size() == 2);
		}
		Message last = results.get(1);
		assertEquals(RemoteIME.SCAN_SERVICES_FINISH, last.what);
		List<?> found = (List<?>) last.obj;
		assertEquals(1, found.size());
		assertEquals(Peer.IP, ((Service) ((Map<?, ?>) found.get(0)).get(RemoteIME.MAP_ITEM_SERVICE)).getIp());
		// The box answered twice but is saved only once.
		assertEquals(1, db.getDatas().size());
	}

	@Test
	public void noNetworkShowsItsDialog() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the list must open with the network box.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		start();
		assertDialog(R.string.network_not_ready);
	}

	@Test
	public void backOncePromptsBeforeExit() {
		save("127.0.0.3", Service.SERVER_IDLE);
		RemoteIME screen = start();
		// One back press only shows the prompt; it does not exit.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(title(R.string.exit_prompt), ShadowToast.getTextOfLatestToast());
	}
}
