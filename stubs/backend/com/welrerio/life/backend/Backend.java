// Stand-in for the app's backend (the server behind URLProtocol's host), which can't be had here:
// a small working replacement on the JDK's HTTP server, bound to 127.0.0.1. It keeps what the app
// posts in memory and computes each answer from the request. Answers are compact UTF-8 JSON
// without backslash escapes, as the app strips every backslash before parsing.
package com.welrerio.life.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class Backend {

	/** one endpoint: the request's fields (path pairs and form fields) to the answer */
	interface Endpoint {
		Object answer(Map<String, String> p) throws Exception;
	}

	public static final String API = "/api/app2";
	private static Backend running;

	private final HttpServer server;
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private final SecureRandom random = new SecureRandom();

	/** phone → the code last sent to it */
	public final Map<String, String> codes = new HashMap<String, String>();
	/** phone → user record (uid, phone, password, name ...) */
	public final Map<String, Map<String, String>> users = new LinkedHashMap<String, Map<String, String>>();

	/** the stand-in of this JVM, started on first use; welrerio.host points at it */
	public static synchronized Backend get() throws IOException {
		if (running == null) {
			running = new Backend();
			System.setProperty("welrerio.host", running.url());
		}
		return running;
	}

	private Backend() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		register();
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + API;
	}

	private void register() {
		endpoints.put("smsverify2", p -> {
			String code = String.format("%06d", random.nextInt(1000000));
			synchronized (codes) {
				codes.put(p.get("tel"), code);
			}
			return ok().put("verifycode", code);
		});
		endpoints.put("userlogin", p -> ok().put("uid", user(p.get("phone")).get("uid")));
	}

	/** the user of that phone, created on first use */
	synchronized Map<String, String> user(String phone) {
		Map<String, String> u = users.get(phone);
		if (u == null) {
			u = new HashMap<String, String>();
			u.put("uid", String.valueOf(users.size() + 1));
			u.put("phone", phone);
			users.put(phone, u);
		}
		return u;
	}

	static JSONObject ok() throws Exception {
		return new JSONObject().put("errCode", "0");
	}

	static JSONObject err(String code) throws Exception {
		return new JSONObject().put("errCode", code);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		int code = 200;
		byte[] body;
		try {
			String[] seg = path.substring(path.indexOf(API) < 0 ? 0 : path.indexOf(API) + API.length())
					.replaceAll("^/+", "").split("/");
			Endpoint e = endpoints.get(seg[0]);
			if (e == null) {
				code = 404;
				body = "{}".getBytes(StandardCharsets.UTF_8);
			} else {
				Map<String, String> p = new HashMap<String, String>();
				for (int i = 1; i + 1 < seg.length; i += 2) {
					p.put(seg[i], URLDecoder.decode(seg[i + 1], "UTF-8"));
				}
				String query = ex.getRequestURI().getRawQuery();
				if (query != null) {
					form(query, p);
				}
				if ("POST".equals(ex.getRequestMethod())) {
					form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
				}
				Object answer = e.answer(p);
				body = compact(answer).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception err) {
			err.printStackTrace();
			code = 500;
			body = "{}".getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	static String compact(Object json) {
		return String.valueOf(json).replace("\\/", "/");
	}

	private static void form(String s, Map<String, String> p) throws IOException {
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}
}
