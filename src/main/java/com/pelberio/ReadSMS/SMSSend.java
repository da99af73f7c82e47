/*
 * Sends a text message through the default SmsManager and reports the outcome with a toast.
 * Broadcast PendingIntents are attached for the sent and delivered events, and a receiver
 * registered for the sent action maps the result code to a message.
 */
package com.pelberio.ReadSMS;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.widget.Toast;

public class SMSSend {
	private Context smscontext;
	public SMSSend(Context mycontext) {
		smscontext=mycontext;
	}
	public void sendSMS(String SendPhoneName,String SendPhoneNumb,String SMSbody) {   
        SmsManager sManager = SmsManager.getDefault();  //从SmsManager来获取SMS的实例。    
        
        String SENT_SMS_ACTION = "SENT_SMS_ACTION";  
		String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";  
		// create the sentIntent parameter  
		Intent sentIntent = new Intent(SENT_SMS_ACTION);  
		PendingIntent sentPI = PendingIntent.getBroadcast(smscontext, 0, sentIntent, 0);  
		// create the deilverIntent parameter  
		Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);  
		PendingIntent deliverPI = PendingIntent.getBroadcast(smscontext, 0, deliverIntent, 0);
        sManager.sendTextMessage(SendPhoneNumb, null, SMSbody, sentPI, deliverPI);     
		// The receiver listens only for SENT_SMS_ACTION on the stored context, so only the send
		// result produces a toast. Result codes not listed in the switch show nothing.
		smscontext.registerReceiver(new BroadcastReceiver() {  
			@Override  
			public void onReceive(Context context, Intent intent) {  
				 switch(getResultCode()) {
				 case Activity.RESULT_OK:  
					 Toast.makeText(smscontext,"发送成功", Toast.LENGTH_LONG).show();  
					 break;  
				 case SmsManager.RESULT_ERROR_GENERIC_FAILURE:  
					 Toast.makeText(smscontext,"未知错误", Toast.LENGTH_LONG).show();  
					 break;  
				 case SmsManager.RESULT_ERROR_RADIO_OFF:  
					Toast.makeText(smscontext,"无网络信号", Toast.LENGTH_LONG).show();  
					 break;  
				 case SmsManager.RESULT_ERROR_NULL_PDU:  
					Toast.makeText(smscontext,"PDU错误", Toast.LENGTH_LONG).show();  
			    	 break;   
			    	 }  
             
			} 
		}, new IntentFilter(SENT_SMS_ACTION));  	
	}
}
