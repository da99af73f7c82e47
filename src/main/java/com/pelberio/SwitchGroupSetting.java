/*
 * Edits a switch group's name and room type, writes the change to the database and sends it over
 * UDP. onCreate reads mode, type, id and name from the extras and builds a new SwitchGroup for
 * mode 0 or loads the stored one for mode 1. It then sets the room icon and wires OK and Cancel.
 * initSpinner lets the user change the type, updating the same type field and icon that OK later
 * writes. The screen reuses the scene_setting layout, so the switch-setting button and the text
 * that layout carries are hidden here.
 */
package com.pelberio;

import android.app.Activity;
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
import com.pelberio.database.SwitchGroupDBHelper;
import com.pelberio.group.SwitchGroup;

public class SwitchGroupSetting extends Activity{

	/**
	 * Launching intent, handed back unchanged as the result on OK.
	 */
	private Intent mIntent;
	private int id=0;
	private int type=0;
	private int mode=0;
	private String name="";
	
	private SwitchGroupDBHelper mySwitchGroupDBHelper;
	private SwitchGroup mySwitchGroup;
	private ImageView myimg;
	/**
	 * The default labels are replaced from string resources in onCreate; the index is the room
	 * type code and must match the icon switch cases and spinner positions.
	 */
	private String[] typearr = {"客厅","厨房","书房","厕所","卧室","外墙","新分组"};
	private Spinner mytype;			//下拉选项
	private ArrayAdapter<String> adapter;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//get rid fo the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.scene_setting);
        typearr[0]=  this.getResources().getText(R.string.room_keting).toString();;  	
        typearr[1]=  this.getResources().getText(R.string.room_chufang).toString();   
        typearr[2]=  this.getResources().getText(R.string.room_shufang).toString();  
        typearr[3]=  this.getResources().getText(R.string.room_cesuo).toString();   
        typearr[4]=  this.getResources().getText(R.string.room_woshi).toString();   
        typearr[5]=  this.getResources().getText(R.string.room_waiqiang).toString();  
        typearr[6]=  this.getResources().getText(R.string.group_new).toString();  
    	mySwitchGroupDBHelper = new SwitchGroupDBHelper(this);
		mIntent = getIntent(); 
		Bundle bundle = mIntent.getExtras(); 
		EditText mytext=(EditText)findViewById(R.id.scene_newname);
		TextView myview=(TextView)findViewById(R.id.scene_oldname);
		myview.setText(bundle.getString("name"));    //文本框用传递过来的名字赋值并选中
		mytext.setText(bundle.getString("name"));
		mytext.selectAll();
		((TextView) findViewById(R.id.textView_title)).setText(R.string.groupset);
		// Mode 0 is a new group and mode 1 an existing one; type comes from the extras in both
		// modes and is what OK writes back.
		mode=bundle.getInt("mode");
		type=bundle.getInt("type");
		id=bundle.getInt("id");
		name=bundle.getString("name");
		
		//mode=0表示新建，mode=1表示此条记录已存在
		
		if(mode==0){
			// New group keyed by publicValues.locgroupcode and the passed id; Cancel deletes it
			// again.
			mySwitchGroup = new SwitchGroup();
			mySwitchGroup.setName(name);
			mySwitchGroup.setGroupnumb(publicValues.locgroupcode);
			mySwitchGroup.setID(id);
			mySwitchGroup.setType(type);
		}
		else{
			// Loaded by (locgroupcode, id); OK overwrites its name, id and type from the fields.
			mySwitchGroup = mySwitchGroupDBHelper.getValue(publicValues.locgroupcode,id);
		}
		myimg=(ImageView)findViewById(R.id.change_imageView);
		
		myimg.clearAnimation();
		// Types 0 to 5 each have their own room icon; 6 and any other code share the list icon;
		// the spinner listener repeats this mapping, so change both together.
		switch (type) {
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
		
		 Button btnOk = (Button) findViewById(R.id.btn_ok);
		 btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String newname = mytext.getText().toString();
				// An id of 100 or more is refused with the timer_full message; nothing is written
				// and the screen stays open.
				if(id>=100)
				{
				   Toast.makeText(SwitchGroupSetting.this, getResources().getText(R.string.timer_full).toString(), Toast.LENGTH_SHORT).show();
				}
				else{
				       // Names are cut to the first 8 characters, e.g. "MasterBedroom" becomes
				       // "MasterBe".
				       if (newname.length() > 8) {
					     newname = newname.substring(0, 8);
				       }
				   mySwitchGroup.setName(newname);
				   mySwitchGroup.setID(id);
				   mySwitchGroup.setType(type);
				   //modify name
				   mySwitchGroupDBHelper.update(publicValues.locgroupcode,id,mySwitchGroup);
				   mySwitchGroup.Save();
				   mySwitchGroup.SendUDP(1);
				   // RESULT_OK is set only after the database write and send, so the caller can
				   // reload its list.
				   setResult(RESULT_OK, mIntent);
				   finish();
				}
			}
		 });
		
		 Button btnCancel = (Button) findViewById(R.id.btn_cancel);
		 btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a new group is deleted; cancelling an edit leaves the stored group as it
				// was.
				if(mode==0)mySwitchGroup.Delete();
				finish();
			}
		 });
		 
		 Button btnSwitchset = (Button) findViewById(R.id.scene_switchset);
		 // The shared layout's switch-setting button and its label have no use for groups, so both
		 // are removed from the layout with GONE.
		 btnSwitchset.setVisibility(View.GONE); 
		 TextView mytxt=(TextView)findViewById(R.id.textView_show);
		mytxt.setVisibility(View.GONE); 
		initSpinner();
	}

	 //样式设置，设置相应图标
	private void initSpinner() {
		//add Spinner(Drop-down)
		mytype=(Spinner)findViewById(R.id.changename_sp_type);
		//normal style
		//将可选内容与ArrayAdapter连接起来
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, typearr);
		//设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		//将Adapter连接到Spinner
		mytype.setAdapter(adapter);
		// Preselects the label at the current type code, relying on typearr order matching the
		// codes.
		mytype.setSelection(type);
		mytype.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The chosen position becomes the type code used for the icon and written on OK.
				type=position;
				
				
				myimg.clearAnimation();
				myimg.clearAnimation();
				switch (type) {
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

@Override
protected void onResume() {
    // Applies the global islandscape flag on every resume, requesting an orientation only when it
    // differs from the current request.
    if(publicValues.islandscape==1)
    {
	   if(this.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		   this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    else{
 	   if(this.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
		   this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	   }
	super.onResume();
	}//end of function
}//end of Class definition
