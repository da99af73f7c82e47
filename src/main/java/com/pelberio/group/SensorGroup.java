/*
 * Keeps a group of sensors as a comma-separated id string plus a count, persisted through
 * SensorGroupDBHelper. AddDevice and DelDevice edit that string by wrapping it in commas so whole
 * ids are matched, then save and broadcast the group. PutOn and PutOff switch every sensor found
 * in SensorDBHelper under the group's groupnumb before saving and broadcasting. getSensorMap turns
 * the same members into rows for a grid view.
 */
package com.pelberio.group;

import android.os.SystemClock;

import com.pelberio.Device.Device;
import com.pelberio.Device.SensorDevice;
import com.pelberio.Utils.publicValues;
import com.pelberio.database.SensorDBHelper;
import com.pelberio.database.SensorGroupDBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SensorGroup extends Device{
	private int devicecount = 0;					//开设备总数
	private String deviceid = "";					//开设备ID字符串
	
	private SensorGroupDBHelper 	  mySensorGroupDBHelper;			//数据库初始化
	private SensorDBHelper 			  mySensorDBHelper;
	
	public SensorGroup(){
		mySensorGroupDBHelper = new SensorGroupDBHelper(publicValues.myContext);
		
		mySensorDBHelper = new SensorDBHelper(publicValues.myContext, null);
	}
	
	public void setDeviceCount(int devicecountin){
		devicecount = devicecountin;
	}

	public int getDeviceCount(){
		return devicecount;
	}
	
	public void setDeviceID(String deviceidin){
		deviceid = deviceidin;
	}

	public String getDeviceID(){
		return deviceid;
	}
	
	public String getSensor(){
		List<SensorDevice> list = new ArrayList<SensorDevice>();		//list for the devices in the group
		List<Integer> numIntegerson = publicValues.GetListFromString(deviceid);
		SensorDevice mySensorDevice = new SensorDevice();
		for(int j=0;j<numIntegerson.size();j++){
			mySensorDevice = mySensorDBHelper.getValue(groupnumb,numIntegerson.get(j));
			list.add(mySensorDevice);
		}
		return deviceid;
	}
	
	//add the device to the group, update the database
	public void AddDevice(int devid){
		//There is no sensor in the group
		if(deviceid == null || deviceid.equals("")){
			// With no members, the string becomes just the new id, for example "5", and the count
			// rises by one.
			devicecount++;
			deviceid = ""+devid;
		}else{
			// Wrapping in commas lets indexOf match whole ids. For "2,22", adding 2 finds ",2,"
			// and changes nothing, while adding 3 gives ",2,22,3," and then "2,22,3" after the
			// trim.
			deviceid = ","+deviceid+",";
			//Check whether the device is already in the group
			if(deviceid.indexOf(","+devid+",") == -1){
				devicecount++;
				deviceid = deviceid+devid+",";
			}
			deviceid = deviceid.substring(1,deviceid.length()-1);
		}		
		// Save and broadcast run even when the id was already present.
		Save();
		SendUDP(1);
	}
	

	//delete the device from the group, update the database
	public void DelDevice(int devid){
		if(deviceid != null && !deviceid.equals("")){
			deviceid = ","+deviceid+",";
			if(deviceid.indexOf(","+devid+",") != -1){
				devicecount--;
				// Replacing ",id," with a single comma removes one entry: deleting 2 from "2,22"
				// gives ",22," and then "22".
				deviceid = deviceid.replace(","+devid+",",",");
			}
			//delete ","
			if(deviceid.length()<=2){
				deviceid = "";
			}else{
				deviceid = deviceid.substring(1,deviceid.length()-1);
			}
		}
		// The count changes only on a real removal, but the save and broadcast run in every case.
		Save();
		SendUDP(1);
	}
	
	//Check whether there is a device in the group as the same as the input id
	public boolean IsDevInGroup(int devnumb){
		// Wrapping both sides in commas keeps 2 from matching inside "22": ",22," has no ",2,".
		String devidString = ","+deviceid+",";		//because "2" is the include in  "22"
		if(devidString.indexOf(","+devnumb+",")>-1)  return true;
		return false;
	}
	
	
	//delete all devices in the group, from the group, and the database
	public void DeleteAllDevice() {
		List<Integer> numIntegerson = publicValues.GetListFromString(deviceid);
		SensorDevice mySensorDevice = new SensorDevice();
		for(int j=0;j<numIntegerson.size();j++){
			// Ids with no sensor row are skipped; found sensors are deleted 100 ms apart.
			mySensorDevice = mySensorDBHelper.getValue(groupnumb,numIntegerson.get(j));
			if(mySensorDevice == null)
				continue;
			mySensorDevice.Delete();
    		SystemClock.sleep(100);
		}
		// Only the in-memory fields are cleared here; the group row changes on the next Save.
		deviceid = "";
		devicecount = 0;
	}
		
	//Transfer the sensors in the group to a list, which is used for GridView showing picture and name 
	public List<Map<String, Object>> getSensorMap() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		SensorDevice mySensorDevice;	
		List<Integer> numIntegerson = publicValues.GetListFromString(deviceid);
		mySensorDevice = new SensorDevice();
		for(int j=0;j<numIntegerson.size();j++){
			// Missing sensors produce no row, so the list can be shorter than the id string.
			mySensorDevice = mySensorDBHelper.getValue(groupnumb,numIntegerson.get(j));
			if(mySensorDevice != null){
				Map<String, Object> map = new HashMap<String, Object>();
				// "info" repeats the id and "img" holds the type as text. status, timed, isfound
				// and groupnumb are stored as returned, and the rest as strings.
				map.put("id", ""+mySensorDevice.getID());
				map.put("title", mySensorDevice.getName());
				map.put("info", ""+mySensorDevice.getID());
				map.put("img", ""+mySensorDevice.getType());
				map.put("status", mySensorDevice.getStatus());
				map.put("timed", mySensorDevice.getTimed());
				map.put("isfound", mySensorDevice.getIsfound());
				map.put("code", ""+mySensorDevice.getCode());
				map.put("level", ""+mySensorDevice.getLevel());
				map.put("groupnumb", mySensorDevice.getGroupnumb());
				map.put("roomname", ""+mySensorDevice.getRoomname());
				map.put("roomnumb", ""+mySensorDevice.getRoomnumb());
				map.put("roomicon", ""+mySensorDevice.getRoomicon());
				map.put("ringmusic", ""+mySensorDevice.getRingmusic());
				map.put("musicid", ""+mySensorDevice.getMusicid());
				
				list.add(map);
			}
		}	
		return list;
	}
	
	@Override
	//switch on all devices in the group
	public void PutOn() {
		status = 1;
		// No pause is taken between sensors here, and the group row is saved only after every
		// member has been switched.
		List<Integer> numIntegerson = publicValues.GetListFromString(deviceid);
		SensorDevice mySensorDevice;
		for(int j=0;j<numIntegerson.size();j++){
			mySensorDevice = mySensorDBHelper.getValue(groupnumb,numIntegerson.get(j));
			if(mySensorDevice != null)
				mySensorDevice.PutOn();
		}
		Save();
		
		SendUDP(1);
	}
	
	@Override
	//switch off all devices in the group
	public void PutOff() {
		status = 0;
		List<Integer> numIntegerson = publicValues.GetListFromString(deviceid);
		SensorDevice mySensorDevice;
		for(int j=0;j<numIntegerson.size();j++){
			mySensorDevice = mySensorDBHelper.getValue(groupnumb,numIntegerson.get(j));
			if(mySensorDevice != null)
				mySensorDevice.PutOff();
		}
		Save();

		SendUDP(1);
	}
	
	
	@Override
	public void AddTimer(){
		
	}
	
	@Override
	public void DelTimer(int index){
		
	}
	
	@Override
	public void Save() {
		// Upsert keyed by groupnumb and id.
		if(mySensorGroupDBHelper.getValue(groupnumb, id) != null){
			mySensorGroupDBHelper.update(groupnumb, id, this);
		}else{
			mySensorGroupDBHelper.insert(this);
		}
	}
	
	@Override
	public void Send() {
		
	}
	
	@Override
	public void Delete() {
		// Broadcasts removal with mode 0 before the row is deleted; member sensors are left in
		// place.
		SendUDP(0);
		mySensorGroupDBHelper.delete(groupnumb, id);
	}
	
	
	@Override
	public void DeleteAllTimerInDevice(){
		
	}
	
	@Override
	public void SendUDP(int mode){
		List<Integer> sensorlist = publicValues.GetListFromString(deviceid);
		int listsize = sensorlist.size();
		byte[] namebyte = name.getBytes();
		// Layout: tag, id, status, type, mode, member count, member ids, name. Members "4,7" with
		// a 6-byte name give 6+2+6 = 14 bytes, with the name starting at index 8.
		byte[] udpdata = new byte[6+listsize+namebyte.length];
		if(publicValues.mainmode == 0){
			udpdata[0] = (byte)0xd3;
		}else{
			udpdata[0] = (byte)0xd3;
		}
		udpdata[1] = (byte)id;
		udpdata[2] = (byte)status;
		udpdata[3] = (byte)type;
		udpdata[4] = (byte)mode;
		udpdata[5] = (byte)listsize;
		for(int i=0;i<listsize;i++){
			udpdata[i+6] = (byte)(int)sensorlist.get(i);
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
}
