/*
 * Shows the security areas of the current group (publicValues.locgroupcode) as a grid and lets the
 * user arm, disarm, add, configure and delete them. getData reads the areas from SecAreaDBHelper
 * into mData. On the first load of an empty group it seeds four default areas, and when
 * publicValues.mainmode is 0 it appends an "add" cell with id "-2". MyAdapter draws mData
 * directly. Clicks toggle or create areas, and long clicks open a menu for the settings or timer
 * activities or the sensor and delete dialogs. Changes, and broadcasts with the registered action,
 * go through updataListview, which reloads mData and posts a message so mHandler refreshes the
 * grid.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelberio.Utils.publicValues;
import com.pelberio.database.SecAreaDBHelper;
import com.pelberio.database.SensorDBHelper;
import com.pelberio.group.SecArea;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs inside a tab host: dialogs are built on getParent(), the settings activity is started from
 * it, and the back key switches MainTab instead of finishing.
 */
public class HomeSecurityAreas extends Activity {

	private static final String TAG = "HomeSecurityAreas";
	/**
	 * The only message code mHandler acts on; any other what value is ignored.
	 */
	private final int UPDATA_GRIDVIEW = 0;
	/**
	 * Localized texts cached in onCreate for the dialogs; the long-click listener and showDevice
	 * read their own copies from resources instead.
	 */
	private String sec_addfail, sec_sucess, sec_1, sec_2, sec_3, sec_4,
			sec_menu, sec_cancel, sec_ok, sec_changename, sec_set, sec_del,
			sec_sureexit, sec_exit, sec_suredel;
	private List<String> itemList;
	private MyAdapter adapter;
	private GridView gridView;
	private SecAreaDBHelper mySecAreaDBHelper;
	private SensorDBHelper mySensorDBHelper;
	/**
	 * One map per grid cell with string values under keys such as id, name, type and status.
	 * Listeners index it with the grid position, so it must stay in the order the adapter shows.
	 */
	private List<Map<String, Object>> mData;
	private RadioButton myRadioButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView, or Android throws when the feature is requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_gridview);

		// These must be loaded before getData(0) below, which names the seeded default areas with
		// sec_1 to sec_4.
		sec_addfail = getResources().getText(R.string.sec_addfail).toString();
		sec_sucess = getResources().getText(R.string.sec_sucess).toString();
		sec_1 = getResources().getText(R.string.sec_1).toString();
		sec_2 = getResources().getText(R.string.sec_2).toString();
		sec_3 = getResources().getText(R.string.sec_3).toString();
		sec_4 = getResources().getText(R.string.sec_4).toString();
		sec_set = getResources().getText(R.string.reser_set).toString();
		sec_changename = getResources().getText(R.string.reser_changename)
				.toString();
		sec_del = getResources().getText(R.string.reser_del).toString();
		sec_menu = getResources().getText(R.string.reser_menu).toString();
		sec_suredel = getResources().getText(R.string.reser_suredel).toString();
		sec_ok = getResources().getText(R.string.ok).toString();
		sec_cancel = getResources().getText(R.string.cancel).toString();

		mySecAreaDBHelper = new SecAreaDBHelper(this);
		mySensorDBHelper = new SensorDBHelper(this, null);
		gridView = (GridView) findViewById(R.id.gridview_dev);
		gridView.setVisibility(View.VISIBLE);
		// Mode 0 permits seeding the default areas if the group has none; later reloads use mode
		// 1.
		mData = getData(0);
		adapter = new MyAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new ItemClickListener());
		gridView.setOnItemLongClickListener(new ItemLongClickListener());

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.abel.action.broadcast1");
		// Each broadcast with this action reloads the grid through updataListview.
		registerReceiver(new MyBroadcastReciver(), intentFilter);
	}

	/**
	 * Child views of one grid cell, kept as the cell view's tag so a recycled view skips
	 * findViewById.
	 */
	public final class ViewHolder {
		public ImageView img;
		public TextView title;
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0,// The AdapterView where
				// the click happened
				View arg1,// The view within the AdapterView that was clicked
				int arg2,// The position of the view in the adapter
				long arg3// The row id of the item that was clicked
		) {
			// 将选定的defence改变，如果是正在设防的就撤销，如果没有设防就设防
			String areanumbString = (String) mData.get(arg2).get("id");
			// Ids are stored as strings in mData; "-2" marks the add cell that getData appends.
			int areanum = Integer.parseInt(areanumbString);

			// The add cell creates a new area of type 10 in the current group and opens its
			// settings in mode 0 with the id that addnew returns.
			if (areanum == -2) {
				SecArea mySecArea = new SecArea();
				mySecArea.setGroupnumb(publicValues.locgroupcode);
				mySecArea.setName(getResources().getString(R.string.sec_new));
				mySecArea.setType(10);
				int id = mySecAreaDBHelper.addnew(mySecArea);
				// An id of 50 or more counts as a failed add and only shows a toast; e.g. 50 shows
				// secarea_addfail, while 49 opens the settings.
				if (id >= 50) {
					Toast.makeText(
							HomeSecurityAreas.this,
							getResources().getText(R.string.secarea_addfail)
									.toString(), Toast.LENGTH_SHORT).show();
				} else {
					SecAreaSetting(id, 0);
				}
			} else {
				SecArea mySecArea = mySecAreaDBHelper.getValue(
						publicValues.locgroupcode, areanum);
				// Status 0 means disarmed and calls PutOn; any other status calls PutOff.
				if (mySecArea.getStatus() == 0) {
					mySecArea.PutOn();
				} else {
					mySecArea.PutOff();
				}

				mData = getData(1);
				updataListview(UPDATA_GRIDVIEW);
				// Broadcasts through HomeSecurityTab after the grid refresh has been posted.
				HomeSecurityTab.SendBroadcast(HomeSecurityAreas.this);
			}
		}
	}

	class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
			// position indexes mData, while id is the stored area id. Settings and timer take the
			// position; sensors and delete take the id.
			final int position = arg2;
			String idString = (String) mData.get(position).get("id");
			final int id = Integer.parseInt(idString);
			String sec_set = getResources().getString(R.string.reser_set);
			String secarea_sensor = getResources().getString(
					R.string.secarea_sensor);
			String sec_del = getResources().getString(R.string.reser_del);
			String sec_menu = getResources().getString(R.string.reser_menu);
			String sec_timer = getResources().getString(R.string.reser_timer);
			// The placeholder labels are all overwritten with localized strings; index order 0 to
			// 3 must match the cases in onClick.
			String[] choices = new String[] { "设置", "探头", "定时", "删除" };
			choices[0] = sec_set;
			choices[1] = secarea_sensor;
			choices[2] = sec_timer;
			choices[3] = sec_del;
			AlertDialog dialog = new AlertDialog.Builder(getParent())
					.setIcon(android.R.drawable.btn_star).setTitle(sec_menu)
					.setItems(choices, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								SecAreaSetting(position, 1);
								break;
							case 1:
								// Reads the area's stored sensor list, parses it into ids and lets
								// showDevice preselect those sensors.
								String devlist = mySecAreaDBHelper.getValue(
										publicValues.locgroupcode, id)
										.getDeviceid();
								List<Integer> idInArea = publicValues
										.GetListFromString(devlist);
								showDevice(id, idInArea);
								break;
							case 2:
								SetSecAreaTimer(position);
								break;
							case 3:
								// Delete is acted on only when mainmode is 0, the same mode in
								// which getData adds the add cell; otherwise choosing it does
								// nothing.
								if (publicValues.mainmode == 0) {
									DeleteDialog(id);
								}
							}
						}
					}).create();
			dialog.show();
			// Returning true consumes the long press, so no item click follows it.
			return true;
		}
	}

	/**
	 * In mode 0 myposition is a new area id and the name is the localized prefix plus that id,
	 * e.g. id 5 gives the prefix followed by "5", with type 6 (the spinner's last entry, group_new). In mode 1 it is a grid position,
	 * and name, id and type are read from mData.
	 */
	public void SecAreaSetting(int myposition, int mode) {
		Intent intent = new Intent(HomeSecurityAreas.this, SecAreaSetting.class);
		Bundle bundle = new Bundle();
		bundle.putInt("mode", mode);
		if (mode == 0) {
			bundle.putString("name",
					getResources().getString(R.string.secarea_new) + myposition);
			bundle.putInt("id", myposition);
			bundle.putInt("type", 6);
		} else {
			// Mode 1 reads from the cell at myposition, so the caller must pass a grid position,
			// not an area id.
			String name = (String) mData.get(myposition).get("name");
			String idstring = (String) mData.get(myposition).get("id");
			final int id = Integer.parseInt(idstring);
			String typestring = (String) mData.get(myposition).get("type");
			final int type = Integer.parseInt(typestring);
			bundle.putString("name", name);
			bundle.putInt("id", id);
			bundle.putInt("type", type);
		}
		intent.putExtras(bundle);
		// Started from the parent activity, so the result for request code 6 is delivered to the
		// parent rather than to this activity.
		getParent().startActivityForResult(intent, 6);
	}

	/**
	 * Opens the timer settings for the area at grid position myposition, passing its name and
	 * stored id.
	 */
	public void SetSecAreaTimer(int myposition) {

		String name = (String) mData.get(myposition).get("name");
		String id = (String) mData.get(myposition).get("id");
		int secareaid = Integer.parseInt(id);
		Intent intent = new Intent(HomeSecurityAreas.this,
				SecAreaTimerSetting.class);
		Bundle bundle = new Bundle();
		bundle.putString("name", name);
		bundle.putInt("secareaid", secareaid);
		intent.putExtras(bundle);
		// Started from this activity itself, so any result returns to this activity's
		// onActivityResult.
		this.startActivityForResult(intent, 6);
	}

	/**
	 * 为gridview准备内容；mode为0且没有防区时先创建四个默认防区
	 * 
	 * @return
	 */
	private List<Map<String, Object>> getData(int mode) {
		// Reads every area of the current group as maps with string values.
		List<Map<String, Object>> list = mySecAreaDBHelper
				.getAllInGroup(publicValues.locgroupcode);
		// Seeding happens only in mode 0 and only for an empty group. The four defaults get types
		// 0 to 3, and the list is read again so their stored ids appear.
		if (mode == 0 && list.size() < 1) {
			// Placeholders, each replaced by the localized sec_1 to sec_4 below.
			String[] nameArray = new String[] { "防区一", "防区二", "防区三", "防区四" };
			nameArray[0] = sec_1;
			nameArray[1] = sec_2;
			nameArray[2] = sec_3;
			nameArray[3] = sec_4;
			for (int i = 0; i < 4; i++) {
				SecArea area = new SecArea();
				area.setName(nameArray[i]);
				area.setGroupnumb(publicValues.locgroupcode);
				area.setType(i);
				mySecAreaDBHelper.addnew(area);
			}
			list = mySecAreaDBHelper.getAllInGroup(publicValues.locgroupcode);
		}
		// The add cell goes last, after the stored areas. Type "-2" makes MyAdapter show the add
		// image, and id "-2" is what ItemClickListener checks.
		if (publicValues.mainmode == 0) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", "-2");
			map.put("name", getResources().getString(R.string.main_new));
			map.put("devicecount", "0");
			map.put("deviceid", "");
			map.put("wiredevicecount", "0");
			map.put("wiredeviceid", "");
			map.put("status", "1");
			map.put("type", "-2");
			map.put("isfound", "1");
			list.add(map);
		}

		return list;
	}

	/**
	 * areaid is the stored area id, not a grid position.
	 */
	private void DeleteDialog(final int areaid) {
		new AlertDialog.Builder(getParent())
				.setTitle(sec_del)
				.setMessage(sec_suredel)
				.setPositiveButton(sec_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Loads the area by its stored id, deletes it through SecArea.Delete, then
						// reloads the grid.
						SecArea mySecArea = mySecAreaDBHelper.getValue(
								publicValues.locgroupcode, areaid);
						mySecArea.Delete();
						updataListview(UPDATA_GRIDVIEW);
					}
				})
				.setNegativeButton(sec_cancel,
						new DialogInterface.OnClickListener() {
							// Cancel only dismisses the dialog.
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back switches the host MainTab to tab 0, broadcasts through MainTab and consumes the
		// key; other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MainTab.mHost.setCurrentTab(0);
			MainTab.SendBroadcast(HomeSecurityAreas.this);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 得到intent传回的信息
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK triggers a reload; other codes are ignored.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				updataListview(UPDATA_GRIDVIEW);
			}
			break;
		}
	}

	private void updataListview(int what) {
		// The adapter reads the mData field itself, so replacing the list is enough for getCount
		// and getView to see the new data.
		mData.clear();
		mData = getData(1);
		// Blocks the calling thread for 100 ms before posting the refresh message.
		SystemClock.sleep(100l);
		// The refresh is posted to mHandler rather than run inline. It runs when the looper of the
		// thread that created the handler, the one that built this activity, next handles its
		// queue.
		Message msg = Message.obtain();
		msg.what = what;
		mHandler.sendMessage(msg);
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATA_GRIDVIEW:
				adapter.notifyDataSetChanged();
				gridView.invalidateViews();
				break;
			default:
				break;
			}
		}
	};

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Item lookups go through mData by position in the listeners, not through getItem or
			// getItemId.
			return mData.size();
		}

		@Override
		public Object getItem(int arg0) {

			return null;
		}

		@Override
		public long getItemId(int arg0) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// A new cell is inflated and given a ViewHolder; a recycled cell reuses the holder
			// stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.night_item, null);
				holder.img = (ImageView) convertView
						.findViewById(R.id.ItemImage);
				holder.title = (TextView) convertView
						.findViewById(R.id.ItemText);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String statuString = (String) mData.get(position).get("status");
			int status = Integer.parseInt(statuString);
			String typeString = (String) mData.get(position).get("type");
			int type = Integer.parseInt(typeString);
			// Views are recycled, so any animation, image or background left from the previous
			// item is cleared before the image is set.
			holder.img.clearAnimation();
			holder.img.setImageDrawable(null);
			holder.img.setBackgroundDrawable(null);
			// Types 0 to 5 set the foreground image. Type 6 and unknown types, such as 10 from a
			// newly added area, set the background. Status 1 picks the first image of each pair,
			// any other status the second, and type -2 ignores status.
			switch (type) {
			case 6:
				if (status == 1) {
					holder.img.setBackgroundResource(R.drawable.xinchangjing1);
				} else {
					holder.img.setBackgroundResource(R.drawable.xinchangjing2);
				}
				break;
			case 0:
				if (status == 1) {
					holder.img.setImageResource(R.drawable.keting1);
				} else {
					holder.img.setImageResource(R.drawable.keting2);
				}
				break;
			case 1:
				if (status == 1) {
					holder.img.setImageResource(R.drawable.chufang1);
				} else {
					holder.img.setImageResource(R.drawable.chufang2);
				}
				break;
			case 2:
				if (status == 1) {
					holder.img.setImageResource(R.drawable.shufang1);
				} else {
					holder.img.setImageResource(R.drawable.shufang2);
				}
				break;
			case 3:
				if (status == 1) {
					holder.img.setImageResource(R.drawable.cesuo1);
				} else {
					holder.img.setImageResource(R.drawable.cesuo2);
				}
				break;
			case 4:
				if (status == 1) {
					holder.img.setImageResource(R.drawable.woshi1);
				} else {
					holder.img.setImageResource(R.drawable.woshi2);
				}
				break;
			case 5:
				if (status == 1) {
					holder.img.setImageResource(R.drawable.waiqiang1);
				} else {
					holder.img.setImageResource(R.drawable.waiqiang2);
				}
				break;
			case -2:
				holder.img.setImageResource(R.drawable.add);
				break;
			default:
				if (status == 1) {
					holder.img.setBackgroundResource(R.drawable.xinchangjing1);
				} else {
					holder.img.setBackgroundResource(R.drawable.xinchangjing2);
				}
			}

			holder.title.setText((String) mData.get(position).get("name"));
			return convertView;

		}
	}

	private void showDevice(int areanumb, List<Integer> idInArea) {
		// Lists every sensor of the current group as string-valued maps with id and title.
		final List<Map<String, Object>> listin = mySensorDBHelper
				.getAllInGroup(publicValues.locgroupcode);

		final String sec_ok = getResources().getString(R.string.ok);
		final String sec_cancel = getResources().getString(R.string.cancel);
		String maintab_tab1 = getResources().getString(R.string.maintab_tab1);
		getResources().getString(R.string.reser_nochose);
		// setMultiChoiceItems updates this array in place as the user ticks rows, so the OK
		// handler reads the final choices from it.
		final boolean[] checklist = new boolean[listin.size()];
		final String[] sensorNames = new String[listin.size()];
		for (int i = 0; i < listin.size(); i++) {
			String idStr = (String) listin.get(i).get("id");
			int id = Integer.parseInt(idStr);
			// Each row shows the sensor id, a space and its title, e.g. id "3" and title T gives
			// "3 T".
			sensorNames[i] = idStr + " " + listin.get(i).get("title");
			checklist[i] = false;
			// A sensor is preselected when its id appears anywhere in idInArea.
			for (int j = 0; j < idInArea.size(); j++) {
				if (id == idInArea.get(j)) {
					checklist[i] = true;
				}
			}
		}

		AlertDialog.Builder builer = new AlertDialog.Builder(getParent());
		builer.setTitle(maintab_tab1)
				.setPositiveButton(sec_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Rebuilds the caller's idInArea list in place from the checked
								// rows, so the list passed in is changed.
								idInArea.clear();
								for (int j = 0; j < checklist.length; j++) {
									if (checklist[j]) {
										// store the sensor id, not the list position
										idInArea.add(Integer.parseInt((String) listin
												.get(j).get("id")));
									}
								}
								// Converts the ids back to the stored string form, saves it on the
								// area, then calls Send and SendUDP(1).
								String devlist = publicValues
										.GetStringFromList(idInArea);
								SecArea mySecArea = mySecAreaDBHelper.getValue(
										publicValues.locgroupcode, areanumb);
								mySecArea.setDeviceid(devlist);
								mySecArea.Save();
								mySecArea.Send();
								mySecArea.SendUDP(1);
							}

						})
				.setNegativeButton(sec_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}

						})
				.setMultiChoiceItems(sensorNames, checklist,
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
							}
						}).show();

	}

	@Override
	protected void onResume() {

		// islandscape 1 selects landscape, any other value portrait. The orientation is set only
		// when it differs, since a change can recreate the activity.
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

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Same action as registered in onCreate; a match reloads the grid.
			if (intent.getAction().equals("cn.abel.action.broadcast1")) {
				updataListview(UPDATA_GRIDVIEW);
			}
		}

	}

}
