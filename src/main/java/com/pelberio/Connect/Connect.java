/*
 * Abstract base for a link to a Bluetooth device. Subclasses implement the create, start, connect,
 * read, write, disconnect and status steps. setDevice stores the device that those steps use.
 */
package com.pelberio.Connect;

import android.bluetooth.BluetoothDevice;

public abstract class Connect {
	protected BluetoothDevice device = null;
	/**
	 * Static, so one value of each is shared by every instance of every subclass.
	 */
	public static int lastLen=0;
	public static byte[] lastMsg;
	public void setDevice(BluetoothDevice devicein) {
		this.device = devicein;
	}
	public abstract void Create();
	public abstract void Start();
	public abstract void Connect();
	public abstract void Destory();
	public abstract void read();
	public abstract void write(byte[] senddata,int length);
	public abstract void disConnect();
	public abstract int getConnectStatus();
}
