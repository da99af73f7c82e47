package com.pelberio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.pelberio.Device.SensorDevice;
import com.pelberio.Device.SwitchDevice;
import com.pelberio.Timer.SwitchTimer;
import com.pelberio.Utils.publicValues;
import com.pelberio.database.SecAreaDBHelper;
import com.pelberio.database.SensorDBHelper;
import com.pelberio.database.SwitchDBHelper;
import com.pelberio.database.SwitchGroupDBHelper;
import com.pelberio.database.TimeDBHelper;
import com.pelberio.group.Reser;
import com.pelberio.group.Scene;
import com.pelberio.group.SecArea;
import com.pelberio.group.SensorGroup;
import com.pelberio.group.SwitchGroup;
import com.pelberio.host.Host;
import com.pelberio.udp.ServerService;
import com.pelberio.udp.SocketHelper;
import com.pelberio.udp.UdpSocket;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Phone server (mode 0) against a plain peer playing a WiFi phone; runs in stubs/net's wifi-a. */
@RunWith(RobolectricTestRunner.class)
@Category(UdpSocket.class)
public class WifiServerTest {
	private App app;
	private WifiPeer peer;
	/**
	 * The local group code under which every record here is saved and looked up.
	 */
	private int group;

	@Before
	public void setUp() throws Exception {
		app = App.connected();
		assertEquals(WifiPeer.APP, SocketHelper.getLocalIpAddress(app.home));
		group = publicValues.locgroupcode;
		peer = new WifiPeer();
		// Resent every half second for up to ten seconds, so the greeting also outlasts the app's
		// socket binding a little after start.
		peer.ask(s(R.string.client) + ":", s(R.string.server) + ":");
	}

	@After
	public void tearDown() {
		peer.close();
	}

	private String s(int id) {
		return app.home.getString(id);
	}

	/** Job 25: search, login, full sync, a client's commands applied and relayed, pushes. */
	@Test
	public void servesWifiPhones() {
		assertEquals(s(R.string.server) + ":" + WifiPeer.APP, peer.texts(s(R.string.server)).get(0));
		// The search registered the peer's address as the only client.
		assertEquals(Arrays.asList(WifiPeer.ME), ServerService.clientList);
		// A wrong password is answered with the error text; 1999 is answered with linkOk and A's
		// address.
		assertTrue(peer.ask(s(R.string.begLink) + ":0000", s(R.string.serverPWDError) + ":").length() > 0);
		assertEquals(s(R.string.linkOk) + ":" + WifiPeer.APP, peer.ask(s(R.string.begLink) + ":1999", s(R.string.linkOk)));

		SwitchDevice lamp = new SwitchDevice();
		lamp.setID(5);
		lamp.setName("Lamp");
		lamp.setGroupnumb(group);
		lamp.setIsfound(1);
		lamp.setOncode(0x123456);
		lamp.Save();
		SensorDevice door = new SensorDevice();
		door.setID(7);
		door.setGroupnumb(group);
		door.setIsfound(1);
		door.Save();
		SwitchTimer timer = new SwitchTimer();
		timer.setID(3);
		timer.setDeviceid(5);
		timer.Save();
		SecArea area = new SecArea();
		SwitchGroup room = new SwitchGroup();
		SensorGroup sensors = new SensorGroup();
		Scene scene = new Scene();
		Reser reser = new Reser();
		// Area, switch group, sensor group, scene and reservation all take id 8 in the local
		// group; the scene turns on device 5, the lamp.
		for (com.pelberio.Device.Device d : new com.pelberio.Device.Device[] { area, room, sensors, scene, reser }) {
			d.setID(8);
			d.setGroupnumb(group);
		}
		scene.setDeviceOnID("5");
		area.Save();
		room.Save();
		sensors.Save();
		scene.Save();
		reser.Save();
		// 0xA5 asks for the full sync; each of the ten pushed commands must arrive at least once,
		// each wait lasting up to ten seconds.
		peer.send(0xA5);
		for (int cmd : new int[] { 0xD4, 0xD2, 0xD3, 0xB1, 0xB2, 0xB7, 0xBF, 0xD1, 0xD0, 0xB8 })
			assertNotNull(Integer.toHexString(cmd), peer.frame(cmd, null));

		// Cleared so the checks below see only frames caused by the next command.
		app.gateway.clear();
		peer.clear();
		// Payload A2, id 5, then 1, 2, 1 and the name. Expected: a gateway 0xA1 with the on-code's
		// low byte 0x56 at byte 3, a 0xB1 push for id 5 with status 1, and status 1 stored.
		peer.send(WifiPeer.named("Lamp", 0xA2, 5, 1, 2, 1));
		Host.until(() -> app.gateway.frames(0xA1).size() > 0, 5000);
		assertEquals(0x56, app.gateway.frames(0xA1).get(0)[3] & 0xff);
		assertEquals(1, peer.frame(0xB1, p -> p[1] == 5)[2]);
		assertEquals(1, new SwitchDBHelper(app.home).getValue(group, 5).getStatus());

		// 0xAD with 2 must be answered by 0xB8 carrying 2, set secstatus to 1 and be passed on to
		// the gateway.
		peer.send(0xAD, 2);
		assertEquals(2, peer.frame(0xB8, null)[1]);
		assertEquals(1, publicValues.secstatus);
		Host.until(() -> app.gateway.frames(0xAD).size() > 0, 5000);

		app.gateway.clear();
		// Scene 9 is new and its payload names device 5, so running it must reach the gateway as
		// 0xA1 and store scene status 1.
		peer.send(WifiPeer.named("Scene", 0xD1, 9, 1, 0, 1, 1, 5, 0));
		Host.until(() -> app.gateway.frames(0xA1).size() > 0, 5000);
		assertEquals(1, new com.pelberio.database.SceneDBHelper(app.home).getValue(group, 9).getStatus());

		// The sensor command's payload bytes 4 and 5, here 1 and 2, must come back at the same
		// places in the 0xB7 push; level 2 must be stored for sensor 7.
		peer.send(WifiPeer.named("Door", 0xA6, 7, 1, 3, 1, 2));
		byte[] pushed = peer.frame(0xB7, p -> p[1] == 7);
		assertEquals("mode, level", "1,2", pushed[4] + "," + pushed[5]);
		Host.until(() -> app.gateway.frames(0xA6).size() > 0, 5000);
		assertEquals(2, new SensorDBHelper(app.home, null).getValue(group, 7).getLevel());

		// Cleared so frame(0xB0) cannot match an earlier push.
		peer.clear();
		app.home.findViewById(R.id.main_alloff).performClick();
		assertEquals(0, peer.frame(0xB0, null)[1]);
	}

