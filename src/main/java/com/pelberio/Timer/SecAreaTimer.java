/*
 * Timer for a security area that stores itself through its own database helper and pushes its
 * settings as 9-byte frames. SendUDP goes to the server service in mainmode 0 and to the client
 * service otherwise. SendAlarmData writes to a Bluetooth connection only in mainmode 0. Enable and
 * Delete send both frames, Send sends only the alarm frame, and Save upserts by id.
 */
package com.pelberio.Timer;

import com.pelberio.Buletooth.BluetoothConnect;
import com.pelberio.Connect.Connect;
import com.pelberio.Utils.publicValues;
import com.pelberio.database.SecAreaTimeDBHelper;

public class SecAreaTimer extends com.pelberio.Timer.Timer{
	private int secareanumb=0;
	public int devicetype;
	Connect myConnect=new BluetoothConnect(null, null);
	private SecAreaTimeDBHelper myTimeDBHelper=new SecAreaTimeDBHelper(publicValues.myContext);
	public void setSecAreaNumb(int secareanumbin)
	{
		secareanumb=secareanumbin;
	}
	public int getSecAreaNumb()
	{
		return secareanumb;
	}	
	@SuppressWarnings("static-access")
	@Override
	public void Enable(int statusin) {
		// Status is stored before sending so the new value is packed into byte 3, and the record
		// is saved only after both frames are sent.
		status=statusin;
		SendUDP(1);
		if(publicValues.mainmode==0)
		{
			SendAlarmData(1);
		}
		Save();
	}
	@Override
	public void Delete() {
		SendUDP(0);
		if(publicValues.mainmode==0)
		{
			SendAlarmData(0);
		}
		myTimeDBHelper.delete(id);
	}
	@Override
	public void Save() {
		// Updates the row when one exists for this id; otherwise inserts a new one.
		if(myTimeDBHelper.getValue(id)!=null)
		{
			myTimeDBHelper.update(id, this);
		}	
		else
		{
			myTimeDBHelper.insert(this);
		}
	}
	@Override
	public void Send() {
		if(publicValues.mainmode==0)
		{
			SendAlarmData(1);
		}
		
	}
	public void SendAlarmData(int enable)
	{	
	    // Byte 3 packs flags. With devicetype 0, countdown 1, action 1 and status 1 it is
	    // 0x80+8+4+2 = 0x8E, and disabling adds 1 to give 0x8F. Date and time are split into high
	    // and low bytes, with the date high byte raised by 1: date 773 gives 4 and 5.
	    byte[] mdata={(byte)0xaf,(byte)id, (byte)secareanumb,
		(byte)(0x80+devicetype*64+countdown * 8+ action *4+(status&0x01) * 2),
		(byte)(date/256%256+1),(byte)(date%256),
		(byte)weekday,(byte)(time/256%256),(byte)(time%256)};
	   
	    if(enable==0)
	    {
	    	mdata[3]=(byte)(mdata[3]+1);
	    }
	    if(publicValues.mainmode==0)
	    {
	    	myConnect.write(mdata,9);
	    }
	    
	}
	public void SendUDP(int enable)
	{		
		// Same layout as SendAlarmData except for the leading byte, which depends on mainmode.
		byte[] mydata=new byte[9];
		if(publicValues.mainmode==0)
	    {
		   mydata[0]=(byte)0xbd;
	    }
	    else
	    {
	       mydata[0]=(byte)0xaf;
	    }
	    mydata[1]=(byte)id;
	    mydata[2]=(byte)secareanumb;
	    mydata[3]=(byte)(0x80+devicetype*64+countdown * 8+ action *4+(status&0x01) * 2);	    			
	    if(enable==0)
	    {
	    	mydata[3]=(byte)(mydata[3]+1);
	    }
		mydata[4]=(byte)((date/256)%256+1);
		mydata[5]=(byte)(date%256);
		mydata[6]=(byte)weekday;
		mydata[7]=(byte)((time/256)%256);
		mydata[8]=(byte)(time%256);
		if(publicValues.mainmode==0)
	    {
			 publicValues.mServerService.sendByte(publicValues.processSendMsg(mydata));
	    }
	    else
	    {
			 publicValues.mClientService.sendByte(publicValues.processSendMsg(mydata));
	    }
	}
}
