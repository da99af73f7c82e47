/*
 * Lets the user name a switch device, pick one of thirteen device types with a matching picture,
 * run on/off code study and save the device. onCreate reads the name, mode, type and id extras,
 * then either builds a SwitchDevice with two unused codes under the current group code or loads
 * the stored one. The id, type and mode fields it sets are later read by the button, spinner and
 * dialog handlers. OK writes the name, id and type into that device before saving and sending it,
 * and Cancel in add mode deletes it.
 */
package com.pelberio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

import com.pelberio.Device.SwitchDevice;
import com.pelberio.Utils.publicValues;
import com.pelberio.database.SwitchDBHelper;
import com.pelberio.database.SwitchGroupDBHelper;

import java.lang.reflect.Field;

/**
 * Edits one switch device. The "mode" extra picks the path: 0 builds a new device with fresh
 * codes unless the list has already stored it, 1 loads the stored one by group code and id.
 */
public class SwitchSetting extends Activity {

	/**
	 * Slot number of the device within its group, taken from the extras; it keys the database
	 * lookups, and OK refuses to save when it is 100 or more.
	 */
	private int id = 0;
	/**
	 * Device type index, 0 to 12 for the known kinds; it is both the position in typearr and the
	 * case that picks the picture, and the spinner overwrites it when the user chooses another
	 * entry.
	 */
	private int type = 0;
	private int mode = 0;
	private String name = "";
	private int group = 0;
	
	private Spinner mytype;
	private ArrayAdapter<String> adapter;
	/**
	 * Spinner labels, filled from string resources in onCreate; index n is the label for type n,
	 * so this order must stay in step with both picture switches.
	 */
	private String[] typearr = {"","","","","","","","","","","","",""};
	private ImageView myimg;
	
	private Intent mIntent;

	private SwitchDBHelper mySwitchDBHelper;
	private SwitchGroupDBHelper mySwitchGroupDBHelper;
	
	/**
	 * Device being edited; it is created or loaded in onCreate and replaced by a fresh database
	 * read when the study dialog's OK is pressed, so a later save acts on that reloaded object.
	 */
	private SwitchDevice mySwitch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题栏 放到setContentView之前
    	
        setContentView(R.layout.scene_setting);
        
    	mySwitchDBHelper = new SwitchDBHelper(this);
    	mySwitchGroupDBHelper = new SwitchGroupDBHelper(this);

        typearr[0] = getResources().getText(R.string.devicename_kaiguan).toString();
        typearr[1] = getResources().getText(R.string.devicename_chazuo).toString();
        typearr[2] = getResources().getText(R.string.devicename_candeng).toString();
        typearr[3] = getResources().getText(R.string.devicename_bideng).toString();
        typearr[4] = getResources().getText(R.string.devicename_taideng).toString();
        typearr[5] = getResources().getText(R.string.devicename_zhudeng).toString();
        typearr[6] = getResources().getText(R.string.devicename_dianshi).toString();
        typearr[7] = getResources().getText(R.string.devicename_fengshan).toString();
        typearr[8] = getResources().getText(R.string.devicename_kongtiao).toString();
        typearr[9] = getResources().getText(R.string.devicename_gongfang).toString();
        typearr[10] = getResources().getText(R.string.devicename_touying).toString();
        typearr[11] = getResources().getText(R.string.devicename_chuanglian).toString();
        typearr[12] = getResources().getText(R.string.devicename_qita).toString();

		// 取得从上一个Activity当中传递过来的Intent对象 
        mIntent = getIntent();
        // 从Intent当中根据key取得value 
        Bundle bundle = mIntent.getExtras();
        
        TextView mytitle = (TextView)findViewById(R.id.textView_title);
        mytitle.setText(R.string.switchset);
        
        EditText mytext = (EditText) findViewById(R.id.scene_newname);
        TextView myview = (TextView) findViewById(R.id.scene_oldname);
        // The old name is shown for reference, and the editable copy is preselected so that typing
        // replaces it.
        myview.setText(bundle.getString("name"));
        mytext.setText(bundle.getString("name"));
        mytext.selectAll();
        
        mode = bundle.getInt("mode");//0添加 1修改
        type = bundle.getInt("type");//attr
        id = bundle.getInt("id");
        name = bundle.getString("name");
        group = bundle.getInt("group");
        
