/*
 * Runs the security screen: a tab container for the device list and the area pages, with arm and
 * disarm buttons, and a learning dialog that pairs remote codes with a controller reached through
 * publicValues.myConnect. Arming starts a PlayTimeThread that sleeps 30 seconds and then posts
 * message 1 to mHandler, which finishes the step on the UI thread. The options menu opens the
 * learning dialog. Its item taps write byte frames to the connection, and some taps open a second,
 * per-function dialog built by StudySecurity. Checked states for both dialogs are kept as strings
 * of '0'/'1' digits in the "data" preferences; onCreate loads them into fields and each dialog's
 * OK button writes them back.
 */
package com.pelberio;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.pelberio.Utils.publicValues;
import com.pelberio.database.PhonenumdbHelper;

import java.lang.reflect.Field;

/**
 * The activity is its own radio listener, so both radio buttons switch tabs through
 * onCheckedChanged.
 */
public class HomeSecurityTab  extends TabActivity  implements CompoundButton.OnCheckedChangeListener{
	private TabHost mHost;
	private Intent mListIntent;
	private Intent mSecAreaIntent;
	private PhonenumdbHelper phone_db;
	private SharedPreferences store;
	/**
	 * Checked states of the learning dialog, one '0' or '1' per item, read in onCreate and
	 * rewritten only by that dialog's OK button.
	 */
	private String dev_list=null;
	/**
	 * These five strings hold the checked states for StudySecurity modes 1, 0, 2, 3 and 4, each
	 * saved under a preference key of the same name.
	 */
	String set_security=null;
	String cancel_security=null;
	String cancel_alarm=null;
	String emergency=null;
	String doorbell=null;
	/**
	 * Sent as the last byte of the horn frames in the learning dialog's first two cases.
	 */
	private static final int HORN_CODEWIDTH=61;
	/**
	 * Static, so it refers to the most recently started arming timer and is reassigned on each arm
	 * press.
	 */
	static PlayTimeThread myPlayTimeThread=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		 // Must come before setContentView, because Android rejects window features requested
		 // after the content is set.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_item_tab);
		phone_db=new PhonenumdbHelper(this);
		mListIntent = new Intent(this, HomeSecurityList.class);
		mSecAreaIntent = new Intent(this, HomeSecurityAreas.class);
		
		
		// Missing keys default to the empty string, which GetArrayFormString turns into an
		// all-unchecked array.
		SharedPreferences sharedata = getSharedPreferences("data", 0);

		dev_list=sharedata.getString("dev_list", "");
		set_security=sharedata.getString("set_security", "");
		cancel_security=sharedata.getString("cancel_security", "");
		cancel_alarm=sharedata.getString("cancel_alarm", "");
		emergency=sharedata.getString("emergency", "");
		doorbell=sharedata.getString("doorbell", "");
		
		// initRadios attaches listeners before setupIntent assigns mHost, so no radio change may
		// fire between these two calls.
		initRadios();
		setupIntent();

		((TextView) findViewById(R.id.textView_title)).setText(R.string.smartsec);
		
