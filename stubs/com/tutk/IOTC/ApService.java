/*
 * Stand-in for a camera's own access-point setup service (no part of the SDK): the TCP service a
 * camera offers on its IPCAP_ Wi-Fi, to which AddWifiDeviceActivity sends the home network in a
 * 212-byte packet. The camera joins that network and answers with a result and its UID.
 * Run in the test JVM (new ApService(uid, port).start()) or as a program: ApService [uid [port]],
 * by default the first camera of the data file with an "ap" network, on loopback port 8889.
 */
package com.tutk.IOTC;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class ApService extends Thread {

	private final SimDevice camera;
	private final ServerSocket server;

	public ApService(String uid, int port) throws IOException {
		super("camera AP service");
		SimDevice found = uid == null ? null : SimDevice.get(uid);
		for (SimDevice d : SimDevice.all().values()) {
			found = found != null || d.ap.isEmpty() ? found : d;
		}
		if (found == null) {
			throw new IOException("no camera with an access point in the camera data file");
		}
		camera = found;
		server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
	}

	public static void main(String[] args) throws IOException {
		new ApService(args.length > 0 ? args[0] : null, args.length > 1 ? Integer.parseInt(args[1]) : 8889).start();
	}

	/**
	 * Request: two header ints, two shorts, the body length, ssid[64] at 16, password[128] at 80, auth
	 * type at 208. Answer: the header ints, type 1, error (0 joined), the UID's length, the UID at 16.
	 */
	@Override
	public void run() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				byte[] q = new byte[212];
				in.readFully(q);
				int joined = camera.join(Packet.byteArrayToString(q, 16, 64), Packet.byteArrayToString(q, 80, 128), true);
				byte[] uid = camera.uid.getBytes(StandardCharsets.US_ASCII);
				ByteBuffer a = ByteBuffer.allocate(16 + uid.length).order(ByteOrder.LITTLE_ENDIAN);
				a.put(q, 0, 8).putShort((short) 1).putShort((short) (joined == 1 ? 0 : 1)).putInt(uid.length).put(uid);
				s.getOutputStream().write(a.array());
				while (in.read() >= 0) {
					// the app closes the link when it is done
				}
			} catch (IOException e) {
				if (!server.isClosed()) {
					System.err.println("camera AP service: " + e);
				}
			}
		}
	}

	public void close() throws IOException {
		server.close();
	}
}
