/*
 * Runs the main screen of a home-automation and security controller that talks to a gateway over
 * Bluetooth, or over a UDP client when publicValues.mainmode is not 0. onCreate loads saved
 * settings, opens the local databases, starts the transport chosen by mainmode, hooks into
 * telephony and SMS, and holds a partial wake lock. Gateway bytes arrive as messages on mHandler
 * (Bluetooth) or mHandler1 (UDP and timers) and go to the ProssData parsers, whose results come
 * back as further messages. Arming, disarming and alarms all converge on the static SetSecurity,
 * while sleeper threads post delayed messages that drive countdowns, ringtone timeouts and
 * automatic arming.
 */
package com.pelberio;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.pelberio.Buletooth.BluetoothConnect;
import com.pelberio.Buletooth.ClientProssData;
import com.pelberio.Buletooth.ClsUtils;
import com.pelberio.Buletooth.ProssData;
import com.pelberio.Buletooth.ServerProssData;
import com.pelberio.Device.MyRecode;
import com.pelberio.ReadSMS.SMSDBObserver;
import com.pelberio.ReadSMS.SMSSend;
import com.pelberio.Utils.publicValues;
import com.pelberio.database.PhonenumdbHelper;
import com.pelberio.database.RecodedbHelper;
import com.pelberio.database.ReservationDBHelper;
import com.pelberio.database.SceneDBHelper;
import com.pelberio.database.SecAreaDBHelper;
import com.pelberio.database.SecAreaTimeDBHelper;
import com.pelberio.database.SensorDBHelper;
import com.pelberio.database.SensorGroupDBHelper;
import com.pelberio.database.SwitchDBHelper;
import com.pelberio.database.SwitchGroupDBHelper;
import com.pelberio.database.TimeDBHelper;
import com.pelberio.group.SecArea;
import com.pelberio.udp.ClientServic;
import com.pelberio.udp.ServerService;
import com.pelberio.udp.SocketHelper;
import com.pelberio.udp.UdpSocket;
import com.pelberio.zhendong.TipHelper;

