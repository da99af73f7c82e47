package com.pelberio;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.pelberio.Utils.publicValues;
import com.pelberio.database.SwitchDBHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Screen for the SMS enable flag, the server phone number and the current group. OK copies all
 * three (the group when there is one) into publicValues, but only enableSms and serverPhonenum are
 * written to the "data" preferences.
 */
public class SMSSetting extends Activity {
	
	SwitchDBHelper mydbHelper;
	
	EditText phone;
	
	int id = 0;
	
	int type = 0;
	
	private String[] groups;
	
	Spinner mytype;
	
	ArrayAdapter<String> adapter;
	
	CheckBox smsEnable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.smssetting);
		mydbHelper = new SwitchDBHelper(SMSSetting.this);
		smsEnable = (CheckBox)findViewById(R.id.checkBox1);
		// Only the value 1 counts as enabled; any other value leaves the box unchecked.
		if(publicValues.enableSms==1){
			smsEnable.setChecked(true);
		}
		smsEnable.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
			}
			
		});
		phone = (EditText)findViewById(R.id.editText1);
		phone.setText(publicValues.serverPhonenum);
		Button mybtn = (Button) findViewById(R.id.btn_ok);
		mybtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(smsEnable.isChecked()){
					publicValues.enableSms = 1;
				}
				else{
					publicValues.enableSms = 0;
				}
				publicValues.serverPhonenum = phone.getText().toString();
				// ArrayAdapter uses the row position as the item id, so this indexes groups by
				// the selected row. With no switch rows there is no group to take.
				if(groups.length > 0){
					publicValues.addr = groups[(int) mytype.getSelectedItemId() ];
					// Entries come from integer group numbers in getGroups, so they parse back to int.
					publicValues.locgroupcode = Integer.parseInt(publicValues.addr);
				}
				SharedPreferences sharedata = getSharedPreferences("data", 0);
				SharedPreferences.Editor editor = sharedata.edit();
		   	    editor.putInt("enableSms", publicValues.enableSms);
		   	    editor.putString("serverPhonenum", publicValues.serverPhonenum);
		   	    editor.commit();
				finish();
			}
		});
		Button mybtncancel = (Button) findViewById(R.id.btn_cancel);
		mybtncancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        // groups must be filled before initSpinner builds the adapter from it.
        groups = getGroups();
		initSpinner();
	}

	
	private void initSpinner() {
		mytype = (Spinner) findViewById(R.id.spinner1);

		adapter = new ArrayAdapter<String>(SMSSetting.this,
						android.R.layout.simple_spinner_item, groups);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mytype.setAdapter(adapter);
		// The current locgroupcode is preselected; the first group when it is not listed.
		type = Math.max(0, Arrays.asList(groups).indexOf("" + publicValues.locgroupcode));
		mytype.setSelection(type);
		mytype.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {

				Toast.makeText(SMSSetting.this, groups[arg2], 10).show();
				type = arg2;
				// This runs on every selection, including the one the Spinner reports after
				// layout, which is the current group. A group picked here stays current even when
				// the screen is left with Cancel.
				publicValues.locgroupcode = Integer.parseInt(groups[arg2]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}
	
	/**
	 * Returns distinct group numbers as strings, in first-seen order. For example, rows with
	 * groupnumb 3, 1, 3 give ["3", "1"]. No rows give an empty array.
	 */
	private String[] getGroups() {	

		List<String> mylist=new ArrayList<String>();

		List<Map<String, Object>> swthlist = mydbHelper.getAll();

		for( int  i=0;i<swthlist.size();i++){
			String group = "" + swthlist.get(i).get("groupnumb");
			if(!StrInList(mylist,group)){
				mylist.add(group);
			}
		}
		return mylist.toArray(new String[mylist.size()]);
	}
	
	/**
	 * Linear search by equals, which makes getGroups quadratic in the number of rows.
	 */
	private boolean StrInList(List<String> list,String str){
		
		
		for(int i=0;i<list.size();i++){
			if(str.equals(list.get(i))){
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected void onResume() {
		
		// The orientation is requested only when it differs from the current request, so an
		// unchanged setting is not requested again.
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
