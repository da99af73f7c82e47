/*
 * Edits one security area's name, its type (chosen from a spinner with a matching icon) and the
 * list of sensor ids it holds. The extras "name", "mode", "type" and "id" set it up: mode 0 builds
 * a new SecArea in memory, and any other mode loads the stored area for the current group code.
 * The sensor dialog saves its device list at once and also copies it into offList. OK trims the
 * name, writes the area with offList through the DB helper and the area's own
 * Save/Send/SendUDP(1), flags a change on the main activity and finishes. Cancel deletes the area
 * only in mode 0.
 */
package com.pelberio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelberio.Utils.publicValues;
import com.pelberio.database.SecAreaDBHelper;
import com.pelberio.database.SensorDBHelper;
import com.pelberio.group.SecArea;

import java.util.List;
import java.util.Map;

public class SecAreaSetting extends Activity {
	private Spinner mytype;
	private ArrayAdapter<String> adapter;
	private String offList;
	private String onList;	
	/**
	 * id, type and mode are read from the extras in onCreate; type is later overwritten by the
	 * spinner selection.
	 */
	private int id=0;
	private int type=0;
	private int mode=0;
	private String name="";
	private ImageView myimg;
	private Intent mIntent;
	private SecAreaDBHelper mySecAreaDBHelper;
	private SecArea mySecArea;
	private SensorDBHelper mySensorDBHelper;
	/**
	 * The defaults are replaced in onCreate by string resources; index i is the type value i,
	 * matching both icon switches and the spinner position.
	 */
	private String[] typearr={"客厅","厨房","书房","厕所","卧室","外墙","新分组"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
        // Must come before setContentView, because the window feature cannot be requested once
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.scene_setting);		
        mySecAreaDBHelper=new SecAreaDBHelper(SecAreaSetting.this);
        mySensorDBHelper=new SensorDBHelper(SecAreaSetting.this, null);
        // Fills the labels before initSpinner builds its adapter from this array at the end of
        // onCreate.
        typearr[0] = getResources().getText(R.string.room_keting).toString();
    	typearr[1] = getResources().getText(R.string.room_chufang).toString();
    	typearr[2] = getResources().getText(R.string.room_shufang).toString();
    	typearr[3] = getResources().getText(R.string.room_cesuo).toString();
    	typearr[4] = getResources().getText(R.string.room_woshi).toString();
    	typearr[5] = getResources().getText(R.string.room_waiqiang).toString();
    	typearr[6] = getResources().getText(R.string.group_new).toString();
		mIntent =this.getIntent();
		// The bundle is used without a null check, so the launching intent must carry the four
		// extras.
		Bundle bundle = mIntent.getExtras();
	    final EditText mytext=(EditText) this.findViewById(R.id.scene_newname);
		TextView myview=(TextView) this.findViewById(R.id.scene_oldname);
		myview.setText(bundle.getString("name"));
		mytext.setText(bundle.getString("name"));
		// Selecting the whole name lets the first keystroke replace it.
		mytext.selectAll();
		mode=bundle.getInt("mode");
        type=bundle.getInt("type");
        id=bundle.getInt("id");
        name=bundle.getString("name");
        ((TextView)this.findViewById(R.id.textViewtype)).setText(R.string.scene_type);
        ((TextView)this.findViewById(R.id.textView_title)).setText(R.string.secareaset);
        // Mode 0: a fresh area is built from the extras under the current group code; otherwise
        // the stored area for that group and id is loaded and its stored fields are used.
        if(mode==0){
        	mySecArea=new SecArea();
        	mySecArea.setName(name);
        	mySecArea.setGroupnumb(publicValues.locgroupcode);
        	mySecArea.setID(id);
        	mySecArea.setType(type);
        }else{
        	mySecArea=mySecAreaDBHelper.getValue(publicValues.locgroupcode,id);
        }
        // offList starts as the area's device list and is written back on OK; the sensor dialog
        // or a result for request 1 replaces it.
        offList=mySecArea.getDeviceid();
        //根据室方案类型决定图标显示
        myimg=(ImageView)SecAreaSetting.this.findViewById(R.id.change_imageView);
		myimg.clearAnimation();
		// Values 6 and anything outside 0..6 both show the list1 icon.
		switch(type){
			case 0:
				myimg.setBackgroundResource(R.drawable.keting1);
				break;
			case 1:
				myimg.setBackgroundResource(R.drawable.chufang1);
				break;
			case 2:
				myimg.setBackgroundResource(R.drawable.shufang1);
				break;
			case 3:
				myimg.setBackgroundResource(R.drawable.cesuo1);
				break;
			case 4:
				myimg.setBackgroundResource(R.drawable.woshi1);
				break;
			case 5:
				myimg.setBackgroundResource(R.drawable.waiqiang1);
				break;
			case 6:
				myimg.setBackgroundResource(R.drawable.list1);
				break;
			default:
				myimg.setBackgroundResource(R.drawable.list1);
				break;
		}
		
