/*
 * Watches the SMS inbox and turns text commands from registered phone numbers into home-control
 * actions. On each change it queries unread inbox messages newest first and skips senders whose
 * address does not end with a stored host number. It then matches keywords in the body to
 * all-on/off, switch, scene, reservation or security commands. Switch, scene and reservation
 * commands act directly through the database helpers and device objects, while security commands
 * and a list refresh are posted to the Handler passed in. Each handled message is marked read so
 * the next query no longer returns it, and the cursor is closed however the loop ends.
 */
package com.pelberio.ReadSMS;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.pelberio.Device.SwitchDevice;
import com.pelberio.ElectricalControlTab;
import com.pelberio.Utils.publicValues;
import com.pelberio.database.PhonenumdbHelper;
import com.pelberio.database.ReservationDBHelper;
import com.pelberio.database.SceneDBHelper;
import com.pelberio.database.SwitchDBHelper;

public class SMSDBObserver extends ContentObserver{
	public static final String SMS_URI_INBOX = "content://sms/inbox";   
	 private Context ctx; 
	 private final Handler mHandler;
	 private PhonenumdbHelper phone_db;
	 SwitchDBHelper mySwitchDBHelper;
	 SceneDBHelper mySceneDBHelper;
	 ReservationDBHelper myReserDBHelper;
	    /**
	     * Opens the phone-number, switch, scene and reservation helpers once with the given
	     * context. The handler serves both as the observer's callback handler and as the target
	     * for command messages.
	     */
	    public SMSDBObserver(Handler handler,Context context) {   
	        super(handler);   
	        this.ctx = context;  
	        this.mHandler=handler;
	        phone_db=new PhonenumdbHelper(ctx);
	        mySwitchDBHelper=new SwitchDBHelper(ctx);
	        mySceneDBHelper=new SceneDBHelper(ctx);
	        myReserDBHelper=new ReservationDBHelper(ctx);
	    }   
	    
