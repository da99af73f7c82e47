/*
 * Models a switch stored in the local database and driven by learned on and off codes. PutOn and
 * PutOff set status and, when publicValues.mainmode is 0, write a 5-byte code frame to the
 * hardware link. They then save the row, or for id 0 store the status in
 * publicValues.mainSwitchStatus, and send a status frame with SendUDP. Delete sends notices with
 * mode 0, removes the device's timers and then clears its rows in the switch, switch-group and
 * scene tables. mainmode 0 uses mServerService and the hardware link, and any other mode uses
 * mClientService only.
 */
package com.pelberio.Device;

import android.os.SystemClock;
import android.util.Log;

import com.pelberio.Timer.SwitchTimer;
import com.pelberio.Timer.Timer;
import com.pelberio.Utils.publicValues;
import com.pelberio.database.SceneDBHelper;
import com.pelberio.database.SwitchDBHelper;
import com.pelberio.database.SwitchGroupDBHelper;
import com.pelberio.database.TimeDBHelper;

import java.util.List;

public class SwitchDevice extends Device {

	/**
	 * Defaults apply until setOncode and setOffcode replace them; each code is sent as three
	 * bytes, so only its low 24 bits matter.
	 */
	private int oncode = 0xf0;
	private int offcode = 0x0f;
	private int codewidth = 0;
	private int softmode = publicValues.mainmode;
	private SwitchDBHelper mySwitchDBHelper;
	private SwitchGroupDBHelper mySwitchGroupDBHelper;
	private SceneDBHelper mySceneDBHelper;
	private TimeDBHelper myTimeDBHelper;
	Timer[] lisTimers;

	public SwitchDevice() {
		this.name = "Switch";
		mySwitchDBHelper = new SwitchDBHelper(publicValues.myContext);
		mySwitchGroupDBHelper = new SwitchGroupDBHelper(publicValues.myContext);
		mySceneDBHelper = new SceneDBHelper(publicValues.myContext);
		myTimeDBHelper = new TimeDBHelper(publicValues.myContext);
	}

	public void setOncode(int oncodein) {
		this.oncode = oncodein;
	}

	public int getOncode() {
		return this.oncode;
	}

	public void setOffcode(int offcodein) {
		this.offcode = offcodein;
	}

	public int getOffcode() {
		return this.offcode;
	}

	public void setCodewidth(int codewidthin) {
		this.codewidth = codewidthin;
	}

	public int getCodewidth() {
		return this.codewidth;
	}

	public void StudyCode(int onoff) {
		if (publicValues.mainmode == 0) {
			// The frame is 0xA9, the id as one byte and onoff as one byte, written only in
			// mainmode 0.
			byte[] studycode = { (byte) 0xA9, (byte) id, (byte) onoff };
			publicValues.myConnect.write(studycode, studycode.length);
		}
	}

	public void PutOn() {
		this.status = 1;
		if (publicValues.mainmode == 0) {
			byte[] command = new byte[5];
			command[0] = (byte) 0xA1;
			// oncode goes out big-endian in three bytes, so the default 0xF0 is sent as 0, 0,
			// 0xF0; codewidth fills the last byte.
			command[1] = (byte) (oncode / 256 / 256 % 256);
			command[2] = (byte) (oncode / 256 % 256);
			command[3] = (byte) (oncode % 256);
			command[4] = (byte) (codewidth);
			publicValues.myConnect.write(command, command.length);
		}
		// Id 0 is never saved to the database; its status is kept only in
		// publicValues.mainSwitchStatus.
		if (id != 0) {
			{
				Save();
			}
		} else {
			publicValues.mainSwitchStatus = status;
		}
		SendUDP(1);
	}

	public void PutOff() {
		this.status = 0;
		if (publicValues.mainmode == 0) {
			// Same frame as PutOn, with offcode in place of oncode.
			byte[] command = new byte[5];
			command[0] = (byte) 0xA1;
			command[1] = (byte) (offcode / 256 / 256 % 256);
			command[2] = (byte) (offcode / 256 % 256);
			command[3] = (byte) (offcode % 256);
			command[4] = (byte) (codewidth);
			publicValues.myConnect.write(command, command.length);
		}
		if (id != 0) {
			{
				Save();
			}
		} else {
			publicValues.mainSwitchStatus = status;
		}
		SendUDP(1);
	}

