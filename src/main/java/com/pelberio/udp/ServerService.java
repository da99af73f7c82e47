/*
 * Wraps a UdpSocket created as the server type and sends each message to every address in the
 * static clientList, which UdpSocket fills as clients answer discovery. The constructor must run
 * before the static password and client-list methods, because it sets mSetupData and clientList.
 */
package com.pelberio.udp;

import android.content.Context;
import android.os.Handler;

import com.pelberio.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServerService {

	private UdpSocket mUdpSocket;
	public boolean haveServer = false;
	public static final String PWD = "PWD";
	/**
	 * Copy-on-write, so receiver threads can add clients while sendData iterates without a
	 * ConcurrentModificationException.
	 */
	public static List<String> clientList;
	public static SetupData mSetupData;

	public ServerService(Handler handler, Context mContext) {
		mSetupData=SetupData.getSetupData(mContext);
		mUdpSocket = new UdpSocket(handler, mContext.getString(R.string.server),
				mContext);
		clientList = new CopyOnWriteArrayList<String>();
	}
	public static String getPWD(){
		String str = mSetupData.read(PWD);
		// Falls back to a fixed default when no password has been saved.
		if(str==null)
			str="1999";
		return str;
	}
	public static void updatePWD(String str){
		mSetupData.save(PWD, str);
	}

	// 创建服务器, 0:无本机IP或端口绑定失败, 2:已有服务器, 1:成功
	public int creataServer() {
		// The result code comes straight from UdpSocket.createServer, and only 1 sets haveServer.
		int i = mUdpSocket.createServer();
		if (i == 1)
			haveServer = true;
		return i;
	}

	// 向客户列表发送数据
	public void sendData(String data) {
		for (String str : clientList) {
			mUdpSocket.send(data, str);
		}
	}

	// 发送字节数据
	public void sendByte(byte[] data) {
		for (String str : clientList) {
			mUdpSocket.sendByte(data, str);
		}
	}

	// 向指定ip发送数据
	public void sendOne(String data, String ip) {
		mUdpSocket.send(data, ip);
	}

	public void sendOne(byte[] data, String ip) {
		mUdpSocket.sendByte(data, ip);
	}

	// 关闭服务器
	public void close() {
		haveServer = false;
		mUdpSocket.close();
		clientList = null;
	}

	// 返回客户列表
	public static String[] getClientItems() {
		String[] items = new String[clientList.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = clientList.get(i);
		}
		return items;
	}
	
}
