package com.pelberio.udp;

import android.util.Log;

public class MyHelper {
	private static final String TAG = "udp";

	public static void myLog(String str) {
		Log.d(TAG, str);
	}

	public static void myLog(Exception e) {
		Log.e(TAG, e.toString(), e);
	}

	/** 复制前length个字节(接收缓冲区会被重用) */
	public static byte[] toBuffer(byte[] b, int length) {
		byte[] buffer = new byte[length];
		System.arraycopy(b, 0, buffer, 0, length);
		return buffer;
	}
}
