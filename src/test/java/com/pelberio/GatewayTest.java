/*
 * Drives Home and its Bluetooth link against a paired Gateway peer. Tests check the frames the app
 * writes, the database rows and icons that frames from the gateway change, and the link's state
 * messages. Each test starts the app with App.start or App.connected, then alternates gateway.send
 * or sendRaw with Host.until polls, because replies are handled on other threads and on the main
 * looper. Recorded frames are picked out by their first byte, the command, through frames(cmd),
 * and clear() empties the record so later lookups see only new frames. Private helpers at the end
 * read icons, command lists, byte arrays and private fields.
 */
package com.pelberio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.ListView;

import com.pelberio.Buletooth.BluetoothChatService;
import com.pelberio.Device.SensorDevice;
import com.pelberio.Device.SwitchDevice;
import com.pelberio.Utils.publicValues;
import com.pelberio.database.PhonenumdbHelper;
import com.pelberio.database.RecodedbHelper;
import com.pelberio.database.SensorDBHelper;
import com.pelberio.database.SwitchDBHelper;
import com.pelberio.host.Gateway;
import com.pelberio.host.Host;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3, 4, 5, 7, 8 and 9 (mode 0, from Home) with the gateway stand-in, and the link's rules. */
@RunWith(RobolectricTestRunner.class)
public class GatewayTest {
	/**
	 * Application context used to read strings and preferences and to open the database helpers
	 * that check what gateway reports stored.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Rows written from gateway reports are looked up under this group code, and its lower two
	 * bytes reappear in the all-on and all-off frames.
	 */
	private static final int GROUP = 0x12ABCD; // the last three bytes of Gateway.ADDRESS