	    @Override  
	    public void onChange(boolean selfChange) {   
	        super.onChange(selfChange);   
	        Cursor cur = null;
	        try {   
	            // 收件箱短信   
	            Uri inboxUri = Uri.parse(SMS_URI_INBOX);   
	            // Column order matters: the body is read by index 3, the address by index 1, and
	            // the row id by index 0 when the message is marked read.
	            String[] reqCols = new String[] { "_id", "address", "read", "body" };   
	            String[] Arg=new String[1];  
	            Arg[0]="0";  
	            ContentResolver cr = ctx.getContentResolver();   
	            // Only unread rows are returned, newest first, so messages marked read further
	            // down are not acted on again.
	            cur = cr.query(inboxUri, reqCols, "read = 0", null,   
	                    "date desc");   
	              
	            cur.moveToFirst();  
	            int mcount=cur.getCount();  
	            if(mcount>=1)  
	            {  
		            for(int i=0;i<mcount;i++)   
		            {  
		            	String messagebody= cur.getString(3); 
		            	String  address=cur.getString(1);
		            	// Host numbers are reloaded for every message. A sender matches when its
		            	// address ends with a stored number, so an address carrying an extra
		            	// prefix before the stored digits still passes.
		            	String[] phonenumb=phone_db.getHostValue();
		            	int myflag=0;
		            	for(int j=0;j<phonenumb.length;j++)
		            	{
		            		// Null and empty entries are skipped because every string ends with
		            		// the empty string, which would accept any sender.
		            		if(phonenumb[j]!=null && phonenumb[j].length()>0 && address.endsWith(phonenumb[j]))
		            		{
		            			myflag=1;
		            			break;
		            		}
		            	}
		            	// Messages from unlisted senders are stepped over without being marked
		            	// read.
		            	if(myflag==0)
		            	{
		            		cur.moveToNext();
		            		continue;
		            	}
		            	int areanumb=0;
		            	// Each 全 check excludes its 已-prefixed form, so a body containing 已全开 or
		            	// 已全关 is not taken as an all-switch command. The first keyword that
		            	// matches in this chain decides the command.
		            	if(messagebody.indexOf("全开")!=-1 && messagebody.indexOf("已全开")==-1)
		            	{
		            		AllOnOff(1);
		            	}
		            	else if(messagebody.indexOf("全关")!=-1 && messagebody.indexOf("已全关")==-1)
		            	{
		            		AllOnOff(0);
		            	}
		            	else if(messagebody.indexOf("开关")!=-1)
		            	{	            		
		            		int SwOnOff;
		            		// Keywords are stripped before parsing so that only the number
		            		// remains. For 开关3开, removing 开关 leaves 3开; 开 sets SwOnOff to 1,
		            		// removing it leaves 3, and areanumb becomes 3. 打开 and 关闭 are tested
		            		// before 开 and 关 so the two-character form is removed whole.
		            		messagebody=messagebody.replace("开关", "");
		            		if(messagebody.indexOf("打开")!=-1)
		            		{
		            			SwOnOff=1;
		            			messagebody=messagebody.replace("打开", "");
		            		}
		            		else if(messagebody.indexOf("开")!=-1)
		            		{
		            			SwOnOff=1;
		            			messagebody=messagebody.replace("开", "");
		            		}
		            		else if(messagebody.indexOf("关闭")!=-1)
		            		{
		            			SwOnOff=0;
		            			messagebody=messagebody.replace("关闭", "");
		            		}
		            		else if(messagebody.indexOf("关")!=-1)
		            		{
		            			SwOnOff=0;
		            			messagebody=messagebody.replace("关", "");
		            		}
		            		else
		            			return;
		            		// Everything except digits and dots is dropped. If nothing is left,
		            		// parseInt throws and the outer catch ends processing of the remaining
		            		// messages.
		            		areanumb=Integer.parseInt(messagebody.replaceAll("[^0-9.]", ""));
		            		SwitchDevice myswitch;
		            		// Number 0 stands for the main switch: a fresh SwitchDevice is used
		            		// instead of a database lookup, and the main switch status is
		            		// recorded. Other numbers are looked up within the current location
		            		// group.
		            		if(areanumb!=0)
		            		{
		            			myswitch=mySwitchDBHelper.getValue(publicValues.locgroupcode, areanumb);
		            		}
		            		else
		            		{
		            			myswitch=new SwitchDevice();
		            		}
		            		if(areanumb==0)
		            			publicValues.mainSwitchStatus=SwOnOff;

		            		if(SwOnOff==0)
		            		{
		            			myswitch.PutOff();
		            		}
		            		else
		            		{
		            			myswitch.PutOn();
		            		}
		            	}
		            	else if(messagebody.indexOf("场景")!=-1)
		            	{
		            		messagebody=messagebody.replace("场景", "");
		            		if(messagebody.indexOf("打开")!=-1)
		            		{
		            			messagebody=messagebody.replace("打开", "");
		            		}
		            		else if(messagebody.indexOf("开")!=-1)
		            		{
		            			messagebody=messagebody.replace("开", "");
		            		}
		            		else
		            			return;
		            		areanumb=Integer.parseInt(messagebody.replaceAll("[^0-9.]", ""));
		            		// All scenes in the current group are disabled first, so the requested
		            		// scene is the only one switched on.
		            		mySceneDBHelper.setAllEnable(publicValues.locgroupcode, 0);
		            		mySceneDBHelper.getValue(publicValues.locgroupcode, areanumb).PutOn();
		            	}
		            	else if(messagebody.indexOf("预约")!=-1)
		            	{
		            		// Reservations follow the same keyword stripping and number parsing as
		            		// switches and are looked up by number in the current location group.
		            		int SwOnOff;
		            		messagebody=messagebody.replace("预约", "");
		            		if(messagebody.indexOf("打开")!=-1)
		            		{
		            			SwOnOff=1;
		            			messagebody=messagebody.replace("打开", "");
		            		}
		            		else if(messagebody.indexOf("开")!=-1)
		            		{
		            			SwOnOff=1;
		            			messagebody=messagebody.replace("开", "");
		            		}
		            		else if(messagebody.indexOf("关闭")!=-1)
		            		{
		            			SwOnOff=0;
		            			messagebody=messagebody.replace("关闭", "");
		            		}
		            		else if(messagebody.indexOf("关")!=-1)
		            		{
		            			SwOnOff=0;
		            			messagebody=messagebody.replace("关", "");
		            		}
		            		else
		            			return;
		            		areanumb=Integer.parseInt(messagebody.replaceAll("[^0-9.]", ""));
		            		if(SwOnOff==0)
		            		{
		            			myReserDBHelper.getValue(publicValues.locgroupcode, areanumb).PutOff();
		            		}
		            		else
		            		{
		            			myReserDBHelper.getValue(publicValues.locgroupcode, areanumb).PutOn();
		            		}
		            		
		            	}
		            	else 	
		            	{
		            		// security commands are passed to the handler as message 9
		            		int FSValue;
		            		// The 已-prefixed forms are skipped, and values 1 to 4 travel as arg1.
		            		// These are independent ifs, so one body can post several security
		            		// messages.
		            		if(messagebody.indexOf("撤防")!=-1)
		            		{
		            			if(messagebody.indexOf("已撤防")==-1)
			            		{
		            				FSValue=1;
		            				mHandler.obtainMessage(publicValues.MESSAGE_SETSECURITY,FSValue, -1).sendToTarget();
			            		}
		            		}
		            		if(messagebody.indexOf("布防")!=-1)
		            		{
		            			if(messagebody.indexOf("已布防")==-1)
			            		{
		            				FSValue=2;
		            				mHandler.obtainMessage(publicValues.MESSAGE_SETSECURITY,FSValue, -1).sendToTarget();
			            		}
		            		}	                		
		            		if(messagebody.indexOf("解除报警")!=-1)
		            		{
		            			if(messagebody.indexOf("已解除报警")==-1)
			            		{
		            				FSValue=3;
		            				mHandler.obtainMessage(publicValues.MESSAGE_SETSECURITY,FSValue, -1).sendToTarget();
			            		}
		            		}
		            		// 查询 has no 已 exclusion and posts value 4 whenever it appears.
		            		if(messagebody.indexOf("查询")!=-1)
		            		{
		            			FSValue=4;
	            				mHandler.obtainMessage(publicValues.MESSAGE_SETSECURITY,FSValue, -1).sendToTarget();
		            		}
		            	}
		            	// message 23 asks the handler to refresh the switch state
		            	mHandler.obtainMessage(publicValues.CTRL_UPDATA_LIST,4,-1).sendToTarget();
		            	// Marks this row read by its _id so the unread query no longer returns it.
		            	ContentValues values = new ContentValues();  
		            	values.put("read", "1");  
		            	ctx.getContentResolver().update(Uri.parse("content://sms/inbox"), values, " _id=?",  
		            			new String[] { cur.getInt(0)+"" }); 
		                cur.moveToNext();   
		            }  
	            }  
	        } catch (Exception e) {   
	            e.printStackTrace();   
	        } finally {
	            if (cur != null)
	                cur.close();
	        }   
	    }   
	 	/**
	 	 * Turns every switch on (1) or off (0). It updates the switch table and the main status.
	 	 * In mainmode 0 it also drives the local connection and sends a frame through the server
	 	 * service; otherwise it sends through the client service. Finally it broadcasts the change
	 	 * with the context.
	 	 */
	 	private void AllOnOff(int alloff)
	 	{	    	
	 		mySwitchDBHelper.setAllOn(alloff);
	 		publicValues.mainSwitchStatus=alloff;
	 		if(publicValues.mainmode==0)
			{
	 			publicValues.myConnect.AllSwitchOnOFF(alloff);
				// The two-byte payload holds a mode-specific leading byte and the on/off value,
				// and processSendMsg wraps it before sending.
				byte[] mydata={(byte)0xb0,(byte)alloff};
				publicValues.mServerService.sendByte(publicValues.processSendMsg(mydata));
			}
			else
			{
				byte[] mydata={(byte)0xa0,(byte)alloff};
				publicValues.mClientService.sendByte(publicValues.processSendMsg(mydata));
			}
	 		ElectricalControlTab.SendBroadcast(ctx);
	 	}
}
