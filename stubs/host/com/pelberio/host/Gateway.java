/*
 * Stand-in for the home-automation gateway, a Bluetooth device these machines lack.
 * It is the RFCOMM peer of the app under Robolectric: each socket the app opens to the paired
 * gateway is handed to it (through the BluetoothDevice shadow below, named in
 * robolectric.properties). It decodes the frames the app writes (0x7e, length, payload,
 * checksum, 0x7a; 0x70/0x7a/0x7e escaped as 0x70 and the low nibble), keeps their payloads for
 * the caller, answers each with the gateway's acknowledgement B4 <command>, and sends the
 * frames its caller gives it. It stores no devices and has no canned answers.
 */
package com.pelberio.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

public class Gateway {
	public static final String ADDRESS = "00:1B:35:12:AB:CD";
	public static final String NAME = "Gateway";
	private static Gateway current;

	private final List<byte[]> frames = Collections.synchronizedList(new ArrayList<byte[]>());
	private volatile OutputStream toApp;
	private volatile boolean answer = true;

	/** Turns Bluetooth on and pairs a fresh gateway with the phone. */
	public static Gateway pair() {
		current = new Gateway();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName(NAME);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		return current;
	}

	/** Whether each command is acknowledged with B4 (on by default). */
	public void setAnswer(boolean on) {
		answer = on;
	}

	/** Payloads received so far, oldest first. */
	public List<byte[]> frames() {
		synchronized (frames) {
			return new ArrayList<byte[]>(frames);
		}
	}

	public void clear() {
		frames.clear();
	}

	/** Payloads whose first byte is the given command. */
	public List<byte[]> frames(int command) {
		List<byte[]> out = new ArrayList<byte[]>();
		for (byte[] f : frames()) {
			if (f.length > 0 && (f[0] & 0xff) == command)
				out.add(f);
		}
		return out;
	}

	public boolean connected() {
		return toApp != null;
	}

	/** Sends one frame holding the payload to the app. */
	public void send(int... payload) {
		byte[] b = new byte[payload.length];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) payload[i];
		sendRaw(encode(b));
	}

	/** The gateway goes out of range: the link ends and the app's reads come to their end. */
	public void drop() throws IOException {
		OutputStream out = toApp;
		toApp = null;
		if (out != null)
			out.close();
	}

	/** Writes bytes to the app as they are (e.g. half a frame, or a broken one). */
	public void sendRaw(byte[] bytes) {
		try {
			OutputStream out = toApp;
			if (out == null)
				throw new IllegalStateException("the app is not connected to the gateway");
			synchronized (out) {
				out.write(bytes);
				out.flush();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static byte[] encode(byte[] payload) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int sum = 0;
		out.write(0x7e);
		escape(out, payload.length >> 8);
		escape(out, payload.length);
		for (byte b : payload) {
			sum += b & 0xff;
			escape(out, b);
		}
		escape(out, sum >> 8);
		escape(out, sum);
		out.write(0x7a);
		return out.toByteArray();
	}

	private static void escape(ByteArrayOutputStream out, int b) {
		b &= 0xff;
		if (b == 0x70 || b == 0x7a || b == 0x7e) {
			out.write(0x70);
			out.write(b & 0x0f);
		} else
			out.write(b);
	}

	void attach(BluetoothSocket socket) {
		final ShadowBluetoothSocket shadow = Shadow.extract(socket);
		toApp = shadow.getInputStreamFeeder();
		final InputStream fromApp = shadow.getOutputStreamSink();
		Thread reader = new Thread("gateway") {
			public void run() {
				ByteArrayOutputStream frame = null;
				try {
					while (true) {
						// available() never blocks on a writer thread that has ended
						if (fromApp.available() == 0) {
							Thread.sleep(5);
							continue;
						}
						int b = fromApp.read();
						if (b < 0)
							break;
						if (b == 0x7e) {
							frame = new ByteArrayOutputStream();
						} else if (b == 0x7a && frame != null) {
							received(frame.toByteArray());
							frame = null;
						} else if (frame != null) {
							frame.write(b);
						}
					}
				} catch (Exception e) {
					// the app closed the link
				}
				toApp = null;
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	private void received(byte[] escaped) {
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		for (int i = 0; i < escaped.length; i++) {
			if (escaped[i] == 0x70 && i + 1 < escaped.length)
				plain.write(0x70 + escaped[++i]);
			else
				plain.write(escaped[i]);
		}
		byte[] f = plain.toByteArray();
		if (f.length < 4)
			return;
		int len = (f[0] & 0xff) * 256 + (f[1] & 0xff);
		if (len + 4 != f.length)
			return;
		byte[] payload = new byte[len];
		System.arraycopy(f, 2, payload, 0, len);
		int sum = 0;
		for (byte b : payload)
			sum += b & 0xff;
		if ((sum & 0xffff) != (f[len + 2] & 0xff) * 256 + (f[len + 3] & 0xff))
			return;
		frames.add(payload);
		if (answer && len > 0)
			send(0xB4, payload[0] & 0xff);
	}

	/** BluetoothDevice shadow that hands each RFCOMM socket to the gateway. */
	@Implements(BluetoothDevice.class)
	public static class Device extends ShadowBluetoothDevice {
		@Implementation
		protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
			// a new socket for each link, as on a phone (the base shadow hands out one for all)
			BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
			if (current != null)
				current.attach(socket);
			return socket;
		}
	}
}
