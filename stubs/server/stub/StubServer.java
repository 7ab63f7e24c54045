// Stand-in for the app's back end (api.taskhub.example), which cannot be had. Written from the
// app's callers: each action/*.java getJson()/getAddress() and alarm/ServerReciever.java (requests),
// each response/*.java JsonToObject() and the screens reading the replies (reply fields), and
// framework/ErrorMapping.java (error codes). State lives in memory; every answer is computed from it.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stub back end: an HTTP server on 127.0.0.1 that the app reaches as its HTTP proxy, so a
 * request arrives as "POST http://api.taskhub.example/user/login" and is dispatched on the path.
 * Every reply is a JSON object with "result" "0" or an error code (as text). Times are Unix
 * seconds on the server's own clock, which tests can move forward.
 */
public class StubServer {

	public static class User {
		public int id;
		public String username, nickname, passwd, email, usermobile = "";
		/** MD5 hex of the safe password (set on the real service's web site), or null. */
		public String safepwd;
	}

	public static class Task {
		public int id, userId, state = 1; // 1 open, 2 a work is chosen
		public String title, content, price;
		public long createtime, endtime;
		public double latitude, longitude;
		/** The publisher (buyer) has rated the worker / the chosen worker (saler) has rated the publisher. */
		public boolean buyerRated, salerRated;
	}

	public static class Work {
		public int id, taskId, userId, state = 1, selectNum; // state 1 open, 2 chosen
		public String content;
		public double latitude, longitude;
		public long createtime, selectedtime;
	}

	public static class Msg {
		public int worksId, userId;
		public String content;
		public long createtime;
	}

	/** A rating: of the worker (a attitude, b quality) or of the publisher (a timeliness, b cooperation). */
	public static class Evaluation {
		public int taskId, fromUser, toUser, a, b;
		public boolean ofWorker;
	}

	/** type 1 new task nearby (for everyone), 2 work or message on my task, 3 my work chosen or messaged, 4 rate now. */
	public static class Push {
		public int id, type, taskId, toUser;
		public long time;
		public Set<Integer> seenBy = new HashSet<Integer>();
	}

	public static class Feedback {
		public int userId;
		public String title, content;
		public long time;
	}

	public final List<User> users = new ArrayList<User>();
	public final Map<String, User> tokens = new HashMap<String, User>();
	public final List<Task> tasks = new ArrayList<Task>();
	public final List<Work> works = new ArrayList<Work>();
	public final List<Msg> msgs = new ArrayList<Msg>();
	public final List<Evaluation> evaluations = new ArrayList<Evaluation>();
	public final List<Push> pushes = new ArrayList<Push>();
	public final List<Feedback> feedback = new ArrayList<Feedback>();
	/** The download URL that main/getversion announces; null: this server's own /download/Fast.apk. */
	public volatile String download;

	private static final String PHONE = "1\\d{10}";
	private static final long THREE_HOURS = 3 * 60 * 60;
	private static final double NEAR_KM = 10;

	private final Object lock = new Object();
	private final Random random = new Random();
	/** k -> {phone, code}, and the last code sent to each phone. */
	private final Map<String, String[]> captchas = new HashMap<String, String[]>();
	private final Map<String, String> lastCodes = new HashMap<String, String>();
	/** "mcc/mnc/lac/cid" -> {latitude, longitude} */
	private final Map<String, double[]> cells = new HashMap<String, double[]>();
	private final byte[] apk = new byte[20 * 1024];
	private List<JSONObject> regions;
	private HttpServer server;
	private long clockOffset;
	private String version = "1.0.6";
	private boolean force;
	private long pubdate;

	private static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String code;

