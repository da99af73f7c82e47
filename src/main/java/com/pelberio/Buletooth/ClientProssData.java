/*
 * Decodes framed byte commands from a connected peer and applies them to the app's local database
 * and UI. ProcessDataCommand collects raw bytes into a buffer shared through publicValues, between
 * a 0x7e start byte and a 0x7a end byte. ProcessCommand then unescapes the frame and checks its
 * length and checksum. ProcessData dispatches the payload on its first byte to a ProcessXX
 * handler. Most handlers create, update or delete a stored record under publicValues.locgroupcode,
 * which ProcessD4 sets, then call SendResult to post list refreshes through the Handler. Others
 * forward alarms, triggers and counts to the Handler.
 */
package com.pelberio.Buletooth;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.pelberio.Device.SensorDevice;
import com.pelberio.Device.SwitchDevice;
import com.pelberio.Timer.SecAreaTimer;
import com.pelberio.Timer.SwitchTimer;
import com.pelberio.Utils.publicValues;
import com.pelberio.database.ReservationDBHelper;
import com.pelberio.database.SceneDBHelper;
import com.pelberio.database.SecAreaDBHelper;
import com.pelberio.database.SecAreaTimeDBHelper;
import com.pelberio.database.SensorDBHelper;
import com.pelberio.database.SensorGroupDBHelper;
import com.pelberio.database.SwitchDBHelper;
import com.pelberio.database.SwitchGroupDBHelper;
import com.pelberio.database.TimeDBHelper;
import com.pelberio.group.Reser;
import com.pelberio.group.Scene;
import com.pelberio.group.SecArea;
import com.pelberio.group.SensorGroup;
import com.pelberio.group.SwitchGroup;