        // The search starts at the group code the app holds as current, and the stored-device
        // lookup below uses that same value rather than the group extra.
        int code = publicValues.locgroupcode;
        int oncode,offcode;
        // Add mode scans upward from locgroupcode for two codes the database does not hold. For
        // example, with 5 and 6 taken, 7 free, 8 taken and 9 free, oncode is 7 and offcode is 9.
        // A device the list has already stored with its codes is loaded as in modify mode.
        if (mode == 0 && mySwitchDBHelper.getValue(publicValues.locgroupcode, id) == null) {
            //find a .. +2 code
            while(mySwitchDBHelper.getValueByCode(code)!=null)code++;
            oncode = code;
            // Step past oncode so that the second search cannot return the same free code.
            code++;
        	
            while(mySwitchDBHelper.getValueByCode(code)!=null)code++;
            offcode = code;
            
			// The code width is the last one kept in publicValues and the group is the current
			// group code, so a new device joins whichever group is active.
			mySwitch = new SwitchDevice();
			mySwitch.setOncode(oncode);
			mySwitch.setOffcode(offcode);
			mySwitch.setCodewidth(publicValues.lastcodewidth);
			mySwitch.setName(name);
			mySwitch.setGroupnumb(publicValues.locgroupcode);
			mySwitch.setID(id);
			mySwitch.setType(type);
        }
        else {
        	//mode = 1 Modify
			mySwitch = mySwitchDBHelper.getValue(publicValues.locgroupcode, id);
        }

        TextView typeLabel = (TextView)findViewById(R.id.textViewtype);
        typeLabel.setText(R.string.scene_type);
        
        myimg = (ImageView) findViewById(R.id.change_imageView);
        myimg.clearAnimation();

        // Sets the picture for the initial type; any value outside 0 to 12 falls back to the plain
        // switch image.
        switch(type)
        {
        case 0://开关
        	myimg.setBackgroundResource(R.drawable.kaiguan1);
        	break;
        case 1:
        	myimg.setBackgroundResource(R.drawable.chazuo1);
        	break;
        case 2:
        	myimg.setBackgroundResource(R.drawable.candeng1);
        	break;
        case 3:
        	myimg.setBackgroundResource(R.drawable.bideng1);
        	break;
        case 4:
        	myimg.setBackgroundResource(R.drawable.taideng1);
        	break;
        case 5:
        	myimg.setBackgroundResource(R.drawable.zhudeng1);
        	break;
        case 6:
        	myimg.setBackgroundResource(R.drawable.dianshi1);
        	break;
        case 7:
        	myimg.setBackgroundResource(R.drawable.fengshang1);
        	break;
        case 8:
        	myimg.setBackgroundResource(R.drawable.kongtiao1);
        	break;
        case 9:
        	myimg.setBackgroundResource(R.drawable.gongfang1);
        	break;
        case 10:
        	myimg.setBackgroundResource(R.drawable.touyingyi1);
        	break;
        case 11:
        	myimg.setBackgroundResource(R.drawable.chuanglian1);
        	break;
        case 12:
        	myimg.setBackgroundResource(R.drawable.xinshebei1);
        	break;
		default:
        	myimg.setBackgroundResource(R.drawable.kaiguan1);
			break;
        }
        
