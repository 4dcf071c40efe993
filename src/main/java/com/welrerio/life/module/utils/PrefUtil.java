/*
 * Keeps the login state, QQ login tokens, the last location fix and the guide flag in one private
 * preferences file. That file is reached through a single shared instance built on the application
 * context. Every setter writes with commit, so the value is on disk when the setter returns.
 * Getters fall back to defaults such as "no" or "0" when a key was never set.
 */
package com.welrerio.life.module.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtil {

	private static final String PREF_NAME = "welrerio_pref";
	private static PrefUtil instance;
	private SharedPreferences sp;

	/**
	 * The application context is used so the singleton does not hold on to whichever activity
	 * first called getInstance.
	 */
	private PrefUtil(Context context) {
		sp = context.getApplicationContext().getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * synchronized so threads asking at the same time get the same instance. Later calls ignore
	 * their context argument.
	 */
	public static synchronized PrefUtil getInstance(Context context) {
		if (instance == null) {
			instance = new PrefUtil(context);
		}
		return instance;
	}

	private void put(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public boolean getLogined() {
		return sp.getBoolean("logined", false);
	}

	public void setLogined(boolean logined) {
		sp.edit().putBoolean("logined", logined).commit();
	}

	public String getLoginMod() {
		return sp.getString("loginMod", "");
	}

	public void setLoginMod(String loginMod) {
		put("loginMod", loginMod);
	}

	public String getUID() {
		return sp.getString("uid", "");
	}

	public void setUID(String uid) {
		put("uid", uid);
	}

	public String getQQopenid() {
		return sp.getString("qqOpenid", "no");
	}

	public void setQQopenId(String openid) {
		put("qqOpenid", openid);
	}

	public String getQQaccess_token() {
		return sp.getString("qqAccessToken", "no");
	}

	public void setQQaccess_token(String token) {
		put("qqAccessToken", token);
	}

	public String getQQexpires_in() {
		return sp.getString("qqExpiresIn", "0");
	}

	public void setQQexpires_in(String expiresIn) {
		put("qqExpiresIn", expiresIn);
	}

	public long getLocateTime() {
		return sp.getLong("locateTime", 0);
	}

	public void setLocateTime(long time) {
		sp.edit().putLong("locateTime", time).commit();
	}

	public String getLocateCoor() {
		return sp.getString("locateCoor", "");
	}

	public void setLocateCoor(String coor) {
		put("locateCoor", coor);
	}

	public String getHasGuide() {
		return sp.getString("hasGuide", "");
	}

	public void setHasGuide(String version) {
		put("hasGuide", version);
	}
}