public class ClientProssData {
	private Context ctx;
	/**
	 * Receives every message this class posts: list refreshes, download-back counts, alarms and
	 * triggers. Each message is delivered on the Handler's own thread, not the caller's.
	 */
	private final Handler mHandler;
	private SwitchDBHelper mySwitchDBHelper;
	private SensorDBHelper mySensorDBHelper;
	private TimeDBHelper Timer_db;
	private SensorGroupDBHelper mySensorGroupDBHelper;
	private SwitchGroupDBHelper mySwitchGroupDBHelper;
	private SecAreaDBHelper mySecAreaDBHelper;
	private SecAreaTimeDBHelper mySecAreaTimeDBHelper;
	private ReservationDBHelper myReserDBHelper;
	private SceneDBHelper mySceneDBHelper;
	private static int waitingback=0;
	/**
	 * Opens one helper per table up front, all bound to the same Context, so any handler can read
	 * or write its table without further setup.
	 */
	public ClientProssData(Handler mHandler, Context ctx) {
			this.ctx=ctx;
			this.mHandler=mHandler;
			Timer_db = new TimeDBHelper(ctx);
			mySwitchDBHelper=new SwitchDBHelper(ctx);
			mySensorDBHelper=new SensorDBHelper(ctx, null);
			mySecAreaDBHelper=new SecAreaDBHelper(ctx);
			mySecAreaTimeDBHelper=new SecAreaTimeDBHelper(ctx);
			myReserDBHelper=new ReservationDBHelper(ctx);
			mySceneDBHelper=new SceneDBHelper(ctx);
			mySensorGroupDBHelper = new SensorGroupDBHelper(ctx);
			mySwitchGroupDBHelper = new SwitchGroupDBHelper(ctx);
		}
		/**
		 * Receives an unescaped, checksum-verified payload whose first byte is the opcode. Codes
		 * without a case, such as 0xb3 or 0xbe, are dropped with no acknowledgement. Only an empty
		 * payload is rejected here, so each handler checks its own minimum length.
		 */
		private void ProcessData(byte[] data,String adress){
			if (data.length==0) {
				return;
			}
			Log.v("tag", "resv "+publicValues.byteToUnsigned(data[0]));
			switch (data[0]) {
			case (byte) 0xb0: 
				ProcessB0(data,adress);
				break;
			case (byte) 0xb1:
				ProcessB1(data,adress);				
				break;
			case (byte) 0xb2:
				ProcessB2(data,adress);				
				break;
			case (byte) 0xb4:
				ProcessB4(data,adress);
				// data[1] is logged only when present, so a one-byte 0xb4 payload is still
				// handled.
				if(data.length>=2)
					Log.v("tag", "resv b4 "+publicValues.byteToUnsigned(data[1]));
				break;
			case (byte) 0xb6:	
				ProcessB6(data,adress);			
				break;
			case (byte) 0xb7:		
				ProcessB7(data,adress);		
				break;				
			case (byte) 0xb8:
				ProcessB8(data,adress);			
				break;
			case (byte) 0xb9:
				ProcessB9(data,adress);
				break;	
			case (byte) 0xba:
				ProcessBA(data,adress);
				break;	
			case (byte) 0xbb:
				ProcessBB(data,adress);
				break;
			case (byte)0xbc:		
				ProcessBC(data,adress);		
				break;
			case (byte)0xbd:	
				ProcessBD(data,adress);		
				break;
			case (byte)0xbf:
				ProcessBF(data,adress);
				break;
			case (byte)0xd0:
				ProcessD0(data,adress);
				break;				
			case (byte)0xd1:
				ProcessD1(data,adress);
				break;
			case (byte)0xd2:
				ProcessD2(data,adress);
				break;	
			case (byte)0xd3:
				ProcessD3(data,adress);
				break;	
			case (byte)0xd4:
				ProcessD4(data,adress);
				break;	
			default:
				break;
			}

		}
		/**
		 * Every record handler ends here, so both the control list and the security list are asked
		 * to refresh after each change, including deletes and no-op acknowledgements.
		 */
		private void SendResult(byte command ,String adress){
			
			updataCtrlListview();
			updataSecListview();
			byte[] data=new byte[2];
			data[0]=(byte) 0xC4;
			data[1]=command;
		}
		/**
		 * Payload: opcode, then master status. The status goes to every stored switch and is
		 * cached in mainSwitchStatus. Master off (0) also disables every scene of the current
		 * group.
		 */
		private void ProcessB0(byte[] data,String adress){			
			if (data.length<2) {
				return;
			}
			int status=publicValues.byteToUnsigned(data[1]);
			mySwitchDBHelper.setAllOn(status);
			publicValues.mainSwitchStatus=status;
			if (status==0) {
				mySceneDBHelper.setAllEnable(publicValues.locgroupcode, 0);
			}
			SendResult((byte)0xb0,adress);
		}
		/**
		 * Layout: [1] id, [2] status, [3] type, [4] keep flag (zero means delete), [5..] name.
		 * Payloads under five bytes are ignored without acknowledgement.
		 */
		private void ProcessB1(byte[] data,String adress){
			if (data.length<5) {
				return;
			}
			// Everything after the five header bytes is the name, so an exactly five-byte payload
			// gives an empty name.
			int namelen=data.length-5;
			byte [] namebyte=new byte[namelen];
			int id= publicValues.byteToUnsigned(data[1]);
			SwitchDevice myDevice=mySwitchDBHelper.getValue(publicValues.locgroupcode,id);
			if (myDevice==null) {
				// A delete request for an id with no stored record has nothing to remove, so it is
				// only acknowledged.
				if ( data[4]!=0x00) {		
					myDevice=new SwitchDevice();
					myDevice.setID(id);
				} else {
					SendResult((byte)0xb1,adress);
					return;
				}
			}
			if (data[4]!=0x00) {
					myDevice.setGroupnumb(publicValues.locgroupcode);
					myDevice.setStatus(publicValues.byteToUnsigned(data[2]));
					myDevice.setType(publicValues.byteToUnsigned(data[3]));
					for (int i = 0;i<namebyte.length;i++) {
					   namebyte[i]= data[i+5];
					}
					// The name bytes are decoded with the platform default charset.
					String nameString=new String(namebyte);		                   
		            myDevice.setName(nameString);
		            myDevice.setIsfound(1);
		            // id 0 is the main switch, which is not stored
		            if (id!=0) {
						myDevice.Save();
		            }else{
		            	publicValues.mainSwitchStatus=myDevice.getStatus();
		            }
			}else{
					myDevice.Delete();
			}
			SendResult((byte)0xb1,adress);
		}
		/**
		 * Needs at least 15 bytes; shorter payloads get no acknowledgement. Bit 0x01 of the flag
		 * byte data[7] deletes timer data[1]. Otherwise a new timer is built from the flags and
		 * fields, then saved and sent.
		 */
		private void ProcessB2(byte[] data,String adress){
			if (data.length>=15) {
				int flags=publicValues.byteToUnsigned(data[7]);
				if ((flags&0x01)>0) {		
					int timer_id= publicValues.byteToUnsigned(data[1]);
					if (Timer_db.getValue(timer_id)!=null) {
						Timer_db.delete(timer_id);
					}
					SendResult((byte)0xb2,adress);
				}else{
					SwitchTimer myTimer=new SwitchTimer();
					// Bit 0x80 selects the upper status pair and bit 0x02 picks within it: flags
					// 0x02 give 1, 0x80 give 2, 0x82 give 3.
					if ((flags&0x80)==0) {
						if ((flags&0x02)>0) {
							myTimer.setStatus(1);
						}else {
							myTimer.setStatus(0);
						}
					}else{
						if ((flags&0x02)>0) {
							myTimer.setStatus(3);
						}else {
							myTimer.setStatus(2);
						}						
					}
					if ((flags&0x04)>0) {
						myTimer.setAction(1);
					}else {
						myTimer.setAction(0);
					}
					if ((flags&0x08)>0) {
						myTimer.setCountdown(1);
					}else {
						myTimer.setCountdown(0);
					}
					myTimer.setID(publicValues.byteToUnsigned(data[1]));
					myTimer.setDeviceid(publicValues.byteToUnsigned(data[2]));
					// The high date byte is stored one higher than its value: data[10]=1,
					// data[11]=5 gives 0*256+5 = 5, while data[10]=0 gives a negative date.
					myTimer.setDate((publicValues.byteToUnsigned(data[10])-1)*256+publicValues.byteToUnsigned(data[11]));
					myTimer.setReserNumb(data[9]);
					myTimer.setWeekday(publicValues.byteToUnsigned(data[12]));
					// Big-endian 16-bit time: data[13]=0x01, data[14]=0x2c gives 256+44 = 300.
					myTimer.setTime(publicValues.byteToUnsigned(data[13])*256+publicValues.byteToUnsigned(data[14]));
					myTimer.setChanged(0);
					myTimer.Save();
					myTimer.Send();
					updataCtrlListview();
					SendResult((byte)0xb2,adress);
				}
			}
		}
		/**
		 * Acknowledged without reading the payload.
		 */
		private void ProcessB4(byte[] data,String adress){
				SendResult((byte)0xb4,adress);
		}
		/**
		 * Acknowledged without reading the payload.
		 */
		private void ProcessB6(byte[] data,String adress){
			SendResult((byte)0xb6,adress);
		}
		/**
		 * Same layout as 0xb1 but with a level byte at data[5], so the name starts at data[6] and
		 * at least six bytes are needed. Unlike switches, id 0 is stored like any other sensor.
		 */
		private void ProcessB7(byte[] data,String adress) {
				if (data.length<6) {
					return;
				}
				int namelen=data.length-6;
				byte [] namebyte=new byte[namelen];
				int id= publicValues.byteToUnsigned(data[1]);
				SensorDevice myDevice=mySensorDBHelper.getValue(publicValues.locgroupcode,id);
				if (myDevice==null) {
					if (data[4]!=0x00) {
						myDevice=new SensorDevice();
						myDevice.setID(id);
					} else{
						SendResult((byte)0xb7,adress);
						return;
					}
				} 
				if (data[4]!=0x00) {
					myDevice.setGroupnumb(publicValues.locgroupcode);
					myDevice.setStatus(publicValues.byteToUnsigned(data[2]));
					myDevice.setType(publicValues.byteToUnsigned(data[3]));
					myDevice.setLevel(publicValues.byteToUnsigned(data[5]));
					for (int i = 0;i<namebyte.length;i++) {
					   namebyte[i]= data[i+6];
					}
					String nameString=new String(namebyte);		                   
		            myDevice.setName(nameString);
		            myDevice.setIsfound(1);		           
					myDevice.Save();		            				
	
				}else{
						myDevice.Delete();
				}
				SendResult((byte)0xb7,adress);
		}
		/**
		 * Forwards the count in data[1], boxed as an Integer, to the Handler with
		 * MESSAGE_DOWNBACK.
		 */
		private void ProcessB8(byte[] data,String adress){
			if (data.length<2) {
				return;
			}
			int num=publicValues.byteToUnsigned(data[1]);
			mHandler.obtainMessage(publicValues.MESSAGE_DOWNBACK, Integer.valueOf(num)).sendToTarget();
			SendResult((byte)0xb8,adress);
		}
		private void ProcessB9(byte[] data,String adress){
		    if (data.length>=5) {
		    	// When data[4] is 0 and data[3] is below 4, a trigger is posted with arg1=data[2],
		    	// arg2=data[3]. Any other combination posts an alarm with arg1=data[1],
		    	// arg2=data[2] and data[3] as the object.
		    	if (publicValues.byteToUnsigned(data[4])==0&&publicValues.byteToUnsigned(data[3])<4) {
		    		mHandler.obtainMessage(publicValues.MESSAGE_TRIGGER, publicValues.byteToUnsigned(data[2]),publicValues.byteToUnsigned(data[3])).sendToTarget();
				}else {
					mHandler.obtainMessage(publicValues.MESSAGE_ALARM, publicValues.byteToUnsigned(data[1]), publicValues.byteToUnsigned(data[2]),Integer.valueOf(publicValues.byteToUnsigned(data[3]))).sendToTarget();	
				}

				SendResult((byte)0xb9,adress);
			}
		}
		/**
		 * Payload: [1] switch id, [2] status, where 0 means off and any other value means on.
		 * Needs three bytes, else nothing is acknowledged.
		 */
		private void ProcessBA(byte[] data,String adress){
			if (data.length>=3) {	
				int id= publicValues.byteToUnsigned(data[1]);
				int status=publicValues.byteToUnsigned(data[2]);
				SwitchDevice myDevice=mySwitchDBHelper.getValue(publicValues.locgroupcode,id);
				if(id==0){//总控
					publicValues.mainSwitchStatus=status;
				}else if(myDevice!=null){
					myDevice.setGroupnumb(publicValues.locgroupcode);
					if(status==0){
						myDevice.PutOff();
					}else{					
						myDevice.PutOn();
					}
				}

				
				SendResult((byte)0xba,adress);
			}
		}
		
