package com.pelberio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.pelberio.Device.SwitchDevice;
import com.pelberio.Timer.SwitchTimer;
import com.pelberio.Utils.publicValues;
import com.pelberio.database.PhonenumdbHelper;
import com.pelberio.database.SceneDBHelper;
import com.pelberio.database.SecAreaDBHelper;
import com.pelberio.database.SwitchDBHelper;
import com.pelberio.database.TimeDBHelper;
import com.pelberio.group.Reser;
import com.pelberio.group.Scene;
import com.pelberio.host.Host;
import com.pelberio.udp.ClientServic;

import java.lang.reflect.Constructor;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmsTest {
	static final String OWNER = "13800138000";
	App app;
	long date = 1;

	/** Mode 0, connected; an owner number and another number stored as the alarm-number screen (job 18) stores them. */
	void owner() {
		app = App.connected();
		PhonenumdbHelper phones = new PhonenumdbHelper(app.home);
		phones.ChangeHost(phones.insert(OWNER));
		phones.insert("13900139000");
	}

	void sms(String from, String body) {
		arrive(from, body);
		Host.idle(300);
	}

	/** Into the inbox, the observer not yet run. */
	void arrive(String from, String body) {
		ContentValues v = new ContentValues();
		v.put("address", from);
		v.put("body", body);
		v.put("read", 0);
		v.put("date", date++);
		app.home.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
	}

	ShadowSmsManager.TextSmsParams sent() {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		ShadowSmsManager.TextSmsParams p = sms.getLastSentTextMessageParams();
		sms.clearLastSentTextMessageParams();
		return p;
	}

	/** Job 27: an owner's SMS commands are carried out once each, with the replies the code sends. */
	@Test
	public void ownerSmsRunsCommands() {
		owner();
		int g = publicValues.locgroupcode;
		app.gateway.send(0xB1, 1, 0x12, 0x34, 0x56, 0x65, 0x43, 0x21, 24);
		app.gateway.send(0xBF, 1, 0x40, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0); // area 1 on
		app.gateway.send(0xBF, 2, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0); // area 2 off
		SwitchDBHelper switches = new SwitchDBHelper(app.home);
		Host.until(() -> switches.getValue(g, 1) != null && new SecAreaDBHelper(app.home).getValue(g, 2) != null, 5000);
		Scene scene = new Scene();
		scene.setID(1);
		scene.setGroupnumb(g);
		scene.setDeviceOnID("1");
		scene.Save();
		Reser reser = new Reser();
		reser.setID(1);
		reser.setGroupnumb(g);
		reser.Save();
		SwitchTimer timer = new SwitchTimer();
		timer.setID(3);
		timer.setDeviceid(1);
		timer.setReserNumb(1);
		timer.Save();

		sms(OWNER, "开关1开");
		assertEquals(1, switches.getValue(g, 1).getStatus());
		assertEquals(0x56, app.gateway.frames(0xA1).get(0)[3]); // on code
		sms(OWNER, "全关");
		assertEquals(0, switches.getValue(g, 1).getStatus());
		assertEquals(1, app.gateway.frames(0xA0).size());
		app.gateway.clear();
		sms(OWNER, "场景1开");
		assertEquals(1, new SceneDBHelper(app.home).getValue(g, 1).getStatus());
		assertEquals(1, switches.getValue(g, 1).getStatus());
		assertEquals(1, app.gateway.frames(0xA1).size());
		sms(OWNER, "预约1开");
		assertEquals(1, new TimeDBHelper(app.home).getValue(3).getStatus());
		assertEquals(3, app.gateway.frames(0xA3).get(0)[1]);
		assertNull(sent());

		sms(OWNER, "布防");
		assertEquals(1, publicValues.secstatus);
		assertEquals(2, app.gateway.frames(0xAD).get(0)[1]);
		ShadowSmsManager.TextSmsParams reply = sent();
		assertEquals(OWNER, reply.getDestinationAddress());
		assertEquals("布防成功", reply.getText());
		sms(OWNER, "查询");
		reply = sent();
		assertEquals(OWNER, reply.getDestinationAddress());
		assertEquals("系统已布防。防区防区1 布防;  ", reply.getText());

		// each SMS is acted on once: a later command repeats neither reply
		app.gateway.clear();
		sms(OWNER, "开关1关");
		assertEquals(0, switches.getValue(g, 1).getStatus());
		assertNull(sent());
		assertEquals(0, app.gateway.frames(0xAD).size());

		sms("13900139000", "开关1开");
		sms("13900139000", "撤防");
		assertEquals(0, switches.getValue(g, 1).getStatus());
		assertEquals(1, publicValues.secstatus);
		assertEquals(1, app.gateway.frames().size());
		assertNull(sent());

		// two SMS come together, the newer from another number: the owner's is still carried out
		arrive(OWNER, "开关1开");
		sms("13900139000", "你好");
		assertEquals(1, switches.getValue(g, 1).getStatus());
		// the observer closes the inbox cursor it reads
		assertEquals(List.of(), App.unclosedCursors(() -> sms(OWNER, "开关1关")));
		assertEquals(0, switches.getValue(g, 1).getStatus());
	}

	/** Job 21 (mode 1): SMSSetting keeps box, hub number and group; switching then texts the hub. */
	@Test
	public void hubSettingsThenSwitchingTextsHub() throws Exception {
		// no network: mode 1 finds no ClientServic and never searches (nothing is sent)
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app = App.start(1);
		assertEquals(View.VISIBLE, app.home.findViewById(R.id.main_wifi).getVisibility());
		assertNull(publicValues.mClientService);
		AlertDialog noWifi = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.home.getString(R.string.noWifi2), shadowOf(noWifi).getMessage());
		noWifi.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(app.home).clickMenuItem(2);
		Host.next(app.home, app.main).findViewById(R.id.btn_ok).performClick(); // no switch rows yet: no group to take
		for (int g : new int[] { 5, 7 }) { // rows as the server's sync leaves them
			SwitchDevice d = new SwitchDevice();
			d.setID(1);
			d.setGroupnumb(g);
			d.setIsfound(1);
			d.Save();
		}
		shadowOf(app.home).clickMenuItem(2);
		SMSSetting set = (SMSSetting) Host.next(app.home, app.main);
		((CheckBox) set.findViewById(R.id.checkBox1)).setChecked(true);
		((EditText) set.findViewById(R.id.editText1)).setText("10086");
		((Spinner) set.findViewById(R.id.spinner1)).setSelection(1);
		Host.idle(100);
		set.findViewById(R.id.btn_ok).performClick();
		assertTrue(set.isFinishing());
		SharedPreferences data = app.home.getSharedPreferences("data", 0);
		assertEquals(1, data.getInt("enableSms", 0));
		assertEquals("10086", data.getString("serverPhonenum", ""));
		assertEquals(7, publicValues.locgroupcode);
		shadowOf(app.home).clickMenuItem(2);
		set = (SMSSetting) Host.next(app.home, app.main);
		Host.idle(100);
		set.findViewById(R.id.btn_cancel).performClick();
		assertEquals(7, publicValues.locgroupcode); // shown and kept by Cancel

		// linked to no server phone: its UDP socket sends nothing (linkServerIp stays null)
		Constructor<ClientServic> c = ClientServic.class.getDeclaredConstructor(Handler.class, Context.class);
		c.setAccessible(true);
		publicValues.mClientService = c.newInstance(new Handler(Looper.getMainLooper()), app.home);
		ListView list = (ListView) app.tab("swtich_tab", "list_tab").findViewById(R.id.main_switchs);
		View row = list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.toggle_Button).performClick();
		assertEquals(1, new SwitchDBHelper(app.home).getValue(7, 1).getStatus());
		assertEquals(0, new SwitchDBHelper(app.home).getValue(5, 1).getStatus());
		ShadowSmsManager.TextSmsParams text = sent();
		assertEquals("10086", text.getDestinationAddress());
		assertEquals("开关1开", text.getText());
		// the send result shows (the "sent" PendingIntent is the one handed to SmsManager)
		text.getSentIntent().send(Activity.RESULT_OK);
		Host.idle(100);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ownerMatchedByNumberEndingAndSwitchNumberReadFromText() {
		owner();
		int g = publicValues.locgroupcode;
		app.gateway.send(0xB1, 12, 0, 0, 0x33, 0, 0, 0x44, 24);
		SwitchDBHelper switches = new SwitchDBHelper(app.home);
		Host.until(() -> switches.getValue(g, 12) != null, 5000);
		sms("+86" + OWNER, "开关 12 打开");
		assertEquals(1, switches.getValue(g, 12).getStatus());
		assertEquals(0x33, app.gateway.frames(0xA1).get(0)[3]);
		sms("+86" + OWNER, "开关0开"); // 0: the main device, fixed code F0
		assertEquals(1, publicValues.mainSwitchStatus);
		assertEquals((byte) 0xF0, app.gateway.frames(0xA1).get(1)[3]);
		sms(OWNER + "1", "开关12关");
		assertEquals(1, switches.getValue(g, 12).getStatus());
		assertEquals(2, app.gateway.frames(0xA1).size());
	}

	/** Job 28: the call listener is registered at start; a number that is not an owner's changes nothing, nor does a call's end during the arming countdown. */
	@Test
	public void ringingFromOtherNumberLeavesArming() {
		owner();
		app.home.findViewById(R.id.sec_on).performClick();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
		TelephonyManager tm = (TelephonyManager) app.home.getSystemService(Context.TELEPHONY_SERVICE);
		AudioManager am = (AudioManager) app.home.getSystemService(Context.AUDIO_SERVICE);
		// the listener InitPhone registered at start hears the call
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "13900139000");
		Host.idle(100);
		assertTrue(am.isSpeakerphoneOn());
		assertEquals(0, publicValues.secstatus);
		assertEquals(0, app.gateway.frames().size());
		assertNull(sent());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, "13900139000");
		assertFalse(am.isSpeakerphoneOn());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()); // no dial-out
	}
}
