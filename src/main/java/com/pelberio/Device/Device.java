/*
 * Abstract base for the switch and sensor devices, holding their common state: name, id, type,
 * status, timed, found flag and group number. Each value sits behind a plain getter and setter,
 * and the class declares the actions each kind must supply. The subclasses key a device's saved
 * row on group number and id together, so both must be set before Save or Delete is called.
 */
package com.pelberio.Device;

public abstract class Device {
	protected String name = "";
	protected int id = 0;
	protected int type = 0;
	protected int status = 0;
	protected int timed = 0;
	/**
	 * isfound starts at 1, while the other numeric fields start at 0.
	 */
	protected int isfound = 1;
	protected int groupnumb = 0;

	public void setStatus(int statusin) {
		this.status = statusin;
	}

	public int getStatus() {
		return this.status;
	}

	public void setName(String namein) {
		this.name = namein;
	}

	public String getName() {
		return this.name;
	}

	public void setID(int idin) {
		this.id = idin;
	}

	public int getID() {
		return this.id;
	}

	public void setType(int typein) {
		this.type = typein;
	}

	public int getType() {
		return this.type;
	}

	public void setTimed(int timedin) {
		this.timed = timedin;
	}

	public int getTimed() {
		return this.timed;
	}

	public void setIsfound(int isfoundin) {
		this.isfound = isfoundin;
	}

	public int getIsfound() {
		return this.isfound;
	}

	public void setGroupnumb(int groupnumbin) {
		this.groupnumb = groupnumbin;
	}

	public int getGroupnumb() {
		return this.groupnumb;
	}

	public abstract void PutOn();

	public abstract void PutOff();

	public abstract void AddTimer();

	public abstract void DelTimer(int timersec);

	public abstract void Save();

	public abstract void Send();

	public abstract void Delete();

	public abstract void DeleteAllTimerInDevice();

	public abstract void SendUDP(int isdelete);

}
