/*
 * Exercises the Security tab's child activities end to end with a connected gateway: sensors,
 * sensor groups, areas and their timers, alarm numbers, arming, the event record and the learning
 * dialogs. Each step clicks a view or dialog item, then checks the frames the app wrote through
 * last(), the rows the database helpers return, and the adapters' counts. Dialog helpers act on
 * the latest AlertDialog shown, so calls must follow the order in which dialogs open. One test
 * checks that helper lookups leave no cursor open, and another checks what is refused without the
 * link, storage, music or room for more numbers.
 */
package com.pelberio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelberio.Device.MyRecode;
import com.pelberio.Device.SensorDevice;
import com.pelberio.Timer.SecAreaTimer;
import com.pelberio.Utils.publicValues;
import com.pelberio.database.PhonenumdbHelper;
import com.pelberio.database.RecodedbHelper;
import com.pelberio.database.SecAreaDBHelper;
import com.pelberio.database.SecAreaTimeDBHelper;
import com.pelberio.database.SensorDBHelper;
import com.pelberio.database.SensorGroupDBHelper;
import com.pelberio.group.SecArea;
import com.pelberio.group.SensorGroup;
import com.pelberio.host.Host;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The Security tab (jobs 8, 15 to 20), run from the start with the gateway stand-in linked. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
	static AlertDialog dialog() {
		// Returns the latest AlertDialog Robolectric recorded, so button and item act on whichever
		// dialog opened last.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static void button(int which) {
		// Clicks the button, then runs the main looper so its handlers finish before the next
		// check.
		dialog().getButton(which).performClick();
		Host.idle(0);
	}

	static void item(int index) {
		// Clicks one entry of the latest dialog's list, then runs the main looper.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		Host.idle(0);
	}

	static void longClick(AdapterView<?> view, int position) {
		// Calls the long-click listener directly with a null view, so the listener is expected to
		// use only the position.
		view.getOnItemLongClickListener().onItemLongClick(view, null, position, 0);
		Host.idle(0);
	}

	/**
	 * Unsigned copy, so frames can be compared with int literals such as 0xa6.
	 */
	static int[] u(byte[] frame) {
		int[] out = new int[frame.length];
		for (int i = 0; i < frame.length; i++)
			out[i] = frame[i] & 0xff;
		return out;
	}

	/**
	 * Waits for a frame with this command and returns the newest one, unsigned. Older frames stay
	 * recorded until cleared, which is why tests call clear() before checking a repeat.
	 */
	static int[] last(App app, int command) {
		Host.until(() -> app.gateway.frames(command).size() > 0, 5000);
		List<byte[]> f = app.gateway.frames(command);
		return u(f.get(f.size() - 1));
	}

	/**
	 * Adds audio rows under the given paths to the media store, so the ring-tone picker has
	 * entries to list.
	 */
	static void media(Activity a, String... paths) {
		for (String p : paths) {
			ContentValues v = new ContentValues();
			v.put(MediaStore.Audio.Media.DATA, p);
			a.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
		}
	}

	/** Job 15: add, set up, learn, switch and delete a sensor from the Security tab. */
	@Test
	public void sensors() {
		App app = App.connected();
		Activity tab = app.tab("sensor_tab", null);
		Activity list = app.tab("sensor_tab", "list_tab");
		ListView rows = (ListView) list.findViewById(R.id.main_switchs);
		SensorDBHelper db = new SensorDBHelper(list, null);
		// Storage is mounted and two tracks are added, so the ring picker shows a list.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		media(list, "/sdcard/music/a.mp3", "/sdcard/music/b.mp3");

		// Tapping the first row sends an A6 frame for sensor 0 before the setup screen opens.
		shadowOf(rows).performItemClick(0);
		assertArrayEquals(new int[] { 0xa6, 0, 0x55, 0x55, 0, 0, 5 }, last(app, 0xa6));
		Activity set = Host.next(tab, null);
		((EditText) set.findViewById(R.id.scene_newname)).setText("FrontDoorA");
		((Spinner) set.findViewById(R.id.changename_sp_type)).setSelection(1);
		((Spinner) set.findViewById(R.id.changename_sp_level)).setSelection(1);
		// Lets the spinners' selection callbacks run before OK reads them.
		Host.idle(100);
		set.findViewById(R.id.ringname).performClick();
		// Picks the second track, whose index is later stored as musicid "1".
		item(1);
		button(DialogInterface.BUTTON_POSITIVE);

		// Learn option 0 sends A9 0 0x63, and the gateway's B5 reply carrying 0x63 stores 0x123456
		// as sensor 0's code.
		set.findViewById(R.id.scene_switchset).performClick();
		item(0);
		assertArrayEquals(new int[] { 0xa9, 0, 0x63 }, last(app, 0xa9));
		app.gateway.send(0xb5, 0, 0x63, 36, 0x12, 0x34, 0x56);
		Host.until(() -> db.getValue(publicValues.locgroupcode, 0).getCode() == 0x123456, 5000);
		button(DialogInterface.BUTTON_POSITIVE);
		// Cleared so the A6 checked next is the one the OK button sends.
		app.gateway.clear();
		set.findViewById(R.id.btn_ok).performClick();
		Host.finish(set, tab, 6);
		SensorDevice s = db.getValue(publicValues.locgroupcode, 0);
		// Names are cut to eight characters, so FrontDoorA is stored as FrontDoo.
		assertEquals("FrontDoo", s.getName());
		assertEquals(1, s.getType());
		assertEquals(1, s.getLevel());
		assertEquals("/sdcard/music/b.mp3", s.getRingmusic());
		assertEquals("1", s.getMusicid());
		// OK sends A6 with the learned code followed by 1 and 1, the level in byte 5 and the type
		// in byte 6.
		assertArrayEquals(new int[] { 0xa6, 0, 0x12, 0x34, 0x56, 1, 1 }, last(app, 0xa6));

		Host.idle(200);
		// The list holds two rows now; after the delete below it drops back to one.
		assertEquals(2, rows.getAdapter().getCount());
		longClick(rows, 0); // edited, the list's OK without a new pick keeps the tone
		item(0);
		set = Host.next(tab, null);
		set.findViewById(R.id.ringname).performClick();
		button(DialogInterface.BUTTON_POSITIVE);
		set.findViewById(R.id.btn_ok).performClick();
		Host.finish(set, tab, 6);
		assertEquals("/sdcard/music/b.mp3", db.getValue(publicValues.locgroupcode, 0).getRingmusic());
		CheckBox on = (CheckBox) rows.getChildAt(0).findViewById(R.id.toggle_Button);
		// Waits for the edit's A6 before clearing, so it cannot land after the clear.
		Host.until(() -> app.gateway.frames(0xa6).size() == 2, 5000);
		app.gateway.clear();
		on.performClick();
		Host.idle(0);
		assertEquals(1, db.getValue(publicValues.locgroupcode, 0).getStatus());
		// Switching on sets status 1 and resends A6 with byte 5 = 0x41, that is level 1 plus 0x40
		// for the on status.
		assertEquals(0x41, last(app, 0xa6)[5]);

		app.gateway.clear();
		longClick(rows, 0);
		item(3);
		button(DialogInterface.BUTTON_POSITIVE);
		// Delete, option 3, sends A6 with 0x80 added to byte 5 (0x41 + 0x80 = 0xC1) and removes
		// the row.
		assertEquals(0x80 + 0x41, last(app, 0xa6)[5]);
		assertNull(db.getValue(publicValues.locgroupcode, 0));
		Host.idle(200);
		assertEquals(1, rows.getAdapter().getCount());
	}

	/** Job 16: add, edit and delete a sensor group; move a sensor between groups. */
	@Test
	public void groups() {
		App app = App.connected();
		Activity tab = app.tab("sensor_tab", null);
		Activity list = app.tab("sensor_tab", "list_tab");
		GridView grid = (GridView) list.findViewById(R.id.gridView);
		ListView rows = (ListView) list.findViewById(R.id.main_switchs);
		SensorGroupDBHelper db = new SensorGroupDBHelper(list);
		// Sensor 5 is reported so there is a sensor to move between groups.
		app.gateway.send(0xb7, 5, 0, 0, 1, 0x02, 0);
		Host.until(() -> new SensorDBHelper(list, null).getValue(publicValues.locgroupcode, 5) != null, 5000);

		// Grid position 5 creates a group that is stored at index 4, so in this grid a tile's
		// position is one more than its group index.
		shadowOf(grid).performItemClick(5);
		Activity set = Host.next(tab, null);
		((EditText) set.findViewById(R.id.scene_newname)).setText("Hall");
		((Spinner) set.findViewById(R.id.changename_sp_type)).setSelection(2);
		Host.idle(100);
		set.findViewById(R.id.btn_ok).performClick();
		Host.finish(set, tab, 6);
		assertEquals("Hall", db.getValue(publicValues.locgroupcode, 4).getName());
		assertEquals(2, db.getValue(publicValues.locgroupcode, 4).getType());
		// Seven tiles once the group is added; deleting it later leaves six.
		assertEquals(7, grid.getAdapter().getCount());

		longClick(grid, 5);
		item(0);
		set = Host.next(tab, null);
		((EditText) set.findViewById(R.id.scene_newname)).setText("Porch");
		set.findViewById(R.id.btn_ok).performClick();
		Host.finish(set, tab, 6);
		assertEquals("Porch", db.getValue(publicValues.locgroupcode, 4).getName());

		// Tile 0 is group 0, which holds sensor 5 until it is moved.
		shadowOf(grid).performItemClick(0);
		assertEquals(2, rows.getAdapter().getCount());
		longClick(rows, 0);
		// Option 1 moves the sensor, and entry 5 picks group 4. Group 4 then stores "5" with a
		// count of 1, and group 0's list loses the row.
		item(1);
		item(5);
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals("5", db.getValue(publicValues.locgroupcode, 4).getDeviceID());
		assertEquals(1, db.getValue(publicValues.locgroupcode, 4).getDeviceCount());
		assertEquals(1, rows.getAdapter().getCount());
		shadowOf(grid).performItemClick(5);
		assertEquals(2, rows.getAdapter().getCount());
		longClick(rows, 0);
		item(1);
		// Moving the sensor back to entry 1, group 0, leaves group 4 with an empty id string.
		item(1);
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals("", db.getValue(publicValues.locgroupcode, 4).getDeviceID());
		assertEquals("5", db.getValue(publicValues.locgroupcode, 0).getDeviceID());

		longClick(grid, 5);
		item(1);
		button(DialogInterface.BUTTON_POSITIVE);
		assertNull(db.getValue(publicValues.locgroupcode, 4));
		assertEquals(6, grid.getAdapter().getCount());
		// Deleting a group leaves its sensors stored.
		assertNotNull(new SensorDBHelper(list, null).getValue(publicValues.locgroupcode, 5));
	}

	/** The sensor lookups and lists, addnew's id searches and the number and record inserts close their cursors. */
	@Test
	public void lookupsCloseTheirCursors() {
		Context c = RuntimeEnvironment.getApplication();
		// unclosedCursors runs the block and lists the cursors it left open, and an empty list is
		// expected.
		assertEquals(List.of(), App.unclosedCursors(() -> {
			SensorDBHelper sensors = new SensorDBHelper(c, null);
			SensorDevice s = new SensorDevice();
			s.setCode(0x123456);
			sensors.insert(s);
			// The same code is inserted twice, so the lookup for an existing code runs as well.
			sensors.insert(s);
			sensors.getValueMap(0, 0);
			sensors.getValueByCode(0x123456);
			sensors.setAllFound(1);
			sensors.setAllOn(0);
			sensors.getAllFound(0, 1);
			sensors.getAllInGroup(0);
			sensors.getAllInRoom(0, 0);
			sensors.getAllDevInRoom(0, 0);
			sensors.SetInfoAllDevInRoom(0, 0, "Hall", 1);
			sensors.getAllRoomsInGroup(0);
			sensors.getAllFoundCount(1);
			sensors.getAll();
			sensors.getAllClass();
			new SensorGroupDBHelper(c).setAllEnable(0, 1);
			// Two rounds, so each addnew and insert also runs while a row is already present.
			for (int i = 0; i < 2; i++) {
				new SensorGroupDBHelper(c).addnew(new SensorGroup());
				new SecAreaTimeDBHelper(c).addnew(new SecAreaTimer());
				new PhonenumdbHelper(c).insert("10" + i);
			}
			new RecodedbHelper(c).insert(new MyRecode());
		}));
	}

	/** Job 17: switch an area with its sensors, add and set one up, its timers, delete it. */
	@Test
	public void areas() {
		App app = App.connected();
		Activity tab = app.tab("sensor_tab", null);
		Activity areas = app.tab("sensor_tab", "secarea_tab");
		GridView grid = (GridView) areas.findViewById(R.id.gridview_dev);
		SecAreaDBHelper db = new SecAreaDBHelper(areas);
		SensorDBHelper sensors = new SensorDBHelper(areas, null);
		int g = publicValues.locgroupcode;
		app.gateway.send(0xb7, 5, 0, 0, 1, 0x02, 0);
		Host.until(() -> sensors.getValue(g, 5) != null, 5000);

		// Long-click on area 0, option 1 assigns sensors; ticking entry 0 stores sensor 5 as the
		// id string "5".
		longClick(grid, 0);
		item(1);
		item(0);
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals("5", db.getValue(g, 0).getDeviceid());
		shadowOf(grid).performItemClick(0);
		// Tapping area 0 sends C2 with 0x40, sensor 5 in the first of ten slots and 255 in the
		// other nine. The area and sensor statuses both become 1.
		assertArrayEquals(new int[] { 0xc2, 0, 0x40, 5, 255, 255, 255, 255, 255, 255, 255, 255, 255 }, last(app, 0xc2));
		assertEquals(1, db.getValue(g, 0).getStatus());
		assertEquals(1, sensors.getValue(g, 5).getStatus());
		app.gateway.clear();
		// A second tap switches off: byte 2 becomes 0 and the sensor's status returns to 0.
		shadowOf(grid).performItemClick(0);
		assertEquals(0, last(app, 0xc2)[2]);
		assertEquals(0, sensors.getValue(g, 5).getStatus());

		// Tile 4 opens setup for a new area, stored at index 4.
		shadowOf(grid).performItemClick(4);
		Activity set = Host.next(tab, null);
		((EditText) set.findViewById(R.id.scene_newname)).setText("Garage");
		set.findViewById(R.id.scene_switchset).performClick();
		item(0);
		button(DialogInterface.BUTTON_POSITIVE);
		((Spinner) set.findViewById(R.id.changename_sp_type)).setSelection(2);
		Host.idle(100);
		set.findViewById(R.id.btn_ok).performClick();
		Host.finish(set, tab, 6);
		SecArea area = db.getValue(g, 4);
		assertEquals("Garage", area.getName());
		assertEquals(2, area.getType());
		assertEquals("5", area.getDeviceid());
		assertEquals(6, grid.getAdapter().getCount());

		longClick(grid, 4);
		// Option 2 on the new area opens its timer list.
		item(2);
		Activity timers = Host.next(areas, null);
		ListView rows = (ListView) timers.findViewById(R.id.times);
		timers.findViewById(R.id.add_alarm).performClick();
		Activity timer = Host.next(timers, null);
		ListView weeks = (ListView) timer.findViewById(R.id.weeks);
		shadowOf(weeks).performItemClick(1);
		Host.idle(0);
		View date = weeks.getChildAt(3); // a long press on the date row asks to clear the date, and only that
		long t = SystemClock.uptimeMillis();
		// A down and an up on the same row, a second apart, make the long press that the list's
		// own touch handling must recognise.
		weeks.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, date.getTop() + 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		weeks.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, date.getTop() + 5, 0));
		Host.idle(0);
		assertEquals(timer.getString(R.string.alarmsetting_deletedate), shadowOf(dialog()).getTitle());
		// Cancel keeps the date, and OK then returns RESULT_OK and sends AF for area 4 with 0x86.
		button(DialogInterface.BUTTON_NEGATIVE);
		timer.findViewById(R.id.weekok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(timer).getResultCode());
		assertArrayEquals(new int[] { 0xaf, 0, 4, 0x86, 1, 0, 0, 0, 0 }, last(app, 0xaf));
		Host.finish(timer, timers, 7);
		Host.idle(200);
		assertEquals(1, rows.getAdapter().getCount());
		app.gateway.clear();
		rows.getChildAt(0).findViewById(R.id.checkBox_alarm).performClick();
		// Unticking the timer sends 0x84 and ticking it again sends 0x86, so bit 0x02 follows the
		// tick.
		assertEquals(0x84, last(app, 0xaf)[3]);
		Host.idle(200);
		app.gateway.clear();
		rows.getChildAt(0).findViewById(R.id.checkBox_alarm).performClick();
		assertEquals(0x86, last(app, 0xaf)[3]);
		app.gateway.clear();
		longClick(rows, 0);
		button(DialogInterface.BUTTON_POSITIVE);
		// Deleting the timer sends 0x87 and removes row 0.
		assertEquals(0x87, last(app, 0xaf)[3]);
		assertNull(new SecAreaTimeDBHelper(timers).getValue(0));
		Host.idle(200);
		assertEquals(0, rows.getAdapter().getCount());

		// A fresh timer is added so the area delete below also has a timer to remove.
		timers.findViewById(R.id.add_alarm).performClick();
		Host.next(timers, null).findViewById(R.id.weekok).performClick();
		Host.until(() -> new SecAreaTimeDBHelper(timers).getValue(0) != null, 5000);
		app.gateway.clear();
		longClick(grid, 4);
		item(3);
		button(DialogInterface.BUTTON_POSITIVE);
		// Deleting the area sends C2 with 0x82 and AF with 0x83 for its timer, and removes both
		// rows, leaving five tiles.
		assertEquals(0x82, last(app, 0xc2)[2]);
		assertArrayEquals(new int[] { 0xaf, 0, 4, 0x83, 1, 0, 0, 0, 0 }, last(app, 0xaf));
		assertTrue(new SecAreaTimeDBHelper(timers).getAllInSecArea(4).isEmpty());
		assertNull(db.getValue(g, 4));
		assertEquals(5, grid.getAdapter().getCount());

		app.gateway.send(0xbf, 5, 6, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255); // a type-6 area after the room-type ones
		Host.until(() -> grid.getAdapter().getCount() == 6, 5000);
		BaseAdapter tiles = (BaseAdapter) grid.getAdapter();
		View tile = tiles.getView(3, null, grid); // a room's tile recycled for the type-6 area and back
		ImageView img = (ImageView) tiles.getView(4, tile, grid).findViewById(R.id.ItemImage);
		// A reused tile must clear what the other type drew: no image for the type-6 area, and no
		// background once it is back to a room.
		assertNull(img.getDrawable());
		tiles.getView(3, tile, grid);
		assertNull(img.getBackground());
	}

	/** Job 18: alarm numbers typed and from contacts, changed, deleted, an owner; OK sends them. */
	@Test
	public void alarmNumbers() {
		App app = App.connected();
		HomeSecurityTab tab = (HomeSecurityTab) app.tab("sensor_tab", null);
		ContentValues contact = new ContentValues();
		contact.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "Ann");
		contact.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "5550101");
		// One contact is stored so the contact picker has a row to choose.
		tab.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contact);

		shadowOf(tab).clickMenuItem(1);
		Activity dial = Host.next(tab, null);
		ListView rows = (ListView) dial.findViewById(R.id.dail_ListView);
		EditText number = (EditText) dial.findViewById(R.id.dail_edit1);
		number.setText("123");
		// "123" is added by typing; add1 then opens the contacts, and picking Ann fills 5550101
		// into the field.
		dial.findViewById(R.id.dail_add2).performClick();
		dial.findViewById(R.id.dail_add1).performClick();
		ListActivity contacts = (ListActivity) Host.next(dial, null);
		shadowOf(contacts.getListView()).performItemClick(0);
		Host.finish(contacts, dial, 1);
		assertEquals("5550101", number.getText().toString());
		dial.findViewById(R.id.dail_add2).performClick();
		number.setText("456");
		dial.findViewById(R.id.dail_add2).performClick();
		Host.idle(100);
		// Three numbers are listed: 123, 5550101 and 456.
		assertEquals(3, rows.getCount());

		// One number is edited to 789 and another deleted (negative, then confirm), leaving slots
		// 0 and 2 filled and slot 1 empty. The tap that follows makes 123 the number getHostValue
		// returns.
		longClick(rows, 0);
		button(DialogInterface.BUTTON_POSITIVE);
		((EditText) dialog().findViewById(R.id.dail_modifyedit)).setText("789");
		button(DialogInterface.BUTTON_POSITIVE);
		longClick(rows, 1);
		button(DialogInterface.BUTTON_NEGATIVE);
		button(DialogInterface.BUTTON_POSITIVE);
		shadowOf(rows).performItemClick(1);
		PhonenumdbHelper db = new PhonenumdbHelper(dial);
		assertEquals("123", db.getValue(0));
		assertNull(db.getValue(1));
		assertEquals("789", db.getValue(2));
		assertArrayEquals(new String[] { "123" }, db.getHostValue());

		((RadioButton) dial.findViewById(R.id.cntdwn_radio0)).setChecked(true);
		((RadioButton) dial.findViewById(R.id.cntdwn_radio2)).setChecked(true);
		// radio0 and radio2 switch dial-out and voice on. OK saves both flags in publicValues and
		// the preferences, then closes.
		dial.findViewById(R.id.dail_ok).performClick();
		assertTrue(dial.isFinishing());
		assertEquals(1, publicValues.isdail);
		assertEquals(1, publicValues.isvoice);
		assertEquals(1, dial.getSharedPreferences("data", 0).getInt("isdail", 0));
		assertEquals(1, dial.getSharedPreferences("data", 0).getInt("isvoice", 0));
		// OK sends one AE frame per stored number, with the digits as ASCII from byte 1: 789
		// first, then 123.
		Host.until(() -> app.gateway.frames(0xae).size() == 2, 5000);
		assertEquals("789", new String(app.gateway.frames(0xae).get(0), 1, 3));
		assertEquals("123", new String(app.gateway.frames(0xae).get(1), 1, 3));
	}

	/** Job 8 from the Security tab: a disarm ends the arming countdown; arm after the 30 s countdown, with sounds. */
	@Test
	public void armFromSecurityTab() {
		App app = App.connected();
		Activity tab = app.tab("sensor_tab", null);
		// Arming and then disarming within 1.5 s sends AD 1 and plays chefang; the disarm ends the
		// countdown, so no AD 2 follows from it.
		tab.findViewById(R.id.main_cancel).performClick();
		Host.idle(1500);
		tab.findViewById(R.id.main_ok).performClick();
		assertArrayEquals(new int[] { 0xad, 1 }, last(app, 0xad));
		assertEquals(0, publicValues.secstatus);
		assertEquals(sound(R.raw.chefang), shadowOf(PelbeRioIIActivity.mp).getDataSource());

		app.gateway.clear();
		long pressed = System.currentTimeMillis();
		tab.findViewById(R.id.main_cancel).performClick();
		// The arm press plays bufang and sets alarming while the countdown runs.
		assertEquals(sound(R.raw.bufang), shadowOf(PelbeRioIIActivity.mp).getDataSource());
		assertTrue(PelbeRioIIActivity.alarming);
		Host.idle(1000);
		// One second after the press, nothing has been sent yet.
		assertTrue(app.gateway.frames(0xad).isEmpty());
		Host.until(() -> app.gateway.frames(0xad).size() > 0, 40000);
		assertTrue(System.currentTimeMillis() - pressed >= 30000); // not the disarmed countdown
		assertArrayEquals(new int[] { 0xad, 2 }, last(app, 0xad));
		assertEquals(1, publicValues.secstatus);
		assertFalse(PelbeRioIIActivity.alarming);
		// The gateway's lock report turns Home's icon to the locked drawable.
		app.gateway.send(0xb8, 2);
		View lock = app.home.findViewById(R.id.main_ok);
		Host.until(() -> shadowOf(lock.getBackground()).getCreatedFromResId() == R.drawable.lock50, 5000);

		// Arming again while already armed only plays yibufang and sends no new AD frame.
		tab.findViewById(R.id.main_cancel).performClick();
		Host.idle(200);
		assertEquals(sound(R.raw.yibufang), shadowOf(PelbeRioIIActivity.mp).getDataSource());
		assertEquals(1, app.gateway.frames(0xad).size());
	}

	static DataSource sound(int id) {
		// A played raw resource is recorded as this URI, the package path followed by the resource
		// id.
		return DataSource.toDataSource("android.resource://com.pelberio/" + id);
	}

	/** Job 19: the event record is empty, then shows a gateway alarm's time, level and device. */
	@Test
	public void eventRecord() {
		App app = App.connected();
		Activity tab = app.tab("sensor_tab", null);
		// Menu item 2 opens the event record, which is empty at first.
		shadowOf(tab).clickMenuItem(2);
		ListView rows = (ListView) Host.next(tab, null).findViewById(R.id.reportlist);
		assertEquals(0, rows.getAdapter().getCount());

		app.gateway.send(0xb7, 5, 0, 0, 1, 0x02, 0);
		Host.until(() -> new SensorDBHelper(tab, null).getValue(publicValues.locgroupcode, 5) != null, 5000);
		// An alarm from sensor 5 at level 2 adds one event, shown with the sensor's default name.
		app.gateway.send(0xb9, 2, 5, 0, 1);
		Host.until(() -> new RecodedbHelper(tab).getAll().size() == 1, 5000);
		shadowOf(tab).clickMenuItem(2);
		rows = (ListView) Host.next(tab, null).findViewById(R.id.reportlist);
		Host.idle(100);
		View row = rows.getChildAt(0);
		assertEquals(tab.getString(R.string.sensor_new) + 5, text(row, R.id.report_devicename));
		assertEquals("2", text(row, R.id.report_level));
		// The time is shown as a date, a space and a newline, then hours, minutes and seconds.
		assertTrue(text(row, R.id.report_time).matches("\\d{4}-\\d\\d-\\d\\d \n\\d\\d:\\d\\d:\\d\\d"));
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Job 20: the learning dialogs (More button6, Security menu) send learn frames and keep ticks. */
	@Test
	public void learnRemotes() {
		App app = App.connected();
		Activity more = app.tab("more_tab", null);
		more.findViewById(R.id.button6).performClick();
		AlertDialog learn = dialog();
		// Taps on the learning dialog's items send frames at once; the first tap on item 2 sends
		// A9 0 5.
		item(2);
		assertArrayEquals(new int[] { 0xa9, 0, 5 }, last(app, 0xa9));
		// A second tap on the same item sends AE with 2 in byte 1.
		item(2);
		assertArrayEquals(new int[] { 0xae, 2, 0, 0, 0, 0 }, last(app, 0xae));
		app.gateway.clear();
		item(0);
		Host.until(() -> app.gateway.frames(0xae).size() == 2, 5000);
		// hi and lo are the top and middle bytes of locgroupcode + 300; for example 0x123456 + 300
		// = 0x123582 gives hi 0x12 and lo 0x35.
		int hi = (publicValues.locgroupcode + 300) / 65536 % 256, lo = (publicValues.locgroupcode + 300) / 256 % 256;
		assertArrayEquals(new int[] { 0xa1, hi, lo, '0', '=' }, last(app, 0xa1));
		// Item 0 sends two A1 and two AE frames. The AE frames count 0 then 1 in byte 1 and end
		// with '0' or '\f' before '='.
		assertEquals(2, app.gateway.frames(0xa1).size());
		assertArrayEquals(new int[] { 0xae, 0, hi, lo, '0', '=' }, u(app.gateway.frames(0xae).get(0)));
		assertArrayEquals(new int[] { 0xae, 1, hi, lo, '\f', '=' }, u(app.gateway.frames(0xae).get(1)));
		// Item 4 opens an inner list, whose entry 3 sends A9 0 103.
		item(4);
		item(3);
		assertArrayEquals(new int[] { 0xa9, 0, 103 }, last(app, 0xa9));
		button(DialogInterface.BUTTON_POSITIVE);
		// Closing the inner dialog first, then the learning dialog's OK, saves the ticks as one
		// digit per entry: dev_list with entries 0 and 4 set, and cancel_security with entry 3
		// set.
		learn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(0);
		assertEquals("1000100000", more.getSharedPreferences("data", 0).getString("dev_list", ""));
		assertEquals("0001000000", more.getSharedPreferences("data", 0).getString("cancel_security", ""));

		Activity tab = app.tab("sensor_tab", null);
		app.gateway.clear();
		// Security menu item 0 opens a learning dialog whose ticks go into the same dev_list.
		shadowOf(tab).clickMenuItem(0);
		item(3);
		assertArrayEquals(new int[] { 0xa9, 0, 6 }, last(app, 0xa9));
		app.gateway.clear();
		item(8);
		item(4);
		assertArrayEquals(new int[] { 0xa9, 0, 144 }, last(app, 0xa9));
		button(DialogInterface.BUTTON_POSITIVE);
		((AlertDialog) ShadowAlertDialog.getShownDialogs().get(ShadowAlertDialog.getShownDialogs().size() - 2))
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(0);
		// The new ticks are added to the earlier dev_list, so entries 3 and 8 are now set as well,
		// and doorbell has entry 4 set.
		assertEquals("1001100010", more.getSharedPreferences("data", 0).getString("dev_list", ""));
		assertEquals("0000100000", more.getSharedPreferences("data", 0).getString("doorbell", ""));
	}

	/** Without the gateway link a sensor is not added; a ring tone needs the card and music; five numbers at most. */
	@Test
	public void refusals() {
		App app = App.start(0);
		// Takes the picker started at launch, so the check below sees only starts that come later.
		shadowOf(app.home).getNextStartedActivityForResult();
		Activity tab = app.tab("sensor_tab", null);
		Activity list = app.tab("sensor_tab", "list_tab");
		// Without the link, the add row only shows the seclist_checkconect toast; no setup screen
		// opens and no sensor row is stored.
		shadowOf((ListView) list.findViewById(R.id.main_switchs)).performItemClick(0);
		assertEquals(list.getString(R.string.seclist_checkconect), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(tab).getNextStartedActivityForResult());
		assertTrue(new SensorDBHelper(list, null).getAllInGroup(publicValues.locgroupcode).isEmpty());

		Bundle extras = new Bundle();
		extras.putString("name", "s");
		extras.putString("musicid", "");
		// SensorSetting is built directly with a name and an empty musicid.
		Activity set = Host.build(new Intent(list, SensorSetting.class).putExtras(extras), null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With the card mounted but no music, the toast is novoice, not nosdcard.
		set.findViewById(R.id.ringname).performClick();
		assertEquals(set.getString(R.string.novoice), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowToast.showedToast(set.getString(R.string.nosdcard)));
		// With the card removed, even with music present, the toast is nosdcard and no picker
		// dialog opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		media(set, "/sdcard/a.mp3");
		set.findViewById(R.id.ringname).performClick();
		assertTrue(ShadowToast.showedToast(set.getString(R.string.nosdcard)));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		shadowOf(tab).clickMenuItem(1);
		Activity dial = Host.next(tab, null);
		// Six adds: the sixth is refused with most_numb, and the list stays at five.
		for (int i = 0; i < 6; i++) {
			((EditText) dial.findViewById(R.id.dail_edit1)).setText("10" + i);
			dial.findViewById(R.id.dail_add2).performClick();
		}
		assertEquals(dial.getString(R.string.most_numb), ShadowToast.getTextOfLatestToast());
		assertEquals(5, ((ListView) dial.findViewById(R.id.dail_ListView)).getCount());
	}
}
