/*
 * The start: runs the app under Robolectric from its launcher activity, as a phone would, and
 * prints what the start screen, MainTab and its four tabs show. Bluetooth is on and the
 * gateway stand-in is paired; -Dmode=1 unticks the start screen's box (WiFi mode, only inside
 * the network namespaces of stubs/net), -Dstay=SECONDS keeps the app running afterwards.
 */
package com.pelberio.host;

import android.app.Activity;
import android.app.TabActivity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelberio.MainTab;
import com.pelberio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		Gateway.pair();
		Host.media();
		HostStore.register();
		Activity start = Host.launch();
		if ("1".equals(System.getProperty("mode")))
			((CheckBox) start.findViewById(R.id.checkBox1)).setChecked(false);
		show("start screen", start);
		Host.until(start::isFinishing, 5000);
		MainTab main = (MainTab) Host.next(start, null);
		show("MainTab", main);
		String[] tags = { "home_tab", "swtich_tab", "sensor_tab", "more_tab" };
		for (String tag : tags) {
			Activity tab = Host.tab(main, tag);
			Host.idle(200);
			show(tag + " (" + tab.getClass().getSimpleName() + ")", tab);
			if (tab instanceof TabActivity) {
				TabActivity inner = (TabActivity) tab;
				String first = inner.getTabHost().getCurrentTabTag();
				show("  " + first, Host.tab(inner, first));
			}
		}
		if (ShadowAlertDialog.getLatestAlertDialog() != null)
			System.out.println("dialog shown: " + ShadowAlertDialog.getLatestAlertDialog());
		Host.idle(Long.getLong("stay", 0) * 1000);
	}

	static void show(String title, Activity activity) {
		System.out.println("== " + title);
		print(activity.getWindow().getDecorView(), activity.getResources(), "  ");
	}

	private static void print(View v, Resources res, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		String line = null;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			line = v.getClass().getSimpleName() + " \"" + ((TextView) v).getText() + "\"";
			if (v instanceof CompoundButton)
				line += ((CompoundButton) v).isChecked() ? " [x]" : " [ ]";
		} else if (v.getId() > 0 && (v.getId() >>> 24) == 0x7f) {
			line = v.getClass().getSimpleName() + " " + res.getResourceEntryName(v.getId());
		}
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null)
			line = (line == null ? v.getClass().getSimpleName() : line) + " (" + ((AdapterView<?>) v).getAdapter().getCount() + " items)";
		if (line != null)
			System.out.println(indent + line);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
				print(g.getChildAt(i), res, indent);
		}
	}
}
