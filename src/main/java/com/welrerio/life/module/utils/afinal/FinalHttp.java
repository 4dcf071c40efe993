/*
 * Runs each request on a shared cached thread pool and posts its outcome to the main looper.
 * request calls onStart on the caller's thread, and send builds the connection and body. The
 * answer goes to onSuccess, or through fail to onFailure with the HTTP status or 0. A null
 * AjaxParams means GET. Any params, even empty, make a POST, which is url-encoded, or multipart
 * once a file is added. configCharset sets the charset for the body and the reply, while the URL
 * is always escaped as UTF-8.
 */
package com.welrerio.life.module.utils.afinal;

import android.os.Handler;
import android.os.Looper;

import com.welrerio.life.module.utils.afinal.http.AjaxCallBack;
import com.welrerio.life.module.utils.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** HTTP GET and POST in the background, answering on the main thread */
public class FinalHttp {

	private static final ExecutorService POOL = Executors.newCachedThreadPool();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private String charset = "utf-8";

	public void configCharset(String charset) {
		this.charset = charset;
	}

	public void get(String url, AjaxCallBack<String> callBack) {
		request(url, null, callBack);
	}

	public void post(String url, AjaxParams params, AjaxCallBack<String> callBack) {
		// An empty AjaxParams still makes send do a POST, with an empty form body.
		request(url, params == null ? new AjaxParams() : params, callBack);
	}

	private void request(final String url, final AjaxParams params,
			final AjaxCallBack<String> callBack) {
		// Runs before the work is queued, on whichever thread called get or post.
		callBack.onStart();
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final String body = send(url, params);
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(body);
						}
					});
				} catch (final HttpException e) {
					// HttpException carries the status code, and every other failure, such as a
					// timeout or a malformed URL, reports 0.
					fail(callBack, e, e.code);
				} catch (final Exception e) {
					fail(callBack, e, 0);
				}
			}
		});
	}

	private void fail(final AjaxCallBack<String> callBack, final Throwable t,
			final int code) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				// String.valueOf turns a null message into the text "null".
				callBack.onFailure(t, code, String.valueOf(t.getMessage()));
			}
		});
	}

	private String send(String url, AjaxParams params) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(escape(url)).openConnection();
		// 15 s to connect and 30 s to read; going past either throws and ends in onFailure with
		// code 0.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		if (params != null) {
			conn.setDoOutput(true);
			if (params.files.isEmpty()) {
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=" + charset);
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, String> e : params.fields.entrySet()) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(URLEncoder.encode(e.getKey(), charset)).append('=')
							.append(URLEncoder.encode(String.valueOf(e.getValue()), charset));
				}
				OutputStream out = conn.getOutputStream();
				out.write(sb.toString().getBytes(charset));
				out.close();
			} else {
				writeMultipart(conn, params);
			}
		}
		int code = conn.getResponseCode();
		// Checked before reading because getInputStream throws for error statuses, which would
		// lose the code.
		if (code >= 400) {
			throw new HttpException(code);
		}
		return new String(readAll(conn.getInputStream()), charset);
	}

	private void writeMultipart(HttpURLConnection conn, AjaxParams params)
			throws IOException {
		String boundary = "----afinal" + System.nanoTime();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		for (Map.Entry<String, String> e : params.fields.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
					+ e.getKey() + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes(charset));
		}
		for (Map.Entry<String, File> e : params.files.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
					+ e.getKey() + "\"; filename=\"" + e.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(charset));
			out.write(Files.readAllBytes(e.getValue().toPath()));
			out.write("\r\n".getBytes(charset));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(charset));
		out.close();
	}

	/** percent-encodes, as UTF-8, what a URL may not hold as it is (text typed into a query) */
	private static String escape(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			// Bytes are masked to 0..255 because UTF-8 bytes of non-ASCII text are negative as
			// Java bytes. A space (0x20) becomes %20, and each byte of a Chinese character becomes
			// its own %XX. Printable ASCII, % included, is kept as it is.
			int c = b & 0xff;
			if (c > 0x20 && c < 0x7f) {
				sb.append((char) c);
			} else {
				sb.append('%').append(String.format("%02X", c));
			}
		}
		return sb.toString();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toByteArray();
	}

	/**
	 * Extends IOException so send can throw it under its throws clause, while request tells it
	 * apart by catching it first.
	 */
	private static class HttpException extends IOException {
		final int code;

		HttpException(int code) {
			super("HTTP " + code);
			this.code = code;
		}
	}
}
