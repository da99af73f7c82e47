/*
 * Shows the current group's scenes as a grid of icon tiles. A tap switches a scene on, and a long
 * press offers edit, device-list and delete actions. Rows come from SceneDBHelper through getData
 * as maps of string values, and MyAdapter parses them to pick a two-state drawable for each type.
 * Change paths here end in updataListview, which reloads mData and posts to mHandler so the
 * adapter is notified on the main thread. The scene editor is launched through the parent activity
 * with request code 6, and refreshes also arrive through the broadcast receiver registered in
 * onCreate.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelberio.ReadSMS.SMSSend;
import com.pelberio.Utils.publicValues;
import com.pelberio.database.SceneDBHelper;
import com.pelberio.group.Scene;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ElectricalControlScene extends Activity {
	private GridView gridView;
	private SceneDBHelper mySceneDBHelper;
	/**
	 * Holds one map per scene, plus an add tile at the end when getData appends one; every value
	 * is a String, so numeric fields are parsed where they are read. getData replaces the whole
	 * list, and the adapter reads this field on each call, so a new list is picked up without a
	 * new adapter.
	 */
	private List<Map<String, Object>> mData;
	private MyAdapter adapter;
	private TextView mtextView;

	/**
	 * Caches a tile's two child views so getView skips findViewById when a view is reused.
	 */
	public final class ViewHolder {
		public ImageView img;
		public TextView title;
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		/**
		 * The grid size follows mData directly, so mData must be reloaded before
		 * notifyDataSetChanged runs.
		 */
		public int getCount() {
			return mData.size();
		}

		/**
		 * The listeners read rows from mData by position, so no item or id is exposed through the
		 * adapter.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates a tile only when there is no view to reuse, then parses the row's status and
		 * type strings to choose a drawable. Status 1 picks the first image of each pair and any
		 * other status picks the second; for example, type "3" with status "0" gets sceneyinyue2.
		 * Type -2 is the add tile from getData, and types without a case, such as 10 given to new
		 * scenes, share the type-7 images.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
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
			// Integer.parseInt throws NumberFormatException on a missing or non-numeric value, so
			// every row must carry numeric status and type strings.
			int status = Integer.parseInt(statuString);
			String typeString = (String) mData.get(position).get("type");
			int type = Integer.parseInt(typeString);
			// A reused tile may still carry an animation from the row it showed before.
			holder.img.clearAnimation();
			switch (type) {
			case -2:
				holder.img
						.setBackgroundResource(R.drawable.add);
				break;
			case 0:
				if (status == 1) {
					holder.img
							.setBackgroundResource(R.drawable.yongcan1);
				} else {
					holder.img
							.setBackgroundResource(R.drawable.yongcan2);
				}
				break;
			case 1:
				if (status == 1) {
					holder.img
							.setBackgroundResource(R.drawable.huike1);
				} else {
					holder.img
							.setBackgroundResource(R.drawable.huike2);
				}
				break;
			case 2:
				if (status == 1) {
					holder.img
							.setBackgroundResource(R.drawable.yingyuan1);
				} else {
					holder.img
							.setBackgroundResource(R.drawable.yingyuan2);
				}
				break;
			case 3:
				if (status == 1) {
					holder.img
							.setBackgroundResource(R.drawable.sceneyinyue1);
				} else {
					holder.img
							.setBackgroundResource(R.drawable.sceneyinyue2);
				}
				break;
			case 4:
				if (status == 1) {
					holder.img
							.setBackgroundResource(R.drawable.shuimian1);
				} else {
					holder.img
							.setBackgroundResource(R.drawable.shuimian2);
				}
				break;
			case 5:
				if (status == 1) {
					holder.img
							.setBackgroundResource(R.drawable.huijia1);
				} else {
					holder.img
							.setBackgroundResource(R.drawable.huijia2);
				}
				break;
			case 6:
				if (status == 1) {
					holder.img
							.setBackgroundResource(R.drawable.dianshi1);
				} else {
					holder.img
							.setBackgroundResource(R.drawable.dianshi2);
				}
				break;
			case 7:
				if (status == 1) {
					holder.img
							.setBackgroundResource(R.drawable.xinchangjing1);
				} else {
					holder.img
							.setBackgroundResource(R.drawable.xinchangjing2);
				}
				break;
			default:
				if (status == 1) {
					holder.img
							.setBackgroundResource(R.drawable.xinchangjing1);
				} else {
					holder.img
							.setBackgroundResource(R.drawable.xinchangjing2);
				}
				break;
			}
			holder.title.setText((String) mData.get(position).get("name"));
			return convertView;
		}
	}

	/**
	 * Message code for a grid refresh, handled by mHandler.
	 */
	private final int UPDATA_GRIDVIEW = 0;
	/**
	 * Handles message 1, posted by TimeThread after it switches a scene on: shows a toast and
	 * reloads the grid.
	 */
	private Handler mHandler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(publicValues.myContext, R.string.scene_opend, Toast.LENGTH_SHORT).show();
				mData = getData(1);
				updataListview(UPDATA_GRIDVIEW);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Created along with the activity, so the adapter and view updates posted here run on the main
	 * thread.
	 */
	private Handler mHandler = new Handler() {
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_gridview);

		// 创建场景表
		mySceneDBHelper = new SceneDBHelper(this);
		gridView = (GridView) this.findViewById(R.id.gridview_dev);
		gridView.setVisibility(GridView.VISIBLE);
		// Mode 0 lets getData seed default scenes the first time a group has none; the reloads
		// elsewhere in this class use mode 1.
		mData = getData(0);
		adapter = new MyAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new GridViewItemClickListener());
		gridView.setOnItemLongClickListener(new GridViewItemLongClickListener());
		mtextView = (TextView) findViewById(R.id.show_textview);

		// 注册广播接受者
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.abel.action.broadcast");
		registerReceiver(new MyBroadcastReciver(), intentFilter);

	}

	/**
	 * Back is consumed: it returns MainTab to its first tab and broadcasts instead of finishing
	 * this activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MainTab.mHost.setCurrentTab(0);
			MainTab.SendBroadcast(this);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	

	/**
	 * Opens the device list of the scene at myposition, passing its on and off id lists, and
	 * starts it from the parent activity with request code 1.
	 */
	public void SwitchSetting(int myposition, int value) {
		String name = (String) mData.get(myposition).get("name");
		String id = (String) mData.get(myposition).get("id");
		String onid = (String) mData.get(myposition).get("deviceidon");
		String offid = (String) mData.get(myposition).get("deviceidoff");
		int sceneId = Integer.parseInt(id);
		Intent intent = new Intent(this, SceneDeviceList.class);
		Bundle bundle = new Bundle();
		bundle.putString("name", name);
		bundle.putInt("id", sceneId);
		bundle.putInt("mode", 1);
		bundle.putString("onList", onid);
		bundle.putString("offList", offid);
		intent.putExtras(bundle);
		getParent().startActivityForResult(intent, 1);
	}

	/**
	 * Opens the scene editor. In mode 0, myposition is the id of a just-created scene; it serves
	 * both as the id and as a suffix of the default name, and the type is 7. In mode 1 it is a
	 * grid position, whose row supplies the name, id and type. The editor is started from the
	 * parent with request code 6, which the tab activity turns into a refresh broadcast.
	 */
	public void SceneSetting(int myposition, int mode) {
		Intent intent = new Intent(this, SceneSetting.class);
		Bundle bundle = new Bundle();
		bundle.putInt("mode", mode);
		if (mode == 0) {
			bundle.putString(
					"name",
					getResources().getString(R.string.scenename_xinchangjing)
							+ myposition);
			bundle.putInt("id", myposition);
			bundle.putInt("type", 7);
		} else {
			// 拿到当前选中行的数据
			String name = (String) mData.get(myposition).get("name");
			String idstring = (String) mData.get(myposition).get("id");
			int id = Integer.parseInt(idstring);
			// 传入type
			String typestring = (String) mData.get(myposition).get("type");
			int type = Integer.parseInt(typestring);
			bundle.putString("name", name);
			bundle.putInt("id", id);
			bundle.putInt("type", type);
		}
		intent.putExtras(bundle);
		getParent().startActivityForResult(intent, 6);
	}

	/**
	 * Loads the group's scenes. When mainmode is 0 it appends an add tile with id and type "-2",
	 * so callers must treat id -2 as that tile, not as a stored scene. Mode 0 seeds four default
	 * scenes, types 0 to 3, when the group has none; mode 1 never seeds.
	 */
	private List<Map<String, Object>> getData(int mode) {
		List<Map<String, Object>> list = mySceneDBHelper
				.getAllInGroup(publicValues.locgroupcode);
		// 初始化情景
		if (mode == 0 && list.size() < 1) {
			// The literal names are replaced from string resources before use.
			String[] nameArray = { "用餐", "会客", "影院", "音乐" };
			nameArray[0] = getResources().getText(R.string.scenename_yongcan)
					.toString();
			nameArray[1] = getResources().getText(R.string.scenename_huike)
					.toString();
			nameArray[2] = getResources().getText(R.string.scenename_yingyuan)
					.toString();
			nameArray[3] = getResources().getText(R.string.scenename_yinyue)
					.toString();
			for (int i = 0; i < 4; i++) {
				Scene scene = new Scene();
				scene.setName(nameArray[i]);
				scene.setGroupnumb(publicValues.locgroupcode);
				scene.setDeviceOffID("");
				scene.setDeviceOnID("");
				scene.setStatus(0);
				scene.setType(i);
				mySceneDBHelper.addnew(scene);
			}
			list = mySceneDBHelper.getAllInGroup(publicValues.locgroupcode);
			// Reads the third row, so this relies on the reload returning at least three rows
			// after seeding.
			Log.d("tag", "" + list.get(2).get("name"));
		}
		if (publicValues.mainmode == 0) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Values are strings, like stored rows, so the adapter and listeners parse the add
			// tile the same way.
			map.put("id", "-2");
			map.put("name", getResources().getString(R.string.main_new));
			map.put("devicecounton", "0");
			map.put("deviceidon", "");
			map.put("devicecountoff", "0");
			map.put("deviceidoff", "");
			map.put("status", "1");
			map.put("type", "-2");
			list.add(map);
		}

		return list;
	}

	/**
	 * Asks for confirmation, then deletes the scene by id, records the change through
	 * PelbeRioIIActivity.saveChange and reloads the grid. Cancel does nothing. Like the launches
	 * here, the dialog is built on the parent activity.
	 */
	private void DeleteDialog(final int sceneId) {
		String reser_del = getResources().getText(R.string.reser_del)
				.toString();
		String reser_suredel = getResources().getText(R.string.reser_suredel)
				.toString();
		String reser_ok = getResources().getText(R.string.reser_ok).toString();
		String reser_cancel = getResources().getText(R.string.reser_cancel)
				.toString();

		new AlertDialog.Builder(getParent())
				.setTitle(reser_del)
				.setMessage(reser_suredel)
				.setPositiveButton(reser_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Scene myScene = mySceneDBHelper.getValue(
										publicValues.locgroupcode, sceneId);
								myScene.Delete();
								// Sets the flag first; saveChange then receives the value just
								// set.
								PelbeRioIIActivity.isChanged = 1;
								PelbeRioIIActivity
										.saveChange(PelbeRioIIActivity.isChanged);
								updataListview(UPDATA_GRIDVIEW);
							}
						})
				.setNegativeButton(reser_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	class GridViewItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View arg1, int position,
				long rowid) {
			// A tap on the add tile (id -2) creates a scene; a tap on any other tile switches that
			// scene on.
			String scenenumbString = (String) mData.get(position).get("id");
			int scenenum = Integer.parseInt(scenenumbString);
			if (scenenum == -2) {
				Scene myScene = new Scene();
				myScene.setGroupnumb(publicValues.locgroupcode);
				myScene.setName(getResources().getString(R.string.scenename_xinchangjing));
				myScene.setType(10);
				// addnew returns the new scene's id. An id of 50 or more shows the add-failed
				// toast, and only ids below 50 open the editor.
				int id = mySceneDBHelper.addnew(myScene);
				if (id >= 50) {
					Toast.makeText(ElectricalControlScene.this, getResources().getText(R.string.scene_addfail).toString(), Toast.LENGTH_SHORT).show();
				} else {
					SceneSetting(id, 0);
				}
			} else {
				// Resets the enable flag of every scene in the group before the tapped scene is
				// switched on.
				mySceneDBHelper.setAllEnable(publicValues.locgroupcode, 0);
				Scene myScene = mySceneDBHelper.getValue(
						publicValues.locgroupcode, scenenum);
				mtextView.setText(R.string.scene_isopening);
				myScene.PutOn();
				// The text is the sms_scene prefix, then the scene number, then the countdown_on
				// suffix; for example, scene 3 gives prefix + "3" + suffix.
				String smsString = getResources().getString(R.string.sms_scene)
						+ scenenum
						+ getResources().getString(R.string.countdown_on);

				// When mainmode is 1 and SMS is enabled, the text goes to the server phone number.
				// In the other mode only the connection status is checked, and a status below 1
				// shows a connect warning. PutOn above runs in both modes.
				if (publicValues.mainmode == 1) {
					if (publicValues.enableSms == 1) {
						try {
							SMSSend mySend = new SMSSend(
									ElectricalControlScene.this);
							mySend.sendSMS(null, publicValues.serverPhonenum,
									smsString);
							Toast
									.makeText(
											getApplicationContext(),
											getResources()
													.getText(
															R.string.sms_sucess)
													.toString(),
											Toast.LENGTH_SHORT).show();
						} catch (Exception ex) {
						}
					}
				} else {
					if (publicValues.myConnect.getConnectStatus() < 1) {
						Toast
								.makeText(
										getApplicationContext(),
										getResources()
												.getText(R.string.seclist_checkconect)
												.toString(),
										Toast.LENGTH_SHORT).show();
					}
				}
				// Reloads after the switch so the tiles show the new status values.
				mData = getData(1);
				updataListview(UPDATA_GRIDVIEW);
				mtextView.setText(R.string.scene_opend);
			}

		}
	}

	class GridViewItemLongClickListener implements AdapterView.OnItemLongClickListener {
		public boolean onItemLongClick(AdapterView<?> parent,
				View rowSelectView, final int position, long rowid) {
			final int mode = 1;
			String idString = (String) mData.get(position).get("id");
			final int id = Integer.parseInt(idString);
			final String offList = (String) mData.get(position).get(
					"deviceidoff");
			final String onList = (String) mData.get(position).get("deviceidon");
			String reser_set = getResources().getText(R.string.reser_set)
					.toString();
			String devicename_kaiguan = getResources().getText(
					R.string.devicename_kaiguan).toString();
			String reser_del = getResources().getText(R.string.reser_del)
					.toString();
			String reser_menu = getResources().getText(R.string.reser_menu)
					.toString();

			// Indices 0, 1 and 2 map to settings, device list and delete in the switch below, so
			// the order here must match.
			final String[] choices = { "设置", "开关", "删除" };
			choices[0] = reser_set;
			choices[2] = reser_del;
			choices[1] = devicename_kaiguan;

			AlertDialog dialog = new AlertDialog.Builder(getParent())
					.setIcon(android.R.drawable.btn_star)
					.setTitle(reser_menu)
					.setItems(choices, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							switch (whichButton) {
							case 0:
								SceneSetting(position, 1);
								break;
							case 1:
								Intent intent = new Intent(
										ElectricalControlScene.this,
										SceneDeviceList.class);
								Bundle bundle = new Bundle();
								bundle.putString("offList", offList);
								bundle.putString("onList", onList);
								bundle.putInt("id", id);
								bundle.putInt("mode", mode);
								intent.putExtras(bundle);

								// Unlike the other launches, this starts from this activity
								// itself, with request code 1, which onActivityResult here does
								// not handle.
								startActivityForResult(intent, 1);
								break;
							case 2:
								// Delete is listed in both modes but acts only when mainmode is 0.
								if (publicValues.mainmode == 0)
									DeleteDialog(id);
								break;
							}
						}
					}).create();
			dialog.show();
			// Returning true consumes the long press so no click follows.
			return true;
		}
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the action is checked; the extra sent with the broadcast is not read.
			if (intent.getAction().equals("cn.abel.action.broadcast")) {
				updataListview(UPDATA_GRIDVIEW);
			}
		}
	}

	/**
	 * Only request code 6, used for the scene editor, triggers a reload here.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v("tag", "Ele-scen :onActivityResult");
		switch (requestCode) {
		case 6:
			updataListview(UPDATA_GRIDVIEW);
			break;
		}
	}

	/**
	 * Reloads mData without seeding, pauses the calling thread for 100 ms, then posts the refresh
	 * code to mHandler so the adapter update runs on the main thread.
	 */
	private void updataListview(int what) {
		mData.clear();
		mData = getData(1);
		SystemClock.sleep(100);
		Message msg = Message.obtain();
		msg.what = what;
		mHandler.sendMessage(msg);
	}

	/**
	 * Switches a scene on in a separate thread, then posts message 1 to mHandler1 so the toast and
	 * reload run on the main thread.
	 */
	public class TimeThread extends Thread {
		private Scene myScene;

		TimeThread(Scene scene) {
			myScene = scene;
		}

		@Override
		public void run() {
			myScene.PutOn();
			Message msg = new Message();
			msg.what = 1;
			mHandler1.sendMessage(msg);

		}
	}
	
	@Override
	protected void onResume(){
		// Orientation follows the shared islandscape flag. setRequestedOrientation is called only
		// when the requested value differs, since a change can recreate the activity.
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
