package com.pelberio.updata;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检查是否为最新版本：服务器返回最新的versionCode，与本程序的versionCode比较。
 */
public class LatestVision {
	private static final String TAG = "LatestVision";
	private String mUrl;
	private Context mContext;
	private volatile int newestCode = -1;

	public LatestVision(String url, Context context) {
		mUrl = url;
		mContext = context;
	}

	// 本程序不低于服务器的版本或检查失败时返回true
	public boolean IsLatestVision() {
		// 网络访问放在线程中进行，最多等待10秒
		Thread t = new Thread() {
			public void run() {
				newestCode = getNewestCode();
			}
		};
		t.start();
		try {
			t.join(10000);
		} catch (InterruptedException e) {
			return true;
		}
		if (newestCode < 0)
			return true;
		try {
			int myCode = mContext.getPackageManager()
					.getPackageInfo(mContext.getPackageName(), 0).versionCode;
			return myCode >= newestCode;
		} catch (Exception e) {
			Log.e(TAG, "versionCode", e);
			return true;
		}
	}

	// 读取服务器上的最新版本号，失败返回-1
	private int getNewestCode() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return -1;
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			in.close();
			return Integer.parseInt(sb.toString().trim());
		} catch (Exception e) {
			Log.e(TAG, "check " + mUrl, e);
			return -1;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
