/*
 * Lets the user mark the main device and each device of the current group as switched on, switched
 * off or left unchanged for one scene, and hands that choice back to the caller. onCreate turns
 * the on/off ID strings (stored ones in mode 1, the caller's in mode 0) into the integer lists
 * liston and listoff. getData turns those lists into one row map per device, and MyAdapter draws
 * each row with three radio buttons. A click edits the lists, then updataListview rebuilds the
 * rows and posts a refresh. OK turns the lists back into strings, stores them in mode 1 and always
 * returns them as result extras.
 */
package com.pelberio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelberio.Utils.publicValues;
import com.pelberio.database.SceneDBHelper;
import com.pelberio.database.SwitchDBHelper;
import com.pelberio.group.Scene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneDeviceList extends Activity{
	
	/**
	 * Device IDs the scene switches off and on; after any radio click the clicked ID sits in at
	 * most one of them, and getData shows an ID found in both as on.
	 */
	List<Integer> listoff;
	List<Integer> liston;
	
	/**
	 * One map per row with "id", "title" and "radio" ("0" on, "1" off, "2" unchanged); the adapter
	 * reads this field on every call, so replacing it in updataListview changes what is shown.
	 */
	private List<Map<String, Object>> mData;
	private ListView listview;
	private Intent mIntent;
	
	private SwitchDBHelper mySwitchDBHelper;
	private SceneDBHelper  mySceneDBHelper;
	
	int sceneid=0;
	int mode=1;//0::new scene，1::setting
	
	public final class ViewHolder{
		public TextView name;
		public TextView id;
		public RadioGroup myrGroup;
		public RadioButton radioButton0;
		public RadioButton radioButton1;
		public RadioButton radioButton2;
	}
	
	private MyAdapter adapter;
	
	/**
	 * Redraws the list on message 1, which updataListview posts after rebuilding mData; other
	 * codes are ignored.
	 */
	private final Handler mHandler = new Handler(){  
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:			 
				adapter.notifyDataSetChanged();
				listview.invalidateViews();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
 		super.onCreate(savedInstanceState);
 		requestWindowFeature(Window.FEATURE_NO_TITLE); 		
        setContentView(R.layout.scene_device_list);
        
        mySwitchDBHelper = new SwitchDBHelper(SceneDeviceList.this);
        mySceneDBHelper  = new SceneDBHelper(SceneDeviceList.this);
        mIntent = getIntent();       
        Bundle bundle = mIntent.getExtras(); 
        sceneid = bundle.getInt("id");
        mode = bundle.getInt("mode");        
        Scene scene = mySceneDBHelper.getValue(publicValues.locgroupcode, sceneid);
        String offList = "";
        String onList = "";
        // The scene is loaded in both modes but read only in mode 1; in mode 0 the lists come from
        // the caller's extras.
        if(mode == 1){
            offList = scene.getDeviceOffID();
            onList  = scene.getDeviceOnID();
        }
        else{
        	offList = bundle.getString("offList");
        	onList  = bundle.getString("onList");
        }
        liston = publicValues.GetListFromString(onList);
        listoff = publicValues.GetListFromString(offList);
        listview = (ListView) findViewById(R.id.scene_list_listview);
        mData = getData();
        adapter = new MyAdapter(this);
        listview.setAdapter(adapter);
        
        Button btnok = (Button)findViewById(R.id.scene_list_ok);
    	Button btncancel = (Button)findViewById(R.id.scene_list_cancel);
    	btnok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				String listonstr  = publicValues.GetStringFromList(liston);
				String listoffstr = publicValues.GetStringFromList(listoff);
				// In setting mode the stored scene gets the new strings at once; in both modes
				// they also go back to the caller on the intent it sent.
				if(mode == 1){
					Scene myScene = mySceneDBHelper.getValue(publicValues.locgroupcode, sceneid);
					myScene.setDeviceOnID(listonstr);
					myScene.setDeviceOffID(listoffstr);
					mySceneDBHelper.update(publicValues.locgroupcode, sceneid, myScene);
				}
				Bundle bundle = new Bundle(); 
		      	bundle.putString("offList", listoffstr); 
		      	bundle.putString("onList",  listonstr);
		      	mIntent.putExtras(bundle);   	
		      	setResult(RESULT_OK, mIntent);			
				finish();
			}			
		});
    	// Cancel sets no result, so the caller gets RESULT_CANCELED and keeps its own lists.
    	btncancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}			
		});		
	}

	
	/**
	 * Linear search returning the position of data in list, or -1 when it is absent or the list is
	 * empty; == unboxes the Integer, so values are compared. Callers pass this position to
	 * List.remove(int), which removes by index, not by value.
	 */
	public int IsDataInList(int data,List<Integer> list)
	{
		for(int i=0;i<list.size();i++)
		{
			if(data == list.get(i))
				return i;
		}
		return -1;
	}
	
	
	/**
	 * Row 0 is the main device with ID 0, then every switch of the current group. For example,
	 * with liston [0, 3] and listoff [5], rows 0 and 3 get "0", device 5 gets "1" and any other
	 * device "2".
	 */
	private List<Map<String, Object>> getData() 
	{
			
		Map<String, Object> map;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
		// get devices list in this group
		List<Map<String, Object>> listin = mySwitchDBHelper.getAllInGroup(publicValues.locgroupcode);
		
		String isr_maindevice = getResources().getText(R.string.isr_maindevice).toString();
		
		map = new HashMap<String, Object>();

		map.put("id", "0");
		map.put("title",isr_maindevice);
		
		if(IsDataInList(0,liston)!=-1){
			map.put("radio", "0");//0:hit on
		}
		else if(IsDataInList(0,listoff)!=-1){
			map.put("radio", "1");//1:hit off
		}
		else{
			map.put("radio", "2");//2:unchange
		}		
		list.add(0,map);
		
		int i,id;
		for(i=0;i<listin.size();i++){
			
			map = new HashMap<String, Object>();
			
			map.put("id",listin.get(i).get("id"));
			map.put("title",listin.get(i).get("title"));
			
			// The helper's ID must be a String holding an int, or the cast or parse throws.
			id = Integer.parseInt((String)listin.get(i).get("id" ));
			
			if(IsDataInList(id,liston)!=-1){
				map.put("radio", "0");
			}
			else if(IsDataInList(id,listoff)!=-1){
				map.put("radio", "1");
			}
			else{
				map.put("radio", "2");
			}			

			list.add(map);			
		}	
		return list;
	}
	
	/**
	 * Runs on the main thread from the radio clicks: it rebuilds the rows from liston and listoff,
	 * sleeps 100 ms, and leaves the redraw to mHandler, which runs after the click returns.
	 */
	private void updataListview(){
		
		mData.clear();
		mData = getData();
		SystemClock.sleep(100);		
		Message message = new Message();
		message.what=1;
		mHandler.sendMessage(message);
	}
	
	public class MyAdapter extends BaseAdapter{	
		
		private LayoutInflater mInflater;
		
		public MyAdapter(Context context){
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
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
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are recycled through the holder kept as the view's tag; the radio buttons get
			// fresh listeners on each call, so they use this call's index rather than an older
			// one.
			ViewHolder holder=null;
			final int index = position;
			
			if (convertView == null) {
				
				holder=new ViewHolder();
				convertView = mInflater.inflate(R.layout.scene_device_item, null);
				
				holder.name      = (TextView) convertView.findViewById(R.id.scene_item_top);
				holder.id        = (TextView) convertView.findViewById(R.id.scene_item_bottom);				
				holder.myrGroup = (RadioGroup)convertView.findViewById(R.id.scene_item_radiogroup);				
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.name.setText((String) mData.get(position).get("title"));
			holder.id.setText((String)mData.get(position).get("id"));
			
			holder.radioButton0 = (RadioButton) convertView.findViewById(R.id.scene_item_radio0);
			holder.radioButton1 = (RadioButton) convertView.findViewById(R.id.scene_item_radio1);
			holder.radioButton2 = (RadioButton) convertView.findViewById(R.id.scene_item_radio2);
			
			String str = (String) mData.get(index).get("radio");
			int radio = Integer.parseInt(str);
			if(radio == 0){
				holder.radioButton0.setChecked(true);
			}
			else if(radio == 1){
				holder.radioButton1.setChecked(true);
			}
			else{
				holder.radioButton2.setChecked(true);
			}			
			final RadioButton radbtn0 = holder.radioButton0;
			final RadioButton radbtn1 = holder.radioButton1;
			final RadioButton radbtn2 = holder.radioButton2;
			
			// On adds the ID to liston only if absent and removes it from listoff, so it ends up
			// in exactly one list.
			holder.radioButton0.setOnClickListener(new RadioButton.OnClickListener(){
				@Override
				public void onClick(View v) {
					String idstrString = (String)mData.get(index).get("id");
					int id = Integer.parseInt(idstrString );
					
					if(IsDataInList(id,liston) == -1){//add device to list0n if not exist;
						liston.add(id);
					}
					int suoyin = IsDataInList(id,listoff);
					if(suoyin != -1){//delete device from listoff if exist;
						listoff.remove(suoyin);
					}
					
					radbtn0.setChecked(true);
					updataListview();					
				}			
			});
			// Off mirrors the on handler with the two lists swapped.
			holder.radioButton1.setOnClickListener(new RadioButton.OnClickListener(){
				@Override
				public void onClick(View v) {
					String idstrString = (String)mData.get(index).get("id");
					int id = Integer.parseInt(idstrString );
					
					if(IsDataInList(id,listoff) == -1){//add device to listoff if not exist;
						listoff.add(id);
					}
					int suoyin = IsDataInList(id,liston);
					if(suoyin != -1){//delete device from liston if exist;
						liston.remove(suoyin);
					}					
					
					radbtn1.setChecked(true);
					updataListview();
				}		
			});
			// Unchanged removes the ID from both lists, so neither string returned on OK contains
			// it.
			holder.radioButton2.setOnClickListener(new RadioButton.OnClickListener(){
				@Override
				public void onClick(View v) {
					String idstrString = (String)mData.get(index).get("id");
					int id = Integer.parseInt(idstrString );
					
					int suoyin = IsDataInList(id,liston);
					if(suoyin != -1){//delete device from liston when change to unchange;
						liston.remove(suoyin);
					}
					suoyin = IsDataInList(id,listoff);
					if(suoyin != -1){//delete device from listoff when change to unchange;
						listoff.remove(suoyin);
					}
					
					radbtn2.setChecked(true);
					updataListview();
				}				
			});
			return convertView;
		}
		
	}

	/**
	 * The orientation follows the shared islandscape flag and is requested only when it differs
	 * from the current request.
	 */
	@Override
	protected void onResume() {
		
		if(publicValues.islandscape == 1){
			if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}		
		
		super.onResume();
	}
}
