/*
 * Stores a scene as two member-ID strings, one for devices to switch on and one for devices to
 * switch off, persisted through SceneDBHelper. PutOn saves and broadcasts the scene, then, unless
 * mainmode is 1, switches each listed device in turn. Id 0 sends a frame over myConnect and
 * updates publicValues.mainSwitchStatus; any other id is loaded from SwitchDBHelper and switched.
 * PutOff only records and broadcasts status 0 without touching member devices.
 */
package com.pelberio.group;

import android.os.SystemClock;
import android.widget.Toast;

import com.pelberio.Device.Device;
import com.pelberio.Device.SwitchDevice;
import com.pelberio.R;
import com.pelberio.Utils.publicValues;
import com.pelberio.database.SceneDBHelper;
import com.pelberio.database.SwitchDBHelper;

import java.util.List;

public class Scene extends Device{
	private int devicecounton = 0;					//开设备总数
	private String deviceidon = "";					//开设备ID字符串
	private int devicecountoff = 0;					//关设备总数
	private String deviceidoff = "";				//关设备ID字符串
	
	
	private SceneDBHelper mySceneDBHelper;		//默认类别，数据库初始化
	private SwitchDBHelper mySwitchDBHelper;
	
	public Scene(){
		name = "Scene";
		mySceneDBHelper = new SceneDBHelper(publicValues.myContext);
		
		mySwitchDBHelper = new SwitchDBHelper(publicValues.myContext);
	}
	
	//设置开设备总数
	public void setDeviceOnCount(int devicecountin){
		devicecounton = devicecountin;
	}
	//获取开设备总数
	public int getDeviceOnCount(){
		return devicecounton;
	}
	
	//设定开设备ID字符串
	public void setDeviceOnID(String deviceidin){
		deviceidon = deviceidin;
	}
	//获取开设备ID字符串
	public String getDeviceOnID(){
		return deviceidon;
	}
	
	//设置关设备总数
	public void setDeviceOffCount(int devicecountin){
		devicecountoff = devicecountin;
	}
	//获取关设备总数
	public int getDeviceOffCount(){
		return devicecountoff;
	}
	
	//设定关设备ID字符串
	public void setDeviceOffID(String deviceidin){
		deviceidoff = deviceidin;
	}
	//获取关设备ID字符串
	public String getDeviceOffID(){
		return deviceidoff;
	}
	
	@Override
	public void PutOn() {
		status = 1;
		Save();
		SendUDP(1);
		
		// When mainmode is 1 the scene state is saved and broadcast, but no device is switched
		// from here.
		if(publicValues.mainmode == 1) {
			return;
		}
		
		Toast.makeText(publicValues.myContext, R.string.scene_isopening,Toast.LENGTH_SHORT).show();
		
		List<Integer> numIntegerson = publicValues.GetListFromString(deviceidon);		//遍历开设备ID字符串
		List<Integer> numIntegersoff = publicValues.GetListFromString(deviceidoff);		//遍历关设备ID字符串
		
		// The on list runs fully before the off list, so an id present in both lists ends up
		// switched off.
		for(int j=0;j<numIntegerson.size();j++){
			byte []data = new byte[5];
			if(numIntegerson.get(j)==0){				//0位置的设备为主控开关（ZigBee模块）
	    		data[0] = (byte)0xa1;
	    		data[1] = (byte)0x00;
	    		data[2] = (byte)0x00;
	    		// Only byte 3 differs between the on and off frames: MAIN_ON_CODE here,
	    		// MAIN_OFF_CODE in the off loop.
	    		data[3] = (byte)publicValues.MAIN_ON_CODE;
	    		data[4] = (byte)0x00;
	    		if(publicValues.mainmode == 0) {
	    			publicValues.myConnect.write(data, data.length);
	    		}
	    		publicValues.mainSwitchStatus = 1;			//全开
	    	}else{
	    		SwitchDevice mySwitchDevice;				//SwitchDevice为Device的子类，用户定义的灯或插座
	    		// Devices are looked up under the scene's own groupnumb; an id with no row is
	    		// skipped but still costs the 800 ms pause.
	    		mySwitchDevice = mySwitchDBHelper.getValue(groupnumb,numIntegerson.get(j));
	    		if(mySwitchDevice != null){
	    			mySwitchDevice.PutOn();
	    		}
	    	}
    		// Each entry blocks 800 ms, so a scene with three on entries and two off entries takes
    		// about 4 s to run.
    		SystemClock.sleep(800);
		}
		
		for(int j=0;j<numIntegersoff.size();j++){
			byte []data = new byte[5];
			if(numIntegersoff.get(j)==0){				//0位置的设备为主控开关（ZigBee模块）
	    		data[0] = (byte)0xa1;
	    		data[1] = (byte)0x00;
	    		data[2] = (byte)0x00;
	    		data[3] = (byte)publicValues.MAIN_OFF_CODE;
	    		data[4] = (byte)0x00;
	    		if(publicValues.mainmode == 0) {
	    			publicValues.myConnect.write(data, data.length);
	    		}
	    		publicValues.mainSwitchStatus = 0;			//全关
	    	}else{
	    		SwitchDevice mySwitchDevice;				//SwitchDevice为Device的子类，用户定义的灯或插座
	    		mySwitchDevice = mySwitchDBHelper.getValue(groupnumb,numIntegersoff.get(j));
	    		if(mySwitchDevice != null){
	    			mySwitchDevice.PutOff();
	    		}
	    	}
    		SystemClock.sleep(800);
		}
	}

