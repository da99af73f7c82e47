/*
 * Edits one security-area timer through a four-row list showing its time, on/off action, weekdays
 * and date. onCreate loads or builds a SecAreaTimer based on the "mode" extra, and getData formats
 * the timer's fields into row maps for a SimpleAdapter. Clicking a row opens a time picker,
 * toggles the action, launches setWeekDay for a result, or opens a date picker. Each change is
 * written into myTimer, the matching row map is put back at the same index in mData, and message 1
 * is posted to mHandler, which reattaches the adapter so the list redraws. OK enables the timer
 * and returns RESULT_OK; the options menu deletes it instead.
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

import com.pelberio.R;
import com.pelberio.Timer.SecAreaTimer;
import com.pelberio.Utils.publicValues;
import com.pelberio.database.SecAreaDBHelper;
import com.pelberio.database.SecAreaTimeDBHelper;
import com.pelberio.group.SecArea;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecAreaTimerSettingActivity extends Activity {

	/**
	 * Row order is fixed: index 0 time, 1 action, 2 weekdays, 3 date. Listeners, picker callbacks
	 * and onActivityResult all address rows by these indexes, so the order built in getData must
	 * not change.
	 */
	private List<Map<String, Object>> mData;

	private Intent mIntent;
	private SecAreaTimeDBHelper Timer_db;
	private SecAreaDBHelper mySecAreaDBHelper;
	private SecAreaTimer myTimer;
	private SecArea mySecArea;
	private String isr_maindevice; 

	/**
	 * id comes from the intent extras. In mode 1, secareaid is replaced by the area number of the
	 * stored timer.
	 */
	private int id = 0, row = 0, secareaid = 0;
	private int devidinAlarm = 0, mode = 0;

	private ListView listview;

	/**
	 * DEL_ALARM is the options menu item id; REQUEST_SET_WEEK is the request code matched in
	 * onActivityResult.
	 */
	private static final int DEL_ALARM = 1;
	private static final int REQUEST_SET_WEEK = 2;
	private static final int REQUEST_SET_NAME = 4;

	private SimpleAdapter adapter;

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog.
	 */
	private static final int  ID_TIMEPICKER = 0;
	private static final int  ID_DATEPICKER=1;

	/**
	 * Initial picker values, filled from the current Calendar just before showDialog. showDialog
	 * builds each managed dialog once and reuses it, so these seed only the first opening of each
	 * picker.
	 */
	private int hour,minute;
	private int year,mon,day;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.timer_setting);

		Timer_db = new SecAreaTimeDBHelper(this);
		mySecAreaDBHelper = new SecAreaDBHelper(this);

		isr_maindevice = getResources().getText(R.string.isr_maindevice).toString(); 

		mIntent = getIntent();

		Bundle bundle = mIntent.getExtras();

		id = bundle.getInt("id");

		secareaid = bundle.getInt("secareaid");

		// Mode 0 builds a fresh timer with defaults. Mode 1 loads the timer by id from Timer_db
		// and takes the area number from it.
		mode = bundle.getInt("mode");	//0: new   1: old

		if(mode == 0)
		{
			// Defaults are action 0 (shown as off), time 0 (shown as 00:00) and status 1.
			myTimer = new SecAreaTimer();
			myTimer.setID(id);
			myTimer.setSecAreaNumb(secareaid);
			myTimer.setAction(0);
			myTimer.setTime(0);
			myTimer.setStatus(1);
			mySecArea = mySecAreaDBHelper.getValue(publicValues.locgroupcode, secareaid);		
		}
		else
		{
			myTimer = Timer_db.getValue(id);
			secareaid = myTimer.getDeviceid();
			mySecArea = mySecAreaDBHelper.getValue(publicValues.locgroupcode, secareaid);	
		}
		// getData assigns myTimer again, either from Timer_db or from new defaults, so in mode 0 a
		// stored row with the same id replaces the timer built above.
		mData = getData(id);

		listview = (ListView)findViewById(R.id.weeks);

		// The three keys fill the name, info and image views of each row.
		adapter = new SimpleAdapter(this,
				mData,
				R.layout.timer_setting_item,
				new String[] { "itemname", "iteminfo", "itemimg" },
				new int[] { R.id.alarmSeting_top, R.id.alarmSeting_bottom,
						R.id.alarmSeting_img });

		listview.setAdapter(adapter);


		// Only a long press on the date row does anything: it offers to clear the date, and
		// returning true keeps the click listener from also firing.
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				switch (position) {
				case 3:
					DeleteDialog();
					return true;// 已处理，不再触发单击
				}
				return false;
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				Calendar c=Calendar.getInstance();
				String new_str;
				switch (position) {
				/*
				 * time
				 */
				case 0:
					// The picker starts at the current clock time, not at the timer's stored time.
					hour=c.get(Calendar.HOUR_OF_DAY);
					minute=c.get(Calendar.MINUTE);
					showDialog(ID_TIMEPICKER);

					break;

				/*
				 * action 
				 */
				case 1:
					// Toggling to action 1 sets code 240; toggling to action 0 sets code 15. The
					// row label follows the new action.
					if(myTimer.getAction() == 0)
					{
						myTimer.setAction(1);
						myTimer.setCode(240);
						new_str = getResources().getText(R.string.action_on).toString();
					}
					else
					{
						myTimer.setAction(0);
						myTimer.setCode(15);
						new_str = getResources().getText(R.string.action_off).toString();
					}					
					// Removing the map and re-adding it at the same position keeps the row order
					// intact while updating its text.
					Map<String, Object> map = mData.get(position);
					mData.remove(position);				
					map.put("iteminfo", new_str); 				
					mData.add(position, map);
					// Message 1 makes mHandler reattach the adapter so the changed row is redrawn.
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
					break;

				case 2:
					// setWeekDay receives the current weekday bitmask under "weekday" and is
					// expected to return the new mask under the same key.
					Intent intent = new Intent(SecAreaTimerSettingActivity.this,setWeekDay.class);
					Bundle bundle = new Bundle();
					bundle.putInt("weekday", myTimer.getWeekday());
					intent.putExtras(bundle);
					SecAreaTimerSettingActivity.this.startActivityForResult(intent, REQUEST_SET_WEEK);
					break;

				case 3:
					year=c.get(Calendar.YEAR);
					mon=c.get(Calendar.MONTH);
					day=c.get(Calendar.DAY_OF_MONTH);
					showDialog(ID_DATEPICKER);
					break;

				/*
				 * other case
				 */
				default:
					break;
				}
			}
		});



		Button btnok = (Button) findViewById(R.id.weekok);

		Button btncancel = (Button) findViewById(R.id.weekcancel);

		/*
		 * OK listener
		 */

		btnok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// An id of 100 or more is refused with the timer_full toast, and the screen stays
				// open.
				if(id >= 100)
				{
					Toast.makeText(SecAreaTimerSettingActivity.this, 
							getResources().getText(R.string.timer_full).toString(),
							Toast.LENGTH_SHORT).show();
				}else{
					// Enables the timer and hands back the original intent with RESULT_OK.
					myTimer.Enable(1);
					setResult(RESULT_OK, mIntent);
					finish();
				}
			}
		});

		/*
		 * cancel button listener
		 */

		btncancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED, mIntent);
				finish();
			}
		});
	} 

	/*
	 * hour min picker
	 */

	private TimePickerDialog.OnTimeSetListener timeSetListener
	 = new TimePickerDialog.OnTimeSetListener() {
		 @Override
		 public void onTimeSet(TimePicker view,int hourOfDay, int minuteOfHour) {
			 int mytime; 
			 // Hour and minute are packed into one int as hour*256+minute; for 07:30 that gives
			 // 7*256+30 = 1822. Decoding 1822/256%256 gives 7 and 1822%256 gives 30.
			 mytime = hourOfDay*256 + minuteOfHour;

			 myTimer.setTime(mytime);

			 Map<String, Object> map = mData.get(0);

			 mData.remove(0);		

			 int hour = (myTimer.getTime() / 256) % 256;
			 int min = myTimer.getTime() % 256;
			 
			 String info = String.format("%02d:%02d", hour, min);

			 map.put("iteminfo", info); 

			 mData.add(0, map);

			 Message msg = new Message();

			 msg.what = 1;

			 mHandler.sendMessage(msg);

		 }
	 };


	 /*
	  * Date picker dialog
	  */

	 private DatePickerDialog.OnDateSetListener dateSetListener
	 = new DatePickerDialog.OnDateSetListener() {

		 @Override
		 public void onDateSet(DatePicker view,
				 int year, int monthOfYear, int dayOfMonth) {
			 String info;

			 // Packed as year*65536 + month*256 + day, with the month zero-based from DatePicker.
			 // Month 4 and day 9 decode as mon 4 and day 9, which is displayed as "05-09".
			 int date  = year * 65536 + monthOfYear * 256 + dayOfMonth; 
			 myTimer.setDate(date);

			 Map<String, Object> map = mData.get(3);

			 mData.remove(3);		

			 int mon = (myTimer.getDate() / 256) % 256;
			 int day = myTimer.getDate() % 256;

			 // A day of 0 means no date is set (DeleteDialog stores 0), so the row shows blank.
			 if(day == 0 || mon < 0)
			 {
				 info="";
			 }else{
				 info = String.format("%02d-%02d", mon+1, day);
			 }

			 map.put("iteminfo", info); 

			 mData.add(3, map);

			 Message msg = new Message();

			 msg.what = 1;

			 mHandler.sendMessage(msg);

		 }
	 };


	 /*
	  * asks before clearing the timer date
	  */
	 private void DeleteDialog()
	 {
		 // Confirming stores date 0 and blanks row 3; cancelling changes nothing.
		 new AlertDialog.Builder(SecAreaTimerSettingActivity.this)
		 .setTitle(R.string.alarmsetting_deletedate)
		 .setMessage(R.string.alarmsetting_ask)
		 .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			 @Override
			 public void onClick(DialogInterface arg0, int index) {
				 Map<String, Object> map = mData.get(3);

				 mData.remove(3);		


				 myTimer.setDate(0);

				 map.put("iteminfo", ""); 

				 mData.add(3, map);

				 Message msg = new Message();

				 msg.what = 1;

				 mHandler.sendMessage(msg);
			 }
		 }
		 )
		 .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			 @Override
			 public void onClick(DialogInterface arg0, int arg1) {
			 }

		 }).show();  
	 }


	 /**
	  * Only what value 1 is handled. The handler is created with the activity, so it runs on the
	  * UI thread, where touching the ListView is allowed.
	  */
	 private final Handler mHandler = new Handler() {
		 @Override
		 public void handleMessage(Message msg) {
			 switch (msg.what) { 
			 case 1:
				 listview.setAdapter(adapter);
				 listview.invalidateViews();
				 break;
			 }

		 }
	 };

	 /**
	  * Any other id returns null.
	  */
	 @Override
	 protected Dialog onCreateDialog(int  id) {
		 Dialog dialog=null;
		 switch(id) {
		 case ID_TIMEPICKER:
			 dialog = new TimePickerDialog(
					 this, this.timeSetListener,hour,minute, true);
			 break;
		 case ID_DATEPICKER:
			 dialog = new DatePickerDialog(this,
					 this.dateSetListener,
					 year,
					 mon,
					 day);
			 break;
		 }
		 return dialog;
	 }

	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {

		 switch (requestCode) {
		 case REQUEST_SET_WEEK:
			 if (Activity.RESULT_OK == resultCode) {
				 // The bitmask runs from 0x01 Sunday to 0x40 Saturday, and labels are joined in
				 // that order with no separator; a mask of 0x22 shows the Monday label followed by
				 // the Friday label. A result other than RESULT_OK leaves the weekdays unchanged.
				 int weeks = data.getExtras().getInt("weekday");
				 myTimer.setWeekday(weeks);
				 Map<String, Object> map = mData.get(2);
				 mData.remove(2);

				 String weekString = "";

				 if((weeks & 0x01) > 0)
				 {
					 weekString += getResources().getText(R.string.alarmsetting_sun).toString();
				 }

				 if((weeks & 0x02) > 0)
				 {
					 weekString += getResources().getText(R.string.alarmsetting_mon).toString();
				 }

				 if((weeks & 0x04) > 0)
				 {
					 weekString += getResources().getText(R.string.alarmsetting_tues).toString();
				 }

				 if((weeks & 0x08) > 0)
				 {
					 weekString += getResources().getText(R.string.alarmsetting_wed).toString();
				 }

				 if((weeks & 0x010) > 0)
				 {
					 weekString += getResources().getText(R.string.alarmsetting_thur).toString();
				 }

				 if((weeks & 0x020) > 0)
				 {
					 weekString += getResources().getText(R.string.alarmsetting_fri).toString();
				 }

				 if((weeks & 0x040) > 0)
				 {
					 weekString += getResources().getText(R.string.alarmsetting_sat).toString();
				 }

				 map.put("iteminfo", weekString); 

				 mData.add(2, map);
				 Message msg = new Message();
				 msg.what = 1;
				 mHandler.sendMessage(msg);
			 }

			 break;
		 default:
			 break;
		 }

	 }

	 /**
	  * Builds the four row maps from myTimer, loading it from Timer_db by id or creating defaults
	  * when no row exists.
	  */
	 private List<Map<String, Object>> getData(int id) {

		 List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		 Map<String, Object> map;

		 if(Timer_db.getValue(id) == null)
		 {
			 myTimer = new SecAreaTimer();
			 myTimer.setID(id);
			 myTimer.setSecAreaNumb(secareaid);
			 myTimer.setAction(0);
			 myTimer.setTime(0);
			 myTimer.setStatus(1);
		 }else{
			 myTimer = Timer_db.getValue(id);
		 }

		 String[] item = {

				 getResources().getString(R.string.alarmsetting_time),

				 getResources().getString(R.string.alarmsetting_action),

				 getResources().getString(R.string.alarmsetting_week),

				 getResources().getString(R.string.alarmsetting_date)
		 };

		 // The rows are produced in the fixed index order that the listeners rely on.
		 for (int i = 0; i < 4; i++) {
			 map = new HashMap<String, Object>();
			 map.put("itemname", item[i]);
			 if (i == 0) {
				 int hour = (myTimer.getTime() / 256) % 256;
				 int min = myTimer.getTime() % 256;
				 
				 String info = String.format("%02d:%02d", hour, min);

				 map.put("iteminfo", info); 

			 } 
			 else if (i == 1) {
				 int action = myTimer.getAction();
				 String infodata;
				 if(action == 0)
				 {
					 infodata = getResources().getText(R.string.action_off).toString();
				 }
				 else 
				 {
					 infodata = getResources().getText(R.string.action_on).toString();
				 }

				 map.put("iteminfo", infodata);

			 } 
			 else if (i == 2) {
				 String weekString = "";
				 int weeks = myTimer.getWeekday();

				 if((weeks & 0x01) > 0)
				 {
					 weekString += getResources().getText(R.string.alarmsetting_sun).toString();
				 }

				 if((weeks & 0x02) > 0)
				 {
					 weekString += getResources().getText(R.string.alarmsetting_mon).toString();
				 }

				 if((weeks & 0x04) > 0)
				 {
					 weekString += getResources().getText(R.string.alarmsetting_tues).toString();
				 }

				 if((weeks & 0x08) > 0)
				 {
					 weekString += getResources().getText(R.string.alarmsetting_wed).toString();
				 }

				 if((weeks & 0x010) > 0)
				 {
					 weekString += getResources().getText(R.string.alarmsetting_thur).toString();
				 }

				 if((weeks & 0x020) > 0)
				 {
					 weekString += getResources().getText(R.string.alarmsetting_fri).toString();
				 }

				 if((weeks & 0x040) > 0)
				 {
					 weekString += getResources().getText(R.string.alarmsetting_sat).toString();
				 }

				 map.put("iteminfo", weekString); 

			 } 
			 else if (i==3) {
				 String infodata;
				 // Uses the same decoding as dateSetListener, so the stored year is ignored in the
				 // display.
				 int mon = (myTimer.getDate() / 256) % 256;
				 int day = myTimer.getDate() % 256;

				 if(day == 0 || mon < 0)
				 {
					 infodata ="";
				 }else{
					 infodata = String.format("%02d-%02d", mon+1, day);
				 }

				 map.put("iteminfo", infodata); 
			 }
			 map.remove(4);		

			 // No row has an image.
			 map.put("itemimg",null);

			 list.add(map);
		 }

		 return list;
	 }

	 /*
	  * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	  */
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		 // Adds a single delete item to the options menu.
		 menu.add(
				 Menu.NONE, 
				 DEL_ALARM,
				 Menu.NONE, 
				 getResources().getText(R.string.alarmsetting_delete).toString());
		 return true;
	 }

	 @Override
	 public void openOptionsMenu() {
		 super.openOptionsMenu();
	 }

	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		 switch (item.getItemId()) {
		 case DEL_ALARM:
			 // Deletes the timer through the timer object and the database row by id, then returns
			 // RESULT_OK with the id and mode 0 in the extras.
			 myTimer.Delete();
			 Timer_db.delete(id);
			 Bundle bundle = new Bundle();
			 bundle.putInt("id", id);
			 bundle.putInt("mode",0);
			 mIntent.putExtras(bundle);
			 setResult(Activity.RESULT_OK,mIntent);
			 finish();
			 finish();
			 return true;

		 }
		 return false;
	 }

	@Override
	protected void onResume() {
		// publicValues.islandscape locks the orientation. It is requested only when it differs,
		// because each setRequestedOrientation call can recreate the activity.
		if(publicValues.islandscape == 1)
		{
			if(this.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			{

				this.setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
		else
		{
			if(this.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			{
 
				this.setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

		super.onResume();
 	}
	 
 	 
	 
 
}