		Button btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				String newname = mytext.getText().toString();
				// Ids of 100 or more only show the full-list message and the screen stays open, so
				// nothing is saved or sent.
				if (id >= 100)
				{
		        	Toast.makeText(SwitchSetting.this, getResources().getText(R.string.timer_full).toString(),
		        			Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Names are cut to their first eight characters, so "Living room" becomes
					// "Living r".
					if (newname.length() > 8)
					{
						newname = newname.substring(0, 8);
					}
					
					// The fields go onto the device before Save, so the stored and sent data carry
					// the edited name and the type last picked in the spinner.
					mySwitch.setName(newname);
					mySwitch.setID(id);
					mySwitch.setType(type);
	        		
					mySwitch.Save();
	        		
					mySwitch.Send();
					mySwitch.SendUDP(1);
					  
					// The intent that started this screen is returned as the result, so the caller
					// gets back the extras it passed.
					setResult(RESULT_OK, mIntent); 
				
					// Marks the data as changed in the main activity and passes that flag to its
					// saveChange before closing.
					PelbeRioIIActivity.isChanged = 1;
					PelbeRioIIActivity.saveChange(PelbeRioIIActivity.isChanged);
					finish();
				}
			}
		});
		Button btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// In add mode, leaving discards the device built in onCreate by calling its
				// Delete; in modify mode the stored device is left as it was.
				if (mode == 0)
				{
					mySwitch.Delete();
				}
				finish();
			}
		});

		Button btnSwitchset = (Button) findViewById(R.id.scene_switchset);
		btnSwitchset.setText(R.string.homesec_menu_study);
		btnSwitchset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StudyDialog();
			}
		});

		// This runs after myimg and type are set, because the spinner listener reads myimg and
		// writes type.
		initSpinner();
	}

	private void initSpinner(){
    	mytype = (Spinner) findViewById(R.id.changename_sp_type);
		//将可选内容与ArrayAdapter连接起来
		adapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item, typearr);
		//设置下拉列表的风格  
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		//将adapter 添加到spinner中
		mytype.setAdapter(adapter);
		//添加Spinner事件监听  
		mytype.setSelection(type);
		mytype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Only the field changes here; the device itself gets the new type when OK is
				// pressed.
				type =position;
				myimg.clearAnimation();

				switch(type)
				{
				case 0://开关
		        	myimg.setBackgroundResource(R.drawable.kaiguan1);
		        	break;
		        case 1:
		        	myimg.setBackgroundResource(R.drawable.chazuo1);
		        	break;
		        case 2:
		        	myimg.setBackgroundResource(R.drawable.candeng1);
		        	break;
		        case 3:
		        	myimg.setBackgroundResource(R.drawable.bideng1);
		        	break;
		        case 4:
		        	myimg.setBackgroundResource(R.drawable.taideng1);
		        	break;
		        case 5:
		        	myimg.setBackgroundResource(R.drawable.zhudeng1);
		        	break;
		        case 6:
		        	myimg.setBackgroundResource(R.drawable.dianshi1);
		        	break;
		        case 7:
		        	myimg.setBackgroundResource(R.drawable.fengshang1);
		        	break;
		        case 8:
		        	myimg.setBackgroundResource(R.drawable.kongtiao1);
		        	break;
		        case 9:
		        	myimg.setBackgroundResource(R.drawable.gongfang1);
		        	break;
		        case 10:
		        	myimg.setBackgroundResource(R.drawable.touyingyi1);
		        	break;
		        case 11:
		        	myimg.setBackgroundResource(R.drawable.chuanglian1);
		        	break;
		        case 12:
		        	myimg.setBackgroundResource(R.drawable.xinshebei1);
		        	break;
				default:
		        	myimg.setBackgroundResource(R.drawable.kaiguan1);
					break;
				}
			}
			public void onNothingSelected(AdapterView<?> arg0) {  
			}
		});
	}
    
	/**
	 * Shows the on/off study list; picking the first item calls StudyCode(1) and the second calls
	 * StudyCode(0), while OK reloads the stored device and sends it.
	 */
	private void StudyDialog() {
		// The literal defaults are replaced at once by the localized strings.
		String[] choices = {"开功能学习","关功能学习"};
		choices[0] = getResources().getText(R.string.seclist_onstudy).toString();
		choices[1] = getResources().getText(R.string.seclist_offstudy).toString();
		
		String seclist_study = getResources().getText(R.string.seclist_study).toString();
		String reser_ok = getResources().getText(R.string.reser_ok).toString();
		
		final AlertDialog dialog = new AlertDialog.Builder(this)
    	.setIcon(android.R.drawable.btn_star)
    	.setTitle(seclist_study) 
    	.setItems(choices, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			switch(which) {
    			case 0:
		         	Toast.makeText(SwitchSetting.this, getResources().getText(R.string.seclist_onstudying).toString(),
		        			Toast.LENGTH_LONG).show();		         	
		        	mySwitch.StudyCode(1);
					break;
    			case 1:
		         	Toast.makeText(SwitchSetting.this, getResources().getText(R.string.seclist_offstudying).toString(),
		        			Toast.LENGTH_LONG).show();		         	
		        	mySwitch.StudyCode(0);
		        	break;
    			case 2:
    				break;
    			}
    			try {
    				// Clears the Dialog superclass's private mShowing flag by reflection, so
    				// dismiss treats the dialog as not showing and it stays on screen for another
    				// choice or OK. If the lookup throws, the exception is swallowed and dismiss
    				// is skipped.
    				Field field = dialog.getClass().getSuperclass().getDeclaredField(
    	                            "mShowing" ); 
    				field.setAccessible(true);
    				field.set(dialog, false );
    				dialog.dismiss();
    			} catch (Exception e) {
    			}
    		} 
    	}).setPositiveButton(reser_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				// Sends the device as read back from the database rather than the in-memory one,
				// and mySwitch now points at this reloaded object, which OK on the main screen
				// will save.
				mySwitch = mySwitchDBHelper.getValue(publicValues.locgroupcode, id);
				mySwitch.Send();
			
				try {
					// Sets mShowing back to true, so this dismiss really closes the dialog that
					// the list clicks kept open.
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing" ); 
					field.setAccessible(true); 
					field.set(dialog, true );
					dialog.dismiss();
				} catch (Exception e) {
				}
			}
		}).create();
		dialog.show();
	}
	
    protected void onResume()
    {
        // Orientation follows the islandscape flag loaded at startup: 1 means landscape and any
        // other value means portrait. It is requested only when the current request differs.
        if(publicValues.islandscape == 1)
        {
    		if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                {
                      //LANDSCAPE 横屏 
    			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
        }
        else
        {
    		if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                {
                     //PORTRAIT 竖屏
    			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
        }
        
      super.onResume();
    }
	
}
