/*
 * Edits one alarm sensor's name, type, alarm level and ring tone, then saves it and sends it to
 * the device. onCreate reads the extras into fields and either builds a fresh SensorDevice (mode
 * 0) or loads the stored one (mode 1). It then sets the type icon and wires the OK, Cancel, learn
 * and tone buttons. initSpinner keeps type and level in step with the spinners, and showSongs
 * updates ringmusic and musicid. OK copies all of these fields onto mySensor before saving, so
 * every edit reaches the record only through them.
 */
package com.pelberio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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

import com.pelberio.Device.SensorDevice;
import com.pelberio.Utils.publicValues;
import com.pelberio.database.SensorDBHelper;
import com.pelberio.database.SensorGroupDBHelper;

import java.lang.reflect.Field;
import java.util.List;

public class SensorSetting extends Activity{

	/**
	 * Launching intent; OK hands it back unchanged as the result so the caller can refresh its
	 * list.
	 */
	private Intent mIntent;
	/**
	 * Working copies of the extras; the spinners and the tone dialog change type, level, ringmusic
	 * and musicid, and OK writes them onto mySensor.
	 */
	private int id=0;
	private int type=0;
	private int mode=0;
	private String name="";
	private int group=0;
	private int level=0;
	
	private SensorDBHelper mySensorDBHelper;
	private SensorGroupDBHelper mySensorGroupDBHelper;
	/**
	 * Record being edited: a new object in mode 0, the stored row in mode 1, and replaced by a
	 * fresh database read when the learn dialog's OK is pressed.
	 */
	private SensorDevice mySensor;
	private ImageView myimg;
	/**
	 * Seven slots filled from string resources in onCreate; the index is the type code, so the
	 * order must match the icon switch cases and the spinner positions.
	 */
	private String[] typearr = {"","","","","","","",};
	/**
	 * Spinner position equals the level value, so "0", "1" and "2" map to levels 0 to 2.
	 */
	private static String[] levelarr={"0","1","2"};
	private Spinner mytype;			//下拉选项
	private Spinner mylevel;			//下拉选项
	private ArrayAdapter<String> adapter;	
	private List<String> allnum;
	private String ringmusic = null;
	private String musicid = null;
	/**
	 * Pending choice inside the tone dialog; -1 checks no entry, and the choice is copied into
	 * musicid and ringmusic only when that dialog's OK is pressed.
	 */
	private int selectedSongId = -1;
	private String selectSong = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//get rid fo the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sensor_setting);
        mySensorDBHelper = new SensorDBHelper(this, null);
        mySensorGroupDBHelper = new SensorGroupDBHelper(this);
		
        typearr[0]=  this.getResources().getText(R.string.sensor_maindoor).toString();;  	
        typearr[1]=  this.getResources().getText(R.string.sensor_door).toString();   
		typearr[2]=  this.getResources().getText(R.string.sensor_body).toString();   
		typearr[3]=  this.getResources().getText(R.string.sensor_zhalan).toString();  
		typearr[4]=  this.getResources().getText(R.string.sensor_yanwu).toString();  
		typearr[5]=  this.getResources().getText(R.string.sensor_ranqi).toString();
		typearr[6]=  this.getResources().getText(R.string.sensor_qita).toString();
		mIntent = getIntent(); 		//获取intent对象
		Bundle bundle = mIntent.getExtras(); 		//获取intent里面的bundle对象
		EditText mytext=(EditText)findViewById(R.id.scene_newname);
		TextView myview=(TextView)findViewById(R.id.scene_oldname);
		myview.setText(bundle.getString("name"));    //文本框用传递过来的名字赋值并选中
		mytext.setText(bundle.getString("name"));
		mytext.selectAll();
		// Type and level come from the extras even in edit mode, so these values, not the stored
		// ones, are what OK writes back.
		mode=bundle.getInt("mode");					//获取传递过来的各个值
		type=bundle.getInt("type");
		id=bundle.getInt("id");
		name=bundle.getString("name");
		group=bundle.getInt("group");
		level=bundle.getInt("level");
		((TextView) findViewById(R.id.textView_title)).setText(R.string.sensorset);
		ringmusic = bundle.getString("ringmusic");
		musicid = bundle.getString("musicid");
		
		//mode=0表示新建，mode=1表示此条记录已存在
		
