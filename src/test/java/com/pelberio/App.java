package com.pelberio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.widget.CheckBox;
import android.widget.ListView;

import com.pelberio.Buletooth.BluetoothConnect;
import com.pelberio.Utils.publicValues;
import com.pelberio.host.Gateway;
import com.pelberio.host.Host;
import com.pelberio.host.HostStore;
import com.pelberio.udp.ClientServic;

import dalvik.system.CloseGuard;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app started from its launcher as a phone starts it, for the job tests. A phone starts each
 * run in a new process; the test JVM keeps the app's static fields, so start() first puts them
 * back as a new process has them.
 */
public class App {
	public Gateway gateway;
	public MainTab main;
	public PelbeRioIIActivity home;
	/** The gateway of the last start. */
	private static Gateway last;

	/** Launcher → start screen (box ticked for mode 0) → MainTab with Home shown. */
	public static App start(int mode) {
		try {
			newProcess();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		App app = new App();
		app.gateway = last = Gateway.pair();
		Host.media();
		HostStore.register();
		// the box shows the mode kept from the last start: the screen may move on while it is built
		RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).edit().putInt("mainmode", mode).commit();
		Activity start = Host.launch();
		((CheckBox) start.findViewById(R.id.checkBox1)).setChecked(mode == 0);
		Host.until(start::isFinishing, 5000);
		app.main = (MainTab) Host.next(start, null);
		app.home = (PelbeRioIIActivity) Host.tab(app.main, "home_tab");
		return app;
	}

	/** Mode 0 and the gateway picked in the list Home opens: connected and synced (job 3). */
	public static App connected() {
		App app = start(0);
		app.pickGateway();
		return app;
	}

	public void pickGateway() {
		Activity picker = Host.next(home, main);
		ListView paired = (ListView) picker.findViewById(R.id.paired_devices);
		shadowOf(paired).performItemClick(0);
		Host.finish(picker, home, 1);
		Host.until(() -> gateway.frames(0xC0).size() > 0, 5000);
		Host.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).equals(home.getString(R.string.installsucess)), 5000);
		assertTrue(gateway.connected());
		gateway.clear();
	}

	/** Tab tag of MainTab, then the tag of the inner tab (or null). */
	public Activity tab(String tag, String inner) {
		Activity tab = Host.tab(main, tag);
		return inner == null ? tab : Host.tab((android.app.TabActivity) tab, inner);
	}

	/**
	 * Where the cursors that the action opened and left open were opened (the app's frame), as
	 * CloseGuard reports them once they are collected; cursors opened elsewhere are not counted.
	 */
	public static List<String> unclosedCursors(Runnable action) {
		List<String> leaks = Collections.synchronizedList(new ArrayList<>());
		CloseGuard.Reporter old = CloseGuard.getReporter();
		boolean enabled = CloseGuard.isEnabled();
		CloseGuard.setReporter((message, site) -> {
			boolean inAction = false;
			String where = null;
			for (StackTraceElement f : site.getStackTrace()) {
				if (where == null && f.getClassName().startsWith("com.pelberio.database."))
					where = f.toString();
				inAction |= f.getClassName().equals(App.class.getName()) && f.getMethodName().equals("unclosedCursors");
			}
			if (inAction && String.valueOf(site.getMessage()).contains("AbstractCursor.close"))
				leaks.add(where);
		});
		CloseGuard.setEnabled(true);
		try {
			action.run();
			for (int i = 0; i < 5; i++) {
				System.gc();
				System.runFinalization();
			}
		} finally {
			CloseGuard.setReporter(old);
			CloseGuard.setEnabled(enabled);
		}
		return new ArrayList<>(leaks);
	}

	private static void newProcess() throws Exception {
		if (BluetoothConnect.mChatService != null) {
			// the old link ends, and what it read before that is dropped: a new process has neither
			Thread link = (Thread) get(BluetoothConnect.mChatService, "mConnectedThread");
			if (last != null)
				last.drop();
			BluetoothConnect.mChatService.stop();
			if (link != null)
				link.join(5000);
			((Handler) get(BluetoothConnect.mChatService, "mHandler")).removeCallbacksAndMessages(null);
		}
		if (publicValues.mServerService != null)
			publicValues.mServerService.close();
		if (publicValues.mClientService != null)
			publicValues.mClientService.closeClient();
		// the app's countdown threads sleep up to five minutes; a new process would not have them
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().startsWith(PelbeRioIIActivity.class.getName() + "$") || t instanceof HomeSecurityTab.PlayTimeThread)
				t.interrupt();
		set(BluetoothConnect.class, "mChatService", null);
		set(ClientServic.class, "isCreate", false);
		set(ClientServic.class, "linkServerIp", null);
		set(ClientServic.class, "ServerPwd", null);
		set(PelbeRioIIActivity.class, "myphonestate", 0);
		set(PelbeRioIIActivity.class, "isChanged", 0);
		set(PelbeRioIIActivity.class, "alarmAlertDialog", null);
		set(PelbeRioIIActivity.class, "mp", null);
		set(PelbeRioIIActivity.class, "alarming", false);
		set(PelbeRioIIActivity.class, "isalarmdialogexist", false);
		set(PelbeRioIIActivity.class, "loclevel", 0);
		set(PelbeRioIIActivity.class, "myPlayTimeThread", null);
		set(HomeSecurityTab.class, "myPlayTimeThread", null);
		publicValues.myConnect = null;
		publicValues.mServerService = null;
		publicValues.mClientService = null;
		publicValues.devliston = 0;
		publicValues.addr = "";
		publicValues.locgroupcode = 0;
		publicValues.port_data_conmand = new byte[256];
		publicValues.port_data_conmand_length = 0;
		publicValues.loc_wire_numb_count = 0;
		publicValues.mySwitchDevice = null;
		publicValues.lastcodewidth = 36;
		publicValues.mainSwitchStatus = 0;
		publicValues.mainmode = 0;
		publicValues.secstatus = 0;
		publicValues.serverPhonenum = "";
		publicValues.enableSms = 0;
		publicValues.islandscape = 1;
		publicValues.isdail = 0;
		publicValues.isvoice = 0;
	}

	private static Object get(Object o, String name) throws ReflectiveOperationException {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static void set(Class<?> type, String name, Object value) {
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
