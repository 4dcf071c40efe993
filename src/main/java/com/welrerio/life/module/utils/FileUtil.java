/*
 * Builds the app's folders under external storage, one named subfolder each, and empties folders
 * recursively. SDCardExist tells callers whether that storage is mounted before they rely on it.
 */
package com.welrerio.life.module.utils;

import android.os.Environment;

import java.io.File;

public class FileUtil {

	private static final String APP_DIR = "welrerio";

	public static boolean SDCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	private static File dir(String name) {
		File dir = new File(new File(Environment.getExternalStorageDirectory(),
				APP_DIR), name);
		// mkdirs runs on every lookup, so each getter hands back a folder that has been created if
		// it could be.
		dir.mkdirs();
		return dir;
	}

	/** the picture cache that "clear picture cache" empties */
	public static File getCacheDir() {
		return dir("cache");
	}

	public static String getAppPicCacheDir() {
		return new File(getCacheDir(), "pic").getPath();
	}

	public static File getUserCapIcDir() {
		return dir("cap");
	}

	public static File getUserHeadIcDir() {
		return dir("head");
	}

	/** deletes every file below dir, leaving dir itself */
	public static boolean delAllFile(File dir) {
		boolean ok = true;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					// Children are emptied first because File.delete removes only an empty folder.
					// ok turns false once any delete fails, but the loop keeps going.
					ok &= delAllFile(f);
				}
				ok &= f.delete();
			}
		}
		return ok;
	}
}
