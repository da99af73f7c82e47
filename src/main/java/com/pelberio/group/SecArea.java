/*
 * Models a security area that arms or disarms a set of wireless sensors and also carries wired
 * sensor ids. PutOn and PutOff set status, save through SecAreaDBHelper and broadcast with
 * SendUDP. When mainmode is 0 they also write a fixed 13-byte area frame to myConnect through
 * SendSecArea, then switch each wireless sensor found in SensorDBHelper. TimeThread does the same
 * sensor switching on a background thread and reports back through mHandler, which shows a toast
 * and sends the HomeSecurityTab broadcast.
 */
package com.pelberio.group;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.widget.Toast;

import com.pelberio.Device.Device;
import com.pelberio.Device.SensorDevice;
import com.pelberio.HomeSecurityTab;
import com.pelberio.R;
import com.pelberio.Timer.SecAreaTimer;
import com.pelberio.Utils.publicValues;
import com.pelberio.database.SecAreaDBHelper;
import com.pelberio.database.SecAreaTimeDBHelper;
import com.pelberio.database.SensorDBHelper;

import java.util.List;

public class SecArea extends Device{
	private int devicecount = 0;					//布防设备总数
	private String deviceid = "";					//布防设备ID字符串
	private int wiredevicecount = 0;					//有线布防设备总数
	private String wiredeviceid = "";					//有线布防设备ID字符串
	
