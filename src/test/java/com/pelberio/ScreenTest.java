/*
 * Checks two Home behaviours. The landscape choice can be set from the menu dialog or from the
 * More tab's button8 dialog; it is saved as islandscape in the "data" preferences and applied on
 * the next start. Back on Home asks before finishing, and only OK finishes it.
 */
package com.pelberio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.pelberio.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
	/** Job 22: the landscape box (Home menu, More button8) is kept and the next start follows it. */
	@Test
	public void landscapeBoxKeptForTheNextStart() {
		App app = App.start(0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.home.getRequestedOrientation());
		// Menu item 3 opens the orientation dialog with its checkbox.
		shadowOf(app.home).clickMenuItem(3);
		tick(false, true);
		assertEquals(1, app.home.getSharedPreferences("data", 0).getInt("islandscape", 0));
		app.tab("more_tab", null).findViewById(R.id.button8).performClick();
		tick(true, true); // the other box shows the choice at once
		// A fresh start reads islandscape and requests the saved orientation.
		app = App.start(0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.home.getRequestedOrientation());

		app.tab("more_tab", null).findViewById(R.id.button8).performClick();
		tick(true, false);
		assertEquals(0, app.home.getSharedPreferences("data", 0).getInt("islandscape", 1));
		shadowOf(app.home).clickMenuItem(3);
		tick(false, false);
		app = App.start(0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.home.getRequestedOrientation());
	}

	/**
	 * Asserts that the latest dialog's checkbox shows was, sets it to now, confirms with OK, and
	 * runs the main looper so the choice is saved.
	 */
	static void tick(boolean was, boolean now) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		CheckBox box = (CheckBox) shadowOf(dialog).getView();
		assertEquals(was, box.isChecked());
		box.setChecked(now);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle(0);
	}

	/** Job 29: Back on Home asks; Cancel stays, OK finishes (never destroyed here: onDestroy exits the JVM). */
	@Test
	public void backOnHomeAsksThenOkFinishes() {
		App app = App.start(0);
		Activity home = app.home;
		// Cancel comes first and must leave Home running; OK, pressed second, finishes it.
		for (int button : new int[] { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE }) {
			assertFalse(home.isFinishing());
			home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(home.getString(R.string.sureexit), shadowOf(ask).getMessage());
			ask.getButton(button).performClick();
			Host.idle(0);
		}
		assertTrue(home.isFinishing());
	}
}
