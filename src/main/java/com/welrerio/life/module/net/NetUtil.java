package com.welrerio.life.module.net;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetUtil {

	/**
	 * Receives the decoded image together with the image parameter, re-rendered as a decimal
	 * string.
	 */
	public interface ImageCallBack {
		public void imageLoaded(Drawable imageDrawable, String imageType);
	}

	/**
	 * Being synchronized, it lets only one thread at a time open a connection here. Any URL or I/O
	 * failure propagates to the caller.
	 */
	private static synchronized InputStream httpGet(String strUrl)
			throws Exception {
		URL mUrl = new URL(strUrl);
		HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
		return conn.getInputStream();
	}

	/**
	 * The image id is appended as a query parameter, so strUrl must already contain a '?'. Any
	 * failure yields a null stream.
	 */
	private static InputStream getHttpStream(String strUrl, String image) {
		String imgUrl = strUrl + "&image=" + image;
		InputStream bitmapIs;
		try {
			bitmapIs = httpGet(imgUrl);
		} catch (Exception e) {
			e.printStackTrace();
			bitmapIs = null;
		}
		return bitmapIs;
	}

	/**
	 * Always returns null; the image arrives only through callBack. The Handler binds to the
	 * calling thread's Looper, so this must be called from a thread that has one, such as the UI
	 * thread.
	 */
	public static Drawable getNetImage(final String strUrl,
			final String image, final ImageCallBack callBack) {
		final Handler servHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// arg1 round-trips the id as an int, so an image of "007" reaches the callback as
				// "7".
				callBack.imageLoaded((Drawable) msg.obj, String.valueOf(msg.arg1));
			}
		};

		new Thread() {
			@Override
			public void run() {
				InputStream imgIs = getHttpStream(strUrl, image);
				BitmapDrawable drawable = (BitmapDrawable) Drawable
						.createFromStream(imgIs, image);
				try {
					if (imgIs != null) {
						imgIs.close();
					}
				} catch (IOException e) {
				}
				// If no drawable was decoded, no message is sent and the callback is never called.
				if (drawable != null) {
					Message msg = servHandler.obtainMessage();
					// image must parse as an int, or this throws on the worker thread.
					msg.arg1 = Integer.parseInt(image);
					msg.obj = drawable;
					servHandler.sendMessage(msg);
				}
			}
		}.start();
		return null;
	}

	// unicode->中文
	public static String unescapeUnicode(String str) {
		StringBuffer sb = new StringBuffer();
		Matcher matcher = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(str);
		while (matcher.find()) {
			// quoteReplacement is needed because a decoded '$' or '\' would otherwise be read as a
			// group reference or escape by appendReplacement.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer
					.parseInt(matcher.group(1), 16))));
		}
		matcher.appendTail(sb);
		return sb.toString().replace("\\", "");
	}

	public static String unEscapeUnicode(String str) {
		StringBuffer sb = new StringBuffer();
		Matcher matcher = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(str);
		while (matcher.find()) {
			matcher.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer
					.parseInt(matcher.group(1), 16))));
		}
		matcher.appendTail(sb);
		// Drops literal \r\n text before stripping backslashes, so x\r\ny becomes "xy" rather than
		// "xrny".
		return sb.toString().replace("\\r\\n","").replace("\\", "");
	}
}
