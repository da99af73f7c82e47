/*
 * Represents a reservation group whose on/off state is applied by enabling or disabling the
 * SwitchTimer rows linked to its id in TimeDBHelper. PutOn and PutOff set status and walk those
 * timers with a pause between each. They then persist the group through ReservationDBHelper with
 * Save and broadcast it with SendUDP. Delete broadcasts removal first, while id, status and name
 * are still set, then drops the database row and deletes every linked timer.
 */
package com.pelberio.group;

import android.os.SystemClock;

import com.pelberio.Device.Device;
import com.pelberio.Timer.SwitchTimer;
import com.pelberio.Utils.publicValues;
import com.pelberio.database.ReservationDBHelper;
import com.pelberio.database.SwitchDBHelper;
import com.pelberio.database.TimeDBHelper;

import java.util.List;

public class Reser extends Device{
	private int timercount = 0;					//定时器总数
	private String timernumb = "";				//定时器ID字符串
	private List<Integer> list;					//定时器ID数组
	
	private SwitchDBHelper mySwitchDBHelper;
	private ReservationDBHelper myReservationDBHelper;
	private TimeDBHelper myTimeDBHelper;
	
	//默认类别，数据库初始化
	public Reser(){
		name = "Reser";
		mySwitchDBHelper = new SwitchDBHelper(publicValues.myContext);
		myReservationDBHelper = new ReservationDBHelper(publicValues.myContext);
		myTimeDBHelper = new TimeDBHelper(publicValues.myContext);
	}
	
	//设置定时器总数
	public void setTimerCount(int devicecountin){
		timercount = devicecountin;
	}
	//获取定时器总数
	public int getTimerCount(){
		return timercount;
	}
	
	//设定定时器ID字符串
	public void setTimerNumb(String timernumbin){
		timernumb = timernumbin;
	}
	//获取定时器ID字符串
	public String getTimerNumb(){
		return timernumb;
	}

	@Override
	public void PutOn() {
		status = 1;
		//遍历开启所有下属定时器
		List<SwitchTimer> list = myTimeDBHelper.getAllInReser(id);
		// When mainmode is 1 and the group has no timers, only the save and broadcast happen;
		// otherwise each timer is enabled first.
		if(publicValues.mainmode == 1 && list.size()<1) {
			Save();
			SendUDP(1);
			return;
		}
		SwitchTimer mytimer = new SwitchTimer();
		for(int i=0;i<list.size();i++){
			mytimer = list.get(i);
			mytimer.Enable(1);					//启用下属定时器
    		// Blocks the calling thread 500 ms per timer, so three timers delay the save and
    		// broadcast by 1.5 s.
    		SystemClock.sleep(500);
		}
		Save();
		SendUDP(1);
	}

	@Override
	public void PutOff() {
		status = 0;
		//遍历关闭所有下属定时器
		List<SwitchTimer> list = myTimeDBHelper.getAllInReser(id);
		if(publicValues.mainmode == 1 && list.size()<1) {
			Save();
			SendUDP(1);
			return;
		}
		SwitchTimer mytimer = new SwitchTimer();
		for(int i=0;i<list.size();i++){
			mytimer = list.get(i);
			mytimer.Enable(0);					//禁用下属定时器
    		SystemClock.sleep(500);
		}
		Save();
		SendUDP(1);
	}
	
	@Override
	public void AddTimer() {

	}

	@Override
	public void DelTimer(int index) {

	}
	
	@Override
	public void Save() {
		// Upsert keyed by groupnumb and id: an existing row is updated, otherwise a new one is
		// inserted.
		if(myReservationDBHelper.getValue(groupnumb, id) != null){
			myReservationDBHelper.update(groupnumb, id, this);
		}else{
			myReservationDBHelper.insert(this);
		}
	}
	
	@Override
	public void Send() {

	}
	
	@Override
	public void Delete() {
		SendUDP(0);
		myReservationDBHelper.delete(groupnumb, id);
		DeleteAllTimerInDevice();
	}
	
	@Override
	public void DeleteAllTimerInDevice(){
		List<SwitchTimer> list = myTimeDBHelper.getAllInReser(id);
		if(list.size()<1) {
			return;
		}
		SwitchTimer mytimer = new SwitchTimer();
		for(int i=0;i<list.size();i++){
			mytimer = list.get(i);
			mytimer.Delete();
    		SystemClock.sleep(300);
		}
	}
	
	@Override
	public void SendUDP(int mode){
		byte[] namebyte = name.getBytes();
		// The packet is tag, id, status, type, mode, then the name bytes in the platform default
		// charset. Each numeric field keeps only its low 8 bits, so an id of 300 is sent as 44.
		// With name "Reser" the array is 5+5 = 10 bytes.
		byte[] udpdata = new byte[5+namebyte.length];
		if(publicValues.mainmode == 0){
			udpdata[0] = (byte)0xd0;
		}else{
			udpdata[0] = (byte)0xd0;
		}
		udpdata[1] = (byte)id;
		udpdata[2] = (byte)status;
		udpdata[3] = (byte)type;
		udpdata[4] = (byte)mode;
		for(int i=0;i<namebyte.length;i++){
			udpdata[i+5] = namebyte[i];
		}
		// The framed packet goes out through the server service when mainmode is 0 and through the
		// client service otherwise.
		if(publicValues.mainmode == 0){
			publicValues.mServerService.sendByte(publicValues.processSendMsg(udpdata));
		}else{
			publicValues.mClientService.sendByte(publicValues.processSendMsg(udpdata));
		}
	}
	
	

}
