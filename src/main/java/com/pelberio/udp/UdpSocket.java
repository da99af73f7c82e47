/*
 * Sends UDP text or byte datagrams to port 12345. Once createServer binds a socket, it runs a
 * receive loop that posts every raw packet to the Handler and also parses its text as a
 * "prefix:payload" command. The type string decides whether parsing follows the server path
 * (discovery, password login, password change) or the client path (recording server replies).
 * Outgoing datagrams use a separate unbound socket, so sending works without createServer.
 */
package com.pelberio.udp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelberio.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.CopyOnWriteArrayList;

public class UdpSocket {
	/**
	 * Result of the last findClient or linkClient call, 1 for success and 0 for failure. server
	 * copies it into arg2 and then resets it to 3.
	 */
	private int clientResult = 3;
	private Context mContext;
	/** 本机IP */
	private String ipAddress;
	/** 服务器或客户端 */
	private String typeName;
	public static String Server;
	public static String Client;
	/** 消息类型 */
	public static final int GETDATASERVER = 1;
	public static final int GETDATACLIENT = 2;
	public static final int GETBYTESSERVER = 3;
	public static final int GETBYTESCLIENT = 4;
	private Handler mHandler;
	/** 端口号 */
	public static final Integer port = 12345;
	private DatagramSocket sendDatagramSocket;
	/** 接收数据 */
	private DatagramPacket datagramPacket;
	private DatagramSocket datagramSocket;
	private Thread serverThread;
	/** 已登录(密码正确)的客户端 */
	private CopyOnWriteArrayList<String> linkList = new CopyOnWriteArrayList<String>();

