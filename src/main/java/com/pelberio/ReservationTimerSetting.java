/*
 * Lists the switch timers that belong to one reservation (reserid) and lets the user add, edit,
 * enable or disable, and delete them. getData turns each timer returned by
 * TimeDBHelper.getAllInReser into a map of display strings in mData, and MyAdapter renders the
 * rows from that list. Tapping a row opens TimerSettingActivity in edit mode. The add button opens
 * a device picker, and addNewTimer then opens TimerSettingActivity in add mode with the lowest
 * free timer id. Every refresh goes through updataListview, which posts message 6 to mHandler1 to
 * rebuild mData and redraw. A returning TimerSettingActivity, the "cn.abel.action.broadcast"
 * broadcast and the checkbox or delete actions all trigger that refresh.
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
import android.view.Menu;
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
import com.pelberio.Timer.Timer;
import com.pelberio.Utils.publicValues;
import com.pelberio.database.SwitchDBHelper;
import com.pelberio.database.TimeDBHelper;
import com.pelberio.timerActivity.TimerSettingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReservationTimerSetting extends Activity {
	private ListView listview;//列表显示控件
	/**
	 * Each row map holds "devid", "id", "name", "info", "status", "time", "date", "weekday" and
	 * "action"; ids are stored as strings and parsed back with Integer.parseInt.
	 */
	private List<Map<String, Object>> mData;//列表数据
	private SwitchDBHelper mySwitchDBHelper;
	/**
	 * Device picked in the showDevice dialog; -1 means nothing has been picked yet.
	 */
	private int devidinAlarm=-1;
	private Intent mIntent;
	private TimeDBHelper myTimeDBHelper;
	private String scene_device_item_on;
	private String scene_device_item_off;
	private String isr_maindevice;
	private static final int ADD_ALARM = Menu.FIRST;
	private static final int ADD_CLEAR= Menu.FIRST+1;//清除
	/**
	 * Reservation whose timers are shown; it is passed on to TimerSettingActivity for both edits
	 * and additions.
	 */
	private int reserid;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_time);
		
		// Resolved once; getView compares each row's "action" with the "on" label to choose the
		// drawable.
		scene_device_item_on = getResources().getText(R.string.scene_device_item_on).toString();
		scene_device_item_off = getResources().getText(R.string.scene_device_item_off).toString();
		isr_maindevice = getResources().getText(R.string.isr_maindevice).toString();		
		
		TextView mytextView = (TextView)this.findViewById(R.id.settime_tip);
		myTimeDBHelper = new TimeDBHelper(this);
		mySwitchDBHelper=new SwitchDBHelper(this);
		mIntent = getIntent();
		Bundle bundle = mIntent.getExtras();
		reserid = bundle.getInt("reserid");
		listview = (ListView)findViewById(R.id.times);
		// mData must be filled before the adapter is attached, because getCount reads its size.
		mData = getData();
		MyAdapter adapter = new MyAdapter(this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
					String id =(String)mData.get(position).get("id");
					int timerId = Integer.parseInt(id);
					String strdevid =(String)mData.get(position).get("devid");
					int devid = Integer.parseInt(strdevid);
					Intent intent = new Intent(ReservationTimerSetting.this,TimerSettingActivity.class);
					Bundle bundle = new Bundle();
					// Mode 1 asks TimerSettingActivity to edit the timer, and its result comes
					// back through onActivityResult with REQUEST_TIMER_RETURN.
					bundle.putInt("mode",1);//修改状态
					bundle.putInt("id",timerId);//alarm id
					bundle.putInt("row",position);
					bundle.putInt("devid",devid);
					bundle.putInt("reserid", reserid);
					intent.putExtras(bundle);
					startActivityForResult(intent, publicValues.REQUEST_TIMER_RETURN);//through onActivityResult 
			}
		});
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
					String _id =(String)mData.get(position).get("id");
					final int timerId = Integer.parseInt(_id);
					// Returning true consumes the long press so the row's normal click does not
					// also open the editor.
					DeleteDialog(timerId);
					return true;
			}
		});
		/* layout control */
		
		View addAlarm = findViewById(R.id.add_alarm);
		addAlarm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The add button only opens the device picker; the timer itself is created later
				// through addNewTimer.
				showDevice(0);
			}
		});
		mytextView.setText(null);
		IntentFilter intentFilter    = new IntentFilter();  
		intentFilter.addAction("cn.abel.action.broadcast");  
		// The broadcast receiver refreshes the list whenever that action arrives.
		registerReceiver(new MyBroadcastReciver(), intentFilter);
	}
	/**
	 * Asks for confirmation, then loads the timer by id, deletes it and refreshes the list.
	 */
	private void DeleteDialog(final int timerId){
		String reser_del = getResources().getText(R.string.reser_del).toString();
		String reser_suredel = getResources().getText(R.string.reser_suredel).toString();
		String reser_ok = getResources().getText(R.string.reser_ok).toString();
		String reser_cancel = getResources().getText(R.string.reser_cancel).toString();
		new AlertDialog.Builder(ReservationTimerSetting.this)
		.setTitle(reser_del)
		.setMessage(reser_suredel)
		.setPositiveButton(reser_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// With mainmode 0, a connection status below 1 counts as not connected, and the
				// deletion is refused with a toast.
				if(publicValues.mainmode==0 && publicValues.myConnect.getConnectStatus()<1){
					Toast.makeText(ReservationTimerSetting.this,R.string.not_connected, Toast.LENGTH_SHORT).show();
				}else{
					Timer myTimer=myTimeDBHelper.getValue(timerId);
					myTimer.Delete();
					updataListview();
				}
			}
		}).setNegativeButton(reser_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		}).show();
	}
	@Override 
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
	 * Message 6 rebuilds mData from the database and redraws the rows, so getCount sees the new
	 * size; other message codes are ignored.
	 */
	private final Handler mHandler1 = new Handler() {
		public void handleMessage(Message msg) {
			Log.v("tag", "resersetting :mHandler1");
			final int REFRASH_UI = 6;//刷新界面
			switch (msg.what) {
			case REFRASH_UI: {
				mData = getData();
				SystemClock.sleep(100);
				listview.invalidateViews();
				break;
			}
			default:{
				break;
			}
			}
		}
	};
	/* 从数据库获取alarm数据显示到列表里 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<SwitchTimer> timer_list = myTimeDBHelper.getAllInReser(reserid);
		for(int i=0;i<timer_list.size();i++){
			Map<String, Object> map = new HashMap<String, Object>();
			SwitchTimer myTimer=timer_list.get(i);
			// Only timers with status 0 or 1 are listed.
			if(myTimer.getStatus()<=1 && (myTimer.getReserNumb()>=0||myTimer.getReserNumb()<=100)){
				map.put("devid", ""+myTimer.getDeviceid());
				map.put("id", ""+myTimer.getID());
				map.put("name", myTimer.getName());
				String info = "";
				// Device 0 is shown with the main-device label; other ids take their name from
				// SwitchDBHelper under the current group code.
				if(myTimer.getDeviceid()==0){
					info=" "+isr_maindevice+" 0";
				}else{
					info=" "+mySwitchDBHelper.getValue(publicValues.locgroupcode, myTimer.getDeviceid()).getName()+" "+myTimer.getDeviceid();
				}
				map.put("info", info);
				// Status 0 stays 0 (unchecked), and status 1 becomes 1 (checked).
				if(myTimer.getStatus()==0){
					map.put("status", 0);
				}else{
					map.put("status", 1);
				}
				// Time packs the hour in the second byte and the minute in the low byte, e.g. 3614
				// gives 3614/256 = 14 and 3614%256 = 30, shown as "14:30".
				int hour = myTimer.getTime()/256%256;
				int min = myTimer.getTime()%256;
				String tempString =String.format("%02d:%02d", hour,min);
				map.put("time", tempString);
				
				// Date packs a month in the second byte and a day in the low byte, and the month
				// is displayed plus one, e.g. 517 gives mon 2 and day 5, shown as "03-05".
				int mon = myTimer.getDate()/256%256;
				int day = myTimer.getDate()%256;
				tempString =String.format("%02d-%02d", mon+1,day);
				map.put("date", tempString);
				
				int week = myTimer.getWeekday();
				String weekString ="";
				// A day of 0 or less, or a negative month, means no fixed date, so the weekday
				// bitmask is spelled out: bit 0 is Sunday through bit 6 Saturday, e.g. 0x22 gives
				// Monday then Friday.
				if(day<=0 || mon<0)
				{
					if((week&1)>0)
						weekString+=getResources().getText(R.string.alarmsetting_sun).toString();
					if((week&2)>0)
						weekString+=getResources().getText(R.string.alarmsetting_mon).toString();
					if((week&4)>0)
						weekString+=getResources().getText(R.string.alarmsetting_tues).toString();
					if((week&8)>0)
						weekString+=getResources().getText(R.string.alarmsetting_wed).toString();
					if((week&0x10)>0)
						weekString+=getResources().getText(R.string.alarmsetting_thur).toString();
					if((week&0x20)>0)
						weekString+=getResources().getText(R.string.alarmsetting_fri).toString();
					if((week&0x40)>0)
						weekString+=getResources().getText(R.string.alarmsetting_sat).toString();
					map.put("weekday", weekString);
				}else{	
					// A dated timer shows its "MM-dd" string in the weekday column instead.
					map.put("weekday", tempString);
				}
	
				// Action 1 is shown as on; every other value is shown as off.
				if(myTimer.getAction() == 1){
					map.put("action", scene_device_item_on);
				}else{
					map.put("action", scene_device_item_off);	
				}
				list.add(map);
			}
		}
		return list;
	}
	//Dialog
	private void showDevice(final int selecteddevid){
		final List<Map<String, Object>> listin = mySwitchDBHelper.getAllInGroup(publicValues.locgroupcode);

		String reser_ok = getResources().getText(R.string.reser_ok).toString();
		String reser_cancel = getResources().getText(R.string.reser_cancel).toString();
		String maintab_tab1 = getResources().getText(R.string.maintab_tab1).toString();
		getResources().getText(R.string.reser_nochose).toString();
		// Reset so that pressing OK without touching the list falls back to device 0 below.
		devidinAlarm = -1;
		final String[] deviceNames = new String[listin.size()+1];
		// Passed as the initially checked item; -1 leaves nothing checked.
		int selectedDevice = -1;
		deviceNames[0] = "0 "+isr_maindevice;
		for(int i=0;i<listin.size();i++){
			String idStr = (String)listin.get(i).get("id");
			int id = Integer.parseInt(idStr);
			deviceNames[i+1] = idStr+" "+listin.get(i).get("title");
			if(selecteddevid == id)
				selectedDevice = i;
		}

		AlertDialog.Builder builer=new AlertDialog.Builder(this);
		builer.setTitle(maintab_tab1)
		.setPositiveButton(reser_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(devidinAlarm == -1)
					devidinAlarm = 0;
				addNewTimer(devidinAlarm);
			}
		}).setNegativeButton(reser_cancel, null)
		.setSingleChoiceItems(deviceNames, selectedDevice, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 is the main device; other indexes are shifted back by one into
						// listin to read the switch id.
						if(which == 0){
							devidinAlarm = 0;
						}else{
							String id = (String)listin.get(which-1).get("id");
							devidinAlarm = Integer.parseInt(id);
						}
					}
				}).show();
		
	}
	/**
	 * Refuses when mainmode is 0 and not connected. Otherwise it probes ids from 0 upward until
	 * getValue returns null, so the first gap is reused, e.g. with timers 0, 1 and 3 the new id is
	 * 2. An id of 100 or more is refused as full.
	 */
	public void addNewTimer(int devid){
		if(publicValues.mainmode==0 && publicValues.myConnect.getConnectStatus()<1){
			Toast.makeText(ReservationTimerSetting.this,R.string.not_connected, Toast.LENGTH_SHORT).show();
		}else{
			int id=0;
			while(true){
				SwitchTimer myalarm = myTimeDBHelper.getValue(id);
				if(myalarm==null)break;
				else id++;
			}
			if(id>=100){
				Toast.makeText(ReservationTimerSetting.this,
										getResources().getText(R.string.timer_full).toString(), Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent(ReservationTimerSetting.this,TimerSettingActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("id",id);//alarm id
				bundle.putInt("row",0);
				bundle.putInt("devid",devid);
				// Mode 0 tells TimerSettingActivity to create a timer; row is fixed at 0 for
				// additions.
				bundle.putInt("mode",0);//添加状态
				bundle.putInt("reserid", reserid);
				intent.putExtras(bundle);
				startActivityForResult(intent, publicValues.REQUEST_TIMER_RETURN);
			}
		}
	}
	//adapter
	 public class MyAdapter extends BaseAdapter {
		 private LayoutInflater mInflater;
		 public MyAdapter(Context context){
			 this.mInflater = LayoutInflater.from(context); 
		 }
		 @Override
	     public int getCount() {return mData.size();}     
	     @Override
	     public Object getItem(int arg0) {return null;}
	     @Override
	     public long getItemId(int arg0) {return 0;}
	     @Override
	     public View getView(final int position, View convertView, ViewGroup parent) {
	    	ViewHolder holder = null;
 			// A recycled row reuses the views cached in its ViewHolder tag instead of inflating
 			// and looking them up again.
 			if (convertView == null) {				 
 			 holder = new ViewHolder();  			
 			 convertView = mInflater.inflate(R.layout.mytimeslist, null);
			 holder.action = (TextView)convertView.findViewById(R.id.alarm_tex_action);
			 holder.status = (CheckBox)convertView.findViewById(R.id.checkBox_alarm);
			 holder.time = (TextView)convertView.findViewById(R.id.alarm_tex_top);
			 holder.weekday = (TextView)convertView.findViewById(R.id.alarm_tex_center);
			 holder.name = (TextView)convertView.findViewById(R.id.alarm_tex_bottom);
			 convertView.setTag(holder);
  			} else {
  				holder = (ViewHolder)convertView.getTag();
  			}
 			if((Integer)mData.get(position).get("status")==0)
 				holder.status.setChecked(false);
 			else
 				holder.status.setChecked(true);			
 			holder.time.setText((String)mData.get(position).get("time"));
			holder.weekday.setText((String)mData.get(position).get("weekday"));
			holder.name.setText((String)mData.get(position).get("id")+" "+(String)mData.get(position).get("info"));			
			if(((String)mData.get(position).get("action")).equals(scene_device_item_on))
				holder.action.setBackgroundResource(R.drawable.on);
			else
				holder.action.setBackgroundResource(R.drawable.off);
			// The listener is reattached on every getView, so a recycled checkbox always acts on
			// the row's current position. isChecked already reflects the state after the tap.
			final CheckBox check = holder.status;
			holder.status.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 String id =(String)mData.get(position).get("id");
					 int timerId = Integer.parseInt(id);
					 SwitchTimer myTimer = myTimeDBHelper.getValue(timerId);
					 if(check.isChecked())
							myTimer.Enable(1);
					 else
							myTimer.Enable(0);
					 // The change flag is cleared and the timer written back before the list is
					 // rebuilt from the database.
					 myTimer.setChanged(0);
					 myTimeDBHelper.update(myTimer.getID(), myTimer);
					 updataListview();
				}
			});	
			return convertView;
	     }
	 }
	 public final class ViewHolder{//组件
         public TextView time;
         public CheckBox status;
         public TextView weekday;
         public TextView action;
         public TextView name;
	 }
	 /**
	  * Posts code 6 to mHandler1; it must match the constant the handler checks.
	  */
	 private void updataListview(){						
		Message message = new Message();
		final int REFRASH_UI = 6;//刷新界面
		message.what = REFRASH_UI;			
		mHandler1.sendMessage(message);			
	}
	 //接收广播后刷新列表
	 private class MyBroadcastReciver extends BroadcastReceiver{			 
		 @Override
		 public void onReceive(Context context, Intent intent){			
			 if(intent.getAction().equals("cn.abel.action.broadcast")){				 					
				 updataListview();
			 }
		}
	 }
	@Override
	protected void onResume() {
		if(publicValues.islandscape==1){
			if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
	    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    	}
		}else{
			if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
	    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    	}
		}
		super.onResume();
	}
}
