/*
 * Lists the timers of one security area, loaded from SecAreaTimeDBHelper for the secareaid passed
 * in the intent, and lets the user open, add, delete and switch them on or off. getData turns each
 * timer into a map of display strings, and MyAdapter binds those maps into rows. mData is the
 * state that getData, MyAdapter and the click listeners share. Every change path (edit result,
 * delete, checkbox toggle, broadcast) ends in updataListview, which posts a message so mHandler1
 * rebuilds mData and then notifies the adapter. Adding and deleting are refused with a toast while
 * publicValues.mainmode is 0 and the connection status is below 1.
 */
package com.pelberio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelberio.Timer.SecAreaTimer;
import com.pelberio.Timer.Timer;
import com.pelberio.Utils.publicValues;
import com.pelberio.database.SecAreaDBHelper;
import com.pelberio.database.SecAreaTimeDBHelper;
import com.pelberio.timerActivity.SecAreaTimerSettingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecAreaTimerSetting extends Activity {

	private static final int ADD_ALARM = 1;
	private static final int ADD_CLEAR = 2;
	/**
	 * Row maps built by getData and read by position in MyAdapter and the listeners; a reload must
	 * replace it before notifyDataSetChanged is called.
	 */
	private List<Map<String, Object>> mData;
	private ListView listview;
	private SecAreaTimeDBHelper myTimeDBHelper;
	private SecAreaDBHelper mySecAreaDBHelper;
	private Intent mIntent;
	private String name;
	private int secareaid;
	/**
	 * Action labels loaded in onCreate; getData stores one of them in each row, and getView
	 * compares against scene_device_item_on to pick the on or off image, so both sides must use
	 * these same strings.
	 */
	private String scene_device_item_on = "";
	private String scene_device_item_off = "";
	private String isr_maindevice = "";
	private int devidinAlarm = -1;

	/**
	 * Message 6 is the only reload path: it rebuilds mData from the database, then tells the list
	 * that its rows changed.
	 */
	private final Handler mHandler1 = new Handler() {
		// Runs on the thread that created the handler, the one constructing the activity, so a
		// reload posted from a callback runs after that callback has returned.
		public void handleMessage(Message msg) {
			Log.v("tag", "resersetting :mHandler1");

			switch (msg.what) {

			case publicValues.UPDATA_LIST:
				mData = getData();
				SystemClock.sleep(100);
				((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.set_time);

		scene_device_item_on = getResources().getText(
				R.string.scene_device_item_on).toString();
		scene_device_item_off = getResources().getText(
				R.string.scene_device_item_off).toString();
		isr_maindevice = getResources().getText(R.string.isr_maindevice)
				.toString();

		TextView mytextView = (TextView) (findViewById(R.id.settime_tip));

		myTimeDBHelper = new SecAreaTimeDBHelper(this);
		mySecAreaDBHelper = new SecAreaDBHelper(this);
		mIntent = getIntent();
		Bundle bundle = mIntent.getExtras();
		// The starting intent must carry extras with secareaid; it decides which timers getData
		// loads and is passed on to the settings screen.
		secareaid = bundle.getInt("secareaid");
		name = bundle.getString("name");

		listview = (ListView) findViewById(R.id.times);

		mData = getData();
		MyAdapter adapter = new MyAdapter(this);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row maps keep the timer id as a String, so it is parsed back to an int. Mode 1
				// is sent for an existing row's id, while addNewTimer sends mode 0 for a free id;
				// either way the return arrives in onActivityResult.
				String idString = (String) mData.get(position).get("id");
				int timerid = Integer.parseInt(idString);
				Intent intent = new Intent(SecAreaTimerSetting.this,
						SecAreaTimerSettingActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("id", timerid);
				bundle.putInt("secareaid", secareaid);
				bundle.putInt("mode", 1);
				intent.putExtras(bundle);
				startActivityForResult(intent, publicValues.REQUEST_TIMER_RETURN);
			}
		});

		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning true consumes the long press, so the plain item click does not also
				// fire and open the settings screen.
				String idString = (String) mData.get(position).get("id");
				int timerid = Integer.parseInt(idString);
				DeleteDialog(timerid);
				return true;
			}
		});

		View addAlarm = findViewById(R.id.add_alarm);
		addAlarm.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				addNewTimer();
			}
		});

		// Empties the tip text view of the set_time layout.
		mytextView.setText(null);

		// Any broadcast with this action reloads the list, so a sender elsewhere in the app can
		// make this screen refresh while it is registered.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.abel.action.broadcast1");
		registerReceiver(new MyBroadcastReciver(), intentFilter);

	}

	/**
	 * Asks for confirmation first; the connection check runs only when OK is pressed, so the
	 * dialog opens even while disconnected.
	 */
	private void DeleteDialog(int timerid) {
		String reser_del = getResources().getText(R.string.reser_del)
				.toString();
		String reser_suredel = getResources().getText(R.string.reser_suredel)
				.toString();
		String reser_ok = getResources().getText(R.string.reser_ok).toString();
		String reser_cancel = getResources().getText(R.string.reser_cancel)
				.toString();

		new AlertDialog.Builder(SecAreaTimerSetting.this).setTitle(reser_del)
				.setMessage(reser_suredel)
				.setPositiveButton(reser_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						if ((publicValues.mainmode == 0)
								&& (publicValues.myConnect.getConnectStatus() < 1)) {
							Toast.makeText(SecAreaTimerSetting.this,
									R.string.not_connected, Toast.LENGTH_SHORT)
									.show();
						} else {
							Timer myTimer;
							// The timer is fetched again from the database at confirm time rather
							// than built from the row map.
							myTimer = myTimeDBHelper.getValue(timerid);
							myTimer.Delete();
							updataListview();
						}
					}
				})
				.setNegativeButton(reser_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();

	}

	/**
	 * Every return from the timer settings screen reloads the list, whatever its resultCode, so a
	 * cancelled edit also triggers a reload.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.v("tag", "resersetting :onActivityResult");

		switch (requestCode) {

		case publicValues.REQUEST_TIMER_RETURN:
			updataListview();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds one map per timer of this area, keeping timers whose status is at most 1. Each map
	 * holds the id twice (devid and id), plus name, info, status, time, date, weekday and action.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<SecAreaTimer> timer_list = new ArrayList<SecAreaTimer>();
		SecAreaTimer myTimer;
		Map<String, Object> map;
		String tempString;
		String weekString;
		int i;

		timer_list = myTimeDBHelper.getAllInSecArea(secareaid);

		for (i = 0; i < timer_list.size(); i++) {
			map = new HashMap<String, Object>();
			myTimer = timer_list.get(i);
			if ((myTimer.getStatus() <= 1)
					&& ((myTimer.getSecAreaNumb() >= 0) || (myTimer.getSecAreaNumb() <= 100))) {
				int hour;
				int min;
				int week;
				int mon;
				int day;

				map.put("devid", "" + myTimer.getID());
				map.put("id", "" + myTimer.getID());
				map.put("name", myTimer.getName());

				// info is a space, the area's name from SecAreaDBHelper under
				// publicValues.locgroupcode, another space and the area number, for example " Hall
				// 3".
				tempString = " "+ mySecAreaDBHelper.getValue(publicValues.locgroupcode,
						myTimer.getSecAreaNumb()).getName()
						+ " "
						+ myTimer.getSecAreaNumb();
				map.put("info", tempString);

				// Any kept status other than 0 is stored as 1, which getView shows as a checked
				// box.
				if (myTimer.getStatus() == 0)
					map.put("status", 0);
				else
					map.put("status", 1);

				// Time packs the hour in the second byte and the minute in the low byte: 2590
				// (0x0A1E) gives hour 10 and minute 30, shown as 10:30.
				hour = (myTimer.getTime() / 256) % 256;
				min = myTimer.getTime() % 256;
				tempString = String.format("%02d:%02d", hour, min);
				map.put("time", tempString);

				// Date packs a zero-based month in the second byte and the day in the low byte,
				// and the month is shown plus one: 773 (0x0305) gives 04-05.
				mon = (myTimer.getDate() / 256) % 256;
				day = myTimer.getDate() % 256;
				tempString = String.format("%02d-%02d", mon + 1, day);
				map.put("date", tempString);

				weekString = "";

				week = myTimer.getWeekday();
				// A one-off timer shows its date, a repeating one its weekdays
				if ((day > 0) && (mon >= 0)) {
					map.put("weekday", tempString);
				} else {
					// Reached when day is 0. Bits 0 to 6 of week stand for Sunday to Saturday, and
					// their labels are joined with no separator: 0x22 gives the Monday label
					// followed by the Friday label, and 0 gives an empty string.
					if ((week & 0x01) > 0)
						weekString += getResources()
								.getText(R.string.alarmsetting_sun).toString();
					if ((week & 0x02) > 0)
						weekString += getResources()
								.getText(R.string.alarmsetting_mon).toString();
					if ((week & 0x04) > 0)
						weekString += getResources()
								.getText(R.string.alarmsetting_tues).toString();
					if ((week & 0x08) > 0)
						weekString += getResources()
								.getText(R.string.alarmsetting_wed).toString();
					if ((week & 0x10) > 0)
						weekString += getResources()
								.getText(R.string.alarmsetting_thur).toString();
					if ((week & 0x20) > 0)
						weekString += getResources()
								.getText(R.string.alarmsetting_fri).toString();
					if ((week & 0x40) > 0)
						weekString += getResources()
								.getText(R.string.alarmsetting_sat).toString();
					map.put("weekday", weekString);
				}

				// Action 1 shows the on label; any other value shows the off label.
				if (myTimer.getAction() == 1)
					map.put("action", scene_device_item_on);
				else
					map.put("action", scene_device_item_off);

				list.add(map);
			}

		}

		return list;
	}

	/**
	 * Holds a row's five views on the row's tag, so a recycled row skips the findViewById calls.
	 */
	public final class ViewHolder {
		public TextView action;
		public CheckBox status;
		public TextView time;
		public TextView weekday;
		public TextView name;
	}

	/**
	 * Adapter over mData; getItem and getItemId return no data, so the listeners look up rows in
	 * mData by position instead.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.mytimeslist, null);
				holder.action = (TextView) convertView
						.findViewById(R.id.alarm_tex_action);
				holder.status = (CheckBox) convertView
						.findViewById(R.id.checkBox_alarm);
				holder.time = (TextView) convertView
						.findViewById(R.id.alarm_tex_top);
				holder.weekday = (TextView) convertView
						.findViewById(R.id.alarm_tex_center);
				holder.name = (TextView) convertView
						.findViewById(R.id.alarm_tex_bottom);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A recycled row keeps its old contents, so every field below is set again on each
			// call, and the checkbox listener is replaced by one bound to this position.
			if (((Integer) mData.get(position).get("status")).intValue() == 0)
				holder.status.setChecked(false);
			else
				holder.status.setChecked(true);

			holder.time.setText((String) mData.get(position).get("time"));

			holder.weekday.setText((String) mData.get(position).get("weekday"));

			// The row's name line shows the timer id and the info string, not the stored timer
			// name.
			holder.name.setText(mData.get(position).get("id") + " "
					+ mData.get(position).get("info"));


			if (((String) mData.get(position).get("action"))
					.equals(scene_device_item_on))
				holder.action.setBackgroundResource(R.drawable.on);
			else
				holder.action.setBackgroundResource(R.drawable.off);
			final CheckBox check = holder.status;
			holder.status.setOnClickListener(new View.OnClickListener() {
				// The box's state is read after the click has toggled it. The timer is then loaded
				// from the database, enabled or disabled to match, given setChanged(0), written
				// back, and the list is reloaded.
				public void onClick(View arg0) {
					String idString = (String) mData.get(position).get("id");
					int timerid = Integer.parseInt(idString);
					SecAreaTimer myTimer = myTimeDBHelper.getValue(timerid);
					if (check.isChecked() == true) {
						myTimer.Enable(1);
					} else {
						myTimer.Enable(0);
					}

					myTimer.setChanged(0);
					myTimeDBHelper.update(myTimer.getID(), myTimer);
					updataListview();
				}
			});

			return convertView;
		}

	}

	/**
	 * Unlike deletion, the connection check here runs before any screen opens.
	 */
	public void addNewTimer() {
		int i;
		int timerid;
		Intent intent;

		if ((publicValues.mainmode == 0)
				&& (publicValues.myConnect.getConnectStatus() < 1)) {
			Toast.makeText(SecAreaTimerSetting.this,
					R.string.not_connected,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Find the first free timer id
		for (i = 0; myTimeDBHelper.getValue(i) != null; i++) {
		}
		// Ids are probed from 0 upward, so gaps are reused: with 0, 1 and 3 taken, id 2 is chosen.
		// Reaching 100 means ids 0 to 99 are all taken, so nothing opens.
		if (i >= 100) {
			Toast.makeText(
					SecAreaTimerSetting.this,
					getResources().getText(R.string.timer_full)
							.toString(), Toast.LENGTH_SHORT).show();
			return;
		}
		timerid = i;
		intent = new Intent(SecAreaTimerSetting.this,
				SecAreaTimerSettingActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("id", timerid);
		bundle.putInt("secareaid", secareaid);
		bundle.putInt("mode", 0);
		intent.putExtras(bundle);
		startActivityForResult(intent, publicValues.REQUEST_TIMER_RETURN);
	}

	/**
	 * Posts instead of reloading directly, so dialog, checkbox and receiver callbacks return first
	 * and the rebuild runs later on mHandler1's thread.
	 */
	private void updataListview() {
		Message message = new Message();
		message.what = publicValues.UPDATA_LIST;
		mHandler1.sendMessage(message);
	}

	/**
	 * Forces landscape or portrait from publicValues.islandscape each time the screen resumes,
	 * making the request only when it differs from the current one.
	 */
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

	/**
	 * Registered in onCreate for the cn.abel.action.broadcast1 action; each matching broadcast
	 * posts one reload.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("cn.abel.action.broadcast1"))
			{
				updataListview();
			}
		}
	}

}
