/*
 * Turns a raw byte stream from the Bluetooth controller into commands and acts on them.
 * ProcessDataCommand collects bytes between a 0x7e start marker and a 0x7a end marker in a buffer
 * held in publicValues, so one frame may arrive across several calls. ProcessCommand undoes the
 * 0x70 escapes, checks the length and checksum, and passes the payload to ProcessData, which
 * switches on its first byte. The handlers store switches, sensors, timers and security areas
 * through the database helpers keyed by publicValues.locgroupcode, write replies or follow-up
 * commands to the connections held in publicValues, show toasts, and post messages to the Handler
 * so lists can refresh.
 */
package com.pelberio.Buletooth;

import android.content.Context;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import com.pelberio.Device.SensorDevice;
import com.pelberio.Device.SwitchDevice;
import com.pelberio.R;
import com.pelberio.Timer.SecAreaTimer;
import com.pelberio.Timer.SwitchTimer;
import com.pelberio.Utils.publicValues;
import com.pelberio.database.SecAreaDBHelper;
import com.pelberio.database.SecAreaTimeDBHelper;
import com.pelberio.database.SensorDBHelper;
import com.pelberio.database.SwitchDBHelper;
import com.pelberio.database.TimeDBHelper;
import com.pelberio.group.SecArea;

/**
 * ProcessDataCommand is the only public method; every handler below is reached from it through
 * ProcessCommand and ProcessData.
 */
public class ProssData {
	/**
	 * Receives the list-refresh, trigger, alarm and init-end messages built below with
	 * obtainMessage.
	 */
	private final Handler mHandler;
	private SwitchDBHelper mySwitchDBHelper;
	private SensorDBHelper mySensorDBHelper;
	private SecAreaDBHelper mySecAreaDBHelper;
	private TimeDBHelper Timer_db;
	private SecAreaTimeDBHelper mySecAreaTimeDBHelper;
	
	/**
	 * Used for toasts and for the resource strings that name newly found switches, sensors and
	 * areas.
	 */
	private Context ctx = null;
    private static int waitingback = 0;
    
	/**
	 * Opens one helper per table so each handler can read and write without creating its own.
	 */
	public ProssData(Handler handler, Context context){
		ctx = context;
		mHandler = handler;
		Timer_db = new TimeDBHelper(context);
		mySwitchDBHelper = new SwitchDBHelper(context);
		mySensorDBHelper = new SensorDBHelper(context, null);
		mySecAreaDBHelper = new SecAreaDBHelper(context);
		mySecAreaTimeDBHelper = new SecAreaTimeDBHelper(context);
	}
	/**
	 * buffer holds the payload only, with markers, length and checksum already removed by
	 * ProcessCommand, so buffer[0] is the command code; codes outside 0xb1 to 0xc2 fall through
	 * the switch and are dropped.
	 */
	private void ProcessData(byte[]  buffer){// command  length not include 0x7e 0x7a checksum
		if(buffer == null || buffer.length < 1) return;
		Log.v("tag","resv " + publicValues.byteToUnsigned(buffer[0]));
 	    switch(buffer[0])
	    {
		    case (byte) 0xb1: ProcessB1(buffer); break;
		    case (byte) 0xb2: ProcessB2(buffer); break;
		    case (byte) 0xb3: ProcessB3(buffer); break;
		    case (byte) 0xb4: 
		    	ProcessB4(buffer);
		    	if(buffer.length >= 2)
		    		Log.v("tag","resv b4 " + publicValues.byteToUnsigned(buffer[1]));		    	
		    	break;
		    case (byte) 0xb5: ProcessB5(buffer); break;
		    case (byte) 0xb6: ProcessB6(buffer); break;
		    case (byte) 0xb7: ProcessB7(buffer); break;
		    case (byte) 0xb8: ProcessB8(buffer); break;
		    case (byte) 0xb9: ProcessB9(buffer); break;
		    case (byte) 0xba: ProcessBA(buffer); break;
		    case (byte) 0xbb: ProcessBB(buffer); break;
		    case (byte) 0xbc: ProcessBC(buffer); break;
		    case (byte) 0xbd: ProcessBD(buffer); break;
		    case (byte) 0xbe: ProcessBE(buffer); break;
		    case (byte) 0xbf: ProcessBF(buffer); break;
		    case (byte) 0xc0: ProcessC0(buffer); break;
		    case (byte) 0xc1: ProcessC1(buffer); break;
		    case (byte) 0xc2: ProcessC2(buffer); break;
	    }
	}

