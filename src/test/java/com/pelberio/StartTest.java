/*
 * Robolectric tests of the start screen and the main tab host. App.start(0) runs the launcher
 * through to MainTab in mode 0, while Host.launch gives only the start activity, so a test can
 * stop before MainTab is built. The tests check the four tab labels, the stored "mainmode"
 * preference, radio buttons that switch tabs, the back key that returns to the home tab, and that
 * a start screen left early opens nothing. The last test checks that every id in R resolves back
 * to its own type and field name.
 */
package com.pelberio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.pelberio.host.Host;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void job1_launcherShowsStartScreenThenMainTabWithFourTabs() {
		App app = App.start(0);
		TabHost tabs = app.main.getTabHost();
		String[] tags = { "home_tab", "swtich_tab", "sensor_tab", "more_tab" };
		int[] labels = { R.string.main_home, R.string.main_swicth, R.string.main_sensor, R.string.main_more };
		for (int i = 0; i < tags.length; i++)
			assertEquals(app.main.getString(labels[i]), shadowOf(shadowOf(tabs).getSpecByTag(tags[i])).getIndicatorLabel());
		assertEquals("home_tab", tabs.getCurrentTabTag());
		// The default of -1 makes a missing key fail here rather than pass as mode 0.
		assertEquals(0, app.main.getSharedPreferences("data", 0).getInt("mainmode", -1));
		assertTrue(((RadioButton) app.main.findViewById(R.id.radio_button_m1)).isChecked());
		// SDK 35 refuses a window type changed after the window is added
		assertEquals(WindowManager.LayoutParams.TYPE_BASE_APPLICATION, app.main.getWindow().getAttributes().type);
	}

	@Test
	public void job1_untickedBoxKeepsWiFiMode() {
		Activity start = Host.launch();
		assertTrue(((CheckBox) start.findViewById(R.id.checkBox1)).isChecked());
		((CheckBox) start.findViewById(R.id.checkBox1)).setChecked(false);
		// Unticking the box is enough to end the start screen; the wait polls for up to 5000 ms.
		Host.until(start::isFinishing, 5000);
		// MainTab is not built here: mode 1 searches the network, which runs only in the namespaces
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(MainTab.class.getName(), next.getComponent().getClassName());
		assertEquals(1, start.getSharedPreferences("data", 0).getInt("mainmode", -1));
	}

	/** Back on the start screen (or its recreation) ends its timer: no MainTab opens. */
	@Test
	public void job1_startScreenLeftOpensNothing() {
		// setup() runs create, start and resume, so the screen's timer is already running before
		// back is pressed.
		ActivityController<startActivity> start = Robolectric.buildActivity(startActivity.class).setup();
		start.get().onBackPressed();
		start.pause().stop().destroy();
		// 2500 ms of idle time lets any task still posted on the main looper run before the check.
		Host.idle(2500);
		assertNull(shadowOf(start.get()).getNextStartedActivity());
	}

	@Test
	public void job2_radioButtonsSwitchTabsAndBackReturnsHome() {
		App app = App.start(0);
		TabHost tabs = app.main.getTabHost();
		int[] radios = { R.id.radio_button_m2, R.id.radio_button_m3, R.id.radio_button_m4 };
		String[] tags = { "swtich_tab", "sensor_tab", "more_tab" };
		// The inner tab tag passed to app.tab for each tab; more_tab has none, so it is null.
		String[] inner = { "list_tab", "list_tab", null };
		for (int i = 0; i < radios.length; i++) {
			((RadioButton) app.main.findViewById(radios[i])).setChecked(true);
			assertEquals(tags[i], tabs.getCurrentTabTag());
			Activity shown = app.tab(tags[i], inner[i]);
			shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// Running the pending main-looper tasks applies the tab change made by the back key
			// before the checks.
			Host.idle(0);
			assertEquals("home_tab", tabs.getCurrentTabTag());
			assertTrue(((RadioButton) app.main.findViewById(R.id.radio_button_m1)).isChecked());
		}
	}

	@Test
	public void everyResourceHasTheIdRJavaGivesIt() throws Exception {
		Resources res = Host.launch().getResources();
		int found = 0;
		// Each nested class of R (id, string, drawable, …) is walked, and every public field is
		// read as a static id.
		for (Class<?> type : R.class.getClasses()) {
			for (Field f : type.getFields()) {
				int id = f.getInt(null);
				String name;
				try {
					name = res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id);
				} catch (Resources.NotFoundException e) {
					// Ids the resources have no entry for are skipped and not counted.
					continue;
				}
				assertEquals(type.getSimpleName() + "/" + f.getName(), name);
				found++;
			}
		}
		// The floor makes sure the loop really compared many resources, so a run that skipped
		// nearly everything fails.
		assertTrue(found > 400);
	}
}
