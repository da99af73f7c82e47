package com.pelberio;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.pelberio.host.Gateway;
import com.pelberio.host.Host;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A plain UDP peer playing the other phone, beside the app in the namespace wifi-a of
 * stubs/net/netns.sh: it owns the spare address 10.77.0.3, port 12345 (the app's port), and
 * keeps every datagram it receives. Waiting runs the app's main thread (Host.until).
 */
class WifiPeer implements AutoCloseable {
	static final String APP = "10.77.0.1", ME = "10.77.0.3";
	private final DatagramSocket socket;
	private final List<byte[]> got = new ArrayList<byte[]>();
	/** Answers texts at once from the receiving thread (the app may be waiting on its main thread). */
	volatile java.util.function.Function<String, String> answer = text -> null;

	WifiPeer() throws Exception {
		socket = new DatagramSocket(12345, InetAddress.getByName(ME));
		Thread t = new Thread(() -> {
			byte[] b = new byte[2048];
			try {
				while (true) {
					DatagramPacket p = new DatagramPacket(b, b.length);
					socket.receive(p);
					synchronized (got) {
						got.add(Arrays.copyOf(b, p.getLength()));
					}
					String reply = answer.apply(new String(b, 0, p.getLength(), UTF_8));
					if (reply != null)
						send(reply);
				}
			} catch (Exception closed) {
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** A record payload: the header bytes, then the name's. */
	static int[] named(String name, int... head) {
		int[] out = Arrays.copyOf(head, head.length + name.length());
		for (int i = 0; i < name.length(); i++)
			out[head.length + i] = name.charAt(i);
		return out;
	}

	void send(String text) {
		send(text.getBytes(UTF_8));
	}

	void send(int... payload) {
		byte[] b = new byte[payload.length];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) payload[i];
		send(Gateway.encode(b));
	}

	void send(byte[] b) {
		try {
			socket.send(new DatagramPacket(b, b.length, InetAddress.getByName(APP), 12345));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sends the text again every half second until a text starting with reply arrives. */
	String ask(String text, String reply) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			send(text);
			try {
				Host.until(() -> texts(reply).size() > 0, 500);
			} catch (AssertionError notYet) {
				continue;
			}
			return texts(reply).get(0);
		}
		throw new AssertionError("no answer to " + text);
	}

	/** Waits until the app's UDP socket listens on ip (its receive thread binds it a little later). */
	static void awaitApp(String ip) throws Exception {
		byte[] a = InetAddress.getByName(ip).getAddress();
		String bound = String.format("%02X%02X%02X%02X:3039 ", a[3], a[2], a[1], a[0]);
		Host.until(() -> {
			try {
				for (String f : new String[] { "/proc/net/udp", "/proc/net/udp6" })
					if (new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(f))).contains(bound))
						return true;
				return false;
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}, 10000);
	}

	/** Texts received that start with the prefix. */
	List<String> texts(String prefix) {
		List<String> out = new ArrayList<String>();
		for (byte[] b : all()) {
			String s = new String(b, UTF_8);
			if (s.startsWith(prefix))
				out.add(s);
		}
		return out;
	}

	/** Payloads of the frames received whose command is cmd. */
	List<byte[]> frames(int cmd) {
		List<byte[]> out = new ArrayList<byte[]>();
		for (byte[] b : all()) {
			byte[] p = decode(b);
			if (p != null && p.length > 0 && (p[0] & 0xff) == cmd)
				out.add(p);
		}
		return out;
	}

	/** Waits for the first frame of cmd that satisfies the test (null: any). */
	byte[] frame(int cmd, java.util.function.Predicate<byte[]> test) {
		Host.until(() -> frames(cmd).stream().anyMatch(p -> test == null || test.test(p)), 10000);
		return frames(cmd).stream().filter(p -> test == null || test.test(p)).findFirst().get();
	}

	void clear() {
		synchronized (got) {
			got.clear();
		}
	}

	private List<byte[]> all() {
		synchronized (got) {
			return new ArrayList<byte[]>(got);
		}
	}

	/** 0x7e, length, payload, checksum, 0x7a; 0x70 x stands for 0x70 + x. */
	private static byte[] decode(byte[] b) {
		if (b.length < 6 || b[0] != 0x7e || b[b.length - 1] != 0x7a)
			return null;
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		for (int i = 1; i < b.length - 1; i++)
			plain.write(b[i] == 0x70 && i + 2 < b.length ? 0x70 + b[++i] : b[i]);
		byte[] f = plain.toByteArray();
		int len = (f[0] & 0xff) * 256 + (f[1] & 0xff);
		return len + 4 == f.length ? Arrays.copyOfRange(f, 2, 2 + len) : null;
	}

	@Override
	public void close() {
		socket.close();
	}
}
