package com.pelberio.zhendong;

import android.app.Service;
import android.content.Context;
import android.os.Vibrator;

/** 按键振动提示 */
public class TipHelper {
	public static void Vibrate(Context context, long milliseconds) {
		Vibrator vib = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
		if (vib != null)
			vib.vibrate(milliseconds);
	}
}