	@Override
	public void PutOff() {
		status = 0;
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
		// Upsert keyed by groupnumb and id.
		if(mySceneDBHelper.getValue(groupnumb, id) != null){
			mySceneDBHelper.update(groupnumb, id, this);
		}else{
			mySceneDBHelper.insert(this);
		}
	}
	
	@Override
	public void Send() {
		
	}
	
	@Override
	public void Delete() {
		// Broadcasts removal with mode 0 before the row is deleted, while the fields still
		// describe the scene.
		SendUDP(0);
		mySceneDBHelper.delete(groupnumb, id);
	}
	
	
	@Override
	public void DeleteAllTimerInDevice(){
		
	}
	
	@Override
	public void SendUDP(int mode){
		List<Integer> numIntegerson = publicValues.GetListFromString(deviceidon);		//遍历开设备ID字符串
		List<Integer> numIntegersoff = publicValues.GetListFromString(deviceidoff);	//遍历关设备ID字符串
		int listonsize = numIntegerson.size();
		int listoffsize = numIntegersoff.size();
		byte[] namebyte = name.getBytes();
		// Layout: tag, id, status, type, mode, on count, on ids, off count, off ids, name. For on
		// "1,2", off "3" and name "Scene", the array is 7+2+1+5 = 15 bytes. The on count sits at
		// 5, ids at 6 and 7, the off count at 8, id 3 at 9, and the name at 10 to 14.
		byte[] udpdata = new byte[7+listonsize+listoffsize+namebyte.length];
		if(publicValues.mainmode == 0){
			udpdata[0] = (byte)0xd1;
		}else{
			udpdata[0] = (byte)0xd1;
		}
		udpdata[1] = (byte)id;
		udpdata[2] = (byte)status;
		udpdata[3] = (byte)type;
		udpdata[4] = (byte)mode;
		// Counts and ids are single bytes, so values above 255 keep only their low 8 bits.
		udpdata[5] = (byte)listonsize;
		for(int i=0;i<listonsize;i++){
			udpdata[i+6] = (byte)(int)numIntegerson.get(i);
		}
		udpdata[6+listonsize] = (byte)listoffsize;
		for(int i=0;i<listoffsize;i++){
			udpdata[7+listonsize+i] = (byte)(int)numIntegersoff.get(i);
		}
		for(int i=0;i<namebyte.length;i++){
			udpdata[listonsize+7+listoffsize+i] = namebyte[i];
		}
		if(publicValues.mainmode == 0){
			publicValues.mServerService.sendByte(publicValues.processSendMsg(udpdata));
		}else{
			publicValues.mClientService.sendByte(publicValues.processSendMsg(udpdata));
		}
	}
	

}
