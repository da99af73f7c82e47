/*
 * Builds command packets for room switches and sends them over a Bluetooth link held in one static
 * BluetoothChatService that all instances share. Create must run before Start, Connect or any
 * send, because sendMessage reads the service state without a null check. AllSwitchOnOFF and
 * setSecEnable build small payloads. sendMessage frames, escapes and checksums each payload before
 * writing it. getConnectStatus maps the service state to a small integer code.
 */
package com.pelberio.Buletooth;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.pelberio.Connect.Connect;
import com.pelberio.Utils.publicValues;
import com.pelberio.database.SwitchDBHelper;

public class BluetoothConnect extends Connect {
	//蓝牙连接后可最多查找10个设备
	public final static  int MOST_COUNT_DEV_INROOM=10;

	private SwitchDBHelper mySwitchDBHelper;
	private static int waitingback=0;

	/**
	 * Static, so once one instance calls Create, every instance reuses the same service.
	 */
	public static BluetoothChatService mChatService = null;
	private final Handler mHandler;

	private Context ctx;

	public BluetoothConnect(Handler han, Context ctx) {
		super();
		this.ctx = ctx;
		this.mHandler = han;

		mySwitchDBHelper = new SwitchDBHelper(ctx);
	}

	/**
	 * On Android releases above 2.2 the new state is also stored through setAllOn. The check
	 * parses the first three characters of the release, so "4.4.2" gives 4.4. Zero means off and
	 * sends 0xFA; any other value means on and sends 0xF5.
	 */
	public void AllSwitchOnOFF(int onoff) {
		String version = Build.VERSION.RELEASE;
		version = version.substring(0, Math.min(3, version.length()));
		Log.d("11", version);
		if (Float.valueOf(version) > 2.2) {
			mySwitchDBHelper.setAllOn(onoff);
		}
		publicValues.mainSwitchStatus = onoff;
		byte byteTeam;
		int codewidth = mySwitchDBHelper.GetMaxTimesCodewidth(publicValues.locgroupcode);
		if (onoff == 0) {
			byteTeam = (byte) 0xFA;
		} else {
			byteTeam = (byte) 0xF5;
		}

		// The group code is split big-endian into two bytes, so 300 gives 0x01 0x2C.
		byte[] send = { (byte) 0XA0, (byte) (publicValues.locgroupcode / 256 % 256),
				(byte) (publicValues.locgroupcode % 256), byteTeam, (byte) codewidth };
		sendMessage(send, 5);

	}

	public void setSecEnable(int setwhat) {
		byte[] send = { (byte) 0XAD, (byte) setwhat };

		sendMessage(send, 2);
	}

	// Frame: 0x7e, length (2 bytes), payload, checksum (2 bytes); bytes 0x70/0x7a/0x7e
	// are escaped as 0x70 followed by their low nibble. A 0x7a terminator follows the frame.
	private void sendMessage(byte[] message, int validlen) {

		Log.v("tag", "resv " + publicValues.byteToUnsigned(message[0]));
		// These are stored before the connection check, so the last request is kept even when
		// nothing gets sent.
		lastMsg = message;
		lastLen = validlen;
		// 3 = connected
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED || validlen <= 0)
			return;
		int len = validlen;
		// Escaping can turn each byte into two, so payloads up to 251 bytes fit: 1 start byte, 4
		// length bytes, 502 payload bytes and 4 checksum bytes make 511.
		byte[] send = new byte[512];
		send[0] = (byte) (0X7e);

		int i = 1, sum = 0;
		byte highlen = (byte) (len / 256 % 256);
		byte lowlen = (byte) (len % 256);

		if (highlen == 0x7e || highlen == 0x7a || highlen == 0x70) {
			send[i] = (byte) (0x70);
			send[2] = (byte) (highlen & 0x0f);
			i = i + 2;
		} else {
			send[i] = highlen;
			i = i + 1;
		}
		if (lowlen == 0x7e || lowlen == 0x7a || lowlen == 0x70) {
			send[i] = (byte) (0X70);
			send[i + 1] = (byte) (lowlen & 0x0f);
			i = i + 2;
		} else {
			send[i] = lowlen;
			i = i + 1;
		}
		// The checksum adds the raw payload bytes as unsigned values before escaping. For example,
		// A0 00 01 F5 03 sums to 409 = 0x0199, which gives the frame 7E 00 05 A0 00 01 F5 03 01
		// 99.
		for (int j = 0; j < len; j++) {
			sum = sum + publicValues.byteToUnsigned(message[j]);
			// 0x7E is sent as 70 0E, 0x7A as 70 0A and 0x70 as 70 00.
			if (message[j] == (byte) 0x7e || message[j] == (byte) 0x7a || message[j] == (byte) 0x70) {
				send[i] = (byte) (0X70);
				send[i + 1] = (byte) (message[j] & 0X0f);
				i = i + 2;
			} else {
				send[i] = message[j];
				i = i + 1;
			}

		}
		highlen = (byte) (sum / 256 % 256);
		lowlen = (byte) (sum % 256);

		if (highlen == 0x7e || highlen == 0x7a || highlen == 0x70) {
			send[i] = (byte) (0X70);
			send[i + 1] = (byte) (highlen & 0x0f);
			i = i + 2;
		} else {
			send[i] = highlen;
			i = i + 1;
		}
		if (lowlen == 0x7e || lowlen == 0x7a || lowlen == 0x70) {
			send[i] = (byte) (0X70);
			send[i + 1] = (byte) (lowlen & 0x0f);
			i = i + 2;
		} else {
			send[i] = lowlen;
			i = i + 1;
		}
		byte[] sendmsg = new byte[i];
		for (int j = 0; j < i; j++) {
			sendmsg[j] = send[j];
		}

		mChatService.write(sendmsg);
		byte[] end = { (byte) (0X7a) };
		// The 0x7A terminator goes out as a separate write after the frame.
		mChatService.write(end);

	}

	@Override
	public void Connect() {
		mChatService.connect(device);

	}

	@Override
	public void disConnect() {

	}

	@Override
	public void write(byte[] message, int validlen) {
		sendMessage(message, validlen);

	}

	@Override
	public void read() {

	}

	@Override
	public int getConnectStatus() {
		// Returns -1 before Create, -2 when idle, 1 when connected and 0 for any other state.
		if (mChatService == null)
			return -1;
		else if (mChatService.getState() == BluetoothChatService.STATE_NONE)
			return -2;
		else if (mChatService.getState() == BluetoothChatService.STATE_CONNECTED)
			return 1;
		else
			return 0;
	}

	@Override
	public void Create() {
		if (mChatService == null) {
			mChatService = new BluetoothChatService(ctx, mHandler);
		}

	}

	@Override
	public void Destory() {
		if (mChatService != null)
			mChatService.stop();

	}

	@Override
	public void Start() {
		// The service is started only from STATE_NONE, so repeated Start calls do nothing once it
		// is running.
		if (mChatService != null) {
			// Only if the state is STATE_NONE, do we know that we haven't
			// started already
			if (mChatService.getState() == BluetoothChatService.STATE_NONE) {
				// Start the Bluetooth chat services
				mChatService.start();
			}
		}

	}

}
