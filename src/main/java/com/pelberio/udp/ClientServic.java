package com.pelberio.udp;

import android.content.Context;
import android.os.Handler;

import com.pelberio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * WiFi模式的客户端：搜索局域网内的服务端手机、登录、修改服务端密码、发送控制数据。
 * 接收由UdpSocket完成。
 */
public class ClientServic {

	private static ClientServic mClientServic;
	private UdpSocket mUdpSocket;
	private Context mContext;
	public static boolean isCreate = false;
	/** 已连接的服务端IP */
	public static String linkServerIp;
	/** 服务端密码 */
	public static String ServerPwd;
	private static List<String> serverList = new ArrayList<String>();

	private ClientServic(Handler handler, Context context) {
		mContext = context;
		mUdpSocket = new UdpSocket(handler, context.getString(R.string.client), context);
	}

	// 没有本机IP(未连接wifi)时返回null
	public static ClientServic getClientServic(Handler handler, Context context) {
		if (SocketHelper.getLocalIpAddress(context) == null)
			return null;
		if (mClientServic == null)
			mClientServic = new ClientServic(handler, context);
		return mClientServic;
	}

	// 创建客户端(开始接收)
	public void createCilent() {
		mUdpSocket.createServer();
		isCreate = true;
	}

	// 向本网段每个地址发送查找请求，等待约1秒的回应
	public String findServer() {
		String ipHead = SocketHelper.IpNoLast(SocketHelper.getLocalIpAddress(mContext));
		if (ipHead == null)
			return mContext.getString(R.string.noWifi);
		synchronized (serverList) {
			serverList.clear();
		}
		String data = mContext.getString(R.string.client) + ":";
		for (int i = 1; i < 255; i++) {
			mUdpSocket.send(data, ipHead + i);
		}
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			MyHelper.myLog(e);
		}
		if (getServers().length > 0)
			return mContext.getString(R.string.findOk);
		return mContext.getString(R.string.noFindServer);
	}

	// 返回找到的服务端列表
	public static String[] getServers() {
		synchronized (serverList) {
			return serverList.toArray(new String[serverList.size()]);
		}
	}

	// 添加服务端(接收线程调用)
	public static void addServer(String ip) {
		synchronized (serverList) {
			if (!serverList.contains(ip))
				serverList.add(ip);
		}
	}

	// 请求连接服务端
	public void linkServer(String ip, String pwd) {
		mUdpSocket.send(mContext.getString(R.string.begLink) + ":" + pwd, ip);
	}

	// 修改服务端密码, 服务端取最后一个'.'之后的内容
	public void updataPWD(String pwd) {
		if (linkServerIp == null)
			return;
		String ip = SocketHelper.getLocalIpAddress(mContext);
		mUdpSocket.send(mContext.getString(R.string.updatePWD) + ":" + ip + "." + pwd, linkServerIp);
	}

	// 向指定的服务端发送查找请求
	public void sendText() {
		mUdpSocket.send(mContext.getString(R.string.client) + ":", linkServerIp);
	}

	// 向服务端发送数据
	public void sendByte(byte[] data) {
		if (linkServerIp != null)
			mUdpSocket.sendByte(data, linkServerIp);
	}

	// 关闭客户端
	public void closeClient() {
		mUdpSocket.close();
		isCreate = false;
		mClientServic = null;
	}
}
