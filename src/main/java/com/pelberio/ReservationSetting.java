/*
 * Lets the user rename one reservation, either a new one built from the launching intent's extras
 * or an existing one loaded from ReservationDBHelper. The extras "name", "mode", "type" and "id"
 * fill both the on-screen fields and the Reser record. OK writes the record to the database, calls
 * Save, sends it with SendUDP(1) and marks the main activity as changed. Cancel deletes a newly
 * built record and leaves an existing one untouched.
 */
package com.pelberio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelberio.Utils.publicValues;
import com.pelberio.database.ReservationDBHelper;
import com.pelberio.group.Reser;

public class ReservationSetting extends Activity {
	private Intent mIntent;
	/**
	 * Copied from the extras in onCreate; mode 0 means a new reservation, and any other value
	 * means modify.
	 */
	private int id=0;
	private int type=0;
	private int mode=0;
	private String name = "";
	private Reser myReser;
	private ReservationDBHelper myReservationDBHelper;
	private ImageView myimg;
	private Spinner mytype;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scene_setting);
		myReservationDBHelper = new ReservationDBHelper(this);
		mIntent = getIntent();
		Bundle bundle = mIntent.getExtras();
		final EditText mytext = (EditText)findViewById(R.id.scene_newname);
		TextView myview = (TextView)findViewById(R.id.scene_oldname);
		myview.setText(bundle.getString("name"));
		mytext.setText(bundle.getString("name"));
		// Selecting the prefilled name means typing replaces it rather than appending.
		mytext.selectAll();
		mode = bundle.getInt("mode");
		type = bundle.getInt("type");
		id = bundle.getInt("id");
		name = bundle.getString("name");
		if(mode==0){ // new
			myReser = new Reser();
			myReser.setName(name);
			myReser.setGroupnumb(publicValues.locgroupcode);
			myReser.setID(id);
			myReser.setType(type);
		}else{//modify device
			// Loads the stored record by current group code and id; name and type extras are
			// applied to it only when OK is pressed.
			myReser=myReservationDBHelper.getValue(publicValues.locgroupcode, id);
		}
		myimg = (ImageView)findViewById(R.id.change_imageView);
		myimg.setVisibility(View.GONE);
		TextView mytextview = (TextView)findViewById(R.id.textView_title);
		mytextview.setText(R.string.reserset);
		Button mybtn_ok= (Button)this.findViewById(R.id.btn_ok);//按钮1
		mybtn_ok.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	String newname = mytext.getText().toString();
	        	// Ids of 100 or more are refused with the timer_full message; nothing is saved and
	        	// the screen stays open.
	        	if(id>=100){
		        		Toast.makeText(ReservationSetting.this,
								getResources().getText(R.string.timer_full).toString(), Toast.LENGTH_SHORT).show();
	        	}else{
		        	// Names are cut to 8 characters, e.g. "Living room" (11) is saved as "Living
		        	// r".
		        	if(newname.length()>8){
		        		newname=newname.substring(0, 8);
		        	}
		        	myReser.setName(newname);
		        	myReser.setID(id);
					myReser.setType(type);
		        	// Database row, Save and the UDP send run in this order before the result is
		        	// set.
		        	myReservationDBHelper.update(publicValues.locgroupcode,id, myReser);
		        	myReser.Save();
		        	myReser.SendUDP(1);
		        	setResult(RESULT_OK, mIntent);
		    		PelbeRioIIActivity.isChanged=1;
		    		PelbeRioIIActivity.saveChange(PelbeRioIIActivity.isChanged);
					finish();
	        	}
	        }
	    });
		Button mybtn_cancel= (Button)this.findViewById(R.id.btn_cancel);//btn2 
		mybtn_cancel.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	// Only a record created in mode 0 is deleted on cancel, so cancelling an edit
	        	// keeps the stored reservation.
	        	if(mode==0){
	        		myReser.Delete();
	        	}
	        	finish();
	        }
	    });
		// These controls of the scene_setting layout are not used on this screen and are hidden.
		Button mybtn_switchset= (Button)this.findViewById(R.id.scene_switchset);//自含开关设置 
		mybtn_switchset.setVisibility(View.GONE);
		TextView myscene_total = (TextView)findViewById(R.id.textView_show);
		myscene_total.setVisibility(View.GONE);
		mytype = (Spinner)findViewById(R.id.changename_sp_type);
		mytype.setVisibility(View.GONE);
	}
	@Override
	protected void onResume() {
		// The orientation follows the global islandscape flag and is only requested again when it
		// differs from the current request.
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
