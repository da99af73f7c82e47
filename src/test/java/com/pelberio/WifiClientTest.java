/*
 * Runs the app against WifiPeer, which answers discovery and login texts and exchanges frames in
 * the server's place. setUp fakes a connected WiFi network, gives the peer its answer rules,
 * starts the app in mode 1 and waits for the server list. login fills the password dialog, and
 * linkAndSync logs in with 1999, pushes one record of each kind and polls every database helper
 * until all are stored. The tests then check that pre-existing records are dropped, that UI
 * actions send frames the peer receives, that a push from the peer overwrites local state, and
 * that a password change is sent as text. The static fields of publicValues and ClientServic carry
 * the link state the assertions read.
 */
package com.pelberio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelberio.Device.SwitchDevice;
import com.pelberio.Timer.SecAreaTimer;
import com.pelberio.Timer.SwitchTimer;
import com.pelberio.Utils.publicValues;
import com.pelberio.database.ReservationDBHelper;
import com.pelberio.database.SceneDBHelper;
import com.pelberio.database.SecAreaDBHelper;
import com.pelberio.database.SecAreaTimeDBHelper;
import com.pelberio.database.SensorDBHelper;
import com.pelberio.database.SensorGroupDBHelper;
import com.pelberio.database.SwitchDBHelper;
import com.pelberio.database.SwitchGroupDBHelper;
import com.pelberio.database.TimeDBHelper;
import com.pelberio.host.Host;
import com.pelberio.udp.ClientServic;
import com.pelberio.udp.SocketHelper;
import com.pelberio.udp.UdpSocket;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** WiFi client (mode 1) against a plain peer playing the server phone; runs in stubs/net's wifi-a. */
@RunWith(RobolectricTestRunner.class)
@Category(UdpSocket.class)
public class WifiClientTest {
	/**
	 * Worked number: 0x12ABCD is the bytes 0x12, 0xAB, 0xCD that linkAndSync sends in its 0xD4
	 * frame, so records stored after that frame are keyed by this group.
	 */
	private static final int GROUP = 0x12ABCD;
	private App app;
	private WifiPeer peer;
	/**
	 * The server list activity that search returns, already showing the peer.
	 */
	private Activity list;

