package com.welrerio.life.module.utils.xutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** loads a picture from a URL into an ImageView in the background */
public class BitmapUtils {

	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private boolean round;
	private boolean paused;

	public void setBitmapRound(boolean round) {
		this.round = round;
	}

	public void setMemoryCacheSize(int size) {
		cache.resize(size);
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public void clearCache() {
		cache.evictAll();
	}

	public void display(final ImageView view, final String url) {
		if (url == null || url.length() == 0) {
			return;
		}
		final boolean toRound = round;
		final String key = toRound + url;
		view.setTag(key);
		Bitmap cached = cache.get(key);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bm = null;
				try {
					InputStream in = new URL(url).openStream();
					bm = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bm == null) {
					return;
				}
				final Bitmap shown = toRound ? toRound(bm) : bm;
				cache.put(key, shown);
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						if (!paused && key.equals(view.getTag())) {
							view.setImageBitmap(shown);
						}
					}
				});
			}
		});
	}

	private static Bitmap toRound(Bitmap src) {
		int size = Math.min(src.getWidth(), src.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return out;
	}
}