		if(mode==0){			//若模式为新建，则获取新的一条记录，填充各个值。
			mySensor = new SensorDevice();
			mySensor.setName(name);
			// Group is publicValues.locgroupcode, the same key used for the database lookup in
			// edit mode.
			mySensor.setGroupnumb(publicValues.locgroupcode);
			mySensor.setID(id);
			mySensor.setType(type);
			mySensor.setLevel(level);
			mySensor.setRingmusic(ringmusic);
			mySensor.setMusicid(musicid);
		}
		else{					//若已存在则从数据中读取
			// Loaded by (locgroupcode, id); its name, type, level and tone fields are overwritten
			// from the activity fields when OK is pressed.
			mySensor = mySensorDBHelper.getValue(publicValues.locgroupcode,id);
		}
		myimg=(ImageView)findViewById(R.id.change_imageView);		//根据类型设置图标
		
		myimg.clearAnimation();
		// Codes 0 and 1 share the door icon, and 5, 6 and any other code share one icon; the type
		// spinner listener repeats this mapping, so change both together.
		switch (type) {
		case 0:
			myimg.setBackgroundResource(R.drawable.menci90); 
			break;
		case 1:
			myimg.setBackgroundResource(R.drawable.menci90); 
			break;
		case 2:
			myimg.setBackgroundResource(R.drawable.renti90); 
			break;
		case 3:
			myimg.setBackgroundResource(R.drawable.zhanlan90);  
			break;
		case 4:
			myimg.setBackgroundResource(R.drawable.yawu90);  
			break;
		case 5:
			myimg.setBackgroundResource(R.drawable.ranqi90);  
			break;
		case 6:
			myimg.setBackgroundResource(R.drawable.ranqi90);  
			break;
		default:
			myimg.setBackgroundResource(R.drawable.ranqi90);  
			break;
		}
		
