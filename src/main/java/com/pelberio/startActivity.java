/*
 * Shows a start screen for two seconds, then opens MainTab and closes itself. onCreate restores
 * the main mode and the orientation flag from the "data" preferences into publicValues. It also
 * starts a background thread that sleeps and then posts message 1 to mHandler on the main thread.
 * The handler turns the checkbox state into the main mode, stores it and launches the next screen.
 */
package com.pelberio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.CheckBox;

import com.pelberio.Utils.publicValues;

public class startActivity extends Activity {

	CheckBox checkBox1;
	private AutoPairThread mAutoPairThread;
	private static SharedPreferences sharedata;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题栏 放到setContentView之前
    	
		setContentView(R.layout.start);
		mAutoPairThread = new AutoPairThread();
		mAutoPairThread.start();
		checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
		
		sharedata = getSharedPreferences("data", 0);
		// A stored mainmode of 0, or no stored value, ticks the checkbox; any other value leaves
		// the box as the layout set it.
		publicValues.mainmode = sharedata.getInt("mainmode", 0);
		publicValues.islandscape = sharedata.getInt("islandscape", 0);
		if (publicValues.mainmode == 0) {
			checkBox1.setChecked(true);
		}
	}

	protected void onResume()
	{
	    if(publicValues.islandscape == 1)
	    {
	    	if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
	            {
	                  //LANDSCAPE 横屏 
	                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	            }
	    }
	    else
	    {
	    	if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
	            {
	                 //PORTRAIT 竖屏
	                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	            }
	    }
	    
	  super.onResume();
	}

	// Left (Back) or recreated: this screen's timer opens nothing
	protected void onDestroy() {
		// An interrupt during the sleep sends the thread to its catch block, which skips the
		// message, and removeMessages drops a message that was already posted.
		mAutoPairThread.interrupt();
		mHandler.removeMessages(1);
		super.onDestroy();
	}
	
	public class AutoPairThread extends Thread {

		public void run() {
			try {
				Thread.sleep(2000);
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	// handler 处理函数
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent;
			switch (msg.what) {
			case 1:
				intent = new Intent(startActivity.this, MainTab.class);
				// Ticked means mainmode 0 and unticked means 1; commit writes the value
				// synchronously before MainTab starts, so the next launch restores the same
				// choice.
				if (checkBox1.isChecked()) {
					publicValues.mainmode = 0;
				} else {
					publicValues.mainmode = 1;
				}
				SharedPreferences.Editor sharedata = getSharedPreferences("data", 0).edit();
				sharedata.putInt("mainmode", publicValues.mainmode);
				sharedata.commit();
				startActivity(intent);
				finish();
				break;
			}
		}
	};

}
