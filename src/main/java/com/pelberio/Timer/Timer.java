/*
 * Base record for scheduled actions. It holds the fields that subclasses pack into device frames
 * and store in their databases, offers plain accessors, and leaves enabling, deleting, saving and
 * sending to subclasses. Subclasses cast id, deviceid, weekday and codewidth to single bytes and
 * split date and time into two bytes each, so only the low 8 or 16 bits of those values reach the
 * device.
 */
package com.pelberio.Timer;

public abstract class Timer{
	protected int id;
	protected String name;
	protected int deviceid=0;
	/**
	 * Defaults to 1. Enable in each subclass overwrites it, whereas setStatus changes it without
	 * saving or sending.
	 */
	protected int status=1;
	protected int time=0;
	protected int date=0;
	protected int weekday=0;
	/**
	 * In SwitchTimer frames, countdown, action and status share one byte as
	 * countdown*8+action*4+status*2, so action and status fit without overlap only as 0 or 1.
	 */
	protected int action=0;
	protected int changed=0;
	protected int countdown=0;
	/**
	 * Defaults to 15; SwitchTimer splits it over three bytes.
	 */
	protected int code=15;
	protected int codewidth=0;	
	/**
	 * Subclasses store the value as status, send frames, and then save.
	 */
	public abstract void Enable(int enable);
	public abstract void Delete();
	public abstract void Save();
	public abstract void Send();
	public void setStatus(int statusin)
	{
		status=statusin;
	}
	public int getStatus()
	{
		return status;
	}	
    public void setName(String namein)
    {
    	name=namein;
    }
    public String getName()
    {
    	return name;
    }
    public void setID(int idin)
    {
    	id=idin;
    }
    public int getID()
    {
    	return id;
    }
    public void setDeviceid(int deviceidin)
    {
    	deviceid=deviceidin;
    }
    public int getDeviceid()
    {
    	return deviceid;
    }	
    public void setDate(int datein)
    {
    	date=datein;
    }
    public int getDate()
    {
    	return date;
    }
    public void setTime(int timein)
    {
    	time=timein;
    }
    public int getTime()
    {
    	return time;
    }
    public void setWeekday(int weekdayin)
    {
    	weekday=weekdayin;
    }    
    public int getWeekday()
    {
    	return weekday;
    }
    public void setAction(int actionin)
    {
    	action=actionin;
    }    
    public int getAction()
    {
    	return action;
    }
    public void setChanged(int changedin)
    {
    	changed=changedin;
    }    
    public int getChanged()
    {
    	return changed;
    }
    public void setCountdown(int countdownin)
    {
    	countdown=countdownin;
    }    
    public int getCountdown()
    {
    	return countdown;
    }
    public void setCode(int codein)
    {
    	code=codein;
    }    
    public int getCode()
    {
    	return code;
    }
    public void setCodewidth(int codewidthin)
    {
    	codewidth=codewidthin;
    }    
    public int getCodewidth()
    {
    	return codewidth;
    }
}
