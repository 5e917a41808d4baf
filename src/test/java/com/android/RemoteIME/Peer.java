package com.android.RemoteIME;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Stands for the box in the tests, on 127.0.0.5: UDP 7001 answers each probe with a 1280x720
 * idle screen; TCP 7002, when asked for, takes one client and keeps each frame it sends.
 */
class Peer implements Closeable {
	/**
	 * Any 127.x address is loopback, so no network is needed.
	 */
	static final String IP = "127.0.0.5";

	private final DatagramSocket udp;
	private ServerSocket tcp;
	/**
	 * Set on the accept thread and read on the test thread.
	 */
	private volatile Socket client;
	private final BlockingQueue<byte[]> frames = new LinkedBlockingQueue<byte[]>();

	Peer(boolean tcpToo) throws IOException {
		udp = new DatagramSocket(new InetSocketAddress(IP, 7001));
		run(() -> {
			DatagramPacket probe = new DatagramPacket(new byte[128], 128);
			udp.receive(probe);
			// 1280 is sent as 5, 0 and 720 as 2, 208, high byte first, followed by a trailing 0.
			udp.send(new DatagramPacket(new byte[] {5, 0, 2, (byte) 208, 0}, 5, probe.getSocketAddress()));
		});
		if (tcpToo) {
			tcp = new ServerSocket();
			// Must be set before bind, which is why the socket is made unbound, so the next test
			// can bind 7002 again while the last socket is still closing.
			tcp.setReuseAddress(true);
			tcp.bind(new InetSocketAddress(IP, 7002));
			new Thread(() -> {
				try {
					// Only one client is accepted; a second connection gets no reader.
					client = tcp.accept();
					DataInputStream in = new DataInputStream(client.getInputStream());
					for (;;) {
						// Each frame the app sends is a 4-byte big-endian length followed by that
						// many bytes.
						byte[] frame = new byte[in.readInt()];
						in.readFully(frame);
						frames.add(frame);
					}
				} catch (IOException e) {
					// closed
				}
			}).start();
		}
	}

	private interface Step {
		void run() throws IOException;
	}

	/**
	 * Repeats the step on its own thread until closing the socket makes it throw.
	 */
	private void run(Step step) {
		new Thread(() -> {
			try {
				for (;;) {
					step.run();
				}
			} catch (IOException e) {
				// closed
			}
		}).start();
	}

	/** Asserts that the next frames are these, in order. */
	void expect(int[]... expected) throws InterruptedException {
		for (int[] want : expected) {
			byte[] frame = next();
			byte[] bytes = new byte[want.length];
			for (int i = 0; i < want.length; i++) {
				bytes[i] = (byte) want[i];
			}
			assertArrayEquals(bytes, frame);
		}
	}

	byte[] next() throws InterruptedException {
		// A missing frame fails after five seconds instead of hanging the test.
		byte[] frame = frames.poll(5, TimeUnit.SECONDS);
		assertNotNull("no frame came", frame);
		return frame;
	}

	void expectNothing() throws InterruptedException {
		// Absence can only be checked over a window of time; here that window is 300 ms.
		assertNull(frames.poll(300, TimeUnit.MILLISECONDS));
	}

	/** Answers as the box answers a screen request: a length, low byte first, then the data. */
	void reply(byte[] data) throws IOException {
		OutputStream out = client.getOutputStream();
		int n = data.length;
		// Low byte first, unlike the frames the app sends: for example, 300 is written as 44, 1,
		// 0, 0.
		out.write(new byte[] {(byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24)});
		out.write(data);
		out.flush();
	}

	void hangUp() throws IOException {
		// Closes only the accepted connection, so the app sees the hang-up; the listening socket
		// stays open until close.
		client.close();
	}

	public void close() throws IOException {
		udp.close();
		if (tcp != null) {
			tcp.close();
		}
		// Null if no client ever connected.
		if (client != null) {
			client.close();
		}
	}

	/** Runs the main looper until the condition holds, five seconds at most. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 100 rounds of 50 ms. Idling runs the messages that the app's threads posted.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more, so a condition met in the last round still passes.
		assertTrue("timed out", condition.getAsBoolean());
	}
}
