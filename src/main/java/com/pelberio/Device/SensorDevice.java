/*
 * Models a sensor that is kept in a local database and reported both over a network service and to
 * the hardware link. PutOn and PutOff set status, send a status frame with SendUDP and save the
 * row. When publicValues.mainmode is 0 they also write a 7-byte frame to publicValues.myConnect.
 * mainmode 0 sends status frames through mServerService, and any other value sends them through
 * mClientService. The constructor opens three database helpers on publicValues.myContext, which
 * must be set before any instance is made.
 */
package com.pelberio.Device;

import com.pelberio.Utils.publicValues;
import com.pelberio.database.SecAreaDBHelper;
import com.pelberio.database.SensorDBHelper;
import com.pelberio.database.SensorGroupDBHelper;

public class SensorDevice extends Device {
	private int code;
	private int level;
	private int roomnumb;
	private String roomname;
	private String ringmusic;// 响铃音乐
	private String musicid;// 响铃音乐ID
	private int roomicon;// 区域图标ID
	private int codewidth;
	private SensorDBHelper mySensorDBHelper;
	private SensorGroupDBHelper mySensorGroupDBHelper;
	private SecAreaDBHelper mySecAreaDBHelper;

	public SensorDevice() {
		this.name = "Sensor";
		mySensorDBHelper = new SensorDBHelper(publicValues.myContext, null);
		mySensorGroupDBHelper = new SensorGroupDBHelper(publicValues.myContext);
		mySecAreaDBHelper = new SecAreaDBHelper(publicValues.myContext);
	}

	public void setLevel(int levelin) {
		this.level = levelin;
	}

	public int getLevel() {
		return this.level;
	}

	public void setCode(int codein) {
		this.code = codein;
	}

	public int getCode() {
		return this.code;
	}

	public void setRoomname(String roomnamein) {
		this.roomname = roomnamein;
	}

	public String getRoomname() {
		return this.roomname;
	}

	public void setRoomnumb(int roomnumbin) {
		this.roomnumb = roomnumbin;
	}

	public int getRoomnumb() {
		return this.roomnumb;
	}

	public void setRoomicon(int roomiconin) {
		this.roomicon = roomiconin;
	}

	public int getRoomicon() {
		return this.roomicon;
	}
	public void setRingmusic(String ringmusicin) {
		this.ringmusic = ringmusicin;
	}

	public String getRingmusic() {
		return this.ringmusic;
	}
	public void setMusicid(String musicidin) {
		this.musicid = musicidin;
	}

	public String getMusicid() {
		return this.musicid;
	}

	public void StudyCode() {
		if(publicValues.mainmode==0){
			// The frame is 0xA9, the id cut to one byte, then 0x63; it is written only in mainmode
			// 0, and otherwise nothing is sent.
			byte[] studycode = { (byte) 0xA9, (byte) id,(byte) 0x63 };
			publicValues.myConnect.write(studycode, studycode.length);
		}
	}
	// 本地手机发送数据
	public void PutOn() {
		this.status = 1;
		SendUDP(1);
		Save();
		if(publicValues.mainmode==0){
			SendSensorData(1);
		}
	}

	// 本地手机发送数据
	public void PutOff() {
		this.status = 0;
		SendUDP(1);
		Save();
		if(publicValues.mainmode==0){
			SendSensorData(1);
		}
	}

	public void AddTimer() {

	}

	public void DelTimer(int timersec) {

	}

	public void Save() {
		// Looks up the row by group number and id: an existing row is updated in place, otherwise
		// a new one is inserted, so a second Save updates the row found by the first.
		if (mySensorDBHelper.getValue(groupnumb, id) != null) {
			mySensorDBHelper.update(groupnumb, id, this);
		} else {
			mySensorDBHelper.insert(this);
		}
	}

	public void Send() {
		SendSensorData(1);
	}

	public void Delete() {
		// Order: send the status frame with mode 0, then the hardware frame with the delete flag
		// set, then drop this group and id from the sensor, sensor-group and SecAreaDBHelper
		// tables.
		SendUDP(0);
		// 这里的删除是带参数删除的
		SendSensorData(0);
		mySensorDBHelper.delete(groupnumb, id);
		mySensorGroupDBHelper.DeleAllNumSwitichAllInGroup(groupnumb, id);
		
		mySecAreaDBHelper.DeleAllNumSwitichAllInGroup(groupnumb, id);
	}

	public void DeleteAllTimerInDevice() {

	}

	private void SendSensorData(int mode) {
		// Frame layout: 0xA6, id, the code as three big-endian bytes, a flags-and-level byte, then
		// type.
		byte[] sensordata = new byte[7];
		sensordata[0] = (byte) 0xa6;
		sensordata[1] = (byte) id;
		// Only the low 24 bits of code are sent; for code 70000 the bytes are 1, 17 and 112, since
		// 1*65536 + 17*256 + 112 = 70000.
		sensordata[2] = (byte) (code / 256 / 256 % 256);
		sensordata[3] = (byte) (code / 256 % 256);
		sensordata[4] = (byte) (code % 256);
		// Bit 128 marks a delete (mode 0), bit 64 marks status on, and level is added below them;
		// a deleted sensor that was on with level 2 gives 128 + 64 + 2 = 194.
		int ilevel = 0;
		if (mode == 0) {
			ilevel += 128;
		}
		if (this.status == 1) {
			ilevel += 64;
		}
		ilevel += level;
		sensordata[5] = (byte) ilevel;
		sensordata[6] = (byte) this.type;
		if(publicValues.mainmode==0){
		publicValues.myConnect.write(sensordata, sensordata.length);}
	}

	public void SendUDP(int mode){
		// The frame is opcode, id, status, type, mode and level, then the name bytes. Each header
		// value is cut to one byte.
		byte[] namebyte = name.getBytes();
		byte[] udpdata = new byte[namebyte.length + 6];		
		// Opcode 0xB7 in mainmode 0, otherwise 0xA6, the same opcode the hardware sensor frame
		// uses.
		if(publicValues.mainmode==0){
			udpdata[0] = (byte)0xb7;//UDPuserData
		}else{
			udpdata[0] = (byte)0xa6;}		
		udpdata[1] = (byte) id;
		udpdata[2] = (byte) status;
		udpdata[3] = (byte) type;
		udpdata[4] = (byte) mode;
		udpdata[5] = (byte) level;
		// Name bytes come from the platform default charset and are copied unchanged after the
		// 6-byte header.
		for (int i = 0; i < namebyte.length; i++) {
			udpdata[i + 6] = namebyte[i];
		}
		// The frame passes through processSendMsg, then goes out through the server service in
		// mainmode 0 or the client service otherwise.
		if(publicValues.mainmode==0){
			publicValues.mServerService.sendByte(publicValues.processSendMsg(udpdata));
		}else{
			publicValues.mClientService.sendByte(publicValues.processSendMsg(udpdata));
		}
	}

}