	private SensorDBHelper mySensorDBHelper;		//默认类别，数据库初始化
	private SecAreaDBHelper mySecAreaDBHelper;
	
	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that creates the SecArea. Only what values 0 and 1 produce a toast and broadcast.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				Toast.makeText(publicValues.myContext, R.string.secarea_closed, Toast.LENGTH_SHORT).show();
				//发送广播
				HomeSecurityTab.SendBroadcast(publicValues.myContext);
				break;
			case 1:
				Toast.makeText(publicValues.myContext, R.string.secarea_opend, Toast.LENGTH_SHORT).show();
				//发送广播
				HomeSecurityTab.SendBroadcast(publicValues.myContext);			
				break;
			}
		}
	};
	
	public SecArea(){
		name = "SecArea";
		mySensorDBHelper = new SensorDBHelper(publicValues.myContext, null);
		mySecAreaDBHelper = new SecAreaDBHelper(publicValues.myContext);
	}
	
	//设置布防设备总数
	public void setDevicecount(int devicecountin){
		devicecount = devicecountin;
	}
	//获取布防设备总数
	public int getDevicecount(){
		return devicecount;
	}
	
	//设定布防设备ID字符串
	public void setDeviceid(String deviceidin){
		deviceid = deviceidin;
	}
	//获取布防设备ID字符串
	public String getDeviceid(){
		return deviceid;
	}

	//设置有线布防设备总数
	public void setWireDevicecount(int wiredevicecountin){
		wiredevicecount = wiredevicecountin;
	}
	//获取有线布防设备总数
	public int getWireDevicecount(){
		return wiredevicecount;
	}
	
	//设定有线布防设备ID字符串
	public void setWireDeviceid(String wiredeviceidin){
		wiredeviceid = wiredeviceidin;
	}
	//获取有线布防设备ID字符串
	public String getWireDeviceid(){
		return wiredeviceid;
	}

	
	@Override
	public void PutOn() {								//传感器会响应防区动作，因此属于通用设备中的开设备操作（汗）
		status = 1; 									//开关状态改变
		Save(); 										//将设备数据保存到数据库	
		SendUDP(1);
		Send();											//发送布防区域
		
		// Sensors are switched and the toast shown only when mainmode is 0; otherwise the area
		// state is just saved and broadcast.
		if(publicValues.mainmode != 0) {
			return;
		}
		
		// Only the wireless id string is walked; wired ids go out in the area frame but are never
		// switched here.
		List<Integer> numwireless = publicValues.GetListFromString(deviceid);			//遍历开设备ID字符串
		for(int i=0;i<numwireless.size();i++){
    		SensorDevice mySensorDevice;					//SensorDevice为Device的子类，用户定义的传感器
    		mySensorDevice = mySensorDBHelper.getValue(groupnumb,numwireless.get(i));
    		if(mySensorDevice != null){						//分别开启防区里的传感器（意思是会响应防区动作，开启服务）
    			mySensorDevice.PutOn();
        		// The 300 ms pause follows found sensors only; missing ids are skipped at once.
        		SystemClock.sleep(300);
    		}
		}

		Toast.makeText(publicValues.myContext, R.string.secarea_isopening,Toast.LENGTH_SHORT).show();
	}

	@Override
	public void PutOff() {								//传感器会响应防区动作，因此属于通用设备中的开设备操作（汗）
		status = 0;										//开关状态改变
		Save();											//将设备数据保存到数据库

		SendUDP(1);
		Send();											//发送布防区域
		
		if(publicValues.mainmode != 0) {
			return;
		}

		List<Integer> numwireless = publicValues.GetListFromString(deviceid);			//遍历开设备ID字符串
		for(int i=0;i<numwireless.size();i++){
    		SensorDevice mySensorDevice;					//SensorDevice为Device的子类，用户定义的传感器
    		mySensorDevice = mySensorDBHelper.getValue(groupnumb,numwireless.get(i));
    		if(mySensorDevice != null){						//遍历防区里的传感器（意思开会响应防区动作）
    			mySensorDevice.PutOff();
        		SystemClock.sleep(300);
    		}
		}

		Toast.makeText(publicValues.myContext, R.string.secarea_iscloseing,Toast.LENGTH_SHORT).show();
	}

	@Override
	public void AddTimer() {
		
	}
	
	@Override
	public void DelTimer(int index) {
		
	}
	
	@Override
	public void Save() {
		if(mySecAreaDBHelper.getValue(groupnumb, id) != null){
			mySecAreaDBHelper.update(groupnumb, id, this);
		}else{
			mySecAreaDBHelper.insert(this);
		}
	}
	
	@Override
	public void Send() {
		if(publicValues.mainmode == 0){
			SendSecArea(1);
		}
	}
	
	@Override
	public void Delete() {
		SendUDP(0);
		
		// Sends the area frame with mode 0, which sets the 0x80 bit, before the row and timers are
		// removed.
		if(publicValues.mainmode == 0){
			SendSecArea(0);
		}
		mySecAreaDBHelper.delete(groupnumb, id);
		DeleteAllTimerInDevice();
	}
	
	@Override
	public void DeleteAllTimerInDevice(){
		// Deletes each SecAreaTimer linked to this id, 300 ms apart.
		List<SecAreaTimer> list = new SecAreaTimeDBHelper(publicValues.myContext).getAllInSecArea(id);
		for(int i=0;i<list.size();i++){
			list.get(i).Delete();
			SystemClock.sleep(300);
		}
	}
	
	private void SendSecArea(int mode){
		// Frame: tag, id, a flag byte, then 10 member slots.
		byte []areadata =  new byte[13];
		areadata[0] = (byte)0xc2;
		areadata[1] = (byte)id;
		if(mode == 0){
			// The flag byte is type, plus 0x80 for mode 0, plus 0x40 when status is 1; type 2 with
			// status 1 and mode 1 gives 0x42.
			areadata[2] = (byte)(0x80+type);
		}else{
			areadata[2] = (byte)type;
		}
		if(this.status == 1){
			areadata[2] = (byte)(areadata[2]+0x40);
		}
		int index = 0;
		List<Integer> wirelesslist = publicValues.GetListFromString(deviceid);
		List<Integer> wirelist = publicValues.GetListFromString(wiredeviceid);
		//无线和有线总数不能超过10个
		if(wirelesslist.size()+wirelist.size()>10) return;
		
		for(int i=0;i<wirelesslist.size();i++){
			// This local id shadows the field id; only the member id is written in this loop.
			int id = wirelesslist.get(i);
			areadata[index+3] = (byte)id;
			index++;
		}
		for(int i=0;i<wirelist.size();i++){
			// Wired ids are offset by 100 to tell them apart from wireless ones in the same slots.
			// Wireless "1,3" with wired "2" fill the slots with 1, 3 and 102, then seven 0xff
			// fillers.
			int id = wirelist.get(i)+100;
			areadata[index+3] = (byte)id;
			index++;
		}
		if(wirelesslist.size()+wirelist.size()<=10){
			for(int i=0;i<10-(wirelesslist.size()+wirelist.size());i++){
				areadata[index+3] = (byte)(0xff);
				index++;
			}
		}
		publicValues.myConnect.write(areadata,areadata.length);
	}
	
	@Override
	public void SendUDP(int mode){
		List<Integer> wirelesslist = publicValues.GetListFromString(deviceid);
		int listsize = wirelesslist.size();
		byte[] namebyte = name.getBytes();
		// Layout: tag, id, status, type, mode, wireless count, wireless ids, name; wired ids are
		// not included.
		byte[] udpdata = new byte[6+listsize+namebyte.length];
		if(publicValues.mainmode == 0){
			// The leading tag here depends on mainmode.
			udpdata[0] = (byte)0xbf;
		}else{
			udpdata[0] = (byte)0xc2;
		}
		udpdata[1] = (byte)id;
		udpdata[2] = (byte)status;
		udpdata[3] = (byte)type;
		udpdata[4] = (byte)mode;
		udpdata[5] = (byte)listsize;
		for(int i=0;i<listsize;i++){
			udpdata[i+6] = (byte)(int)wirelesslist.get(i);
		}
		for(int i=0;i<namebyte.length;i++){
			udpdata[listsize+6+i] = namebyte[i];
		}
		if(publicValues.mainmode == 0){
			publicValues.mServerService.sendByte(publicValues.processSendMsg(udpdata));
		}else{
			publicValues.mClientService.sendByte(publicValues.processSendMsg(udpdata));
		}
	}
	
	/**
	 * Switches each found wireless sensor off for status 0 and on otherwise, pausing 300 ms after
	 * each. It then posts the status to mHandler so the toast runs on the handler's thread.
	 */
	public class TimeThread extends Thread{
		private int mystatus;
	
		TimeThread(int status){
			mystatus = status;
		}

		@Override
		public void run() {	
			List<Integer> numwireless = publicValues.GetListFromString(deviceid);		//遍历开设备ID字符串
			for(int i=0;i<numwireless.size();i++){
	    		SensorDevice mySensorDevice;				//SensorDevice为Device的子类，用户定义的传感器
	    		mySensorDevice = mySensorDBHelper.getValue(groupnumb,numwireless.get(i));
	    		if(mySensorDevice != null){
	    			if(mystatus == 0){
	    				mySensorDevice.PutOff();
	    			}else{
	    				mySensorDevice.PutOn();
	    			}
	        		SystemClock.sleep(300);
	    		}
			}
				
			Message msg = new Message();
			msg.what = mystatus;
			mHandler.sendMessage(msg);
		}
		
	}
}
