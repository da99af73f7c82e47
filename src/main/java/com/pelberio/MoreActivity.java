/*
 * Shows a settings screen inside a tab host. Its buttons open other screens, an about dialog with
 * an update check, a help dialog, an orientation checkbox, a password dialog and two levels of
 * learning dialogs. The learning dialogs turn each checkbox click into a short byte command
 * written through publicValues.myConnect. They save the checked states as strings of '0' and '1'
 * in the "data" preferences. onCreate reads those strings into fields once, the dialogs build
 * their checkbox arrays from the fields, and each OK button writes the result back to the
 * preference (and, in StudySecurity, to the field). Several actions branch on
 * publicValues.mainmode: mode 0 writes bytes over the connection, and other modes use the client
 * service or another screen.
 */
package com.pelberio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelberio.Utils.publicValues;
import com.pelberio.udp.ClientServic;
import com.pelberio.updata.LatestVision;
import com.pelberio.updata.UpdateManager;

import java.lang.reflect.Field;

public class MoreActivity extends Activity {
	/**
	 * Sent as the last byte of both horn command sequences in StudyDialogOtherDev.
	 */
	private static final int HORN_CODEWIDTH = 61; // 蜂鸣器码长度
	private SharedPreferences store;
	/**
	 * Checked states of the main learning dialog, one '0' or '1' character per entry; an empty
	 * string means nothing is checked.
	 */
	private String dev_list = null;
	/**
	 * One checked-state string per StudySecurity mode (0 to 4), read when that dialog opens and
	 * replaced when its OK button is pressed.
	 */
	String set_security = null,cancel_security = null,
		   cancel_alarm = null,emergency = null,
		   doorbell = null; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_setting);

		// load the saved learning states
		SharedPreferences sharedata = getSharedPreferences("data", 0);
		// A missing key gives an empty string, which GetArrayFormString turns into an
		// all-unchecked array.
		dev_list = sharedata.getString("dev_list", "");

		set_security = sharedata.getString("set_security","");
		cancel_security = sharedata.getString("cancel_security","");
		cancel_alarm = sharedata.getString("cancel_alarm","");
		emergency = sharedata.getString("emergency","");
		doorbell = sharedata.getString("doorbell","");

		// 标题
		TextView mytitle = (TextView) findViewById(R.id.textView_title);
		mytitle.setText(R.string.smartmore);
		
		// 修改密码
		Button updatapsw = (Button)findViewById(R.id.button1);
		updatapsw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    updataPwd();
				}
		});
		
		// 系统设置
		Button set = (Button)findViewById(R.id.button2);
		set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent dailIntent = new Intent(MoreActivity.this,HomeSecurityDailSetting.class);
				startActivity(dailIntent);
			}
		});
		
		// 事件记录
		Button record = (Button)findViewById(R.id.button3);
		record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent reportIntent = new Intent(MoreActivity.this,ReportList.class);
				startActivity(reportIntent);
				}
		});
		
		// 关于
		Button about = (Button)findViewById(R.id.button4);
		about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The positive button has no listener, so it only closes the dialog; the negative
				// button runs the update check.
				View view = LayoutInflater.from(MoreActivity.this).inflate(R.layout.about, null);
				String reser_ok = getResources().getText(R.string.reser_ok).toString();
				AlertDialog dialog02 = new AlertDialog.Builder(MoreActivity.this)
				.setIcon(R.drawable.zhukong1).setTitle("SmartHomeII v1.0").setView(view)
				.setNegativeButton(getResources().getText(R.string.seclist_update).toString(), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String uriString = "http://update.example/cn/downcheck.asp?id=53";
						LatestVision mylatest = 
							new LatestVision(uriString,MoreActivity.this);
						// The update manager is created only when IsLatestVision reports that the
						// installed version is not the latest.
						if(!mylatest.IsLatestVision()){
						UpdateManager mUpdateManager = new UpdateManager(MoreActivity.this);
				    	mUpdateManager.checkUpdateInfo();
						}
					}
				})
				.setPositiveButton(reser_ok, null)
				.create();
				dialog02.show();
			}
		});
		
		// 帮助
		Button help = (Button)findViewById(R.id.button5);
		help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String reser_ok = getResources().getText(R.string.reser_ok).toString();
				View view1 = LayoutInflater.from(MoreActivity.this).inflate(R.layout.help, null);
				AlertDialog dialog01 = new AlertDialog.Builder(MoreActivity.this)
				.setIcon(android.R.drawable.dialog_frame).setTitle(R.string.seclist_help).setView(view1)
				.setPositiveButton(reser_ok, null).create();
				dialog01.show();
			}
		});
		
		// 其他遥控器学习
		Button study = (Button)findViewById(R.id.button6);
		study.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StudyDialogOtherDev();
			}
		});
		
		// 短信设置
		Button sms = (Button)findViewById(R.id.button7);
		sms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// In mode 0 this opens the same dial settings screen as the system settings
				// button; otherwise SMSSetting is started for a result under
				// publicValues.REQUEST_SMS_SETTING.
				if(publicValues.mainmode == 0){
					Intent dailIntent = new Intent(MoreActivity.this,HomeSecurityDailSetting.class);
					startActivity(dailIntent);
				}
				else{
					Intent myintent = new Intent(MoreActivity.this,SMSSetting.class);
					startActivityForResult(myintent,publicValues.REQUEST_SMS_SETTING);     	
				}
			}

			
		});
		// set horizontal or vertical
		Button horizontal = (Button)findViewById(R.id.button8);
		horizontal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final CheckBox myCheckBox = new CheckBox(MoreActivity.this);
				myCheckBox.setText(R.string.landscape);
				// The checkbox starts from the in-memory value, not the preference; pressing
				// cancel changes neither of them.
				if(publicValues.islandscape == 1)
					myCheckBox.setChecked(true);
				new AlertDialog.Builder(MoreActivity.this).setView(myCheckBox)
				.setPositiveButton(getString(R.string.ok),new
						DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						SharedPreferences sharedata = getSharedPreferences("data", 0);						
						SharedPreferences.Editor sharedataedit = sharedata.edit();
						// The choice is stored and also set in publicValues.islandscape, which
						// each screen's onResume reads.
						publicValues.islandscape = myCheckBox.isChecked() ? 1 : 0;
						if(myCheckBox.isChecked()) sharedataedit.putInt("islandscape", 1);
						else sharedataedit.putInt("islandscape", 0);						
						sharedataedit.commit();
					}
				})
				.setNegativeButton(getString(R.string.cancel), null)
				.show();
			}
		});
   }
	// 其他遥控器学习
	private void StudyDialogOtherDev() {
		// The literals are all replaced by resource strings below; the positions 0 to 8 are what
		// the listener's switch relies on.
		final String[] choices = { "喇叭开学习", "喇叭关学习", 
				"警灯开学习", "警灯关学习", "遥控器撤防学习", "遥控器布防学习","遥控器解除报警学习",
				"紧急报警学习", "门铃学习"};		
		choices[0] = getResources().getString(R.string.labakai);
		choices[1] = getResources().getString(R.string.labaguan);	
		choices[2] = getResources().getString(R.string.jingdengkai);
		choices[3] = getResources().getString(R.string.jingdengguan);
		choices[4] = getResources().getString(R.string.yaokongchefang);
		choices[5] = getResources().getString(R.string.yaokongbufang);
		choices[6] = getResources().getString(R.string.yaokongjiechu);
		choices[7] = getResources().getString(R.string.jinjibaojing);
		choices[8] = getResources().getString(R.string.menling);

		// A ten-entry array of which only the first nine are shown; the dialog edits it in place
		// and the OK handler saves the same array, so the tenth entry is written back unchanged.
		final boolean[] mybool = GetArrayFormString(dev_list);

		final AlertDialog dialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.btn_star).setTitle("学习")
				.setMultiChoiceItems(choices, mybool,
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {

								// Outside mode 0 a click only toggles the checkbox, and that state
								// is still saved by OK.
								if(publicValues.mainmode == 0){
									boolean isDel = false;
									// Unchecking any item other than 2 or 3 leaves isDel false and
									// takes the same learning path as checking it.
									if (!isChecked) {
										// only the warning light codes are deleted on uncheck
										switch (which) {
										case 2:
										case 3:
											isDel = true;
											break;
										default:
											break;
										}
									}
									if (isDel) {
	
										// Delete command: 0xae, the item index (2 or 3) and four
										// zero bytes.
										byte[] mycode1 = new byte[] {
												(byte) 0xae,
												(byte) which, 0, 0, 0, 0 };
										if (publicValues.mainmode == 0) {
											publicValues.myConnect.write(mycode1, 6);
											Toast.makeText(
													MoreActivity.this,
													new StringBuilder(
															getResources()
																	.getString(
																			R.string.reser_del))
															.append(getResources()
																	.getString(
																			R.string.ing))
															.toString(),
													Toast.LENGTH_SHORT).show();
										}
									} else {
										// Shared three-byte command for the warning light items;
										// only byte 2 differs, 5 for on and 6 for off.
										byte[] studycode = new byte[3];
										studycode[0] = (byte) 0xa9;
										studycode[1] = 0;
										switch (which) {
										case 0: // 喇叭开学习
											if (publicValues.mainmode == 0) {
												byte[] command = new byte[5];
												command[0] = (byte) 0xa1;
												// Offset group code split into bytes. For
												// locgroupcode 0, code = 300, so command[1] = 0 and
												// command[2] = 300/256 % 256 = 1. The lowest byte of
												// code is never sent.
												int code = publicValues.locgroupcode + 300;
												command[1] = (byte) ((code / 256 / 256) % 256);
												command[2] = (byte) ((code / 256) % 256);
												command[3] = '0';
												command[4] = HORN_CODEWIDTH;
												publicValues.myConnect.write(
														command, 5);
												// The same five-byte command is written twice, 500
												// ms apart, and two six-byte commands follow after
												// 300 ms pauses, so this click handler waits at
												// least 1.1 s in total.
												SystemClock.sleep(500);
												publicValues.myConnect.write(
														command, 5);
												SystemClock.sleep(300);
												// Carries the two code bytes from command; the first
												// write uses index 0 with '0', and the second below
												// changes this to index 1 with '\f'.
												byte[] mycode = new byte[] {
														(byte) 0xae,
														0, command[1],
														command[2], '0', HORN_CODEWIDTH };
												publicValues.myConnect.write(
														mycode, 6);
												SystemClock.sleep(300);
												mycode[1] = 1;
												mycode[4] = '\f';
												publicValues.myConnect.write(
														mycode, 6);
	
											}

											break;
										case 1: // 喇叭关学习
	
											// Same sequence as case 0, except that byte 3 of the
											// repeated command is '\f' instead of '0'; the two
											// six-byte commands that follow match case 0.
											byte[] command1 = new byte[5];
											command1[0] = (byte) 0xa1;
											int code = publicValues.locgroupcode + 300;
											command1[1] = (byte) ((code / 256 / 256) % 256);
											command1[2] = (byte) ((code / 256) % 256);
											command1[3] = '\f';
											command1[4] = HORN_CODEWIDTH;
											publicValues.myConnect
													.write(command1, 5);
											SystemClock.sleep(500);
											publicValues.myConnect
													.write(command1, 5);
											SystemClock.sleep(300);
											byte[] mycode1 = new byte[] {
													(byte) 0xae,
													0, command1[1],
													command1[2], '0', HORN_CODEWIDTH };
											publicValues.myConnect.write(
													mycode1, 6);
											SystemClock.sleep(300);
	
											mycode1[1] = 1;
											mycode1[4] = '\f';
											publicValues.myConnect.write(
													mycode1, 6);
	
											break;
										case 2: // 警灯开学习
											Toast.makeText(
													MoreActivity.this,
													new StringBuilder(
															getResources()
																	.getString(
																			R.string.jingdengkai))
															.append(getResources()
																	.getString(
																			R.string.ing))
															.toString(),
													Toast.LENGTH_LONG).show();
											studycode[2] = '\05';
											publicValues.myConnect.write(
													studycode, 3);
											break;
										case 3: // 警灯关学习
											Toast.makeText(
													MoreActivity.this,
													new StringBuilder(
															getResources()
																	.getString(
																			R.string.jingdengguan))
															.append(getResources()
																	.getString(
																			R.string.ing))
															.toString(),
													Toast.LENGTH_LONG).show();
											studycode[2] = '\06';
											publicValues.myConnect.write(
													studycode, 3);
											break;
										case 4: // 遥控器撤防学习
											// Items 4 to 8 open the second-level dialog with modes
											// 0 to 4 and return at once, skipping the connection
											// check and the keep-open step below.
											StudySecurity(0);
											return;
										case 5: // 遥控器布防学习
											StudySecurity(1);
											return;
										case 6: // 遥控器解除报警学习
											StudySecurity(2);
											return;
										case 7: // 紧急报警学习
											StudySecurity(3);
											return;
										case 8: // 门铃学习
											StudySecurity(4);
											return;
										default:
											break;
										}
									}
	
									// The command has already been written when this runs; the
									// toast only reports that the connection status is below 1.
									if (publicValues.myConnect.getConnectStatus() < 1) // 服务器连接
										Toast.makeText(
												MoreActivity.this,
												R.string.not_connected,
												Toast.LENGTH_SHORT).show();
									// keep the dialog open by clearing its mShowing flag before dismiss
									try {
										// getSuperclass is used because mShowing is declared on
										// the Dialog base class; if the lookup throws, the
										// exception is swallowed and dismiss is not reached.
										Field field = dialog.getClass()
												.getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(dialog, false);
										dialog.dismiss();
									} catch (Exception e) {
									}
								}
							}
						})
				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// mybool is the array the dialog toggled, so this stores the
								// states the clicks left, always as ten characters.
								dev_list = GetStringFormArray(mybool);
								SharedPreferences sharedata = getSharedPreferences(
										"data", 0);
								SharedPreferences.Editor sharedataedit = sharedata.edit();
								sharedataedit.putString("dev_list", dev_list);
								sharedataedit.commit();

								// Setting mShowing back to true lets dismiss close the dialog
								// after the item clicks had cleared it.
								try {
									Field field = dialog.getClass()
											.getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, true);
									dialog.dismiss();
								} catch (Exception e) {
								}
							}
						}).create();

		dialog.show();
	}
	// 添加安全设备的对话框 mode:0 撤防,1 布防,2 解除报警,3 紧急报警,4:门铃
	private void StudySecurity(final int mode){
		// All these labels are overwritten by the loop below; choices4 has five entries, so the
		// doorbell dialog shows five items while the others show ten.
		String[] choices0 = { "撤防学习1", "撤防学习2", "撤防学习3","撤防学习4", "撤防学习5", 
				"撤防学习6","撤防学习7", "撤防学习8", "撤防学习9","撤防学习10" };
		String[] choices1 = { "布防学习1", "布防学习2", "布防学习3","布防学习4", "布防学习5", 
				"布防学习6","布防学习7", "布防学习8", "布防学习9","布防学习10" };
		String[] choices2 = { "解除报警学习1", "解除报警学习2", "解除报警学习3","解除报警学习4", "解除报警学习5", 
				"解除报警学习6","解除报警学习7", "解除报警学习8", "解除报警学习9","解除报警学习10" };
		String[] choices3 = { "紧急报警学习1", "紧急报警学习2", "紧急报警学习3","紧急报警学习4", "紧急报警学习5", 
				"紧急报警学习6","紧急报警学习7", "紧急报警学习8", "紧急报警学习9","紧急报警学习10" };
		String[] choices4 = { "门铃1", "门铃2", "门铃3","门铃4", "门铃5"};

		String[] choices = null;
		boolean[] mybool = null;
		final String itemstring;
		// Base value per mode is 100, 110, 120, 130 or 140. Learning item which sends startint +
		// which, and deleting it sends startint + which - 100.
		int startint = 100;

		for(int i=0;i<10;i++){
			choices0[i] = getResources().getString(R.string.yaokongchefang) + (i + 1);	
			choices1[i] = getResources().getString(R.string.yaokongbufang) + (i + 1);	
			choices2[i] = getResources().getString(R.string.yaokongjiechu) + (i + 1);	
			choices3[i] = getResources().getString(R.string.jinjibaojing) + (i + 1);	
			if(i < 5) choices4[i] = getResources().getString(R.string.menling) + (i + 1);	
		}

		if(mode == 0){
			choices = choices0;
			mybool = GetArrayFormString(cancel_security);
			itemstring = "cancel_security";
		}
		else if(mode == 1){
			choices = choices1;
			mybool = GetArrayFormString(set_security);
			itemstring = "set_security";
			startint = 110;
		}
		else if(mode == 2){
			choices = choices2;
			mybool = GetArrayFormString(cancel_alarm);
			itemstring = "cancel_alarm";
			startint = 120;
		}
		else if(mode == 3){
			choices = choices3;
			mybool = GetArrayFormString(emergency);
			itemstring = "emergency";
			startint = 130;
		}
		else{
			choices = choices4;
			mybool = GetArrayFormString(doorbell);
			itemstring = "doorbell";
			startint = 140;
		}

		
		final int mystartint = startint;
		final String[] shownChoices = choices;
		// checkedStates is the array the dialog toggles, so OK saves the state as last clicked.
		final boolean[] checkedStates = mybool;

		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.btn_star).setTitle(R.string.seclist_study)
		.setMultiChoiceItems(choices, mybool, new
				DialogInterface.OnMultiChoiceClickListener() {       // 多选项对话框
			@Override
			public void onClick(DialogInterface dialog, int which,	boolean isChecked) {

				byte[] studycode1;
				boolean isDel = false;
				// Unchecking sends a five-byte delete command: 0xc1, the slot number and three
				// zero bytes. For mode 1 and item index 2 the slot is 110 + 2 - 100 = 12.
				if(!isChecked){
					isDel = true;
					studycode1 = new byte[5];
					studycode1[0] = (byte) 0xc1;
					studycode1[1] = (byte)(mystartint + which - 100);
					studycode1[2] = 0;
					studycode1[3] = 0;
					studycode1[4] = 0;

					Toast.makeText(MoreActivity.this, new StringBuilder(shownChoices[which])
					.append(getResources().getString(R.string.reser_del))
					.append(getResources().getString(R.string.ing)).toString(),Toast.LENGTH_SHORT).show();
				}
				else{
					// Checking sends a three-byte learn command whose last byte is startint +
					// which; mode 1 and item index 2 give 112. For the doorbell group, 140 + 4 =
					// 144 is above 127, so the cast stores -112, whose unsigned byte value is
					// still 144.
					studycode1 = new byte[3];
					studycode1[0] = (byte) 0xa9;
					studycode1[1] = '\0';
					Toast.makeText(MoreActivity.this, 
							new StringBuilder(shownChoices[which]).append(getResources().getString(R.string.seclist_study))
							.append(getResources().getString(R.string.ing)).toString(),
							Toast.LENGTH_LONG).show();
					studycode1[2] = (byte)(mystartint + which);
				}
				// Unlike the main dialog, this write happens whatever publicValues.mainmode is,
				// and the length follows the command built above.
				publicValues.myConnect.write(studycode1, 
						isDel ? 5 : 3);				
				
				// The not-connected toast appears only after learn commands, never after deletes.
				if (!isDel && publicValues.myConnect.getConnectStatus() < 1)  // 服务器连接
					Toast.makeText(MoreActivity.this, R.string.not_connected, 
							Toast.LENGTH_SHORT).show();
				// keep the dialog open by clearing its mShowing flag before dismiss
				try {
					Field field = dialog.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, false);
					dialog.dismiss();
				} catch (Exception e) {
				}
			}
		})
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Encodes all ten entries even for the five-item doorbell group, so the saved
				// string is always ten characters long.
				String myString = GetStringFormArray(checkedStates);
				SharedPreferences sharedata = getSharedPreferences(
						"data", 0);
				SharedPreferences.Editor sharedataedit = sharedata.edit();
				// The field is updated as well, because the next StudySecurity call builds its
				// array from the fields and not from the preferences.
				if(mode == 0)
					cancel_security = myString;
				else if(mode == 1)
					set_security = myString;
				else if(mode == 2)
					cancel_alarm = myString;
				else if(mode == 3)
					emergency = myString;
				else
					doorbell = myString;

				sharedataedit.putString(itemstring, myString);
				sharedataedit.commit();

				try {
					Field field = dialog.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, true);
					dialog.dismiss();
				} catch (Exception e) {
				}
			}
		})
		.create()
		.show();  
	}
	// updata password
	public void updataPwd(){
		final EditText Pwd_et = new EditText(this);
		Pwd_et.setHint(R.string.onlyFig);
		// The length filter caps input at four characters, and the check in the OK handler rejects
		// anything shorter, including empty input.
		Pwd_et.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(4),
				new DigitsKeyListener(true, false) });
		new AlertDialog.Builder(this).setTitle(R.string.updatapsw)
		.setView(Pwd_et)
		.setPositiveButton(R.string.ok, new
				DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						String pwd = Pwd_et.getText().toString();
						if(pwd.length() != 4){
							Toast.makeText(MoreActivity.this, R.string.setpassword_error,
									Toast.LENGTH_SHORT).show();
						}
						else if(publicValues.mainmode == 0){
							// Android's default charset is UTF-8, in which digit characters take
							// one byte each, so psw[0] to psw[3] are the four typed digits sent
							// after 0xa8.
							byte[] psw = pwd.getBytes();
							byte[] command = {(byte) 0xa8,psw[0],psw[1],psw[2],psw[3]};
							publicValues.myConnect.write(command,5);
						}
						else{						
							 // Outside mode 0 the password is stored in the static
							 // ClientServic.ServerPwd and then passed to the client service.
							 ClientServic.ServerPwd = pwd;
							publicValues.mClientService.updataPWD(ClientServic.ServerPwd);
						 }
					}
				})
		.setNegativeButton(R.string.cancel, null).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Returning true consumes the back key, so the activity is not finished; the tab host
		// switches to tab 0 and a broadcast is sent instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MainTab.mHost.setCurrentTab(0);
			MainTab.SendBroadcast(MoreActivity.this);
			ret = true;
		} else
			ret = super.onKeyDown(keyCode, event);
		return ret;
	}
	@Override
	protected void onResume() {

		// The request is made only when the value differs, because setting it can recreate the activity.
		if(publicValues.islandscape == 1){
			if(this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else{
			if(this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

		}
		super.onResume();
	}
	// 根据mybool的数组转换成字符串
	private String GetStringFormArray(boolean[] mybool){
		// Builds one character per element, '0' for false and '1' for true; an empty array gives
		// an empty string.
		String mystring = "";
		for(int i=0;i<mybool.length;i++){
			if(!mybool[i])
				mystring += "0";
			else
				mystring += "1";
		}
		return mystring;
	}
	// 根据字符串转化成数组
	private boolean[] GetArrayFormString(String mystring){
		// Always ten entries whatever the input length, and null or empty input leaves them all
		// false. Every character other than '0' counts as checked. A string longer than ten
		// characters indexes past the array and throws ArrayIndexOutOfBoundsException.
		boolean[] myboolean = new boolean[10];
		if(mystring != null && !mystring.equals("")){
			for(int i=0;i<mystring.length();i++){
				if(mystring.substring(i,i + 1).equals("0"))
					myboolean[i] = false;
				else
					myboolean[i] = true;
			}		
		}
		return myboolean;
	}
}