		//确认
		Button btnOk = (Button) this.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String newname=mytext.getText().toString();
				// Ids of 100 or more are refused with a toast; nothing is saved and the activity
				// stays open.
				if(id>=100){
					Toast.makeText(SecAreaSetting.this, SecAreaSetting.this.getResources().getText(R.string.timer_full).toString(), Toast.LENGTH_SHORT).show();
				}else{
					// Names are cut to eight characters, e.g. "LivingRoom1" becomes "LivingRo".
					if(newname.length()>8){
						newname=newname.substring(0, 8);
					}
					mySecArea.setName(newname);
					mySecArea.setID(id);
					mySecArea.setType(type);
					mySecArea.setDeviceid(offList);
					// The DB row is updated first, then the area saves and sends itself, then a
					// UDP send with argument 1.
					mySecAreaDBHelper.update(publicValues.locgroupcode, id, mySecArea);
					mySecArea.Save();
					mySecArea.Send();
					mySecArea.SendUDP(1);
					// Hands the launching intent back unchanged as the result data.
					SecAreaSetting.this.setResult(RESULT_OK, mIntent);
					// The static change flag is set to 1 and passed to saveChange before
					// finishing.
					PelbeRioIIActivity.isChanged = 1;
					PelbeRioIIActivity.saveChange(PelbeRioIIActivity.isChanged);
					SecAreaSetting.this.finish();
				}
			}
		});
        //取消并返回
		Button btnCancel = (Button) this.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only a new area is deleted on cancel; an existing area keeps its stored state,
				// including any list already saved from the sensor dialog.
				if(mode==0){
					mySecArea.Delete();
				}
				SecAreaSetting.this.finish();
			}
		});
        //开关设置
        Button btnSensorset = (Button) this.findViewById(R.id.scene_switchset);
        btnSensorset.setText(R.string.sensorset);
        btnSensorset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ChooseSensors();
			}
		});
        
        // Called last so the spinner sees the localized labels and the final type.
        initSpinner();
	}
	
	
	//下拉列表选分组
	private void initSpinner(){  
        //得到Spinner对象  
        mytype = (Spinner) findViewById(R.id.changename_sp_type);  
        //得到adapter对象  
        adapter= new ArrayAdapter<String>(SecAreaSetting.this,android.R.layout.simple_spinner_item,typearr);           
        //将adapter 添加到spinner中  
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
        mytype.setAdapter(adapter);           
        //设置默认值  
        mytype.setSelection(type);
        //添加事件Spinner事件监听      
        mytype.setOnItemSelectedListener(new OnItemSelectedListener(){  
            @Override  
            public void onItemSelected(AdapterView<?> arg0, View arg1,  
                    int arg2, long arg3) {  
            	// The position equals the type value because the adapter is built directly on
            	// typearr.
            	type=arg2;
            	myimg.clearAnimation();
            	// The icon is redrawn with the same mapping as in onCreate, so the picture follows
            	// the selection.
            	myimg.clearAnimation();
        		switch(type){
					case 0:
						myimg.setBackgroundResource(R.drawable.keting1);
						break;
					case 1:
						myimg.setBackgroundResource(R.drawable.chufang1);
						break;
					case 2:
						myimg.setBackgroundResource(R.drawable.shufang1);
						break;
					case 3:
						myimg.setBackgroundResource(R.drawable.cesuo1);
						break;
					case 4:
						myimg.setBackgroundResource(R.drawable.woshi1);
						break;
					case 5:
						myimg.setBackgroundResource(R.drawable.waiqiang1);
						break;
					case 6:
						myimg.setBackgroundResource(R.drawable.list1);
						break;
					default:
						myimg.setBackgroundResource(R.drawable.list1);
						break;
				}
            }  
            @Override  
            public void onNothingSelected(AdapterView<?> arg0) {  
            }         
        });           
    } 
	
	//开关设置
		public void ChooseSensors() {
			// Reads the list from the stored area, not from offList, so the dialog starts from
			// what was last saved.
			String devlist=mySecAreaDBHelper.getValue(publicValues.locgroupcode, id).getDeviceid();
			List<Integer> idInArea=publicValues.GetListFromString(devlist);
			showDevice(id,idInArea);
		}
		
		
		/**
		 * Lists every sensor in the current group, pre-checks those whose id is in idInArea, and
		 * on OK rebuilds idInArea from the checks and saves it to area areanumb.
		 */
		private void showDevice(final int areanumb,final List<Integer> idInArea){
			
			//可用设备中只考虑所有设备,不考虑用户赋予的设备
			final List<Map<String, Object>> listin = mySensorDBHelper.getAllInGroup(publicValues.locgroupcode);
			// With no sensors in the group, only a toast is shown and no dialog opens.
			if ((listin == null)|| (listin.size() < 1)){			
				Toast.makeText(this, R.string.nodevcanuse,Toast.LENGTH_SHORT).show();
				return;
			}
			String reser_ok = getResources().getString(R.string.reser_ok);
			String reser_cancel = getResources().getString(R.string.reser_cancel);
			String maintab_tab1 = getResources().getString(R.string.maintab_tab1);
			String reser_nochose = getResources().getString(R.string.reser_nochose);
			// The dialog writes each toggle back into this same array, so the positive button
			// reads the user's final choices from it.
			final boolean [] checklist = new boolean[listin.size()];
			String [] sensorNames = new String[listin.size()];		
			for(int i=0;i<listin.size();i++){
				// Sensor ids come as strings in the map; parseInt throws if one is not numeric.
				String idStr=(String)listin.get(i).get("id");
				final int id=Integer.parseInt(idStr);
				sensorNames[i] = idStr+" "+listin.get(i).get("title");
				checklist[i] = false;		
				// An item is pre-checked when its id appears anywhere in the area's list; a
				// repeated id just sets true again.
				for(int j=0;j<idInArea.size();j++){
					if(id==idInArea.get(j)){
						checklist[i] = true;
					}
				}
			}	
			
			AlertDialog.Builder builer = new Builder(this);
			builer.setTitle(maintab_tab1)
			.setPositiveButton(reser_ok, new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					// The caller's list is cleared and refilled in dialog order, e.g. checked rows
					// with ids "3" and "7" give [3, 7].
					idInArea.clear();
					for(int j=0;j<checklist.length;j++){
						if(checklist[j]){
							// store the device id, not the list position
							idInArea.add(Integer.parseInt((String)listin.get(j).get("id")));
						}
					}
					String devlist=publicValues.GetStringFromList(idInArea);
					// Keeps offList in step so a later OK writes the same list instead of the
					// older one.
					offList=devlist;
					// Saves through a fresh copy loaded from the DB, not the activity's mySecArea,
					// so the new device list is stored even if the user later cancels.
					SecArea mySecArea=mySecAreaDBHelper.getValue(publicValues.locgroupcode, areanumb);
					mySecArea.setDeviceid(devlist);
					//保存
					mySecArea.Save();
					mySecArea.Send();
					mySecArea.SendUDP(1);
				}
			}).setNegativeButton(reser_cancel, null)
			.setMultiChoiceItems(sensorNames, checklist, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {					
				}
			}).show();
			return;
		}

	
	//对返回结果进行处理
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data)
    {
     // Only request code 1 with RESULT_OK is handled; both lists are then replaced by the returned
     // extras.
     switch(requestCode){
     case 1:
      if(resultCode==RESULT_OK)
      {
    	  onList=data.getExtras().getString("onList");
    	  offList=data.getExtras().getString("offList");
      }
      break;
      default:
       break;
     }
    }

	@Override
	protected void onResume() {
		// The orientation follows publicValues.islandscape and is requested only when it differs
		// from the current request.
		if(publicValues.islandscape==1){
        	if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else{
        	if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		super.onResume();
	}	
	
}
