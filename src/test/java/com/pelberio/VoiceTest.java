/*
 * Has a gateway report one switch and one security zone, waits until both are stored, then opens
 * the voice screen from Home. It checks the command list, which holds seven fixed commands plus an
 * on/off pair for each stored device and zone. Tapping an item sends one frame. The first time, a
 * dialog asks to upload keywords, and accepting it stores a grammar id in preferences. say types a
 * phrase into the mic dialog instead of speech. A known phrase sends one frame and updates the
 * stored switch status, while an unknown phrase or an empty result list sends nothing.
 */
package com.pelberio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.iflytek.speech.RecognizerResult;
import com.pelberio.Utils.publicValues;
import com.pelberio.database.SecAreaDBHelper;
import com.pelberio.database.SwitchDBHelper;
import com.pelberio.host.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
	/** Job 24: Home mic → command list, a tap, keyword upload, recognised and unknown phrases. */
	@Test
	public void micListUploadAndRecognisedPhrase() {
		App app = App.connected();
		// The current group code is the key every database lookup below uses.
		int g = publicValues.locgroupcode;
		app.gateway.send(0xB1, 1, 0, 0, 0x21, 0, 0, 0x12, 24);
		app.gateway.send(0xBF, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		// The list is built from stored rows, so both the switch and the zone must be saved before
		// the voice screen opens.
		Host.until(() -> new SwitchDBHelper(app.home).getValue(g, 1) != null && new SecAreaDBHelper(app.home).getValue(g, 2) != null, 5000);
		// Clearing the recorded frames makes the later counts cover only what the voice screen
		// sends.
		app.gateway.clear();

		app.home.findViewById(R.id.voice_contrl).performClick();
		IsrDemoActivity1 voice = (IsrDemoActivity1) Host.next(app.home, app.main);
		ListAdapter list = ((ListView) voice.findViewById(R.id.mylistView)).getAdapter();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			shown.add((String) list.getItem(i));
		// Eleven items: the fixed seven first, then the pairs for device 1 and zone 2 in that
		// order.
		assertEquals(Arrays.asList("全开", "全关", "布防", "撤防", "解除报警", "主控设备打开", "主控设备关闭",
				"设备1打开", "设备1关闭", "防区2打开", "防区2关闭"), shown);
		shadowOf((ListView) voice.findViewById(R.id.mylistView)).performItemClick(0);
		// Tapping the first item, "全开", must send exactly one 0xA0 frame.
		Host.until(() -> app.gateway.frames(0xA0).size() == 1, 5000);

		// no grammar yet: the screen asks to upload the keywords
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle(0);
		// The grammar id is kept in the preferences named after the package, under
		// "isr_grammar_id".
		String grammar = voice.getSharedPreferences(voice.getPackageName(), 0).getString("isr_grammar_id", null);
		assertNotNull(grammar);

		say(voice, "设备1打开");
		Host.until(() -> app.gateway.frames(0xA1).size() == 1, 5000);
		// The frame carries 0x21, the same value the gateway reported for device 1.
		assertEquals(0x21, app.gateway.frames(0xA1).get(0)[3]);
		assertEquals(1, new SwitchDBHelper(app.home).getValue(g, 1).getStatus());
		say(voice, "设备9打开");
		// No device 9 is stored, so the unknown phrase gets time to send something before the
		// count is checked.
		Host.idle(300);
		// Two frames in all: the tap and the recognised phrase.
		assertEquals(2, app.gateway.frames().size());
		// nothing recognised: an empty result list runs nothing
		voice.onResults(new ArrayList<RecognizerResult>(), true);
		assertEquals(2, app.gateway.frames().size());
	}

	/**
	 * Stands in for speech: the mic button opens a dialog whose text box takes the phrase, and its
	 * positive button submits it as the result.
	 */
	static void say(IsrDemoActivity1 voice, String phrase) {
		voice.findViewById(R.id.btnmic).performClick();
		Host.idle(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(phrase);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle(0);
	}
}