	public UdpSocket(Handler handler, String type, Context context) {
		try {
			mContext = context;
			ipAddress = SocketHelper.getLocalIpAddress(context);
			typeName = type;
			mHandler = handler;
			sendDatagramSocket = new DatagramSocket();
			Server = mContext.getString(R.string.server);
			Client = mContext.getString(R.string.client);
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	public void send(String sendData, String sendAddress) {
		try {
			// A null payload is replaced by a fixed greeting instead of failing.
			if (sendData == null)
				sendData = "Hello IdeasAndroid!";
			InetAddress address = InetAddress.getByName(sendAddress);
			byte[] messageByte = sendData.getBytes();
			DatagramPacket packet = new DatagramPacket(messageByte,
					messageByte.length, address, port);
			sendDatagramSocket.send(packet);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	public void sendByte(byte[] messageByte, String sendAddress) {
		try {
			InetAddress address = InetAddress.getByName(sendAddress);
			DatagramPacket packet = new DatagramPacket(messageByte,
					messageByte.length, address, port);
			sendDatagramSocket.send(packet);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 创建服务器 0。创建失败 1。创建成功 2。已有服务器,请先关闭
	 */
	public int createServer() {
		int result = 0;
		if (ipAddress != null) {
			if (datagramSocket == null) {
				try {
					// Binds to the local IP instead of all interfaces. A bind failure returns 0
					// without starting the thread.
					datagramSocket = new DatagramSocket(port, InetAddress.getByName(ipAddress));
				} catch (IOException e) {
					MyHelper.myLog(e);
					return result;
				}
				serverThread = new Thread() {
					public void run() {
						server();
						super.run();
					}
				};
				serverThread.start();
				result = 1;
			} else {
				result = 2;
			}
		}
		return result;
	}

	/** 服务器 */
	public void server() {
		byte[] message = new byte[1024];
		try {
			datagramPacket = new DatagramPacket(message, message.length);
			while (true) {
				// Blocks until a datagram arrives. Closing datagramSocket makes this throw, which
				// ends the loop.
				datagramSocket.receive(datagramPacket);// 接受数据,休眠
				final String data = new String(datagramPacket.getData(),
						datagramPacket.getOffset(), datagramPacket.getLength());
				final String address = datagramPacket.getAddress()
						.getHostAddress();

				final byte[] bytes = datagramPacket.getData();
				final int length = datagramPacket.getLength();
				final byte[] buffer = MyHelper.toBuffer(bytes, length);
				// receive shrinks the packet length to the size of each datagram. Both data and
				// length are reset here, or a later, longer datagram would be truncated.
				datagramPacket.setData(message);// 重置接收缓冲区
				datagramPacket.setLength(message.length);
				// 返回字节
				new Thread() {
					@Override
					public void run() {
						Message message = mHandler.obtainMessage();
						if (typeName.equals(Server)) {
							message.what = GETBYTESSERVER;
						} else if (typeName.equals(Client)) {
							message.what = GETBYTESCLIENT;
						}
						message.arg1 = length;
						message.obj = buffer;
						mHandler.sendMessage(message);
					}
				}.start();
				new Thread() {
					@Override
					public void run() {
						MyHelper.myLog("接收到:" + data);
						if (typeName.equals(Server))
							server(data, address);
						else if (typeName.equals(Client))
							client(data, address);
						super.run();
					}
				}.start();

			}
		} catch (SocketException e) {
			e.printStackTrace();
			MyHelper.myLog(e);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			MyHelper.myLog(e);
		} catch (IOException e) {
			e.printStackTrace();
			MyHelper.myLog(e);
		}
	}

	public void server(String data, final String address) {
		// The prefix is everything up to and including the first colon. With no colon it is empty
		// and matches no branch, so the raw text is posted with arg1 left at 0.
		String type = data.substring(0, data.indexOf(":") + 1);
		final Message message = mHandler.obtainMessage();
		// 发送到服务器协议
		if (type.equals(mContext.getString(R.string.client) + ":")) {
			data = findClient(data, address);
			message.arg1 = 1;
			message.arg2 = clientResult;
			clientResult = 3;
		} else if (type.equals(mContext.getString(R.string.updatePWD) + ":")) {
			data = updatePWD(data, address);
			message.arg1 = 2;
		} else if (type.equals(mContext.getString(R.string.begLink) + ":")) {
			data = linkClient(data, address);
			message.arg1 = 3;
			message.arg2 = clientResult;
			clientResult = 3;
		}

		message.obj = data;
		message.what = GETDATASERVER;
		mHandler.sendMessage(message);
	}

	// 客户端连接
	private String linkClient(String data, String address) {
		String rdata = null;
		// Everything after the first colon is the password attempt, compared exactly with the
		// stored one.
		data = data.substring(data.indexOf(":") + 1, data.length());
		String spwd = ServerService.getPWD();
		if (data.equals(spwd)) {
			rdata = mContext.getString(R.string.link) + address;
			data = mContext.getString(R.string.linkOk) + ":" + ipAddress;
			// addIfAbsent keeps one entry per address even when a client logs in again.
			linkList.addIfAbsent(address);
			clientResult = 1;
		} else {
			rdata = address + mContext.getString(R.string.linkError);
			data = mContext.getString(R.string.serverPWDError) + ":" + ipAddress;
			clientResult = 0;
		}
		send(data, address);
		return rdata;
	}

	// 更新服务器密码, 只接受已登录的客户端
	private String updatePWD(String data, String address) {
		String rdata = mContext.getString(R.string.updatePWD);
		if (!linkList.contains(address)) {
			send(mContext.getString(R.string.serverPWDError) + ":" + ipAddress, address);
			return address + mContext.getString(R.string.linkError);
		}
		// The new password is the text after the last dot in the whole message. With no dot, the
		// whole message, prefix included, is saved.
		data = data.substring(data.lastIndexOf(".") + 1, data.length());
		ServerService.updatePWD(data);
		data = mContext.getString(R.string.updateServerPWDOk);
		send(data, address);
		return rdata;
	}

	// 客户端回应连接
	private String findClient(String data, String address) {
		String rdata = null;
		// Every discovery request gets this reply with the server's IP, whether or not the address
		// was already listed. Only the text posted to the Handler differs.
		data = mContext.getString(R.string.server) + ":" + ipAddress;
		boolean addClient = addClient(address);
		if (addClient) {
			rdata = mContext.getString(R.string.findClient) + address;
			clientResult = 1;
		} else {
			rdata = mContext.getString(R.string.findRepeatClient) + address;
			clientResult = 0;
		}
		send(data, address);
		return rdata;
	}

	// 客户端
	public void client(String data, final String address) {
		String type = data.substring(0, data.indexOf(":") + 1);
		String mName = null;
		Message message = mHandler.obtainMessage();
		// 回应创建客户
		if (type.equals(mContext.getString(R.string.server) + ":")) {
			ClientServic.addServer(address);
			mName = mContext.getString(R.string.findServer1);
			data = mName + ":" + address;
			message.arg1 = 1;
		} else if (type.equals(mContext.getString(R.string.client) + ":")) {
			return;
		}

		// 配合服务器动作
		else if (type.equals(mContext.getString(R.string.linkOk) + ":")) {
			ClientServic.linkServerIp = address;
			message.arg1 = 2;
		} else if (type
				.equals(mContext.getString(R.string.serverPWDError) + ":")) {
			mName = mContext.getString(R.string.serverPWDError);
			message.arg1 = 3;
			data = mName;
		}

		message.obj = data;
		message.what = GETDATACLIENT;
		mHandler.sendMessage(message);
	}

	// 添加一个客户到客户列表中
	private synchronized boolean addClient(String ip) {
		boolean addLink = true;
		for (String str : ServerService.clientList) {
			if (str.equals(ip)) {
				addLink = false;
				break;
			}
		}
		if (addLink)
			ServerService.clientList.add(ip);
		return addLink;
	}

	// 关闭Socket
	public void close() {
		if (datagramSocket != null) {
			MyHelper.myLog("关闭服务器");
			// Closing the socket is what unblocks receive and ends the server loop. The interrupt
			// below does not wake a blocked DatagramSocket.
			datagramSocket.close();
		}
		// After this, send and sendByte only print the IOException they catch.
		sendDatagramSocket.close();
		if (serverThread != null)
			serverThread.interrupt();
	}
}