		Fail(String code) {
			this.code = code;
		}
	}

	private StubServer() {
		addUser("zhangsan", "张三", md5("123456"), "zhangsan@example.com", "", md5("888888"));
		addUser("lisi", "李四", md5("123456"), "lisi@example.com", "13800138000", null);
		addUser("wangwu", "王五", md5("123456"), "wangwu@example.com", "", null);
		cells.put("460/0/4321/1234", new double[] { 39.9288, 116.4160 }); // 北京 东城区
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) (i * 31);
		}
		pubdate = now();
	}

	// ---- public API ----

	/** Starts a server on 127.0.0.1:port (0 = a free port). */
	public static StubServer start(int port) {
		StubServer s = new StubServer();
		try {
			s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		s.server.createContext("/", s::handle);
		s.server.start();
		System.out.println("[stub] back end on 127.0.0.1:" + s.port());
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public void advanceClock(long seconds) {
		synchronized (lock) {
			clockOffset += seconds;
		}
	}

	/** The SMS stand-in: the last code sent to that phone, or null. */
	public String lastCaptcha(String phone) {
		synchronized (lock) {
			return lastCodes.get(phone);
		}
	}

	/** What main/getversion announces. */
	public void setVersion(String version, boolean force) {
		synchronized (lock) {
			this.version = version;
			this.force = force;
			this.pubdate = now();
		}
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] out;
		String type = "application/json; charset=utf-8";
		if (path.equals("/download/Fast.apk")) {
			out = apk;
			type = "application/vnd.android.package-archive";
		} else {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JSONObject reply;
			synchronized (lock) {
				try {
					reply = dispatch(path, new JSONObject(body.trim().isEmpty() ? "{}" : body));
					if (reply != null) {
						reply.put("result", "0");
					}
				} catch (Fail f) {
					reply = reply("result", f.code);
				} catch (JSONException e) {
					reply = reply("result", "10");
				}
			}
			if (reply == null) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			out = reply.toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private JSONObject dispatch(String path, JSONObject in) throws JSONException {
		switch (path) {
		case "/user/captcha": return captcha(in);
		case "/user/register": return register(in);
		case "/user/login": return login(in);
		case "/user/changepwd": return changePwd(in);
		case "/user/hassafepwd": return reply("data", auth(in).safepwd != null ? "1" : "0");
		case "/user/mobilecert": return mobileCert(in);
		case "/user": return userInfo(in);
		case "/task/post": return postTask(in);
		case "/task": return taskJson(task(num(in, "task_id"))).put("systime", "" + now());
		case "/task/search": return search(in);
		case "/task/mypost": return myPost(in);
		case "/task/mysubmit": return mySubmit(in);
		case "/task/ismysubmit": return reply("data", workOf(num(in, "task_id"), auth(in).id) != null ? "1" : "0");
		case "/task/evaluation": return evaluate(in);
		case "/works/submit": return submit(in);
		case "/works/getlist": return workList(in);
		case "/works/gettaskmsg": return taskMessages(in);
		case "/works/getusermsg": return userMessages(in);
		case "/works/select": return select(in);
		case "/works/sendmsg": return sendMsg(in);
		case "/suggestion/send": return suggestion(in);
		case "/main/location": return location(in);
		case "/main/getversion": return reply("version", version, "download",
				download != null ? download : "http://127.0.0.1:" + port() + "/download/Fast.apk", "pubdate",
				new SimpleDateFormat("yyyy-MM-dd").format(new Date(pubdate * 1000)), "isforce", force ? "1" : "0");
		case "/main/gsmlocation": return gsmLocation(in);
		case "/push/gettaskpush": return taskPush(in);
		case "/push/getpush": return userPush(in);
		default: return null;
		}
	}

	// ---- user ----

	private JSONObject captcha(JSONObject in) throws JSONException {
		String phone = in.optString("phone_number");
		need(phone.matches(PHONE), "101");
		String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
		String k = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		captchas.put(k, new String[] { phone, code });
		lastCodes.put(phone, code);
		System.out.println("[stub sms] to " + phone + ": code " + code);
		return reply("k", k);
	}

	/** 107 unless k was handed out for this phone and captcha is its code; a used code is spent. */
	private void checkCode(JSONObject in, String phone) {
		String[] c = captchas.get(in.optString("k"));
		need(c != null && c[0].equals(phone) && c[1].equals(in.optString("captcha").trim()), "107");
		captchas.remove(in.optString("k"));
	}

	private JSONObject register(JSONObject in) throws JSONException {
		String name = in.optString("username").trim(), email = in.optString("email").trim();
		String phone = in.optString("phone_number").trim();
		need(!name.isEmpty(), "100");
		need(!email.isEmpty(), "102");
		need(phone.matches(PHONE), "101");
		need(findUser(u -> u.username.equals(name)) == null, "104");
		need(findUser(u -> u.email.equalsIgnoreCase(email)) == null, "105");
		need(findUser(u -> u.usermobile.equals(phone)) == null, "106");
		checkCode(in, phone);
		return session(addUser(name, name, in.optString("passwd"), email, phone, null));
	}

	private JSONObject login(JSONObject in) throws JSONException {
		String name = in.optString("username"), pw = in.optString("passwd");
		need(!name.isEmpty(), "200");
		need(!pw.isEmpty() && !pw.equals(md5("")), "201");
		User u = findUser(x -> x.username.equals(name));
		need(u != null, "204");
		need(u.passwd.equalsIgnoreCase(pw), "205");
		return session(u);
	}

	private JSONObject session(User u) throws JSONException {
		String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Integer.toHexString(u.id);
		tokens.put(token, u);
		return reply("user_id", "" + u.id, "nickname", u.nickname, "token", token);
	}

	private JSONObject changePwd(JSONObject in) throws JSONException {
		User u = auth(in);
		need(u.passwd.equalsIgnoreCase(in.optString("oldpwd")), "205");
		u.passwd = in.optString("newpwd");
		return reply();
	}

	private JSONObject mobileCert(JSONObject in) throws JSONException {
		User u = auth(in);
		String phone = in.optString("phone_number").trim();
		need(u.safepwd != null, "55");
		need(u.safepwd.equalsIgnoreCase(in.optString("safepwd")), "54");
		need(phone.matches(PHONE), "101");
		need(findUser(x -> x != u && x.usermobile.equals(phone)) == null, "106");
		checkCode(in, phone);
		u.usermobile = phone;
		return reply();
	}

	/** Exactly the asked fields; ratings received as worker and as publisher, averages as whole numbers. */
	private JSONObject userInfo(JSONObject in) throws JSONException {
		int id = num(in, "user_id");
		User u = findUser(x -> x.id == id);
		need(u != null, "56");
		List<Evaluation> asWorker = new ArrayList<Evaluation>(), asPublisher = new ArrayList<Evaluation>();
		for (Evaluation e : evaluations) {
			if (e.toUser == u.id) {
				(e.ofWorker ? asWorker : asPublisher).add(e);
			}
		}
		JSONObject out = new JSONObject();
		for (String f : in.optString("field").split(",")) {
			switch (f.trim()) {
			case "username": out.put("username", u.username); break;
			case "nickname": out.put("nickname", u.nickname); break;
			case "usermobile": out.put("usermobile", u.usermobile); break;
			// level 0-8: one level per rating received
			case "credit": out.put("credit", "" + Math.min(8, asWorker.size() + asPublisher.size())); break;
			case "evaluation_saler_num": out.put("evaluation_saler_num", "" + asWorker.size()); break;
			case "attitude": out.put("attitude", average(asWorker, true)); break;
			case "quality": out.put("quality", average(asWorker, false)); break;
			case "evaluation_buyer_num": out.put("evaluation_buyer_num", "" + asPublisher.size()); break;
			case "timeliness": out.put("timeliness", average(asPublisher, true)); break;
			case "cooperation": out.put("cooperation", average(asPublisher, false)); break;
			default: break;
			}
		}
		return out;
	}

	private static String average(List<Evaluation> list, boolean first) {
		if (list.isEmpty()) {
			return "0";
		}
		double sum = 0;
		for (Evaluation e : list) {
			sum += first ? e.a : e.b;
		}
		return "" + Math.round(sum / list.size());
	}

	// ---- tasks ----

	private JSONObject postTask(JSONObject in) throws JSONException {
		User u = auth(in);
		String title = in.optString("title").trim(), content = in.optString("content").trim();
		String price = in.optString("price").trim();
		need(title.length() >= 3 && title.length() <= 30, "300");
		need(content.length() >= 5 && content.length() <= 140, "307");
		need(dbl(in, "price", Double.NaN) >= 0, "302");
		Task t = new Task();
		t.id = tasks.size() + 1;
		t.userId = u.id;
		t.title = title;
		t.content = content;
		t.price = price;
		t.createtime = now();
		t.endtime = t.createtime + num(in, "minute") * 60L;
		t.latitude = dbl(in, "latitude", 0);
		t.longitude = dbl(in, "longitude", 0);
		tasks.add(t);
		push(1, t, 0);
		return reply("task_id", "" + t.id);
	}

	private JSONObject taskJson(Task t) throws JSONException {
		return reply("task_id", "" + t.id, "title", t.title, "content", t.content, "user_id", "" + t.userId,
				"state", "" + t.state, "price", t.price, "endtime", "" + t.endtime, "longitude", "" + t.longitude,
				"latitude", "" + t.latitude, "works_num", "" + worksOf(t).size(),
				"is_evaluation_buyer", flag(t.buyerRated, t.salerRated),
				"is_evaluation_saler", flag(t.salerRated, t.buyerRated));
	}

	/** "0" this side has not rated, "1" it has, "2" both sides have. */
	private static String flag(boolean mine, boolean other) {
		return mine ? (other ? "2" : "1") : "0";
	}

	/** num (all matches), systime, data (the page offset..offset+limit). */
	private JSONObject page(List<Task> list, JSONObject in) throws JSONException {
		int offset = Math.max(0, num(in, "offset")), limit = num(in, "limit") > 0 ? num(in, "limit") : 10;
		JSONArray data = new JSONArray();
		for (int i = offset; i < list.size() && i < offset + limit; i++) {
			data.put(taskJson(list.get(i)));
		}
		return reply("num", "" + list.size(), "systime", now(), "data", data);
	}

	private static final Comparator<Task> NEWEST = Comparator.comparingInt((Task t) -> -t.id);

	private JSONObject search(JSONObject in) throws JSONException {
		String keyword = in.optString("keyword").trim();
		double lat = dbl(in, "latitude", 0), lon = dbl(in, "longitude", 0);
		long now = now();
		List<Task> list = tasks.stream().filter(t -> t.state == 1 && t.endtime > now
				&& (t.title.contains(keyword) || t.content.contains(keyword))).collect(Collectors.toList());
		switch (num(in, "ordertype")) {
		case 1: list.sort(Comparator.comparingDouble((Task t) -> km(lat, lon, t.latitude, t.longitude))); break;
		case 3: list.sort(Comparator.comparingDouble((Task t) -> -Double.parseDouble(t.price))); break;
		default: list.sort(NEWEST); break;
		}
		return page(list, in);
	}

	private JSONObject myPost(JSONObject in) throws JSONException {
		User u = auth(in);
		List<Task> list = tasks.stream().filter(t -> t.userId == u.id).sorted(NEWEST).collect(Collectors.toList());
		return page(list, in);
	}

	private JSONObject mySubmit(JSONObject in) throws JSONException {
		User u = auth(in);
		List<Task> list = tasks.stream().filter(t -> workOf(t.id, u.id) != null).sorted(NEWEST)
				.collect(Collectors.toList());
		return page(list, in);
	}

	/** The publisher rates the chosen worker (attitude, quality) or the chosen worker rates the publisher. */
	private JSONObject evaluate(JSONObject in) throws JSONException {
		User u = auth(in);
		Task t = task(num(in, "task_id"));
		Work w = chosen(t);
		boolean byPublisher = in.has("attitude");
		need(w != null && (byPublisher ? t.userId : w.userId) == u.id, "304");
		need(!(byPublisher ? t.buyerRated : t.salerRated), "305");
		Evaluation e = new Evaluation();
		e.taskId = t.id;
		e.fromUser = u.id;
		e.toUser = byPublisher ? w.userId : t.userId;
		e.ofWorker = byPublisher;
		e.a = Math.max(1, Math.min(5, num(in, byPublisher ? "attitude" : "timeliness")));
		e.b = Math.max(1, Math.min(5, num(in, byPublisher ? "quality" : "cooperation")));
		evaluations.add(e);
		if (byPublisher) {
			t.buyerRated = true;
		} else {
			t.salerRated = true;
		}
		return reply();
	}

	// ---- works and messages ----

	private JSONObject submit(JSONObject in) throws JSONException {
		User u = auth(in);
		Task t = task(num(in, "task_id"));
		need(t.state == 1 && t.endtime > now(), "306");
		need(workOf(t.id, u.id) == null, "402");
		need(t.userId != u.id, "40");
		Work w = new Work();
		w.id = works.size() + 1;
		w.taskId = t.id;
		w.userId = u.id;
		w.content = in.optString("content");
		w.latitude = dbl(in, "latitude", 0);
		w.longitude = dbl(in, "longitude", 0);
		w.createtime = now();
		works.add(w);
		push(2, t, t.userId);
		return reply();
	}

	private JSONObject workList(JSONObject in) throws JSONException {
		List<Work> list = worksOf(task(num(in, "task_id")));
		int offset = Math.max(0, num(in, "offset")), limit = num(in, "limit") > 0 ? num(in, "limit") : 10;
		JSONArray data = new JSONArray();
		for (int i = offset; i < list.size() && i < offset + limit; i++) {
			Work w = list.get(i);
			data.put(reply("works_id", "" + w.id, "user_id", "" + w.userId, "nickname", user(w.userId).nickname,
					"content", w.content, "latitude", "" + w.latitude, "longitude", "" + w.longitude,
					"createtime", "" + w.createtime, "state", "" + w.state, "selectedtime", "" + w.selectedtime,
					"select_num", "" + w.selectNum));
		}
		return reply("systime", "" + now(), "data", data);
	}

	private JSONArray messages(Work w) throws JSONException {
		JSONArray list = new JSONArray();
		for (Msg m : msgs) {
			if (m.worksId == w.id) {
				list.put(reply("works_id", "" + m.worksId, "content", m.content, "user_id", "" + m.userId,
						"nickname", user(m.userId).nickname, "createtime", "" + m.createtime));
			}
		}
		return list;
	}

	private JSONObject taskMessages(JSONObject in) throws JSONException {
		JSONObject data = new JSONObject();
		for (Work w : worksOf(task(num(in, "task_id")))) {
			data.put("" + w.id, messages(w));
		}
		return reply("data", data);
	}

	private JSONObject userMessages(JSONObject in) throws JSONException {
		Work w = workOf(num(in, "task_id"), auth(in).id);
		need(w != null, "400");
		JSONArray data = messages(w);
		for (int i = 0; i < data.length(); i++) {
			JSONObject m = data.getJSONObject(i);
			m.put("createtime", Long.parseLong(m.getString("createtime"))); // read with getLong
		}
		return reply("works_id", w.id, "state", w.state, "selectedtime", w.selectedtime, "systime", "" + now(),
				"data", data);
	}

	/** Chooses the work, or un-chooses it if it is the chosen one. */
	private JSONObject select(JSONObject in) throws JSONException {
		User u = auth(in);
		Work w = work(num(in, "works_id"));
		Task t = task(w.taskId);
		need(t.userId == u.id, "40");
		need(!t.buyerRated && !t.salerRated, "410");
		if (w.state == 2) {
			need(now() - w.selectedtime <= THREE_HOURS, "404");
			w.state = 1;
			t.state = 1;
		} else {
			need(chosen(t) == null, "403");
			need(w.selectNum < 3, "405");
			w.state = 2;
			w.selectedtime = now();
			w.selectNum++;
			t.state = 2;
			push(3, t, w.userId);
		}
		return reply();
	}

	private JSONObject sendMsg(JSONObject in) throws JSONException {
		User u = auth(in);
		Work w = work(num(in, "works_id"));
		Task t = task(w.taskId);
		need(u.id == w.userId || u.id == t.userId, "40");
		Msg m = new Msg();
		m.worksId = w.id;
		m.userId = u.id;
		m.content = in.optString("msg_content");
		m.createtime = now();
		msgs.add(m);
		if (u.id == w.userId) {
			push(2, t, t.userId);
		} else {
			push(3, t, w.userId);
		}
		return reply("systime", "" + m.createtime);
	}

	// ---- other ----

	private JSONObject suggestion(JSONObject in) throws JSONException {
		User u = auth(in);
		String title = in.optString("title").trim(), content = in.optString("content").trim();
		need(!title.isEmpty() && title.length() <= 50 && !content.isEmpty() && content.length() <= 500, "500");
		Feedback f = new Feedback();
		f.userId = u.id;
		f.title = title;
		f.content = content;
		f.time = now();
		feedback.add(f);
		System.out.println("[stub feedback] from " + u.username + ": " + title + " / " + content);
		return reply();
	}

	/** The nearest district (a row of res/raw/city that is no one's parent) and its province and city. */
	private JSONObject location(JSONObject in) throws JSONException {
		double lat = dbl(in, "latitude", 0), lon = dbl(in, "longitude", 0);
		Map<Integer, JSONObject> byId = new HashMap<Integer, JSONObject>();
		Set<Integer> parents = new HashSet<Integer>();
		for (JSONObject r : regions()) {
			byId.put(r.optInt("region_id"), r);
			parents.add(r.optInt("parent_id"));
		}
		JSONObject best = null;
		double bestKm = Double.MAX_VALUE;
		for (JSONObject r : byId.values()) {
			double d = km(lat, lon, r.optDouble("latitude", 0), r.optDouble("longitude", 0));
			if (!parents.contains(r.optInt("region_id")) && r.optInt("parent_id") != 1 && d < bestKm) {
				best = r;
				bestKm = d;
			}
		}
		need(best != null, "61");
		List<String> chain = new ArrayList<String>(); // district ... province
		for (JSONObject r = best; r != null && chain.size() < 10; r = byId.get(r.optInt("parent_id"))) {
			chain.add(r.optString("region_name"));
			if (r.optInt("parent_id") == 1) {
				break;
			}
		}
		String province = chain.get(chain.size() - 1);
		String city = chain.size() >= 3 ? chain.get(chain.size() - 2) : province;
		return reply("adminName", province + "," + city + ",", "name", best.optString("region_name"));
	}

	/** res/raw/city (one JSON object a line), read on first use. */
	private List<JSONObject> regions() {
		if (regions == null) {
			Path file = Paths.get("src/main/res/raw/city");
			if (!Files.exists(file)) {
				return new ArrayList<JSONObject>();
			}
			List<JSONObject> list = new ArrayList<JSONObject>();
			try {
				for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
					if (!line.trim().isEmpty()) {
						list.add(new JSONObject(line));
					}
				}
			} catch (IOException | JSONException e) {
				throw new Fail("61");
			}
			regions = list;
		}
		return regions;
	}

	private JSONObject gsmLocation(JSONObject in) throws JSONException {
		double[] c = cells.get(num(in, "mcc") + "/" + num(in, "mnc") + "/" + num(in, "lac") + "/" + num(in, "cid"));
		need(c != null, "61");
		return reply("location", reply("latitude", c[0], "longitude", c[1]));
	}

	// ---- pushes ----

	private void push(int type, Task t, int toUser) {
		Push p = new Push();
		p.id = pushes.size() + 1;
		p.type = type;
		p.taskId = t.id;
		p.toUser = toUser;
		p.time = now();
		pushes.add(p);
	}

	private JSONObject pushJson(Push p) throws JSONException {
		Task t = task(p.taskId);
		return reply("push_id", "" + p.id, "type", "" + p.type, "task_id", "" + t.id, "title", t.title,
				"price", t.price);
	}

	/** Other people's tasks posted since lasttime within NEAR_KM of the point; each is sent once per user. */
	private JSONObject taskPush(JSONObject in) throws JSONException {
		User u = auth(in);
		long last = (long) dbl(in, "lasttime", 0);
		double lat = dbl(in, "latitude", 0), lon = dbl(in, "longitude", 0);
		JSONArray data = new JSONArray();
		for (Push p : pushes) {
			Task t = task(p.taskId);
			if (p.type == 1 && p.time >= last && t.userId != u.id && !p.seenBy.contains(u.id)
					&& km(lat, lon, t.latitude, t.longitude) <= NEAR_KM) {
				p.seenBy.add(u.id);
				data.put(pushJson(p));
			}
		}
		return reply("lasttime", "" + now(), "data", data);
	}

	/** The caller's events since lasttime; a chosen task over 3 hours old that the caller has not rated gives one type 4. */
	private JSONObject userPush(JSONObject in) throws JSONException {
		User u = auth(in);
		long last = (long) dbl(in, "lasttime", 0);
		for (Task t : tasks) {
			Work w = chosen(t);
			if (w != null && now() - w.selectedtime > THREE_HOURS
					&& (t.userId == u.id && !t.buyerRated || w.userId == u.id && !t.salerRated)
					&& pushes.stream().noneMatch(p -> p.type == 4 && p.taskId == t.id && p.toUser == u.id)) {
				push(4, t, u.id);
			}
		}
		JSONArray data = new JSONArray();
		for (Push p : pushes) {
			if (p.type > 1 && p.toUser == u.id && p.time >= last && p.seenBy.add(u.id)) {
				data.put(pushJson(p));
			}
		}
		return reply("lasttime", "" + now(), "data", data);
	}

	// ---- helpers ----

	private long now() {
		return System.currentTimeMillis() / 1000 + clockOffset;
	}

	private static void need(boolean ok, String code) {
		if (!ok) {
			throw new Fail(code);
		}
	}

	private static JSONObject reply(Object... keyValues) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < keyValues.length; i += 2) {
				o.put((String) keyValues[i], keyValues[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	/** A request number sent as a number or as text; def when missing or not a number. */
	private static double dbl(JSONObject in, String key, double def) {
		try {
			return Double.parseDouble(in.optString(key).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static int num(JSONObject in, String key) {
		return (int) dbl(in, key, 0);
	}

	private User auth(JSONObject in) {
		User u = tokens.get(in.optString("token"));
		need(u != null, "22");
		return u;
	}

	private User findUser(Predicate<User> p) {
		return users.stream().filter(p).findFirst().orElse(null);
	}

	private User user(int id) {
		return findUser(u -> u.id == id);
	}

	private User addUser(String name, String nickname, String passwd, String email, String phone, String safepwd) {
		User u = new User();
		u.id = users.size() + 1;
		u.username = name;
		u.nickname = nickname;
		u.passwd = passwd;
		u.email = email;
		u.usermobile = phone;
		u.safepwd = safepwd;
		users.add(u);
		return u;
	}

	private Task task(int id) {
		need(id >= 1 && id <= tasks.size(), "301");
		return tasks.get(id - 1);
	}

	private Work work(int id) {
		need(id >= 1 && id <= works.size(), "400");
		return works.get(id - 1);
	}

	private List<Work> worksOf(Task t) {
		return works.stream().filter(w -> w.taskId == t.id).collect(Collectors.toList());
	}

	private Work workOf(int taskId, int userId) {
		return works.stream().filter(w -> w.taskId == taskId && w.userId == userId).findFirst().orElse(null);
	}

	private Work chosen(Task t) {
		return works.stream().filter(w -> w.taskId == t.id && w.state == 2).findFirst().orElse(null);
	}

	/** Great-circle distance in km (haversine). */
	private static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
