/*
 * Timer for a switch reservation that persists through TimeDBHelper and sends its settings as
 * 15-byte frames. SendUDP goes to the server or client service depending on mainmode, while
 * SendAlarmData writes to a Bluetooth connection only in mainmode 0. Enable and Delete send the
 * UDP frame and, in mainmode 0, the alarm frame. Save updates the row for this id when one exists
 * and inserts otherwise.
 */
package com.pelberio.Timer;

import com.pelberio.Buletooth.BluetoothConnect;
import com.pelberio.Connect.Connect;
import com.pelberio.Utils.publicValues;
import com.pelberio.database.TimeDBHelper;

public class SwitchTimer extends Timer {
	private int resernumb=0;
	Connect myConnect=new BluetoothConnect(null, null);
	private TimeDBHelper myTimeDBHelper=new TimeDBHelper(publicValues.myContext);
	public void setReserNumb(int reservationnumbin)
	{
		resernumb=reservationnumbin;
	}
	public int getReserNumb()
	{
		return resernumb;
	}	
	@SuppressWarnings("static-access")
	@Override
	public void Enable(int enable) {
		// Status is stored before the frames are built so they carry the new value.
		status=enable;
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
		// Builds the alarm frame on every call, but SendAlarmData writes it only in mainmode 0.
		SendAlarmData(1);
	}
	public void SendAlarmData(int enable)
	{	
		// Code is split big-endian over bytes 3 to 5: the default 15 gives 0, 0, 15, and 0x123456
		// gives 0x12, 0x34, 0x56. Byte 7 is 6 for countdown 0, action 1 and status 1, or 7 when
		// disabling. Byte 8 is always 0, and byte 9 carries the reservation number.
		byte[] mdata=new byte[15];
		mdata[0]=(byte)0xa3;
		mdata[1]=(byte)id;
		mdata[2]=(byte)deviceid;
		mdata[3]=(byte)(code/65536%256);
		mdata[4]=(byte)(code/256%256);
		mdata[5]=(byte)(code%256);
		mdata[6]=(byte)codewidth;
		mdata[7]=(byte)(countdown*8+action*4+status*2);
		if(enable==0)
		{
			mdata[7]=(byte)(mdata[7]+1);
		}
		mdata[8]=0;
		mdata[9]=(byte)resernumb;
		// Date and time go high byte then low byte, with the date high byte raised by 1.
		mdata[10]=(byte)(date/256%256+1);
		mdata[11]=(byte)(date%256);
		mdata[12]=(byte)weekday;
		mdata[13]=(byte)(time/256%256);
		mdata[14]=(byte)(time%256);
		if(publicValues.mainmode==0)
	    {
			myConnect.write(mdata,15);
	    }
	}
	public void SendUDP(int enable)
	{		
		// Identical to the alarm frame apart from byte 0, which is chosen by mainmode.
		byte[] mydata=new byte[15];
		if(publicValues.mainmode==0)
	    {
		   mydata[0]=(byte)0xb2;
	    }
	    else
	    {
	       mydata[0]=(byte)0xa3;
	    }
		mydata[1]=(byte)id;
		mydata[2]=(byte)deviceid;
		mydata[3]=(byte)(code/65536%256);
		mydata[4]=(byte)(code/256%256);
		mydata[5]=(byte)(code%256);
		mydata[6]=(byte)codewidth;
		mydata[7]=(byte)(countdown*8+action*4+status*2);
		if(enable==0)
		{
			mydata[7]=(byte)(mydata[7]+1);
		}
		mydata[8]=0;
		mydata[9]=(byte)resernumb;
		mydata[10]=(byte)((date/256)%256+1);
		mydata[11]=(byte)(date%256);
		mydata[12]=(byte)weekday;
		mydata[13]=(byte)((time/256)%256);
		mydata[14]=(byte)(time%256);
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