		 Button btnOk = (Button) findViewById(R.id.btn_ok);	//确定按钮
		 btnOk.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				String newname = mytext.getText().toString();
				// An id of 100 or more is refused with the timer_full message; nothing is saved
				// and the screen stays open.
				if(id>=100)
				{
				   Toast.makeText(SensorSetting.this, getResources().getText(R.string.timer_full).toString(), Toast.LENGTH_SHORT).show();
				}
				else{
				     // Names are cut to the first 8 characters, e.g. "FrontDoor12" becomes
				     // "FrontDoo".
				     if (newname.length() > 8) {
					newname = newname.substring(0, 8);		//最长8个字符
				   }
				   mySensor.setName(newname);
				   mySensor.setID(id);
				   mySensor.setType(type);
				   mySensor.setLevel(level);				
				   mySensor.setRingmusic(ringmusic);
				   mySensor.setMusicid(musicid);
				   // Saved locally first, then sent by Send and SendUDP(1); the result and change
				   // flag are set only after these calls return.
				   mySensor.Save();		//保存修改
				   mySensor.Send();
				   mySensor.SendUDP(1);
				   setResult(RESULT_OK, mIntent);		//返回，刷新列表
				   // Raises the main activity's static change flag and persists it through
				   // saveChange.
				   PelbeRioIIActivity.isChanged=1;
				   PelbeRioIIActivity.saveChange(PelbeRioIIActivity.isChanged);
				   finish();
				}
			}
		 });
		
		 Button btnCancel = (Button) findViewById(R.id.btn_cancel);		
		 btnCancel.setOnClickListener(new OnClickListener() {			//取消按钮
			@Override
			public void onClick(View v) {
				// Only a new sensor is deleted, so cancelling an edit of an existing one leaves
				// its stored record as it was.
				if(mode==0)mySensor.Delete();		//新建过程的取消按钮，则删除数据
				finish();
			}
		 });
		 
		Button btnSensorset = (Button) findViewById(R.id.scene_switchset); //安防的学习设置
		btnSensorset.setText(R.string.homesec_menu_study);  
		btnSensorset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StudyDialog();
			}
		 });
		
		Button RingChose = (Button)findViewById(R.id.ringname); //响铃选择按钮
		RingChose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// getSongName returns null when storage is not mounted, and showSongs turns null
				// or an empty list into a toast.
				showSongs(getSongName());
				
			}
		});
		initSpinner();	//Spinner的初始化

	}

	 //Spinner初始化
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
		//添加监听
		mytype.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Toast.makeText(SensorSetting.this, typearr[position], 10).show();
				// The chosen position becomes the type code used for the icon and written on OK.
				type=position;
				
				myimg.clearAnimation();
				switch (type) {
				case 0:
					myimg.setBackgroundResource(R.drawable.menci90); 
					break;
				case 1:
					myimg.setBackgroundResource(R.drawable.menci90); 
					break;
				case 2:
					myimg.setBackgroundResource(R.drawable.renti90); 
					break;
				case 3:
					myimg.setBackgroundResource(R.drawable.zhanlan90);  
					break;
				case 4:
					myimg.setBackgroundResource(R.drawable.yawu90);  
					break;
				case 5:
					myimg.setBackgroundResource(R.drawable.ranqi90);  
					break;
				case 6:
					myimg.setBackgroundResource(R.drawable.ranqi90);  
					break;
				default:
					myimg.setBackgroundResource(R.drawable.ranqi90);  
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
		});
		
		//级别设置
		mylevel=(Spinner)findViewById(R.id.changename_sp_level);
		//normal style
		//将可选内容与ArrayAdapter连接起来
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, levelarr);
		//设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		//将Adapter连接到Spinner
		mylevel.setAdapter(adapter);
		// Preselects the stored level; a level of 2 selects "2".
		mylevel.setSelection(level);
		//添加监听
		mylevel.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Toast.makeText(SensorSetting.this, levelarr[position], 10).show();
				level=position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
		});
			
	}
	 //学习界面
	private void StudyDialog() {
		// One-entry list whose placeholder text is replaced by the seclist_onstudy resource before
		// the dialog is shown.
		String[] choices = {"探头学习"};
		choices[0]=this.getResources().getText(R.string.seclist_onstudy).toString();
		String seclist_study = this.getResources().getText(R.string.seclist_study).toString();
		String reser_ok = this.getResources().getText(R.string.reser_ok).toString();
		new AlertDialog.Builder(this).setIcon(android.R.drawable.btn_star)
				.setTitle(seclist_study).setItems(choices, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							//发送学习指令
							Toast.makeText(SensorSetting.this, getResources().getText(R.string.seclist_onstudying).toString(),Toast.LENGTH_LONG).show();
							mySensor.StudyCode();
							break;
						default:
							break;
						}
						// Uses reflection to get the private mShowing field from the dialog's
						// superclass and writes false to it before dismiss(); any reflective
						// failure is swallowed so the click handler never throws.
						try {
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							// 将mShowing变量设为false，表示对话框已关闭
							field.set(dialog, false);
							dialog.dismiss();
						} catch (Exception e) {
						}
					}
				}).setPositiveButton(reser_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Re-reads the sensor by (locgroupcode, id) and sends it; edits
								// still held in the activity fields are not lost, because OK
								// copies them onto whatever mySensor then is.
								mySensor=mySensorDBHelper.getValue(publicValues.locgroupcode, id);
								mySensor.Send();	
								// Same reflective access as the list handler, but writing true
								// before dismiss().
								try {
									Field field = dialog.getClass()
											.getSuperclass().getDeclaredField(
													"mShowing");
									field.setAccessible(true);
									// 将mShowing变量设为true，表示对话框已打开
									field.set(dialog, true);
									dialog.dismiss();
								} catch (Exception e) {
								}
							}
						}).create().show();
	}
	
	private String[] getSongName() {
		// Without mounted external storage a toast is shown and null is returned.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, R.string.nosdcard, 1000).show();
		}
		else {
			String[] songs = null ;
			try{   
				ContentResolver contentResolver = getContentResolver();
				// Asks MediaStore for only the DATA column (the file path) of every external audio
				// item; the array is sized from getCount before the cursor is walked.
				Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
				if(cursor!=null) {
					songs = new String[cursor.getCount()];
					int index = 0;
					while (cursor.moveToNext()) {
						songs[index] = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
						index++;
					}
				}
			}catch (Exception e) {
			}
			return songs;
		}
		return null;
	}
	
	private void showSongs(String[] tempSongs) {
		// Null or empty input ends here with the novoice toast, and no dialog is shown.
		if (tempSongs == null || tempSongs.length < 1) {
			Toast.makeText(this, R.string.novoice, 1000).show();
			return;
		}
		final String[] songs = tempSongs;
		String[] songsName = new String[songs.length];

		// musicid holds a position in the list, saved as a string, and is used to pre-check that
		// entry, whose stored tone stays chosen until another is tapped. A new sensor's musicid is
		// "", which checks nothing.
		if (musicid != null && !musicid.equals("")) {
			selectedSongId = Integer.parseInt(musicid);
			selectSong = ringmusic;
		}

		for (int i = 0; i < songs.length; i++) {
			// Shows only the file name after the last "/", e.g. "/sdcard/Music/bell.mp3" shows
			// "bell.mp3"; a path with no "/" is shown whole, since lastIndexOf gives -1.
			songsName[i] = songs[i].substring(songs[i].lastIndexOf("/") + 1, songs[i].length());
		}
		new AlertDialog.Builder(this).setTitle("Voice")
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Commits the pending choice; if nothing was tapped and no tone was set,
						// musicid becomes "-1", which parses back to no checked entry next time.
						musicid = "" + selectedSongId;
						ringmusic = selectSong;
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.setSingleChoiceItems(songsName, selectedSongId, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Keeps the full path, not the displayed name, as the tone to store.
						selectSong = songs[which];
						selectedSongId = which;
					}
				}).show();
		return;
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
