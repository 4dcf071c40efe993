/*
 * display checks the memory LruCache first, then hands the load to a pool of three threads. load
 * reads from the disk folder or the network, and the picture is rounded if asked, cached in memory
 * and posted back to the main looper. The view's tag holds the key of its latest request, so a
 * late result for a reused view is dropped.
 */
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * loads a picture from a URL into an ImageView in the background; with a disk-cache folder it keeps
 * each picture there as a file and reads it from there before the network
 */
public class BitmapUtils {

	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	/**
	 * Measured in bytes of pixel data, 4 MB at first; setMemoryCacheSize resizes it in the same
	 * unit.
	 */
	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private boolean round;
	private boolean paused;
	private File diskCacheDir;
	/**
	 * Long.MAX_VALUE means no limit, so trimDiskCache deletes nothing until a size is set.
	 */
	private long diskCacheSize = Long.MAX_VALUE;

	public void setDiskCachePath(String path) {
		diskCacheDir = new File(path);
	}

	/** the oldest files go when the folder grows past size bytes */
	public void setDiskCacheSize(long size) {
		diskCacheSize = size;
	}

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
		// round is copied now so a later setBitmapRound does not change a queued load. The key
		// keeps round and square copies apart: round false and url u give "falseu".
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
					bm = load(url);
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
						// While paused, the picture is cached but not set, so it shows on the next
						// display call for that URL.
						if (!paused && key.equals(view.getTag())) {
							view.setImageBitmap(shown);
						}
					}
				});
			}
		});
	}

	private Bitmap load(String url) throws Exception {
		// With no folder, or one that cannot be made, the picture comes straight from the network
		// and nothing is kept on disk.
		if (diskCacheDir == null || !diskCacheDir.isDirectory() && !diskCacheDir.mkdirs()) {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		}
		// The file name is the URL's MD5 as 32 zero-padded hex digits, so each URL maps to one
		// fixed file.
		String name = String.format("%032x", new BigInteger(1,
				MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))));
		File file = new File(diskCacheDir, name);
		if (file.exists()) {
			return BitmapFactory.decodeFile(file.getPath());
		}
		// Downloading to a temp file and renaming it afterwards keeps a half-written download from
		// being read as a finished picture. createTempFile gives the temp file a .tmp suffix.
		File part = File.createTempFile(name, null, diskCacheDir);
		InputStream in = new URL(url).openStream();
		OutputStream out = new FileOutputStream(part);
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
		part.renameTo(file);
		Bitmap bm = BitmapFactory.decodeFile(file.getPath());
		trimDiskCache();
		return bm;
	}

	/**
	 * synchronized because pool threads can trim at the same time. Files go oldest-modified first
	 * until the total is within diskCacheSize.
	 */
	private synchronized void trimDiskCache() {
		File[] files = diskCacheDir.listFiles();
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (int i = 0; total > diskCacheSize && i < files.length; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}

	/**
	 * Paints the top-left square, with side min(width, height), as a circle that is transparent
	 * outside. A 100x60 picture gives a 60x60 circle.
	 */
	private static Bitmap toRound(Bitmap src) {
		int size = Math.min(src.getWidth(), src.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return out;
	}
}
