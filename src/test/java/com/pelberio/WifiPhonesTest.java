/*
 * Runs one scenario across two JVMs. This test stores a lamp on phone A and launches phone B as a
 * separate JUnit run. The two coordinate only through B's log file and what each app sends. B
 * prints a marker once it has switched the lamp. A then checks the gateway frame and its own
 * database and clicks all-off, which B waits to see. Finally A waits for B's process to exit, and
 * B's exit code and log decide whether B's half passed.
 */
package com.pelberio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.pelberio.Device.SwitchDevice;
import com.pelberio.Utils.publicValues;
import com.pelberio.database.SwitchDBHelper;
import com.pelberio.host.Host;
import com.pelberio.udp.ServerService;
import com.pelberio.udp.SocketHelper;
import com.pelberio.udp.UdpSocket;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Two phones, each this app started from its launcher in its own JVM and namespace: A (this
 * JVM, wifi-a, 10.77.0.1) in mode 0 with the gateway stand-in, B (PhoneB below, started in
 * wifi-b, 10.77.0.2) in mode 1. B's input is made by PhoneB; its output goes to
 * target/wifi-phone-b.log.
 */
@RunWith(RobolectricTestRunner.class)
@Category(UdpSocket.class)
public class WifiPhonesTest {
	/**
	 * Holds phone B's stdout and stderr merged; the parent polls it for B's marker and shows it as
	 * the message when B fails.
	 */
	private static final File LOG = new File("target/wifi-phone-b.log");
	private Process phoneB;

	/** Jobs 26, 25 and 6 (mode 1) between the two phones. */
	@Test
	public void phoneBUsesTheGatewayThroughPhoneA() throws Exception {
		App a = App.connected();
		assertEquals("10.77.0.1", SocketHelper.getLocalIpAddress(a.home));
		// Lamp id 5 in the local group is stored on A before B starts, so B can find it by that id
		// after it logs in.
		SwitchDevice lamp = new SwitchDevice();
		lamp.setID(5);
		lamp.setName("Lamp");
		lamp.setGroupnumb(publicValues.locgroupcode);
		lamp.setIsfound(1);
		lamp.setOncode(0x123456);
		lamp.Save();
		ProcessBuilder b = new ProcessBuilder(new File("stubs/net/bin/java").getAbsolutePath(),
				"-Drobolectric.usePreinstrumentedJars=false", "-cp", System.getProperty("java.class.path"),
				"org.junit.runner.JUnitCore", PhoneB.class.getName());
		b.environment().put("WIFI_NS", "wifi-b");
		phoneB = b.redirectErrorStream(true).redirectOutput(LOG).start();

		// B must start Robolectric, find A, log in twice and sync before it prints the marker
		// after its toggle click, hence up to five minutes.
		Host.until(() -> log().contains("PHONE-B switched"), 300000);
		// 0x56 is the low byte of the lamp's on-code 0x123456, checked at byte 3 of the 0xA1 frame
		// A wrote to the gateway.
		Host.until(() -> a.gateway.frames(0xA1).stream().anyMatch(f -> (f[3] & 0xff) == 0x56), 10000);
		assertEquals(1, new SwitchDBHelper(a.home).getValue(publicValues.locgroupcode, 5).getStatus());
		// All-off on A is what B waits for: B's wait after the marker ends only when the lamp's
		// status in B's database becomes 0.
		a.home.findViewById(R.id.main_alloff).performClick();
		Host.until(() -> !phoneB.isAlive(), 300000);
		// JUnitCore exits with 0 only when PhoneB passed; the log is the message, so B's failure
		// shows here.
		assertEquals(log(), 0, phoneB.exitValue());
		// B's last steps set A's password to 1234 through the app, so A's server now holds it.
		assertEquals("1234", ServerService.getPWD());
	}

	@After
	public void tearDown() {
		// Null when the test failed before B started; destroy ends a B still running after a
		// timeout or failure.
		if (phoneB != null)
			phoneB.destroy();
	}

	/**
	 * A missing or unreadable log reads as empty, so polling before B writes anything keeps
	 * waiting instead of failing.
	 */
	private static String log() {
		try {
			return new String(Files.readAllBytes(LOG.toPath()));
		} catch (java.io.IOException e) {
			return "";
		}
	}

	/** Phone B: finds A, logs in (a wrong password first), switches A's lamp, changes A's password. */
	@RunWith(RobolectricTestRunner.class)
	public static class PhoneB {
		@Test
		public void phoneB() throws Exception {
			Context ctx = RuntimeEnvironment.getApplication();
			// Marks WiFi as connected in B's Robolectric before the app starts.
			shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
					ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			assertEquals("10.77.0.2", SocketHelper.getLocalIpAddress(ctx));
			App b = App.start(1);
			// A's address must be the first search result; 0000 must be refused with the
			// password-error toast before 1999 is accepted.
			Activity list = WifiClientTest.search(b, "10.77.0.2");
			assertEquals("10.77.0.1", ((ListView) list.findViewById(R.id.new_devices)).getAdapter().getItem(0));
			AlertDialog wrong = WifiClientTest.login(null, "0000", true);
			Host.until(() -> ctx.getString(R.string.serverPWDError).equals(ShadowToast.getTextOfLatestToast()), 10000);
			// The refused login leaves the list open, so the same item is clicked again and the
			// dialog reused.
			shadowOf((ListView) list.findViewById(R.id.new_devices)).performItemClick(0);
			WifiClientTest.login(wrong, "1999", true);
			Host.until(list::isFinishing, 10000);
			SwitchDBHelper db = new SwitchDBHelper(ctx);
			// The lamp comes from A after login; up to 20 seconds for it to reach B's database.
			Host.until(() -> db.getValue(publicValues.locgroupcode, 5) != null, 20000);
			assertEquals("Lamp", db.getValue(publicValues.locgroupcode, 5).getName());

			ListView switches = (ListView) b.tab("swtich_tab", "list_tab").findViewById(R.id.main_switchs);
			switches.getChildAt(WifiClientTest.find(switches, R.id.title, "Lamp")).findViewById(R.id.toggle_Button).performClick();
			System.out.println("PHONE-B switched");
			// Holds until A's all-off reaches B, up to a minute.
			Host.until(() -> db.getValue(publicValues.locgroupcode, 5).getStatus() == 0, 60000);

			// Menu item 1 opens the password dialog; 1234 is confirmed once the OK toast shows.
			shadowOf(b.home).clickMenuItem(1);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(d).getView()).setText("1234");
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Host.until(() -> ctx.getString(R.string.updateServerPWDOk).equals(ShadowToast.getTextOfLatestToast()), 10000);

			// A fresh start and search check the change from the client side: 1999 must now fail
			// and 1234 succeed.
			b = App.start(1);
			list = WifiClientTest.search(b, "10.77.0.2");
			wrong = WifiClientTest.login(d, "1999", true);
			Host.until(() -> ctx.getString(R.string.serverPWDError).equals(ShadowToast.getTextOfLatestToast()), 10000);
			shadowOf((ListView) list.findViewById(R.id.new_devices)).performItemClick(0);
			WifiClientTest.login(wrong, "1234", true);
			Host.until(list::isFinishing, 10000);
		}
	}
}
