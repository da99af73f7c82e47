/*
 * Shows the sensor devices of the current location in a list and its sensor groups in a one-row
 * horizontal grid, and lets the user add, edit, move, train and delete them through dialogs.
 * Tapping a grid entry stores its id in activitygroup, and getData then fills the list with that
 * group's devices, or with devices in no group when the id is -1. Both views read lists of
 * string-keyed maps (mData, mDataGridview) that getData and getDataGridview rebuild from the two
 * database helpers. updataListview reloads them and posts a message to mHandler, which resizes the
 * grid and notifies the adapters. Rows with id "-2" are add buttons, shown only when
 * publicValues.mainmode is 0.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelberio.Device.SensorDevice;
import com.pelberio.Utils.publicValues;
import com.pelberio.database.SensorDBHelper;
import com.pelberio.database.SensorGroupDBHelper;
import com.pelberio.group.SensorGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeSecurityList extends Activity {
	/**
	 * Message codes for mHandler: SET_GRIDVIEW rebuilds the grid layout and adapter,
	 * UPDATA_GRIDVIEW resizes the grid and refreshes both adapters, and UPDATA_LISTVIEW refreshes
	 * only the device list.
	 */
	private final int SET_GRIDVIEW = 1;
	private final int UPDATA_GRIDVIEW = 2;
	private final int UPDATA_LISTVIEW = 3;
	/**
	 * Rows shown by MyListAdapter. Each row holds keys such as id, title, info, img, status and
	 * level. The row with id "-2" is the add-device button.
	 */
	private List<Map<String, Object>> mData;
	private ListView listview;
	private GridView gridView;
	private MyAdapter adapter;
	private MyListAdapter listadapter;
	/**
	 * Rows shown by MyAdapter. Index 0 is always the "-1" no-group entry, because getDataGridview
	 * inserts it at the front after the other rows are built.
	 */
	private List<Map<String, Object>> mDataGridview;
	private int activitygroup = -1;// 右边列表对应的组号
	/**
	 * Group chosen in the move dialog. showDevice first sets it to activitygroup, and the
	 * single-choice list changes it; -1 stands for no group.
	 */
	private int moveTargetGroup = -1;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both window features are requested before setContentView, because Android rejects
		// requestWindowFeature once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.main_listview);
		
		// The helpers must exist before getData and getDataGridview run below, since both read
		// from them.
		mySensorDBHelper = new SensorDBHelper(HomeSecurityList.this, null);
		mySensorGroupDBHelper = new SensorGroupDBHelper(HomeSecurityList.this);
		gridView = (GridView) findViewById(R.id.gridView);
		listview = (ListView) findViewById(R.id.main_switchs);

		// listview配置
		mData = getData(0);
		// getData(0) has just run with activitygroup still -1, so the list starts with the devices
		// that belong to no group.
		listadapter = new MyListAdapter(this);
		listview.setAdapter(listadapter);

		// gridview配置
		mDataGridview = getDataGridview(0);
		// The width is the entry count times 116, that is, the 110 column width plus 6 spacing, so
		// every group fits in one row. For example, 4 groups plus the no-group and add entries
		// give 6 × 116 = 696.
		LayoutParams params = new LayoutParams(mDataGridview.size() * 116,
				LayoutParams.WRAP_CONTENT);
		gridView.setLayoutParams(params);
		gridView.setColumnWidth(110);
		gridView.setHorizontalSpacing(6);
		gridView.setStretchMode(GridView.NO_STRETCH);
		// One column per entry keeps the grid a single horizontal row. The UPDATA_GRIDVIEW handler
		// resets this whenever the entry count changes.
		gridView.setNumColumns(mDataGridview.size());

		adapter = new MyAdapter(this);
		gridView.setAdapter(adapter);

		// 添加事件监听
		gridView.setOnItemClickListener(new GridViewItemClickListener());
		gridView.setOnItemLongClickListener(new GridViewItemLongClickListener());
		listview.setOnItemClickListener(new ListViewItemClickListener());
		listview.setOnItemLongClickListener(new ListViewItemLongClickListener());
		
		// 注册广播接收器
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.abel.action.broadcast1");
		// Any broadcast with this action makes MyBroadcastReciver reload both views.
		registerReceiver(new MyBroadcastReciver(), intentFilter);
	}
	
	
	/**
	 * gridview点击事件
	 * 
	 * @param myposition
	 * @param mode
	 */
	public void SetSensorGroup(int myposition, int mode)
	{// myposition:groupid;mode:0新建模式,1修改模式
		// In mode 0, myposition is the new group id: the name is the group_new string plus that
		// id, and the type defaults to 1. In mode 1, myposition is an index into mDataGridview,
		// and the row's string id and type are parsed to ints. The settings screen is started from
		// the parent activity with request code 6.
		Intent intent = new Intent(HomeSecurityList.this, SensorGroupSetting.class);
		Bundle bundle = new Bundle();
		bundle.putInt("mode", mode);
		if (mode == 0) {
			bundle.putString("name",
					getResources().getString(R.string.group_new)
							+ myposition);
			bundle.putInt("id", myposition);
			bundle.putInt("type", 1);
		} else {
			String name = (String) mDataGridview.get(myposition).get("name");
			String idstring = (String) mDataGridview.get(myposition).get("id");
			int id = Integer.parseInt(idstring);
			String typestring = (String) mDataGridview.get(myposition).get("type");
			int type = Integer.parseInt(typestring);
			bundle.putString("name", name);
			bundle.putInt("id", id);
			bundle.putInt("type", type);
		}
		intent.putExtras(bundle);
		getParent().startActivityForResult(intent, 6);
	}

	/**
	 * listview点击事件
	 * 
	 * @param id
	 * @param mode
	 */
	public void SetSensor(int id, int mode) {
		// In mode 0 the bundle carries defaults (level 2, type 5, empty ring music and music id),
		// and the name is the sensor_new string plus the id. In mode 1 every value is read from
		// the stored device with this id at the current location.
		Intent intent = new Intent(HomeSecurityList.this, SensorSetting.class);
		Bundle bundle = new Bundle();

		bundle.putInt("mode", mode);// 模式: 0:新建,1:修改
		if (mode == 0) {// 新建
			bundle.putString("name", getResources()
					.getString(R.string.sensor_new) + id);
			bundle.putInt("id", id);
			bundle.putInt("level", 2);// 等级
			bundle.putInt("type", 5);
			bundle.putString("ringmusic", "");
			bundle.putString("musicid", "");
		} else {
			// 从数据库里获知设备信息
			SensorDevice mySensorDevice = mySensorDBHelper.getValue(publicValues.locgroupcode,
					id);
			String name = mySensorDevice.getName();
			int type = mySensorDevice.getType();
			int level = mySensorDevice.getLevel();
			String ringmusic = mySensorDevice.getRingmusic();
			String musicid = mySensorDevice.getMusicid();
			bundle.putString("name", name);
			bundle.putInt("id", id);
			bundle.putInt("level", level);// 等级
			bundle.putInt("type", type);
			bundle.putString("ringmusic", ringmusic);
			bundle.putString("musicid", musicid);
		}
		intent.putExtras(bundle);
		getParent().startActivityForResult(intent, 6);
	}

	// 返回新取得并保存在数据库中的空设备号；失败时提示并返回-11
	private int newSensorDevice()	{
		int code = 0x555500;
		// In mainmode 0, a connection status below 1 blocks adding. The caller treats -11 as
		// failure and does nothing more.
		if (publicValues.mainmode==0 && publicValues.myConnect.getConnectStatus() < 1)	{
			Toast.makeText(HomeSecurityList.this,
					R.string.seclist_checkconect,
					Toast.LENGTH_SHORT).show();
			return -11;
		}
		else	{	
			// Picks the lowest id with no stored device. For example, stored ids 0, 1 and 3 give
			// 2.
			int id = 0;
			while (mySensorDBHelper.getValue(publicValues.locgroupcode,id) != null)	{
				id++;
			}
			// Ids of 99 or more are refused, so new devices only get ids 0 to 98.
			if (id >= 99)	{
				Toast.makeText(HomeSecurityList.this,
						R.string.seclist_addfail,
						Toast.LENGTH_SHORT).show();
				return -11;
			}
			// The new device gets type 5 and isfound 1. It is sent through Send before it is
			// inserted, and the inserted record is what later getValue calls read back.
			SensorDevice mySensor = new SensorDevice();
			mySensor.setGroupnumb(publicValues.locgroupcode);
			mySensor.setID(id);
			mySensor.setType(5);
			mySensor.setIsfound(1);
			mySensor.setCode(code);
			mySensor.Send();
			mySensorDBHelper.insert(mySensor);

			return id;

		}
	}

	/**
	 * The menu index picks the action: 0 edits the device through SetSensor in mode 1, 1 opens the
	 * move dialog, 2 opens the study dialog and 3 asks to delete. Delete only runs when mainmode
	 * is 0.
	 */
	private void OptionDialog(int devid) {

		String seclist_study = getResources().getString(
				R.string.seclist_study).toString();
		String main_move = getResources().getString(R.string.main_move1);
		String reser_set = getResources().getString(R.string.reser_set);
		String reser_del = getResources().getString(R.string.reser_del);
		String reser_menu = getResources().getString(R.string.reser_menu);
		// The literal entries are placeholders. Each one is replaced below with a string resource,
		// so the menu text follows the app's language.
		String[] choices = new String[] { "设置", "移动", "学习", "删除", };
		choices[0] = reser_set;
		choices[1] = main_move;
		choices[2] = seclist_study;
		choices[3] = reser_del;
		AlertDialog dialog = new AlertDialog.Builder(
				HomeSecurityList.this.getParent())
				.setIcon(android.R.drawable.btn_star).setTitle(reser_menu)
				.setItems(choices, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						switch (arg1) {
						case 0:
							SetSensor(devid, 1);// 修改设备名
							break;
						case 1:
							showDevice(devid);// 移动（添加或者移除）设备组
							break;
						case 2:
							StudyDialog(devid);// 提示学习
							break;
						case 3:
							if (publicValues.mainmode == 0)
							{
								DeleteDialog(devid);
							}
							break;
						}
					}
				}).create();
		dialog.show();

	}

	/**
	 * Offers one item that starts code learning on the device, plus an OK button that sends the
	 * device's stored settings again.
	 */
	private void StudyDialog(int devid) {

		String[] choices = new String[] { "探头学习" };

		choices[0] = getResources().getText(R.string.seclist_onstudy)
				.toString();

		String seclist_study = getResources().getText(
				R.string.seclist_study).toString();
		String reser_ok = getResources().getText(R.string.reser_ok).toString();

		AlertDialog dialog = new AlertDialog.Builder(
				HomeSecurityList.this.getParent())
				.setIcon(android.R.drawable.btn_star)
				.setTitle(seclist_study)
				.setItems(choices, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The device is read from the database when the item is clicked, not when
						// the dialog is built, so it reflects any change saved in between.
						SensorDevice mySensorDevice = mySensorDBHelper.getValue(
								publicValues.locgroupcode, devid);
						switch (arg1) {
						case 0:	
							Toast.makeText(
									HomeSecurityList.this,
									getResources().getText(
											R.string.seclist_onstudying)
											.toString(),
									Toast.LENGTH_LONG).show();
							mySensorDevice.StudyCode();// 探头学习
							break;
						default:
							break;
						}
						try {
							// Uses reflection to set a private field named mShowing, declared in
							// the dialog's superclass, to false before calling dismiss. Any
							// exception from the lookup is ignored.
							Field field = arg0.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(arg0, false);
							arg0.dismiss();
						} catch (Exception e) {

						}
					}
				})
				.setPositiveButton(reser_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								SensorDevice mySensorDevice = mySensorDBHelper
										.getValue(publicValues.locgroupcode, devid);
								mySensorDevice.Send();
								try {
									Field field = arg0.getClass()
											.getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									// Unlike the item handler, this one sets mShowing to true
									// before calling dismiss.
									field.set(arg0, true);
									arg0.dismiss();
								} catch (Exception e) {

								}
							}
						}).create();
		dialog.show();
	}


	/**
	 * Asks for confirmation. On OK, the device is re-read by id, removed through its Delete
	 * method, and the list is reloaded.
	 */
	private void DeleteDialog(int devid)	{
		String reser_del = getResources().getText(R.string.reser_del)
				.toString();
		String reser_suredel = getResources()
				.getText(R.string.reser_suredel).toString();
		String reser_ok = getResources().getText(R.string.reser_ok).toString();
		String reser_cancel = getResources().getText(R.string.reser_cancel)
				.toString();
		new AlertDialog.Builder(HomeSecurityList.this.getParent())
				.setTitle(reser_del)
				.setMessage(reser_suredel)
				.setPositiveButton(reser_ok,			
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								SensorDevice mySensorDevice = mySensorDBHelper
										.getValue(publicValues.locgroupcode, devid);
								mySensorDevice.Delete();
								updataListview(UPDATA_LISTVIEW);
							}
						})
				.setNegativeButton(reser_cancel,			
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {

							}
						}).show();
	}

	/**
	 * 删除从gridview中传入的组
	 * 
	 * @param groupid
	 */
	private void GridDeleteDialog(final int groupid) {
		// The no-group entry (-1) cannot be deleted. The long-click handler also filters out -1
		// and -2 before calling this method.
		if (groupid == -1)	{
			return;
		}
		String reser_del = getResources().getText(R.string.reser_del)
				.toString();
		String reser_suredel = getResources()
				.getText(R.string.reser_suredel).toString();
		String reser_ok = getResources().getText(R.string.reser_ok).toString();
		String reser_cancel = getResources().getText(R.string.reser_cancel)
				.toString();
		// When the box is ticked, the group's devices are deleted together with the group. When it
		// is not, only the group record goes, and its devices appear under no group.
		final CheckBox myCheckBox = new CheckBox(this);// 复选框
		myCheckBox.setText(R.string.deletedev_ingroup);
		new AlertDialog.Builder(HomeSecurityList.this.getParent())
				.setTitle(reser_del)
				.setView(myCheckBox)
				.setMessage(reser_suredel)
				.setPositiveButton(reser_ok,			
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								SensorGroup mySensorGroup = mySensorGroupDBHelper
										.getValue(publicValues.locgroupcode,
												groupid);
								if (myCheckBox.isChecked()) {// 删除属于此组的设备
									mySensorGroup.DeleteAllDevice();
								}
								mySensorGroup.Delete();// 删除组
								// Resetting to -1 keeps the list from pointing at the deleted
								// group, and the grid reload then highlights the no-group entry.
								activitygroup = -1;// 刷新列表listview
								mDataGridview = getDataGridview(1);
								updataListview(UPDATA_GRIDVIEW);
							}
						})
				.setNegativeButton(reser_cancel,			
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {

							}
						}).show();
	}


	/**
	 * With a stored address, the list holds the selected group's devices, or the ungrouped devices
	 * when no valid group is selected. With an empty address it holds no devices. In mainmode 0,
	 * the add-device row is appended last.
	 */
	private List<Map<String, Object>> getData(int mode)	{
		int group = activitygroup;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		SensorGroup mySensorGroup = mySensorGroupDBHelper.getValue(publicValues.locgroupcode,
				group);

		if (!publicValues.addr.equals(""))	{	// 地址不为空时读取设备列表
			// A selected id whose group no longer exists in the database also falls back to the
			// ungrouped list.
			if (group != -1 && mySensorGroup != null) {
				list = mySensorGroup.getSensorMap();
			}
			else {
				list = getNoGroupSensorList();
			}
		}

		// 将添加设备按钮加入listview中
		if (publicValues.mainmode == 0)	{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map = new HashMap<String, Object>();
			// The id "-2" and img "-2" mark this row as the add button for the click handlers and
			// MyListAdapter. status must be an Integer here, because MyListAdapter casts it.
			map.put("id", "-2");
			map.put("title", getResources().getString(R.string.main_new));
			map.put("info", "--");
			map.put("img", "-2");
			map.put("status", 0);
			map.put("timed", 0);
			if (publicValues.addr.equals(""))
				map.put("isfound", 0);
			else
				map.put("isfound", 1);
			map.put("code", "");
			map.put("level", "0");
			map.put("groupnumb", publicValues.locgroupcode);
			map.put("roomname", "");
			map.put("roomnumb", "");
			map.put("roomicon", "");
			map.put("ringmusic", "");
			map.put("musicid", "");
			list.add(map);
		}
		return list;
	}

	/**
	 * Besides building the rows, this clears every group's enable flag, then sets status 1 on the
	 * selected group and saves it. When a group is selected, it also reloads mData.
	 */
	private List<Map<String, Object>> getDataGridview(int mode)	{
		int i;
		int grpnum = activitygroup;
		int nonegroupstatus = 0;

		if (grpnum == -1)	{	// 将组列表置为未选中状态
			mySensorGroupDBHelper.setAllEnable(publicValues.locgroupcode, 0);
			nonegroupstatus = 1;
		}
		else	{
			// The else branch clears the flags the same way before marking just the selected
			// group, so at most one stored group has status 1.
			mySensorGroupDBHelper.setAllEnable(publicValues.locgroupcode, 0);
			mData = getData(1);
			SensorGroup mySensorGroup = mySensorGroupDBHelper.getValue(publicValues.locgroupcode,
					grpnum);
			if (mySensorGroup != null) {
				mySensorGroup.setStatus(1);
				mySensorGroupDBHelper.update(publicValues.locgroupcode, grpnum, mySensorGroup);
			} else {
				// If the selected id has no group, the no-group entry below is shown as selected
				// instead.
				nonegroupstatus = 1;
			}
		}

		List<Map<String, Object>> list = mySensorGroupDBHelper.getAllInGroup(publicValues.locgroupcode);

		// Seeds four default groups only on the first build (mode 0, as from onCreate), in
		// mainmode 0, and when the location has no groups. They get types 0 to 3 and names formed
		// from the list string plus 1 to 4.
		if (publicValues.mainmode == 0 && mode == 0 && list.size() < 1)	{	// 初始为空，增加固定列表
			// 创建四个默认组
			String[] nameArray = new String[] { "列表1", "列表2", "列表3", "列表4" };
			nameArray[0] = getResources().getString(R.string.list) + 1;
			nameArray[1] = getResources().getString(R.string.list) + 2;
			nameArray[2] = getResources().getString(R.string.list) + 3;
			nameArray[3] = getResources().getString(R.string.list) + 4;
			for (i = 0; i < 4; i++) {
				SensorGroup SensorGroup1 = new SensorGroup();
				SensorGroup1.setName(nameArray[i]);
				SensorGroup1.setGroupnumb(publicValues.locgroupcode);
				SensorGroup1.setType(i);
				mySensorGroupDBHelper.addnew(SensorGroup1);
			}
			list = mySensorGroupDBHelper.getAllInGroup(publicValues.locgroupcode);

		}

		// The add entry follows the real groups. For example, 3 stored groups give [no-group, g1,
		// g2, g3, add], which is 5 columns.
		if (publicValues.mainmode == 0)	{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", "-2");
			map.put("name", getResources().getString(R.string.main_new));
			map.put("devicecounton", "0");
			map.put("deviceidon", "");
			map.put("status", "1");
			map.put("type", "-2");
			list.add(map);
		}
		
		// Every value is a string because MyAdapter and the click listeners parse them with
		// Integer.parseInt. status is "1" only when no valid group is selected.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", "-1");
		map.put("name", getResources().getString(R.string.main_nogroup));
		map.put("devicecounton", "0");
		map.put("deviceidon", "");
		map.put("status", "" + nonegroupstatus);
		map.put("type", "-1");
		list.add(0, map);
		return list;
	}



	/**
	 * 截获返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)	{
		boolean b;
		// Back is consumed here: the tab host switches to tab 0 and MainTab sends its broadcast,
		// so the activity is not finished.
		if (keyCode == KeyEvent.KEYCODE_BACK)	{

			MainTab.mHost.setCurrentTab(0);
			MainTab.SendBroadcast(HomeSecurityList.this);
			b = true;

		} else {	// 如果返回键未被处理，则交由系统处理
			b = super.onKeyDown(keyCode, event);
		}

		return b;

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK triggers a reload of both views. Other codes are
		// ignored here.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK)	{

				updataListview(UPDATA_GRIDVIEW);
				
			}
			break;
		}
	}
	
	private void updataListview(int what) {
		// Clears the old grid list before the fields are replaced. Both adapters read the fields,
		// not a saved copy, so they see the new lists once notified.
		mDataGridview.clear();
		mData = getData(1);
		mDataGridview = getDataGridview(1);
		
		// The 300 ms sleep blocks the calling thread. When called from click handlers, that is the
		// UI thread, so each call freezes the screen that long.
		SystemClock.sleep(300);
		Message msg = Message.obtain();
		msg.what = what;
		// The views change only when mHandler processes this message later, not within this call.
		mHandler.sendMessage(msg);
	}

	/**
	 * Moves a device between groups. moveTargetGroup holds the chosen target group and starts as the
	 * current group. The positive button acts only if the choice changed.
	 */
	private void showDevice(int devid) {
		List<Map<String, Object>> listin = mySensorGroupDBHelper.getAllInGroup(publicValues.locgroupcode);
		final int deviceid = devid;
		String reser_ok = getResources().getText(R.string.reser_ok)
				.toString();
		String reser_cancel = getResources().getText(
				R.string.reser_cancel).toString();
		String main_move = getResources().getText(R.string.main_move)
				.toString();
		String reser_nochose = getResources().getText(
				R.string.reser_nochose).toString();

		// Slot 0 is the no-group choice. Slot i+1 maps to listin entry i, and each label is the
		// id, a space, then the name.
		final String groupNames[] = new String[listin.size() + 1];
		int selectedGroup = 0;
		
		moveTargetGroup = activitygroup;

		groupNames[0] = -1 + " " + getResources().getString(R.string.main_nogroup);
		for (int i = 0; i < listin.size(); i++) {
			String idStr = (String) listin.get(i).get("id");
			final int id = Integer.parseInt(idStr);
			groupNames[i + 1] = idStr + " " + listin.get(i).get("name");
			// Pre-checks the current group. It stays at slot 0 when the device is viewed under no
			// group.
			if (activitygroup == id) {
				selectedGroup = i + 1;
			}
		}
		// 创建builder
		AlertDialog.Builder builer = new AlertDialog.Builder(
				getParent());
		builer.setTitle(main_move)
				.setPositiveButton(reser_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {

								// The device is removed from its old group before being added to
								// the new one, and -1 on either side skips that step. For example,
								// moving from group 2 to no group only calls DelDevice on group 2.
								if (activitygroup != moveTargetGroup) { // 所选组有变化
									if (activitygroup != -1) {
										SensorGroup mySensorGroup = mySensorGroupDBHelper
												.getValue(publicValues.locgroupcode, activitygroup);
										mySensorGroup.DelDevice(deviceid);
									}
									if (moveTargetGroup != -1) {
										SensorGroup mySensorGroup = mySensorGroupDBHelper
												.getValue(publicValues.locgroupcode,
														moveTargetGroup);
										mySensorGroup.AddDevice(deviceid);
									}
									updataListview(UPDATA_LISTVIEW);
								}
							}
						})
				.setNegativeButton(reser_cancel, null)
				.setSingleChoiceItems(groupNames, selectedGroup,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// which is the slot index, so which - 1 maps back to listin. This
								// is the same offset used to build the labels.
								if (which == 0) {
									moveTargetGroup = -1;
								} else {
									String idStr = (String) listin.get(which - 1)
											.get("id");
									int id = Integer.parseInt(idStr);
									moveTargetGroup = id;
								}
							}
						}).show();
	}

	/**
	 * Returns the rows from getAllFound(locgroupcode, 1) whose id is not in any group of this
	 * location. Each device is checked against each group until one contains it.
	 */
	private List<Map<String, Object>> getNoGroupSensorList() {
		
		List<Map<String, Object>> mylist = mySensorDBHelper.getAllFound(
				publicValues.locgroupcode, 1);
		List<Map<String, Object>> mydevlist = new ArrayList<Map<String, Object>>();
		
		List<SensorGroup> myGrouplist = mySensorGroupDBHelper.getAll(publicValues.locgroupcode);	
		for (int i = 0; i < mylist.size(); i++) {
			Map<String, Object> map = mylist.get(i);
			String idString = (String) map.get("id");
			int id = Integer.parseInt(idString);
			boolean flag = false;
			for (int j = 0; j < myGrouplist.size(); j++) {
				if (myGrouplist.get(j).IsDevInGroup(id)) {
					flag = true;
					break;
				}
			}
			if (!flag) {
				mydevlist.add(map);
			}
		}	
		return mydevlist;		
	}
	
	
	/**
	 * The handler is created during activity construction, so it uses that thread's looper and
	 * touches views there.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i("tag", "MyHandler:" + msg.what);
			switch (msg.what) {
			case SET_GRIDVIEW:
				// Skips rebuilding when the grid list is empty or missing, which leaves the old
				// adapter and layout in place.
				if (mDataGridview != null && mDataGridview.size() != 0) {
					LayoutParams params = new LayoutParams(
							mDataGridview.size() * 116,
							LayoutParams.WRAP_CONTENT);
					gridView.setLayoutParams(params);
					gridView.setColumnWidth(110);
					gridView.setHorizontalSpacing(6);
					gridView.setStretchMode(GridView.NO_STRETCH);
					gridView.setNumColumns(mDataGridview.size());

					adapter = new MyAdapter(HomeSecurityList.this);
					gridView.setAdapter(adapter);
				}
				break;
			case UPDATA_GRIDVIEW:
				LayoutParams params = new LayoutParams(
						mDataGridview.size() * 116,
						LayoutParams.WRAP_CONTENT);
				gridView.setLayoutParams(params);
				// The column count must track the entry count, since adding or removing entries
				// shifts positions within the single row.
				gridView.setNumColumns(mDataGridview.size());// 添加空项会引起位置改变
				adapter.notifyDataSetChanged();
				gridView.invalidateViews();
				listadapter.notifyDataSetChanged();
				listview.invalidateViews();
				break;
			case UPDATA_LISTVIEW:
				listadapter.notifyDataSetChanged();
				listview.invalidateViews();
				break;
			}
		}
	};

	
	class GridViewItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// position indexes mDataGridview directly, so the grid order must match the list
			// order. Index 0 is the no-group entry.
			String grpnumbString = (String) mDataGridview.get(position).get(
					"id");
			final int grpnum = Integer.parseInt(grpnumbString);

			if (grpnum == -2) {
				final SensorGroup mySensorGroup = new SensorGroup();
				mySensorGroup.setGroupnumb(publicValues.locgroupcode);
				// addnew stores a new group and returns its id. An id of 50 or more is reported as
				// a failed add instead of opening the settings screen.
				final int id = mySensorGroupDBHelper.addnew(mySensorGroup);
				if (id >= 50) {
					Toast.makeText(HomeSecurityList.this,
							getResources().getText(R.string.switchgroup_addfail)
									.toString(), Toast.LENGTH_SHORT).show();
				} else {
					SetSensorGroup(id, 0);
				}
			} else {

				// Any other entry, including -1, becomes the selected group. Each of the two
				// refresh calls below reloads the data and sleeps 300 ms.
				activitygroup = grpnum;
				mDataGridview = getDataGridview(1);
				updataListview(UPDATA_GRIDVIEW);
				updataListview(UPDATA_LISTVIEW);
			}
		}

	}

	class GridViewItemLongClickListener implements OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int index, long arg3) {
			final int position = index;
			String idString = (String) mDataGridview.get(position).get("id");
			final int id = Integer.parseInt(idString);
			String reser_set = getResources().getText(R.string.reser_set)
					.toString();
			String reser_del = getResources().getText(R.string.reser_del)
					.toString();
			String reser_menu = getResources().getText(R.string.reser_menu)
					.toString();

			// Only real groups get the menu. Returning true in every case consumes the long press,
			// so no click is also delivered.
			if ((id != -1) && (id != -2)) {
				String[] choices = new String[] { "设置", "删除" };
				choices[0] = reser_set;
				choices[1] = reser_del;
				AlertDialog dialog = new AlertDialog.Builder(
						HomeSecurityList.this.getParent())
						.setIcon(android.R.drawable.btn_star)
						.setTitle(reser_menu)
						.setItems(choices,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										switch (arg1) {
										case 0:
											// Passes the grid position rather than the id, because
											// SetSensorGroup's edit mode looks the row up in
											// mDataGridview by index.
											SetSensorGroup(position, 1);// 修改组名
											break;
										case 1:
											if (publicValues.mainmode == 0)
											{
												GridDeleteDialog(id);
											}
											
											break;
										}
									}
								}).create();
				dialog.show();
			}
			return true;
		}
	}

	class ListViewItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			String sensornumbString = (String) mData.get(position).get("id");
			int sensornum = Integer.parseInt(sensornumbString);

			// Only the add row reacts to a short tap. Real devices are handled through the
			// long-press menu and their toggle.
			if (sensornum == -2) {
				int id = newSensorDevice();
				if (id != -11)	{
					// 加设备时如果当前组不是“默认组”，则把该设备加到组当中
					if (activitygroup != -1) {
						SensorGroup mySensorGroup = mySensorGroupDBHelper.getValue(
								publicValues.locgroupcode, activitygroup);
						mySensorGroup.AddDevice(id);
					}
					SetSensor(id, 0);// 添加新设备
				}
			}
		}

	}

	class ListViewItemLongClickListener implements OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int index, long arg3) {
			String idString = (String) mData.get(index).get("id");
			int devid = Integer.parseInt(idString);
			// Long-pressing the add row does nothing, but the event is still consumed.
			if (devid != -2) {
				OptionDialog(devid);
			}
			return true;
		}

	}

	// gridview的适配器
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads the field at call time, so after updataListview replaces mDataGridview,
			// notifyDataSetChanged shows the new rows.
			return mDataGridview.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderGridview holder = null;
			// Reuses recycled item views through the holder stored as the view's tag, and inflates
			// only when none is passed in.
			if (convertView == null) {

				holder = new ViewHolderGridview();
				convertView = mInflater.inflate(R.layout.item_small, null);
				holder.img = (ImageView) convertView.findViewById(R.id.ivIcon);
				holder.title = (TextView) convertView
						.findViewById(R.id.tvTitle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderGridview) convertView.getTag();
			}

			String statuString = (String) mDataGridview.get(position).get(
					"status");
			// A status of 1 picks the highlighted drawable ending in 1, and any other value picks
			// the one ending in 2.
			int status = Integer.parseInt(statuString);

			String typeString = (String) mDataGridview.get(position).get("type");
			int type = Integer.parseInt(typeString);
			holder.img.clearAnimation();

			// Types 6 and above, and negatives other than -2, share the list images. Type -2 is
			// the add entry and always shows the add icon.
			switch (type) {
			case -2: {
				holder.img.setImageResource(R.drawable.add);
				break;
			}
			case 0: {// 客厅
				if (status == 1) {
					holder.img.setImageResource(R.drawable.keting1);
				} else {
					holder.img.setImageResource(R.drawable.keting2);
				}
				break;
			}
				
			case 1: {// 厨房
				if (status == 1) {
					holder.img.setImageResource(R.drawable.chufang1);
				} else {
					holder.img.setImageResource(R.drawable.chufang2);
				}
				break;
			}
			case 2: {// 书房
				if (status == 1) {
					holder.img.setImageResource(R.drawable.shufang1);
				} else {
					holder.img.setImageResource(R.drawable.shufang2);
				}
				break;
			}
			case 3: {// 卫生间
				if (status == 1) {
					holder.img.setImageResource(R.drawable.cesuo1);
				} else {
					holder.img.setImageResource(R.drawable.cesuo2);
				}
				break;
			}
			case 4: {// 卧室
				if (status == 1) {
					holder.img.setImageResource(R.drawable.woshi1);
				} else {
					holder.img.setImageResource(R.drawable.woshi2);
				}
				break;
			}
			case 5: {// 警戒
				if (status == 1) {
					holder.img.setImageResource(R.drawable.waiqiang1);
				} else {
					holder.img.setImageResource(R.drawable.waiqiang2);
				}
				break;
			}
			case 6: {// 列表
				if (status == 1) {
					holder.img.setImageResource(R.drawable.list1);
				} else {
					holder.img.setImageResource(R.drawable.list2);
				}
				break;
			}
			default: {	// 列表
				if (status == 1) {
					holder.img.setImageResource(R.drawable.list1);
				} else {
					holder.img.setImageResource(R.drawable.list2);
				}
				break;
			}
			}

			holder.title.setText((String) mDataGridview.get(position).get(
					"name"));

			return convertView;
		}
	}

	public final class ViewHolderGridview { // 自定义Grid控件
		
		public ImageView img;
		public TextView title;

	}
	
	public class MyListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.main_sensorlist_item,
						null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.imgtext = (TextView) convertView
						.findViewById(R.id.imgtext);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.info = (TextView) convertView.findViewById(R.id.info);
				holder.toggleButton = (CheckBox) convertView
						.findViewById(R.id.toggle_Button);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The img key holds the device type as a string. Types 0 and 1 share an icon, and
			// anything not matched below, including 5, gets the last icon.
			String typ = (String) mData.get(position).get("img");
			int type = Integer.parseInt(typ);

			if (type == -2) {
				holder.img.setBackgroundResource(R.drawable.add);
			} else if (type == 0) {	// 门磁
				holder.img.setBackgroundResource(R.drawable.menci90);			
			}  else if (type == 1) {	// 门磁
				holder.img.setBackgroundResource(R.drawable.menci90);			
			} else if	(type == 2) {	// 人体
				holder.img.setBackgroundResource(R.drawable.renti90);
			} else if	(type == 3) {	// 窗帘
				holder.img.setBackgroundResource(R.drawable.zhanlan90);
			} else if	(type == 4) {	// 烟雾
				holder.img.setBackgroundResource(R.drawable.yawu90);
			}else {							//燃气
				holder.img.setBackgroundResource(R.drawable.ranqi90);
			}

			// The add row shows only its text label, while device rows show the icon and the
			// on/off checkbox.
			if (type == -2) {
				holder.toggleButton.setVisibility(View.GONE);
				holder.imgtext.setVisibility(View.VISIBLE);
				holder.img.setVisibility(View.GONE);
			} else {
				holder.toggleButton.setVisibility(View.VISIBLE);
				holder.imgtext.setVisibility(View.GONE);
				holder.img.setVisibility(View.VISIBLE);
			}

			final int index = position;
			String level = "  "
					+ getResources().getString(R.string.level);
			holder.title.setText((String) mData.get(position).get(
					"title"));
			// The info line reads as "id:" plus the info value, then two spaces, the level string
			// and the row's level value.
			holder.info.setText("id:"	
					+ mData.get(position).get("info") + level
					+ mData.get(position).get("level"));
			// Requires status to be stored as an Integer. getData puts Integer 0 in the add row.
			if ((Integer) mData.get(position).get("status") == 1) {

				holder.toggleButton.setChecked(true);

			} else {
				holder.toggleButton.setChecked(false);
			}
			

			holder.img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String id = (String) mData.get(index).get("id");
					Integer.parseInt(id);
				}
			});
			// The click has already flipped the checkbox by the time onClick runs, so isChecked
			// gives the state the user asked for.
			final CheckBox togbtn = holder.toggleButton;
			holder.toggleButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String id = (String) mData.get(index).get("id");
					int myid = Integer.parseInt(id);
					SensorDevice mySensor = mySensorDBHelper.getValue(publicValues.locgroupcode,
							myid);

					// Without a connection in mainmode 0, the checkbox is flipped back so it still
					// shows the device's previous state.
					if (publicValues.mainmode == 0 && publicValues.myConnect.getConnectStatus() < 1) {
						Toast.makeText(getApplicationContext(),
								"请检查蓝牙连接", Toast.LENGTH_SHORT).show();

						togbtn.setChecked(!togbtn.isChecked());
					} else {
						// Checked sends PutOn and unchecked sends PutOff. The list is then
						// reloaded from the database so the row shows the stored status.
						if (togbtn.isChecked()) {
							mySensor.PutOn();
						} else {
							mySensor.PutOff();
						}
						updataListview(UPDATA_LISTVIEW);
					}

				}
			});

			return convertView;
		}

	}
	
	public final class ViewHolder { // 自定义List控件
		public ImageView img;	// 设备图标
		public TextView imgtext;// 添加设备加号
		public TextView title;	// 设备名称
		public TextView info;
		public CheckBox toggleButton;

	}
	
	// 接收刷新广播
		private class MyBroadcastReciver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The filter registered in onCreate only admits this action. The check still
				// guards against other intents.
				if (intent.getAction().equals("cn.abel.action.broadcast1")) {
					//刷新控件显示
					updataListview(UPDATA_GRIDVIEW);
					updataListview(UPDATA_LISTVIEW);
				}

			}
		}
		
		/**
		 * Applies the orientation chosen by publicValues.islandscape (1 means landscape) every
		 * time the screen resumes. setRequestedOrientation is called only when the requested
		 * orientation differs.
		 */
		@Override
		protected void onResume() {
			//根据全局变量来决定是设置屏幕旋转还是不旋转
			if (publicValues.islandscape == 1)	{
				if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)	{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}
			else	{
				if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)	{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
			super.onResume();
		}
		
		/**
		 * Created in onCreate and used by nearly every method above. Any call that reaches them
		 * before onCreate would find them null.
		 */
		private SensorDBHelper mySensorDBHelper;
		private SensorGroupDBHelper mySensorGroupDBHelper;
		int weekday;
}
