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

	/** what is wrong with an order's contacts (a name and phone, and an optional second phone), or null */
	public static String checkContact(String firstName, String firstTel, String secTel) {
		if ("".equals(firstName)) {
			return "请输入联系人姓名";
		} else if (!isCellphone(firstTel)) {
			return "联系人手机号有误";
		} else if (!"".equals(secTel) && !isCellphone(secTel)) {
			return "备用联系人手机号有误";
		}
		return null;
	}
}