	private void ProcessB1(byte[] buffer) {
		// Layout is id, 24-bit on code, 24-bit off code, then code width; shorter payloads are
		// ignored.
		if(buffer.length >= 9){
			int _id = publicValues.byteToUnsigned(buffer[1]);
			// Only ids 1 to 49 are accepted; 0 and anything above 49 are dropped.
			if(_id == 0 || _id > 49) {
				return;
			}
			// Big-endian 24-bit value: bytes 0x01 0x02 0x03 give 65536 + 512 + 3 = 66051.
			int oncode = publicValues.byteToUnsigned(buffer[2]) * 65536 +
						 publicValues.byteToUnsigned(buffer[3]) * 256 +
						 publicValues.byteToUnsigned(buffer[4]);
			int offcode = publicValues.byteToUnsigned(buffer[5]) * 65536 +
			 			  publicValues.byteToUnsigned(buffer[6]) * 256 +
	                      publicValues.byteToUnsigned(buffer[7]);
			int codewidth = publicValues.byteToUnsigned(buffer[8]);
			
			SwitchDevice mySwitchDevice = mySwitchDBHelper.getValue(publicValues.locgroupcode, _id);
			if(mySwitchDevice != null){
				mySwitchDevice.setIsfound(1);
				mySwitchDevice.setID(_id);
				mySwitchDevice.setOncode(oncode);
				mySwitchDevice.setOffcode(offcode);
				mySwitchDevice.setCodewidth(codewidth);
				mySwitchDevice.setGroupnumb(publicValues.locgroupcode);
				// An existing row is replaced by delete then insert rather than updated; its name
				// survives because the object came from getValue.
				mySwitchDBHelper.delete(mySwitchDevice.getGroupnumb(), mySwitchDevice.getID());
				mySwitchDBHelper.insert(mySwitchDevice);
			} else{
				mySwitchDevice = new SwitchDevice();
				// A new switch is named from the dev_new string followed by its id, so id 7 gets
				// that string plus "7".
				mySwitchDevice.setName(ctx.getResources().getString(R.string.dev_new)+_id);
				mySwitchDevice.setIsfound(1);
				mySwitchDevice.setID(_id);
				mySwitchDevice.setOncode(oncode);
				mySwitchDevice.setOffcode(offcode);
				mySwitchDevice.setCodewidth(codewidth);
				mySwitchDevice.setGroupnumb(publicValues.locgroupcode);

				mySwitchDBHelper.insert(mySwitchDevice);
			}
		}
	}
	private void ProcessB2(byte[] buffer) {
		// Payload: timer id at 1, device id at 2, flags at 7, reserved number at 9, two date bytes
		// at 10 and 11, weekday at 12, hour and minute at 13 and 14.
		if(buffer.length >= 15){
			int flags = publicValues.byteToUnsigned(buffer[7]);
			// Flag bit 0 means delete: the timer with that id is removed if present and no other
			// field is read.
			if((flags & 0x01) > 0){
				int id = publicValues.byteToUnsigned(buffer[1]);
				  if(Timer_db.getValue(id)!=null)
                  {
					  Timer_db.delete(id);
                  }
			} else{	
				SwitchTimer myTimer = new SwitchTimer();
			
				// Bits 7 and 1 together give status 0 to 3, bit 7 adding 2 and bit 1 adding 1, so
				// flags 0x82 give 3 and 0x80 give 2.
				if((flags & 0x80) ==0  ){				
					if((flags & 0x02) > 0){
						myTimer.setStatus(1);
					} else{
						myTimer.setStatus(0);
					}
				}else{
				
					if((flags & 0x02) > 0){
						myTimer.setStatus(3);
					} else{
						myTimer.setStatus(2);
					}
				}
				
				if((flags& 0x04) > 0){
					myTimer.setAction(1);
				} else{
					myTimer.setAction(0);
				}
				if((flags & 0x08) > 0){
					myTimer.setCountdown(1);
				} else{
					myTimer.setCountdown(0);
				}
				
				myTimer.setID(publicValues.byteToUnsigned(buffer[1]));
				myTimer.setDeviceid(publicValues.byteToUnsigned(buffer[2]));
				
				// The first date byte is stored one less, so bytes 0x03 0x05 give (3 - 1) * 256 +
				// 5 = 517.
				myTimer.setDate((publicValues.byteToUnsigned(buffer[10])-1) * 256 +
								 publicValues.byteToUnsigned(buffer[11]));
				
				// Passed as the raw signed byte, while the neighbouring fields go through
				// byteToUnsigned.
				myTimer.setReserNumb(buffer[9]);								  			
				myTimer.setWeekday(publicValues.byteToUnsigned(buffer[12]));
				
				   // hour * 256 + minute
				myTimer.setTime(publicValues.byteToUnsigned(buffer[13])*256 + 
		                 publicValues.byteToUnsigned(buffer[14]));
					// Switch timers are stored with changed 0; ProcessBD stores security-area
					// timers with 1.
					myTimer.setChanged(0);
				// The id decides insert or update, so a repeated frame for the same id overwrites
				// the row instead of adding another.
				if(Timer_db.getValue(myTimer.getID()) == null){
				   	Timer_db.insert(myTimer);   // new
                }
                else
                {
                  	Timer_db.update(myTimer.getID(), myTimer);   // modfy
                }
			
			}
		}
	}
	private void ProcessB3(byte[] buffer) {
		// Payload: 24-bit serial at 1 to 3, big-endian two-byte year at 4 and 5, then month, day,
		// weekday, hour, minute and second one byte each.
		if(buffer.length < 12) return;
		Time control_time = new Time();
		int SerialNumb =  publicValues.byteToUnsigned(buffer[1]) * 65536 +
						   publicValues.byteToUnsigned(buffer[2]) * 256 +
						   publicValues.byteToUnsigned(buffer[3]);
		 control_time.year = publicValues.byteToUnsigned(buffer[4]) * 256 + publicValues.byteToUnsigned(buffer[5]);  // year
		 control_time.month = publicValues.byteToUnsigned(buffer[6]);  // month
		 
		 control_time.monthDay = publicValues.byteToUnsigned(buffer[7]);  // day
		 control_time.weekDay = publicValues.byteToUnsigned(buffer[8]);   // weekday
		 
		 control_time.hour = publicValues.byteToUnsigned(buffer[9]);   // hour
		 control_time.minute = publicValues.byteToUnsigned(buffer[10]);  // minute
		 control_time.second = publicValues.byteToUnsigned(buffer[11]);  // second
	}
	/**
	 * Acknowledgement handler: buffer[1] names the acknowledged command and picks the reaction,
	 * from a toast to a list refresh to sending the next command.
	 */
	private void ProcessB4(byte[] buffer) {
		// confirm  privous commond 
		if(buffer.length >= 2){
			if(buffer[1] == (byte)0xa1){
				// Refreshes the control list unless the last sent message was 0xa1, the group code
				// high then low, 0xf5 or 0xfa, then 0x36; since && binds tighter than ||, the
				// byte-3 test fails only when that byte is 0xf5 or 0xfa. Group code 300 splits
				// into 1 and 44.
				if(BluetoothConnect.lastMsg[0] != (byte)0xa1 || 
				   BluetoothConnect.lastMsg[1] != (byte)((publicValues.locgroupcode/256)%256) || BluetoothConnect.lastMsg[2] != (byte)(publicValues.locgroupcode%256) ||
				   BluetoothConnect.lastMsg[3] != (byte)0xf5 && BluetoothConnect.lastMsg[3] != (byte)0xfa ||
				   BluetoothConnect.lastMsg[4] != 0x36){
					   updataCtrlListview();
				}

			} else if(buffer[1] == (byte)0xa0){
				updataCtrlListview();
				Toast.makeText(ctx, R.string.seclist_allonsuccess, Toast.LENGTH_SHORT).show();

			} else if(buffer[1] == (byte)0xa2){
				Toast.makeText(ctx, R.string.seclist_alloffsuccess, Toast.LENGTH_SHORT).show();

			} else if(buffer[1] == (byte)0xa3){
				Toast.makeText(ctx, R.string.seclist_alarmsuccess, Toast.LENGTH_SHORT).show();

			} else if(buffer[1] == (byte)0xa4){
				// These replies send the next one-byte command, so if the controller acknowledges
				// each with 0xb4 and the same code, the steps run 0xa5, 0xa7, 0xa4, 0xac, 0xc3 and
				// end at 0xc0.
				byte[] message = {(byte) 0xac};
				publicValues.myConnect.write(message, message.length);
				message = null;
					// Status is checked after the write has been tried; a value below 1 only adds
					// a toast.
					if(publicValues.myConnect.getConnectStatus() < 1)
                         Toast.makeText(ctx,R.string.not_connected, Toast.LENGTH_SHORT).show();
				updataCtrlListview();
	
			} else if(buffer[1] == (byte)0xa5){
				byte[] message = {(byte) 0xa7};
				publicValues.myConnect.write(message, message.length);
				message = null;
		    	if(publicValues.myConnect.getConnectStatus() < 1)
                   Toast.makeText(ctx,R.string.not_connected, Toast.LENGTH_SHORT).show();
				
			} else if(buffer[1] == (byte)0xa6){  
				Toast.makeText(ctx, R.string.seclist_sensorset, Toast.LENGTH_SHORT).show();
			} else if(buffer[1] == (byte)0xa7){
				byte[] message = {(byte) 0xa4};
				publicValues.myConnect.write(message, message.length);
				updataCtrlListview();
				message = null;
		    	if(publicValues.myConnect.getConnectStatus() < 1)
                    Toast.makeText(ctx,R.string.not_connected, Toast.LENGTH_SHORT).show();
			} else if(buffer[1] == (byte)0xa8){
				Toast.makeText(ctx, R.string.seclist_changepswsuccess, Toast.LENGTH_LONG).show();
			} else if(buffer[1] == (byte)0xa9){
				Toast.makeText(ctx, R.string.seclist_studyfinish, Toast.LENGTH_SHORT).show();
			} else if(buffer[1] == (byte)0xaa){
				Toast.makeText(ctx, R.string.secenset, Toast.LENGTH_SHORT).show();
			} else if(buffer[1] == (byte)0xab){
				
			} else if(buffer[1] == (byte)0xac){
				byte[] message = {(byte) 0xc3};
				publicValues.myConnect.write(message, message.length);
				message = null;
		    	if(publicValues.myConnect.getConnectStatus() < 1)
                Toast.makeText(ctx,R.string.not_connected, Toast.LENGTH_SHORT).show();
			} else if(buffer[1] == (byte)0xad){				
			
			} else if(buffer[1] == (byte)0xae){			
				
			} else if(buffer[1] == (byte)0xaf){
				
			} else if(buffer[1] == (byte)0xc0){
				Toast.makeText(ctx, R.string.installsucess, Toast.LENGTH_SHORT).show();
				updataSecListview();
				// End of the chain: the Handler gets BT_INIT_END with arg1 0.
				mHandler.obtainMessage(publicValues.BT_INIT_END, 0, -1).sendToTarget();
			} else if(buffer[1] == (byte)0xc1){
				updataSecListview();
			} else if(buffer[1] == (byte)0xc2){
				Toast.makeText(ctx, R.string.secareasucess, Toast.LENGTH_SHORT).show();
				updataSecListview();
			} else if(buffer[1] == (byte)0xc3){
				byte[] message = {(byte) 0xc0};
				publicValues.myConnect.write(message, message.length);
		    	if(publicValues.myConnect.getConnectStatus() < 1)
         		   Toast.makeText(ctx,R.string.not_connected, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void ProcessB5(byte[] buffer) {
	
		if(buffer.length >= 7){
			// Payload: id, action, code width, then the learned 24-bit code at 4 to 6.
			int _id =  publicValues.byteToUnsigned(buffer[1]);
			int action = publicValues.byteToUnsigned(buffer[2]);  //   0 off, 1 on, 99 sensor, > 99 scene
			int codewidth = publicValues.byteToUnsigned(buffer[3]);
			int mycode = publicValues.byteToUnsigned(buffer[4]) * 65536 + publicValues.byteToUnsigned(buffer[5]) * 256
					   + publicValues.byteToUnsigned(buffer[6]) * 1;

			Log.d("tag",mycode + " " + codewidth);
			// Actions 0 and 1 set the off or on code of a switch, 99 sets a sensor code, above 99
			// and 3 to 6 send the code back to the controller; 2 and 7 to 98 do nothing.
			if(action == 0 || action == 1){  // switch
					SwitchDevice mySwitchDevice = mySwitchDBHelper.getValue(publicValues.locgroupcode, _id);
					if(mySwitchDevice == null){
						mySwitchDevice = new SwitchDevice();
					}
					mySwitchDevice.setIsfound(1);
					mySwitchDevice.setID(_id);
					mySwitchDevice.setCodewidth(codewidth);
					mySwitchDevice.setGroupnumb(publicValues.locgroupcode);
					if(action == 0){
						mySwitchDevice.setOffcode(mycode);
						// Timer_db is told which of the two codes this device now has.
						Timer_db.setCodeInDevice(_id, 0);
					} else{
						mySwitchDevice.setOncode(mycode);
						Timer_db.setCodeInDevice(_id, 1);
					}
					// Kept in publicValues as the width of the most recent learned switch code.
					publicValues.lastcodewidth = codewidth;
					Toast.makeText(ctx, R.string.seclist_studysuccess, Toast.LENGTH_SHORT).show();
					mySwitchDevice.Save();
			 		 
		} else if(action == 99){ // sensor
					SensorDevice mySensor = mySensorDBHelper.getValue(publicValues.locgroupcode, _id);
					if(mySensor == null){
						mySensor = new SensorDevice();
					}

					mySensor.setGroupnumb(publicValues.locgroupcode);
					mySensor.setID(_id);
					mySensor.setIsfound(1);
					mySensor.setCode(mycode);
					Toast.makeText(ctx, R.string.studysuccess, Toast.LENGTH_SHORT).show();
					mySensor.Save();
		} else if(action > 99){ // study scenez to sensor remote control code set
			// Action 100 + n sends scene n with the three code bytes, so action 105 sends scene 5.
			byte[] msg = {(byte) 0xc1, (byte) (action - 100), buffer[4], buffer[5], buffer[6]}; // scene number
			Toast.makeText(ctx, R.string.studysuccess, Toast.LENGTH_SHORT).show();
			publicValues.myConnect.write(msg, msg.length);
			
		} else if(action >=3 && action <= 6){
			// Actions 3 to 6 map to alarm 0 to 3, and the code width from byte 3 follows the code.
			byte[] msg = {(byte) 0xae, (byte) (action - 3), buffer[4], buffer[5], buffer[6],buffer[3]}; // alarm number
			Toast.makeText(ctx, R.string.studysuccess, Toast.LENGTH_SHORT).show();
			publicValues.myConnect.write(msg, msg.length);
			
		}
		}
	}

	/**
	 * Ignores the payload and writes again the last message held in BluetoothConnect.lastMsg with
	 * length lastLen.
	 */
	private void ProcessB6(byte[] buffer) {
		// confirm

		publicValues.myConnect.write(BluetoothConnect.lastMsg, BluetoothConnect.lastLen);	
		if(publicValues.myConnect.getConnectStatus() < 1)
        Toast.makeText(ctx,R.string.not_connected, Toast.LENGTH_SHORT).show();
	}
	private void ProcessB7(byte[] buffer) {
		// alarm value 
		if(buffer.length >= 7){
			// Payload: id, 24-bit code at 2 to 4, and a status byte at 5.
			int _id = publicValues.byteToUnsigned(buffer[1]);
				
			int code = publicValues.byteToUnsigned(buffer[2]) * 65536 +
					   publicValues.byteToUnsigned(buffer[3]) * 256 +
					   publicValues.byteToUnsigned(buffer[4]);	
			// Low four bits are the level and bit 6 the status, so 0x43 gives level 3 and status
			// 1.
			int level = publicValues.byteToUnsigned(buffer[5]) % 16;
			int status=0;
			if((buffer[5] & 0x40) > 0){
				status = 1;
			}
			
			// bit 7 set: value is ignored
			if((buffer[5] & 0x80) <= 0) {
					SensorDevice mySensorDevice = mySensorDBHelper.getValue(publicValues.locgroupcode, _id);
					if(mySensorDevice != null){
						mySensorDevice.setIsfound(1);
						mySensorDevice.setID(_id);
						mySensorDevice.setCode(code);
						mySensorDevice.setStatus(status);
						mySensorDevice.setLevel(level);
						mySensorDevice.setGroupnumb(publicValues.locgroupcode);
					    mySensorDBHelper.update(publicValues.locgroupcode,_id,mySensorDevice);
					} else{
						mySensorDevice = new SensorDevice();
						mySensorDevice.setName(ctx.getResources().getString(R.string.sensor_new)+_id);
						// New sensors get type 5 and a name from the sensor_new string plus the
						// id.
						mySensorDevice.setType(5);
						mySensorDevice.setIsfound(1);
						mySensorDevice.setID(_id);
						mySensorDevice.setCode(code);
						mySensorDevice.setStatus(status);
						mySensorDevice.setLevel(level);
						mySensorDevice.setGroupnumb(publicValues.locgroupcode);
						mySensorDBHelper.insert(mySensorDevice);	
					}
				// arg1 is 1 here, unlike the 0 used by the two list-refresh helpers.
				mHandler.obtainMessage(publicValues.UPDATA_LIST, 1, -1).sendToTarget();
	        		 
			}
		}
	}
	private void ProcessB8(byte[] buffer) {
		// answer update value request
		
		if(buffer.length >= 2 ){
			int n = publicValues.byteToUnsigned(buffer[1]);
				// mainmode 0 answers on the server service with 0xb8 and the same number; any
				// other mode answers on the client service with 0xad.
				if(publicValues.mainmode == 0){
					byte[] msg = {(byte) 0xb8, buffer[1]};
                	publicValues.mServerService.sendByte(publicValues.processSendMsg(msg));
				}
				else
				{
					byte[] msg = {(byte) 0xad, buffer[1]};
                	publicValues.mClientService.sendByte(publicValues.processSendMsg(msg));
					
				}
				
				// This two-argument obtainMessage puts n into obj as an Integer, not into arg1.
				mHandler.obtainMessage(publicValues.MESSAGE_DOWNBACK, n).sendToTarget();
		}
		
	}
	private void ProcessB9(byte[] buffer) {
		// check connecting 
		if(buffer.length >= 5){
				// Byte 4 zero with byte 3 below 4 is a trigger with arg1 byte 2 and arg2 byte 3;
				// anything else is an alarm with bytes 1 and 2 as args and byte 3 boxed in obj.
				if(publicValues.byteToUnsigned(buffer[4]) == 0 && publicValues.byteToUnsigned(buffer[3]) < 4){
					mHandler.obtainMessage(publicValues.MESSAGE_TRIGGER, publicValues.byteToUnsigned(buffer[2]), publicValues.byteToUnsigned(buffer[3])).sendToTarget();	
				}
				else{
					mHandler.obtainMessage(publicValues.MESSAGE_ALARM, publicValues.byteToUnsigned(buffer[1]), publicValues.byteToUnsigned(buffer[2]),
					publicValues.byteToUnsigned(buffer[3])).sendToTarget();		
				}

			// send out			
                publicValues.mServerService.sendByte(publicValues.processSendMsg(buffer));
		}
	}

	
	private void ProcessBA(byte[] buffer) {
		//  main control switch change  
		if(buffer.length >= 3 ){
			// n 0 is the main switch; any other n is a switch id, and ids not in the table are
			// skipped.
			int n = publicValues.byteToUnsigned(buffer[1]);	
			int status  = publicValues.byteToUnsigned(buffer[2]);
			Log.v("main","BA 0");
			if(n == 0){   // switch on off signal received	
				Log.v("main","BA 1");	
				publicValues.mainSwitchStatus = status;
			}else{
				SwitchDevice mySwitchDevice = mySwitchDBHelper.getValue(publicValues.locgroupcode, n);
				if(mySwitchDevice != null){
					mySwitchDevice.setStatus(status);
					mySwitchDevice.Save();
				}
			}				
			// The list is refreshed and the payload sent on whether or not a switch was found.
			updataCtrlListview();
			
			// send out			
				publicValues.mServerService.sendByte(publicValues.processSendMsg(buffer));
		}
	}

	private void ProcessBB(byte[] buffer) {
		// sensor alarm  start/  reset
		if(buffer.length >= 2 ){
			// The message code is the literal 17 rather than a publicValues constant, with byte 1
			// in arg1.
			mHandler.obtainMessage(17, publicValues.byteToUnsigned(buffer[1]),-1).sendToTarget();
		}
	}
	private void ProcessBC(byte[] buffer) { 
		if(buffer.length >= 3 ){
			// Once three bytes are present, the whole payload is sent on unchanged.
			int n = publicValues.byteToUnsigned(buffer[1]);
			int k = publicValues.byteToUnsigned(buffer[2]);

			// send out
				publicValues.mServerService.sendByte(publicValues.processSendMsg(buffer));
			
		}		
		
	}
	private void ProcessBD(byte[]  buffer) {
		// security area timer
		if(buffer.length >= 9 ){
			// Same flag bits as ProcessB2 without the bit 7 case: bit 0 deletes, bits 1, 2 and 3
			// set status, action and countdown.
			int flags = publicValues.byteToUnsigned(buffer[3]);
			int id = publicValues.byteToUnsigned(buffer[1]);
			if((flags & 0x01) > 0){
				if(mySecAreaTimeDBHelper.getValue(id) != null){
					mySecAreaTimeDBHelper.delete(id);
				}
			} else{
				SecAreaTimer mySecAreaTimer = mySecAreaTimeDBHelper.getValue(id);
				if(mySecAreaTimer == null){
					mySecAreaTimer = new SecAreaTimer();
				}
				if((flags & 0x02) > 0){
					mySecAreaTimer.setStatus(1);
				} else{
					mySecAreaTimer.setStatus(0);
				}
				if((flags & 0x04) > 0){
					mySecAreaTimer.setAction(1);
				} else{
					mySecAreaTimer.setAction(0);
				}	
				if((flags & 0x08) > 0){
					mySecAreaTimer.setCountdown(1);
				} else{
					mySecAreaTimer.setCountdown(0);
				}				
				mySecAreaTimer.setID(id);
				mySecAreaTimer.setSecAreaNumb(publicValues.byteToUnsigned(buffer[2]));
				// Same minus-one date rule: bytes 0x01 0x1f give 0 * 256 + 31 = 31.
				mySecAreaTimer.setDate((publicValues.byteToUnsigned(buffer[4])-1) * 256 +
								 publicValues.byteToUnsigned(buffer[5]));							  			
				mySecAreaTimer.setWeekday(publicValues.byteToUnsigned(buffer[6]));
				
				   // hour * 256 + minute
				mySecAreaTimer.setChanged(1);
				mySecAreaTimer.setTime(publicValues.byteToUnsigned(buffer[7])*256 + 
		                               publicValues.byteToUnsigned(buffer[8]));
				if(mySecAreaTimeDBHelper.getValue(id) == null)
				{
				   	mySecAreaTimeDBHelper.insert(mySecAreaTimer);   // new
                }
                else
                {
                  	mySecAreaTimeDBHelper.update(id, mySecAreaTimer);   // modfy
                }
				
			}
			
			
		}
		
	}
	private void ProcessBE(byte[] buffer) {

	}
	
	private void ProcessBF(byte[] buffer) {
		//  disable secarea or enable secarea info
		if(buffer.length < 13) return;
		
			// Payload: area id, flags, then ten device id bytes at 3 to 12.
			int area_id = publicValues.byteToUnsigned(buffer[1]);
			int flags = publicValues.byteToUnsigned(buffer[2]);
				
			// Flag bit 7 deletes the area; otherwise bit 6 is the status and the low six bits the
			// type, so 0x45 gives status 1 and type 5.
			if((flags & 0x80) > 0){
				if(mySecAreaDBHelper.getValue(publicValues.locgroupcode, area_id) != null){
					mySecAreaDBHelper.delete(publicValues.locgroupcode, area_id);
				}

			} else{
				SecArea mysecArea =  mySecAreaDBHelper.getValue(publicValues.locgroupcode, area_id);
				if(mysecArea == null){
					mysecArea = new SecArea();
					// Only a new area gets a default name; an existing one keeps its stored name.
					mysecArea.setName(ctx.getResources().getString(R.string.secarea_new)+area_id);
				}
				
				if((flags & 0x40) > 0){
					mysecArea.setStatus(1);
				} else{
					mysecArea.setStatus(0);
				}

				// type
				mysecArea.setID(area_id);
				mysecArea.setType(publicValues.byteToUnsigned(buffer[2]) % 64);
				
				// ids below 100 are wireless devices, 100-129 wired devices
				String devidstr = "";
				String wiredevidstr = "";
				// Bytes below 100, including 0, go to the wireless list; 100 to 129 go to the
				// wired list less 100; 130 and up are skipped. Bytes 3, 102, 255 and seven zeros
				// give "3,0,0,0,0,0,0,0" and "2".
				for(int i = 0; i < 10; i++){
					int devid = publicValues.byteToUnsigned(buffer[i+3]);
					if(devid < 100){
                    devidstr = devidstr + "," +  devid;
					}else if(devid < 130){
						devid = devid - 100;
	                    wiredevidstr = wiredevidstr + "," +  devid;
					}

						
				}
				// Every id was added after a comma, so the first character is cut; an empty list
				// stays empty.
				if(devidstr != null && !devidstr.equals("") && devidstr.substring(0,1).equals(",")){
					devidstr = devidstr.substring(1);
				}
				if(wiredevidstr != null && !wiredevidstr.equals("") && wiredevidstr.substring(0,1).equals(",")){
					wiredevidstr = wiredevidstr.substring(1);
				}
				mysecArea.setDeviceid(devidstr);
				mysecArea.setWireDeviceid(wiredevidstr);
				mysecArea.setGroupnumb(publicValues.locgroupcode);
				mysecArea.setIsfound(1);
		// Insert or update by group and area id; the security-area list is refreshed after either.
		if(mySecAreaDBHelper.getValue(publicValues.locgroupcode,area_id) == null){			
				mySecAreaDBHelper.insert(mysecArea);   // new
                }
         else 
                 {
				mySecAreaDBHelper.update(publicValues.locgroupcode,area_id, mysecArea);   // modfy
				}
		updataSecListview();  
		
			}
	}
	private void ProcessC0(byte[] buffer) {


	}
	private void ProcessC1(byte[] buffer) {
		
	}
	private void ProcessC2(byte[] buffer) {

	}

	/**
	 * The frame is first unescaped: 0x70 followed by x becomes 0x70 + x, so 0x70 0x0e yields 0x7e
	 * and 0x70 0x0a yields 0x7a, which lets marker values appear inside data.
	 */
	private void ProcessCommand(byte[] msg, int length) {   // receive one command  length :buffer length
	      byte buffer[] = new byte[length];
	      int i,j,sum,commandlenth,checksum;
	      // Needs at least three bytes and no more than msg holds.
	      if(length < 3 || length > msg.length) return;
	      j = 0;
	      for(i=0;i<length;i++)
			{
	    	    if(msg[i] == 0x70 && i + 1 < length)    // 0x70 escapes the next byte
	    	    {
	    	    	buffer[j] = (byte) (msg[i] + msg[i+1]);
	    	    	i++;
	    	    } else
	    	    {
	    	    	buffer[j] = msg[i];
	    	    }
	    	    // buffer keeps its full length, so when escapes shorten the frame the positions
	    	    // from j on stay zero.
	    	    j++;  // buffer can be less
			}
	      // Frame: 0x7e, big-endian payload length, payload, big-endian two-byte sum of the
	      // payload bytes, 0x7a.
	      if(buffer[0] == 0x7e)
	      {
	    	  sum = 0;
	    	  commandlenth = publicValues.byteToUnsigned(buffer[1]) * 256 +
	    			 publicValues.byteToUnsigned(buffer[2]);
	    	  // Keeps the checksum and end-marker indexes, length + 3 to length + 5, inside
	    	  // buffer.
	    	  if(commandlenth > (buffer.length - 6)) return;
	    	  checksum = publicValues.byteToUnsigned(buffer[commandlenth + 3]) * 256 +
	    			  		 publicValues.byteToUnsigned(buffer[commandlenth + 4]);
	    	  byte[]  data = new byte[commandlenth];
	    	  for(i=0;i<commandlenth;i++)      // command data
				{
	    		    // Payload 0xb4 0xa0 sums to 180 + 160 = 340, so the checksum bytes must be
	    		    // 0x01 0x54.
	    		    sum = sum + publicValues.byteToUnsigned(buffer[i + 3]);
	    		    data[i] = buffer[i + 3];
				}	      
	    	  // A wrong sum or end marker is answered with the single byte 0xab instead of being
	    	  // processed.
	    	  if((sum == checksum) && buffer[commandlenth + 5] == 0x7a)
	    	  {
	              ProcessData(data);

	    	  } else{
	    	  	byte[] message = {(byte) 0xab};
          	  	publicValues.myConnect.write(message, message.length);
          	  	message = null;
        	  	if(publicValues.myConnect.getConnectStatus() < 1)
                 Toast.makeText(ctx,R.string.not_connected, Toast.LENGTH_SHORT).show(); 	    		  

	    	  }
	    	  
	      }
	}

	/**
	 * Takes any number of received bytes; the partial frame and its length persist between calls
	 * in publicValues.port_data_conmand and port_data_conmand_length.
	 */
	public void ProcessDataCommand(byte[] buffer, int length){
		for(int i1=0;i1<length;i1++)
		{
	          // Each 0x7e starts a fresh 256-byte frame, discarding any partial one.
	          if(buffer[i1] == 0x7e)
	          {
                publicValues.port_data_conmand = null;
                publicValues.port_data_conmand = new byte[256];
                publicValues.port_data_conmand[0] = 0x7e;
                publicValues.port_data_conmand_length = 1;
	          } else
	          if(publicValues.port_data_conmand == null ||
	             publicValues.port_data_conmand_length >= publicValues.port_data_conmand.length)
	          {
                // Before the first 0x7e, or once 256 bytes are held, the byte is dropped and the
                // length reset, so following bytes are written again from index 0.
                publicValues.port_data_conmand_length = 0;
	          } else
	          if(buffer[i1] == 0x7a)
	          {
                // 0x7a closes the frame and hands it to ProcessCommand; bytes arriving before the
                // next 0x7e collect from index 0 and form a frame that ProcessCommand ignores
                // because it does not start with 0x7e.
                publicValues.port_data_conmand[publicValues.port_data_conmand_length] = 0x7a;
                publicValues.port_data_conmand_length = publicValues.port_data_conmand_length + 1;
                ProcessCommand(publicValues.port_data_conmand,publicValues.port_data_conmand_length);
                publicValues.port_data_conmand_length = 0;
	          } else
	          {
	        	  publicValues.port_data_conmand[publicValues.port_data_conmand_length] = buffer[i1];
                  publicValues.port_data_conmand_length = publicValues.port_data_conmand_length + 1;
	          }
		}
	}
	/**
	 * Asks the Handler to redraw the control list with CTRL_UPDATA_LIST and arg1 0.
	 */
	private void updataCtrlListview(){
		Log.v("main","BA 2");
		mHandler.obtainMessage(publicValues.CTRL_UPDATA_LIST, 0, -1).sendToTarget();  
	}
	/**
	 * Asks the Handler to redraw the security-area list with SEC_UPDATA_LIST and arg1 0.
	 */
	private void updataSecListview(){

		mHandler.obtainMessage(publicValues.SEC_UPDATA_LIST, 0, -1).sendToTarget();  
	}
    private void setSensorGroup(){
    }

    

}