	public void AddTimer() {

	}

	public void DelTimer(int timersec) {

	}

	public void Save() {
		if (mySwitchDBHelper.getValue(groupnumb, id) != null) {
			mySwitchDBHelper.update(groupnumb, id, this);
		} else {
			mySwitchDBHelper.insert(this);
		}
	}

	public void Send() {
		SendSwitchData(1);
	}

	public void Delete() {
		// Steps run in sequence: status frame, zeroed hardware frame, each timer for this id, a
		// 150 ms pause, then the table rows; the Log calls only trace progress.
		SendUDP(0);
		SendSwitchData(0);
		Log.d("tag", "1");
		DeleteAllTimerInDevice();
		Log.d("tag", "2");
		SystemClock.sleep(150);
		mySwitchDBHelper.delete(groupnumb, id);
		Log.d("tag", "3");
		mySwitchGroupDBHelper.DeleAllNumSwitichAllInGroup(groupnumb, id);
		Log.d("tag", "4");
		mySceneDBHelper.DeleAllNumSwitichAllInGroup(groupnumb, id);
		Log.d("tag", "5");
	}

	private void SendSwitchData(int mode) {
		if (publicValues.mainmode == 0) {
			// Frame: 0xA2, id, the on code in three bytes, the off code in three bytes, then
			// codewidth. Mode 1 sends the stored codes, and any other mode sends seven zero bytes,
			// as Delete does.
			byte[] switchdata = new byte[9];
			switchdata[0] = (byte) 0xa2;
			switchdata[1] = (byte) id;
			if (mode == 1) {
				switchdata[2] = (byte) (oncode / 256 / 256 % 256);
				switchdata[3] = (byte) (oncode / 256 % 256);
				switchdata[4] = (byte) (oncode % 256);
				switchdata[5] = (byte) (offcode / 256 / 256 % 256);
				switchdata[6] = (byte) (offcode / 256 % 256);
				switchdata[7] = (byte) (offcode % 256);
				switchdata[8] = (byte) (codewidth);
			} else {
				switchdata[2] = 0;
				switchdata[3] = 0;
				switchdata[4] = 0;
				switchdata[5] = 0;
				switchdata[6] = 0;
				switchdata[7] = 0;
				switchdata[8] = 0;
			}
			publicValues.myConnect.write(switchdata, switchdata.length);
		}
	}

	public void SendAlarmDataList() {

	}

	public void DeleteAllTimerInDevice() {
		// Timers are read by device id alone, not group number, and each SwitchTimer deletes
		// itself; the 150 ms sleep after each one blocks the calling thread for about n*150 ms for
		// n timers.
		List<SwitchTimer> alarm_list = myTimeDBHelper.getAllInDevice(id);
		int count = alarm_list.size();
		for (int i = 0; i < count; i++) {
			SwitchTimer mySwitchTimer = alarm_list.get(i);
			mySwitchTimer.Delete();
			SystemClock.sleep(150);
		}
	}

	public void SendUDP(int mode) {
		byte[] namebyte = name.getBytes();
		// Unlike the sensor frame there is no level byte: opcode, id, status, type and mode take
		// one byte each, then the name bytes start at offset 5.
		byte[] switchdata = new byte[namebyte.length + 5];
		if (publicValues.mainmode == 0) {
			// Opcode 0xB1 in mainmode 0, otherwise 0xA2, the same opcode as the hardware
			// switch-data frame.
			switchdata[0] = (byte) 0xb1;// UDPuserData
		} else {
			switchdata[0] = (byte) 0xa2;
		}
		switchdata[1] = (byte) id;
		switchdata[2] = (byte) status;
		switchdata[3] = (byte) type;
		switchdata[4] = (byte) mode;
		for (int i = 0; i < namebyte.length; i++) {
			switchdata[i + 5] = namebyte[i];
		}
		// The frame passes through processSendMsg, then goes out through the server service in
		// mainmode 0 or the client service otherwise.
		if (publicValues.mainmode == 0) {
			publicValues.mServerService.sendByte(publicValues.processSendMsg(switchdata));
		} else {
			publicValues.mClientService.sendByte(publicValues.processSendMsg(switchdata));
		}
	}

}
