/*
 * Edits one scene's name, type and device on/off lists, either for a new scene built in memory
 * (mode 0) or for one loaded from the scene database by group and id (mode 1). onCreate reads the
 * extras, fills the shared typearr with localized names and shows the picture for the type, and
 * the spinner keeps type and picture in step. The device lists are edited in SceneDeviceList,
 * whose OK result replaces offList and onList here. OK writes the scene to the database, calls
 * Save and SendUDP and flags the main activity as changed; Cancel on a new scene calls Delete.
 */
package com.pelberio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelberio.Utils.publicValues;
import com.pelberio.database.SceneDBHelper;
import com.pelberio.group.Scene;

public class SceneSetting extends Activity{
	
	private Scene myScene;
	
	private SceneDBHelper mySceneDBHelper;
	private int id = 0;
	private int type = 0;
	private int mode = 0;// 0:new ,1:change
	private String name = "";
	
	private Intent mIntent;
	private Spinner mytype;
	private ImageView myimg;
	private ArrayAdapter<String> adapter;
	/**
	 * The defaults are overwritten with resource strings in every onCreate, and as a static array
	 * they are shared by all instances; the position of each entry is its type number.
	 */
	private static String[] typearr = { "用餐","会客","影院","音乐","睡眠","回家","电视","新场景"};
	
