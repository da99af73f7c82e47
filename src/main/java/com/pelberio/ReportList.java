package com.pelberio;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.pelberio.Utils.publicValues;
import com.pelberio.database.RecodedbHelper;

/**
 * 报警事件记录列表
 */
public class ReportList extends Activity {
	private RecodedbHelper recode_db;
	private ListView listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.report_list);
		recode_db = new RecodedbHelper(this);
		listview = (ListView) findViewById(R.id.reportlist);
		SimpleAdapter adapter = new SimpleAdapter(this, recode_db.getAll(),
				R.layout.report_item,
				new String[] { "id", "time", "level", "devicename" },
				new int[] { R.id.report_id, R.id.report_time, R.id.report_level, R.id.report_devicename });
		listview.setAdapter(adapter);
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
