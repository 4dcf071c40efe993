/*
 * Passes the afinal picture-loader calls on to one BitmapUtils per instance. Configuration goes
 * straight through. onPause and onResume stop and restart setting pictures on views, and onDestroy
 * empties only the memory cache.
 */
package com.welrerio.life.module.utils.afinal;

import android.content.Context;
import android.widget.ImageView;

import com.welrerio.life.module.utils.xutil.BitmapUtils;

/** the afinal picture loader, served by BitmapUtils */
public class FinalBitmap {

	private final BitmapUtils loader = new BitmapUtils();

	/**
	 * The context is not used, and each call makes a new loader with its own memory cache.
	 */
	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public void configDiskCachePath(String path) {
		loader.setDiskCachePath(path);
	}

	public void configDiskCacheSize(int size) {
		loader.setDiskCacheSize(size);
	}

	public void configMemoryCacheSize(int size) {
		loader.setMemoryCacheSize(size);
	}

	public void display(ImageView view, String url) {
		loader.display(view, url);
	}

	public void onResume() {
		loader.setPaused(false);
	}

	public void onPause() {
		loader.setPaused(true);
	}

	public void onDestroy() {
		loader.clearCache();
	}
}
