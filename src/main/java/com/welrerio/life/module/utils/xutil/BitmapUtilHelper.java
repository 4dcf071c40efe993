/*
 * Builds a BitmapUtils that stores pictures in the app's pic cache folder when storage is mounted,
 * and keeps them only in memory otherwise.
 */
package com.welrerio.life.module.utils.xutil;

import android.content.Context;

import com.welrerio.life.module.utils.FileUtil;

public class BitmapUtilHelper {

	public static BitmapUtils createBitmapUtil(Context context) {
		BitmapUtils bu = new BitmapUtils();
		if (FileUtil.SDCardExist()) {
			bu.setDiskCachePath(FileUtil.getAppPicCacheDir());
		}
		return bu;
	}
}
