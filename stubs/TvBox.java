/*
 * A stand-in for the TV box's server, which is a device program and not rebuilt here. It speaks
 * RemoteClient's side of the protocol, so that the app can be tried against it:
 * - UDP 7001: each probe is answered with 5 bytes: the screen's width and height, two bytes each,
 *   high byte first, then 0 when idle or 1 while a client is connected.
 * - TCP 7002, one client at a time: each frame (a 4-byte length, high byte first, then the
 *   command) is printed, decoded by RemoteClient's EVENT_ numbers. A get-screen request is
 *   answered with a 4-byte length, low byte first, then byte 6 and a PNG of the asked size.
 * Run: java stubs/TvBox.java [WIDTH HEIGHT]   (1280x720 when none are given)
 */

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

public class TvBox {
    static final int EVENT_KEY = 1, EVENT_TOUCH = 2, EVENT_SENSOR = 4, EVENT_GET_SCREEN = 6, EVENT_KEY_MODE = 7;

    static volatile boolean used = false;

    public static void main(String[] args) throws Exception {
        int width = args.length >= 2 ? Integer.parseInt(args[0]) : 1280;
        int height = args.length >= 2 ? Integer.parseInt(args[1]) : 720;
        DatagramSocket udp = new DatagramSocket(7001);
        ServerSocket tcp = new ServerSocket(7002);
        System.out.println("TvBox: " + width + "x" + height + ", UDP 7001 and TCP 7002");
        Thread probes = new Thread(() -> {
            byte[] buffer = new byte[128];
            while (true) {
                try {
                    DatagramPacket probe = new DatagramPacket(buffer, buffer.length);
                    udp.receive(probe);
                    byte[] answer = {(byte) (width >> 8), (byte) width, (byte) (height >> 8), (byte) height,
                            (byte) (used ? 1 : 0)};
                    udp.send(new DatagramPacket(answer, answer.length, probe.getSocketAddress()));
                    System.out.println("probe from " + probe.getAddress().getHostAddress() + ": answered "
                            + width + "x" + height + (used ? " used" : " idle"));
                } catch (IOException e) {
                    System.out.println("udp: " + e.getMessage());
                }
            }
        });
        probes.setDaemon(true);
        probes.start();
        while (true) {
            try (Socket client = tcp.accept()) {
                used = true;
                System.out.println("client " + client.getInetAddress().getHostAddress() + " connected");
                serve(new DataInputStream(client.getInputStream()), client.getOutputStream());
            } catch (EOFException e) {
                // the client closed
            } catch (IOException e) {
                System.out.println("tcp: " + e.getMessage());
            }
            used = false;
            System.out.println("client gone, idle");
        }
    }

    static void serve(DataInputStream in, OutputStream out) throws IOException {
        while (true) {
            byte[] frame = new byte[in.readInt()];
            in.readFully(frame);
            ByteBuffer b = ByteBuffer.wrap(frame);
            int event = b.get() & 0xff;
            switch (event) {
                case EVENT_KEY:
                    System.out.println("key action=" + b.get() + " code=" + (b.get() & 0xff));
                    break;
                case EVENT_TOUCH:
                    System.out.println("touch action=" + b.get() + " x=" + (b.getShort() & 0xffff)
                            + " y=" + (b.getShort() & 0xffff));
                    break;
                case EVENT_SENSOR:
                    System.out.println("sensor x=" + b.getFloat() + " y=" + b.getFloat() + " z=" + b.getFloat()
                            + " accuracy=" + b.getInt());
                    break;
                case EVENT_KEY_MODE:
                    System.out.println("key mode action=" + b.get() + " code=" + (b.get() & 0xff)
                            + " mode=" + b.get());
                    break;
                case EVENT_GET_SCREEN:
                    int width = b.getShort() & 0xffff;
                    int height = b.getShort() & 0xffff;
                    System.out.println("get screen " + width + "x" + height);
                    sendScreen(out, Math.max(width, 1), Math.max(height, 1));
                    break;
                default:
                    System.out.println("event " + event + ", " + frame.length + " bytes");
            }
        }
    }

    /** A plain fill of the asked size, as the box's reply: length low byte first, 6, the PNG. */
    static void sendScreen(OutputStream out, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x2f6f9f));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(EVENT_GET_SCREEN);
        ImageIO.write(image, "png", data);
        int n = data.size();
        out.write(new byte[] {(byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24)});
        data.writeTo(out);
        out.flush();
    }
}
