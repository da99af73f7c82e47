/*
 * Robolectric tests of the Switches tab in mode 0 with the gateway connected: adding, learning,
 * toggling and deleting switches, rooms, scenes, reservations and their timers. switches() stores
 * devices under AREA and only then opens the tab, so its first load lists them. Each test drives
 * the UI with row and tile clicks, long-click menus and positive dialog buttons, then checks the
 * last frame of a command the fake gateway received, through frame(), and the rows read back from
 * the database helpers. Handlers run later on the main looper, so the helpers poll with Host.until
 * for layout, text and frames, and ok() idles the looper after a button.
 */
package com.pelberio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelberio.Device.SwitchDevice;
import com.pelberio.Timer.SwitchTimer;
import com.pelberio.database.ReservationDBHelper;
import com.pelberio.database.SceneDBHelper;
import com.pelberio.database.SecAreaDBHelper;
import com.pelberio.database.SwitchDBHelper;
import com.pelberio.database.SwitchGroupDBHelper;
import com.pelberio.database.TimeDBHelper;
import com.pelberio.group.Reser;
import com.pelberio.group.Scene;
import com.pelberio.group.SwitchGroup;
import com.pelberio.host.Host;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 and 10 to 14 from the Switches tab, in mode 0 with the gateway connected. */
@RunWith(RobolectricTestRunner.class)
public class SwitchesTest {
	/** The area code the app takes from the gateway's address (…12:AB:CD). */
	private static final int AREA = 0x12ABCD;
	/**
	 * Ceiling in milliseconds for every Host.until poll here; each poll ends as soon as its
	 * condition holds.
	 */
	private static final long WAIT = 10000;
	/**
	 * Set by switches() or App.connected(); app.gateway records the frames the app sends.
	 */
	private App app;
	/**
	 * The Switches tab activity, whose inner tabs are reached with Host.tab.
	 */
	private ElectricalControlTab tab;

	/** Connected, with the given switches stored, and the Switches tab shown. */
	private void switches(int... ids) {
		app = App.connected();
		for (int id : ids)
			device(id);
		tab = (ElectricalControlTab) app.tab("swtich_tab", null);
	}

	@Test
	public void job7_allOnAllOff() {
		switches(1, 2);
		ListView rows = (ListView) Host.tab(tab, "list_tab").findViewById(R.id.main_switchs);
		// Two stored switches give four rows: row 0 is the main device, rows 1 and 2 are the
		// switches, and the last row adds a new one.
		assertEquals(4, rows.getCount());
		tab.findViewById(R.id.main_ok).performClick();
		// Bytes 1 and 2 are the low two bytes of AREA (0xAB, 0xCD), then 0xF5 for all on (0xFA
		// below for all off) and the width 24.
		assertArrayEquals(new int[] { 0xA0, 0xAB, 0xCD, 0xF5, 24 }, frame(0xA0));
		Host.until(() -> app.home.getString(R.string.seclist_allonsuccess).equals(ShadowToast.getTextOfLatestToast()), WAIT);
		// Only the first three rows are checked: the main device and both switches, not the add
		// row.
		Host.until(() -> toggled(rows, 3, true), WAIT);
		app.gateway.clear();
		tab.findViewById(R.id.main_cancel).performClick();
		assertArrayEquals(new int[] { 0xA0, 0xAB, 0xCD, 0xFA, 24 }, frame(0xA0));
		Host.until(() -> toggled(rows, 3, false), WAIT);
		assertEquals(0, new SwitchDBHelper(tab).getValue(AREA, 2).getStatus());
	}