		/**
		 * Acknowledged without using the payload.
		 */
		private void ProcessBB(byte[] data,String adress){
			int namelen=data.length;
			SendResult((byte)0xbb,adress);
		}
		/**
		 * Acknowledged only when at least three bytes arrived; the contents are not read.
		 */
		private void ProcessBC(byte[] data,String adress){
			if (data.length>=3) {

				SendResult((byte)0xbc,adress);
			}
		}
		/**
		 * Layout: [1] timer id, [2] area number, [3] flags, [4..5] date (high byte offset by one,
		 * as in 0xb2), [6] weekday, [7..8] time. Unlike 0xb2, an existing timer is loaded and
		 * overwritten, status has only two values, and changed is set to 1.
		 */
		private void ProcessBD(byte[] data,String adress){
			if (data.length>=9) {
				int flags=publicValues.byteToUnsigned(data[3]);
				int id= publicValues.byteToUnsigned(data[1]);
				if ((flags&1)>0) {					
					if (mySecAreaTimeDBHelper.getValue(id)!=null) {
						mySecAreaTimeDBHelper.delete(id);
					}
					SendResult((byte)0xbd,adress);
				}else{
					SecAreaTimer mySecAreaTimer=mySecAreaTimeDBHelper.getValue(id);
					if (mySecAreaTimer==null) {
						mySecAreaTimer=new SecAreaTimer();
					}
					if ((flags&2)>0) {
						mySecAreaTimer.setStatus(1);
					}else {
						mySecAreaTimer.setStatus(0);
					}
					if ((flags&4)>0) {
						mySecAreaTimer.setAction(1);
					}else {
						mySecAreaTimer.setAction(0);
					}
					if ((flags&8)>0) {
						mySecAreaTimer.setCountdown(1);
					}else {
						mySecAreaTimer.setCountdown(0);
					}
					mySecAreaTimer.setID(id);
					mySecAreaTimer.setSecAreaNumb(publicValues.byteToUnsigned(data[2]));
					mySecAreaTimer.setDate((publicValues.byteToUnsigned(data[4])-1)*256+publicValues.byteToUnsigned(data[5]));
					mySecAreaTimer.setWeekday(publicValues.byteToUnsigned(data[6]));
					mySecAreaTimer.setTime(publicValues.byteToUnsigned(data[7])*256+publicValues.byteToUnsigned(data[8]));
					mySecAreaTimer.setChanged(1);
					mySecAreaTimer.Save();
					mySecAreaTimer.Send();
					SendResult((byte)0xbd,adress);
				}
			}
		}
		/**
		 * Layout: [1] id, [2] status, [3] type, [4] keep flag, [5] device count n, [6..5+n] device
		 * ids, then the name. Example: ten bytes with n=2 and ids 3 and 9 store "3,9" and a
		 * two-byte name from data[8..9].
		 */
		private void ProcessBF(byte[] data,String adress){
				int alllength=data.length;
				if (alllength<6) {
					return;
				}
				int devcount=publicValues.byteToUnsigned(data[5]);
				// A count larger than the bytes present makes namelen negative, and the record is
				// dropped before any id is read.
				int namelen=alllength-6-devcount;
				if (namelen<0) {
					return;
				}
				byte [] namebyte=new byte[namelen];
				int id= publicValues.byteToUnsigned(data[1]);
				SecArea mySecArea=mySecAreaDBHelper.getValue(publicValues.locgroupcode,id);
				if (mySecArea==null) {
					if (data[4]!=0x00) {
						mySecArea=new SecArea();
						mySecArea.setID(id);
					} else {
						SendResult((byte)0xbf,adress);
						return;
					}
				} 
				if (data[4]!=0x00) {
					mySecArea.setGroupnumb(publicValues.locgroupcode);
					mySecArea.setStatus(publicValues.byteToUnsigned(data[2]));
					mySecArea.setType(publicValues.byteToUnsigned(data[3]));
					String devidString="";
					if (devcount>0) {
						devidString=""+publicValues.byteToUnsigned(data[6]);
						for (int i=1;i<devcount;i++) {
							devidString+=","+publicValues.byteToUnsigned(data[i+6]);
						}
					}
					mySecArea.setDeviceid(devidString);
					for (int i = 0;i<namebyte.length;i++) {
					   namebyte[i]= data[i+devcount+6];
					}
					String nameString=new String(namebyte);		                   
					mySecArea.setName(nameString);
					mySecArea.Save();		

				}else{
					mySecArea.Delete();
				}
				SendResult((byte)0xbf,adress);
		}
		/**
		 * Same layout and keep/delete rule as 0xb1, for reservations; there is no id-0 special
		 * case and no found flag.
		 */
		private void ProcessD0(byte[] data,String adress){
			if (data.length<5) {
				return;
			}
			int namelen=data.length-5;
			byte [] namebyte=new byte[namelen];
			int id= publicValues.byteToUnsigned(data[1]);
			Reser myReser=myReserDBHelper.getValue(publicValues.locgroupcode,id);
			if (myReser==null) {
				if (data[4]!=0x00) {
					myReser=new Reser();
					myReser.setID(id);
				} else {
					SendResult((byte)0xd0,adress);
					return;
				}
			} 
			if (data[4]!=0x00) {
				myReser.setGroupnumb(publicValues.locgroupcode);
				myReser.setStatus(publicValues.byteToUnsigned(data[2]));
				myReser.setType(publicValues.byteToUnsigned(data[3]));
				for (int i = 0;i<namebyte.length;i++) {
				   namebyte[i]= data[i+5];
				}
				String nameString=new String(namebyte);		                   
	            myReser.setName(nameString);
				myReser.Save();		            				

			}else{
					myReser.Delete();
			}
			SendResult((byte)0xd0,adress);
		}
		/**
		 * Layout: [1] id, [2] status, [3] type, [4] keep flag, [5] on-count a, a on-ids, off-count
		 * b, b off-ids, then the name.
		 */
		private void ProcessD1(byte[] data,String adress){
			int alllength=data.length;
			if (alllength<7) {
				return;
			}
			int devcountOn=publicValues.byteToUnsigned(data[5]);
			// The off-count sits at data[6+a], so this guard makes sure that index exists before
			// it is read.
			if (6+devcountOn>=alllength) {
				return;
			}
			int devcountOff=publicValues.byteToUnsigned(data[6+devcountOn]);
			// Example: length 12 with a=2 and b=1 puts on-ids at data[6..7], the off-count at
			// data[8], the off-id at data[9] and a two-byte name at data[10..11] (12-7-2-1 = 2).
			int namelen=alllength-7-devcountOn-devcountOff;
			if (namelen<0) {
				return;
			}
			byte [] namebyte=new byte[namelen];
			int id= publicValues.byteToUnsigned(data[1]);
			Scene myScene=mySceneDBHelper.getValue(publicValues.locgroupcode,id);
			if (myScene==null) {
				if (data[4]!=0x00) {
					myScene=new Scene();
					myScene.setID(id);
				} else {
					SendResult((byte)0xd1,adress);
					return;
				}
			} 
			// The status is read before saving because status 1 first clears the enabled flag on
			// every scene in the group.
			if (data[4]!=0x00) {	
				int status=publicValues.byteToUnsigned(data[2]);
				// enabling a scene disables all the others first
				if (status==1) {
					mySceneDBHelper.setAllEnable(publicValues.locgroupcode, 0);
				}
				myScene.setGroupnumb(publicValues.locgroupcode);
				myScene.setStatus(status);
				myScene.setType(publicValues.byteToUnsigned(data[3]));
				String devidStringon="";
				if (devcountOn>0) {
					devidStringon=""+publicValues.byteToUnsigned(data[6]);
					for (int i=1;i<devcountOn;i++) {
						devidStringon+=","+publicValues.byteToUnsigned(data[i+6]);
					}
				}
				myScene.setDeviceOnID(devidStringon);
				String devidStringoff="";
				if (devcountOff>0) {
					devidStringoff=""+publicValues.byteToUnsigned(data[7+devcountOn]);
					for (int i=1;i<devcountOff;i++) {
						devidStringoff+=","+publicValues.byteToUnsigned(data[i+7+devcountOn]);
					}
				}
				myScene.setDeviceOffID(devidStringoff);
				for (int i = 0;i<namebyte.length;i++) {
				   // The name starts right after both id lists, at offset 7+a+b.
				   namebyte[i]= data[i+devcountOff+7+devcountOn];
				}
				String nameString=new String(namebyte);		                   
	            myScene.setName(nameString);
				myScene.Save();		            				

			}else{
					myScene.Delete();
			}
			SendResult((byte)0xd1,adress);
		}
		/**
		 * Same layout as 0xbf, storing the comma-joined ids as a switch group's device list.
		 */
		private void ProcessD2(byte[] data,String adress){
			int alllength=data.length;
			if (alllength<6) {
				return;
			}
			int devcount=publicValues.byteToUnsigned(data[5]);
			int namelen=alllength-6-devcount;
			if (namelen<0) {
				return;
			}
			byte [] namebyte=new byte[namelen];
			int id= publicValues.byteToUnsigned(data[1]);
			SwitchGroup mySwitchGroup=mySwitchGroupDBHelper.getValue(publicValues.locgroupcode,id);
			if (mySwitchGroup==null) {
				if (data[4]!=0x00) {
					mySwitchGroup=new SwitchGroup();
					mySwitchGroup.setID(id);
				} else {
					SendResult((byte)0xd2,adress);
					return;
				}
			} 
			if (data[4]!=0x00) {
				mySwitchGroup.setGroupnumb(publicValues.locgroupcode);
				mySwitchGroup.setStatus(publicValues.byteToUnsigned(data[2]));
				mySwitchGroup.setType(publicValues.byteToUnsigned(data[3]));
				String devidString="";
				if (devcount>0) {
					devidString=""+publicValues.byteToUnsigned(data[6]);
					for (int i=1;i<devcount;i++) {
						devidString+=","+publicValues.byteToUnsigned(data[i+6]);
					}
				}
				mySwitchGroup.setDeviceID(devidString);
				for (int i = 0;i<namebyte.length;i++) {
				   namebyte[i]= data[i+devcount+6];
				}
				String nameString=new String(namebyte);		                   
	            mySwitchGroup.setName(nameString);
				mySwitchGroup.Save();		            				

			}else{
					mySwitchGroup.Delete();
			}
			SendResult((byte)0xd2,adress);
		}
		private void setSensorGroup(){
			
		}
		/**
		 * Same layout as 0xbf, storing the comma-joined ids as a sensor group's device list.
		 */
		private void ProcessD3(byte[] data,String adress){
			int alllength=data.length;
			if (alllength<6) {
				return;
			}
			int devcount=publicValues.byteToUnsigned(data[5]);
			int namelen=alllength-6-devcount;
			if (namelen<0) {
				return;
			}
			byte [] namebyte=new byte[namelen];
			int id= publicValues.byteToUnsigned(data[1]);
			SensorGroup mySensorGroup=mySensorGroupDBHelper.getValue(publicValues.locgroupcode,id);
			if (mySensorGroup==null) {
				if (data[4]!=0x00) {
					mySensorGroup=new SensorGroup();
					mySensorGroup.setID(id);
				} else {
					SendResult((byte)0xd3,adress);
					return;
				}
			} 
			if (data[4]!=0x00) {
				mySensorGroup.setGroupnumb(publicValues.locgroupcode);
				mySensorGroup.setStatus(publicValues.byteToUnsigned(data[2]));
				mySensorGroup.setType(publicValues.byteToUnsigned(data[3]));
				String devidString="";
				if (devcount>0) {
					devidString=""+publicValues.byteToUnsigned(data[6]);
					for (int i=1;i<devcount;i++) {
						devidString+=","+publicValues.byteToUnsigned(data[i+6]);
					}
				}
				mySensorGroup.setDeviceID(devidString);
				for (int i = 0;i<namebyte.length;i++) {
				   namebyte[i]= data[i+devcount+6];
				}
				String nameString=new String(namebyte);		                   
	            mySensorGroup.setName(nameString);
				mySensorGroup.Save();		            				

			}else{
					mySensorGroup.Delete();
			}
			SendResult((byte)0xd3,adress);
		}
		/**
		 * Sets the group every later record is filed under; records handled before this read
		 * whatever locgroupcode held. Nothing is acknowledged.
		 */
		private void ProcessD4(byte[] data,String adress){
			if (data.length<5) {
				return;
			}
			// group code is a big-endian 32-bit value in data[1..4]
			int groupcode=publicValues.byteToUnsigned(data[1])*65536*256+publicValues.byteToUnsigned(data[2])*65536+publicValues.byteToUnsigned(data[3])*256+publicValues.byteToUnsigned(data[4]);
			publicValues.addr=" "+ groupcode;
		    publicValues.locgroupcode= groupcode;
		}
		/**
		 * Posts CTRL_UPDATA_LIST with arg1 0 and arg2 -1.
		 */
		private void updataCtrlListview(){
			  Log.v("main", "BA 2");
			  mHandler.obtainMessage(publicValues.CTRL_UPDATA_LIST, 0, -1).sendToTarget();
		    }
		private void updataSecListview()
	    {
			  mHandler.obtainMessage(publicValues.SEC_UPDATA_LIST, 0, -1).sendToTarget();
	    }
		/**
		 * Takes one buffered frame from 0x7e through 0x7a, still escaped. The payload is passed on
		 * only when the length field fits, the 16-bit checksum matches and the end byte sits where
		 * the length says.
		 */
		private void ProcessCommand(byte[] data,int length, String adress){
			byte [] resv= new byte[length];
			int i=0;
			int j=0;
			// 0x70 is an escape byte: the real value is its sum with the next byte
			while (i<length) {
				// Example: 0x70 0x0e collapses to 0x7e, which lets a start or end byte appear
				// inside the payload. A 0x70 as the last byte is kept as it is.
				if (data[i]==0x70&&i+1<length) {
					resv[j]=(byte) (data[i]+data[i+1]);
					i++;
				}else{
					resv[j]=data[i];
				}
				i++;
				j++;
			}
			// frame: 0x7e, length (2 bytes), payload, checksum (2 bytes), 0x7a
			if (resv.length>2&&resv[0]==0x7e) {
				int commandlenth= publicValues.byteToUnsigned(resv[1])*256+publicValues.byteToUnsigned(resv[2]);
				// The six framing bytes must fit around the payload. Example: 7e 00 02 b0 01 00 b1
				// 7a has length 2, checksum 0xb0+0x01 = 0x00b1 at resv[5..6], and the end byte at
				// resv[7] = resv[length+5].
				if (commandlenth<=resv.length-6) {
					int sum=0;
					int checksum=publicValues.byteToUnsigned(resv[3+commandlenth])*256+publicValues.byteToUnsigned(resv[4+commandlenth]);
					byte[] command=new byte[commandlenth];
					for (i = 0; i < commandlenth; i++) {
						sum+=publicValues.byteToUnsigned(resv[i+3]);	
						command[i]=resv[i+3];
					}
					// The sum is an unbounded int, not truncated to 16 bits, so a payload whose
					// byte sum exceeds 65535 can never match.
					if ((sum==checksum)&&(resv[commandlenth+5]==(byte)0x7a)) {
						ProcessData(command,adress);
					}
				}
			}
		}
		/**
		 * Can be called with any chunk of received bytes, since partial frames carry over between
		 * calls in publicValues.port_data_conmand and port_data_conmand_length. Every 0x7e starts
		 * a fresh 256-byte buffer, discarding any frame in progress, and every 0x7a closes the
		 * current frame.
		 */
		public void ProcessDataCommand(byte[] data,int length,String adress) {
			for(int i=0;i<length;i++){
				if (data[i]==0x7e) {
					publicValues.port_data_conmand=null;
					publicValues.port_data_conmand= new byte[256];
					publicValues.port_data_conmand[0] = 0x7e;	
					publicValues.port_data_conmand_length=1;	
				}else if (data[i]==0x7a) {
					// With no buffer yet, or a full one, the byte is dropped and the length reset.
					// Later bytes then land from index 0, and that frame fails the 0x7e check in
					// ProcessCommand.
					if (publicValues.port_data_conmand==null||publicValues.port_data_conmand_length>=publicValues.port_data_conmand.length) {
						publicValues.port_data_conmand_length = 0;
						continue;
					}
					publicValues.port_data_conmand[publicValues.port_data_conmand_length] = 0x7a;
					publicValues.port_data_conmand_length++;	
					ProcessCommand(publicValues.port_data_conmand,publicValues.port_data_conmand_length, adress);
					// Resetting to 0 without a new 0x7e means stray bytes before the next start
					// byte build a frame that ProcessCommand rejects.
					publicValues.port_data_conmand_length = 0;	
				}else {
					if (publicValues.port_data_conmand==null||publicValues.port_data_conmand_length>=publicValues.port_data_conmand.length) {
						publicValues.port_data_conmand_length = 0;
						continue;
					}
					publicValues.port_data_conmand[publicValues.port_data_conmand_length] = data[i];
					publicValues.port_data_conmand_length++;	
				}
			}
		}
}