	/** Job 6 in mode 1, the server's part: a logged-in client's new password is the one a login takes. */
	@Test
	public void clientChangesServerPassword() {
		String change = s(R.string.updatePWD) + ":" + WifiPeer.ME + ".1234";
		// The text carries the peer's address, a dot, then the new password; before login it is
		// refused and the password stays 1999.
		peer.ask(change, s(R.string.serverPWDError) + ":"); // not logged in: refused
		assertEquals("1999", ServerService.getPWD());
		peer.ask(s(R.string.begLink) + ":1999", s(R.string.linkOk) + ":");
		String ok = peer.ask(change, s(R.string.updateServerPWDOk));
		assertEquals(s(R.string.updateServerPWDOk), ok);
		assertEquals("1234", ServerService.getPWD());
		// ask matches any text received so far, so the earlier linkOk and error replies must be
		// dropped, or the two asks below would pass at once.
		peer.clear();
		peer.ask(s(R.string.begLink) + ":1999", s(R.string.serverPWDError) + ":");
		peer.ask(s(R.string.begLink) + ":1234", s(R.string.linkOk) + ":");
	}

	/** A frame of head and tail only, and commands for a switch or sensor not stored, change nothing; a taken port is reported. */
	@Test
	public void brokenFramesUnknownDevicesAndATakenPort() {
		// Head and tail only, then 0xA1 for switch 42 and 0xAA for 43, none of them stored; 300 ms
		// of main-thread running lets the app handle them.
		peer.send(new byte[] { 0x7E, 0x7A });
		peer.send(0xA1, 42, 1);
		peer.send(0xAA, 43, 1);
		Host.idle(300);
		// 0xAD works as a probe: its 0xB8 reply shows the server still answers after the bad
		// input.
		peer.send(0xAD, 2);
		assertEquals(2, peer.frame(0xB8, null)[1]);
		assertTrue(app.gateway.frames(0xA1).isEmpty());
		// A second server with the same handler and text finds the app's port taken and returns 0.
		UdpSocket second = new UdpSocket(new Handler(Looper.getMainLooper()), s(R.string.server), app.home);
		assertEquals(0, second.createServer()); // the app's server holds the port
		second.close();
	}

	/** Records a client sends are saved under their own id and pushed as saved, not deleted. */
	@Test
	public void recordsFromClientsKeepIdAndAreNotPushedAsDeleted() {
		// No login precedes these. Switch 9, area 4, timer 6 for device 9 and switch group 2
		// holding 9 must be saved under the ids they were sent with.
		peer.send(WifiPeer.named("Fan", 0xA2, 9, 0, 1, 1));
		peer.send(WifiPeer.named("Hall", 0xC2, 4, 0, 1, 1, 0));
		peer.send(0xA3, 6, 9, 0, 0, 0, 0, 4, 0, 0, 1, 1, 0x7f, 8, 30);
		peer.send(WifiPeer.named("Room", 0xD2, 2, 0, 1, 1, 1, 9));
		// Bit 0 of byte 7 in the timer push must be clear, where the timer was sent with 4. Byte 4
		// of the group push must stay 1 as sent.
		assertEquals(0, peer.frame(0xB2, p -> p[1] == 6)[7] & 1);
		assertEquals(1, peer.frame(0xD2, p -> p[1] == 2)[4]);
		assertEquals("Fan", new SwitchDBHelper(app.home).getValue(group, 9).getName());
		assertEquals("Hall", new SecAreaDBHelper(app.home).getValue(group, 4).getName());
		assertNotNull(new TimeDBHelper(app.home).getValue(6));
		assertEquals("9", new SwitchGroupDBHelper(app.home).getValue(group, 2).getDeviceID());
	}
}