		Button secon = (Button) findViewById(R.id.main_cancel);
		secon.setText(R.string.sec_on);
		secon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With secstatus 1, this only clears alarming and plays a sound. Otherwise it sets
				// alarming and starts a 30000 ms timer whose message makes mHandler call
				// SetSecurity with argument 2.
				if(publicValues.secstatus==1){
					PelbeRioIIActivity.alarming=false;
					PelbeRioIIActivity.play(HomeSecurityTab.this,R.raw.yibufang);
				}else{
					PelbeRioIIActivity.alarming=true;
					// Each press that reaches this branch starts a new thread. An earlier thread
					// that is still sleeping keeps running and posts its own message.
					myPlayTimeThread = new PlayTimeThread(30000);
					myPlayTimeThread.start();
					PelbeRioIIActivity.playAfterPlayOnce(HomeSecurityTab.this, R.raw.bufang, R.raw.di1s, 1);
				}
			}
		});

		Button secoff = (Button) findViewById(R.id.main_ok);
		secoff.setText(R.string.sec_off);
		secoff.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PelbeRioIIActivity.alarming=false;
				// Disarm applies SetSecurity at once with argument 1. Like the timer handler, it
				// clears alarming before the call.
				PelbeRioIIActivity.SetSecurity(HomeSecurityTab.this, phone_db,1,false);
				
				PelbeRioIIActivity.play(HomeSecurityTab.this,R.raw.chefang);
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = false;

			switch (keyCode) {
			// Back is consumed: MainTab's host returns to its first tab and a refresh broadcast
			// goes out, and returning true keeps this activity from finishing.
			case KeyEvent.KEYCODE_BACK:
				MainTab.mHost.setCurrentTab(0);
				MainTab.SendBroadcast(this);
				ret = true;
				break;
			default:
				ret = super.onKeyDown(keyCode, event);
				break;
			}

		return ret;
	}
	/**
	 * Only two tabs exist, so the third radio button is hidden and the second takes the areas
	 * tab's label.
	 */
	private void initRadios() {
		((RadioButton) findViewById(R.id.radio_button1))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_button2))
				.setOnCheckedChangeListener(this);
		
			((RadioButton) findViewById(R.id.radio_button2))
			.setText(R.string.mainsectab_tab2);
	((RadioButton) findViewById(R.id.radio_button3)).setVisibility(View.GONE);
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The button that loses its check also fires this callback. Ignoring unchecked events
		// gives one tab switch per change.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_button1:

				mHost.setCurrentTabByTag("list_tab");
				break;
			case R.id.radio_button2:

				mHost.setCurrentTabByTag("secarea_tab");

				break;

			default:
				break;
			}
		}
	}

	/**
	 * mHost is first assigned here, and onCheckedChanged depends on it.
	 */
	private void setupIntent() {
		mHost = this.getTabHost();

		mHost.addTab(buildTabSpec("list_tab",R.string.mainsectab_tab1, R.drawable.ico_zh01,
				this.mListIntent

		));
		mHost.addTab(buildTabSpec("secarea_tab",R.string.mainsectab_tab2,
				R.drawable.ico_zh01,
					this.mSecAreaIntent));
	}

	/**
	 * The tag passed here is the string onCheckedChanged selects by, so the two must stay equal.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			Intent content) {
		return this.mHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("tag", "Ele-tab :onActivityResult");
		// Only request code 6 triggers the refresh broadcast; other results are ignored.
		switch (requestCode) {
		case 6:
			SendBroadcast(this);
			break;

		default:
			break;
		}
	}
	/**
	 * Static, so callers without an instance can use it. Any receiver registered for this action
	 * gets the extra "updata".
	 */
	public static void SendBroadcast(Context ctx) {
		Intent intent = new Intent();

		intent.setAction("cn.abel.action.broadcast1"); // action与接收器相同

		intent.putExtra("updata", "updata"); // 存放一个字符串数据

		ctx.sendBroadcast(intent); // 发送广播

	}
	 @Override  
	    public boolean onCreateOptionsMenu(Menu menu) {  
	        // Item ids 0, 1 and 2 are the ids that onOptionsItemSelected switches on.
	        menu.add(0,0,0,getResources().getString(R.string.studymore));  
	        menu.add(0,1,1,getResources().getString(R.string.homesec_menu_setting));  
	        menu.add(0,2,2,getResources().getString(R.string.homesec_menu_report));  
	        return true;  
	    }  
	  
	    @Override  
	    public void openOptionsMenu() {  
	        super.openOptionsMenu();  
	    }  
	  
	    @Override  
	    public void closeOptionsMenu() {  
	        super.closeOptionsMenu();  
	    }  
	  
	    @Override  
	    public boolean onOptionsItemSelected(MenuItem item) {  
	        boolean ret = true;  
	        Intent dailIntent=null;
	        // Id 1 opens dial settings, id 0 opens the learning dialog and id 2 opens the report
	        // list. Unknown ids return false so the framework can handle them.
	        switch(item.getItemId()){  
	            case 1:  
	                dailIntent = new Intent(this,HomeSecurityDailSetting.class);
	                startActivity(dailIntent);  
	                break;  

	            case 0:  
	            	StudyDialogOtherDev();
	                break; 
	            case 2: 
	            	Intent reportIntent = new Intent(this,ReportList.class);
	                startActivity(reportIntent);  
	            	break;
	            default:  
	                ret=false;  
	        }  
	            
	          
	        return ret;  
	    }  
	    
	    /**
	     * Any character other than '0' counts as checked. For example, "0120" gives false, true,
	     * true, false, and the remaining six slots stay false. Null or empty input gives ten false
	     * values.
	     */
	    private  boolean[] GetArrayFormString(String mystring)
	    {
	    	boolean myboolean[] = new boolean[10];
	    	if(mystring==null ||mystring.equals(""))
	    	{
	    		return myboolean;
	    	}
	    	// Callers must pass at most ten characters, since the array is fixed at ten slots.
	    	for (int i = 0; i < mystring.length(); i++) {
	    		if(mystring.substring(i,i+1).equals("0"))
	    		{
	    			myboolean[i]=false;
	    		}else
	    		{
	    			myboolean[i]=true;
	    		}
				
			}
	    	return myboolean;
	    }
	    /**
	     * Writes one digit per slot, so ten-slot arrays always produce ten-character strings, e.g.
	     * true, false, then eight false slots give "1000000000".
	     */
	    private String GetStringFormArray(boolean mybool[])
	    {
	    	String mystring="";
	    	for (int i = 0; i < mybool.length; i++) {
				if(mybool[i]==false)
				{
					mystring+="0";
				}else
				{
					mystring+="1";
				}
			}
	    	return mystring;
	    }
	    private void StudyDialogOtherDev() {
	    	
	        // These literals are placeholders; each entry is replaced below with its localized
	        // resource string.
	        final String[] items = {"喇叭开学习", "喇叭关学习","警灯开学习","警灯关学习","遥控器撤防学习","遥控器布防学习","遥控器解除报警学习"
	        		,"紧急报警学习","门铃学习"};//创建item
	        items[0]=getResources().getString(R.string.labakai);
	        items[1]=getResources().getString(R.string.labaguan);
	        items[2]=getResources().getString(R.string.jingdengkai);
	        items[3]=getResources().getString(R.string.jingdengguan);
	        items[4]=getResources().getString(R.string.yaokongchefang);
	        items[5]=getResources().getString(R.string.yaokongbufang);
	        items[6]=getResources().getString(R.string.yaokongjiechu);
	        items[7]=getResources().getString(R.string.jinjibaojing);
	        items[8]=getResources().getString(R.string.menling);
	        // The dialog updates this array in place as items are tapped, which is how the OK
	        // handler reads the new states without querying the list.
	        final boolean mybool[] =  GetArrayFormString(dev_list);
	        AlertDialog dialog= new AlertDialog.Builder(this)
	            .setIcon(android.R.drawable.btn_star)//设置标题的图片
	            .setTitle("学习")//设置对话框的标题
	            .setMultiChoiceItems(items, mybool, new DialogInterface.OnMultiChoiceClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
	                	// Taps change nothing when mainmode is not 0, though the array above is
	                	// still toggled.
	                	if(publicValues.mainmode==0)
	                	{
	                		// Unchecking items 2 or 3 sends a six-byte frame carrying the item
	                		// index. Any other tap, including unchecking items 0 or 1, goes to the
	                		// learning switch.
	                		if(!isChecked  && which<4&&which>1)
	                		{
	                			byte[] mycode1= {(byte) 0xae, (byte) which, 0, 0, 0,0};
	                			if(publicValues.mainmode==0)
	                			{
	                				publicValues.myConnect.write(mycode1, 6);
	        						Toast.makeText(HomeSecurityTab.this, getResources().getString(R.string.reser_del)+getResources().getString(R.string.ing),
	        								Toast.LENGTH_SHORT).show();
	                			}	
	                		}else
	                		{
	                			byte studycode[]={(byte) 0xa9, 0,0};
		                		switch(which)
		                		{
			                		case 0:
			                			if(publicValues.mainmode==0)
			                			{
			                				//喇叭电码
			                				byte[] tpcode={(byte)0xa1,0,0,0,0};
			                				// Only the two higher bytes of the offset code are
			                				// sent. For example, locgroupcode 1000 gives code
			                				// 1300, so tpcode[1] is 1300/65536 = 0 and tpcode[2]
			                				// is 1300/256 = 5.
			                				int code=publicValues.locgroupcode+300;
			                				tpcode[1]=(byte) ((code/256/256)%256);
			                				tpcode[2]=(byte) ((code/256)%256);
			                				tpcode[3]='0';
			                				tpcode[4]=HORN_CODEWIDTH;
			                				publicValues.myConnect.write(tpcode, 5);
			                				// The sleeps total 1.1 seconds and run inside the
			                				// click callback, so the screen does not respond until
			                				// all four frames are written.
			                				SystemClock.sleep(500);
			                				publicValues.myConnect.write(tpcode, 5);
			                				SystemClock.sleep(300);
			                				byte[] mycode= {(byte) 0xae, 0, tpcode[1], tpcode[2], '0',HORN_CODEWIDTH};
			                				publicValues.myConnect.write(mycode, 6);
			                				SystemClock.sleep(300);
			                				// The same six-byte frame is sent a second time with
			                				// its second byte set to 1 and its fifth to 12.
			                				mycode[1]=1;
			                				mycode[4]=12;
			                				publicValues.myConnect.write(mycode, 6);
			                			}
				        			break;
				        			// Same sequence as case 0, except the fourth byte of the
				        			// five-byte frame is 12 instead of '0'.
				        			case 1:
				        				//设主机编码
				        				byte[] tpcode={(byte)0xa1,0,0,0,0};
			                			int code=publicValues.locgroupcode+300;
			                			tpcode[1]=(byte) ((code/256/256)%256);
			                			tpcode[2]=(byte) ((code/256)%256);
			                			tpcode[3]=12;
			                			tpcode[4]=HORN_CODEWIDTH;
			                			publicValues.myConnect.write(tpcode, 5);
			                			SystemClock.sleep(500);
			                			publicValues.myConnect.write(tpcode, 5);
			                			SystemClock.sleep(300);
			                			byte[] mycode= {(byte) 0xae, 0, tpcode[1], tpcode[2], '0',HORN_CODEWIDTH};
			                			publicValues.myConnect.write(mycode, 6);
			                			SystemClock.sleep(300);
			                			mycode[1]=1;
			                			mycode[4]=12;
			                			publicValues.myConnect.write(mycode, 6);
				        			break;
				        			case 2:
				        				Toast.makeText(HomeSecurityTab.this, getResources().getString(R.string.jingdengkai)+getResources().getString(R.string.ing),
			                				Toast.LENGTH_LONG).show();
			                			// Cases 2 and 3 send the same three-byte frame and differ
			                			// only in its last byte, 0x05 or 0x06.
			                			studycode[2]=0x05;

			                	publicValues.myConnect.write(studycode, 3);
				        			break;
				        			case 3:
				        				Toast.makeText(HomeSecurityTab.this, getResources().getString(R.string.jingdengguan)+getResources().getString(R.string.ing),
			                				Toast.LENGTH_LONG).show();
			                			studycode[2]=0x06;

			                	publicValues.myConnect.write(studycode, 3);
				        			break;
				        			// Cases 4 to 8 open StudySecurity with modes 0 to 4. They
				        			// return before the connection check and the reflection step,
				        			// so this dialog stays under the new one.
				        			case 4:
				        				StudySecurity(0);
										return;
				        			case 5:
				        				StudySecurity(1);
										return;
				        			case 6:
				        				StudySecurity(2);
										return;
				        			case 7:
				        				StudySecurity(3);
										return;
				        			case 8:
				        				StudySecurity(4);
										return;
		                		}
		                		
	                		}
	                		
	                		// The frame has already been handed to write above; this check only
	                		// shows a toast.
	                		if (publicValues.myConnect.getConnectStatus() < 1) {
	    						Toast.makeText(HomeSecurityTab.this, R.string.not_connected,
	    								Toast.LENGTH_SHORT).show();
	    					}
	                		try {
	        					// The dialog's private mShowing flag is cleared, so the following
	        					// dismiss returns without closing it and the list stays up for
	        					// more taps. Exceptions from the lookup are ignored.
	        					Field field = dialog.getClass().getSuperclass()
	        							.getDeclaredField("mShowing");
	        					field.setAccessible(true);
	        					// 设置mShowing值，欺骗android系统
	        					field.set(dialog, false);
	        					dialog.dismiss();
	        				} catch (Exception e) {
	        				}
	                		
	                	}
	                }
	            })
	            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						 // dev_list is updated in memory and in preferences together, so a
						 // reopened dialog starts from the saved states.
						 dev_list = GetStringFormArray(mybool);
						   SharedPreferences.Editor sharedata = getSharedPreferences("data", 0).edit();
					       sharedata.putString("dev_list", dev_list);
					       sharedata.commit();
					       // mShowing must be set back to true here, because item taps may have
					       // left it false, and dismiss would then not close the dialog.
					       try {
								Field field = dialog.getClass().getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								// 设置mShowing值，欺骗android系统
								field.set(dialog, true);
								dialog.dismiss();
							} catch (Exception e) {
							}
						
					}
				}).create();
	            // The outer dialog variable is used only to show the dialog; the listeners act on
	            // the DialogInterface passed to them.
	            dialog.show();
	    }
	    /**
	     * Modes 0 to 3 list ten numbered remote slots and any other mode lists five doorbell
	     * slots. Each tap sends a learn or delete frame built from a per-mode base value, and OK
	     * saves the checked states to the field and preference named by myitem.
	     */
	    private void StudySecurity(final int mode) {
	    	
	        String[] items0 = {"撤防学习1", "撤防学习2","撤防学习3","撤防学习4","撤防学习5","撤防学习6","撤防学习7"
	        		,"撤防学习8","撤防学习9","撤防学习10"};//创建item
	        final String[] items1 = {"布防学习1", "布防学习2","布防学习3","布防学习4","布防学习5","布防学习6","布防学习7"
	        		,"布防学习8","布防学习9","布防学习10"};//创建item
	        final String[] items2 = {"解除报警学习1", "解除报警学习2","解除报警学习3","解除报警学习4","解除报警学习5","解除报警学习6","解除报警学习7"
	        		,"解除报警学习8","解除报警学习9","解除报警学习10"};//创建item
	        final String[] items3 = {"紧急报警学习1", "紧急报警学习2","紧急报警学习3","紧急报警学习4","紧急报警学习5","紧急报警学习6","紧急报警学习7"
	        		,"紧急报警学习8","紧急报警学习9","紧急报警学习10"};//创建item
	        final String[] items4 = {"门铃1", "门铃2","门铃3","门铃4","门铃5"};//创建item
	        String[] finalitems=null;
	        boolean[] checkedStates=null;
	        for (int i = 0; i < 10; i++) {
	        	// Labels become the function's resource string plus a one-based number, and only
	        	// the first five indices exist for the doorbell list.
	        	items0[i]=getResources().getString(R.string.yaokongchefang)+(i+1);
	        	items1[i]=getResources().getString(R.string.yaokongbufang)+(i+1);
	        	items2[i]=getResources().getString(R.string.yaokongjiechu)+(i+1);
		        items3[i]=getResources().getString(R.string.jinjibaojing)+(i+1);
		        if(i<5)
		        {
		        	items4[i]=getResources().getString(R.string.menling)+(i+1);	
		        }
	        	
			}
	        // The base is 100 for mode 0, 110 for mode 1, 120 for mode 2, 130 for mode 3, and 140
	        // for any other mode.
	        int startint=0x64;
	        final int mystartint;
	        final String myitem;
	        if(mode==0)
	        {
	        	finalitems=items0;
	        	checkedStates =GetArrayFormString(cancel_security);
	        	myitem="cancel_security";
	        }else if(mode==1)
	        {
	        	startint=startint+10;
	        	finalitems=items1;
	        	checkedStates=GetArrayFormString(set_security);
	        	myitem="set_security";
	        }else if(mode==2)
	        {
	        	startint=startint+20;
	        	finalitems=items2;
	        	checkedStates =GetArrayFormString(cancel_alarm);
	        	myitem="cancel_alarm";
	        }else if(mode==3)
	        {
	        	startint=startint+30;
	        	finalitems=items3;
	        	checkedStates =GetArrayFormString(emergency);
	        	myitem="emergency";
	        }else
	        {
	        	startint=startint+40;
	        	finalitems=items4;
	        	checkedStates =GetArrayFormString(doorbell);
	        	myitem="doorbell";
	        }
	        // The anonymous listeners below can capture only final locals, so the chosen values
	        // are copied here.
	        mystartint=startint;
            final String[] mysitem=finalitems;
            final boolean[] mycheckedStates=checkedStates;
	        new AlertDialog.Builder(this)
	            .setIcon(android.R.drawable.btn_star)//设置标题的图片
	            .setTitle(R.string.seclist_study)//设置对话框的标题
	            .setMultiChoiceItems(finalitems, checkedStates, new DialogInterface.OnMultiChoiceClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
	                	if(!isChecked)
	                	{
	                		// The delete frame carries the base minus 100 plus the slot. For
	                		// example, mode 2, slot 3 gives 120 + 3 - 100 = 23.
	                		byte[] mycode1= {(byte) 0xc1, (byte) (mystartint+which-100), 0, 0, 0};
			                
			                		Toast.makeText(HomeSecurityTab.this,mysitem[which]+
			                				getResources().getString(R.string.reser_del)+getResources().getString(R.string.ing),
			                				Toast.LENGTH_SHORT).show();
			                	
	            			publicValues.myConnect.write(mycode1, 5);
	                	}else
	                	{
	                		byte[] studycode= {(byte) 0xa9, 0,0};
	                		Toast.makeText(HomeSecurityTab.this,mysitem[which]+
	                				getResources().getString(R.string.seclist_study)+getResources().getString(R.string.ing),
	                				Toast.LENGTH_LONG).show();
	                			// The learn frame carries the full value, so mode 2, slot 3 sends
	                			// 123. Values stay within 100 to 149 and fit in a byte.
	                			studycode[2]=(byte) (mystartint+which);
	        			
		                	publicValues.myConnect.write(studycode, 3);
	        		
		                	// The write above has already been attempted; this check only tells
		                	// the user there is no connection.
		                	if (publicValues.myConnect.getConnectStatus() < 1) {
	    						Toast.makeText(HomeSecurityTab.this, R.string.not_connected,
	    								Toast.LENGTH_SHORT).show();
	    					}
	                	}
	                	
	                	try {
							// As in the learning dialog, clearing mShowing makes dismiss leave the
							// list open after each tap.
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							// 设置mShowing值，欺骗android系统
							field.set(dialog, false);
							dialog.dismiss();
						} catch (Exception e) {
						}
	                }
	            }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// mycheckedStates is the same array the dialog toggled in place, so it
						// reflects every tap made since the dialog opened.
						String myString = GetStringFormArray(mycheckedStates);
			                
		                	  SharedPreferences.Editor sharedata = getSharedPreferences("data", 0).edit();
						       // The mode-to-field mapping here must match the one above that
						       // picked checkedStates and myitem, or states would be saved under
						       // the wrong function.
						       if(mode==0)
						       {
						    	   cancel_security = myString;
						       }else if(mode==1)
						       {
						    	   set_security = myString;
						       }else if(mode==2)
						       {
						    	   cancel_alarm = myString;
						       }else if(mode==3)
						       {
						    	   emergency = myString;
						       }else
						       {
						    	   doorbell = myString;
						       }
						       sharedata.putString(myitem, myString);
						       	sharedata.commit();
						       	// The flag is restored to true so this dismiss actually closes the
						       	// dialog after earlier item taps cleared it.
						       	try {
									Field field = dialog.getClass().getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									// 设置mShowing值，欺骗android系统
									field.set(dialog, true);
									dialog.dismiss();
								} catch (Exception e) {
								}
					}
				}).create().show();
	      
	    }
		@Override
		protected void onResume() {
			// The orientation is requested only when it differs, so a screen that already matches
			// publicValues.islandscape is not asked to change again.
			if (publicValues.islandscape == 1) {
				if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}

			} else {
				if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
			super.onResume();
		}
		 /**
		  * The no-argument Handler binds to the thread that builds the activity, so messages from
		  * PlayTimeThread are handled on the UI thread.
		  */
		 private final Handler mHandler = new Handler() {
		        @Override
		        public void handleMessage(Message msg) {
		            switch (msg.what) {
		            case 1:
		            	// what 1 is posted only by PlayTimeThread after its sleep; it clears
		            	// alarming and calls SetSecurity with argument 2.
		            	PelbeRioIIActivity.alarming = false;
		            	PelbeRioIIActivity.SetSecurity(HomeSecurityTab.this, phone_db, 2, false);
		                break;
		            }
		        }
		    };
		    /**
		     * Inner, non-static class, so each thread reaches the mHandler of the activity that
		     * started it.
		     */
		    public class PlayTimeThread extends Thread {
		    		int times;
		    		PlayTimeThread(int mytime){
		    			this.times=mytime; 
		    		}
		    		@Override
					public void run() {
		    			try {
							// If the thread is interrupted while sleeping, no message is posted
							// and the delayed SetSecurity call never happens.
							Thread.sleep(times);
							Message m = new Message();
							m.what = 1;
							mHandler.sendMessage(m);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
		    	
		    }
	
}