	@Test
	public void connectSyncsAndTheNextStartReconnects() {
		// With no saved address, the mode-0 start opens the paired-device picker, whose first row
		// is the gateway as name and address on two lines.
		App app = App.start(0);
		Activity picker = Host.next(app.home, app.main);
		ListView paired = (ListView) picker.findViewById(R.id.paired_devices);
		assertEquals(Gateway.NAME + "\n" + Gateway.ADDRESS, paired.getAdapter().getItem(0));
		// With answers off, the gateway records frames but never replies, so the app must stop
		// after its first command.
		app.gateway.setAnswer(false);
		shadowOf(paired).performItemClick(0);
		// Handing the picker's result back to Home starts the connection, after which the first
		// frame is written.
		Host.finish(picker, app.home, 1);
		Host.until(() -> app.gateway.frames().size() > 0, 5000);
		byte[] a5 = app.gateway.frames().get(0);
		assertEquals((byte) 0xA5, a5[0]);
		Calendar sent = Calendar.getInstance();
		// Bytes 1 and 2 hold a big-endian number (high*256 + low, so 0x01, 0x02 would give 258).
		// Byte 3 is the month counted from 1, hence the minus one for Calendar, and bytes 5 to 8
		// are day, hour, minute and second.
		sent.set((a5[1] & 0xff) * 256 + (a5[2] & 0xff), a5[3] - 1, a5[5], a5[6], a5[7], a5[8]);
		// A one-minute margin covers the time that passes between the app writing the clock and
		// the test reading it.
		assertTrue(Math.abs(sent.getTimeInMillis() - System.currentTimeMillis()) < 60000);
		// Byte 4 is the weekday counted from 0 for Sunday, because Calendar's DAY_OF_WEEK runs
		// from 1 (Sunday) to 7.
		assertEquals(sent.get(Calendar.DAY_OF_WEEK) - 1, a5[4]);
		// The connected icon shows as soon as the link is up, before any acknowledgement arrives.
		assertEquals(R.drawable.bluetooths1, icon(app.home, R.id.main_cancel));
		Host.idle(300);
		assertEquals(1, app.gateway.frames().size()); // the next command waits for the acknowledgement

		app.gateway.setAnswer(true);
		// B4 carrying A5 acknowledges the first frame, and each following setup command goes out
		// only after the one before it is answered.
		app.gateway.send(0xB4, 0xA5);
		Host.until(() -> app.gateway.frames(0xC0).size() > 0, 5000);
		// The whole setup exchange must run in exactly this order, from A5 to C0.
		assertEquals(Arrays.asList(0xA5, 0xA7, 0xA4, 0xAC, 0xC3, 0xC0), commands(app.gateway));
		// The success toast and the stored lastaddress come after the exchange, and the next start
		// reads that address.
		Host.until(() -> ctx.getString(R.string.installsucess).equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals(Gateway.ADDRESS, ctx.getSharedPreferences("data", 0).getString("lastaddress", null));

		// With the saved address, a second start connects straight away and writes A5 without
		// opening the picker for a result.
		App next = App.start(0);
		Host.until(() -> next.gateway.frames(0xA5).size() > 0, 5000);
		assertNull(shadowOf(next.home).getNextStartedActivityForResult());
	}

	@Test
	public void reportsChangeRowsListsAndLock() {
		App app = App.connected();
		SwitchDBHelper switches = new SwitchDBHelper(ctx);
		SensorDBHelper sensors = new SensorDBHelper(ctx, null);
		// Both lists use the main_switchs id, but each lives in a different child activity, one
		// for switches and one for sensors.
		ListView list = (ListView) app.tab("swtich_tab", "list_tab").findViewById(R.id.main_switchs);
		ListView sensorList = (ListView) app.tab("sensor_tab", "list_tab").findViewById(R.id.main_switchs);
		// Counts taken before the reports, so each list can be checked for exactly one added row.
		int shown = list.getAdapter().getCount();
		int sensorsShown = sensorList.getAdapter().getCount();
		// B1 reports switch 5 with its on code 0x010203 in bytes 2 to 4 and its off code 0x040506
		// in bytes 5 to 7, big-endian. The trailing 36 is not checked by this test.
		app.gateway.send(0xB1, 5, 1, 2, 3, 4, 5, 6, 36);
		Host.until(() -> switches.getValue(GROUP, 5) != null, 5000);
		SwitchDevice s = switches.getValue(GROUP, 5);
		// A newly reported switch is named with the dev_new string followed by its number.
		assertEquals(ctx.getString(R.string.dev_new) + 5, s.getName());
		assertEquals(0x010203, s.getOncode());
		assertEquals(0x040506, s.getOffcode());
		// A second report for the same number updates the stored row instead of adding one, so
		// only one switch is found afterwards.
		app.gateway.send(0xB1, 5, 0, 0, 7, 0, 0, 8, 36);
		Host.until(() -> switches.getValue(GROUP, 5).getOncode() == 7, 5000);
		assertEquals(1, switches.getAllFound(GROUP, 1).size());

		// B7 reports sensor 7 with code 0x0A0B0C. The asserts show that 0x42 splits into level 2
		// in the low bits and status 1 in bit 6 (0x40).
		app.gateway.send(0xB7, 7, 0x0A, 0x0B, 0x0C, 0x42, 0);
		Host.until(() -> sensors.getValue(GROUP, 7) != null, 5000);
		SensorDevice sensor = sensors.getValue(GROUP, 7);
		assertEquals(0x0A0B0C, sensor.getCode());
		assertEquals(2, sensor.getLevel());
		assertEquals(1, sensor.getStatus());
		Host.until(() -> sensorList.getAdapter().getCount() == sensorsShown + 1, 5000);

		// BA sets switch 5's status to 1. Only after that does the switch list show one more row
		// than before the reports.
		app.gateway.send(0xBA, 5, 1);
		Host.until(() -> switches.getValue(GROUP, 5).getStatus() == 1, 5000);
		Host.until(() -> list.getAdapter().getCount() == shown + 1, 5000);
		// B8 with 2 locks: both the Home icon and publicValues.secstatus follow it, and B8 with 1
		// unlocks again.
		app.gateway.send(0xB8, 2);
		Host.until(() -> icon(app.home, R.id.main_ok) == R.drawable.lock50, 5000);
		assertEquals(1, publicValues.secstatus);
		app.gateway.send(0xB8, 1);
		Host.until(() -> icon(app.home, R.id.main_ok) == R.drawable.unlock50, 5000);
		assertEquals(0, publicValues.secstatus);

		// a learned code (B5) for a switch or sensor not stored yet is kept
		app.gateway.send(0xB5, 6, 1, 24, 1, 2, 3);
		// The second argument picks the table. With 1, bytes 4 to 6 become switch 6's on code;
		// with 99 (0x63, the same value the sensor learn request sends), they become sensor 8's
		// code.
		app.gateway.send(0xB5, 8, 99, 24, 4, 5, 6);
		Host.until(() -> switches.getValue(GROUP, 6) != null && sensors.getValue(GROUP, 8) != null, 5000);
		assertEquals(0x010203, switches.getValue(GROUP, 6).getOncode());
		assertEquals(0x040506, sensors.getValue(GROUP, 8).getCode());
	}

	@Test
	public void firstPairingOffersThePasswordChange() {
		App app = App.connected();
		// The gateway is the bonded device here, so its pairing request is the one the app
		// answers.
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getBondedDevices().iterator().next();
		// The pairing-request broadcast makes the app set the PIN 1999 at once, and the password
		// prompt follows later.
		ctx.sendBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		Host.idle(0);
		assertArrayEquals("1999".getBytes(), shadowOf(device).getPin());
		Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000); // 4 s later
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ctx.getString(R.string.changepasw), shadowOf(ask).getTitle());
		// Accepting the prompt opens the password screen for a result.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(0);
		Activity set = Host.next(app.home, null);
		EditText first = (EditText) set.findViewById(R.id.newpassword);
		EditText second = (EditText) set.findViewById(R.id.newpassword1);
		// Entries that differ are refused with setpassword_diff, and matching three-digit entries
		// with setpassword_error; in both cases the screen stays open.
		first.setText("2468");
		second.setText("2486");
		set.findViewById(R.id.change_password).performClick();
		assertEquals(ctx.getString(R.string.setpassword_diff), ShadowToast.getTextOfLatestToast());
		first.setText("246");
		second.setText("246");
		set.findViewById(R.id.change_password).performClick();
		assertEquals(ctx.getString(R.string.setpassword_error), ShadowToast.getTextOfLatestToast());
		assertFalse(set.isFinishing());
		// Four matching digits are accepted. Once the result reaches Home, it writes A8 followed
		// by the digits as ASCII.
		first.setText("2468");
		second.setText("2468");
		set.findViewById(R.id.change_password).performClick();
		Host.finish(set, app.home, 5);
		Host.until(() -> app.gateway.frames(0xA8).size() > 0, 5000);
		assertArrayEquals(new byte[] { (byte) 0xA8, '2', '4', '6', '8' }, app.gateway.frames(0xA8).get(0));
	}

	@Test
	public void allOnAllOffFromHome() {
		App app = App.connected();
		SwitchDBHelper switches = new SwitchDBHelper(ctx);
		// Two switches are reported, so one group command can be seen changing both statuses.
		app.gateway.send(0xB1, 1, 0, 0, 1, 0, 0, 2, 36);
		app.gateway.send(0xB1, 2, 0, 0, 3, 0, 0, 4, 36);
		Host.until(() -> switches.getValue(GROUP, 2) != null, 5000);
		app.home.findViewById(R.id.main_allon).performClick();
		Host.until(() -> app.gateway.frames(0xA0).size() == 1, 5000);
		// One A0 frame covers every switch: the group's bytes 0xAB 0xCD, 0xF5 for all on, then 36.
		// Both rows' statuses are set without waiting for any report.
		assertArrayEquals(bytes(0xA0, 0xAB, 0xCD, 0xF5, 36), app.gateway.frames(0xA0).get(0));
		assertEquals(1, switches.getValue(GROUP, 1).getStatus());
		assertEquals(1, switches.getValue(GROUP, 2).getStatus());
		app.home.findViewById(R.id.main_alloff).performClick();
		Host.until(() -> app.gateway.frames(0xA0).size() == 2, 5000);
		// All off differs only in 0xFA, and both statuses return to 0.
		assertArrayEquals(bytes(0xA0, 0xAB, 0xCD, 0xFA, 36), app.gateway.frames(0xA0).get(1));
		assertEquals(0, switches.getValue(GROUP, 1).getStatus());
		assertEquals(0, switches.getValue(GROUP, 2).getStatus());
	}

	/** Waits the real 30 s arming countdown once (PlayTimeThread sleeps; nothing shortens it). */
	@Test
	public void armDisarmStopFromHome() {
		App app = App.connected();
		long pressed = System.currentTimeMillis();
		// Arming plays bufang at once but sends AD 2 only when the countdown ends, hence the 45 s
		// wait and the 30 s lower bound.
		app.home.findViewById(R.id.sec_on).performClick();
		assertEquals(R.raw.bufang, shadowOf(PelbeRioIIActivity.mp).getSourceResId());
		Host.until(() -> app.gateway.frames(0xAD).size() > 0, 45000);
		assertTrue(System.currentTimeMillis() - pressed >= 30000);
		assertArrayEquals(bytes(0xAD, 2), app.gateway.frames(0xAD).get(0));
		Host.until(() -> icon(app.home, R.id.main_ok) == R.drawable.lock50, 5000);

		// Disarming plays chefang and sends AD 1 with no countdown, then the unlock icon follows.
		app.home.findViewById(R.id.sec_off).performClick();
		assertEquals(R.raw.chefang, shadowOf(PelbeRioIIActivity.mp).getSourceResId());
		Host.until(() -> app.gateway.frames(0xAD).size() == 2, 5000);
		assertArrayEquals(bytes(0xAD, 1), app.gateway.frames(0xAD).get(1));
		Host.until(() -> icon(app.home, R.id.main_ok) == R.drawable.unlock50, 5000);

		// Stopping plays jiechubaojing and sends AD 3.
		app.home.findViewById(R.id.sec_stop).performClick();
		assertEquals(R.raw.jiechubaojing, shadowOf(PelbeRioIIActivity.mp).getSourceResId());
		Host.until(() -> app.gateway.frames(0xAD).size() == 3, 5000);
		assertArrayEquals(bytes(0xAD, 3), app.gateway.frames(0xAD).get(2));
	}

	@Test
	public void gatewayAlarmsDialAndRearm() throws Exception {
		// Dial-out is switched on and one number stored before the start, so the alarm below has a
		// number to call.
		ctx.getSharedPreferences("data", 0).edit().putInt("isdail", 1).commit();
		new PhonenumdbHelper(ctx).insert("13800138000");
		App app = App.connected();
		RecodedbHelper events = new RecodedbHelper(ctx);
		app.gateway.send(0xB9, 2, 0, 2, 1); // power failure
		// Each alarm report adds one event row, and this one is named with the nopower string.
		Host.until(() -> events.getAll().size() == 1, 5000);
		Map<String, Object> event = events.getAll().get(0);
		assertEquals(ctx.getString(R.string.nopower), event.get("devicename"));
		assertEquals(R.raw.alarm, shadowOf(PelbeRioIIActivity.mp).getSourceResId());
		AlertDialog alarm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ctx.getString(R.string.nopower), shadowOf(alarm).getMessage());
		// OK on the alarm dialog sends AD 3 and clears the alarming flag.
		alarm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.until(() -> app.gateway.frames(0xAD).size() > 0, 5000);
		assertArrayEquals(bytes(0xAD, 3), app.gateway.frames(0xAD).get(0));
		assertFalse(PelbeRioIIActivity.alarming);

		// a level-2 sensor alarm dials the first stored number (dial-out is on)
		app.gateway.send(0xB7, 3, 0, 0, 9, 0x02, 0);
		Host.until(() -> new SensorDBHelper(ctx, null).getValue(GROUP, 3) != null, 5000);
		// Drains activities already started, so the first ACTION_CALL found afterwards comes from
		// this alarm.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
		app.gateway.send(0xB9, 2, 3, 0, 1);
		List<Intent> call = new ArrayList<Intent>();
		// Polls the started activities and keeps only calls, since other activities may be started
		// before the call.
		Host.until(() -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i != null && Intent.ACTION_CALL.equals(i.getAction()))
				call.add(i);
			return !call.isEmpty();
		}, 5000);
		// The call dials the first stored number through a tel: URI.
		assertEquals("tel:13800138000", call.get(0).getDataString());

		// a trigger arms again when its five-minute countdown ends
		app.gateway.send(0xB9, 1, 3, 1, 0);
		Host.until(() -> field(app.home, "mytimethread") != null, 5000);
		PelbeRioIIActivity.AutoSecurityThread countdown = (PelbeRioIIActivity.AutoSecurityThread) field(app.home, "mytimethread");
		assertTrue(countdown.isAlive());
		// times is the sleep in milliseconds: 300000 = 5 × 60 × 1000, five minutes.
		assertEquals(300000, countdown.times);
		// Interrupting the thread skips the real wait. The test then posts the thread's own what
		// code to Home's handler, and that message is what arms.
		countdown.interrupt();
		app.gateway.clear();
		Handler handler = (Handler) field(app.home, "mHandler");
		Message msg = new Message(); // what the thread posts when its sleep ends
		msg.what = countdown.what;
		handler.sendMessage(msg);
		Host.until(() -> app.gateway.frames(0xAD).size() > 0, 5000);
		// Re-arming sends the same AD 2 frame as the arm button.
		assertArrayEquals(bytes(0xAD, 2), app.gateway.frames(0xAD).get(0));
		Host.until(() -> icon(app.home, R.id.main_ok) == R.drawable.lock50, 5000);
	}

	@Test
	public void brokenFramesAndLinkLoss() throws Exception {
		App app = App.connected();
		SwitchDBHelper switches = new SwitchDBHelper(ctx);
		// encode frames the payload the way the link expects, so the app can check it before
		// acting.
		byte[] frame = Gateway.encode(bytes(0xB1, 9, 0, 0, 1, 0, 0, 2, 36));
		byte[] bad = frame.clone();
		bad[bad.length - 2]++; // checksum
		app.gateway.sendRaw(bad);
		// A frame with a bad checksum is answered with AB, and no switch row is written.
		Host.until(() -> app.gateway.frames(0xAB).size() > 0, 5000);
		assertNull(switches.getValue(GROUP, 9));

		// After only the first four bytes, the app holds them as a partial command of length 4 and
		// waits for the rest.
		app.gateway.sendRaw(Arrays.copyOf(frame, 4));
		Host.until(() -> publicValues.port_data_conmand_length == 4, 5000);
		// The remaining bytes complete the frame, which is then handled as one B1 report.
		app.gateway.sendRaw(Arrays.copyOfRange(frame, 4, frame.length));
		Host.until(() -> switches.getValue(GROUP, 9) != null, 5000);

		app.gateway.clear();
		// Dropping the link brings back the disconnected icon and the lost-connection toast, and
		// the picker is offered again.
		app.gateway.drop();
		Host.until(() -> icon(app.home, R.id.main_cancel) == R.drawable.bluetooths, 5000);
		assertEquals(ctx.getString(R.string.title_lost_connected), ShadowToast.getTextOfLatestToast());
		Activity picker = Host.next(app.home, app.main); // offered again
		// All-on is tapped while disconnected. Because no A0 appears after reconnecting, the
		// command is not kept for later.
		app.home.findViewById(R.id.main_allon).performClick(); // not connected: nothing is sent
		shadowOf((ListView) picker.findViewById(R.id.paired_devices)).performItemClick(0);
		Host.finish(picker, app.home, 1);
		// C0 ends the setup exchange, by which time any A0 kept from before would already have
		// been written.
		Host.until(() -> app.gateway.frames(0xC0).size() > 0, 5000);
		assertTrue(app.gateway.frames(0xA0).isEmpty());
	}

	/** BluetoothChatService: 0, 1 on start, 2 connecting, 3 before the device name; loss → 5, 1. */
	@Test
	public void linkStates() throws Exception {
		Gateway gateway = Gateway.pair();
		gateway.setAnswer(false);
		List<String> seen = Collections.synchronizedList(new ArrayList<String>());
		// Records messages in arrival order: what=1 as "state n", and every other message by its
		// what number.
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				seen.add(msg.what == 1 ? "state " + msg.arg1 : "" + msg.what);
			}
		};
		BluetoothChatService link = new BluetoothChatService(ctx, handler);
		// A new service is in state 0, and a write in that state is dropped.
		assertEquals(0, link.getState());
		link.write(new byte[] { 1 }); // dropped
		// start reports state 1; connect then moves through 2 to 3, and message 4 follows.
		link.start();
		link.connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Gateway.ADDRESS));
		Host.until(() -> seen.contains("4"), 5000);
		assertEquals(3, link.getState());
		link.write(Gateway.encode(bytes(0xA5)));
		Host.until(() -> gateway.frames().size() == 1, 5000);
		// Dropping the link posts message 5 and returns the service to state 1, where writes are
		// dropped again.
		gateway.drop();
		Host.until(() -> link.getState() == 1, 5000);
		link.write(new byte[] { 1 }); // dropped
		Host.idle(100);
		// The "3" between 4 and 5 is the message the A5 write posts.
		assertEquals(Arrays.asList("state 1", "state 2", "state 3", "4", "3", "5", "state 1"), seen);
	}

	/**
	 * Gives the resource id the background was created from, so icons can be compared as
	 * R.drawable ids.
	 */
	private static int icon(Activity activity, int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/**
	 * The unsigned command byte of each recorded frame, in the order the frames were sent.
	 */
	private static List<Integer> commands(Gateway gateway) {
		List<Integer> out = new ArrayList<Integer>();
		for (byte[] f : gateway.frames())
			out.add(f[0] & 0xff);
		return out;
	}

	/**
	 * Keeps the low byte of each value, so 0xA5 and 165 both give (byte) 0xA5.
	 */
	private static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) values[i];
		return b;
	}

	/**
	 * getDeclaredField looks only in the owner's own class, not its superclasses. Reflection
	 * failures are rethrown as IllegalStateException.
	 */
	private static Object field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
