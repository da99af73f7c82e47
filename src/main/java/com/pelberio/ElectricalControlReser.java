/*
 * Shows the reservations of the current group, publicValues.locgroupcode, as a grid and seeds four
 * defaults when the group has none. mData is loaded from ReservationDBHelper by getData and read
 * by MyAdapter; changes reload it through updataListview, which posts UPDATA_GRIDVIEW to mHandler
 * to redraw. A tap toggles a reservation on or off, maybe sending an SMS, or on the extra add tile
 * creates a new one; a long press offers edit, timer and delete. Edit screens use request code 6,
 * and a RESULT_OK reply or the "cn.abel.action.broadcast" broadcast reloads the grid.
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
import com.pelberio.database.ReservationDBHelper;
import com.pelberio.group.Reser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ElectricalControlReser extends Activity {
	private GridView gridView;
	private MyAdapter adapter;
	/**
	 * Row maps with string values; "id", "status" and "type" are parsed with Integer.parseInt
	 * where read, so a non-numeric value throws NumberFormatException.
	 */
	private List<Map<String, Object>> mData;
	private static final int UPDATA_GRIDVIEW = 0x00;
	private String reser_1;
	private String reser_2;
	private String reser_3;
	private String reser_4;
	private ReservationDBHelper myReservationDBHelper;
	/**
	 * Built with the activity so onDestroy unregisters the same instance onCreate registered.
	 */
	private MyBroadcastReciver myReceiver = new MyBroadcastReciver();
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATA_GRIDVIEW:
				// Redraws from whatever mData holds now, so the list must be reloaded before this
				// message is handled.
				adapter.notifyDataSetChanged();
				gridView.invalidateViews();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.main_gridview);

		// These names are read before getData(0), which uses them to seed an empty group.
		reser_1 = getResources().getText(R.string.reser_1).toString();
		reser_2 = getResources().getText(R.string.reser_2).toString();
		reser_3 = getResources().getText(R.string.reser_3).toString();
		reser_4 = getResources().getText(R.string.reser_4).toString();
		getResources().getText(R.string.reser_cancel).toString();

		myReservationDBHelper = new ReservationDBHelper(this);
		
		gridView = (GridView) findViewById(R.id.gridview_dev);
		gridView.setVisibility(View.VISIBLE);

		// Mode 0 allows seeding; mData is set before the adapter is attached because getCount
		// reads it.
		mData = getData(0);
		adapter = new MyAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new ItemClickListener());
		gridView.setOnItemLongClickListener(new ItemLongClickListener());
		// 注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.abel.action.broadcast");
		registerReceiver(myReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back switches the tab host to tab 0 and calls MainTab.SendBroadcast instead of
			// finishing this activity.
			MainTab.mHost.setCurrentTab(0);
			MainTab.SendBroadcast(ElectricalControlReser.this);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * With mode 0, myposition is the new reservation id, used as the id and appended to the name,
	 * with type 7; any other mode treats it as a grid index and copies name, id and type from
	 * mData. The screen is started from the parent activity with request code 6.
	 */
	public void SetReservation(int myposition, int mode) {
		Intent intent = new Intent(ElectricalControlReser.this, ReservationSetting.class);
		Bundle bundle = new Bundle();
		bundle.putInt("mode", mode);
		if (mode == 0) {
			bundle.putString("name", getResources().getString(R.string.reser_new) + myposition);
			bundle.putInt("id", myposition);
			bundle.putInt("type", 7);
		} else {
			String name = (String) mData.get(myposition).get("name");
			
			String idstring = (String) mData.get(myposition).get("id");
			int id = Integer.parseInt(idstring);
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
	 * myposition is a grid index and the reservation id comes from its map; this screen is started
	 * from this activity, so its reply reaches onActivityResult below.
	 */
	public void SetReservationTimer(int myposition) {
		String name = (String) mData.get(myposition).get("name");
		
		String id = (String) mData.get(myposition).get("id");
		int reserid = Integer.parseInt(id);
		
		Intent intent = new Intent(ElectricalControlReser.this, ReservationTimerSetting.class);
		Bundle bundle = new Bundle();
		bundle.putString("name", name);
		bundle.putInt("reserid", reserid);
		intent.putExtras(bundle);
		startActivityForResult(intent, 6);
	}

	private void DeleteDialog(final int reserId) {
		String reser_del = getResources().getText(R.string.reser_del).toString();
		String reser_suredel = getResources().getText(R.string.reser_suredel).toString();
		String reser_ok = getResources().getText(R.string.reser_ok).toString();
		String reser_cancel = getResources().getText(R.string.reser_cancel).toString();

		// The dialog is built on getParent(), the activity hosting this one, as is the long-press
		// menu.
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setTitle(reser_del);
		builder.setMessage(reser_suredel);
		builder.setPositiveButton(reser_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// reserId is the reservation id, not the list position.
				Reser myReser = myReservationDBHelper.getValue(publicValues.locgroupcode, reserId);
				myReser.Delete();
				updataListview(UPDATA_GRIDVIEW);
				// After a delete, isChanged is set to 1 and passed to saveChange.
				PelbeRioIIActivity.isChanged=1;
				PelbeRioIIActivity.saveChange(PelbeRioIIActivity.isChanged);
			}
		});
		builder.setNegativeButton(reser_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	/**
	 * Mode 0 seeds four reservations with types 0 to 3 when the group is empty, then reloads so
	 * the new rows carry their database ids; mode 1 never seeds. In mainmode 0 a map with id and
	 * type "-2" is appended as the add tile, which is never stored in the database.
	 */
	private List<Map<String, Object>> getData(int mode) {
		List<Map<String, Object>> mDatalist = myReservationDBHelper.getAllInGroup(publicValues.locgroupcode);
		
		if (mode==0&&mDatalist.size() < 1) {
			// The literals are overwritten at once by the resource strings read in onCreate.
			String[] strText = { "预约一", "预约二", "预约三", "预约四" };
			strText[0] = reser_1;
			strText[1] = reser_2;
			strText[2] = reser_3;
			strText[3] = reser_4;
			for (int i = 0; i < 4; i++) {
				Reser reser1 = new Reser();
				reser1.setName(strText[i]);
				reser1.setGroupnumb(publicValues.locgroupcode);
				reser1.setType(i);
				myReservationDBHelper.addnew(reser1);
			}
			// Reloaded instead of built from reser1 so each row has the id the database gave it.
			mDatalist = myReservationDBHelper.getAllInGroup(publicValues.locgroupcode);
		}
		if (publicValues.mainmode==0) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", "-2");
			map.put("name", getResources().getString(R.string.main_new));
			map.put("timercount", "0");
			map.put("timernumb", "");
			map.put("status", "1");
			map.put("type", "-2");
			mDatalist.add(map);
		}
		
		return mDatalist;
	}
	
    @Override    
    public void onActivityResult(int requestCode,int resultCode,Intent data)  {
    	Log.v("tag","Ele-reser :onActivityResult");
        switch(requestCode){    
        case 6:      
            // Only RESULT_OK reloads; a cancelled edit leaves the grid as it was.
            if(resultCode==RESULT_OK) {
            	updataListview(UPDATA_GRIDVIEW);
            }        
            break;    
        default:    
            break;    
        }    
    }   
	
	   /**
	    * Reloads in mode 1, so nothing is seeded. It blocks the calling thread for 100 ms, then
	    * posts what as msg.what; only UPDATA_GRIDVIEW (0) redraws the grid.
	    */
	   private void updataListview(int what){
			// The old list is emptied and then replaced by a fresh one from the database.
			mData.clear();
			mData = getData(1);
			SystemClock.sleep(100);
			Message msg = Message.obtain();    
			msg.what = what;  
			mHandler.sendMessage(msg);  
	   }
	   
	    @Override 
	    protected void onResume() {
	    	if(publicValues.islandscape==1){
		    	if (this.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {   
				 this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏  
				}
	    	}else{
		    	if (this.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {   
				 this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏  
			    }  
	    	}
			super.onResume(); 
	    }

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			
		   // The id picks the action: -2 is the add tile, any other value is a reservation id
		   // passed to getValue.
		   String resernumbString=(String) mData.get(position).get("id");
		   int resernum = Integer.parseInt(resernumbString);
		   
			if (resernum== -2) { // 添加预约
					Reser myReser=new Reser();
					myReser.setGroupnumb(publicValues.locgroupcode);
					myReser.setName(getResources().getString(R.string.reser_new));
					myReser.setType(7);
					int id =myReservationDBHelper.addnew(myReser);
					// addnew returns the new id; 50 or more shows the add-failed toast, while,
					// say, id 12 opens ReservationSetting in mode 0 with id 12 and the name suffix
					// 12.
					if (id>=50) {
						Toast.makeText(ElectricalControlReser.this, getResources().getText(R.string.switchgroup_addfail).toString(), Toast.LENGTH_SHORT).show();  
					}else{
						 SetReservation(id,0);
					}
			} else { 
				Reser myReser =myReservationDBHelper.getValue(publicValues.locgroupcode, resernum);
				String smsString="";
				// Status 0 turns the reservation on and any other value turns it off; the SMS text
				// is sms_reser, then the id, then the on or off string.
				if(myReser.getStatus()==0){
					myReser.PutOn();
					smsString =getResources().getString(R.string.sms_reser)+resernum+getResources().getString(R.string.countdown_on);
				}else{
					myReser.PutOff();
					smsString =getResources().getString(R.string.sms_reser)+resernum+getResources().getString(R.string.countdown_off);
				}
				// SMS goes out only in mainmode 1 with enableSms 1; an exception from sending
				// skips the success toast and nothing else.
				if(publicValues.mainmode==1&&publicValues.enableSms == 1){
					try{
						SMSSend mySend = new SMSSend(ElectricalControlReser.this);
						mySend.sendSMS(null, publicValues.serverPhonenum, smsString);
						Toast.makeText(getApplicationContext(), getResources().getText(R.string.sms_sucess).toString(), Toast.LENGTH_SHORT).show();
					}catch(Exception xxe){
					}
				}
				// Reloads mData, then updataListview reloads it again and posts the redraw.
				mData = getData(1);
				updataListview(UPDATA_GRIDVIEW);
			}
		}
	}

	class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position,
				long arg3) {
			
			   // The id is used only for delete; set and timer take the grid position instead.
			   String idString=(String) mData.get(position).get("id");
			   final int id = Integer.parseInt(idString);
			   
			   String reser_set = getResources().getText(R.string.reser_set).toString();
			   String reser_timer = getResources().getText(R.string.reser_timer).toString();
			   String reser_del = getResources().getText(R.string.reser_del).toString();
			   String reser_menu = getResources().getText(R.string.reser_menu).toString();
			
			   String[] menu = {"设置", "定时", "删除" };
			   menu[0]=reser_set;
			   menu[1]=reser_timer;
			   menu[2]=reser_del;
			   
		       AlertDialog dialog = new AlertDialog.Builder(getParent())
	            .setIcon(android.R.drawable.btn_star)
	            .setTitle(reser_menu)
	            .setItems(menu, new DialogInterface.OnClickListener() {     
	                       @Override
		                   public void onClick(DialogInterface dialog, int which) {
	                    	   switch(which){
	                    	   case 0:
	                    		   SetReservation(position,1);
	                    		   break;
					           case 1:
				            	   SetReservationTimer(position);
				            	   break;
					           case 2:
				            	  // Delete acts only in mainmode 0; otherwise the choice just
				            	  // closes the menu.
				            	  if(publicValues.mainmode==0) {
				            	  		DeleteDialog(id);
				            	  }
				            	  break;
					            }
		                        }
		                    })
		                    .create();  
		                    dialog.show();  
			   
			// Returning true consumes the long press so the tap listener does not also fire.
			return true;
		}
	}

	/**
	 * Caches the two child views of a recycled cell so getView skips findViewById on reuse.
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

		@Override
		public int getCount() {
			// Counts the add tile too when mainmode 0 appended it.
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

		@SuppressWarnings("null")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A null convertView gets a new cell and holder; a recycled one reuses the holder
			// stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.night_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.ItemImage);
				holder.title = (TextView) convertView.findViewById(R.id.ItemText);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String statuString=(String) mData.get(position).get("status");
			int status= Integer.parseInt(statuString);
			String typeString=(String) mData.get(position).get("type");
			int type= Integer.parseInt(typeString);
			
			holder.img.clearAnimation();
			
			// Type -2 shows the add icon; otherwise status 1 shows reser1 and any other status
			// reser2.
			switch(type){
				case -2:
					holder.img.setBackgroundResource(R.drawable.add);
					break;
				default:
					if(status==1){
						holder.img.setBackgroundResource(R.drawable.reser1);
					}else{
						holder.img.setBackgroundResource(R.drawable.reser2);
					}
					break;
			}
			holder.title.setText((String) mData.get(position).get("name"));
			
			return convertView;
		}
	}
	
	/**  
     * @注册消息广播接收者  
     */  
	private class MyBroadcastReciver extends BroadcastReceiver {     
       
        @Override  
        public void onReceive(Context context, Intent intent) {     
        	// The filter holds only this action, so the check repeats it; each match reloads the
        	// grid.
        	if(intent.getAction().equals("cn.abel.action.broadcast")){   
        		updataListview(UPDATA_GRIDVIEW);
		    }
        }
	}
}
