package com.welrerio.life.module.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckUtil {

	/** true when a network connection is usable */
	public static boolean checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** a mainland mobile number: 11 digits starting with 1[3-9] */
	public static boolean isCellphone(String phone) {
		return phone != null && phone.trim().matches("1[3-9]\\d{9}");
	}
}