	@Test
	public void job10_rooms() {
		switches();
		ElectricalControlList list = (ElectricalControlList) Host.tab(tab, "list_tab");
		AdapterView<?> rooms = (AdapterView<?>) list.findViewById(R.id.gridView);
		ListView rows = (ListView) list.findViewById(R.id.main_switchs);
		// With no room added there are six tiles; the new room made from tile 5 gets id 4, as the
		// type check on getValue(AREA, 4) shows.
		assertEquals(6, rooms.getCount());
		click(rooms, 5);
		Activity setting = Host.next(tab, null);
		((EditText) setting.findViewById(R.id.scene_newname)).setText("Living room");
		((Spinner) setting.findViewById(R.id.changename_sp_type)).setSelection(4);
		Host.idle(0);
		setting.findViewById(R.id.btn_ok).performClick();
		Host.finish(setting, tab, 6);
		// Titles are cut to eight characters: "Living room" shows as "Living r".
		shows(rooms, 5, R.id.tvTitle, "Living r");
		assertEquals(R.drawable.woshi2, drawn(rooms, 5, R.id.ivIcon));
		assertEquals(4, new SwitchGroupDBHelper(list).getValue(AREA, 4).getType());

		// a device added while the room is shown goes into it
		click(rooms, 5);
		Host.until(() -> rows.getCount() == 1, WAIT);
		// Inside an empty room the list has a single row, and clicking it opens a new device's
		// settings, which are saved into the shown room.
		click(rows, 0);
		Activity device = Host.next(tab, null);
		device.findViewById(R.id.btn_ok).performClick();
		Host.finish(device, tab, 6);
		shows(rows, 0, R.id.info, "1");
		assertEquals(1, new SwitchGroupDBHelper(list).getValue(AREA, 4).getDeviceCount());
		click(rooms, 0);
		shows(rows, 0, R.id.info, "0");

		// move it from the room to "List 1" (group 0)
		click(rooms, 5);
		shows(rows, 0, R.id.info, "1");
		// Long-click menu item 1 moves the device; the next dialog lists the target groups, and
		// its item 1 is List 1.
		longClick(rows, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AlertDialog move = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(move).clickOnItem(1);
		ok(move);
		Host.until(() -> rows.getCount() == 1, WAIT);
		click(rooms, 1);
		shows(rows, 0, R.id.info, "1");

		// delete the empty room, then List 1 with its device
		longClick(rooms, 5);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		Host.until(() -> rooms.getCount() == 6, WAIT);
		// With the room gone, the list falls back to the devices of no room, headed by the main
		// device row.
		shows(rows, 0, R.id.title, list.getString(R.string.isr_maindevice)); // the devices of no room, not List 1's
		assertNull(new SwitchGroupDBHelper(list).getValue(AREA, 4));
		assertEquals(1, new SwitchDBHelper(list).getAllInGroup(AREA).size());
		app.gateway.clear();
		longClick(rooms, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AlertDialog delete = ShadowAlertDialog.getLatestAlertDialog();
		((CompoundButton) shadowOf(delete).getView()).setChecked(true);
		ok(delete);
		// A switch delete goes out as an A2 frame with the switch id and every code and width byte
		// zero.
		assertArrayEquals(new int[] { 0xA2, 1, 0, 0, 0, 0, 0, 0, 0 }, frame(0xA2));
		Host.until(() -> rooms.getCount() == 5, WAIT);
		assertNull(new SwitchGroupDBHelper(list).getValue(AREA, 0));
		assertEquals(0, new SwitchDBHelper(list).getAllInGroup(AREA).size());
	}

	@Test
	public void job11_addLearnSwitchDelete() {
		switches();
		ElectricalControlList list = (ElectricalControlList) Host.tab(tab, "list_tab");
		ListView rows = (ListView) list.findViewById(R.id.main_switchs);
		// the "+" row: id 1, the first free codes from the area code, the default width 36
		click(rows, 1);
		// With no switches stored, the "+" row sits at position 1; the new switch takes on code
		// 0x12ABCD (AREA itself) and off code 0x12ABCE.
		assertArrayEquals(new int[] { 0xA2, 1, 0x12, 0xAB, 0xCD, 0x12, 0xAB, 0xCE, 36 }, frame(0xA2));
		Activity setting = Host.next(tab, null);
		((EditText) setting.findViewById(R.id.scene_newname)).setText("Hall lamp 2");
		((Spinner) setting.findViewById(R.id.changename_sp_type)).setSelection(2);
		Host.idle(0);
		setting.findViewById(R.id.scene_switchset).performClick();
		AlertDialog learn = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 learns the on code (A9 id 1 mode 1); the gateway's B5 answer carries id, mode,
		// width 24 and the code 0x010203.
		shadowOf(learn).clickOnItem(0);
		assertArrayEquals(new int[] { 0xA9, 1, 1 }, frame(0xA9));
		app.gateway.send(0xB5, 1, 1, 24, 0x01, 0x02, 0x03);
		shadowOf(learn).clickOnItem(1);
		Host.until(() -> app.gateway.frames(0xA9).size() == 2, WAIT);
		// Item 1 learns the off code the same way with mode 0, and the B5 answer 0x010204 becomes
		// the stored off code.
		assertArrayEquals(new int[] { 0xA9, 1, 0 }, frame(0xA9));
		app.gateway.send(0xB5, 1, 0, 24, 0x01, 0x02, 0x04);
		Host.until(() -> new SwitchDBHelper(list).getValue(AREA, 1).getOffcode() == 0x010204, WAIT);
		app.gateway.clear();
		ok(learn);
		// OK sends the learned codes: on 01 02 03, off 01 02 04, width 24.
		assertArrayEquals(new int[] { 0xA2, 1, 1, 2, 3, 1, 2, 4, 24 }, frame(0xA2));
		setting.findViewById(R.id.btn_ok).performClick();
		Host.finish(setting, tab, 6);
		shows(rows, 1, R.id.title, "Hall lam");
		View row = row(rows, 1);
		assertEquals(2, new SwitchDBHelper(list).getValue(AREA, 1).getType());

		row.findViewById(R.id.toggle_Button).performClick();
		// A toggle tap vibrates for 100 ms before sending A1 with the 24-bit on code 0x010203 as
		// 1, 2, 3.
		assertEquals(100, shadowOf((Vibrator) list.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertArrayEquals(new int[] { 0xA1, 1, 2, 3, 24 }, frame(0xA1));
		assertEquals(1, new SwitchDBHelper(list).getValue(AREA, 1).getStatus());

		SwitchTimer timer = new SwitchTimer();
		timer.setID(5);
		timer.setDeviceid(1);
		timer.Save();
		app.gateway.clear();
		// Menu item 3 deletes the switch; its timer 5 is deleted with it, which is why an A3 frame
		// follows the A2 one.
		longClick(rows, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertArrayEquals(new int[] { 0xA2, 1, 0, 0, 0, 0, 0, 0, 0 }, frame(0xA2));
		// timer 5 deleted: enabled (2) + the delete bit (1)
		assertEquals(5, frame(0xA3)[1]);
		assertEquals(0x03, frame(0xA3)[7]);
		assertNull(new SwitchDBHelper(list).getValue(AREA, 1));
		assertNull(new TimeDBHelper(list).getValue(5));
		// Back to the main device row and the add row.
		assertEquals(2, rows.getCount());
	}

	@Test
	public void job12_deviceTimers() {
		switches(1);
		Activity list = Host.tab(tab, "list_tab");
		row((ListView) list.findViewById(R.id.main_switchs), 1).findViewById(R.id.view_btn).performClick();
		Activity timers = Host.next(list, null);
		ListView times = (ListView) timers.findViewById(R.id.times);
		timers.findViewById(R.id.add_alarm).performClick();
		Activity edit = Host.next(timers, null);
		ListView items = (ListView) edit.findViewById(R.id.weeks);
		assertEquals(4, items.getCount());
		// Items are time (0), action (1), weekdays (2) and date (3); a tap on the action item
		// switches it to on.
		click(items, 0);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(7, 30);
		ok(time);
		click(items, 1);
		click(items, 2);
		Activity week = Host.next(edit, null);
		ListView days = (ListView) week.findViewById(R.id.weeks);
		click(days, 1);
		// Days are indexed from Sunday at 0, so 1 is Monday and 5 is Friday.
		click(days, 5);
		week.findViewById(R.id.weekok).performClick();
		Host.finish(week, edit, 2);
		String monFri = edit.getString(R.string.alarmsetting_mon) + edit.getString(R.string.alarmsetting_fri);
		shows(items, 2, R.id.alarmSeting_bottom, monFri);
		click(items, 3);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so month 11 is December and is sent as 12, 25 and shown as
		// "12-25".
		date.updateDate(2025, 11, 25);
		ok(date);
		assertEquals("07:30", text(row(items, 0), R.id.alarmSeting_bottom));
		assertEquals(edit.getString(R.string.action_on), text(row(items, 1), R.id.alarmSeting_bottom));
		edit.findViewById(R.id.weekok).performClick();
		// flag byte: action on (4) + enabled (2)
		assertArrayEquals(new int[] { 0xA3, 0, 1, 1, 2, 3, 24, 0x06, 0, 0xFF, 12, 25, 0x22, 7, 30 }, frame(0xA3));
		Host.finish(edit, timers, 7);
		Host.until(() -> times.getCount() == 1, WAIT);
		View timer = row(times, 0);
		assertEquals("07:30", text(timer, R.id.alarm_tex_top));
		assertEquals("12-25", text(timer, R.id.alarm_tex_center));
		CompoundButton enabled = (CompoundButton) timer.findViewById(R.id.checkBox_alarm);
		assertTrue(enabled.isChecked());

		app.gateway.clear();
		enabled.performClick();
		// Unticking clears the enabled bit and leaves action on: 0x04.
		assertEquals(0x04, frame(0xA3)[7]);
		assertEquals(0, new TimeDBHelper(list).getValue(0).getStatus());
		app.gateway.clear();
		longClick(times, 0);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		// the delete bit (1) on top of action on, disabled
		assertEquals(0x05, frame(0xA3)[7]);
		Host.until(() -> times.getCount() == 0, WAIT);
		assertNull(new TimeDBHelper(list).getValue(0));

		// a switch the gateway reports meanwhile is listed once the timers screen is left
		app.gateway.send(0xB1, 2, 0, 0, 0x21, 0, 0, 0x22, 24);
		Host.until(() -> new SwitchDBHelper(list).getValue(AREA, 2) != null, WAIT);
		Host.finish(timers, list, 6);
		shows((ListView) list.findViewById(R.id.main_switchs), 2, R.id.title, list.getString(R.string.dev_new) + 2);
	}

	@Test
	public void job13_scenes() {
		switches(1, 2);
		Activity scenes = Host.tab(tab, "scene_tab");
		AdapterView<?> grid = (AdapterView<?>) scenes.findViewById(R.id.gridview_dev);
		// Five tiles with no scene added; tile 4 makes a new one, which is found later as id 4.
		assertEquals(5, grid.getCount());
		click(grid, 4);
		Activity setting = Host.next(tab, null);
		((EditText) setting.findViewById(R.id.scene_newname)).setText("Evening at home");
		setting.findViewById(R.id.scene_switchset).performClick();
		Activity devices = Host.next(setting, null);
		ListView lv = (ListView) devices.findViewById(R.id.scene_list_listview);
		// Three rows for two switches; the picks below end with device 1 switched on and device 2
		// switched off when the scene runs, and nothing else sent.
		assertEquals(3, lv.getCount());
		row(lv, 0).findViewById(R.id.scene_item_radio0).performClick();
		row(lv, 0).findViewById(R.id.scene_item_radio2).performClick();
		row(lv, 1).findViewById(R.id.scene_item_radio0).performClick();
		row(lv, 2).findViewById(R.id.scene_item_radio1).performClick();
		devices.findViewById(R.id.scene_list_ok).performClick();
		Host.finish(devices, setting, 1);
		setting.findViewById(R.id.btn_ok).performClick();
		Host.finish(setting, tab, 6);
		shows(grid, 4, R.id.ItemText, "Evening ");

		click(grid, 4);
		Host.until(() -> app.gateway.frames(0xA1).size() == 2, WAIT);
		// Each A1 frame carries the device's own code: device 1 on 0x010203, device 2 off
		// 0x020204.
		assertArrayEquals(new byte[] { (byte) 0xA1, 1, 2, 3, 24 }, app.gateway.frames(0xA1).get(0));
		assertArrayEquals(new byte[] { (byte) 0xA1, 2, 2, 4, 24 }, app.gateway.frames(0xA1).get(1));
		assertEquals(scenes.getString(R.string.scene_opend), text(scenes.getWindow().getDecorView(), R.id.show_textview));
		assertEquals(1, new SwitchDBHelper(tab).getValue(AREA, 1).getStatus());

		longClick(grid, 4);
		// Menu item 2 deletes the scene.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		Host.until(() -> grid.getCount() == 5, WAIT);
		assertNull(new SceneDBHelper(tab).getValue(AREA, 4));
	}

	@Test
	public void job14_reservations() {
		switches(1, 2);
		Activity resers = Host.tab(tab, "reser_tab");
		AdapterView<?> grid = (AdapterView<?>) resers.findViewById(R.id.gridview_dev);
		assertEquals(5, grid.getCount());
		click(grid, 4);
		Activity setting = Host.next(tab, null);
		((EditText) setting.findViewById(R.id.scene_newname)).setText("Weekend trip");
		setting.findViewById(R.id.btn_ok).performClick();
		Host.finish(setting, tab, 6);
		shows(grid, 4, R.id.ItemText, "Weekend ");

		// a timer of the reservation for device 1
		longClick(grid, 4);
		// Menu item 1 opens the reservation's timers.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Activity timers = Host.next(resers, null);
		ListView times = (ListView) timers.findViewById(R.id.times);
		timers.findViewById(R.id.add_alarm).performClick();
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		// A new reservation timer first asks for a device; item 1 is device 1, shown as "1 Dev1".
		shadowOf(pick).clickOnItem(1);
		ok(pick);
		Activity edit = Host.next(timers, null);
		ListView items = (ListView) edit.findViewById(R.id.weeks);
		assertEquals("1 Dev1", text(row(items, 4), R.id.alarmSeting_bottom));
		click(items, 4); // OK without a pick keeps device 1
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("1 Dev1", text(row(items, 4), R.id.alarmSeting_bottom));
		click(items, 4); // device 2 instead, and the action on and off again
		AlertDialog other = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(other).clickOnItem(2);
		ok(other);
		click(items, 1);
		click(items, 1);
		click(items, 0);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(21, 5);
		ok(time);
		edit.findViewById(R.id.weekok).performClick();
		// Device 2 with its off code 02 02 04, since the action was set on and then back off, flag
		// 0x02 (enabled only), reservation 4 in bytes 8 and 9, weekday mask 0 and 21:05.
		assertArrayEquals(new int[] { 0xA3, 0, 2, 2, 2, 4, 24, 0x02, 0, 4, 1, 0, 0, 21, 5 }, frame(0xA3));
		Host.finish(edit, timers, 7);
		Host.until(() -> times.getCount() == 1, WAIT);
		Host.finish(timers, resers, 6);

		// tapping the reservation switches it on (its timers enabled), then off (disabled)
		app.gateway.clear();
		click(grid, 4);
		// Switching the reservation on sends its timer with only the enabled flag, 0x02; switching
		// it off sends 0x00.
		assertEquals(0x02, frame(0xA3)[7]);
		Host.until(() -> drawn(grid, 4, R.id.ItemImage) == R.drawable.reser1, WAIT);
		app.gateway.clear();
		click(grid, 4);
		assertEquals(0x00, frame(0xA3)[7]);
		Host.until(() -> drawn(grid, 4, R.id.ItemImage) == R.drawable.reser2, WAIT);
		assertEquals(0, new TimeDBHelper(tab).getValue(0).getStatus());

		app.gateway.clear();
		longClick(grid, 4);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		// Deleting the reservation sends its timer with the delete bit alone, 0x01.
		assertEquals(0x01, frame(0xA3)[7]);
		Host.until(() -> grid.getCount() == 5, WAIT);
		assertNull(new TimeDBHelper(tab).getValue(0));
		assertNull(new ReservationDBHelper(tab).getValue(AREA, 4));
	}

	@Test
	public void newIdsTakeTheLowestFreeOneUpToTheCaps() {
		// Switches 1 and 3 and timers 0 and 2 are stored, so the lowest free ids are switch 2 and
		// timer 1.
		switches(1, 3);
		TimeDBHelper timerDb = new TimeDBHelper(tab);
		for (int id : new int[] { 0, 2 })
			timerDb.insert(timer(id));
		Activity list = Host.tab(tab, "list_tab");
		ListView rows = (ListView) list.findViewById(R.id.main_switchs);
		// Row 3 is the add row: main device, switches 1 and 3, then "+".
		click(rows, 3);
		assertEquals(2, frame(0xA2)[1]);
		assertEquals(2, Host.next(tab, null).getIntent().getIntExtra("id", -1));
		row(rows, 1).findViewById(R.id.view_btn).performClick();
		Activity timers = Host.next(list, null);
		timers.findViewById(R.id.add_alarm).performClick();
		assertEquals(1, Host.next(timers, null).getIntent().getIntExtra("id", -1));

		// switches 1..99, timers 0..99, rooms, scenes and reservations 0..49
		for (int id = 4; id < 100; id++)
			device(id);
		for (int id = 1; id < 100; id++)
			timerDb.insert(timer(id));
		// The add row is always the last one, so its position is count minus one.
		rows.performItemClick(null, rows.getCount() - 1, 0);
		assertEquals(list.getString(R.string.main_addfailed), ShadowToast.getTextOfLatestToast());
		timers.findViewById(R.id.add_alarm).performClick();
		assertEquals(list.getString(R.string.timer_full), ShadowToast.getTextOfLatestToast());
		AdapterView<?> rooms = (AdapterView<?>) list.findViewById(R.id.gridView);
		// The room, scene and reservation fills start at 4, so the adds that follow find no free
		// id below 50.
		for (int id = 4; id < 50; id++) {
			SwitchGroup room = new SwitchGroup();
			room.setGroupnumb(AREA);
			room.setID(id);
			room.Save();
		}
		click(rooms, 5);
		assertEquals(list.getString(R.string.switchgroup_addfail), ShadowToast.getTextOfLatestToast());
		AdapterView<?> scenes = (AdapterView<?>) Host.tab(tab, "scene_tab").findViewById(R.id.gridview_dev);
		AdapterView<?> resers = (AdapterView<?>) Host.tab(tab, "reser_tab").findViewById(R.id.gridview_dev);
		for (int id = 4; id < 50; id++) {
			Scene scene = new Scene();
			scene.setGroupnumb(AREA);
			scene.setID(id);
			scene.Save();
			Reser reser = new Reser();
			reser.setGroupnumb(AREA);
			reser.setID(id);
			reser.Save();
		}
		click(scenes, 4);
		assertEquals(list.getString(R.string.scene_addfail), ShadowToast.getTextOfLatestToast());
		click(resers, 4);
		assertEquals(list.getString(R.string.switchgroup_addfail), ShadowToast.getTextOfLatestToast());
		// On every failed add only the toast shows: none of the three screens started an activity
		// for a result.
		for (Activity asker : new Activity[] { tab, list, timers })
			assertNull(shadowOf(asker).getNextStartedActivityForResult());
	}

	/** Each insert's lookup and each probe of addnew's id search close their cursors; the tables list in id order. */
	@Test
	public void lookupsCloseTheirCursors() {
		// App.unclosedCursors runs the block and returns the cursors left open in it; the empty
		// list means none.
		Context c = RuntimeEnvironment.getApplication();
		assertEquals(List.of(), App.unclosedCursors(() -> {
			SwitchDBHelper switches = new SwitchDBHelper(c);
			SwitchDevice d = new SwitchDevice();
			d.setGroupnumb(AREA);
			d.setOncode(0x010203);
			switches.insert(d);
			// The same device is inserted twice, so the insert path that meets a row already
			// present is covered too.
			switches.insert(d);
			switches.getValueByCode(0x010203);
			switches.setAllFound(0);
			new SwitchGroupDBHelper(c).setAllEnable(AREA, 1);
			// Two rounds of addnew make the second id search probe past the id the first round
			// took.
			for (int i = 0; i < 2; i++) {
				SwitchGroup room = new SwitchGroup();
				room.setGroupnumb(AREA);
				new SwitchGroupDBHelper(c).addnew(room);
				new TimeDBHelper(c).addnew(timer(0));
				Reser reser = new Reser();
				reser.setGroupnumb(AREA);
				new ReservationDBHelper(c).addnew(reser);
			}
			// These cursors are closed here, so only cursors opened inside the helpers can show up
			// as unclosed.
			for (Cursor all : new Cursor[] { new ReservationDBHelper(c).select(), new SceneDBHelper(c).select(), new SecAreaDBHelper(c).select() })
				all.close();
		}));
	}

	@Test
	public void newCodesFollowTheByteRule() {
		app = App.connected();
		// the area's codes are taken up to 0x12AC7C: the next on code ends in 125 (0x7D)
		for (int k = 0; k < 88; k++) {
			SwitchDevice d = new SwitchDevice();
			d.setID(k + 1);
			d.setGroupnumb(AREA);
			d.setOncode(AREA + 2 * k);
			d.setOffcode(AREA + 2 * k + 1);
			d.Save();
		}
		tab = (ElectricalControlTab) app.tab("swtich_tab", null);
		ListView rows = (ListView) Host.tab(tab, "list_tab").findViewById(R.id.main_switchs);
		rows.performItemClick(null, rows.getCount() - 1, 0);
		// Switch 89 gets on code 0x12AC7D; its off code skips 0x12AC7E and is 0x12AC7F.
		int[] added = { 0xA2, 89, 0x12, 0xAC, 0x7D, 0x12, 0xAC, 0x7F, 36 };
		assertArrayEquals(added, frame(0xA2));
		// its settings keep those codes
		Activity setting = Host.next(tab, null);
		app.gateway.clear();
		setting.findViewById(R.id.btn_ok).performClick();
		assertArrayEquals(added, frame(0xA2));
	}

	@Test
	public void editedTimerKeepsItsActionCodeAndWeekdays() {
		switches(1);
		// an enabled "off" timer on Sundays and Saturdays at 06:15
		SwitchTimer stored = new SwitchTimer();
		stored.setID(3);
		stored.setDeviceid(1);
		stored.setReserNumb(255);
		// Weekday 0x41 is bit 0 (Sunday) plus bit 6 (Saturday); the time is hours × 256 + minutes,
		// sent as 6 and 15.
		stored.setWeekday(0x41);
		stored.setTime(6 * 256 + 15);
		stored.setCode(0x010204);
		stored.setCodewidth(24);
		stored.Save();
		Activity list = Host.tab(tab, "list_tab");
		row((ListView) list.findViewById(R.id.main_switchs), 1).findViewById(R.id.view_btn).performClick();
		Activity timers = Host.next(list, null);
		click((ListView) timers.findViewById(R.id.times), 0);
		Activity edit = Host.next(timers, null);
		ListView items = (ListView) edit.findViewById(R.id.weeks);
		String sunSat = edit.getString(R.string.alarmsetting_sun) + edit.getString(R.string.alarmsetting_sat);
		assertEquals(sunSat, text(row(items, 2), R.id.alarmSeting_bottom));

		// the mask shows as ticked days, and the ticked days come back as the mask
		click(items, 2);
		Activity week = Host.next(edit, null);
		ListView days = (ListView) week.findViewById(R.id.weeks);
		boolean[] ticked = new boolean[7];
		for (int i = 0; i < 7; i++)
			ticked[i] = days.isItemChecked(i);
		assertArrayEquals(new boolean[] { true, false, false, false, false, false, true }, ticked);
		// Unticking Saturday (6) and ticking Monday (1) gives mask 0x03.
		click(days, 6);
		click(days, 1);
		week.findViewById(R.id.weekok).performClick();
		Host.finish(week, edit, 2);
		String sunMon = edit.getString(R.string.alarmsetting_sun) + edit.getString(R.string.alarmsetting_mon);
		shows(items, 2, R.id.alarmSeting_bottom, sunMon);
		// Cancel changes nothing
		click(items, 2);
		Activity again = Host.next(edit, null);
		click((ListView) again.findViewById(R.id.weeks), 3);
		again.findViewById(R.id.weekcancel).performClick();
		Host.finish(again, edit, 2);
		assertEquals(sunMon, text(row(items, 2), R.id.alarmSeting_bottom));

		// saved, it still switches off: the off code, flag enabled (2) without the on action (4)
		edit.findViewById(R.id.weekok).performClick();
		// The off code 0x010204 is kept, and the weekday byte is the new mask 0x03.
		assertArrayEquals(new int[] { 0xA3, 3, 1, 1, 2, 4, 24, 0x02, 0, 0xFF, 1, 0, 0x03, 6, 15 }, frame(0xA3));
	}

	@Test
	public void deletedSwitchLeavesTheOffListOfScenes() {
		switches(1, 2);
		Scene scene = new Scene();
		scene.setGroupnumb(AREA);
		scene.setDeviceOnID("1");
		scene.setDeviceOffID("2");
		// Switch 2 is on the scene's off list; deleting it below must clear that list and leave
		// the on list "1".
		new SceneDBHelper(tab).addnew(scene);
		ListView rows = (ListView) Host.tab(tab, "list_tab").findViewById(R.id.main_switchs);
		longClick(rows, 2);
		// Row 2 is switch 2, since row 0 is the main device.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(new SwitchDBHelper(tab).getValue(AREA, 2));
		Scene kept = new SceneDBHelper(tab).getValue(AREA, 0);
		assertEquals("1", kept.getDeviceOnID());
		assertEquals("", kept.getDeviceOffID());
	}

	/** A stored switch of the connected gateway. */
	private static void device(int id) {
		SwitchDevice d = new SwitchDevice();
		d.setID(id);
		d.setName("Dev" + id);
		d.setGroupnumb(AREA);
		// Codes built from the id: switch 1 gets on 0x010203 and off 0x010204, switch 2 gets
		// 0x020203 and 0x020204.
		d.setOncode(id * 0x10000 + 0x0203);
		d.setOffcode(id * 0x10000 + 0x0204);
		d.setCodewidth(24);
		d.Save();
	}

	private static SwitchTimer timer(int id) {
		SwitchTimer t = new SwitchTimer();
		t.setID(id);
		t.setDeviceid(1);
		// 255 marks a device's own timer, not one of a reservation; it goes out as bytes 0, 0xFF
		// in the A3 frames.
		t.setReserNumb(255);
		return t;
	}

	/** The last payload of the command the gateway received, waiting for one to come. */
	private int[] frame(int command) {
		Host.until(() -> app.gateway.frames(command).size() > 0, WAIT);
		List<byte[]> all = app.gateway.frames(command);
		byte[] f = all.get(all.size() - 1);
		int[] out = new int[f.length];
		for (int i = 0; i < f.length; i++)
			out[i] = f[i] & 0xff;
		return out;
	}

	/** The row view at the position, once the list has laid out its latest data. */
	private static View row(AdapterView<?> list, int position) {
		// Child index matches adapter position only once layout is done and every item has a view,
		// so getChildAt is safe to read only after this wait.
		Host.until(() -> !list.isLayoutRequested() && list.getChildCount() == list.getCount(), WAIT);
		return list.getChildAt(position);
	}

	private static void click(AdapterView<?> view, int position) {
		view.performItemClick(row(view, position), position, 0);
	}

	private static void longClick(AdapterView<?> view, int position) {
		view.getOnItemLongClickListener().onItemLongClick(view, row(view, position), position, 0);
	}

	/** The resource a tile's image (or its background) was drawn from. */
	private static int drawn(AdapterView<?> grid, int position, int id) {
		ImageView image = (ImageView) row(grid, position).findViewById(id);
		// Some tiles draw their picture as the background rather than the image.
		Drawable d = image.getDrawable() != null ? image.getDrawable() : image.getBackground();
		return shadowOf(d).getCreatedFromResId();
	}

	/** The dialog's positive button; its handler runs on the main looper. */
	private static void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle(0);
	}

	/** Waits until the row at the position shows the text in the view of the given id. */
	private static void shows(AdapterView<?> list, int position, int id, String expected) {
		// The count is checked first so row() is never asked for a position the list does not have
		// yet.
		Host.until(() -> list.getCount() > position && expected.equals(text(row(list, position), id)), WAIT);
	}

	/** Whether the toggles of the first n rows all show the given state. */
	private static boolean toggled(ListView rows, int n, boolean on) {
		for (int i = 0; i < n; i++)
			if (((CompoundButton) row(rows, i).findViewById(R.id.toggle_Button)).isChecked() != on)
				return false;
		return true;
	}

	private static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}
}
