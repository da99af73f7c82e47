/*
 * Manages a group of switch devices whose membership is kept as a comma-separated string of
 * numeric ids, with a count beside it. AddDevice and DelDevice rewrite that string and the count,
 * then save the group through the group database helper and broadcast it with SendUDP(1). PutOn
 * and PutOff walk the member ids: id 0 gets a raw 5-byte command, and every other id is loaded
 * from the switch table and switched itself. SendUDP packs the group's fields, members and name
 * into one frame and hands it to the server or client service according to the shared mainmode.
 */
package com.pelberio.group;

import android.os.SystemClock;

import com.pelberio.Device.Device;
import com.pelberio.Device.SwitchDevice;
import com.pelberio.Utils.publicValues;
import com.pelberio.database.SwitchDBHelper;
import com.pelberio.database.SwitchGroupDBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SwitchGroup extends Device{

	/**
	 * Kept in step with the ids in deviceid only by AddDevice, DelDevice and DeleteAllDevice; the
	 * setters can set the two independently.
	 */
	private int devicecount = 0;
	private String deviceid="";
	private SwitchGroupDBHelper mySwitchGroupDBHelper = new SwitchGroupDBHelper(publicValues.myContext);
	private SwitchDBHelper mySwitchDBHelper = new SwitchDBHelper(publicValues.myContext);

	public void setDeviceCount(int devicecountin){
		this.devicecount = devicecountin;
	}

	public int getDeviceCount(){
		return this.devicecount;
	}

	public void setDeviceID(String deviceidin){
		this.deviceid = deviceidin;
	}

	public String getDeviceID(){
		return this.deviceid;
	}

	public void AddDevice(int devid) {
		if (this.deviceid==null || this.deviceid.equals("")){
			this.devicecount++;
			this.deviceid = devid +"";
		}else{
			// Wrapping the list in commas makes the search match whole ids only. For "3,12",
			// adding 2 searches ",2," in ",3,12,", finds nothing and appends "2,", giving
			// ",3,12,2,".
			this.deviceid = ","+ this.deviceid+",";
			if (this.deviceid.indexOf(","+devid+",") == -1){
				this.devicecount++;
				this.deviceid = this.deviceid + devid+",";
			}
			// Drops the wrapping commas again, so ",3,12,2," becomes "3,12,2"; a duplicate id
			// leaves the list and count unchanged.
			this.deviceid = this.deviceid.substring(1, this.deviceid.length()-1);
		}
		Save();
		SendUDP(1);
	}

	public void DelDevice(int devid) {
		// An empty list has nothing to remove, but the group is still saved and broadcast below.
		if (this.deviceid==null || this.deviceid.equals("")){
		}else{
			this.deviceid = ","+ this.deviceid+",";
			if (this.deviceid.indexOf(","+devid+",") != -1){
				this.devicecount--;
				// Replacing ",5," with "," removes that id and keeps the comma between its
				// neighbours.
				this.deviceid = this.deviceid.replace(","+devid+",", ",");
			}
			// Removing the last id leaves just ",", which is cleared to an empty string instead of
			// being trimmed.
			if (this.deviceid.length()<=2){
				this.deviceid = "";
			}else{
				this.deviceid = this.deviceid.substring(1, this.deviceid.length()-1);
			}
		}
		Save();
		SendUDP(1);
	}

	@Override
	public void AddTimer() {

	}

	@Override
	public void DelTimer(int timerid) {

	}

	@Override
	public void Save() {
		// Updates the row keyed by group number and id if it already exists; otherwise inserts a
		// new one.
		if(mySwitchGroupDBHelper.getValue(this.groupnumb, this.id)!=null)
		{
			mySwitchGroupDBHelper.update(this.groupnumb, this.id, this);
		}else{
			mySwitchGroupDBHelper.insert(this);
		}
	}

	@Override
	public void Send() {

	}

	@Override
	public void Delete() {
		// Broadcasts with mode 0 before the row is deleted, while the name and members are still
		// in this object.
		SendUDP(0);
		mySwitchGroupDBHelper.delete(this.groupnumb, this.id);
	}

	public void DeleteAllDevice() {
		// Ids with no stored switch are skipped. Members are deleted with a 100 ms pause between
		// them. Only the in-memory fields are reset at the end, because Save is not called here.
		List<Integer> numIntegerson = publicValues.GetListFromString(this.deviceid);
		SwitchDevice aSwitchDevice = new SwitchDevice();
		for(int j=0;j<numIntegerson.size();j++){
			aSwitchDevice = mySwitchDBHelper.getValue(groupnumb, numIntegerson.get(j));

			if (aSwitchDevice == null)
				continue;
			aSwitchDevice.Delete();
			SystemClock.sleep(100);

		}
		this.deviceid = "";
		this.devicecount = 0;
	}

	@Override
	public void DeleteAllTimerInDevice() {

	}

	/**
	 * Returns the raw id string.
	 */
	public String getSwitch()
	{
		List<SwitchDevice> aSwitchList = new ArrayList<SwitchDevice>();
		List<Integer> numIntegerson = publicValues.GetListFromString(this.deviceid);
		SwitchDevice aSwitchtemp = new SwitchDevice();
		for(int j=0;j<numIntegerson.size();j++){
			aSwitchtemp = mySwitchDBHelper.getValue(groupnumb, numIntegerson.get(j));
			aSwitchList.add(aSwitchtemp);
		}

		return this.deviceid;
	}

	public boolean IsDevInGroup(int devnumb)
	{
		// Uses the same comma wrapping as AddDevice: in "1,12", id 2 searches ",2," in ",1,12,"
		// and is not found.
		String tempId = deviceid;
		tempId = ","+ tempId +",";
		return tempId.indexOf(","+devnumb+",")>-1;
	}

	/**
	 * Builds display rows in id-string order. Id 0 gets a fixed main-controller row inserted at
	 * index 0, and only if a switch record for id 0 exists.
	 */
	public List<Map<String, Object>> getSwitchMap()
	{
		List<Map<String, Object>> aSwitchMapList = new ArrayList<Map<String, Object>>();
		List<Integer> numIntegerson = publicValues.GetListFromString(this.deviceid);
		SwitchDevice aSwitchtemp = new SwitchDevice();
		for(int j=0;j<numIntegerson.size();j++){
			aSwitchtemp = mySwitchDBHelper.getValue(groupnumb, numIntegerson.get(j));
			if (aSwitchtemp != null){
				Map<String, Object> map = new HashMap<String, Object>();
				if (numIntegerson.get(j)==0){
					map.put("id", "-1");
					map.put("title", "主控设备");
					map.put("info", "0");
					map.put("img", -1);
					map.put("status", publicValues.mainSwitchStatus);
					map.put("timed", 0);
					map.put("isfound", 1);
					map.put("oncode", "240");//11110000
					map.put("offcode", "15");//00001111
					map.put("codewidth", "0");
					map.put("groupnumb", 0);
					aSwitchMapList.add(0,map);
				}else{
					map.put("id", aSwitchtemp.getID()+"");
					map.put("title", aSwitchtemp.getName());
					map.put("info", aSwitchtemp.getID()+"");
					map.put("img", aSwitchtemp.getType());
					map.put("status", aSwitchtemp.getStatus());
					map.put("timed", aSwitchtemp.getTimed());
					map.put("isfound", aSwitchtemp.getIsfound());
					map.put("oncode", aSwitchtemp.getOncode()+"");
					map.put("offcode", aSwitchtemp.getOffcode()+"");
					map.put("codewidth", aSwitchtemp.getCodewidth()+"");
					map.put("groupnumb", aSwitchtemp.getGroupnumb());
					aSwitchMapList.add(map);
				}

			}
		}


		return aSwitchMapList;
	}

	@Override
	public void PutOn() {
		this.status = 1;

		List<Integer> numIntegerson = publicValues.GetListFromString(this.deviceid);

		for(int j=0;j<numIntegerson.size();j++){
			// Frame for the main controller: 0xA1, two zero bytes, the on code and a zero byte. It
			// is written only when mainmode is 0, but mainSwitchStatus is updated in either mode.
			byte[] sendByte = new byte[5];
			if (numIntegerson.get(j)==0){

				// main controller: switch all on
				sendByte[0] = (byte)0xA1;
				sendByte[1] = (byte)0;
				sendByte[2] = (byte)0x00;
				sendByte[3] = (byte) publicValues.MAIN_ON_CODE;
				sendByte[4] = (byte)0;

				if (publicValues.mainmode ==0){
					publicValues.myConnect.write(sendByte, 5);
				}
				publicValues.mainSwitchStatus = 1;

			}else{
				SwitchDevice aDevice = mySwitchDBHelper.getValue(groupnumb, numIntegerson.get(j));
				if (aDevice != null)
					aDevice.PutOn();

			}
		}
		Save();
		SendUDP(1);
	}

	@Override
	public void PutOff() {
		this.status = 0;

		List<Integer> numIntegerson = publicValues.GetListFromString(this.deviceid);

		for(int j=0;j<numIntegerson.size();j++){
			// Same frame layout as PutOn, carrying the off code instead.
			byte[] sendByte = new byte[5];
			if (numIntegerson.get(j)==0){

				// main controller: switch all off
				sendByte[0] = (byte)0xA1;
				sendByte[1] = (byte)0;
				sendByte[2] = (byte)0x00;
				sendByte[3] = (byte) publicValues.MAIN_OFF_CODE;
				sendByte[4] = (byte)0;

				if (publicValues.mainmode ==0){
					publicValues.myConnect.write(sendByte, 5);
				}
				publicValues.mainSwitchStatus = 0;

			}else{
				SwitchDevice aDevice = mySwitchDBHelper.getValue(groupnumb, numIntegerson.get(j));
				if (aDevice != null)
					aDevice.PutOff();

			}
		}
		Save();
		SendUDP(1);
	}

	@Override
	public void SendUDP(final int mode) {
		List<Integer> switchlist = publicValues.GetListFromString(this.deviceid);
		int listsize = switchlist.size();

		// Name bytes use the platform default charset, which is UTF-8 on Android, so a non-ASCII
		// title can take several bytes.
		byte[] namebyte = this.name.getBytes();

		// header (6 bytes) + member ids + name bytes
		final byte[] switchdata = new byte[listsize + 6 + namebyte.length];

		if (publicValues.mainmode==0){
			switchdata[0] = (byte)0xD2;
		}else{
			switchdata[0] = (byte)0xD2;
		}

		// Each byte cast keeps only the low 8 bits, so an id or member count of 300 is sent as 44.
		switchdata[1] = (byte)this.id;
		switchdata[2] = (byte)this.status;
		switchdata[3] = (byte)this.type;
		switchdata[4] = (byte)mode;
		switchdata[5] = (byte)listsize;

		for(int i=0;i<listsize;i++){
			// With members "3,12" and the name "A", the frame is 9 bytes: 3 and 12 at indexes 6
			// and 7, and 'A' at index 8.
			switchdata[6+i] = (byte) (int)switchlist.get(i);
		}

		for(int i=0;i<namebyte.length;i++){
			switchdata[listsize+6+i] = namebyte[i];
		}

		// After processSendMsg wraps the frame, mainmode 0 sends it through the server service and
		// any other mode sends it through the client service.
		if(publicValues.mainmode==0){
			publicValues.mServerService.sendByte(publicValues.processSendMsg(switchdata));
		}
		else{
			publicValues.mClientService.sendByte(publicValues.processSendMsg(switchdata));
		}
	}
}
