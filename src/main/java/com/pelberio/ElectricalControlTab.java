/*
 * Hosts the switch list, scene and reservation screens as tabs chosen by three radio buttons, plus
 * two buttons that turn every switch on or off. Each of those buttons updates the switch table and
 * the shared mainSwitchStatus, then sends a two-byte command: through the server service when
 * mainmode is 0, and through the client service otherwise. After sending, it broadcasts the
 * refresh action. The same broadcast goes out when request code 6 returns here, which is how scene
 * edits started through this parent reach the scene tab.
 */
package com.pelberio;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelberio.Utils.publicValues;
import com.pelberio.database.SceneDBHelper;
import com.pelberio.database.SwitchDBHelper;

public class ElectricalControlTab extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Content intents for the three tabs; setupIntent needs them built before it adds the tabs.
	 */
	private Intent mListIntent;
	private Intent mSceneIntent;
	private Intent mReserIntent;
	private SwitchDBHelper mySwitchDBHelper;
	private SceneDBHelper mySceneDBHelper;
	private TabHost mHost;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_item_tab);

		// 建立开关表
		mListIntent = new Intent(this, ElectricalControlList.class);
		// 建立场景表
		mSceneIntent = new Intent(this, ElectricalControlScene.class);
		// 建立预约表
		mReserIntent = new Intent(this, ElectricalControlReser.class);
		// The radio listeners use mHost, which setupIntent assigns.
		initRadios();
		setupIntent();
		// 创建开关数据库
		mySwitchDBHelper = new SwitchDBHelper(this);
		mySceneDBHelper = new SceneDBHelper(this);

		((TextView) findViewById(R.id.textView_title))
				.setText(R.string.smartcontrl);

		Button allon = (Button) findViewById(R.id.main_ok);
		allon.setText(R.string.main_allon);
		allon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// All-on sets every switch row on and also clears the enable flag of the group's
				// scenes; all-off leaves the scenes as they are.
				mySwitchDBHelper.setAllOn(1);
				mySceneDBHelper.setAllEnable(publicValues.locgroupcode, 0);
				publicValues.mainSwitchStatus = 1;
				if (publicValues.mainmode == 0) {
					// In mode 0, the connection object is also told to set all switches on.
					publicValues.myConnect.AllSwitchOnOFF(1);
					// The first byte differs between mode 0 and the other mode, and the second
					// byte is 1 for on; the bytes pass through processSendMsg before sending.
					publicValues.mServerService
							.sendByte(publicValues
									.processSendMsg(new byte[] {
											-80,
											1 }));
				} else {
					publicValues.mClientService
							.sendByte(publicValues
									.processSendMsg(new byte[] {
											-96,
											1 }));
				}
				SendBroadcast(ElectricalControlTab.this);
			}
		});
		Button alloff = (Button) findViewById(R.id.main_cancel);
		alloff.setText(R.string.main_alloff);
		alloff.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mySwitchDBHelper.setAllOn(0);
				publicValues.mainSwitchStatus = 0;
				if (publicValues.mainmode == 0) {
					publicValues.myConnect.AllSwitchOnOFF(0);
					publicValues.mServerService
							.sendByte(publicValues
									.processSendMsg(new byte[] {
											-80,
											0 }));
				} else {
					publicValues.mClientService
							.sendByte(publicValues
									.processSendMsg(new byte[] {
											-96,
											0 }));
				}
				SendBroadcast(ElectricalControlTab.this);
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back is consumed and returns MainTab to its first tab, the same way the scene screen
		// handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MainTab.mHost.setCurrentTab(0);
			MainTab.SendBroadcast(this);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private void initRadios() {
		((RadioButton) findViewById(R.id.radio_button1))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_button2))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_button3))
				.setOnCheckedChangeListener(this);
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button switches tabs; the unchecked callback from the previous
		// button is ignored.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_button1:
				mHost.setCurrentTabByTag("list_tab");
				break;
			case R.id.radio_button2:
				mHost.setCurrentTabByTag("scene_tab");
				break;
			case R.id.radio_button3:
				mHost.setCurrentTabByTag("reser_tab");
				break;
			}
		}
	}

	/**
	 * The tags given here must match the ones in onCheckedChanged.
	 */
	private void setupIntent() {
		this.mHost = this.getTabHost();

		this.mHost.addTab(buildTabSpec("list_tab", R.string.maintab_tab1,
				R.drawable.ico_zh01, this.mListIntent));
		this.mHost.addTab(buildTabSpec("scene_tab", R.string.maintab_tab2,
				R.drawable.ico_zh01, this.mSceneIntent));
		this.mHost.addTab(buildTabSpec("reser_tab", R.string.maintab_tab3,
				R.drawable.ico_zh01, this.mReserIntent));
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return this.mHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("tag", "Ele-tab :onActivityResult");
		switch (requestCode) {
		// Code 6 is the scene editor's result. The scene screen starts the editor through this
		// parent, so the broadcast is what makes that screen reload.
		case 6:
			SendBroadcast(this);
			break;
		}
	}

	/**
	 * Static and takes any Context. The scene screen's receiver matches only on the action, not on
	 * the extra.
	 */
	public static void SendBroadcast(Context ctx) {
		Intent intent = new Intent();
		intent.setAction("cn.abel.action.broadcast");
		intent.putExtra("updata", "updata");
		ctx.sendBroadcast(intent);
	}
	@Override
	protected void onResume(){
		// Same orientation rule as the scene screen: the orientation is requested only when it
		// differs from the shared flag.
		if(publicValues.islandscape == 1){
			if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}else{
			if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}	
		super.onResume();
	}

}
