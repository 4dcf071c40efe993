// Stand-in for the app's backend (the server behind URLProtocol's host), which can't be had here:
// a small working replacement on the JDK's HTTP server, bound to 127.0.0.1. It keeps what the app
// posts in memory and computes each answer from the request. Answers are compact UTF-8 JSON
// without backslash escapes, as the app strips every backslash before parsing.
package com.welrerio.life.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public class Backend {

	/** one endpoint: the request's fields (path pairs and form fields) to the answer */
	interface Endpoint {
		Object answer(Map<String, String> p) throws Exception;
	}

	public static final String API = "/api/app2";
	static final int PAGE_SIZE = 5;
	/** the data file and the pictures it names, beside this class in stubs/backend */
	static final Path HOME = Paths.get(System.getProperty("basedir", "."), "stubs", "backend");
	private static Backend running;

	private final HttpServer server;
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private final SecureRandom random = new SecureRandom();

	/** phone → the code last sent to it */
	public final Map<String, String> codes = new HashMap<String, String>();
	/** phone → user record (uid, phone, password, name ...) */
	public final Map<String, Map<String, String>> users = java.util.Collections
			.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());
	/** districts, service types, companies, providers, comments ... (stubs/backend/data.json) */
	public final JSONObject data;
	/** pictures the app uploaded, by file name */
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	/** uid|pid of every call made through the app */
	public final List<String> contacts = new ArrayList<String>();
	/** rid → uid|pid of each collection */
	public final Map<String, String> collections = new LinkedHashMap<String, String>();
	/** uid|pid → when the user last called or collected that provider */
	final Map<String, String> times = new HashMap<String, String>();
	private int collectionSeq;
	/** every moving order posted, oldest first */
	public final List<JSONObject> orders = new ArrayList<JSONObject>();
	/** every feedback text posted */
	public final List<String> feedbacks = new ArrayList<String>();
	/** every hourly worker order posted, oldest first */
	public final List<JSONObject> hourOrders = new ArrayList<JSONObject>();

	/** the stand-in of this JVM, started on first use; welrerio.host points at it */
	public static synchronized Backend get() throws IOException {
		if (running == null) {
			running = new Backend();
			System.setProperty("welrerio.host", running.url());
			System.setProperty("amap.host", "http://127.0.0.1:" + running.server.getAddress().getPort());
		}
		return running;
	}

	private Backend() throws IOException {
		try {
			data = new JSONObject(new String(Files.readAllBytes(HOME.resolve("data.json")), StandardCharsets.UTF_8));
		} catch (org.json.JSONException e) {
			throw new IOException(e);
		}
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
		endpoints.put("userlogin", p -> sent(p.get("phone"), p.get("verifycode")) ? ok().put("uid", user(p.get("phone")).get("uid"))
				: err("1"));
		endpoints.put("smsverify", p -> {
			if (users.containsKey(p.get("tel"))) {
				return err("2");
			}
			return endpoints.get("smsverify2").answer(p);
		});
		endpoints.put("reg", p -> {
			if (!sent(p.get("tel"), p.get("verifycode"))) {
				return err("1");
			}
			synchronized (this) {
				if (users.containsKey(p.get("tel"))) {
					return err("2");
				}
				user(p.get("tel")).put("password", p.get("password"));
			}
			return ok();
		});
		endpoints.put("login", p -> {
			Map<String, String> u = users.get(p.get("account"));
			if (u == null || u.get("password") == null || !u.get("password").equals(p.get("password"))) {
				return err("1");
			}
			return ok().put("uid", u.get("uid"));
		});
		endpoints.put("updforgetpasswd", p -> {
			if (!sent(p.get("tel"), p.get("verifycode"))) {
				return err("1");
			}
			Map<String, String> u = users.get(p.get("tel"));
			if (u == null) {
				return err("2");
			}
			u.put("password", p.get("newpassword"));
			return ok();
		});
		endpoints.put("/v3/place/text", p -> {
			JSONArray pois = new JSONArray();
			for (JSONObject place : objects(data.getJSONArray("places"))) {
				if (place.getString("name").contains(p.get("keywords")) || place.getString("address").contains(p.get("keywords"))) {
					pois.put(new JSONObject().put("name", place.getString("name")).put("address", place.getString("address")));
				}
			}
			return new JSONObject().put("pois", pois);
		});
		endpoints.put("Baidumap", p -> {
			double[] a = place(p.get("start"));
			double[] b = place(p.get("stop"));
			return new JSONObject().put("distance", a == null || b == null ? JSONObject.NULL : Math.round(metres(a, b)));
		});
		endpoints.put("calculate", p -> {
			JSONArray out = new JSONArray();
			for (JSONObject mover : objects(data.getJSONArray("movers"))) {
				out.put(price(mover, p));
			}
			return out;
		});
		endpoints.put("postorders2", p -> {
			JSONObject mover = null;
			for (JSONObject m : objects(data.getJSONArray("movers"))) {
				if (m.getString("corp_id").equals(p.get("corp_id"))) {
					mover = m;
				}
			}
			if (mover == null) {
				return err("1");
			}
			JSONObject priced = price(mover, p);
			return post(orders, "oid", "M", new JSONObject(p).put("distanceprice", priced.get("distancepic"))
					.put("floorprice", priced.get("floorprice")));
		});
		endpoints.put("userorders", p -> ofUser(orders, p.get("uid")));
		endpoints.put("postfeedback", p -> {
			synchronized (feedbacks) {
				feedbacks.add(p.get("content"));
			}
			return ok();
		});
		endpoints.put("software", p -> {
			JSONArray out = new JSONArray();
			for (JSONObject app : objects(data.getJSONArray("apps"))) {
				out.put(new JSONObject(app.toString()).put("icon", file(app.getString("icon"))));
			}
			return out;
		});
		endpoints.put("tips", p -> data.getJSONArray("tips"));
		endpoints.put("uploadimg", p -> err("1"));
		endpoints.put("headline", p -> {
			JSONArray out = new JSONArray();
			for (JSONObject h : objects(data.getJSONArray("headlines"))) {
				out.put(new JSONObject(h.toString()).put("headpic", file(h.getString("headpic"))));
			}
			return out;
		});
		endpoints.put("notice", p -> data.getJSONObject("notice"));
		endpoints.put("version", p -> data.getJSONObject("version"));
		endpoints.put("userinfo", p -> {
			Map<String, String> u = byUid(p.get("uid"));
			return new JSONArray().put(new JSONObject().put("username", u.getOrDefault("name", ""))
					.put("tel", u.get("phone")).put("photo", u.containsKey("photo") ? file(u.get("photo")) : ""));
		});
		endpoints.put("upduserinfo", p -> {
			byUid(p.get("uid")).put("name", p.get("username"));
			return ok();
		});
		endpoints.put("area", p -> data.getJSONArray("cities"));
		endpoints.put("servtype", p -> data.getJSONArray("servtypes"));
		endpoints.put("list", this::list);
		endpoints.put("corplist", this::corplist);
		endpoints.put("corpeople", p -> {
			JSONArray out = new JSONArray();
			for (JSONObject pr : objects(data.getJSONArray("providers"))) {
				if (pr.getString("corpid").equals(p.get("corpid")) && charge(pr, p.get("typeid")) != null) {
					out.put(provider(pr, p.get("typeid"), null));
				}
			}
			return out;
		});
		endpoints.put("postcontact", p -> {
			synchronized (contacts) {
				contacts.add(p.get("uid") + "|" + p.get("pid"));
				times.put(p.get("uid") + "|" + p.get("pid"), now());
			}
			return ok();
		});
		endpoints.put("postcollection", p -> {
			synchronized (collections) {
				String key = p.get("uid") + "|" + p.get("pid");
				if (collections.containsValue(key)) {
					return err("2");
				}
				collections.put(String.valueOf(++collectionSeq), key);
				times.put(key, now());
				return ok();
			}
		});
		endpoints.put("collection", p -> {
			JSONArray out = new JSONArray();
			synchronized (collections) {
				for (Map.Entry<String, String> c : collections.entrySet()) {
					if (c.getValue().startsWith(p.get("uid") + "|")) {
						out.put(called(c.getValue()).put("rid", c.getKey()));
					}
				}
			}
			return out.length() == 0 ? "null" : out;
		});
		endpoints.put("collecancle", p -> {
			synchronized (collections) {
				return collections.remove(p.get("rid")) == null ? err("1") : ok();
			}
		});
		endpoints.put("contact", p -> {
			JSONArray out = new JSONArray();
			synchronized (contacts) {
				for (String key : new java.util.LinkedHashSet<String>(contacts)) {
					if (key.startsWith(p.get("uid") + "|")) {
						out.put(called(key));
					}
				}
			}
			return out.length() == 0 ? "\"\"" : out;
		});
		endpoints.put("posthourorders", p -> post(hourOrders, "hid", "H", new JSONObject(p)));
		endpoints.put("userhourorders", p -> ofUser(hourOrders, p.get("uid")));
		endpoints.put("cancelhourorder", p -> end(hourOrders, "hid", p.get("hid"), "2"));
		endpoints.put("finishhourorder", p -> end(hourOrders, "hid", p.get("hid"), "1"));
		endpoints.put("cancelorder", p -> end(orders, "oid", p.get("oid"), "2"));
		endpoints.put("finishorder", p -> end(orders, "oid", p.get("oid"), "1"));
		endpoints.put("comment", p -> {
			List<JSONObject> of = new ArrayList<JSONObject>();
			synchronized (data) {
				for (JSONObject c : objects(data.getJSONArray("comments"))) {
					if (c.getString("pid").equals(p.get("pid"))) {
						of.add(c);
					}
				}
			}
			of.sort(Comparator.comparing((JSONObject c) -> c.optString("post_time")).reversed());
			return page(of, p.get("page"));
		});
		endpoints.put("postreview", p -> {
			synchronized (contacts) {
				if (!contacts.contains(p.get("uid") + "|" + p.get("pid"))) {
					return err("2");
				}
			}
			String name = "";
			synchronized (this) {
				for (Map<String, String> u : users.values()) {
					if (u.get("uid").equals(p.get("uid")) && u.get("name") != null) {
						name = u.get("name");
					}
				}
			}
			synchronized (data) {
				data.getJSONArray("comments").put(new JSONObject().put("pid", p.get("pid")).put("username", name)
						.put("content", p.get("content")).put("score", p.get("score"))
								.put("post_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())));
			}
			return ok();
		});
	}

	/** whether the code is the one last sent to the phone */
	private boolean sent(String phone, String code) {
		synchronized (codes) {
			return code != null && code.equals(codes.get(phone));
		}
	}

	/** stores an order in progress (status "0") with its id and number */
	private static Object post(List<JSONObject> list, String idKey, String prefix, JSONObject order) throws Exception {
		synchronized (list) {
			String id = String.valueOf(list.size() + 1);
			order.put(idKey, id).put("orderid", prefix + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + id)
					.put("status", "0");
			list.add(order);
			return ok().put(idKey, id).put("orderid", order.get("orderid"));
		}
	}

	/** the user's orders, newest first */
	private static JSONArray ofUser(List<JSONObject> list, String uid) {
		JSONArray out = new JSONArray();
		synchronized (list) {
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i).optString("uid").equals(uid)) {
					out.put(list.get(i));
				}
			}
		}
		return out;
	}

	/** cancels ("2") or finishes ("1") an order that is in progress; errCode 1 for any other */
	private static JSONObject end(List<JSONObject> list, String idKey, String id, String status) throws Exception {
		synchronized (list) {
			for (JSONObject o : list) {
				if (o.optString(idKey).equals(id) && "0".equals(o.optString("status"))) {
					o.put("status", status);
					return ok();
				}
			}
		}
		return err("1");
	}

	/** the provider of a uid|pid record as the collection and contact lists show it */
	private JSONObject called(String key) throws Exception {
		String pid = key.substring(key.indexOf('|') + 1);
		for (JSONObject pr : objects(data.getJSONArray("providers"))) {
			if (pr.getString("pid").equals(pid)) {
				JSONObject row = provider(pr, pr.getJSONArray("servcharge").getJSONObject(0).getString("typeid"), null);
				return new JSONObject().put("name", row.get("name")).put("servtypes", row.get("servtypes"))
						.put("servareas", row.get("servareas")).put("photo", row.get("photo"))
						.put("telphone", row.get("telphone")).put("addtime", times.get(key));
			}
		}
		return new JSONObject().put("name", pid);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	/** the user with that uid */
	private synchronized Map<String, String> byUid(String uid) {
		for (Map<String, String> u : users.values()) {
			if (u.get("uid").equals(uid)) {
				return u;
			}
		}
		throw new IllegalArgumentException("no user " + uid);
	}

	/** a multipart upload: uid and the picture Users[photo], kept and served back as photoUrl */
	private Object upload(String contentType, byte[] body) throws Exception {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
		String uid = null;
		byte[] photo = null;
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String value = part.substring(head + 4, part.length() - 2);
			if (headers.contains("name=\"uid\"")) {
				uid = value;
			} else if (headers.contains("name=\"Users[photo]\"")) {
				photo = value.getBytes(StandardCharsets.ISO_8859_1);
			}
		}
		if (uid == null || photo == null) {
			return err("1");
		}
		String name = "head_" + uid + "_" + System.nanoTime() + ".jpg";
		synchronized (uploads) {
			uploads.put(name, photo);
		}
		byUid(uid).put("photo", name);
		return ok().put("photoUrl", file(name));
	}

	/** what the stand-in answers to a request with these fields, as a test would post it */
	public Object call(String endpoint, Map<String, String> p) throws Exception {
		return endpoints.get(endpoint).answer(p);
	}

	/** providers of the type, filtered by district, area, iscorp, exp and price, in the order asked, a page of them */
	private Object list(Map<String, String> p) throws Exception {
		String type = p.get("type_id");
		double[] from = point(p.get("coordinate"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject pr : objects(data.getJSONArray("providers"))) {
			JSONObject c = charge(pr, type);
			if (c == null
					|| !"0".equals(p.getOrDefault("district_id", "0")) && !pr.getString("district_id").equals(p.get("district_id"))
					|| !"0".equals(p.getOrDefault("area_id", "0")) && !pr.getString("area_id").equals(p.get("area_id"))
					|| !"all".equals(p.getOrDefault("iscorp", "all")) && !pr.getString("iscorp").equals(p.get("iscorp"))
					|| !within(c.getDouble("experience"), p.get("exp"))
					|| !within(c.getDouble("charge"), p.get("price"))) {
				continue;
			}
			rows.add(provider(pr, type, from));
		}
		String order = p.getOrDefault("order", "recorder");
		if ("distance".equals(order)) {
			rows.sort(Comparator.comparingDouble(r -> r.optDouble("distance", Double.MAX_VALUE)));
		} else if ("price".equals(order)) {
			rows.sort(Comparator.comparingDouble(r -> r.optDouble("servchg_charge")));
		} else if ("experience".equals(order)) {
			rows.sort(Comparator.comparingDouble((JSONObject r) -> r.optDouble("servchg_experience")).reversed());
		}
		return page(rows, p.get("page"));
	}

	/** companies that have a provider of the type, nearest first, within 50 km */
	private Object corplist(Map<String, String> p) throws Exception {
		double[] from = point(p.get("coordinate"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject corp : objects(data.getJSONArray("companies"))) {
			boolean offers = false;
			for (JSONObject pr : objects(data.getJSONArray("providers"))) {
				offers |= pr.getString("corpid").equals(corp.getString("corpid")) && charge(pr, p.get("typeid")) != null;
			}
			if (offers && metres(from, point(corp.getString("coordinate"))) <= 50000) {
				rows.add(new JSONObject(corp.toString()).put("logo", file(corp.getString("logo"))));
			}
		}
		rows.sort(Comparator.comparingDouble(c -> metres(from, point(c.optString("coordinate")))));
		return new JSONArray(rows);
	}

	/** a provider as the app reads it, priced for one service type; distance in metres from a point */
	private JSONObject provider(JSONObject pr, String type, double[] from) throws Exception {
		JSONObject c = charge(pr, type);
		JSONObject corp = null;
		for (JSONObject co : objects(data.getJSONArray("companies"))) {
			if (co.getString("corpid").equals(pr.getString("corpid"))) {
				corp = co;
			}
		}
		StringBuilder types = new StringBuilder();
		for (JSONObject t : objects(pr.getJSONArray("servcharge"))) {
			types.append(types.length() == 0 ? "" : ",").append(t.getString("typename"));
		}
		JSONObject out = new JSONObject();
		for (String k : new String[] { "pid", "name", "telphone", "birthday", "iscorp", "isasured", "race", "hometown",
				"servarea", "servareas", "servscores", "coordinate", "advantage", "islocallang", "isputonglang", "ishealth",
				"serv_time" }) {
			out.put(k, pr.opt(k));
		}
		out.put("photo", file(pr.getString("photo")))
				.put("corp_name", corp == null ? JSONObject.NULL : corp.getString("name"))
				.put("logo", corp == null ? "" : file(corp.getString("logo")))
				.put("servtypes", types.toString()).put("serv_type", c.getString("typeid"))
				.put("servchg_typename", c.getString("typename")).put("servchg_experience", c.getString("experience"))
				.put("servchg_charge", c.getString("charge")).put("servcharge", pr.getJSONArray("servcharge"));
		if (from != null) {
			out.put("distance", String.valueOf(Math.round(metres(from, point(pr.getString("coordinate"))))));
		}
		return out;
	}

	/** the {lat, lon} of a place named exactly so, or null */
	private double[] place(String name) throws Exception {
		for (JSONObject place : objects(data.getJSONArray("places"))) {
			if (place.getString("name").equals(name)) {
				return point(place.getString("location"));
			}
		}
		return null;
	}

	/**
	 * One moving company's price for an order, from its price table: a base price covering the first
	 * kilometres, then each kilometre more; each floor carried; each item by kind; the peak surcharge.
	 */
	private static JSONObject price(JSONObject mover, Map<String, String> p) throws Exception {
		int km = (int) Double.parseDouble(p.getOrDefault("distance", "0"));
		int distancePrice = mover.getInt("base") + Math.max(0, km - mover.getInt("freekm")) * mover.getInt("perkm");
		int floorPrice = Integer.parseInt(p.getOrDefault("floornum", "0")) * mover.getInt("perfloor");
		int peakPrice = "1".equals(p.get("ispeak")) ? mover.getInt("peak") : 0;
		JSONObject out = new JSONObject().put("corp_id", mover.getString("corp_id")).put("corp_name", mover.getString("corp_name"))
				.put("ordertype", mover.getString("ordertype")).put("pintro", mover.getString("pintro"))
				.put("corpintro", mover.getString("corpintro"));
		int total = distancePrice + floorPrice + peakPrice;
		for (String item : new String[] { "furni", "valuable", "aircondition", "piano" }) {
			int n = Integer.parseInt(p.getOrDefault(item.equals("aircondition") ? "airconditionum" : item + "num", "0"));
			out.put(item.equals("aircondition") ? "airconditionum" : item + "num", String.valueOf(n));
			out.put(item + "price", String.valueOf(n * mover.getInt(item)));
			total += n * mover.getInt(item);
		}
		return out.put("distancepic", String.valueOf(distancePrice)).put("floorprice", String.valueOf(floorPrice))
				.put("ispeakprice", String.valueOf(peakPrice)).put("totalprice", String.valueOf(total));
	}

	/** the provider's charge entry for a service type, or null */
	private static JSONObject charge(JSONObject pr, String type) throws Exception {
		for (JSONObject c : objects(pr.getJSONArray("servcharge"))) {
			if (c.getString("typeid").equals(type)) {
				return c;
			}
		}
		return null;
	}

	/** "lo-hi": 0-0 any, lo-lo at least lo, else lo up to below hi */
	private static boolean within(double v, String range) {
		if (range == null || !range.contains("-")) {
			return true;
		}
		double lo = Double.parseDouble(range.split("-")[0]);
		double hi = Double.parseDouble(range.split("-")[1]);
		return lo == 0 && hi == 0 || lo == hi ? v >= lo : v >= lo && v < hi;
	}

	/** one page (from 1) of the rows; [] past the end */
	static JSONArray page(List<JSONObject> rows, String page) {
		int from = (Integer.parseInt(page == null ? "1" : page) - 1) * PAGE_SIZE;
		return new JSONArray(rows.subList(Math.min(from, rows.size()), Math.min(from + PAGE_SIZE, rows.size())));
	}

	static List<JSONObject> objects(JSONArray array) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			out.add(array.getJSONObject(i));
		}
		return out;
	}

	/** "lon,lat" as {lat, lon}, or null */
	static double[] point(String lonLat) {
		if (lonLat == null || !lonLat.contains(",")) {
			return null;
		}
		String[] s = lonLat.split(",");
		return new double[] { Double.parseDouble(s[1]), Double.parseDouble(s[0]) };
	}

	/** great-circle metres between two {lat, lon} points; 0 when either is unknown */
	static double metres(double[] a, double[] b) {
		if (a == null || b == null) {
			return 0;
		}
		double dLat = Math.toRadians(b[0] - a[0]);
		double dLon = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** the address of a picture this stand-in serves */
	String file(String name) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + name;
	}

	/** the user of that phone, created on first use */
	public synchronized Map<String, String> user(String phone) {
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
		String type = "application/json; charset=utf-8";
		try {
			if (path.startsWith("/files/")) {
				Path f = HOME.resolve("files").resolve(path.substring(7).replaceAll("[/\\\\]", ""));
				byte[] uploaded;
				synchronized (uploads) {
					uploaded = uploads.get(path.substring(7));
				}
				if (uploaded != null) {
					send(ex, 200, "image/jpeg", uploaded);
				} else if (Files.isRegularFile(f)) {
					send(ex, 200, "image/png", Files.readAllBytes(f));
				} else {
					send(ex, 404, type, new byte[0]);
				}
				return;
			}
			String rest = path.startsWith(API) ? path.substring(API.length()) : path;
			String[] seg = rest.replaceAll("^/+", "").split("/");
			Endpoint e = endpoints.get(path.startsWith(API) ? seg[0] : rest);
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
				String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
				Object answer;
				if (contentType.startsWith("multipart/form-data") && "uploadimg".equals(seg[0])) {
					answer = upload(contentType, readAll(ex.getRequestBody()));
				} else {
					if ("POST".equals(ex.getRequestMethod())) {
						form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
					}
					answer = e.answer(p);
				}
				body = compact(answer).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception err) {
			err.printStackTrace();
			code = 500;
			body = "{}".getBytes(StandardCharsets.UTF_8);
		}
		send(ex, code, type, body);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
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