import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PelbeRioIIActivity extends Activity{
	/**
	 * Turns on the lifecycle and state-change logging below.
	 */
	private static final boolean D = true;
	private static final String TAG = "PelbeRioIIActivity";
	PowerManager.WakeLock wakeLock; 
	PowerManager pm;
	public static AudioManager am;
	/**
	 * Filled by InitPhone from TelephonyManager.getLine1Number, which can return null when the SIM
	 * does not report a number.
	 */
	public static String ownPhoneNumString=null;//手机号码  
	private ListView listview;
	private List<Map<String, Object>> mData;
	private SecAreaDBHelper mySecAreaDBHelper;
	private SensorDBHelper mySensorDBHelper;
	private SwitchDBHelper mySwitchDBHelper;
	private SceneDBHelper mySceneDBHelper;
	/**
	 * Obtained through reflection in InitPhone and used to end calls; it stays null if that lookup
	 * fails.
	 */
	public static ITelephony iTelephony ;  
    TelephonyManager tm ;
	/**
	 * Last call state seen by the phone listener; SetSecurity and the alarm dialogs only hang up
	 * when it is not idle.
	 */
	public static int myphonestate=TelephonyManager.CALL_STATE_IDLE;
    private RecodedbHelper recode_db;
    private TimeDBHelper Timer_db;
    private PhonenumdbHelper phone_db;
    public static ProssData myProssData;
    public static ServerProssData myProssDataServer;
    public static ClientProssData myProssDataClient;
    /**
     * Loaded from preferences in onCreate under the key isChanged, which saveChange writes.
     */
    static int isChanged=0;//用于判断场景是否改变
    private SMSDBObserver smsobserver;	
    
    private String action_on;
    private String action_off;
    /**
     * Static so that the static saveChange can reach it; it is assigned in onCreate, so calling
     * saveChange before that throws a NullPointerException.
     */
    private static SharedPreferences sharedata;
    public static AlertDialog alarmAlertDialog;
    /**
     * Persisted under "is1stTime"; once it is 1, the pairing receiver no longer sets the PIN or
     * offers the password change.
     */
    private int is1stTime=0;
    private BluetoothDevice device;//用于配对蓝牙
    private PairingRequest myBroadCastReceiver;//蓝牙广播接收
    private String mConnectedDeviceName = null;
    TextView mstatus,btstatus,wfstatus;

    /**
     * REQUEST_VOICECONTRL, STARTWIFI and UDPCONNECT are request codes for startActivityForResult;
     * the others are message what values for the handlers.
     */
    public static final int MESSAGE_ALARM_TIMER=5;
    public static final int MESSAGE_PLAY_TIMER=6;
    public static final int REQUEST_VOICECONTRL =9;  //语音识别
    public static final int MESSAGE_CONNECT = 7;  //连接设备
    public final int STARTWIFI=10;//打开wifi
    public final int UDPCONNECT=11;//Wifi 控制
    private EditText Pwd_et;//updataPwd的对象
    /**
     * Bluetooth address of the last chosen gateway, persisted under "lastaddress"; an empty string
     * means none was chosen yet, which sends the user to the device list instead of reconnecting.
     */
    private String lastaddress="";
    /**
     * Position in phone_db for the alarm dial sequence: AlarmCall resets it to 0 and the phone
     * listener advances it each time a call ends.
     */
    private int numPhone=0;//拨号顺序
    /**
     * Toggle for arming by phone call: 0 or 1 means the next matched call arms and sets it to 2; 2
     * means the next one disarms and sets it to 1.
     */
    int isSecuritying=0;
    public static MediaPlayer mp=null;//播放器
    /**
     * Also the loop flag for play(): while it is true, a finished sound starts again, so both the
     * alarm ring and the arming countdown beep repeat until something clears it.
     */
    public static boolean alarming=false;//是否正在报警
    public static boolean isalarmdialogexist=false;//报警对话框是否已显示
    /**
     * Accumulated level in Alarm. Level-1 events add 1 and higher levels add 2; reaching 2
     * escalates to calling and the alarm dialog. SetSecurity type 3 resets it to 0.
     */
    public static int loclevel=0;//累计报警等级
    /**
     * Set by message 20 one second after the first escalation and cleared by
     * MESSAGE_CANCELCOUNTDOWN.
     */
    private boolean alarmCountdown=false;//报警倒计时标志
    /**
     * myalarmcountdown resets the alarm state after five minutes, and mytimethread arms five
     * minutes after the last trigger. Each new event interrupts and replaces its thread, so the
     * five minutes start over.
     */
    private AutoSecurityThread myalarmcountdown=null,mytimethread=null;
    /**
     * Answers Bluetooth pairing broadcasts by setting a fixed PIN on the requesting device, but
     * only while the persisted is1stTime flag is 0. It does not check the action, so a pairing
     * cancel broadcast follows the same path.
     */
    public class PairingRequest extends BroadcastReceiver{  //配对请求
		public void onReceive(Context context, Intent intent){
			device=intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if(is1stTime==0){
			try{
				ClsUtils.setPin(device.getClass(), device, "1999"); 
			}catch (Exception e){ 
				Log.d("mylog", "setPiN failed!");
				e.printStackTrace(); } 
			is1stTime=1;
			 // This local editor shadows the static sharedata field; committing the flag makes
			 // later runs skip this block.
			 SharedPreferences.Editor sharedata=getSharedPreferences("data", 0).edit();
         		sharedata.putInt("is1stTime", is1stTime);
         		sharedata.commit();
         		// Four seconds later mHandler shows the dialog that offers to change the gateway
         		// password.
         		new AutoPairThread().start();
			}
		}
	}
    
    /**
     * One-shot timer that posts MESSAGE_AUTOPAIR to mHandler after four seconds.
     */
    public class AutoPairThread extends Thread
	{
		public void run()
		{
			try {
				Thread.sleep(4000);
				Message msg = new Message();
				msg.what = publicValues.MESSAGE_AUTOPAIR;
				mHandler.sendMessage(msg);
				 
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		
		}
		
	}
    
    /**
     * Generic delayed message: after times milliseconds it posts what to mHandler. An interrupt
     * during the sleep lands in the catch block, so no message is sent; this is how Alarm and
     * Trigger cancel and restart their timers. For example, new AutoSecurityThread(300000,
     * MESSAGE_CANCELCOUNTDOWN) posts after 300000 ms, which is five minutes.
     */
    public class AutoSecurityThread extends Thread
	{
    	//延时times毫秒后向mHandler发送消息what
    	int times;
    	int what;
    	AutoSecurityThread(int mytime,int id)
    	{
    		times=mytime;
    		what = id;
    	}
    	
		public void run()
		{
			try {
				Thread.sleep(times);
				Message msg = new Message();
				msg.what = what;
				mHandler.sendMessage(msg);
			
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		
		}
		
	}
    /**
     * Arming countdown started by the arm button; SetSecurity interrupts and clears it, together
     * with the one in HomeSecurityTab, for every type other than arming.
     */
    public static PlayTimeThread myPlayTimeThread=null;
    /**
     * After times milliseconds it posts MESSAGE_PLAY_TIMER to mHandler1, which arms the system; an
     * interrupt during the sleep cancels the arming.
     */
    public class PlayTimeThread extends Thread
	{
    	int times;
    	PlayTimeThread(int mytime)
    	{
    		times=mytime;
    	}
    	
		public void run()
		{
			try {
				Thread.sleep(times);
				Message msg = new Message();
				msg.what = MESSAGE_PLAY_TIMER;
				mHandler1.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		
		}
		
	}
    
    /**
     * Posts MESSAGE_ALARM_TIMER to mHandler1 after 20 seconds, which releases the current player.
     * That ends the alarm loop, because a released player no longer reports completion, so play()
     * is not called again.
     */
    public class AlarmTimeThread extends Thread
	{
		public void run()
		{
			try {
				Thread.sleep(20000);
				Message msg = new Message();
				msg.what = MESSAGE_ALARM_TIMER;
				mHandler1.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		
		}
	}
    /**
     * Goes through mHandler so that the list-refresh broadcasts run on the main thread.
     */
    private void updataListview() {
		Message message=new Message();
		message.what=publicValues.UPDATA_LIST;
		mHandler.sendMessage(message);	
	}
	/**
	 * Order matters here. The preferences, including lastaddress, and the three ProssData parsers
	 * must exist before InitServer, InitBluetooth or InitClient, because those may connect at once
	 * and InitBluetooth reads lastaddress.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		((TextView) PelbeRioIIActivity.this.findViewById(R.id.textView_title)).setText(R.string.smartmain);
		
		recode_db=new RecodedbHelper(this);
		Timer_db=new TimeDBHelper(this);//Timer_db  
		mySwitchDBHelper=new SwitchDBHelper(this);
		mySensorDBHelper=new SensorDBHelper(this,null);
		mySecAreaDBHelper=new SecAreaDBHelper(this);
		mySceneDBHelper=new SceneDBHelper(this);
		// Marks every stored switch and sensor as not found at startup; REQUEST_SMS_SETTING in
		// onActivityResult is where switches are set back to found in this class.
		mySwitchDBHelper.setAllFound(0);
		mySensorDBHelper.setAllFound(0);
		phone_db=new PhonenumdbHelper(this);
		 mstatus=(TextView) this.findViewById(R.id.main_ok);
		btstatus=(TextView) this.findViewById(R.id.main_cancel);
	    wfstatus=(TextView) this.findViewById(R.id.main_wifi);
	    // Tapping the Bluetooth status icon only acts while the link status is below 1. It
	    // reconnects to lastaddress when one is saved; otherwise it opens the device list, unless
	    // that list is already showing.
	    btstatus.setOnClickListener(new View.OnClickListener() { 

            public void onClick(View v) {
            	 TipHelper.Vibrate(PelbeRioIIActivity.this, 100); 
            	if(publicValues.myConnect.getConnectStatus()<1){
                    if(lastaddress.equals(""))
                	{
                    	if (publicValues.devliston == 0){
    	                    Intent serverIntent = new Intent(PelbeRioIIActivity.this, DeviceListActivity.class);
    	                    Bundle bundle=new Bundle();
    	            		bundle.putInt("type",0);
    	            		serverIntent.putExtras(bundle);
    	                    startActivityForResult(serverIntent, publicValues.REQUEST_CONNECT_DEVICE);
    	            		
                    	}
                	}
                	else
                	{
                		ConnectDev();
                	}
                
                }
            }
        });
	    
	    // Stored globally so other classes can use this activity as a context.
	    publicValues.myContext=this;
		Button allon=(Button)findViewById(R.id.main_allon);
		// Switches everything on through the shared SetAllOn helper with action 1.
		allon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				TipHelper.Vibrate(PelbeRioIIActivity.this, 100);//振动震动
				SetAllOn(PelbeRioIIActivity.this,mySwitchDBHelper,mySceneDBHelper,1);
			}
		});

		Button alloff=(Button)findViewById(R.id.main_alloff);
		// Repeats the steps of SetAllOn with action 0, written out inline.
		alloff.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				TipHelper.Vibrate(PelbeRioIIActivity.this, 100);//振动震动
				mySwitchDBHelper.setAllOn(0);
				mySceneDBHelper.setAllEnable(publicValues.locgroupcode, 0);
				publicValues.mainSwitchStatus=0;
				if(publicValues.mainmode==0){//蓝牙模式
					publicValues.myConnect.AllSwitchOnOFF(0);
					// A new byte array is zero-filled, so buffer[1] is 0, the same action byte
					// that SetAllOn sends for all off.
					byte[] buffer=new byte[2];
					buffer[0]=(byte)0xB0;
					publicValues.mServerService.sendByte(publicValues.processSendMsg(buffer));
				}
				else {//WiFi模式
					byte[] buffer=new byte[2];
					buffer[0]=(byte)0xA0;
					publicValues.mClientService.sendByte(publicValues.processSendMsg(buffer));
				}
				ElectricalControlTab.SendBroadcast(PelbeRioIIActivity.this);
			}
		});
		//~~~~~~~~~~~~~~~~~布防撤防~~~~~~~~~~~~~~~~~~~~~//  
        Button secon=(Button)findViewById(R.id.sec_on);
		// Arming is delayed. If the system is already armed, only the confirmation sound plays.
		// Otherwise a 30-second PlayTimeThread starts, and MESSAGE_PLAY_TIMER does the real arming
		// when it fires.
		secon.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v){
				TipHelper.Vibrate(PelbeRioIIActivity.this, 100);//振动震动
				if(publicValues.secstatus==1){//当前是布防状态
					//已经布防的情况下再按布防，只播放提示音
					alarming=false;
					play(PelbeRioIIActivity.this,R.raw.yibufang);
				}
				else
					{
					alarming=true;
					myPlayTimeThread=new PlayTimeThread(30000);
					myPlayTimeThread.start();
					// Plays the arming announcement once and then loops the short beep while
					// alarming is true, so the countdown beeps until arming or cancelling clears
					// it.
					playAfterPlayOnce(PelbeRioIIActivity.this,R.raw.bufang,R.raw.di1s,1);//播放一次后循环提示音
				}
			}
		});
		Button secoff=(Button)findViewById(R.id.sec_off);
		// alarming is cleared before SetSecurity and play, so the confirmation sound plays once
		// instead of looping.
		secoff.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v){
				TipHelper.Vibrate(PelbeRioIIActivity.this, 100);//振动震动
				alarming=false;
				SetSecurity(PelbeRioIIActivity.this,phone_db,1,false);//不发送短信
				play(PelbeRioIIActivity.this,R.raw.chefang);
			}
		});
		Button secstop=(Button)findViewById(R.id.sec_stop);
		// Stops a running alarm through SetSecurity type 3, which also resets loclevel and cancels
		// the countdowns, then confirms with a sound.
		secstop.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v){
				TipHelper.Vibrate(PelbeRioIIActivity.this, 100);//振动震动
				alarming=false;
				SetSecurity(PelbeRioIIActivity.this,phone_db,3,false);//不发送短信
				play(PelbeRioIIActivity.this,R.raw.jiechubaojing);
			}
		});
		//~~~~~~~~~~~~~~~~~布防撤防~~~~~~~~~~~~~~~~~~~~~//
		
		 ImageButton btn_voicecontrl = (ImageButton) this.findViewById(R.id.voice_contrl);
			// The voice-control screen returns through onActivityResult with REQUEST_VOICECONTRL,
			// which refreshes the lists.
			btn_voicecontrl.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v){
					TipHelper.Vibrate(PelbeRioIIActivity.this, 100);//振动震动
					Intent mIntent = new Intent(PelbeRioIIActivity.this,IsrDemoActivity1.class);
					Bundle bundle = new Bundle();
					mIntent.putExtras(bundle);
					startActivityForResult(mIntent,REQUEST_VOICECONTRL);
				}
			});
		
		
        action_on=getResources().getText(R.string.action_on).toString();
        action_off=getResources().getText(R.string.action_off).toString();
        // Mode 0 is private preferences under the name "data", the same store that the editors
        // elsewhere in this class write to.
        sharedata=getSharedPreferences("data", 0);
        is1stTime=sharedata.getInt("is1stTime", 0);
        isChanged=sharedata.getInt("isChanged", 0);//获取场景改变的标志位
        lastaddress=sharedata.getString("lastaddress", "");//获取上次连接的设备地址
        publicValues.isdail=sharedata.getInt("isdail", 0);
        publicValues.isvoice=sharedata.getInt("isvoice", 0);
        publicValues.serverPhonenum=sharedata.getString("serverPhonenum", "");
        publicValues.enableSms=sharedata.getInt("enableSms", 0);
        
        // Pairing request and pairing cancel both reach PairingRequest; registerReceiver is called
        // after each action is added, with the same receiver and filter.
        myBroadCastReceiver = new PairingRequest(); 
        IntentFilter mIntentFilter = new IntentFilter(); 
        
        mIntentFilter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        registerReceiver(myBroadCastReceiver,mIntentFilter); 
        mIntentFilter.addAction("android.bluetooth.device.action.PAIRING_CANCEL");
        registerReceiver(myBroadCastReceiver,mIntentFilter); 
    
        // Parsers for the Bluetooth link, the Bluetooth-mode server and the UDP client; each
        // reports its results as messages to mHandler.
        myProssData=new ProssData(mHandler,this);  
        myProssDataServer=new ServerProssData(mHandler,this);
        myProssDataClient=new ClientProssData(mHandler,this);
        
		// Bluetooth mode runs a ServerService for other devices plus the Bluetooth link to the
		// gateway, and shows the Bluetooth icon. The other mode runs only the UDP client and shows
		// the Wi-Fi icon.
		if(publicValues.mainmode==0){//蓝牙协议
			InitServer();//提供给其他设备连接的服务器端 
			InitBluetooth();//蓝牙连接
			wfstatus.setVisibility(View.GONE);
			btstatus.setVisibility(View.VISIBLE);
		}
		else {
			InitClient();
			btstatus.setVisibility(View.GONE);
			wfstatus.setVisibility(View.VISIBLE);
		}
		
		//GSM开启
		InitPhone();
		
		DisplayMetrics dm = new DisplayMetrics();			   
		this.getWindowManager().getDefaultDisplay().getMetrics(dm); 
		
		//保持CPU唤醒
		acquireWakeLock();
    	//接收布防状态更新的广播
    	IntentFilter mFilter=new IntentFilter();
  	     // Receives security status changes so that the lock icon follows publicValues.secstatus.
  	     mFilter.addAction("cn.abel.action.broadcast1");
  	     this.registerReceiver(new MyBroadcastReciver(), mFilter);
		}
	
	/**
	 * Sets every switch to action (1 on, 0 off) in the database and on the gateway; turning
	 * everything off also disables the scenes of the current area code. In Bluetooth mode the
	 * gateway is told through myConnect, and a two-byte 0xB0 command goes to the server service.
	 * In UDP mode a 0xA0 command goes through the client. The control tab then redraws.
	 */
	static void SetAllOn(Context ctx,SwitchDBHelper mySwitchDBHelper,SceneDBHelper mySceneDBHelper,int action)
	{
		mySwitchDBHelper.setAllOn(action);
		if(action==0)
		{
			mySceneDBHelper.setAllEnable(publicValues.locgroupcode, 0);
		}
		publicValues.mainSwitchStatus=action;
		if(publicValues.mainmode==0){//蓝牙模式
			//通知网关全开或全关
			publicValues.myConnect.AllSwitchOnOFF(action);
			byte[] buffer=new byte[2];
        	buffer[0]=(byte)0xB0;
        	buffer[1] = (byte)action;
	        publicValues.mServerService.sendByte(publicValues.processSendMsg(buffer));
		}
		else {//WiFi模式
			//通知网关全开或全关
        	byte[] buffer=new byte[2];
        	buffer[0]=(byte)0xA0;
        	buffer[1] = (byte)action;
	        publicValues.mClientService.sendByte(publicValues.processSendMsg(buffer));
		}
		ElectricalControlTab.SendBroadcast(ctx);
	}
	static void SetSecurity(int action)
	{
		return;
	}
	
	/**
	 *     保存isChanged的数据 isChanged就是用于封装场景设置的一些是否变化的数据。
	 */
	static void saveChange(int change)
    {
    	// Writes the value under isChanged, the key onCreate reads; the static isChanged field
    	// itself is not updated here.
    	SharedPreferences.Editor editor=sharedata.edit();
    	editor.putInt("isChanged", change);
    	editor.commit();
    	
    }
	/**
	 * Connects the app to telephony. It records the own number, watches the SMS store through
	 * SMSDBObserver, and gets ITelephony so that calls can be ended. It also registers a
	 * call-state listener that continues the alarm dial sequence and lets authorised callers arm
	 * or disarm by calling.
	 */
	public void InitPhone()//获取电话相关的信息并执行一定的行动 
    {
		 tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE); //取得相关系统服务
		 am = (AudioManager) getSystemService(AUDIO_SERVICE);  
		 ownPhoneNumString=tm.getLine1Number();  //获取本机号码
	        smsobserver = new SMSDBObserver(mHandler,this);
	        getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, smsobserver);  
   	 	
   	    try {  
            // ITelephony is reached through the hidden getITelephony method by reflection; on any
            // failure the exception is printed and iTelephony is left unchanged.
            Method getITelephonyMethod = TelephonyManager.class  
                    .getDeclaredMethod("getITelephony", (Class[]) null);  
            getITelephonyMethod.setAccessible(true);  
            iTelephony = (ITelephony) getITelephonyMethod.invoke(tm,(Object[])null);  
        } catch (Exception e) {  
            e.printStackTrace();  
        }
        PhoneStateListener phonestate=new PhoneStateListener(){

			public void onCallStateChanged(int state, String incomingNumber) {
				super.onCallStateChanged(state, incomingNumber);
				myphonestate=state;
				switch(state)
				{
				// When a call ends during an alarm with the dialog still shown, the next number is
				// dialled. AlarmCall dials slot 0, and each return to idle advances numPhone. The
				// sequence stops when numPhone reaches 5 or a slot is empty. For example, with
				// three stored numbers, slots 0, 1 and 2 are called; slot 3 is null, so alarming
				// becomes false.
				case TelephonyManager.CALL_STATE_IDLE:
					am.setSpeakerphoneOn(false);
					if(alarming&&isalarmdialogexist)//报警对话框在时才是报警；布防倒计时也置alarming
					{
						String numberString;
						numPhone++;
						 numberString=phone_db.getValue(numPhone);
						if(numPhone>=5)  //最多拨打五次电话
							{
							alarming=false;
							numPhone=0;
							break;
							}
						if(numberString==null) //如果没有电话号码输入，则退出拨号
						{
							alarming=false;
							break;
						}
						// Turns the speaker on, restarts the alarm sound and starts an
						// AlarmTimeThread that releases the player after 20 seconds.
						am.setSpeakerphoneOn(true);
						alarming=true;
						play(PelbeRioIIActivity.this,R.raw.alarm);
						new AlarmTimeThread().start();
						//实现拨号功能 
						Intent intent1 = new Intent("android.intent.action.CALL",Uri.parse("tel:"+numberString));
						  startActivity(intent1); 
					}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					am.setSpeakerphoneOn(true); 
					break;
				// An incoming call from an authorised host number is rejected and toggles security
				// instead of ringing.
				case TelephonyManager.CALL_STATE_RINGING:
					String[] numStrings=phone_db.getHostValue();
					// Returning here also skips the speakerphone call at the end of this case.
					if(numStrings==null||numStrings.length<1) //如果没有任何有权的号码，则直接退出
					{
						return;
					}
		            int i;
		            for(i=0;i<numStrings.length;i++)
		            {
		            	boolean matched;
		            	// PhoneNumberUtils.compare matches numbers loosely, so different formats
		            	// of the same number count as equal; null or empty entries never match.
		            	matched=numStrings[i]!=null&&numStrings[i].length()>0
		            			&&PhoneNumberUtils.compare(incomingNumber, numStrings[i]);
		            	try {
		            		if(matched)
		            		{
		            			Toast.makeText(PelbeRioIIActivity.this, "入站呼叫被拦截",Toast.LENGTH_LONG).show();
								iTelephony.endCall();
								//拦截后，执行相关的动作
								if (isSecuritying==0||isSecuritying==1) {
									isSecuritying=2;
								}
								else {
									isSecuritying=1;
								}
								
								// sendSms is true, so every host number is texted the result.
								SetSecurity(PelbeRioIIActivity.this, phone_db, isSecuritying, true);	//发送短信到手机
		            		}
		            	} catch (RemoteException e) { 
		            		e.printStackTrace(); 
		            	}
		            }
		            am.setSpeakerphoneOn(true); 
					break;
				}
			}
        	
        };
        tm.listen(phonestate, PhoneStateListener.LISTEN_CALL_STATE); 
    }
	/**
	 * Central security action used by the buttons, timers, phone listener and gateway messages:
	 * type 1 disarms, 2 arms, and 3 stops an alarm without changing the armed state. Every type
	 * other than 2 also silences the ring, hangs up an active call, cancels both arming countdowns
	 * and dismisses the alarm dialog. The gateway then gets 0xB8 or 0xAD with the type byte, type
	 * 3 resets loclevel, and HomeSecurityTab refreshes. When sendSms is true, type indexes msg, so
	 * it must be 0 to 3.
	 */
	public static void SetSecurity(Context ctx,PhonenumdbHelper phone_db,int type,boolean sendSms)//type：1撤防，2布防，3解除报警
	{
		// The index matches type and entry 0 stays empty; the other initial texts are replaced by
		// localised resources below.
		String []msg={"","撤防","布防","解除报警"};

		msg[1] = ctx.getResources().getString(R.string.sec_off);
		msg[2] = ctx.getResources().getString(R.string.sec_on);
		msg[3] = ctx.getResources().getString(R.string.sec_stop);
		// Type 3 and other values leave publicValues.secstatus as it was.
		if(type==2){
			publicValues.secstatus=1;
		}else
			if(type==1){
				publicValues.secstatus=0;
				Log.d("tag","取消图标");
			}
        if(type!=2){
			 alarming=false;
			 if(mp!=null)//停止铃声
				 mp.release();
			 if(myphonestate!=TelephonyManager.CALL_STATE_IDLE)
			  try {
				iTelephony.endCall();//挂断电话
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			 if(myPlayTimeThread!=null&&!myPlayTimeThread.isInterrupted())
        	 {
				 myPlayTimeThread.interrupt();
				 myPlayTimeThread=null;
        	 }
			 if(HomeSecurityTab.myPlayTimeThread!=null)//防区页的布防倒计时
			 {
				 HomeSecurityTab.myPlayTimeThread.interrupt();
				 HomeSecurityTab.myPlayTimeThread=null;
			 }
			 // alarmAlertDialog is only used when the flag says that a dialog was shown.
			 if(isalarmdialogexist==true)
			 {
				 alarmAlertDialog.cancel();
				 isalarmdialogexist=false;
			 }
        }
		 // Each host number receives the action name followed by the success text.
		 if(sendSms==true)
		 {
			SMSSend mySend =new SMSSend(ctx);
			int k;
			String[] numStrings=phone_db.getHostValue();
    		for(k=0;k<numStrings.length;k++)
    		{
    			mySend.sendSMS(null, numStrings[k], msg[type]+ctx.getResources().getString(R.string.sucess));
    		}
        }
		// Bluetooth mode also updates the link object's security state through setSecEnable; UDP
		// mode only sends the command.
		if(publicValues.mainmode==0){//蓝牙模式
			//向网关发送布防的消息
        	byte[] buffer=new byte[2];
        	buffer[0]=(byte)0xB8;
        	buffer[1] = (byte)type;
	        publicValues.mServerService.sendByte(publicValues.processSendMsg(buffer));
			publicValues.myConnect.setSecEnable(type);
		}
		else {//WiFi模式
			//向网关发送布防的消息
        	byte[] buffer=new byte[2];
        	buffer[0]=(byte)0xAD;
        	buffer[1] = (byte)type;
	        publicValues.mClientService.sendByte(publicValues.processSendMsg(buffer));
		}
		if(type==3)
		{	loclevel=0;
		}
		HomeSecurityTab.SendBroadcast(ctx);
	}
	
	/**
	 * Creates the Bluetooth link on mHandler and gets the default adapter; without an adapter the
	 * activity finishes. If Bluetooth is already on, it opens the device list when no address is
	 * saved, or queues MESSAGE_CONNECT on mHandler1. If Bluetooth is off, nothing more happens
	 * here and onStart asks the user to enable it.
	 */
	private void InitBluetooth(){
		publicValues.myConnect  =new BluetoothConnect(mHandler,this);
		 // Get local Bluetooth adapter
        publicValues.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
      // If the adapter is null, then Bluetooth is not supported
        if (publicValues.mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.main_nouse, Toast.LENGTH_LONG).show();
            finish();
            return;
        }else if(publicValues.mBluetoothAdapter.isEnabled()){
        		if(lastaddress.equals(""))
        		{
        			if (publicValues.devliston == 0)//如果搜索视图已经打开，则不打开了
        			{
        				Intent serverIntent = new Intent(this, DeviceListActivity.class);
        			    Bundle bundle=new Bundle();
        				bundle.putInt("type",0);
        				serverIntent.putExtras(bundle);
        				//将连接方式告诉devicelistactivity
        				startActivityForResult(serverIntent,  publicValues.REQUEST_CONNECT_DEVICE);
        			}
        		}
        		else
        		{
        			// Posting the message instead of calling ConnectDev directly makes the
        			// connection attempt run from the main thread's queue after onCreate has
        			// returned.
        			Message message=new Message();
        			message.what=MESSAGE_CONNECT;
        			mHandler1.sendMessage(message);
        		}
        	}
	}
	/**
	 * The server service reports through mHandler1, where its bytes go to myProssDataServer.
	 */
	private void InitServer(){
         publicValues.mServerService=new ServerService(mHandler1,this);
         publicValues.mServerService.creataServer();//启动服务
         
	}
	/**
	 * If getClientServic returns null, a no-Wi-Fi dialog is shown on the parent activity and no
	 * client is started. Otherwise the UDP client is created, and DeviceListUDPActivity lets the
	 * user pick a gateway, unless a device list is already open.
	 */
	private void InitClient(){
		publicValues.mClientService=ClientServic.getClientServic(mHandler1,this);
		if(publicValues.mClientService==null)
        {
        	Toast.makeText(this, "请连接wifi", Toast.LENGTH_LONG).show();
        	  new AlertDialog.Builder(this
        			  .getParent()
        			  )    //用父Activity显示对话框
        			  .setTitle(R.string.noWifi)
                      .setMessage(R.string.noWifi2)
        	          .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface arg0, int arg1) 
                          {
                          }
                      }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                          public boolean onKey(DialogInterface arg0, int arg1,
                          		KeyEvent arg2) {
                              return false;
                          }
                      })
                      .show();
        }
        if(publicValues.mClientService!=null){
	        publicValues.mClientService.createCilent();
			if (publicValues.devliston == 0){
				Intent serverIntent = new Intent(PelbeRioIIActivity.this, DeviceListUDPActivity.class);
        	    Bundle bundle=new Bundle();
				bundle.putInt("type",0);
        		serverIntent.putExtras(bundle);
	            startActivityForResult(serverIntent, UDPCONNECT);
			}
        }
        
		
	}
	
	//修改网关密码
	public void updataPwd(){
		// Asks for a new gateway password. The filters cap the text at four characters accepted by
		// a DigitsKeyListener, and anything shorter is rejected with a toast. In Bluetooth mode
		// the password goes out as 0xA8 followed by its four character bytes. In UDP mode it is
		// stored in ClientServic.ServerPwd and sent with updataPWD.
		Pwd_et=new EditText(PelbeRioIIActivity.this);
		Pwd_et.setHint(R.string.onlyFig);
		Pwd_et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4),new DigitsKeyListener(true,false) });//限制输入的为4个数字，
		new AlertDialog.Builder(this).setTitle(R.string.updatapsw)
		.setView(Pwd_et).setPositiveButton(R.string.ok, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						String pwd = Pwd_et.getText().toString();
						if (pwd.length() != 4) {
							Toast.makeText(PelbeRioIIActivity.this, R.string.setpassword_error, Toast.LENGTH_SHORT).show();
						} else {
							if (publicValues.mainmode==0) {// 是蓝牙
								// The characters the listener accepts encode as one byte each, so
								// b has exactly four entries after the length check.
								byte[] b = pwd.getBytes();
								byte[] buffer = new byte[5];
								buffer[0] = (byte) 0xA8;
								buffer[1] = b[0];
								buffer[2] = b[1];
								buffer[3] = b[2];
								buffer[4] = b[3];
								publicValues.myConnect.write(buffer, buffer.length);
								
							} else {// wifi模式，更新ServerPwd
								ClientServic.ServerPwd = pwd;
								publicValues.mClientService.updataPWD(ClientServic.ServerPwd);
							
							}
					}
				}
			}).setNegativeButton(R.string.cancel, null).show();
		
		
	};
	
	
	//输入服务器IP
	public void enterServerIp(){
		// Stores the typed gateway address in ClientServic.linkServerIp and asks the client to
		// send to it; empty input only shows a toast.
		final EditText t=new EditText(PelbeRioIIActivity.this);
		new AlertDialog.Builder(this).setTitle(R.string.inputip)
		.setView(t).setPositiveButton(R.string.ok, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						String ip=t.getText().toString();
						if(ip==null||"".equals(ip))
						{
							Toast.makeText(PelbeRioIIActivity.this, R.string.noinput, Toast.LENGTH_LONG).show();
						}
						else
						{
							ClientServic.linkServerIp=ip;
					         publicValues.mClientService.sendText();
						}
					}
		}).show();
	}
	
	/**
	 * Back and Home both ask for confirmation before finishing, and the key is consumed by
	 * returning true; any other key gets default handling. Confirming finishes the activity, and
	 * onDestroy then ends the process.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 返回键和Home键弹出退出确认
		String reser_ok = getResources().getText(R.string.ok).toString();
		String reser_cancel = getResources().getText(R.string.cancel).toString();
		String reser_exit = getResources().getText(R.string.exit).toString();
		String reser_sureexit = getResources().getText(R.string.sureexit).toString();
		if(keyCode ==KeyEvent.KEYCODE_BACK){
			new AlertDialog.Builder(this).setTitle(reser_exit)
					.setMessage(reser_sureexit)
					.setNegativeButton(reser_cancel, 
							new DialogInterface.OnClickListener() {
								 
								public void onClick(DialogInterface dialog, int which) {
								}
							})
					.setPositiveButton(reser_ok, 
							new DialogInterface.OnClickListener() {
								 
								public void onClick(DialogInterface dialog, int whichButton) {
									System.gc();
									finish();
								}
							}).show();
		}else if(keyCode==KeyEvent.KEYCODE_HOME) {
			new AlertDialog.Builder(this).setTitle(reser_exit)
			.setMessage(reser_sureexit)
			.setNegativeButton(reser_cancel, 
					new DialogInterface.OnClickListener() {
						 
						public void onClick(DialogInterface dialog, int which) {
						}
					})
			.setPositiveButton(reser_ok, 
					new DialogInterface.OnClickListener() {
						 
						public void onClick(DialogInterface dialog, int whichButton) {
							System.gc();
							finish();
						}
					}).show();
		}
			else {
				
				return super.onKeyDown(keyCode, event);
			}
		return true;
	}

	/**
	 * wifi服务端、客户端及计时消息处理
	 */
    private Handler mHandler1 = new Handler() {
        // Handles UDP server and client traffic plus the local timers: the alarm-sound timeout,
        // the end of the arming countdown and the delayed reconnect.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case UdpSocket.GETDATASERVER:
                String data = (String) msg.obj;
                Toast.makeText(PelbeRioIIActivity.this, data, Toast.LENGTH_SHORT).show();
                break;
            case UdpSocket.GETDATACLIENT:
                String str = (String) msg.obj;
                // A password-error reply clears the stored server password.
                if (str.equals(getResources().getString(R.string.serverPWDError))) {
                    ClientServic.ServerPwd = null;
                }
                Toast.makeText(PelbeRioIIActivity.this, str, Toast.LENGTH_SHORT).show();
                // arg1 of 2 marks a successful connection. Every local table is wiped, other
                // screens are told through SendBroadcast, and a one-byte 0xA5 command is sent; the
                // gateway's replies come back as GETBYTESCLIENT for myProssDataClient.
                if (msg.arg1 == 2) {//连接成功，清空本地数据后重新同步
                    mySwitchDBHelper.ClearAll();
                    mySensorDBHelper.ClearAll();
                    mySecAreaDBHelper.ClearAll();
                    mySceneDBHelper.ClearAll();
                    SwitchGroupDBHelper mySwitchGroupDBHelper = new SwitchGroupDBHelper(PelbeRioIIActivity.this);
                    mySwitchGroupDBHelper.ClearAll();
                    SensorGroupDBHelper mySensorGroupDBHelper = new SensorGroupDBHelper(PelbeRioIIActivity.this);
                    mySensorGroupDBHelper.ClearAll();
                    ReservationDBHelper myReservationDBHelper = new ReservationDBHelper(PelbeRioIIActivity.this);
                    myReservationDBHelper.ClearAll();
                    Timer_db.ClearAll();
                    SecAreaTimeDBHelper mySecAreaTimeDBHelper = new SecAreaTimeDBHelper(PelbeRioIIActivity.this);
                    mySecAreaTimeDBHelper.ClearAll();
                    Toast.makeText(PelbeRioIIActivity.this, R.string.connectsucess, Toast.LENGTH_SHORT).show();
                    SendBroadcast(PelbeRioIIActivity.this);
                    byte[] msgdata = new byte[1];
                    msgdata[0] = (byte) 0xA5;
                    publicValues.mClientService.sendByte(publicValues.processSendMsg(msgdata));
                }
                break;
            case UdpSocket.GETBYTESSERVER://服务端数据
                byte[] buffer = (byte[]) msg.obj;
                int length = msg.arg1;
                myProssDataServer.ProcessDataCommand(buffer, length, "");
                break;
            case UdpSocket.GETBYTESCLIENT://客户端数据
                byte[] buffer1 = (byte[]) msg.obj;
                int length1 = msg.arg1;
                myProssDataClient.ProcessDataCommand(buffer1, length1, "");
                break;
            // mp is set to null after release so later checks skip it.
            case MESSAGE_ALARM_TIMER: 
            	if(mp!=null)//报警铃声超时，停止播放
            	{
            		mp.release();
            		mp=null;
            	}
            	break;
            // The 30-second countdown from the arm button has run out, so the beep loop is stopped
            // and the system is armed without SMS.
            case MESSAGE_PLAY_TIMER:
            	alarming=false;//倒计时结束，布防
            	SetSecurity(PelbeRioIIActivity.this,phone_db,2,false);
        		 break;
            case MESSAGE_CONNECT:
      	  // Does nothing when no address is saved.
      	  if(lastaddress.equals("")||lastaddress==null)
      		  break;
      	  ConnectDev();
        	break;
            }
        }
    };
	
	/**
	 * 蓝牙连接消息处理
	 */
    private final Handler mHandler = new Handler() {//处理蓝牙连接的发送和接收事件。
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case publicValues.MESSAGE_STATE_CHANGE://状态改变
                if(D) Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
                break;
            case publicValues.MESSAGE_WRITE://写入
                byte[] writeBuf = (byte[]) msg.obj;
                String writeMessage = new String(writeBuf);
                break;
            case publicValues.MESSAGE_READ://读取
                byte[] readBuf = (byte[]) msg.obj;
                int len=msg.arg1;
                // Gateway bytes are parsed by myProssData, which reports its findings as further
                // messages to this handler.
                myProssData.ProcessDataCommand(readBuf,len);//接收来自网关的消息
                break;
            case publicValues.MESSAGE_DEVICE_NAME://设备名称
                // save the connected device's name
                String temp="";
                mConnectedDeviceName = msg.getData().getString("device_name");
                Toast.makeText(getApplicationContext(), temp + mConnectedDeviceName, Toast.LENGTH_SHORT).show();

	            // On connection the gateway clock is set. The packet is 0xA5, then the year as
	            // high and low byte, the month made 1-based, the day of week shifted so Sunday is
	            // 0 and Saturday 6, then day, hour, minute and second. The year splits as YEAR/256
	            // and YEAR%256; a value of 1000 would give 3 and 232.
	            Calendar c = Calendar.getInstance();
	            
	            byte[] time=new byte[9];
	        	time[0]=(byte)0xA5;
	        	time[1]=(byte)(c.get(Calendar.YEAR)/256%256);
	        	time[2]=(byte) (c.get(Calendar.YEAR)%256);
	        	time[3]=(byte) (c.get(Calendar.MONTH)+1);
	        	time[4]=(byte) (c.get(Calendar.DAY_OF_WEEK)-1);
	        	
	        	time[5]=(byte) (c.get(Calendar.DAY_OF_MONTH));
	        	time[6]=(byte)(c.get(Calendar.HOUR_OF_DAY));
	        	time[7] = (byte) (c.get(Calendar.MINUTE));
	        	time[8] = (byte) (c.get(Calendar.SECOND));
	        	
	        	if(publicValues.mainmode==0)//蓝牙模式
	        	{
	        		 // The status is checked after the write, and the icon shows the result.
	        		 publicValues.myConnect.write(time,9);
		            if(publicValues.myConnect.getConnectStatus()<1)//连接不上
		            {
		            	Toast.makeText(PelbeRioIIActivity.this, R.string.not_connected, Toast.LENGTH_SHORT).show();
	          		    btstatus.setBackgroundResource(R.drawable.bluetooths);
		            }
		            else
		            {
	          		    btstatus.setBackgroundResource(R.drawable.bluetooths1);//已连接，更新图标
		            }
	        	}
	        	// Local timer records are cleared after each connection.
	        	Timer_db.ClearAll();
                break;
            case publicValues.MESSAGE_TOAST://提示信息
            	// Connection problems land here. The icon is set to disconnected and, unless the
            	// link reports -1 or a device list is already open, the message is shown and the
            	// device list opens with type 1.
            	btstatus.setBackgroundResource(R.drawable.bluetooths);
            	if((publicValues.myConnect.getConnectStatus()!=-1) &&(publicValues.devliston!=1) ){
            		Toast.makeText(getApplicationContext(), msg.getData().getString("toast"), Toast.LENGTH_SHORT).show();
            		Intent serverIntent = new Intent(PelbeRioIIActivity.this, DeviceListActivity.class);
     	            Bundle bundle=new Bundle();
     	            bundle.putInt("type", 1);
     	     		serverIntent.putExtras(bundle);
                    startActivityForResult(serverIntent, publicValues.REQUEST_CONNECT_DEVICE);
                    
            	}
                break;
            // Posted by AutoPairThread after the first pairing; accepting opens
            // SetPasswordActivity, whose result is sent to the gateway in onActivityResult.
            case publicValues.MESSAGE_AUTOPAIR://配对后提示修改密码
            	String reser_ok = getResources().getText(R.string.ok).toString();
            	String reser_cancel = getResources().getText(R.string.cancel).toString();
            	new AlertDialog.Builder(PelbeRioIIActivity.this)
            		.setIcon(android.R.drawable.dialog_frame)
            		.setTitle(R.string.changepasw)
            		.setPositiveButton(reser_ok, new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
            				Intent passwordIntent = new Intent(PelbeRioIIActivity.this, SetPasswordActivity.class);
            				startActivityForResult(passwordIntent, publicValues.REQUEST_SET_PASSWORD);
            			}
            		})
            		.setNegativeButton(reser_cancel, null).create().show();
            	break;
            case publicValues.MESSAGE_SETSECURITY:
            	// arg1 values 0 to 3 are SetSecurity types with SMS confirmation; 4 texts the
            	// armed areas; larger values are ignored.
            	if(msg.arg1<4)
            	{
            		SetSecurity(PelbeRioIIActivity.this,phone_db,msg.arg1,true);
            		break;
            	}
            	if(msg.arg1==4)
            	{
            		sendSystmStatus();
            	}
            	break;
            // The gateway's confirmation of a security change: 0 or 1 means disarmed, 2 armed, 3
            // alarm stopped. In Bluetooth mode the disarm and stop cases also run SetSecurity type
            // 3 locally, which silences the alarm and resets its state.
            case publicValues.MESSAGE_DOWNBACK://布防状态结果
            	int type=(Integer)msg.obj;
            	if(type<=1)
            	{
            		Toast.makeText(PelbeRioIIActivity.this, R.string.disarmsucess, Toast.LENGTH_SHORT).show();
            		publicValues.secstatus=0;
            		mstatus.setBackgroundResource(R.drawable.unlock50);
            		if(publicValues.mainmode==0)
            		{
            			SetSecurity(PelbeRioIIActivity.this,phone_db,3,false);
            		}
            		break;
            	}
            	if(type==2)
            	{
            		Toast.makeText(PelbeRioIIActivity.this, R.string.secsucess, Toast.LENGTH_SHORT).show();
            		publicValues.secstatus=1;
            		mstatus.setBackgroundResource(R.drawable.lock50);
            		break;
            	}
            	if(type==3)
            	{
            		Toast.makeText(PelbeRioIIActivity.this, R.string.disarmalarm, Toast.LENGTH_SHORT).show();
            		if(publicValues.mainmode==0)
            		{
            			SetSecurity(PelbeRioIIActivity.this,phone_db,3,false);
            		}
            	}
            	break;
            case publicValues.MESSAGE_ALARM://报警
            	// arg1 carries the level, arg2 the device id, and obj the alarm type.
            	Alarm(msg.arg1,msg.arg2,(Integer)msg.obj);
            	break;
            case publicValues.MESSAGE_MENU:
            	// arg1 of 0 opens the options menu; any other value closes it.
            	if(msg.arg1==0)
            	{
            		openOptionsMenu();
            		break;
            	}
            	closeOptionsMenu();
            	break;
            case publicValues.MESSAGE_TRIGGER://触发
            	Trigger(msg.arg1,msg.arg2);
            	break;
            case publicValues.MESSAGE_AUTOSECURITY:
            	SetSecurity(PelbeRioIIActivity.this,phone_db,2,true);
            	break;
            // Sent by the one-second AutoSecurityThread that Alarm starts at its first escalation.
            case 20:
            	alarmCountdown=true;
            	break;
            // Sent five minutes after the last alarm event; SetSecurity type 3 resets loclevel and
            // the alarm state.
            case publicValues.MESSAGE_CANCELCOUNTDOWN:
            	alarmCountdown=false;
            	SetSecurity(PelbeRioIIActivity.this,phone_db,3,false);
            	break;
            case publicValues.UPDATA_LIST://刷新设备和防区列表
            	ElectricalControlTab.SendBroadcast(PelbeRioIIActivity.this);
            	HomeSecurityTab.SendBroadcast(PelbeRioIIActivity.this);
            	break;
            case publicValues.SEC_UPDATA_LIST:
            	HomeSecurityTab.SendBroadcast(PelbeRioIIActivity.this);
            	break;
            case publicValues.CTRL_UPDATA_LIST:
            	// Pauses the main thread for 100 ms before the control tab refreshes.
            	SystemClock.sleep(100);
            	Log.v("main","BA 4");
            	ElectricalControlTab.SendBroadcast(PelbeRioIIActivity.this);
            	break;
            case publicValues.MESSAGE_SETSEC:
            	SetSecurity(PelbeRioIIActivity.this,phone_db,msg.arg1,false);
            	break;
          }
           }
    };
	/**
	 * In Bluetooth mode, asks the user to switch Bluetooth on if it is off, with the answer
	 * handled under REQUEST_ENABLE_BT; if it is on, the link is created directly.
	 */
	public void onStart() {
        super.onStart();
        if(D) Log.e(TAG, "++ ON START ++");
        if(publicValues.mainmode!=1){//蓝牙模式
            // If BT is not on, request that it be enabled.
    		if (!publicValues.mBluetoothAdapter.isEnabled()) {
    		    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
    		    startActivityForResult(enableIntent, publicValues.REQUEST_ENABLE_BT);
    		} else {
    			publicValues.myConnect.Create();
		    }
    
            }
        }
        
    /**
     * Restarts the Bluetooth link on each resume and applies the orientation chosen in the screen
     * menu, requesting it only when it differs from the current one.
     */
    @Override
    public synchronized void onResume() {
        super.onResume();
        if(D) Log.e(TAG, "+ ON RESUME +");
        if(publicValues.mainmode==0)//蓝牙模式
        	publicValues.myConnect.Start();
        if(publicValues.islandscape==1)
        {
    		if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
    			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else
            {if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }}
    
    /**
     * Tears down the transport of the current mode and the wake lock; System.exit(0) then ends the
     * whole process, which also stops the sleeper threads and clears every static field.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myBroadCastReceiver);//注销蓝牙请求广播
        if(publicValues.mainmode==0)
        {
        	publicValues.myConnect.Destory();
        	publicValues.mServerService.close();
        }
        else{
        	if(publicValues.mClientService!=null)
        	{
        	publicValues.mClientService.closeClient();
        	}
        }
      releaseWakeLock();
	  System.exit(0);
        
    }
    
    /**
     * Texts the security state to every host number. When armed, the text is the armed header
     * followed by one entry per enabled area of the current area code; otherwise it is the
     * disarmed text. For example, with areas A and B enabled, the text is the header, then the
     * area label, A and the armed word, then the same for B, each entry ending with a semicolon.
     */
    public void sendSystmStatus(){//短信发送当前布防状态
    	List<SecArea> list=mySecAreaDBHelper.getAllEnable(publicValues.locgroupcode, 1);
    	String statusText;
    	int i;
    	if(publicValues.secstatus==1)
    	{
    		statusText=getResources().getString(R.string.secarea_on);
    		for(i=0;i<list.size();i++)
    		{
    			statusText=statusText+getResources().getString(R.string.secarea)+list.get(i).getName()+" "+getResources().getString(R.string.sec_on)+";  ";
    		}
    	}
    	else
    	{
    		statusText=getResources().getString(R.string.secarea_off);
    	}
    	SMSSend mySend =new SMSSend(this);
    	String[] numStrings=phone_db.getHostValue();
    	for(i=0;i<numStrings.length;i++)
    	{
    		mySend.sendSMS(null, numStrings[i], statusText);
    	}
    }
    
    /**
     * Connects to lastaddress and derives the area code from it: the last eight characters of the
     * address lose their colons and are read as hex. For AA:BB:CC:DD:EE:FF that gives DD:EE:FF,
     * then DDEEFF, then 14544639. Addresses shorter than 15 characters are skipped without
     * connecting.
     */
    private void ConnectDev(){
    	if(!lastaddress.equals(""))
    	{
    		String address=lastaddress;
    		if(lastaddress.length()>=15)
    		{
    			publicValues.addr=address.substring(address.length()-8);
    			publicValues.addr=publicValues.addr.substring(0,2)+publicValues.addr.substring(3,5)+publicValues.addr.substring(6);//将16进制的MAC地址转换成区域码
    			publicValues.locgroupcode=Integer.parseInt(publicValues.addr,16);//获取本机的区域码
    			BluetoothDevice device = publicValues.mBluetoothAdapter.getRemoteDevice(address);
    			publicValues.myConnect.setDevice(device);
    			publicValues.myConnect.Connect();
    		}
    	}
    }
    
    /**
     * Handles the results of the screens this activity starts.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch (requestCode) {
    	case publicValues.REQUEST_CONNECT_DEVICE://选择蓝牙设备
    		// The chosen address is connected and saved under lastaddress, so later starts
    		// reconnect to it automatically.
    		if (resultCode == Activity.RESULT_OK) {
    			Toast.makeText(getApplicationContext(), getResources().getText(R.string.conecting).toString(), Toast.LENGTH_SHORT).show();
    			String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
    			lastaddress=address;
    			ConnectDev();
    			SharedPreferences.Editor sharedata=getSharedPreferences("data", 0).edit();
    			sharedata.putString("lastaddress", address);
    			sharedata.commit();
    		}
    		break;
    	case publicValues.REQUEST_ENABLE_BT://请求打开蓝牙
    		// Once Bluetooth is on, the link is created. Unless a device list is open, the saved
    		// address is reconnected through MESSAGE_CONNECT, or the user picks a device. Refusing
    		// to turn Bluetooth on closes the activity.
    		if (resultCode == Activity.RESULT_OK) {
    			publicValues.myConnect.Create();
    			if(publicValues.devliston!=1)
    			{
    				if(!lastaddress.equals(""))
    				{
    					Message message=new Message();
    					message.what=MESSAGE_CONNECT;
    					mHandler1.sendMessage(message);
    					break;
    				}
    				Intent serverIntent = new Intent(this, DeviceListActivity.class);
    				Bundle bundle=new Bundle();
    				bundle.putInt("type",0);
    				serverIntent.putExtras(bundle);
    				startActivityForResult(serverIntent, publicValues.REQUEST_CONNECT_DEVICE);
    			}
    			break;
    		}
    		Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
    		finish();
    		break;
    	case publicValues.REQUEST_SET_PASSWORD://修改密码
    		if (resultCode == Activity.RESULT_OK) {
    			String newpassword = data.getExtras().getString("password");
    			// Only a four-character password is forwarded, as 0xA8 plus its four bytes like in
    			// updataPwd; the icon then reflects whether the link reports status 0.
    			if(newpassword.length()==4)
    			{
    				byte[] psw = newpassword.getBytes();
    				byte[] command = new byte[5];
    				command[0] = (byte) 0xA8;
    				command[1] = psw[0];
    				command[2] = psw[1];
    				command[3] = psw[2];
    				command[4] = psw[3];
    				if(publicValues.mainmode==0)
    				{
    					publicValues.myConnect.write(command, 5);
    				}
    				if(publicValues.myConnect.getConnectStatus()==0)
    				{
    					Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
    					btstatus.setBackgroundResource(R.drawable.bluetooths);
    					break;
    				}
    				btstatus.setBackgroundResource(R.drawable.bluetooths1);
    			}
    		}
    		break;
    	// Request code 7, the same value as MESSAGE_CONNECT; a link status of 1 also refreshes the
    	// lists.
    	case 7:
    		if(publicValues.myConnect.getConnectStatus()==1)
    		{
    			updataListview();
    			btstatus.setBackgroundResource(R.drawable.bluetooths);
    			break;
    		}
    		btstatus.setBackgroundResource(R.drawable.bluetooths1);
    		break;
    	case publicValues.REQUEST_SMS_SETTING:
    		// Marks all switches as found again after the SMS settings screen and redraws the
    		// control tab.
    		mySwitchDBHelper.setAllFound(1);
    		ElectricalControlTab.SendBroadcast(this);
    		break;
    	case REQUEST_VOICECONTRL:
    		updataListview();
    		break;
    	case STARTWIFI:
    		// Leaves when SocketHelper.linkWifi reports that Wi-Fi could not be linked.
    		if(!SocketHelper.linkWifi(this))
    		{
    			finish();
    		}
    		break;
    	}
    }
    
    /**
     * Adapter over four fixed images: each position gets a new Button with that image as its
     * background, and convertView is not reused.
     */
    class MyAdapter extends BaseAdapter
	{
    	private int[] imgs={R.drawable.cesuo1,R.drawable.shufang1,R.drawable.keting1,R.drawable.dianshi1};
		
		public int getCount()
		{
			return imgs.length;
		}

		public Object getItem(int position)
		{
			return imgs[position];
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			Button btn = new Button(PelbeRioIIActivity.this);
			btn.setBackgroundResource(imgs[position]);
			return btn;
		}
	}
    
    /**
     * Updates the lock icon from publicValues.secstatus: 1 shows locked, 0 shows unlocked, and
     * other values leave the icon unchanged.
     */
    private class MyBroadcastReciver extends BroadcastReceiver
    {
    	public void onReceive(Context context, Intent intent)
    	{
    		if(intent.getAction().equals("cn.abel.action.broadcast1"))
    		{
    			if(publicValues.secstatus==1)
    			{
    				mstatus.setBackgroundResource(R.drawable.lock50);
    			}
    			else if(publicValues.secstatus==0)
    			{
    				Log.d("tag","取消图标");
    				mstatus.setBackgroundResource(R.drawable.unlock50);
    			}
    		}
    	}
    }
   
    /**
	 * 创建选项菜单
	 */
    public boolean onCreateOptionsMenu(Menu menu) {     
    	// Item ids 0 to 3 are the cases handled in onOptionsItemSelected.
    	menu.add(0, 0, 0, getResources().getString(R.string.main_connect));   
    	menu.add(0, 1, 1, getResources().getString(R.string.updatePWD));
    	menu.add(0, 2, 2, getResources().getString(R.string.sms_set));   
    	menu.add(0, 3, 3, getResources().getString(R.string.screen_set));   
    	
		return true;   
	}
    
	/**
	 * In Bluetooth mode, case 0 opens the device list unless it is already open, and otherwise
	 * breaks to return false; in UDP mode it opens the UDP device list. Case 2 opens the dial
	 * settings in Bluetooth mode and the SMS settings in UDP mode, which return as
	 * REQUEST_SMS_SETTING.
	 */
	public boolean onOptionsItemSelected(MenuItem item){//设置菜单
		Intent serverIntent = null;
        switch (item.getItemId()) {
        case 0:
        	if(publicValues.mainmode==0)//蓝牙
        	{
        		if (publicValues.devliston != 1){
	        	    serverIntent= new Intent(this, DeviceListActivity.class);
	    		    Bundle bundle=new Bundle();
	    		    bundle.putInt("type", 1);
	    		    serverIntent.putExtras(bundle);
	                //将连接方式告诉devicelistactivity
	                startActivityForResult(serverIntent, publicValues.REQUEST_CONNECT_DEVICE);
	                return true;
        		}
        		break;
        	}
        	else{
        		serverIntent= new Intent(this, DeviceListUDPActivity.class);
		    	Bundle bundle=new Bundle();
		    	bundle.putInt("type", 0);
		    	serverIntent.putExtras(bundle);
		    	startActivityForResult(serverIntent, UDPCONNECT);
		    	return true;
        	}
        case 1:
        	updataPwd();
        	return true;
        case 2://设置
        	if(publicValues.mainmode==0)//蓝牙
			{
				Intent dailIntent = new Intent(this, HomeSecurityDailSetting.class);
		       	startActivity(dailIntent);
			}
			else {//wifi 启用短信
				Intent myintent=new Intent(this,SMSSetting.class);
				startActivityForResult(myintent,publicValues.REQUEST_SMS_SETTING);
			}
			return true;
        case 3: // 屏幕设定
        	// The landscape choice is stored in publicValues.islandscape and in preferences, and
        	// takes effect at the next onResume.
        	CheckBox myCheckBox=new CheckBox(PelbeRioIIActivity.this);
        	myCheckBox.setText(R.string.landscape);
        	if(publicValues.islandscape==1)
        	{
        		myCheckBox.setChecked(true);
        	}
        	new AlertDialog.Builder(PelbeRioIIActivity.this)
        	.setView(myCheckBox)
			.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface arg0, int arg1) {
	                		SharedPreferences.Editor sharedata=getSharedPreferences("data", 0).edit();
		                	publicValues.islandscape=myCheckBox.isChecked()?1:0;//各界面onResume据此转屏
		                	if(myCheckBox.isChecked())
			     				 {
		                		sharedata.putInt("islandscape", 1);
			     				 }
				     			else{
				     				sharedata.putInt("islandscape", 0);
				     				}
		                	sharedata.commit();
		     			}
		            })
			 .setNegativeButton( getString(R.string.cancel), null).show();
        	return true;
        
            
        }
        return false;    
    }
    
    /**
     * Sends the broadcast2 action with an "updata" extra; in this class it follows the full table
     * wipe after a UDP connection.
     */
    public static void SendBroadcast(Context ctx)
    {
    	Intent mintent = new Intent();   
        mintent.setAction("cn.abel.action.broadcast2");   
    	mintent.putExtra("updata", "updata");
    	ctx.sendBroadcast(mintent);   
    }
    
    @Override
    public void  onAttachedToWindow()
    {
    	// Gives the window the keyguard type when it is attached; onKeyDown has a branch for the
    	// Home key.
    	this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
    	super.onAttachedToWindow();
    	
    }
    
    /**
     * Acquires a partial wake lock at most once, so the CPU keeps running with the screen off and
     * gateway messages and timers still arrive; releaseWakeLock frees it in onDestroy.
     */
    private void acquireWakeLock()
    {
    	if(wakeLock==null)
    	{
    		PowerManager pm=(PowerManager)getSystemService(POWER_SERVICE);
    		wakeLock=pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getCanonicalName());
    		wakeLock.acquire();
    	}
    }
    
    private void releaseWakeLock()
    {
    	if(wakeLock!=null&&wakeLock.isHeld())
    	{
    		wakeLock.release();
    		wakeLock=null;
    	}
    }
    
    /**
     * Plays a raw resource and replaces any current player. On completion the player is released
     * and, after 50 ms, the same sound starts again while alarming is true. Clearing alarming ends
     * the loop after the current playback; releasing mp ends it at once.
     */
    static void play(Context ctx,int myplayer){  
        try {
        	if(mp!=null)
        		mp.release();  //释放之前的播放器
    		mp = new MediaPlayer();
        	mp = MediaPlayer.create(ctx, myplayer);  
        	try {
				mp.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}  
        	mp.start();  
	        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){  
		            	  
		            	public void onCompletion(MediaPlayer mp) {  
		            		mp.release();  
		            		SystemClock.sleep(50);
		            		if(alarming)//报警中则循环播放
		            			play(ctx,myplayer);  
		            	}  
		            });  
        } catch(Exception e) {  
            Toast.makeText(ctx, "Play Error: " + e.getMessage(), Toast.LENGTH_LONG).show();  
            mp.release();
        }  
	} 
    /**
     * Loops like the resource version, but plays a sound file set per sensor; on an error the
     * player is released and cleared.
     */
    private void play(Uri myplayer){
    	try {
    		if(mp!=null)
        		mp.release();  //释放之前的播放器
    		mp = new MediaPlayer();
    		mp = MediaPlayer.create(this, myplayer);  
	        mp.start();  
	        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){  
	            	  
	            	public void onCompletion(MediaPlayer mp) {  
	            		mp.release();  
	            		SystemClock.sleep(50);
	            		if(alarming)//报警中则循环播放
	            			play(myplayer);  
	            	}  
	            });  
        } catch(Exception e) {  
            Toast.makeText(this, "Play Error: " + e.getMessage(), Toast.LENGTH_LONG).show();  
            if(mp!=null)
            {
            	mp.release();
            	mp=null;
            }
        }  
		
    }
    /**
     * Plays mponce once and then, when mode is 1, hands over to the looping play() with mploop;
     * the arm button uses this for the announcement followed by the countdown beep.
     */
    public static void playAfterPlayOnce(final Context ctx , final int mponce , final int mploop ,final int mode){  
        try {
    		mp = MediaPlayer.create(ctx, mponce);  
	        mp.start();  
	        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){  
	            	  
	            	public void onCompletion(MediaPlayer mp) {  
	            		mp.release();  
	            		SystemClock.sleep(50);
	            		if(mode==1)
	            			play(ctx,mploop);  
	            	}  
	            });  
        } catch(Exception e) {  
            mp.release();
        }  
    }
    /**
     * Shows the alarm for the fixed alarm types: type indexes showString, so 0 to 5 are accepted,
     * and Alarm passes 2 to 5. The alarm sound always starts, but a new dialog appears only when
     * none is showing. The dialog cannot be cancelled; its button silences the ring, runs
     * SetSecurity type 3 and hangs up any active call.
     */
    private void DisplayDialog(int type,int devid)
    {
    	String[] showString={"无线探头报警","有线探头报警","系统停电","主机盒被打开","紧急报警","有人敲门"};
    	showString[0] = getResources().getString(R.string.wireless_alarm);
    	showString[1] = getResources().getString(R.string.wire_alarm);
    	showString[2] = getResources().getString(R.string.nopower);
    	showString[3] = getResources().getString(R.string.mainboxbreak);
    	showString[4] = getResources().getString(R.string.emergencyalarm);
    	showString[5] = getResources().getString(R.string.doorring);
    	alarming=true;
    	play(PelbeRioIIActivity.this,R.raw.alarm);
		if(isalarmdialogexist==false)
		{
			isalarmdialogexist=true;
	    	alarmAlertDialog=new AlertDialog.Builder(PelbeRioIIActivity.this)
				.setTitle(R.string.show)
				.setMessage(showString[type])
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						alarming=false;
						isalarmdialogexist=false;
						if(mp!=null)
						{
							mp.release();
						}
						SetSecurity(PelbeRioIIActivity.this,phone_db,3,false); 
			     		if(myphonestate!=TelephonyManager.CALL_STATE_IDLE)
			     		  try {
								iTelephony.endCall();
							} catch (RemoteException e) {
								e.printStackTrace();
							}
					}
				})
				.setCancelable(false)
				.show();
		}
    }
    /**
     * Sensor alarm: plays the sensor's own ringtone when one is set, else the default, and stops
     * it after 20 seconds through AlarmTimeThread. A non-cancellable stop dialog appears if none
     * is showing, and its button does the same clean-up as in DisplayDialog.
     */
    private void AlarmDialog(int devid,int type) {
    	String ringName=null;
		mySensorDBHelper.getValue(publicValues.locgroupcode, devid).getType();
		ringName=mySensorDBHelper.getValue(publicValues.locgroupcode, devid).getRingmusic();//传感器设定的铃声
		alarming=true;
		if(ringName==null||ringName.equals(""))
		{
			play(PelbeRioIIActivity.this,R.raw.alarm);//默认铃声
		}
		else
		{
			Uri fileUri=Uri.parse(ringName);
			play(fileUri);//用用户设定的铃声
		}
		
		new AlarmTimeThread().start();
        if(isalarmdialogexist==false)
		{
	        isalarmdialogexist=true;
	    	alarmAlertDialog=new AlertDialog.Builder(PelbeRioIIActivity.this)
				.setTitle(R.string.sec_stop)
                .setMessage(R.string.sec_stop)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						isalarmdialogexist=false;
						alarming=false;
						if(mp!=null)
						{
							mp.release();
						}
						SetSecurity(PelbeRioIIActivity.this,phone_db,3,false); 
			     		if(myphonestate!=TelephonyManager.CALL_STATE_IDLE)
			     		  try {
								iTelephony.endCall();
							} catch (RemoteException e) {
								e.printStackTrace();
							}
					}
				})
				.setCancelable(false)
				.show();
		}

	}
	/**
	 * Records every alarm in recode_db, then branches on type. Types 2 to 5 use fixed device ids
	 * and names, start the 20-second sound timeout and show DisplayDialog; type 4 also dials.
	 * Other types are sensor alarms that escalate only once loclevel reaches 2.
	 */
	private void Alarm(int level,int devid,int type)
	{
		MyRecode myRecode=new MyRecode();
		Date now = new Date();
		long nowDate=now.getTime();
		myRecode.time=nowDate;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd \nHH:mm:ss");
		String time=sdf.format(nowDate);
		myRecode.deviceid=devid;
		myRecode.devicetype=type;
		myRecode.level=level;
		Log.v("tag","Alarm "+type);
		if(type==2){//断电报警
			new AlarmTimeThread().start();
			myRecode.devicename=getResources().getString(R.string.nopower);
			myRecode.deviceid=199;
			recode_db.insert(myRecode);
			DisplayDialog(type,0);
		}else
			if(type==3){//主机撬拆报警
				new AlarmTimeThread().start();
				myRecode.devicename=getResources().getString(R.string.mainboxbreak);
				myRecode.deviceid=189;
				recode_db.insert(myRecode);
				DisplayDialog(type,0);
			}else
				if(type==4){//紧急报警
					new AlarmTimeThread().start();
					myRecode.devicename=getResources().getString(R.string.emergencyalarm);
					myRecode.deviceid=179;
					recode_db.insert(myRecode);
					AlarmCall();//拨打电话
					DisplayDialog(type,0);
				}else
					if(type==5){//有人敲门
						new AlarmTimeThread().start();
						myRecode.devicename=getResources().getString(R.string.doorring);
						myRecode.deviceid=169;
						recode_db.insert(myRecode);
						DisplayDialog(type,0);
					}else{//普通报警
						myRecode.devicename=mySensorDBHelper.getValue(publicValues.locgroupcode, devid).getName();
						recode_db.insert(myRecode);
						
						// Level 1 adds 1 and restarts the five-minute reset timer, any higher
						// level adds 2, and level 0 adds nothing. So two level-1 alarms within
						// five minutes, or one level-2 alarm, reach 2.
						if(level>=1)//累计报警等级
						{
							if(level==1)
								{
								loclevel++;
								if(myalarmcountdown!=null&&!myalarmcountdown.isInterrupted())
				        		 {
									 myalarmcountdown.interrupt();
									 myalarmcountdown=null;
				        		 }
								myalarmcountdown = new AutoSecurityThread(300000,publicValues.MESSAGE_CANCELCOUNTDOWN);//5分钟后解除报警
				        		myalarmcountdown.start();
								}
							else					
								{
								loclevel+=2;
								
								}
							
						}
						if(loclevel>=2)
						{
							// The first escalation schedules message 20, which sets alarmCountdown
							// a second later; both branches then act alike. In Bluetooth mode,
							// calling depends on isdail and the dialog on isvoice; in UDP mode the
							// dialog always shows.
							if(alarmCountdown==false)
							{
								new AutoSecurityThread(1000,20).start();
								
								if(publicValues.mainmode==0)
								{
									if(publicValues.isdail==1){
			        					AlarmCall();//拨打电话
			        				}
		        					if(publicValues.isvoice==1){
			        					AlarmDialog(devid,type);//报警对话框
		        					}
								}
								else {
									AlarmDialog(devid,type);
								}
								
								
							}
							else{
								if(publicValues.mainmode==0)
								{
									if(publicValues.isdail==1){
			        					AlarmCall();//拨打电话
			        				}
		        					if(publicValues.isvoice==1){
			        					AlarmDialog(devid,type);//报警对话框
		        					}
								}
								else {
									AlarmDialog(devid,type);
								}
							}
						
						// Each escalated alarm restarts the five-minute timer, so the alarm state
						// resets only five minutes after the last one.
						if(myalarmcountdown!=null&&!myalarmcountdown.isInterrupted())
		        		 {
							 myalarmcountdown.interrupt();
							 myalarmcountdown=null;
		        		 }
						myalarmcountdown = new AutoSecurityThread(300000,publicValues.MESSAGE_CANCELCOUNTDOWN);//5分钟后解除报警
		        		myalarmcountdown.start();
						}
					}
	}
	
	/**
	 * Each trigger restarts a five-minute timer whose MESSAGE_AUTOSECURITY arms the system with
	 * SMS, so arming happens five minutes after the last trigger.
	 */
	private void Trigger(int devid,int type)
	{
		MyRecode myRecode=new MyRecode();
		Date now = new Date();
		Log.v("tag","Trigger "+type);
		mySensorDBHelper.getValue(publicValues.locgroupcode, devid);
		
		//5分钟后自动布防
		if(mytimethread!=null&&!mytimethread.isInterrupted())
		{
		 mytimethread.interrupt();
		 mytimethread=null;
		}
		mytimethread = new AutoSecurityThread(300000, publicValues.MESSAGE_AUTOSECURITY);
		mytimethread.start();
	}
	/**
	 * Starts the alarm dial sequence at the first stored number; the phone listener dials the
	 * following ones as each call ends. With no number stored, alarming is cleared, which also
	 * stops the looping alarm sound.
	 */
	private void AlarmCall() {
		String numberString;
		numPhone=0;
		 numberString=phone_db.getValue(numPhone);
		if(numberString==null) //如果没有号码输入，则直接退出拨号。
		{
			alarming=false;
		}
		else
		{
			//实现拨号功能 
			Intent intent1 = new Intent("android.intent.action.CALL",Uri.parse("tel:"+numberString));
				  startActivity(intent1); 
		}
	}
}
