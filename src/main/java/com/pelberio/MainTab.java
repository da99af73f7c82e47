/*
 * Hosts four activities as tabs of one screen and pairs each tab with a radio button. onCreate
 * builds the launch intents, hooks up the radio buttons, adds the tabs to the shared TabHost and
 * registers a broadcast receiver. Checking a radio button switches to its tab by tag. Any caller
 * of SendBroadcast makes the receiver check the radio button that matches the current tab index.
 * On every resume the screen orientation is forced from a shared flag.
 */
package com.pelberio;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.pelberio.Utils.publicValues;

public class MainTab extends TabActivity implements CompoundButton.OnCheckedChangeListener{

	/**
	 * Static so the nested receiver and other classes can reach it; it stays null until
	 * setupIntent assigns it in onCreate.
	 */
	public static TabHost mHost;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_tab);
		// These intents must exist before setupIntent, because buildTabSpec stores each one as the
		// content of its tab.
		mHomeIntent = new Intent(this, PelbeRioIIActivity.class);
		mElectricalControlIntent = new Intent(this, ElectricalControlTab.class);
		mHomeSecurityIntent = new Intent(this, HomeSecurityTab.class);
		mMoreIntent = new Intent(this, MoreActivity.class);

		initRadios();
	
		// Assigns mHost, which both onCheckedChanged and the receiver dereference.
		setupIntent();
		IntentFilter myIntentFilter = new IntentFilter();
		// Must match the action set in SendBroadcast, or the receiver never fires.
		myIntentFilter.addAction("cn.abel.action.broadcast3");
		//注册 自定义 广播接受者
		MainTab.this.registerReceiver(new MyBroadcastReciver(), myIntentFilter);
		
	}
	/**
	 * Other screens call this after changing the tab so the radio buttons follow. The extra it
	 * adds is not read by the receiver shown.
	 */
	public static void SendBroadcast(Context ctx){
		Intent intent = new Intent();
		intent.setAction("cn.abel.action.broadcast3");
		intent.putExtra("updata", "updata");
		//发送 广播
		ctx.sendBroadcast(intent);	
	}

	private Intent mHomeIntent;
	private Intent mMoreIntent;
	private Intent mElectricalControlIntent;
	private Intent mHomeSecurityIntent;


	private void initRadios() {
		((RadioButton) findViewById(R.id.radio_button_m1))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_button_m2))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_button_m3))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_button_m4))
				.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Calls with isChecked false are ignored, so a tab switch is driven only by the button
		// that became checked.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_button_m1:
				mHost.setCurrentTabByTag("home_tab");
				break;
			case R.id.radio_button_m2:
				// The tag must match the one registered in setupIntent exactly as spelled.
				mHost.setCurrentTabByTag("swtich_tab");
				break;	
			case R.id.radio_button_m3:
				mHost.setCurrentTabByTag("sensor_tab");
				break;
			case R.id.radio_button_m4:
				mHost.setCurrentTabByTag("more_tab");
				break;
			}
		}
	}

	private void setupIntent() {
		mHost = getTabHost();

		// The order of these four tabs fixes their indices 0 to 3, which setRadioButton maps back
		// to buttons m1 to m4.
		mHost.addTab(buildTabSpec("home_tab",
				R.string.main_home, R.drawable.add, mHomeIntent));
		mHost.addTab(buildTabSpec("swtich_tab",
				R.string.main_swicth, R.drawable.add, mElectricalControlIntent));
		mHost.addTab(buildTabSpec("sensor_tab",
				R.string.main_sensor, R.drawable.add, mHomeSecurityIntent));		
		mHost.addTab(buildTabSpec("more_tab",
				R.string.main_more, R.drawable.add, mMoreIntent));
		
	}

	@SuppressWarnings("deprecation")
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		// The label comes from a string resource, and the icon is a drawable resource. The
		// intent's activity is shown as the tab content.
		return mHost.newTabSpec(tag).setIndicator(getString(resLabel),
				getResources().getDrawable(resIcon)).setContent(content);
	}
	
	//获得广播的类
	private class MyBroadcastReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if(action.equals("cn.abel.action.broadcast3")){

				// If the current tab is 2, radio_button_m3 is checked. Its listener then reselects
				// "sensor_tab", which is already current.
				setRadioButton(MainTab.mHost.getCurrentTab());
			}

		}
	}
	public void setRadioButton(int i){
		// An index outside 0 to 3 leaves every button unchanged.
		if(i == 0)
			((RadioButton) findViewById(R.id.radio_button_m1))
			.setChecked(true);
		else if(i == 1)
			((RadioButton) findViewById(R.id.radio_button_m2))
			.setChecked(true);
		else if(i == 2)
			((RadioButton) findViewById(R.id.radio_button_m3))
			.setChecked(true);
		else if(i == 3)
			((RadioButton) findViewById(R.id.radio_button_m4))
			.setChecked(true);		
	}

	private static Handler mHandler1 = new Handler() {
		public void handleMessage(Message msg) {

			// Every message reaches the default branch and is ignored.
			switch (msg.what) {

			default:
				break;
			}
		}
	};
	

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	 // The result is only logged and otherwise dropped.
    	 Log.v("tag","Main-tab :onActivityResult");
	}
	
	@Override
	public void onAttachedToWindow() {
		// Android 4.0 and later refuse a window type changed after the window is added
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			this.getWindow().setType(
					WindowManager.LayoutParams.TYPE_KEYGUARD);
	    super.onAttachedToWindow();
	}
	
	@Override
	protected void onResume() {
		// A value of 1 means landscape and any other value means portrait. The orientation is
		// requested only when it differs from the current request.
		if(publicValues.islandscape == 1){
			if(this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);	
				
			}
			}
			else{
				if(this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
				}


		}
		super.onResume();
	}


}
