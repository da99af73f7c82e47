/*
 * Lets the user control home devices by voice or by tapping a phrase. It builds command phrases
 * from fixed resource strings and from the switch, scene, reservation and security-area records of
 * the current group (publicValues.locgroupcode), shows them in a list and uploads the same phrases
 * as a comma-separated keyword list through UploadDialog. The grammar id the upload reports is
 * kept in shared preferences and handed to RecognizerDialog. VoiceCtrl decides whether to ask for
 * an upload before recognizing. Spoken results and tapped entries both go through ProcessComand,
 * so getData, GetString and ProcessComand must build and match phrases the same way.
 */
package com.pelberio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.iflytek.ui.UploadDialog;
import com.iflytek.ui.UploadDialogListener;
import com.pelberio.Device.SwitchDevice;
import com.pelberio.Utils.publicValues;
import com.pelberio.database.PhonenumdbHelper;
import com.pelberio.database.ReservationDBHelper;
import com.pelberio.database.SceneDBHelper;
import com.pelberio.database.SecAreaDBHelper;
import com.pelberio.database.SensorDBHelper;
import com.pelberio.database.SwitchDBHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IsrDemoActivity1 extends Activity implements
		RecognizerDialogListener, UploadDialogListener {
	/**
	 * Preference key for the grammar id returned by an upload; onCreate reads it from preferences
	 * named after the package, and onDataUploaded writes it.
	 */
	private static final String KEY_GRAMMAR_ID = "isr_grammar_id";
	// Variables
	private EditText mResultText;
	private SharedPreferences mSharedPreferences;
	/**
	 * Grammar id from the last successful upload; while it is null or empty, VoiceCtrl asks for an
	 * upload instead of starting recognition.
	 */
	private String mGrammarId;
	/**
	 * The fixed command phrases below are loaded in onCreate and are used three ways: as list
	 * entries, as uploaded keywords, and as the strings ProcessComand compares against.
	 */
	private String allon;
	private String alloff;
	private String secon;
	private String secoff;
	private String secstop;
	private String isr_ctrl;
	private String isr_tip;
	private String isr_uploadtip;
	private String isr_upload;
	private String isr_noupload;
	private String isr_uoloadtip2;
	private String isr_uploadnow;
	private String isr_maindevice;
	private String isr_on;
	private String isr_off;
	private String isr_uploadempty;
	private String isr_uploadsucess;
	/**
	 * Phrases in the order getData built them; onItemClick indexes it by list position, and
	 * onResults scans it to highlight the recognized phrase.
	 */
	private List<String> mData = null;
	private ListView mylistview;

	/**
	 * Each helper is queried with publicValues.locgroupcode, so only records of the current group
	 * become phrases or can be driven.
	 */
	private SwitchDBHelper mySwitchDBHelper;
	private SensorDBHelper mySensorDBHelper;
	private SceneDBHelper mySceneDBHelper;
	private ReservationDBHelper myReservationDBHelper;
	private SecAreaDBHelper mySecAreaDBHelper;
	private PhonenumdbHelper phone_db;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.voice_control);
		TextView txttittle = (TextView) findViewById(android.R.id.title);// 获取标题TextView
		txttittle.setGravity(Gravity.CENTER);// 设置子控件在TextView里的位置为中心
		// The phrase strings must be loaded before getData runs at the list setup below, because
		// getData concatenates them into entries.
		allon = getResources().getString(R.string.main_allon);
		alloff = getResources().getString(R.string.main_alloff);
		secon = getResources().getString(R.string.sec_on);
		secoff = getResources().getString(R.string.sec_off);
		secstop = getResources().getString(R.string.sec_stop);
		isr_ctrl = getResources().getText(R.string.isr_ctrl).toString();
		isr_tip = getResources().getText(R.string.isr_tip).toString();
		isr_uploadtip = getResources().getText(R.string.isr_uploadtip)
				.toString();
		isr_noupload = getResources().getText(R.string.isr_noupload).toString();
		isr_uoloadtip2 = getResources().getText(R.string.isr_uoloadtip2)
				.toString();
		isr_uploadnow = getResources().getText(R.string.isr_uploadnow)
				.toString();
		isr_maindevice = getResources().getText(R.string.isr_maindevice)
				.toString();
		isr_on = getResources().getText(R.string.isr_on).toString();
		isr_off = getResources().getText(R.string.isr_off).toString();
		isr_uploadempty = getResources().getText(R.string.isr_uploadempty)
				.toString();
		isr_uploadsucess = getResources().getText(R.string.isr_uploadsucess)
				.toString();
		isr_upload = getResources().getText(R.string.isr_upload).toString();

		// The helpers are created before getData and VoiceCtrl, since both query them straight
		// away.
		mySwitchDBHelper = new SwitchDBHelper(this);
		mySensorDBHelper = new SensorDBHelper(this, null);
		mySecAreaDBHelper = new SecAreaDBHelper(this);
		mySceneDBHelper = new SceneDBHelper(this);
		myReservationDBHelper = new ReservationDBHelper(this);
		phone_db = new PhonenumdbHelper(this);
		setTitle(isr_ctrl);
		// initialize UI control
		ImageButton inButton = ((ImageButton) findViewById(R.id.btnmic));
		inButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VoiceCtrl();
			}

		});
		mylistview = (ListView) (findViewById(R.id.mylistView));
		
		// The list is built once here, so records added or renamed later do not show until the
		// activity is created again. ProcessComand, by contrast, re-reads the database on every
		// call.
		mData = getData();
		mylistview.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_expandable_list_item_1, mData));
		mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// 点击列表项时直接执行对应命令
				String comand = mData.get(position);
				// A tap runs the same dispatcher as a spoken result, so any entry can be triggered
				// without speech.
				ProcessComand(comand);
			};
		});
		// initialize control parameters
		mSharedPreferences = getSharedPreferences(getPackageName(),
				MODE_PRIVATE);
		mGrammarId = mSharedPreferences.getString(KEY_GRAMMAR_ID, null);
		// Runs on start so the user is prompted at once, without first tapping the microphone
		// button.
		VoiceCtrl();
	}

	private void VoiceCtrl() {
		// With no grammar id, the user is offered an upload, and declining does nothing. With an
		// id and PelbeRioIIActivity.isChanged equal to 1, the user is offered a re-upload. In
		// every other case recognition starts directly.
		if (TextUtils.isEmpty(mGrammarId)) {
			Dialog dlg = new AlertDialog.Builder(this)
					.setTitle(isr_tip)
					.setMessage(isr_uploadtip)
					.setPositiveButton(isr_uploadnow,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Recognition is not started after the upload, so the user
									// taps the microphone again once onDataUploaded has stored the
									// id.
									showUploadDialog();
								}
							})
					.setNegativeButton(isr_noupload,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			dlg.show();
		} else {
			// isChanged is a static flag on PelbeRioIIActivity; onDataUploaded sets it back to 0
			// after a successful upload.
			if (1 == PelbeRioIIActivity.isChanged) {
				Dialog dlg = new AlertDialog.Builder(this)
						.setTitle(isr_tip)
						.setMessage(isr_uoloadtip2)
						.setPositiveButton(isr_uploadnow,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										showUploadDialog();
									}
								})
						.setNegativeButton(isr_noupload,
								new DialogInterface.OnClickListener() {// 取消又改变时不将修改后数据上传，而是直接使用以前数据库的数据。
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										showIsrDialog();
									}
								}).create();
				dlg.show();
			} else
				showIsrDialog();
		}

	}

	/** * 填充数据 */
	private List<String> getData() {
		List<String> data = new ArrayList<String>();
		data.add(allon);
		data.add(alloff);
		data.add(secon);
		data.add(secoff);
		data.add(secstop);
		data.add(isr_maindevice + isr_on);
		data.add(isr_maindevice + isr_off);
		// 填充开关
		List<Map<String, Object>> dbList = mySwitchDBHelper
				.getAllInGroup(publicValues.locgroupcode);
		// Switch rows carry their label under "title", while scene, reservation and area rows use
		// "name". An empty group adds nothing past the fixed phrases.
		if (dbList.size() > 0) {
			for (int i = 0; i < dbList.size(); i++) {
				String name = (String) dbList.get(i).get("title");
				data.add(name + isr_on);
				data.add(name + isr_off);
			}
		}
		// 填充场景
		List<Map<String, Object>> sceneList = mySceneDBHelper
				.getAllInGroup(publicValues.locgroupcode);
		if (sceneList.size() > 0) {
			for (int i = 0; i < sceneList.size(); i++) {
				String name = (String) sceneList.get(i).get("name");
				data.add(name);
			}
		}
		// 填充预约设备
		List<Map<String, Object>> reserList = myReservationDBHelper
				.getAllInGroup(publicValues.locgroupcode);
		if (reserList.size() > 0) {
			for (int i = 0; i < reserList.size(); i++) {
				String name = (String) reserList.get(i).get("name");
				data.add(name + isr_on);
				data.add(name + isr_off);
			}
		}
		// 填充防区
		List<Map<String, Object>> SecArealist = mySecAreaDBHelper
				.getAllInGroup(publicValues.locgroupcode);
		if (SecArealist.size() > 0) {
			for (int i = 0; i < SecArealist.size(); i++) {
				String name = (String) SecArealist.get(i).get("name");
				data.add(name + isr_on);
				data.add(name + isr_off);
			}
		}
		return data;
	}

	/**
	 * Builds the same phrases in the same order as getData, each followed by a comma, so the
	 * result always ends with ",". With the example above it ends
	 * "…,Lamp"+isr_on+",Lamp"+isr_off+",Movie,". Spaces inside names are kept here, just as in the
	 * list.
	 */
	private String GetString() {
		String keys = (allon + "," + alloff + "," + secon + ","
				+ secoff + "," + secstop + "," + isr_maindevice + isr_on + ","
				+ isr_maindevice + isr_off + ",");
		// 填充开关
		List<Map<String, Object>> dbList = mySwitchDBHelper
				.getAllInGroup(publicValues.locgroupcode);
		if (dbList.size() > 0) {
			for (int i = 0; i < dbList.size(); i++) {
				String name = (String) dbList.get(i).get("title");
				keys = keys + name + isr_on + "," + name + isr_off + ",";
			}
		}
		// 填充场景
		List<Map<String, Object>> sceneList = mySceneDBHelper
				.getAllInGroup(publicValues.locgroupcode);
		if (sceneList.size() > 0) {
			for (int i = 0; i < sceneList.size(); i++) {
				String name = (String) sceneList.get(i).get("name");
				keys = keys + name + ",";
			}
		}
		// 填充预约设备
		List<Map<String, Object>> reserList = myReservationDBHelper
				.getAllInGroup(publicValues.locgroupcode);
		if (reserList.size() > 0) {
			for (int i = 0; i < reserList.size(); i++) {
				String name = (String) reserList.get(i).get("name");
				keys = keys + name + isr_on + "," + name + isr_off + ",";
			}
		}
		// 填充防区
		List<Map<String, Object>> SecArealist = mySecAreaDBHelper
				.getAllInGroup(publicValues.locgroupcode);
		if (SecArealist.size() > 0) {
			for (int i = 0; i < SecArealist.size(); i++) {
				String name = (String) SecArealist.get(i).get("name");
				keys = keys + name + isr_on + "," + name + isr_off + ",";
			}
		}
		return keys;
	}

	/**
	 * A new dialog is built on each call. The activity is registered as its listener, so onResults
	 * and onEnd receive the outcome. The third setEngine argument is the stored grammar id from
	 * the last upload, and audio is sampled at 8 kHz.
	 */
	public void showIsrDialog() {
		// start recognize speech
		// UI dialog
		RecognizerDialog isrDialog = new RecognizerDialog(IsrDemoActivity1.this,
				"appid=YOUR_APP_ID");
		isrDialog.setListener(IsrDemoActivity1.this);
		isrDialog.setSampleRate(SpeechConfig.RATE.rate8k);
		isrDialog.setEngine(null, null, mGrammarId);
		isrDialog.show();
	}

	/**
	 * Encodes the keyword list as UTF-8 bytes and passes it with "dtt=keylist" and "contact" as
	 * the content arguments. On success the dialog calls onDataUploaded. If building the content
	 * throws, the trace is printed and the dialog is still shown without content.
	 */
	public void showUploadDialog() {
		UploadDialog uploadDialog = new UploadDialog(IsrDemoActivity1.this,
				"appid=YOUR_APP_ID");
		try {
			File file = new File(Environment.getExternalStorageDirectory(),
					"keys");
			// 赋值
			String keys = GetString();
			// An empty keyword list shows a toast and returns before the dialog is shown.
			if (keys == null || keys.equals("")) {
				Toast.makeText(this, isr_uploadempty, Toast.LENGTH_LONG).show();
				return;
			}
			uploadDialog.setContent(keys.getBytes("utf-8"), "dtt=keylist",
					"contact");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		uploadDialog.setListener(IsrDemoActivity1.this);
		uploadDialog.show();
	}

	private String readStringFromInputStream(InputStream inputStream)
			throws UnsupportedEncodingException, IOException {
		BufferedReader in = null;
		in = new BufferedReader(new InputStreamReader(inputStream, "UTF-16"));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = in.readLine()) != null) {
			sb.append(line);
		}
		return sb.toString();
	}

	// listener implementation
	@Override
	public void onDataUploaded(String contentID, String extendID) {
		// extendID becomes the grammar id. commit writes it synchronously, so a later onCreate
		// reads it back.
		mGrammarId = extendID;
		// Save grammer id
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(KEY_GRAMMAR_ID, mGrammarId);
		editor.commit();
		// isChanged is cleared, saved and success shown only once the upload reports an id.
		PelbeRioIIActivity.isChanged = 0;
		PelbeRioIIActivity.saveChange(PelbeRioIIActivity.isChanged);
		Toast.makeText(this, isr_uploadsucess, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onEnd(SpeechError error) {
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		StringBuilder ret = new StringBuilder();
		String result = null;
		for (RecognizerResult recognizerResult : results) {

			ret.append(recognizerResult.text);
			// Each pass overwrites result, so only the last result's text is used below. With an
			// empty list it stays null and nothing runs.
			result = recognizerResult.text;
			ret.append(":");
			for (HashMap<String, String> semantemes : recognizerResult.semanteme) {
				for (String key : semantemes.values()) {
					ret.append(key);
				}
			}
			ret.append("(");
			ret.append(recognizerResult.confidence);
			ret.append(")\n");
		}
		// The last result's text is shown as a toast, used to highlight a list entry, and then
		// dispatched.
		if (result == null) {
			return;
		}
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();

		// Only list entries lose their spaces here, not the result, so a result that contains
		// spaces cannot be highlighted. The first equal entry is selected and the search stops.
		for (int i = 0; i < mData.size(); i++) {
			String temp = mData.get(i).replaceAll(" ", "");
			if (temp.equals(result)) {
				this.mylistview.setSelection(i);
				break;
			}
		}
		// Dispatch runs whether or not a list entry was highlighted.
		int rslt = ProcessComand(result);
		while (rslt == -2) {
			SystemClock.sleep(20);
		}
	}

	/**
	 * 处理语音命令
	 * 
	 * @param candmand
	 *            语音命令字符串
	 * @return 总是返回1
	 */
	public int ProcessComand(String candmand) {
		// Spaces are removed from the command, the fixed commands and each stored name, but not
		// from isr_on or isr_off, so "Living Room"+isr_on matches "LivingRoom"+isr_on.
		// candmand must not be null.
		String s = candmand.replaceAll(" ", "");
		// The main-device phrases are checked first. They drive a temporary SwitchDevice built
		// from the fixed main on/off codes with code width 0, without any database lookup.
		String mainname = isr_maindevice.replaceAll(" ", "");
		if (s.equals(mainname + isr_on)) {
			SwitchDevice mySwitch = new SwitchDevice();
			mySwitch.setOffcode(publicValues.MAIN_OFF_CODE);
			mySwitch.setOncode(publicValues.MAIN_ON_CODE);
			mySwitch.setCodewidth(0);
			mySwitch.PutOn();
		} else if (s.equals(mainname + isr_off)) {
			SwitchDevice mySwitch = new SwitchDevice();
			mySwitch.setOffcode(publicValues.MAIN_OFF_CODE);
			mySwitch.setOncode(publicValues.MAIN_ON_CODE);
			mySwitch.setCodewidth(0);
			mySwitch.PutOff();
		} else {
			// A match on one of the five fixed commands does not return. Execution continues
			// through the record loops below, which act only if a record phrase also equals s.
			if (s.equals(allon.replaceAll(" ", ""))) {
				// 全部开启
				PelbeRioIIActivity.SetAllOn(this, mySwitchDBHelper,
						mySceneDBHelper, 1);
			} else if (s.equals(alloff.replaceAll(" ", ""))) {
				// 全部关闭
				PelbeRioIIActivity.SetAllOn(this, mySwitchDBHelper,
						mySceneDBHelper, 0);
			} else if (s.equals(secon.replaceAll(" ", ""))) {
				// 防区布防
				PelbeRioIIActivity.SetSecurity(this, phone_db, 2, false);
			} else if (s.equals(secoff.replaceAll(" ", ""))) {
				// 防区撤防
				PelbeRioIIActivity.SetSecurity(this, phone_db, 1, false);
			} else if (s.equals(secstop.replaceAll(" ", ""))) {
				// 防区留守
				PelbeRioIIActivity.SetSecurity(this, phone_db, 3, false);
			}
			// 开关
			List<Map<String, Object>> dbList = mySwitchDBHelper
					.getAllInGroup(publicValues.locgroupcode);
			// Records are checked in this order: switches, scenes, reservations, areas. The first
			// match drives its device and returns, so when two records have the same name once
			// spaces are removed, only the earlier one acts. Each "id" is stored as a string and
			// parsed, and a non-numeric id throws NumberFormatException.
			if (dbList.size() > 0) {
				for (int i = 0; i < dbList.size(); i++) {
					String name = (String) dbList.get(i).get("title");
					name = name.replaceAll(" ", "");
					// For a switch, the row is reloaded by id through getValue to get a
					// SwitchDevice, and PutOn or PutOff is called on it.
					if (s.equals(name + isr_on)) {
						String numString = (String) dbList.get(i).get("id");
						int myid = Integer.parseInt(numString);
						SwitchDevice mySwitch = mySwitchDBHelper.getValue(
								publicValues.locgroupcode, myid);
						mySwitch.PutOn();
						return 1;
					} else if (s.equals(name + isr_off)) {
						String numString = (String) dbList.get(i).get("id");
						int myid = Integer.parseInt(numString);
						SwitchDevice mySwitch = mySwitchDBHelper.getValue(
								publicValues.locgroupcode, myid);
						mySwitch.PutOff();
						return 1;
					}
				}
			}
			// 场景
			List<Map<String, Object>> sceneList = mySceneDBHelper
					.getAllInGroup(publicValues.locgroupcode);
			if (sceneList.size() > 0) {
				for (int i = 0; i < sceneList.size(); i++) {
					String name = (String) sceneList.get(i).get("name");
					name = name.replaceAll(" ", "");
					if (s.equals(name)) {
						String numString = (String) sceneList.get(i).get("id");
						int myid = Integer.parseInt(numString);
						// setAllEnable with 0 is applied to the whole group first, so the chosen
						// scene's PutOn runs after that group-wide update.
						mySceneDBHelper.setAllEnable(publicValues.locgroupcode,
								0);
						mySceneDBHelper.getValue(publicValues.locgroupcode,
								myid).PutOn();
						return 1;
					}
				}
			}
			// 预约设备
			List<Map<String, Object>> reserList = myReservationDBHelper
					.getAllInGroup(publicValues.locgroupcode);
			if (reserList.size() > 0) {
				for (int i = 0; i < reserList.size(); i++) {
					String name = (String) reserList.get(i).get("name");
					name = name.replaceAll(" ", "");
					// Reservations and security areas follow the switch pattern: the name plus
					// isr_on or isr_off selects PutOn or PutOff on the object getValue returns for
					// that id.
					if (s.equals(name + isr_on)) {
						String numString = (String) reserList.get(i).get("id");
						int myid = Integer.parseInt(numString);
						myReservationDBHelper.getValue(
								publicValues.locgroupcode, myid).PutOn();
						return 1;
					} else if (s.equals(name + isr_off)) {
						String numString = (String) reserList.get(i).get("id");
						int myid = Integer.parseInt(numString);
						myReservationDBHelper.getValue(
								publicValues.locgroupcode, myid).PutOff();
						return 1;
					}
				}

			}
			// 防区
			List<Map<String, Object>> SecAreaList = mySecAreaDBHelper
					.getAllInGroup(publicValues.locgroupcode);
			if (SecAreaList.size() > 0) {
				for (int i = 0; i < SecAreaList.size(); i++) {
					String name = (String) SecAreaList.get(i).get("name");
					name = name.replaceAll(" ", "");
					if (s.equals(name + isr_on)) {
						String numString = (String) SecAreaList.get(i).get("id");
						int myid = Integer.parseInt(numString);
						mySecAreaDBHelper.getValue(
								publicValues.locgroupcode, myid).PutOn();
						return 1;
					} else if (s.equals(name + isr_off)) {
						String numString = (String) SecAreaList.get(i).get("id");
						int myid = Integer.parseInt(numString);
						mySecAreaDBHelper.getValue(
								publicValues.locgroupcode, myid).PutOff();
						return 1;
					}
				}
			}
		}
		// Reached after a main-device or fixed command, or when nothing matched. The method
		// returns 1 on every path.
		return 1;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu item id 1 is the value onOptionsItemSelected switches on, so the two must stay
		// equal.
		menu.add(0, 1, 0, isr_upload);
		return true;
	}

	@Override
	public void openOptionsMenu() {
		super.openOptionsMenu();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// 重新上传
		case 1:
			// Lets the user re-upload the current phrases at any time, for example after renaming
			// devices, without waiting for isChanged.
			showUploadDialog();
			break;
		default:
			break;
		}
		// Returning false, even after handling the item, lets the framework continue its normal
		// menu processing.
		return false;
	}
}
