package com.welrerio.life.module.utils.xutil;

import android.content.Context;

public class BitmapUtilHelper {

	public static BitmapUtils createBitmapUtil(Context context) {
		return new BitmapUtils();
	}
}
