/*
 * Lists the timers stored for the device given by devid in the launching intent, and lets the user
 * add, edit, enable, disable or delete them. getData reads the timers from TimeDBHelper and turns
 * each into a map of display strings in mData, which MyAdapter binds to rows. Edits open
 * TimerSettingActivity for a result. A returned result, a checkbox toggle, a delete or the
 * "cn.abel.action.broadcast" broadcast each call updataListview, which posts a message so
 * mHandler1 rebuilds mData and redraws the list. Adding and deleting are refused with a toast when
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

import com.pelberio.Timer.SwitchTimer;
import com.pelberio.Utils.publicValues;
import com.pelberio.database.SwitchDBHelper;
import com.pelberio.database.TimeDBHelper;
import com.pelberio.timerActivity.TimerSettingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ElectricalListTimerSetting extends Activity {
	/**
	 * One map per shown timer, replaced as a whole by getData. Row positions index this list, so a
	 * position is not a timer id; the id is read from the "id" entry.
	 */
	private List<Map<String, Object>> mData;
	private ListView listview;
	private TimeDBHelper myTimeDBHelper;
	private SwitchDBHelper mySwitchDBHelper;
	private int devid = 0;
	private Intent mIntent;
	/**
	 * These labels are loaded once. getView compares each row's "action" value against
	 * scene_device_item_on, so getData must store exactly these strings.
	 */
	private String scene_device_item_on;
	private String scene_device_item_off;
	private String isr_maindevice;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_time);
		this.scene_device_item_on = getResources().getText(
				R.string.scene_device_item_on).toString();
		this.scene_device_item_off = getResources().getText(
				R.string.scene_device_item_off).toString();
		this.isr_maindevice = getResources().getText(R.string.isr_maindevice)
				.toString();
		TextView mytextView = (TextView) this.findViewById(R.id.settime_tip);
		myTimeDBHelper = new TimeDBHelper(this);
		mySwitchDBHelper =new SwitchDBHelper(this);
		mIntent = this.getIntent();// 获取已有的intent对象
		devid = mIntent.getExtras().getInt("devid");// 获取Bundle里面的设备ID

		listview = (ListView) findViewById(R.id.times);
		// mData must be filled before the adapter is attached, because getCount reads
		// mData.size().
		mData = getData();
		MyAdapter adapter = new MyAdapter(this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				String id = (String) mData.get(position).get("id");
				final int timerId = Integer.parseInt(id);
				Intent intent = new Intent(ElectricalListTimerSetting.this,
						TimerSettingActivity.class);
				Bundle bundle = new Bundle();
				// mode 1 is sent with the id of a row that already exists, while addNewTimer sends
				// mode 0 with a free id and devid.
				bundle.putInt("mode", 1);
				bundle.putInt("id", timerId);
				bundle.putInt("row", position);
				bundle.putInt("reserid", 255);
				intent.putExtras(bundle);
				startActivityForResult(intent, publicValues.REQUEST_TIMER_RETURN);
			}
		});

		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				String _id = (String) mData.get(position).get("id");// 点中了现在的这一行
				final int timerId = Integer.parseInt(_id); // 取得数据库中的ID
				DeleteDialog(timerId);
				// Returning true consumes the long press, so the normal item click does not also
				// open the editor.
				return true;
			}
		});
		View addAlarm = findViewById(R.id.add_alarm); // 添加定时器
		addAlarm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addNewTimer(devid);
			}
		});
		mytextView.setText(null);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.abel.action.broadcast");
		MyBroadcastReciver myReceiver = new MyBroadcastReciver();
		// The receiver makes a timer change announced elsewhere by this broadcast refresh the
		// list.
		registerReceiver(myReceiver, intentFilter);
	}

	/**
	 * Asks for confirmation, then deletes the timer with database id timerId, not a row position.
	 */
	private void DeleteDialog(final int timerId) {
		String reser_del = getResources().getText(R.string.reser_del)
				.toString();
		String reser_suredel = getResources().getText(R.string.reser_suredel)
				.toString();
		String reser_ok = getResources().getText(R.string.reser_ok).toString();
		String reser_cancel = getResources().getText(R.string.reser_cancel)
				.toString();
		new AlertDialog.Builder(this).setTitle(reser_del)
				.setMessage(reser_suredel)
				.setPositiveButton(reser_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Deletion needs a live connection only when mainmode is 0. In other modes
						// it goes ahead unconditionally.
						if ((publicValues.mainmode == 0)
								&& (publicValues.myConnect.getConnectStatus() < 1)) {
							Toast.makeText(ElectricalListTimerSetting.this, R.string.not_connected,
									Toast.LENGTH_SHORT).show();
						} else {
							SwitchTimer myTimer = myTimeDBHelper.getValue(timerId);
							myTimer.Delete();// 删除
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
	 * Only REQUEST_TIMER_RETURN triggers a reload, whatever resultCode is, so a cancelled edit
	 * also reloads from the database.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("tag", "resersetting :onActivityResult");
		switch (requestCode) {// 返回码
		case publicValues.REQUEST_TIMER_RETURN:
			updataListview();
			break;
		default:
		}
	}

	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<SwitchTimer> timer_list = myTimeDBHelper.getAllInDevice(devid);
		for (int i = 0; i < timer_list.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			SwitchTimer myTimer = timer_list.get(i);
			// Timers with status above 1 are left out of the list entirely.
			if ((myTimer.getStatus() <= 1)
					&& ((myTimer.getReserNumb() >= 0)
							|| (myTimer.getReserNumb() <= 100))) {
				map.put("Devid", myTimer.getID() + "");
				map.put("id", myTimer.getID() + "");
				map.put("name", myTimer.getName());
				map.put("deviceid", myTimer.getDeviceid());
				String info;
				// Device id 0 is shown as the main-device label followed by 0. Any other id takes
				// its name from SwitchDBHelper under publicValues.locgroupcode.
				if (myTimer.getDeviceid() == 0) {
					info=" "+isr_maindevice+" "+0;
				} else {
					info=" "+ mySwitchDBHelper.getValue(publicValues.locgroupcode, myTimer.getDeviceid()).getName()+" "+(myTimer.getDeviceid());
				}
				map.put("info",info);
				
				// Status is reduced to 0 or 1 for the checkbox. Any other passing value, 1 or
				// negative, becomes 1.
				if (myTimer.getStatus() == 0) {
					map.put("status", 0);
				} else {
					map.put("status", 1);
				}
				// Time packs the hour in the second byte and the minute in the low byte. For
				// example, 3614 gives 3614/256 = 14 and 3614%256 = 30, shown as "14:30".
				int hour = (myTimer.getTime() / (256)) % 256;
				int min = myTimer.getTime() % 256;

				String tempString = String.format("%02d:%02d", hour, min);
				map.put("time", tempString);

				// Date packs the month, zero-based, in the second byte and the day in the low
				// byte. For example, 527 gives mon 2 and day 15, shown as "03-15".
				int mon = (myTimer.getDate() / (256)) % 256;
				int day = (myTimer.getDate()) % 256;
				tempString = String.format("%02d-%02d", mon + 1, day);
				map.put("date", tempString);

				int week = myTimer.getWeekday();

				String weekString = "";
				// With no valid day, the timer is treated as weekly. Bit 0x01 is Sunday through
				// 0x40 for Saturday, and names are joined without a separator, so 0x22 yields
				// Monday then Friday. Otherwise the date string fills the weekday column.
				if ((day <= 0) || (mon < 0)) {
					if ((week & 0x01) > 0) {
						weekString = weekString
								+ getResources().getText(
										R.string.alarmsetting_sun).toString(); // 取到字符串
					}

					if ((week & 0x02) > 0) {
						weekString = weekString
								+ getResources().getText(
										R.string.alarmsetting_mon).toString();
					}

					if ((week & 0x04) > 0) {
						weekString = weekString
								+ getResources().getText(
										R.string.alarmsetting_tues).toString();
					}

					if ((week & 0x08) > 0) {
						weekString = weekString
								+ getResources().getText(
										R.string.alarmsetting_wed).toString();
					}

					if ((week & 0x10) > 0) {
						weekString = weekString
								+ getResources().getText(
										R.string.alarmsetting_thur).toString();
					}

					if ((week & 0x20) > 0) {
						weekString = weekString
								+ getResources().getText(
										R.string.alarmsetting_fri).toString();
					}

					if ((week & 0x40) > 0) {
						weekString = weekString
								+ getResources().getText(
										R.string.alarmsetting_sat).toString();
					}

					map.put("weekday", weekString);
				} else {
					map.put("weekday", tempString);
				}

				if (myTimer.getAction() == 1) {
					map.put("action", scene_device_item_on);
				} else {
					map.put("action", scene_device_item_off);
				}

				list.add(map);

			}
		}
		return list;
	}

	/**
	 * Finds the lowest id for which getValue returns null, looked up by id alone. For example,
	 * with ids 0, 1 and 3 taken, it picks 2. A result of 100 or more reports the timer store as
	 * full.
	 */
	public void addNewTimer(int devid) {

		if ((publicValues.mainmode == 0)
				&& (publicValues.myConnect.getConnectStatus() < 1)) {
			Toast.makeText(ElectricalListTimerSetting.this, R.string.not_connected,
					Toast.LENGTH_SHORT).show();
		} else {
			int id = 0;
			while (myTimeDBHelper.getValue(id) != null) {
				id++;
			}

			if (id >= 100) {
				Toast.makeText(this,
						getResources().getText(R.string.timer_full).toString(),
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(ElectricalListTimerSetting.this,
						TimerSettingActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("mode", 0);
				bundle.putInt("id", id);
				bundle.putInt("row", 0);
				bundle.putInt("devid", devid);
				bundle.putInt("reserid", 255);
				intent.putExtras(bundle);
				startActivityForResult(intent, publicValues.REQUEST_TIMER_RETURN);
			}
		}
	}

	/**
	 * Reads the activity's mData directly, so a replacement made by mHandler1 appears once the
	 * list view is invalidated.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int arg0) {

			return null;
		}

		public long getItemId(int arg0) {

			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
			// a row is first inflated.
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

			// Status is stored as an Integer by getData, so this cast and unboxing depend on that.
			if ((Integer) mData.get(position).get("status") == 0) {
				holder.status.setChecked(false);
			} else {
				holder.status.setChecked(true);
			}

			holder.time.setText((String) mData.get(position).get("time"));
			holder.weekday.setText((String) mData.get(position).get("weekday"));
			holder.name.setText((String) mData.get(position).get("id") + " "
					+ (String) mData.get(position).get("info"));

			String action = (String) mData.get(position).get("action");

			// The icon is chosen by comparing the stored label, not a numeric action.
			if (action.equals(scene_device_item_on)) {
				holder.action.setBackgroundResource(R.drawable.on);
			} else {
				holder.action.setBackgroundResource(R.drawable.off);
			}
			final int index = position;
			final CheckBox check = holder.status;
			// The listener is reattached on every bind, so a recycled checkbox acts on its current
			// row rather than the one it was created for.
			holder.status.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					String id = (String) mData.get(index).get("id");
					int timerId = Integer.parseInt(id);
					SwitchTimer myTimer = myTimeDBHelper.getValue(timerId);

					// The CheckBox has already toggled when onClick runs, so isChecked gives the
					// new state the user chose.
					if (check.isChecked()) {
						myTimer.Enable(1);
					} else {
						myTimer.Enable(0);
					}

					// The changed flag is reset to 0 before the timer is written back under its
					// own id.
					myTimer.setChanged(0);
					myTimeDBHelper.update(myTimer.getID(), myTimer);
					updataListview();
				}
			});

			return convertView;
		}
	}

	/**
	 * Caches the five child views of one row, stored as the row's tag.
	 */
	public final class ViewHolder {
		public TextView time;
		public CheckBox status;
		public TextView name;
		public TextView weekday;
		public TextView action;
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("cn.abel.action.broadcast")) {
				updataListview();
			}
		}
	}

	/**
	 * The refresh is queued rather than run inline, so it happens when mHandler1's thread
	 * processes the message.
	 */
	private void updataListview() {
		Message message = new Message();
		message.what = publicValues.UPDATA_LIST;
		mHandler1.sendMessage(message);
	}

	/**
	 * Created without a Looper, so it uses the thread that constructs the activity, which is
	 * Android's main thread. getData and the list view are therefore touched there.
	 */
	private final Handler mHandler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.v("tag", "resersetting :mHandler1");
			switch (msg.what) {
			case publicValues.UPDATA_LIST:
				// Replacing mData and then invalidating the views makes getCount and getView read
				// the new rows.
				mData = getData();
				SystemClock.sleep(100);
				listview.invalidateViews();
				break;
			default:
				break;

			}
		}
	};

	/**
	 * Applies the app-wide orientation choice on each resume, and requests a change only when the
	 * current request differs.
	 */
	protected void onResume() {
		if (publicValues.islandscape == 1) {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		super.onResume();
	}
}