	/**
	 * Device ID strings taken from the scene at start, replaced by an OK result from
	 * SceneDeviceList and written back to the scene on OK.
	 */
	private String offList;
	private String onList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scene_setting);
		mySceneDBHelper = new SceneDBHelper(SceneSetting.this);
		
		typearr[0] = getResources().getText(R.string.scenename_yongcan).toString();
    	typearr[1] = getResources().getText(R.string.scenename_huike).toString();
    	typearr[2] = getResources().getText(R.string.scenename_yingyuan).toString();
    	typearr[3] = getResources().getText(R.string.scenename_yinyue).toString();
    	typearr[4] = getResources().getText(R.string.scenename_shuimian).toString();
    	typearr[5] = getResources().getText(R.string.scenename_huijia).toString();
    	typearr[6] = getResources().getText(R.string.scenename_dianshi).toString();
    	typearr[7] = getResources().getText(R.string.scenename_xinchangjing).toString();
    	
		mIntent = getIntent();
		Bundle bundle = mIntent.getExtras(); 
		
		final EditText mytext = (EditText) findViewById(R.id.scene_newname);
		final TextView myview = (TextView) findViewById(R.id.scene_oldname);
		myview.setText(bundle.getString("name"));
		mytext.setText(bundle.getString("name"));
		mytext.selectAll();
		
		TextView typeLabel = (TextView)findViewById(R.id.textViewtype);
		typeLabel.setText(R.string.scene_type);
		
		mode = bundle.getInt("mode");
		type = bundle.getInt("type");
		id   = bundle.getInt("id");
		name = bundle.getString("name");
		
		// A new scene is built from the extras with the current locgroupcode as its group instead
		// of being read from the database.
		if(mode == 0){
			myScene= new Scene();
			myScene.setName(name);
        	myScene.setGroupnumb(publicValues.locgroupcode);
        	myScene.setID(id);
        	myScene.setType(type);
		}
		else{
			myScene = mySceneDBHelper.getValue(publicValues.locgroupcode, id);
		}
		
		offList = myScene.getDeviceOffID();
		onList = myScene.getDeviceOnID();
		myimg = (ImageView)findViewById(R.id.change_imageView);
		myimg.clearAnimation();
		// Types 0 to 7 each have a picture; any other value shows the new-scene picture, as in the
		// spinner listener.
		switch (type) {
		case 0:
			myimg.setBackgroundResource(R.drawable.yongcan1);
			break;
		case 1:
			myimg.setBackgroundResource(R.drawable.huike1);
			break;
		case 2:
			myimg.setBackgroundResource(R.drawable.yingyuan1);
			break;
		case 3:
			myimg.setBackgroundResource(R.drawable.sceneyinyue1);
			break;
		case 4:
			myimg.setBackgroundResource(R.drawable.shuimian1);
			break;
		case 5:
			myimg.setBackgroundResource(R.drawable.huijia1);
			break;
		case 6:
			myimg.setBackgroundResource(R.drawable.dianshi1);
			break;
		case 7:
			myimg.setBackgroundResource(R.drawable.xinchangjing1);
			break;
		default:
			myimg.setBackgroundResource(R.drawable.xinchangjing1);
			break;
		}

        Button btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
            public void onClick(View v) {
        		String newname = mytext.getText().toString();
                // IDs of 100 and above are refused with the timer_full message, and the screen
                // stays open.
                if (id >= 100) {
					Toast.makeText(SceneSetting.this, 
							getResources().getText(R.string.timer_full).toString(), Toast.LENGTH_SHORT).show();
				} else {
					// Names keep only their first 8 characters, so "LivingRoom1" becomes
					// "LivingRo".
					if (newname.length() > 8) {
						newname = newname.substring(0, 8);
					}
					myScene.setName(newname);
					myScene.setID(id);
					myScene.setType(type);
					myScene.setDeviceOffID(offList);
					myScene.setDeviceOnID(onList);					
					mySceneDBHelper.update(publicValues.locgroupcode, id, myScene);
					
					// 发送更新到模块					
					myScene.Save();
					myScene.SendUDP(1);//1:Edit
					
					setResult(RESULT_OK,mIntent);
					// Sets the main activity's shared change flag to 1 and saves it with
					// saveChange before this screen closes.
					PelbeRioIIActivity.isChanged = 1;
					PelbeRioIIActivity.saveChange(PelbeRioIIActivity.isChanged);
					finish();
				}
            }
        });

        Button btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {           
        	@Override
            public void onClick(View v) {
        		// Only a new scene is passed to Delete; an existing one is left as stored.
        		if(mode == 0){
        			myScene.Delete();
        		}
        		finish();
            }
        });

        Button btnSwitchset = (Button)findViewById(R.id.scene_switchset);
        btnSwitchset.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				SwtichSetting();				
			}
		});
		initSpinner();
	}

	private void initSpinner() {
		
		mytype = (Spinner) findViewById(R.id.changename_sp_type);
		adapter = new ArrayAdapter<String>(SceneSetting.this,android.R.layout.simple_spinner_item, typearr);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mytype.setAdapter(adapter);
		// Preselects the type from the extras; the Spinner then reports this selection to the
		// listener, which redraws the same picture.
		mytype.setSelection(type);
		mytype.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// The position becomes the type because typearr lists the types in order 0 to 7.
				type = position;
				myimg.clearAnimation();
				myimg.clearAnimation();
				
				switch (type) {
				case 0:
					myimg.setBackgroundResource(R.drawable.yongcan1);
					break;
				case 1:
					myimg.setBackgroundResource(R.drawable.huike1);
					break;
				case 2:
					myimg.setBackgroundResource(R.drawable.yingyuan1);
					break;
				case 3:
					myimg.setBackgroundResource(R.drawable.sceneyinyue1);
					break;
				case 4:
					myimg.setBackgroundResource(R.drawable.shuimian1);
					break;
				case 5:
					myimg.setBackgroundResource(R.drawable.huijia1);
					break;
				case 6:
					myimg.setBackgroundResource(R.drawable.dianshi1);
					break;
				case 7:
					myimg.setBackgroundResource(R.drawable.xinchangjing1);
					break;
				default:
					myimg.setBackgroundResource(R.drawable.xinchangjing1);
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	
	/**
	 * Opens SceneDeviceList with the current lists, id and mode under request code 1; in mode 1
	 * that screen also writes the lists to the database itself.
	 */
	public void SwtichSetting() {
		Intent intent = new Intent(SceneSetting.this, SceneDeviceList.class);
		Bundle bundle = new Bundle();  
      	bundle.putString("offList", offList); 
      	bundle.putString("onList",  onList);
      	bundle.putInt("id", id);
      	bundle.putInt("mode", mode);
      	intent.putExtras(bundle);   
		startActivityForResult(intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// Only an OK result replaces the lists; a cancelled one keeps the previous strings.
			if (resultCode == RESULT_OK) {
				onList = data.getExtras().getString("onList");
				offList = data.getExtras().getString("offList");
			}
			break;
			default:
		}
	}

	@Override
	protected void onResume() {
		
		// The orientation follows the shared islandscape flag and is requested only when it
		// differs from the current request.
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