	@Before
	public void setUp() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// Without an active connected WiFi network the app cannot get a local address; the next
		// line requires that address to be the one the peer expects.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(WifiPeer.APP, SocketHelper.getLocalIpAddress(ctx));
		peer = new WifiPeer();
		String client = ctx.getString(R.string.client) + ":", link = ctx.getString(R.string.begLink) + ":";
		// "client:" gets "server:" plus the peer's address, a link request with 1999 gets linkOk,
		// any other link request gets the password error, and every other text returns null.
		peer.answer = text -> text.equals(client) ? ctx.getString(R.string.server) + ":" + WifiPeer.ME
				: text.equals(link + "1999") ? ctx.getString(R.string.linkOk) + ":" + WifiPeer.ME
				: text.startsWith(link) ? ctx.getString(R.string.serverPWDError) + ":" + WifiPeer.ME : null;
		app = App.start(1);
		list = search(app, WifiPeer.APP);
	}

	/** The server list the app opens in mode 1, once its search has found a server. */
	static Activity search(App app, String ip) throws Exception {
		// The list is opened only after the peer has seen the app at this address.
		WifiPeer.awaitApp(ip);
		Activity list = Host.next(app.home, app.main);
		// a search waits a second for answers; on a busy machine they may come later: the user searches again
		for (int i = 0; i < 10 && ((AdapterView<?>) list.findViewById(R.id.new_devices)).getCount() == 0; i++) {
			list.findViewById(R.id.button_scan).performClick();
			Host.idle(0);
		}
		return list;
	}

	@After
	public void tearDown() {
		peer.close();
	}

	static AlertDialog login(AlertDialog before, String pwd, boolean remember) {
		// Waits for a dialog other than before, so a retry fills the newly shown dialog rather
		// than the old one; null accepts the first dialog.
		Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 10000);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.editText1)).setText(pwd);
		((CheckBox) d.findViewById(R.id.checkBox1)).setChecked(remember);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return d;
	}

	/** Logs in with 1999 (remembered) and plays the server's answer to A5: each kind of record once. */
	private AlertDialog linkAndSync(AlertDialog before) {
		AlertDialog d = login(before, "1999", true);
		// The null filter accepts any 0xA5 frame from the app.
		peer.frame(0xA5, null);
		peer.send(0xD4, 0, 0x12, 0xAB, 0xCD);
		// The group code must be in place before the named records arrive, or they would be stored
		// under another group.
		Host.until(() -> publicValues.locgroupcode == GROUP, 5000);
		peer.send(WifiPeer.named("Room", 0xD2, 1, 0, 1, 1, 0));
		peer.send(WifiPeer.named("Doors", 0xD3, 2, 0, 1, 1, 0));
		peer.send(WifiPeer.named("Lamp", 0xB1, 5, 0, 2, 1));
		peer.send(0xB2, 3, 5, 0, 0, 0, 0, 4, 0, 0, 1, 1, 0x7f, 8, 30);
		peer.send(WifiPeer.named("Door", 0xB7, 7, 0, 3, 1, 2));
		peer.send(WifiPeer.named("Hall", 0xBF, 4, 0, 1, 1, 1, 7));
		peer.send(WifiPeer.named("Evening", 0xD1, 9, 0, 0, 1, 1, 5, 0));
		peer.send(WifiPeer.named("Trip", 0xD0, 6, 0, 0, 1));
		peer.send(0xB8, 1);
		Context c = app.home;
		// Polls until each kind of record is stored. TimeDBHelper is looked up by id 3 alone, with
		// no group.
		Host.until(() -> new SwitchDBHelper(c).getValue(GROUP, 5) != null && new SensorDBHelper(c, null).getValue(GROUP, 7) != null
				&& new SwitchGroupDBHelper(c).getValue(GROUP, 1) != null && new SensorGroupDBHelper(c).getValue(GROUP, 2) != null
				&& new SecAreaDBHelper(c).getValue(GROUP, 4) != null && new SceneDBHelper(c).getValue(GROUP, 9) != null
				&& new ReservationDBHelper(c).getValue(GROUP, 6) != null && new TimeDBHelper(c).getValue(3) != null, 10000);
		return d;
	}

	/** Job 26: the list finds the server, a wrong password asks again, 1999 links and syncs. */
	@Test
	public void findsLogsInAndSyncs() {
		// Records with ids 40, 30 and 31 exist before linking; the asserts after the sync show
		// that it removed them.
		SwitchDevice stale = new SwitchDevice();
		stale.setID(40);
		stale.Save();
		SwitchTimer staleTimer = new SwitchTimer();
		staleTimer.setID(30);
		staleTimer.Save();
		SecAreaTimer staleAreaTimer = new SecAreaTimer();
		staleAreaTimer.setID(31);
		staleAreaTimer.Save();
		ListView servers = (ListView) list.findViewById(R.id.new_devices);
		assertEquals(WifiPeer.ME, servers.getAdapter().getItem(0));
		// 0000 gets the password error, and ServerPwd stays null because no password was accepted.
		AlertDialog first = login(null, "0000", true);
		Host.until(() -> app.home.getString(R.string.serverPWDError).equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertNull(ClientServic.ServerPwd);
		// Clicking the server again opens a fresh password dialog for the second attempt.
		shadowOf(servers).performItemClick(0);
		assertNotSame(first, linkAndSync(first));
		// A successful link closes the server list.
		assertTrue(list.isFinishing());
		assertEquals(WifiPeer.ME, ClientServic.linkServerIp);
		assertNull(new SwitchDBHelper(app.home).getValue(0, 40));
		assertNull(new TimeDBHelper(app.home).getValue(30));
		assertNull(new SecAreaTimeDBHelper(app.home).getValue(31));
		// a frame of head and tail only, a bare acknowledgement, the state of a switch not stored here: no change
		peer.send(new byte[] { 0x7E, 0x7A });
		peer.send(0xB4);
		// Id 44 is not among the synced switches, so this state frame must change nothing.
		peer.send(0xBA, 44, 1);
		Host.idle(300);
		peer.send(0xBA, 0, 1); // the main control's state, relayed
		Host.until(() -> publicValues.mainSwitchStatus == 1, 5000);
		// The remembered password sits in "datapsw"; the flag key is spelled "remeber" and must
		// stay that way to be found.
		SharedPreferences saved = app.home.getSharedPreferences("datapsw", 0);
		assertEquals("1999", saved.getString("psw", ""));
		assertEquals(1, saved.getInt("remeber", 0));
	}

	/** Job 25 from the client: switching, arming, a scene and a sensor edit go to the server; its push is applied. */
	@Test
	public void commandsGoToTheServer() {
		linkAndSync(null);
		// Level 2 is the last value of the Door record sent during the sync.
		assertEquals(2, new SensorDBHelper(app.home, null).getValue(GROUP, 7).getLevel());
		app.home.findViewById(R.id.sec_on).performClick();

		ListView switches = (ListView) app.tab("swtich_tab", "list_tab").findViewById(R.id.main_switchs);
		switches.getChildAt(find(switches, R.id.title, "Lamp")).findViewById(R.id.toggle_Button).performClick();
		// The 0xA2 frame for switch 5 (Lamp) carries 1 at index 2.
		assertEquals(1, peer.frame(0xA2, p -> p[1] == 5)[2]);

		AdapterView<?> scenes = (AdapterView<?>) app.tab("swtich_tab", "scene_tab").findViewById(R.id.gridview_dev);
		int n = find(scenes, R.id.ItemText, "Evening");
		scenes.performItemClick(scenes.getChildAt(n), n, 0);
		// Scene Evening (id 9) goes out as a 0xD1 frame with 1 at index 2.
		assertEquals(1, peer.frame(0xD1, p -> p[1] == 9)[2]);

		Activity security = app.tab("sensor_tab", null);
		ListView sensors = (ListView) app.tab("sensor_tab", "list_tab").findViewById(R.id.main_switchs);
		// Calls the long-click listener directly with the Door row's position; menu item 0 opens
		// the settings screen.
		sensors.getOnItemLongClickListener().onItemLongClick(sensors, null, find(sensors, R.id.title, "Door"), 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Activity setting = Host.next(security, null);
		((EditText) setting.findViewById(R.id.scene_newname)).setText("Front");
		setting.findViewById(R.id.btn_ok).performClick();
		byte[] edit = peer.frame(0xA6, p -> p[1] == 7);
		// Bytes 4 and 5 hold mode and level, and the new name fills the frame from byte 6 to the
		// end.
		assertEquals("mode, level, name", "1,2,Front", edit[4] + "," + edit[5] + "," + new String(edit, 6, edit.length - 6));

		// Resending the Lamp record unchanged overwrites the state toggled earlier, so the stored
		// status goes back to 0.
		peer.send(WifiPeer.named("Lamp", 0xB1, 5, 0, 2, 1));
		Host.until(() -> new SwitchDBHelper(app.home).getValue(GROUP, 5).getStatus() == 0, 5000);
		// This wait is the longest in the file, 40000, so the 0xAD frame is given time to arrive.
		Host.until(() -> peer.frames(0xAD).size() > 0, 40000);
		assertEquals(2, peer.frames(0xAD).get(0)[1]);
	}

	/** Job 6 in mode 1: the new password goes to the server in the form it parses. */
	@Test
	public void changesTheServerPassword() {
		linkAndSync(null);
		// "12" is rejected with the set-password error toast, so nothing is sent for it.
		newPassword("12");
		assertEquals(app.home.getString(R.string.setpassword_error), ShadowToast.getTextOfLatestToast());
		newPassword("1234");
		Host.until(() -> peer.texts(app.home.getString(R.string.updatePWD)).size() > 0, 5000);
		// Exactly one text was sent, in the form updatePWD, a colon, the app's address, a dot and
		// the new password.
		assertEquals(Arrays.asList(app.home.getString(R.string.updatePWD) + ":" + WifiPeer.APP + ".1234"),
				peer.texts(app.home.getString(R.string.updatePWD)));
		assertEquals("1234", ClientServic.ServerPwd);
	}

	private void newPassword(String pwd) {
		// Menu item 1 opens the password dialog that this helper fills and confirms.
		shadowOf(app.home).clickMenuItem(1);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(pwd);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(0);
	}

	/** Position of the shown item whose text view id holds the text. */
	static int find(AdapterView<?> view, int id, String text) {
		// Polls until the item is laid out, then computes its position again, because the poll
		// does not return it.
		Host.until(() -> position(view, id, text) >= 0, 5000);
		return position(view, id, text);
	}

	/**
	 * Only views currently attached as children are scanned, so the result is a child index and is
	 * -1 when no child matches.
	 */
	private static int position(AdapterView<?> view, int id, String text) {
		for (int i = 0; i < view.getChildCount(); i++) {
			TextView t = (TextView) view.getChildAt(i).findViewById(id);
			if (t != null && text.equals(t.getText().toString()))
				return i;
		}
		return -1;
	}
}
