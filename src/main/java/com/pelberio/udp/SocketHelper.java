/*
 * Static helpers for network state and IPv4 strings. They check for an active connection, pick the
 * device's first non-loopback IPv4 address, and cut dotted address strings into prefixes or a
 * single octet.
 */
package com.pelberio.udp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class SocketHelper {
	/** 是否有可用的网络连接 */
	public static boolean linkWifi(Context mContext) {
		boolean isLinkWifi = false;
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 检查网络连接
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Any available active network passes this check, whatever its type.
		if (info != null && info.isAvailable()) {
			MyHelper.myLog("是否连接wifi:true");
			isLinkWifi = true;
		} else {
			MyHelper.myLog("是否连接wifi:false");
		}
		return isLinkWifi;
	}

	/** 获取本地IP */
	public static String getLocalIpAddress(Context mContext) {
		String s = null;
		if (!linkWifi(mContext))
			return null;
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// Returns the first non-loopback address that is IPv4 and skips IPv6 ones. It
					// returns null if none is found and an empty string if listing the interfaces
					// throws.
					if (!inetAddress.isLoopbackAddress()) {
						s = inetAddress.getHostAddress();
						if (InetAddressUtils.isIPv4Address(s.toString()))
							return s;
					}
				}
			}
			return null;
		} catch (SocketException ex) {
			Log.e("WifiPreference IpAddress", ex.toString());
			s = "";
		}
		return s;
	}

	public static String IpNoLast(String ip) {
		String s = null;
		if (ip == null)
			return null;
		if (ip.equals(""))
			return null;
		if (ip.lastIndexOf(".") < 0)
			return null;
		s = ip.substring(0, ip.lastIndexOf(".") + 1);
		return s;
	}

	public static int getRouterId(String ip) {
		if (ip.lastIndexOf(".") < 0)
			return -1;
		String s = ip.substring(0, ip.lastIndexOf("."));
		s = ip.substring(s.lastIndexOf(".") + 1, s.length());
		return Integer.parseInt(s);
	}

	/**
	 * 获取ip前两段 例如:"192.168."
	 */
	public static String getTempIp(String ip) {
		String s = "";
		if (ip.lastIndexOf(".") < 0)
			return s;
		s = ip.substring(0, ip.lastIndexOf("."));
		s = s.substring(0, s.lastIndexOf(".") + 1);
		return s;
	}
}
