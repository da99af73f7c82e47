package com.pelberio.udp;

import android.content.Context;
import android.content.SharedPreferences;

/** 服务端设置(如密码)的保存与读取 */
public class SetupData {
	private SharedPreferences mPreferences;

	private SetupData(Context context) {
		mPreferences = context.getSharedPreferences("setupdata", Context.MODE_PRIVATE);
	}

	public static SetupData getSetupData(Context context) {
		return new SetupData(context);
	}

	/** 没有时返回null */
	public String read(String key) {
		return mPreferences.getString(key, null);
	}

	public void save(String key, String value) {
		mPreferences.edit().putString(key, value).commit();
	}
}
