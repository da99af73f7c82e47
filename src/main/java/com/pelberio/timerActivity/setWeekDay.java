package com.pelberio.timerActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.pelberio.R;
import com.pelberio.Utils.publicValues;

/**
 * 星期选择：weekday为位掩码，bit0 星期日 … bit6 星期六。
 * 确定返回RESULT_OK及int "weekday"，取消返回RESULT_CANCELED。
 */
public class setWeekDay extends Activity {
	// 列表第i行对应第i位
	private static final int[] DAYS = { R.string.alarmsetting_sun, R.string.alarmsetting_mon,
			R.string.alarmsetting_tues, R.string.alarmsetting_wed, R.string.alarmsetting_thur,
			R.string.alarmsetting_fri, R.string.alarmsetting_sat };
	private ListView listview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_weekday);
		setResult(RESULT_CANCELED);

		Bundle bundle = getIntent().getExtras();
		int weekday = (bundle == null) ? 0 : bundle.getInt("weekday");

		String[] names = new String[DAYS.length];
		for (int i = 0; i < DAYS.length; i++) {
			names[i] = getResources().getText(DAYS[i]).toString();
		}
		listview = (ListView) findViewById(R.id.weeks);
		listview.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, names));
		listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		for (int i = 0; i < DAYS.length; i++) {
			listview.setItemChecked(i, (weekday & (1 << i)) > 0);
		}

		Button btnok = (Button) findViewById(R.id.weekok);
		Button btncancel = (Button) findViewById(R.id.weekcancel);
		btnok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int week = 0;
				for (int i = 0; i < DAYS.length; i++) {
					if (listview.isItemChecked(i))
						week |= 1 << i;
				}
				Intent intent = new Intent();
				Bundle result = new Bundle();
				result.putInt("weekday", week);
				intent.putExtras(result);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		btncancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		if (publicValues.islandscape == 1) {
			if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}
}
