/*
 * Edits a stored list of phone numbers and two yes/no flags for dialling and voice. onCreate loads
 * the flags from the shared publicValues fields into radio buttons, binds a cursor from
 * PhonenumdbHelper to the list, and wires the buttons. Add, modify, delete and host changes each
 * write to the database, then requery the same cursor and redraw the list. OK saves both flags to
 * the "data" preferences and sends up to five numbers, in list order, through sendPhoneNum before
 * closing.
 */
package com.pelberio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.pelberio.Utils.publicValues;
import com.pelberio.database.PhonenumdbHelper;

public class HomeSecurityDailSetting extends Activity
{
	EditText mEditText;
	private RadioButton dailY,dailN,voiceY,voiceN;
	public static final String ISDAIL = "isDail";
	public static final String ISVOICE = "isVoice";
	private PhonenumdbHelper phone_db;
	private Cursor myCursor;
	private ListView myListView;
	/**
	 * Database row id of the entry last acted on, set from cursor column 0 just before each
	 * update, delete or host change.
	 */
	private int _id;
	@Override 
	protected void onCreate(Bundle savedInstanceState)
	{
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dail_setting);
			Button dail_browse = (Button)findViewById(R.id.dail_add1);
			Button dail_add = (Button)findViewById(R.id.dail_add2);
			Button dail_ok = (Button)findViewById(R.id.dail_ok);
			Button dail_cancel = (Button)findViewById(R.id.dail_cancel);
			dailY = (RadioButton)findViewById(R.id.cntdwn_radio0);
			dailN = (RadioButton)findViewById(R.id.cntdwn_radio1);
			voiceY = (RadioButton)findViewById(R.id.cntdwn_radio2);
			voiceN = (RadioButton)findViewById(R.id.cntdwn_radio3);
			mEditText = (EditText)findViewById(R.id.dail_edit1);
			myListView = (ListView)findViewById(R.id.dail_ListView);
			phone_db = new PhonenumdbHelper(this);
			// A stored value of 0 checks "no"; any other value checks "yes", so only 0 and 1 are
			// written back on OK.
			if(publicValues.isdail == 0)
				dailN.setChecked(true);
			else
				dailY.setChecked(true);
			if(publicValues.isvoice == 0)
				voiceN.setChecked(true);
			else
				voiceY.setChecked(true);
			dail_browse.setOnClickListener(new Button.OnClickListener()
			{
				public void onClick(View v)
				{
					Intent contactsIntent = new Intent(HomeSecurityDailSetting.this,ContactsList.class);
					// Request code 1 is the one onActivityResult checks before copying the picked
					// number into the edit box.
					startActivityForResult(contactsIntent,1);
				}			
			});
			dail_add.setOnClickListener(new Button.OnClickListener()
			{
				public void onClick(View v)
				{
					// An empty field is ignored, so no blank row is inserted.
					if(mEditText.getText().toString().equals(""))
					{
						
					}
					else
					{
						// When insert returns 5 or more, only the toast is shown: the list is not
						// refreshed and the typed text stays in the field.
						if(phone_db.insert(mEditText.getText().toString())>=5)
						{
							Toast.makeText(HomeSecurityDailSetting.this, R.string.most_numb, Toast.LENGTH_SHORT).show();
						}
						else
						{
							// The handlers use myCursor, which is assigned further down in
							// onCreate, before any click can run.
							myCursor.requery();
							myListView.invalidateViews();
							mEditText.setText("");
						}
					}
				}			
			});
			dail_ok.setOnClickListener(new Button.OnClickListener()
			{
				public void onClick(View v)
				{
					if(dailY.isChecked())
						publicValues.isdail = 1;
					else
						publicValues.isdail = 0;
					if(voiceY.isChecked())
						publicValues.isvoice = 1;
					else
						publicValues.isvoice = 0;
					// The flags are saved under "isvoice" and "isdail" in mode 0, so the choice is
					// kept apart from the in-memory fields.
					SharedPreferences.Editor sharedata = getSharedPreferences("data", 0).edit();	
					sharedata.putInt("isvoice", publicValues.isvoice);
					sharedata.putInt("isdail", publicValues.isdail);
					sharedata.commit();
					int count = 0;
					// Sends rows 0 to 4 at most, sleeping 100 ms after each on the UI thread. With
					// 3 rows it sends rows 0, 1 and 2, then count 3 reaches the list size and the
					// activity finishes. With 7 rows it sends rows 0 to 4, breaks at count 5 and
					// finishes at the end.
					while(true)
					{
						if(count < 5)
						{
							if(count >= myListView.getCount())
							{
								finish();
								return;
							}
							myCursor.moveToPosition(count);
							// Column 1 holds the number text; column 0 is the row id.
							sendPhoneNum(myCursor.getString(1));
							SystemClock.sleep(100);
						}
						else
							break;
						count++;
					}
					finish();
				}			
			});
			dail_cancel.setOnClickListener(new Button.OnClickListener()
			{
				public void onClick(View v)
				{
					finish();
				}			
			});
			// The same cursor object stays bound to the adapter, so requery and invalidateViews
			// are enough to show changes.
			myCursor = phone_db.select();
			SimpleCursorAdapter adpater = new SimpleCursorAdapter(//适配器
					this,
					R.layout.dailsetting_item,//XML实现
					myCursor,//游标
					new String[] {"phone","host"},//数据库中字段
					new int[] { R.id.topTextView,R.id.test_TextView});
					myListView.setAdapter(adpater);
					//长按弹出修改/删除选项
					myListView.setOnItemLongClickListener(new OnItemLongClickListener() {

		        @Override
		        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) 
		        {
		        	OptionDialog(arg2);
		        	// Returning true consumes the long press, so the item click that changes the
		        	// host does not also fire.
		        	return true;
		        }
					
			});
			//点击更改默认号码
			myListView.setOnItemClickListener(new OnItemClickListener() {

		        @Override
		        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
		        {
		        	
		        	// A plain tap marks the tapped row as host via its row id, then refreshes the
		        	// list.
		        	myCursor.moveToPosition(arg2);
		        	_id = myCursor.getInt(0);
		        	phone_db.ChangeHost(_id);
		        	myCursor.requery();
		        	myListView.invalidateViews();
		        }
					
			});
	}
	//删除对话框
	private void DeleteDialog(final int i)
    {
    	new AlertDialog.Builder(this).setTitle(R.string.dele).setMessage(R.string.reser_suredel)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The cursor is moved again when OK is pressed because other handlers share it and
				// may have moved it since the dialog opened.
				myCursor.moveToPosition(i);
				_id = myCursor.getInt(0);
				phone_db.delete(_id);
				myCursor.requery();
				myListView.invalidateViews();
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).show();
    }
    //修改号码对话框
    private void ModifyDialog(final int i)
    {
    	View view = LayoutInflater.from(this).inflate(R.layout.dail_modify, null);
        final EditText mytext=(EditText)view.findViewById(R.id.dail_modifyedit);
        myCursor.moveToPosition(i);
        // The dialog starts with the current number so the user edits it instead of retyping it.
        mytext.setText(myCursor.getString(1));
    	AlertDialog dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.btn_star)
    			.setTitle(R.string.change).setView(view).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
    			{
    				public void onClick(DialogInterface dialog, int which)
    				{
    					// An empty edit leaves the row unchanged.
    					if(mytext.getText().toString().equals(""))
    					{
    						
    					}
    					else
    					{
    						
    						myCursor.moveToPosition(i);
    						_id = myCursor.getInt(0);
    						phone_db.update(_id, mytext.getText().toString());
    						myCursor.requery();
    						myListView.invalidateViews();
    						// This also clears the main entry field, which the modify dialog does
    						// not otherwise use.
    						mEditText.setText("");
    					}
    				}
    			}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
    			{
    				public void onClick(DialogInterface dialog, int which)
    				{
    					
    				}
    			})
    			.create();
    		dialog.show();
    }
    private void OptionDialog(final int i)
    {
    	new AlertDialog.Builder(this).setTitle(R.string.seclist_oper).setMessage(R.string.seclist_choseoper)
		.setPositiveButton(R.string.change, new DialogInterface.OnClickListener() {//设置修改按钮

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ModifyDialog(i);
			}


		}).setNegativeButton(R.string.dele, new DialogInterface.OnClickListener() {//设置删除按钮
			public void onClick(DialogInterface dialog, int which) {
				DeleteDialog(i);
			}
		}).show();
    }
    // 发送号码：0xAE 开头，后接号码字节
    private void sendPhoneNum(String number)
    {
		// The frame is the 0xAE byte followed by the number's bytes in the platform default
		// charset. For "123" it is 4 bytes: 0xAE, '1', '2', '3'.
		byte[] bytes = number.getBytes();
		byte[] frame = new byte[bytes.length + 1];
		frame[0] = (byte) 0xae;
		for(int i=0; i < bytes.length; i++)
			frame[i+1] = bytes[i];
		// Nothing is written unless mainmode is 0, yet OK still pauses and steps through each row.
		if(publicValues.mainmode == 0)
			publicValues.myConnect.write(frame,frame.length);
    }
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		switch (requestCode) 
		{
			case 1:
			// Only a RESULT_OK reply is read, and it reads the "phonenumb" extra that the contacts
			// screen returns.
			if (resultCode == Activity.RESULT_OK) 
			{  
				Bundle bundle = data.getExtras();
				String phone = bundle.getString("phonenumb");
				mEditText.setText(phone);
			} 
				break;
			default:
			break;
		}
	}
	@Override
	protected void onResume()
	{
		// The current orientation is checked first, so the same orientation is not requested again
		// each time the activity resumes.
		if(publicValues.islandscape == 1)
		{
			if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else
		{
			if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}
}
