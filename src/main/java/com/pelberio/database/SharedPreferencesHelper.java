/*
 * Wraps one private SharedPreferences file, given by name, with string and int getters and setters
 * that commit each write synchronously.
 */
package com.pelberio.database;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {
	Context context;
	SharedPreferences sp;
	SharedPreferences.Editor editor;
	public SharedPreferencesHelper(Context c, String name) {
		context = c;
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);//文件即在这里创建
		editor = sp.edit();
	}
	
	public void putValue(String key, String value){
		editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}
	public String getValue(String key){
		return sp.getString(key, null);//返回value
		
	}
	
	public void putValueInt(String key, int value){
		editor = sp.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	public int getValueInt(String key){
		// A missing key reads as 1, not 0; getValue returns null for a missing key.
		return sp.getInt(key, 1);//返回value
		
	}
	
}
