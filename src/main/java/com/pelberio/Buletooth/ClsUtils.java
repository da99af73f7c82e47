package com.pelberio.Buletooth;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * 蓝牙配对辅助：通过反射调用BluetoothDevice的setPin(byte[])。
 */
public class ClsUtils {
	// 自动输入配对码
	public static boolean setPin(Class<?> btClass, BluetoothDevice device, String pin) throws Exception {
		Method setPinMethod = btClass.getMethod("setPin", new Class[] { byte[].class });
		Boolean returnValue = (Boolean) setPinMethod.invoke(device, new Object[] { pin.getBytes() });
		return returnValue.booleanValue();
	}
}
