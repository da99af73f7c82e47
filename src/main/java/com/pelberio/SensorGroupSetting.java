/*
 * Edits the name and room type of one sensor group under publicValues.locgroupcode, opened with
 * the extras name, mode, type and id. Mode 0 builds a new SensorGroup from those extras, and any
 * other mode loads the stored group from SensorGroupDBHelper. The type field is shared by the
 * initial image switch, the spinner listener and the OK handler, so the last spinner choice is the
 * one saved. OK writes the group and finishes with RESULT_OK. Cancel just finishes, but first
 * calls Delete on the group when mode is 0.
 */
package com.pelberio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelberio.Utils.publicValues;
import com.pelberio.database.SensorGroupDBHelper;
import com.pelberio.group.SensorGroup;

public class SensorGroupSetting extends Activity {

	private SensorGroup mySensorGroup;
	private Intent mIntent;
	private int id = 0;
	private int type = 0;
	private int mode = 0;
	private String name = "";
	private Spinner mytype;
	private SensorGroupDBHelper mySensorGroupDBHelper;
	private ImageView myimg;
	private ArrayAdapter<String> adapter;
	/**
	 * Default labels, replaced from string resources in onCreate before the spinner adapter is
	 * built from this array; an entry's index is its type value.
	 */
	private String[] typearr = { "客厅", "厨房", "书房", "厕所", "卧室", "外墙", "新分组" };

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.scene_setting);

		typearr[0] = getResources().getText(R.string.room_keting).toString();
		typearr[1] = getResources().getText(R.string.room_chufang).toString();
		typearr[2] = getResources().getText(R.string.room_shufang).toString();
		typearr[3] = getResources().getText(R.string.room_cesuo).toString();
		typearr[4] = getResources().getText(R.string.room_woshi).toString();
		typearr[5] = getResources().getText(R.string.room_waiqiang).toString();
		typearr[6] = getResources().getText(R.string.group_new).toString();

		mySensorGroupDBHelper = new SensorGroupDBHelper(this);

		TextView title = (TextView) findViewById(R.id.textView_title);
		title.setText(R.string.groupset);

		mIntent = getIntent();
		EditText mytext;
		TextView myview;

		Bundle bundle = mIntent.getExtras();
		mytext = (EditText) findViewById(R.id.scene_newname);
		myview = (TextView) findViewById(R.id.scene_oldname);
		myview.setText(bundle.getString("name"));
		mytext.setText(bundle.getString("name"));
		mytext.selectAll();
		// type serves as both the spinner position and the image index: 0 to 6 pick a room entry,
		// and any other value falls back to the list image in the switches below.
		mode = bundle.getInt("mode");
		type = bundle.getInt("type");
		id = bundle.getInt("id");
		name = bundle.getString("name");

		// A mode 0 group takes its id and type straight from the extras and reaches the database
		// only when OK is pressed.
		if (mode == 0) {
			mySensorGroup = new SensorGroup();
			mySensorGroup.setName(name);

			mySensorGroup.setGroupnumb(publicValues.locgroupcode);

			mySensorGroup.setID(id);
			mySensorGroup.setType(type);
		} else {
			mySensorGroup = mySensorGroupDBHelper.getValue(
					publicValues.locgroupcode, id);
		}
		myimg = (ImageView) findViewById(R.id.change_imageView);

		// Room type selects the group image
		switch (type) {
		case 0:
			myimg.setBackgroundResource(R.drawable.keting1);
			break;
		case 1:
			myimg.setBackgroundResource(R.drawable.chufang1);
			break;
		case 2:
			myimg.setBackgroundResource(R.drawable.shufang1);
			break;
		case 3:
			myimg.setBackgroundResource(R.drawable.cesuo1);
			break;
		case 4:
			myimg.setBackgroundResource(R.drawable.woshi1);
			break;
		case 5:
			myimg.setBackgroundResource(R.drawable.waiqiang1);
			break;
		case 6:
			myimg.setBackgroundResource(R.drawable.list1);
			break;
		default:
			myimg.setBackgroundResource(R.drawable.list1);
			break;
		}
		Button btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String newname = mytext.getText().toString();
				// Ids of 100 or more are refused with the timer_full message, and nothing is saved
				// or finished.
				if (id >= 100) {
					Toast.makeText(
							SensorGroupSetting.this,
							getResources().getText(R.string.timer_full)
									.toString(), Toast.LENGTH_SHORT).show();
				} else {
					// Names longer than 8 characters are cut to their first 8: LivingRoom1 becomes
					// LivingRo.
					if (newname.length()>8){
						newname = newname.substring(0,8);
					}
				 
					mySensorGroup.setName(newname);
					mySensorGroup.setID(id);
					mySensorGroup.setType(type);
					// The database row is written first, then the group's own Save and SendUDP(1)
					// run, and the starting intent is returned as the result.
					mySensorGroupDBHelper.update(publicValues.locgroupcode, id,
							mySensorGroup);
					mySensorGroup.Save();
					mySensorGroup.SendUDP(1);
					setResult(RESULT_OK, mIntent);
					finish();
				}

			}

		});

		Button btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// On cancel, only a group built in mode 0 gets Delete; a group loaded from the
				// database is left as it was.
				if (mode == 0)
					mySensorGroup.Delete();
				finish();
			}

		});
		Button btnSensorset = (Button) findViewById(R.id.scene_switchset);
		// The switch-setting button and the tip text of the scene_setting layout are hidden on
		// this screen.
		btnSensorset.setVisibility(View.GONE);
		TextView mytip = (TextView) findViewById(R.id.textView_show);
		mytip.setVisibility(View.GONE);

		initSpinner();

	}

	/**
	 * Fills the spinner from typearr and preselects the current type, so typearr and type must
	 * both be set in onCreate before this runs.
	 */
	private void initSpinner() {

		mytype = (Spinner) findViewById(R.id.changename_sp_type);
		// 建立数据源
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, typearr);
		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中
		mytype.setAdapter(adapter);

		mytype.setSelection(type);

		// 添加事件Spinner事件监听
		mytype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				// The chosen spinner position becomes the new type, and the image is switched
				// using the same mapping as in onCreate.
				type = arg2;

				myimg.clearAnimation();
				myimg.clearAnimation();
				switch (type) {
				case 0:
					myimg.setBackgroundResource(R.drawable.keting1);
					break;
				case 1:
					myimg.setBackgroundResource(R.drawable.chufang1);
					break;
				case 2:
					myimg.setBackgroundResource(R.drawable.shufang1);
					break;
				case 3:
					myimg.setBackgroundResource(R.drawable.cesuo1);
					break;
				case 4:
					myimg.setBackgroundResource(R.drawable.woshi1);
					break;
				case 5:
					myimg.setBackgroundResource(R.drawable.waiqiang1);
					break;
				case 6:
					myimg.setBackgroundResource(R.drawable.list1);
					break;
				default:
					myimg.setBackgroundResource(R.drawable.list1);
					break;
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});
	}

	/**
	 * Same orientation rule as in SecAreaTimerSetting: it follows publicValues.islandscape and
	 * requests a change only when the current request differs.
	 */
	@Override
	protected void onResume() {

		if (publicValues.islandscape == 1) {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		super.onResume();
	}
}
