/*
 * Edits one switch timer. onCreate reads the timer id, device id, reserved number and mode from
 * the launching intent and builds list rows for time, action, weekdays, date and device from the
 * stored timer. It then sets up myTimer, either as a new off-timer or as the stored one. Each row
 * click opens a picker, toggles the action, starts the weekday screen or opens a device dialog.
 * Every edit writes into myTimer first, replaces that row's text in mData at the same index, and
 * posts message 1 to mHandler so the list redraws.
 */
package com.pelberio.timerActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pelberio.Device.SwitchDevice;
import com.pelberio.R;
import com.pelberio.Timer.SwitchTimer;
import com.pelberio.Utils.publicValues;
import com.pelberio.database.SwitchDBHelper;
import com.pelberio.database.TimeDBHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimerSettingActivity extends Activity {
	/**
	 * Item id of the single options-menu entry, matched in onOptionsItemSelected.
	 */
	private static final int DEL_ALARM = Menu.FIRST;

	 private TimeDBHelper Timer_db;
	 private SwitchTimer myTimer;
	 private SwitchDBHelper mySwitchDBHelper;
	 private SwitchDevice mySwitch;
	 private List<Map<String, Object>> mData;
	 private SimpleAdapter adapter;
	 private ListView listview;
	 private Intent mIntent;
	 /**
	  * id is the timer's number: the Timer_db key, the limit checked by the OK button and the
	  * value returned by the delete menu.
	  */
	 private int id=0,row=0;
	 /**
	  * Device the timer switches; 0 means the main device, whose codes come from publicValues
	  * rather than SwitchDBHelper.
	  */
	 private int devid = 0;
	 private String isr_maindevice;
	 /**
	  * 0 starts a new timer; any other value edits the stored one (see onCreate).
	  */
	 private int mode = 0;
	 private int reserid = 0;//保留遥控代号
	 private static final int ID_TIMEPICKER = 0; // 时间提示
	 private static final int ID_DATEPICKER = 1; // 日期提示 
     private static final int REQUEST_SET_WEEK = 2;
	 private static final int REQUEST_SET_NAME = 4; 
	 /**
	  * Initial picker values, taken from the current clock when row 0 or row 3 is clicked.
	  */
	 private int hour;
	 private int minute;
	 private int year;
	 private int mon;
	 private int day;
	 /**
	  * Device chosen in the open device dialog; it only reaches myTimer when OK is pressed.
	  */
	 private int devidinAlarm = 0;

	 
	//时间选择器设置回调函数 .
	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
	 	@Override
	 	public void onTimeSet(TimePicker view, int hour1, int minute1) {
        int time;
		//设置保存当前选择的时间.
		time = hour1*256+minute1;
		myTimer.setTime(time);
		
	 	// Row 0 is the time row; its map is removed and put back at the same index so the row
	 	// order stays fixed.
	 	Map<String, Object> map = mData.get(0);
	 	mData.remove(0);
		int hour_temp = myTimer.getTime()/256%256;
		int min_temp  = myTimer.getTime()%256;
		String str    = String.format("%02d:%02d",hour_temp,min_temp);
		map.put("iteminfo", str);
		mData.add(0,map);
        Message msg = new Message();
        msg.what = 1;
        mHandler.sendMessage(msg);
	 	}
	};

	//日期选择器设置回调函数 .
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
	 	@Override
	 	public void onDateSet(DatePicker view, int year1, int monthOfYear,int dayOfMonth) {
	 	int date;
		//设置保存当前选择的日期.
		date = year1*65536+monthOfYear*256+dayOfMonth;
		myTimer.setDate(date);
		
	 	Map<String, Object> map = mData.get(3);
	 	mData.remove(3);
		int mon_temp = myTimer.getDate()/256%256;
		int mday_temp  = myTimer.getDate()%256;
		String str ;
		// Day 0 means no date, as DeleteDialog stores 0, and shows blank; otherwise the month is
		// shifted by one for display, giving "03-09".
		if((mday_temp==0)||(mon_temp<0)){
			str    = "";
		}else {
			str    = String.format("%02d-%02d",mon_temp+1,mday_temp);
		}
		map.put("iteminfo", str);
		mData.add(3,map);
        Message msg = new Message();
        msg.what = 1;
        mHandler.sendMessage(msg);
	 	}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.timer_setting);
		Timer_db      = new TimeDBHelper(this);
		mySwitchDBHelper = new SwitchDBHelper(this);
		isr_maindevice = getResources().getText(R.string.isr_maindevice).toString();
		 //获取传递过来的数据
		 mIntent = this.getIntent();
		 // getInt returns 0 for any key absent from the bundle, so an absent mode means a new
		 // timer.
		 Bundle bundle = mIntent.getExtras();
		 id = bundle.getInt("id"); 
		 row = bundle.getInt("row");
		 devid = bundle.getInt("devid");
		 reserid = bundle.getInt("reserid");
		 mode = bundle.getInt("mode");
    	 // getData also assigns myTimer as a side effect, before the mode branch below replaces
    	 // it.
    	 mData    = getData(id);
    	 listview = (ListView)findViewById(R.id.weeks);
		 // Each row map's three keys fill the three views of the item layout in that order.
		 adapter = new SimpleAdapter(this,mData,
				 R.layout.timer_setting_item,
				 new String[]{"itemname","iteminfo","itemimg"},
				 new int[]{R.id.alarmSeting_top,R.id.alarmSeting_bottom,R.id.alarmSeting_img});
		 listview.setAdapter(adapter);
		 // getData has already built the rows from the stored timer, and this branch then replaces
		 // myTimer. Mode 0 starts a new timer switched off with the off code. Any other mode
		 // reloads the stored timer and picks the code from its action.
		 if (mode == 0) {       	 
		 	myTimer = new SwitchTimer();
		 	myTimer.setDeviceid(devid); 
		 	// Action 0 is off, which matches the off code set further down.
		 	myTimer.setAction(0);
	    	myTimer.setStatus(1);	
	    	myTimer.setID(id);
	    	myTimer.setReserNumb(reserid);
		 	//获取设备开关编码
	    	if (devid==0) {
	    		mySwitch = new SwitchDevice();
	    		mySwitch.setCodewidth(0);
	    		mySwitch.setOffcode(publicValues.MAIN_OFF_CODE);
	    		mySwitch.setOncode(publicValues.MAIN_ON_CODE);
	    	} else {
	    		mySwitch = mySwitchDBHelper.getValue(publicValues.locgroupcode, devid);
	    	}
	    	
	    	myTimer.setCode(mySwitch.getOffcode());
			myTimer.setCodewidth(mySwitch.getCodewidth());

			myTimer.setReserNumb(reserid);
		} else {
	    	myTimer = Timer_db.getValue(id);	//读取数据
	    	devid = myTimer.getDeviceid(); 
	    	//获取设备开关编码
	    	if (devid==0) {
	    		mySwitch = new SwitchDevice();
	    		mySwitch.setCodewidth(0);
	    		mySwitch.setOffcode(publicValues.MAIN_OFF_CODE);
	    		mySwitch.setOncode(publicValues.MAIN_ON_CODE);
	    	} else {
	    		mySwitch = mySwitchDBHelper.getValue(publicValues.locgroupcode, devid);
	    	}
	    	// Action 1 sends the on code; any other action sends the off code.
	    	if (myTimer.getAction() == 1) {
	    		myTimer.setCode(mySwitch.getOncode());
	    	} else {
	    		myTimer.setCode(mySwitch.getOffcode());
	    	}
			myTimer.setCodewidth(mySwitch.getCodewidth());
		}
		
    	//listview画面上长按删除设置信息
		 listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
		 	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		 		switch(position){
		 		case 3:
		 			DeleteDialog();
		 			break;
		 		}
		 		return false;
		 	}
		 });
	    //点击后进入相应的设置
	    listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

	    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    		Calendar c=Calendar.getInstance();

	    		switch(position){
	    		case 0:
	    			hour   = c.get(Calendar.HOUR_OF_DAY); 
	    			minute = c.get(Calendar.MINUTE);  
	    	       	// showDialog calls onCreateDialog only the first time for an id and then
	    	       	// reuses that dialog, so hour and minute seed the picker only when it is first
	    	       	// built.
	    	       	showDialog(ID_TIMEPICKER); // 弹出时间对话框
	    			break;
	    		case 1:
	    			String strvalue;
	    			// Toggles between action 0 (off) and 1 (on) and swaps the code to match; the
	    			// main device takes the publicValues codes directly.
	    			if (myTimer.getAction() == 0) {
	    				myTimer.setAction(1);
	    				if (devid == 0) {
	    					myTimer.setCode(publicValues.MAIN_ON_CODE); 
	    				} else {
	    					myTimer.setCode(mySwitch.getOncode()); 
	    				}
	    				
	    				strvalue = getResources().getText(R.string.action_on).toString();
	    			} else {
	    				myTimer.setAction(0);
	    				if (devid == 0) {
	    					myTimer.setCode(publicValues.MAIN_OFF_CODE); 
	    				} else {
	    					myTimer.setCode(mySwitch.getOffcode()); 
	    				}

	    				strvalue = getResources().getText(R.string.action_off).toString();
	    			}
	    		    
	    		    
	    		 	Map<String, Object> map = mData.get(position);
	    		 	mData.remove(position);
	    			map.put("iteminfo", strvalue);
	    			mData.add(position,map);
	    		       Message msg = new Message();
	                   msg.what = 1;
	                   mHandler.sendMessage(msg);			
	    			break;
	    		case 2:
	    		    // The weekday screen receives the current bitmask and answers through
	    		    // onActivityResult under REQUEST_SET_WEEK.
	    		    Intent intent=new Intent(TimerSettingActivity.this,setWeekDay.class);
	    		    Bundle bundle = new Bundle();
	    		    bundle.putInt("weekday", myTimer.getWeekday());
	    		    intent.putExtras(bundle);
	    		    startActivityForResult(intent,REQUEST_SET_WEEK);
	    			break;  
	    		case 3:
	    		    year = c.get(Calendar.YEAR);
	    		    mon = c.get(Calendar.MONTH);
	    		    day = c.get(Calendar.DAY_OF_MONTH);
	    		    showDialog(ID_DATEPICKER);
	    			break;  
	    		case 4:
	    			// Opens the device dialog with the timer's current device preselected.
	    			showDevice(myTimer.getDeviceid());
	    			break;
	    		default: 
	    		}    		
	    	}
	    	
	    });

	    //按下 OK按钮，保存数据；按下 cancel按钮不保存数据，直接退出
	    Button btnok,btncancel;
	    btnok = (Button)findViewById(R.id.weekok);
	    btncancel = (Button)findViewById(R.id.weekcancel); 
	    
	    btnok.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v){
	    		// Ids of 100 and above are refused with a toast, and the screen stays open.
	    		if (id>=100) { //设定定时器满，不保存
	    			Toast.makeText(TimerSettingActivity.this,getResources().getText(R.string.timer_full).toString(), Toast.LENGTH_SHORT).show();
	    		} else {
	    			myTimer.Enable(1);
	       			finish();
	    		}
	    	}
	    });

	    btncancel.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v){
	       		// Hands back the launching intent as the result data.
	       		setResult(RESULT_CANCELED,mIntent);
	       		finish();
	    	}
	    });
	 }
	 //设备选择对话框
	 private void showDevice(final int selecteddevid) {
	 	List<Map<String, Object>> listin;
	 	// Each entry's id is a numeric string; Integer.parseInt below throws NumberFormatException
	 	// on anything else.
	 	listin = mySwitchDBHelper.getAllInGroup(publicValues.locgroupcode);
	 	   String [] deviceNames = new String[listin.size()+1];
	 	   String strtemp;
	 	   String idstr;
	 	   int selectedDevice = -1;    
	 	   devidinAlarm = selecteddevid;
	 	   // Choice 0 is always the main device, so stored devices sit one place later: list entry
	 	   // i maps to choice i+1. selectedDevice stays -1 when the current device is not in the
	 	   // group, which leaves nothing checked.
	 	   deviceNames[0] = "0 " + isr_maindevice;

	 	   //存放遥控器数据
	 	   for (int i=0; i<listin.size(); i++) {
	 		   idstr = (String) listin.get(i).get("id");//遥控器ID
	 		   // This local id hides the timer id field inside the loop.
	 		   int id = Integer.parseInt(idstr);
	 		   strtemp = idstr + " " + listin.get(i).get("title");
	 		   deviceNames[i+1] = strtemp;

	 		   if (selecteddevid == id ) {
	 			   // With devices 5 and 9 in the group and the timer on 9, the choices are main,
	 			   // 5, 9, and choice 2 is checked.
	 			   selectedDevice = i+1;
	 		   }
	 	   }
	 	   strtemp = getResources().getText(R.string.maintab_tab1).toString();
	 	   String reser_ok = getResources().getText(R.string.reser_ok).toString();
	 	   String reser_cancel = getResources().getText(R.string.reser_cancel).toString();
	 	   AlertDialog.Builder builer = new AlertDialog.Builder( this ) ;
	 	   builer.setTitle(strtemp)
	 	   .setPositiveButton(reser_ok, new DialogInterface.OnClickListener() {
	 		   public void onClick(DialogInterface dialog, int which) {
	 			   // devidinAlarm starts as the timer's device at each opening of this dialog, so
	 			   // OK without a pick keeps it. A negative value falls back to the main device.
	 			   if (devidinAlarm<0) {
	 				   devidinAlarm = 0;
	 			   }
	 		myTimer.setDeviceid(devidinAlarm);		   	   
	 		// The timer takes the new device's code for its action, and its width.
	 		devid = devidinAlarm;
	 		// Device 0 is not read from the database; a new SwitchDevice object supplies its
	 		// codes.
	 		mySwitch = devid == 0 ? new SwitchDevice() : mySwitchDBHelper.getValue(publicValues.locgroupcode, devid);
	 		myTimer.setCode(myTimer.getAction() == 1 ? mySwitch.getOncode() : mySwitch.getOffcode());
	 		myTimer.setCodewidth(mySwitch.getCodewidth());
	 		// Row 4 is the device row; its text is the id followed by the device name, read from
	 		// the database again.
	 		Map<String, Object> map = mData.get(4);
	 	 	mData.remove(4);
	 	 	String str;
	 	 	if (devidinAlarm == 0) {
	 	 		str = "0 " + isr_maindevice + " ";
	 	 	} else {
	 	 		str = myTimer.getDeviceid() + " " + mySwitchDBHelper.getValue(publicValues.locgroupcode, myTimer.getDeviceid()).getName();
	 	 	}
	 		map.put("iteminfo", str);
	 		mData.add(4,map);
	 		Message msg = new Message();
	 		msg.what = 1;
	 		mHandler.sendMessage(msg);
	 	}
	 	   })
	 	   .setNegativeButton(reser_cancel, null)
	 	   .setSingleChoiceItems(deviceNames, selectedDevice, new DialogInterface.OnClickListener() {
	 		   public void onClick(DialogInterface dialog, int which) {
	 			   // Choice 0 is the main device, so choice which maps to list entry which-1.
	 			   if (which == 0) {
	 				   devidinAlarm = 0;
	 			   } else {
	 				  String idStr = (String) listin.get(which-1).get("id");//遥控器ID
	 				  devidinAlarm = Integer.parseInt(idStr);
	 			   }
	 		   }
	 	   }).show();

	     }
	private void DeleteDialog(){

	   // Asks before clearing the date. OK stores date 0, which every date display shows as blank;
	   // cancel changes nothing.
	   new AlertDialog.Builder(this)
	   .setTitle(R.string.alarmsetting_deletedate)
	   .setMessage(R.string.alarmsetting_ask)
	   .setPositiveButton(R.string.ok, 
	   new DialogInterface.OnClickListener(){
	    public void onClick(DialogInterface dialog, int which){
	    	 	Map<String, Object> map = mData.get(3);
	    	 	mData.remove(3);
	    		String str = "";
	    		myTimer.setDate(0);
	    		map.put("iteminfo", str);
	    		mData.add(3,map);
	            Message msg = new Message();
	            msg.what = 1;
	            mHandler.sendMessage(msg);
	    	}
	   }
	   )
	  .setNegativeButton(R.string.cancel, 
	   new DialogInterface.OnClickListener(){
	    public void onClick(DialogInterface dialog, int which){  
	    }
	   }
	   )
	  .show(); 
	} 
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
	    // Returns null for any id other than the two picker ids.
	    AlertDialog dialog=null;
	    // 根据参数id判断哪个需要被被显示
	    switch(id)
	    {
	    // 是时间选择器
	    case ID_TIMEPICKER:
	        // 使用当前小时和分钟
	        dialog = new TimePickerDialog(TimerSettingActivity.this,timeSetListener,hour,minute,true);
	        break;
	    case ID_DATEPICKER:
	        // 使用当前年月日
	        dialog = new DatePickerDialog(TimerSettingActivity.this,dateSetListener,year,mon,day); 	
	    }
	    return dialog;
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    switch (requestCode)
	    {
	    // 如果是设置星期
	    case REQUEST_SET_WEEK:
	    {
	        // Only a RESULT_OK answer changes the weekday; leaving the weekday screen any other
	        // way keeps the mask and the row as they were.
	        if (resultCode == RESULT_OK)
	        {
	        	int week;
	        	week=data.getExtras().getInt("weekday");
	        	myTimer.setWeekday(week);
	        	
	    	 	Map<String, Object> map = mData.get(2);
	    	 	mData.remove(2);
	    		String str = "";
	    		// Bit 0 is Sunday through bit 6 Saturday; labels are joined in that order with no
	    		// separator, so 0x41 gives the Sunday label then the Saturday label.
	    		if ((week & 0x01)>0) {
	    			str += getResources().getText(R.string.alarmsetting_sun).toString();
	    		}
	    		if ((week & 0x02)>0){
	    			str += getResources().getText(R.string.alarmsetting_mon).toString();
	    		}
	    		if ((week & 0x04)>0) {
	    			str += getResources().getText(R.string.alarmsetting_tues).toString();
	    		}
	    		if ((week & 0x08)>0) {
	    			str += getResources().getText(R.string.alarmsetting_wed).toString();
	    		}
	    		if ((week & 0x10)>0) {
	    			str += getResources().getText(R.string.alarmsetting_thur).toString();
	    		}
	    		if ((week & 0x20)>0) {
	    			str += getResources().getText(R.string.alarmsetting_fri).toString();
	    		}
	    		if ((week & 0x40)>0) {
	    			str += getResources().getText(R.string.alarmsetting_sat).toString();
	    		}
	    		map.put("iteminfo", str);
	    		mData.add(2,map);
	            Message msg = new Message();
	            msg.what = 1;
	            mHandler.sendMessage(msg);
	        }
	        break;
	    }
	    default:
	   		break;
	    }
	} 
    //初使化界面
    private List<Map<String,Object>> getData(int id){
    	// Builds the rows in fixed order: time, action, weekdays, date, device. The click handlers
    	// and callbacks address rows by these indices.
    	List<Map<String, Object>> list = new ArrayList<Map<String,Object>>(); 
    	//从数据库中取出预存数据
    	if (Timer_db.getValue(id) == null) {
    		//不存在
    		myTimer = new SwitchTimer();
    		// A timer absent from Timer_db is built with this id and with the device and reserved
    		// number already read from the intent.
    		myTimer.setID(id);
    		myTimer.setDeviceid(devid);
	    	myTimer.setReserNumb(reserid);
    		myTimer.setCode(15);
    	} else {
    		myTimer = Timer_db.getValue(id);
    	}
    	String[] item = {getResources().getString(R.string.alarmsetting_time), 
    			         getResources().getString(R.string.alarmsetting_action), 
    			         getResources().getString(R.string.alarmsetting_week),
    			         getResources().getString(R.string.alarmsetting_date), 
    			         getResources().getString(R.string.alarmsetting_dev)}; 		

		for(int i =0; i<5; i++){
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("itemname", item[i]);//itemname为字段名
			String str;
			if (i==0) {
				// Same packing as onTimeSet: hour in the high byte, minute in the low byte.
				int hour_temp = myTimer.getTime()/256%256;
				int min_temp  = myTimer.getTime()%256;
				str    = String.format("%02d:%02d",hour_temp,min_temp);
				map.put("iteminfo", str);
			} else if (i == 1) {
				int action = myTimer.getAction();
				// Only action 0 reads as off; any other value shows as on.
				if (action == 0) {
					str = getResources().getText(R.string.action_off).toString();
				} else {
					str = getResources().getText(R.string.action_on).toString();

				}
				map.put("iteminfo", str);
			} else if (i == 2) {
				int week = myTimer.getWeekday();
				str = "";
	    		if ((week & 0x01)>0) {
	    			str += getResources().getText(R.string.alarmsetting_sun).toString();
	    		}
	    		if ((week & 0x02)>0){
	    			str += getResources().getText(R.string.alarmsetting_mon).toString();
	    		}
	    		if ((week & 0x04)>0) {
	    			str += getResources().getText(R.string.alarmsetting_tues).toString();
	    		}
	    		if ((week & 0x08)>0) {
	    			str += getResources().getText(R.string.alarmsetting_wed).toString();
	    		}
	    		if ((week & 0x10)>0) {
	    			str += getResources().getText(R.string.alarmsetting_thur).toString();
	    		}
	    		if ((week & 0x20)>0) {
	    			str += getResources().getText(R.string.alarmsetting_fri).toString();
	    		}
	    		if ((week & 0x40)>0) {
	    			str += getResources().getText(R.string.alarmsetting_sat).toString();
	    		}
				map.put("iteminfo", str);
			} else if (i == 3) {
				int mon_temp = myTimer.getDate()/256%256;
				int mday_temp  = myTimer.getDate()%256;
				if ((mday_temp==0)||(mon_temp<0)){
					str    = "";
				}else {
					str    = String.format("%02d-%02d",mon_temp+1,mday_temp);
				}
				map.put("iteminfo", str);
			} else if (i == 4 ) {
				// Device 0 is labelled with the main-device string; other ids use the name stored
				// for them in the local group.
				if (myTimer.getDeviceid() == 0) {
					str = myTimer.getDeviceid() + " " + isr_maindevice;
				} else { 
					str = myTimer.getDeviceid() + " " + mySwitchDBHelper.getValue(publicValues.locgroupcode, myTimer.getDeviceid()).getName();
				}
				map.put("iteminfo", str);
			}			

			map.put("itemimg", null);
			list.add(map);
		}
		// Reserved number 255 drops the device row, leaving four rows, so position 4 cannot be
		// clicked.
		if (reserid == 255) {
			list.remove(4);
		}
    	return list;
    }
	//点击菜单按钮设置菜单
	public boolean onCreateOptionsMenu(Menu menu) {

	menu.add(Menu.NONE,DEL_ALARM,Menu.NONE,
	   	   getResources().getText(R.string.alarmsetting_delete).toString());

	return true;

	}

	//重新打开菜单
	public void openOptionsMenu() {
	super.openOptionsMenu();
	}

	 //菜单功能实现
	public boolean onOptionsItemSelected(MenuItem item) {

	boolean ret = false;
	switch(item.getItemId()){
	case DEL_ALARM:
		// Deletes the timer object and its database row, then returns RESULT_OK with the id and
		// mode 0 in the launching intent.
		myTimer.Delete();
		Timer_db.delete(id);
 		Bundle bundle = new Bundle();
 		bundle.putInt("id", id);
 		bundle.putInt("mode", 0);
 		mIntent.putExtras(bundle);      		
 		setResult(RESULT_OK, mIntent); 
 		finish();
	  	finish();
	  	ret = true;

	break;
	}
	return ret;

	}
   /**
    * Built when the activity is created, so its messages run on the main thread. Message 1
    * re-attaches the same adapter over mData and invalidates the views so the changed row text
    * shows; other values are ignored.
    */
   private final Handler mHandler = new Handler() {
       @Override
       public void handleMessage(Message msg) {
           switch (msg.what) {
           case 1: 
            	listview.setAdapter(adapter);
                listview.invalidateViews();
               break;
           default:
               break;
           }
       }
   };
   
	@Override
	protected void onResume() 
	{		
	  // islandscape set to 1 forces landscape and any other value forces portrait;
	  // setRequestedOrientation is called only when the requested orientation differs.
	  if(publicValues.islandscape == 1){
		  if(this.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			  this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	  }else {
		  if(this.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			  this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	  }
      super.onResume();
	}

}
