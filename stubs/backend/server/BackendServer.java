/*
 * Stand-in for the app's backend servers, written for this project. It answers by path (any host,
 * the app reaches it as its http proxy): /wxykxxcjfx/client (success returnCode 0), /contract-ws/v1
 * (success 1), the /contract-web pages, pictures and the APK under /wxykxxcjfx, and /weather_mini.
 * Every answer is computed from one in-memory store loaded from stubs/backend/server/data.json
 * (relative to the working directory); writes change it. Day numbers in the data count from today
 * (0 today, -1 yesterday); flows' "days" and hotels' "guests" are indexed by days before today,
 * flows' "ago" by days before today less 365. System property backend.hour sets the current hour.
 *
 * Test users, password 123456 each: admin (manager, role 1: every area and contract),
 * scenic (manager, role 2: areas 514 and 516, contracts of agency account 2001),
 * agency (manager, role 2: account 2005, an agency with no contracts or help requests yet),
 * 13800000003 and 13900000004 (visitors).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.TreeMap;

import javax.imageio.ImageIO;

public class BackendServer implements HttpHandler {

	private static final String S2 = "/wxykxxcjfx/client/", S3 = "/contract-ws/v1/", WEB = "/contract-web/", PIC = "/wxykxxcjfx";
	private static final String HOME = "江苏", START_PLACE = "无锡", OK = "查询成功";
	private static final int OPEN = 8, GROUP_SIZE = 30;
	private static final String[] STATUS = {"", "待盖章", "已变更", "已签约", "待签约", "已归档"};
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd"), MD = DateTimeFormatter.ofPattern("MM-dd");
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpServer http;
	private final JsonObject db;
	// the request being answered (requests are handled one at a time)
	private Map<String, String> p;
	private String host;

	private BackendServer(int port) throws IOException {
		db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/backend/server/data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this);
		http.start();
	}

	public static BackendServer start(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		return new BackendServer(port);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The SMS code last sent to the phone (there is no SMS gateway), or null. */
	public synchronized String getSmsCode(String phone) {
		JsonObject c = db.getAsJsonObject("sms").getAsJsonObject(phone);
		return c == null ? null : s(c, "code");
	}

	/** The push token the user last sent (updateToken), or null. */
	public synchronized String getPushToken(String userId) {
		JsonObject u = byKey("users", "int_id", userId);
		return u == null || !u.has("token") ? null : s(u, "token");
	}

	public static void main(String[] args) throws IOException {
		BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("backend stand-in listening on 127.0.0.1:" + server.getPort());
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		p = new HashMap<String, String>();
		form(ex.getRequestURI().getRawQuery());
		Scanner in = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
		form(in.hasNext() ? in.next() : null);
		host = ex.getRequestHeaders().getFirst("Host");
		String name = path.substring(path.lastIndexOf('/') + 1);
		Object out;
		try {
			out = route(path, name);
		} catch (RuntimeException e) {
			e.printStackTrace();
			out = reply(path.startsWith(S3) ? 0 : 1, "服务器出错");
		}
		byte[] body;
		String type;
		if (out instanceof JsonObject) {
			body = GSON.toJson((JsonObject) out).getBytes(StandardCharsets.UTF_8);
			type = "application/json; charset=UTF-8";
		} else if (out instanceof String) {
			body = ((String) out).getBytes(StandardCharsets.UTF_8);
			type = "text/html; charset=UTF-8";
		} else if (out != null) {
			body = (byte[]) out;
			type = path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png";
		} else {
			body = "not found".getBytes(StandardCharsets.UTF_8);
			type = "text/plain; charset=UTF-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Cache-Control", "no-cache, no-store");
		ex.sendResponseHeaders(out == null ? 404 : 200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private Object route(String path, String name) throws IOException {
		if (path.startsWith(S2)) {
			return "line".equals(name) ? line() : s2(name);
		} else if (path.startsWith(S3)) {
			return s3(path.substring(S3.length()));
		} else if (path.startsWith(WEB)) {
			return web(path.substring(WEB.length()));
		} else if (path.endsWith("/weather_mini")) {
			return weather();
		} else if (path.startsWith(PIC + "/app/")) {
			for (JsonObject v : all("versions")) {
				if (name.equals("app-" + s(v, "version") + ".apk")) {
					return new byte[num(v, "size")];
				}
			}
		} else if (path.startsWith(PIC + "/")) {
			return image(path.substring(PIC.length()));
		}
		return null;
	}

	// ------------------------------------------------ /wxykxxcjfx/client

	private JsonObject s2(String name) {
		String sid = q("scenicId");
		int n = agoParam("today");
		if (name.matches("get(FlowAndComfort2|SWYKPM2|SNYKPM|\\w+FromProv|WebTicketInfo)") && flow(sid) == null) {
			return reply(1, "景区不存在", "comfort", "0");
		}
		switch (name) {
		case "login": {
			JsonObject u = byKey("users", "username", q("username"));
			if (u == null || !s(u, "pwd").equalsIgnoreCase(q("password"))) {
				return reply(1, "用户名或密码错误");
			}
			return reply(0, "登录成功", "result", o("int_id", s(u, "int_id"), "account_int_id", s(u, "account_int_id"), "role_id", num(u, "role_id"),
					"scenicid", s(u, "scenicid"), "deptId", s(u, "deptId"), "username", s(u, "username")));
		}
		case "sendMessage": {
			// codeType 2: a code for resetting the password of a registered phone
			String phone = q("phone").isEmpty() ? q("username") : q("phone");
			boolean reset = "2".equals(q("codeType"));
			JsonObject sms = db.getAsJsonObject("sms"), last = sms.getAsJsonObject(phone);
			long now = System.currentTimeMillis();
			if (!phone.matches("1\\d{10}")) {
				return reply(1, "手机号格式不正确");
			} else if (reset != (byKey("users", "username", phone) != null)) {
				return reply(1, reset ? "该手机号未注册" : "该手机号已注册");
			} else if (last != null && now - last.get("sent").getAsLong() < 60000) {
				return reply(1, "验证码已发送，请稍后再试");
			}
			String code = String.format("%06d", new Random().nextInt(1000000));
			sms.add(phone, o("code", code, "sent", now, "expires", now + 600000));
			System.out.println("[backend] SMS code for " + phone + ": " + code);
			return reply(0, "验证码已发送");
		}
		case "register": {
			String phone = q("phone");
			if (byKey("users", "username", phone) != null) {
				return reply(1, "该手机号已注册");
			} else if (!codeOk(phone, q("checkcode"))) {
				return reply(1, "验证码错误或已过期");
			}
			int id = 0;
			for (JsonObject u : all("users")) {
				id = Math.max(id, num(u, "int_id"));
			}
			String newId = id + 1 + "";
			db.getAsJsonArray("users").add(o("int_id", newId, "username", phone, "pwd", q("pwd").toLowerCase(Locale.ROOT), "deptId", "0",
					"role_id", 0, "scenicid", "", "account_int_id", newId));
			db.getAsJsonObject("sms").remove(phone);
			return reply(0, "注册成功");
		}
		case "updatePwd": {
			// the owner proves it with the SMS code (checkcode, find password) or the old password
			JsonObject u = byKey("users", "username", q("username"));
			if (u == null) {
				return reply(1, "用户不存在");
			} else if (!q("checkcode").isEmpty()) {
				if (!codeOk(q("username"), q("checkcode"))) {
					return reply(1, "验证码错误或已过期");
				}
				db.getAsJsonObject("sms").remove(q("username"));
			} else if (!s(u, "pwd").equalsIgnoreCase(q("old_password"))) {
				return reply(1, "原密码错误");
			}
			u.addProperty("pwd", q("password").toLowerCase(Locale.ROOT));
			return reply(0, "修改密码成功");
		}
		case "updateToken": {
			JsonObject u = byKey("users", "int_id", q("user_id"));
			if (u == null || q("token").isEmpty()) {
				return reply(1, "用户不存在");
			}
			u.addProperty("token", q("token"));
			return reply(0, "更新成功");
		}
		case "getAppLatestVersion": {
			JsonObject latest = null;
			for (JsonObject v : all("versions")) {
				if (s(v, "appId").equals(q("appId")) && (latest == null || compareVersion(s(v, "version"), s(latest, "version")) > 0)) {
					latest = v;
				}
			}
			if (latest == null) {
				return reply(1, "应用不存在");
			}
			return reply(0, OK, "result", o("latest_version", s(latest, "version"),
					"url", "http://" + host + PIC + "/app/app-" + s(latest, "version") + ".apk",
					"version_size", String.format(Locale.ROOT, "%.2fMB", num(latest, "size") / 1024f / 1024f),
					"force_upgrade", s(latest, "force"), "description", s(latest, "description")));
		}
		case "getWelcomeImgs": {
			JsonArray list = new JsonArray();
			long now = System.currentTimeMillis();
			for (JsonObject w : all("welcome")) {
				long from = millis(day(num(w, "from"))), to = millis(day(num(w, "to") + 1)) - 1;
				if (from <= now && now <= to) {
					list.add(o("picUrl", s(w, "picUrl"), "startTime", from, "endTime", to));
				}
			}
			return reply(0, OK, "result", list);
		}
		case "addFeedBack": {
			if (q("content").isEmpty()) {
				return reply(1, "反馈内容不能为空");
			}
			db.getAsJsonArray("feedback").add(o("member_id", q("member_id"), "title", q("title"), "content", q("content"),
					"picurl", q("picurl"), "time", System.currentTimeMillis()));
			return reply(0, "提交成功，感谢您的反馈");
		}
		case "getScenicList":
			return reply(0, OK, "result", db.get("scenics"));
		case "getScenicPNum": {
			JsonArray list = new JsonArray();
			// no ids: every area. The manager list asks so at resume, before its list has loaded; its answer
			// may arrive after the one with ids, and an empty answer would reset the loaded figures to 0.
			String ids = q("scenicIds").isEmpty() ? String.join(",", db.getAsJsonObject("flows").keySet()) : q("scenicIds");
			for (String id : ids.split(",")) {
				if (flow(id) != null) {
					int inside = sum(inside(id, 0, hourNow()));
					list.add(o("scenicid", id, "totalpnum", inside + "", "comfort", comfort(id, inside)));
				}
			}
			return reply(0, OK, "result", list);
		}
		case "getScenicCommentList": {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject c : all("comments")) {
				if (s(c, "scenic_id").equals(q("scenic_id"))) {
					JsonObject u = byKey("users", "int_id", s(c, "user_id"));
					String user = u == null ? "游客" : s(u, "username");
					rows.add(0, o("member_name", user.matches("1\\d{10}") ? user.substring(0, 3) + "****" + user.substring(7) : user,
							"star_level", s(c, "star_level"), "release_time", day(num(c, "day")).format(DAY) + " " + s(c, "time"), "comment", s(c, "comment")));
				}
			}
			rows.sort((a, b) -> s(b, "release_time").compareTo(s(a, "release_time")));
			return reply(0, OK, "result", GSON.toJsonTree(rows));
		}
		case "addComment": {
			int star = num(q("star_level"), 0);
			if (byKey("users", "int_id", q("user_id")) == null) {
				return reply(1, "用户未登录");
			} else if (flow(q("scenic_id")) == null) {
				return reply(1, "景区不存在");
			} else if (star < 1 || star > 5 || q("comment").length() > 200) {
				return reply(1, "评分或评论内容不正确");
			}
			db.getAsJsonArray("comments").add(o("scenic_id", q("scenic_id"), "user_id", q("user_id"), "star_level", star + "",
					"day", 0, "time", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm")), "comment", q("comment")));
			return reply(0, "评论成功");
		}
		case "getFlowAndComfort2": {
			int inside = n == 0 ? sum(inside(sid, 0, hourNow())) : 0;
			for (int h = OPEN; n != 0 && h < 24; h++) {
				inside = Math.max(inside, sum(inside(sid, n, h)));
			}
			return reply(0, OK, "total_pnum", inside + "", "today_pnum", count(sid, n) + "",
					"yesterday_pnum", count(sid, n + 1) + "", "today_teamnum", groups(team(sid, n)) + "",
					"today_teampnum", team(sid, n) + "", "web_pnum", web(sid, n) + "", "comfort", comfort(sid, inside));
		}
		case "getSWYKPM2":
		case "getSNYKPM": {
			String[] provinces = strings(db.get("provinces")), names = provinces;
			int[] c = sumRows(arrivals(sid, n), 0, 24);
			if ("getSNYKPM".equals(name)) {
				names = strings(db.get("cities"));
				c = split(c[Arrays.asList(provinces).indexOf(HOME)], ints(db.get("cityWeights")));
			} else {
				c[Arrays.asList(provinces).indexOf(HOME)] = 0;
				c[Arrays.asList(provinces).indexOf("未知")] = 0;
			}
			JsonArray data1 = new JsonArray(), data2 = new JsonArray();
			for (int i : order(c)) {
				data1.add(names[i]);
				data2.add(c[i]);
			}
			return reply(0, OK, "data1", data1, "data2", data2, "getSNYKPM".equals(name) ? "total" : "data3", sum(c) + "");
		}
		case "getCurrentFlowFromProv":
			return reply(0, OK, "result", ranked(inside(sid, 0, hourNow()), "province", "pnum"));
		case "getTodayFlowFromProv": {
			int[][] a = arrivals(sid, n);
			JsonArray hours = new JsonArray();
			for (int h = 0; h < a.length && (n != 0 || OPEN + h <= hourNow()); h++) {
				hours.add(o("htime", OPEN + h + "", "pnum", sum(a[h])));
			}
			return reply(0, OK, "hourlist", hours, "fromlist", ranked(sumRows(a, 0, 24), "prov_name", "total_pnum"));
		}
		case "getFlowFromProv":
		case "getTeamNumFromProv":
		case "getWebTicketInfo":
			return series(name, sid, "month".equals(q("flag")) ? 30 : 7);
		case "getTodayPNum":
		case "getOutBoundTotalPNum":
		case "getInBoundTotalPNum": {
			int[] v = new int[3];
			for (int k = 0; k < 3; k++) {
				int m = n + (k == 2 ? 365 : k);
				v[k] = "getTodayPNum".equals(name) ? cityCount(m) : groupTourists(-m, "getOutBoundTotalPNum".equals(name) ? "2" : "1", null);
			}
			return reply(0, OK, "today_num", v[0] + "", "yesterday_today_num", change(v[0], v[1]),
					"yesteryear_today_num", change(v[0], v[2]));
		}
		case "getOutBoundPNumByCountry":
		case "getInBoundPNumByCity": {
			boolean out = "getOutBoundPNumByCountry".equals(name);
			JsonArray list = new JsonArray();
			for (Map.Entry<String, Integer> e : perPlace(-n, out ? "2" : "1", out ? "place" : "city").entrySet()) {
				list.add(o(out ? "country" : "city", e.getKey(), "pnum", e.getValue() + ""));
			}
			return reply(0, OK, "result", list);
		}
		case "getStarHotelArr": {
			Map<Integer, Integer> stars = new TreeMap<Integer, Integer>(Collections.reverseOrder());
			for (JsonObject h : all("hotels")) {
				int[] g = ints(h.get("guests"));
				stars.merge(num(h, "star"), n >= 0 && n < g.length ? g[n] : 0, Integer::sum);
			}
			JsonArray list = new JsonArray();
			for (Map.Entry<Integer, Integer> e : stars.entrySet()) {
				list.add(o("data_name", "零一二三四五".charAt(e.getKey()) + "星级", "people_num", e.getValue() + ""));
			}
			return reply(0, OK, "result", list);
		}
		case "getRealTimeScenicOrder2": {
			JsonArray list = new JsonArray();
			for (JsonObject sc : all("scenics")) {
				String id = s(sc, "scenicid");
				list.add(o("scenicid", id, "title", s(sc, "title"), "ordernum", web(id, n), "checknum", machine(id, n)));
			}
			return reply(0, OK, "resultList", list);
		}
		case "getTeamTj": {
			String bound = q("is_bound");
			JsonArray list = new JsonArray();
			for (Map.Entry<String, Integer> e : perPlace(-n, bound, "place").entrySet()) {
				String ename = "";
				for (JsonObject r : all("routes")) {
					ename = e.getKey().equals(s(r, "place")) ? s(r, "ename") : ename;
				}
				list.add(o("place", e.getKey(), "place_ename", ename, "pnum", e.getValue() + "",
						"yesterday_num", change(e.getValue(), groupTourists(-n - 1, bound, e.getKey())),
						"yesteryear_today_num", change(e.getValue(), groupTourists(-n - 365, bound, e.getKey()))));
			}
			int total = groupTourists(-n, bound, null);
			return reply(0, OK, "today_total_pnum", total + "", "today_total_tnum", departing(-n, bound).size() + "",
					"yesterday_total_num", change(total, groupTourists(-n - 1, bound, null)),
					"yesteryear_today_total_num", change(total, groupTourists(-n - 365, bound, null)), "result", list);
		}
		case "getTeamList": {
			JsonArray list = new JsonArray();
			for (JsonObject c : departing(-n, q("is_bound"))) {
				JsonObject v = view(c);
				if ((s(v, "destname").equals(q("destname")) || s(v, "teamname").contains(q("destname"))) && s(v, "startplace").contains(q("startplace"))) {
					list.add(v);
				}
			}
			return reply(0, OK, "result", list);
		}
		case "getTouristListByContract": {
			JsonObject c = byKey("contracts", "int_id", q("contract_id"));
			if (c == null) {
				return reply(1, "合同不存在", "result", new JsonArray());
			}
			JsonArray list = new JsonArray();
			for (JsonElement m : c.getAsJsonArray("members")) {
				String[] t = strings(db.getAsJsonArray("people").get(m.getAsInt()));
				list.add(o("name", t[0], "pinyin", t[1], "sex", t[2], "birthday", t[3], "contactNum", t[4], "credentialsNum", t[5],
						"expiration", t[6], "signplace", HOME, "tourismRep", list.size() == 0 ? "1" : "0"));
			}
			return reply(0, OK, "result", list);
		}
		default:
			return null;
		}
	}

	/** Week or month series of getFlowFromProv, getTeamNumFromProv and getWebTicketInfo with their period totals. */
	private JsonObject series(String name, String sid, int days) {
		JsonArray a = new JsonArray(), b = new JsonArray();
		int[] prov = new int[strings(db.get("provinces")).length];
		// the visitor series ends yesterday, the group and ticket series end today
		int end = "getFlowFromProv".equals(name) ? 1 : 0;
		for (int n = end + days - 1; n >= end; n--) {
			String date = LocalDate.now().minusDays(n).format(MD);
			int[] c = "getFlowFromProv".equals(name) ? sumRows(arrivals(sid, n), 0, 24) : split(team(sid, n), ints(flow(sid).get("pw")));
			for (int i = 0; i < prov.length; i++) {
				prov[i] += c[i];
			}
			if ("getFlowFromProv".equals(name)) {
				a.add(o("tj_date", date, "totalpnum", sum(c)));
			} else if ("getTeamNumFromProv".equals(name)) {
				a.add(o("tj_date", date, "teamnum", groups(sum(c)) + ""));
				b.add(o("tj_date", date, "totalpnum", sum(c)));
			} else {
				a.add(o("thisdate", date, "webcount", web(sid, n)));
				b.add(o("thisdate", date, "zzjcount", machine(sid, n)));
			}
		}
		if ("getFlowFromProv".equals(name)) {
			return reply(0, OK, "dayflowlist", a, "provlist", ranked(prov, "prov_name", "total_pnum"));
		} else if ("getTeamNumFromProv".equals(name)) {
			return reply(0, OK, "teamNumlist", a, "tourNumlist", b, "provlist", ranked(prov, "province", "totalpnum"));
		}
		return reply(0, OK, "linelist", a, "autolist", b);
	}

	// ------------------------------------------------ visitor figures

	private JsonObject flow(String sid) {
		return db.getAsJsonObject("flows").getAsJsonObject(sid);
	}

	/** Visitors recorded (or, today, expected) for the whole day n days ago. */
	private int dayTotal(String sid, int n) {
		int[] d = ints(flow(sid).get(n < 365 ? "days" : "ago"));
		int i = n < 365 ? n : n - 365;
		return i >= 0 && i < d.length ? d[i] : 0;
	}

	/** Arrivals n days ago per opening hour (from OPEN) and origin province; today only up to the current hour. */
	private int[][] arrivals(String sid, int n) {
		int[] weights = ints(db.get("hourWeights")), hours = split(dayTotal(sid, n), weights);
		int[][] a = new int[hours.length][];
		for (int h = 0; h < hours.length; h++) {
			a[h] = split(n == 0 && OPEN + h > hourNow() ? 0 : hours[h], ints(flow(sid).get("pw")));
		}
		return a;
	}

	/** People inside the area at hour h of the day n days ago, per province: arrivals of the last play_time. */
	private int[] inside(String sid, int n, int h) {
		int stay = (num(byKey("scenics", "scenicid", sid), "play_time") + 59) / 60;
		return sumRows(arrivals(sid, n), h - stay + 1 - OPEN, h + 1 - OPEN);
	}

	private int count(String sid, int n) {
		return sum(sumRows(arrivals(sid, n), 0, 24));
	}

	private int cityCount(int n) {
		int total = 0;
		for (JsonObject sc : all("scenics")) {
			total += count(s(sc, "scenicid"), n);
		}
		return total;
	}

	/** Visitors that came in incoming tour groups. */
	private int team(String sid, int n) {
		return count(sid, n) * num(flow(sid), "team") / 100;
	}

	private static int groups(int tourists) {
		return (tourists + GROUP_SIZE - 1) / GROUP_SIZE;
	}

	/** Tickets bought online for the day. */
	private int web(String sid, int n) {
		return dayTotal(sid, n) * num(flow(sid), "web") / 100;
	}

	/** Online tickets collected at the self-service machines so far. */
	private int machine(String sid, int n) {
		return count(sid, n) * num(flow(sid), "web") / 100 * num(flow(sid), "zzj") / 100;
	}

	private String comfort(String sid, int inside) {
		double load = (double) inside / num(flow(sid), "capacity");
		return inside == 0 ? "0" : load >= 0.9 ? "1" : load >= 0.7 ? "2" : load >= 0.5 ? "3" : load >= 0.3 ? "4" : "5";
	}

	/** The hour today's figures stand at: system property backend.hour, else the clock kept within the opening hours. */
	private int hourNow() {
		int last = OPEN + ints(db.get("hourWeights")).length - 1;
		return Integer.getInteger("backend.hour", Math.min(Math.max(LocalTime.now().getHour(), OPEN + 1), last));
	}

	// ------------------------------------------------ groups and contracts

	private List<JsonObject> departing(int rel, String bound) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject c : all("contracts")) {
			if (num(c, "start") == rel && (bound.isEmpty() || bound.equals(s(routeOf(c), "bound")))) {
				list.add(c);
			}
		}
		return list;
	}

	private int groupTourists(int rel, String bound, String place) {
		int total = 0;
		for (JsonObject c : departing(rel, bound)) {
			total += place == null || place.equals(s(routeOf(c), "place")) ? c.getAsJsonArray("members").size() : 0;
		}
		return total;
	}

	/** Tourists of the groups departing on the day per route place or city, largest first. */
	private Map<String, Integer> perPlace(int rel, String bound, String key) {
		Map<String, Integer> m = new HashMap<String, Integer>();
		for (JsonObject c : departing(rel, bound)) {
			m.merge(s(routeOf(c), key), c.getAsJsonArray("members").size(), Integer::sum);
		}
		return m.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue())
				.collect(LinkedHashMap::new, (r, e) -> r.put(e.getKey(), e.getValue()), Map::putAll);
	}

	private JsonObject routeOf(JsonObject c) {
		return db.getAsJsonArray("routes").get(num(c, "route")).getAsJsonObject();
	}

	private JsonObject agencyOf(JsonObject c) {
		return db.getAsJsonArray("agencies").get(num(c, "agency")).getAsJsonObject();
	}

	/** A contract with its group, as the lists and pages show it. */
	private JsonObject view(JsonObject c) {
		JsonObject r = routeOf(c), a = agencyOf(c);
		JsonArray members = c.getAsJsonArray("members");
		String[] rep = strings(db.getAsJsonArray("people").get(members.get(0).getAsInt()));
		LocalDate start = day(num(c, "start")), sign = day(num(c, "sign"));
		String id = s(c, "int_id"), type = "1".equals(s(r, "bound")) ? "境内游" : "台湾".equals(s(r, "place")) ? "台湾游" : "境外游";
		String team = s(r, "name") + "-" + start.format(DateTimeFormatter.ofPattern("MMdd")) + "团";
		return o("int_id", id, "contractCode", "HT" + sign.format(DateTimeFormatter.BASIC_ISO_DATE) + id.substring(1),
				"contractName", "境内游".equals(type) ? "团队境内旅游合同" : "台湾游".equals(type) ? "大陆居民赴台湾地区旅游合同" : "团队出境旅游合同",
				"contractType", type, "contractStatus", s(c, "status"), "is_eval", "0".equals(s(c, "star")) ? "0" : "1", "star", s(c, "star"),
				"cjlxs", s(a, "name"), "lxsname", s(a, "name"), "lxs_jc", s(a, "jc"), "teamName", team, "teamname", team,
				"teamNumber", "TD" + start.format(DateTimeFormatter.BASIC_ISO_DATE) + id.substring(2), "startplace", START_PLACE,
				"destname", s(r, "place"), "city", s(r, "city"), "sign_date", sign.format(DAY), "starttime", start.format(DAY),
				"endtime", start.plusDays(r.getAsJsonArray("plan").size() - 1).format(DAY), "pnum", members.size() + "",
				"tourist", rep[0], "mobile", rep[4]);
	}

	/** Role 1 managers see every contract, other accounts those of the agency the account belongs to. */
	private List<JsonObject> visible(JsonObject u) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject c : all("contracts")) {
			if (num(u, "role_id") == 1 || s(agencyOf(c), "account").equals(s(u, "account_int_id"))) {
				list.add(c);
			}
		}
		return list;
	}

	// ------------------------------------------------ /contract-ws/v1

	private JsonObject s3(String name) {
		JsonObject u = byKey("users", "account_int_id", q("account_int_id"));
		if (u == null && name.matches("contract/.*|.*ByPage")) {
			return reply(0, "账号不存在");
		}
		switch (name) {
		case "contract/getMonthContractCount": {
			LocalDate today = LocalDate.now();
			Map<String, Integer> types = new HashMap<String, Integer>();
			int month = 0, year = 0;
			for (JsonObject c : visible(u)) {
				LocalDate sign = day(num(c, "sign"));
				if (sign.getYear() == today.getYear()) {
					year++;
					if (sign.getMonth() == today.getMonth()) {
						month++;
						types.merge(s(view(c), "contractType"), 1, Integer::sum);
					}
				}
			}
			return reply(1, OK, "result", o("all", month, "cjy", types.getOrDefault("境外游", 0), "jny", types.getOrDefault("境内游", 0),
					"twy", types.getOrDefault("台湾游", 0), "year_count", o("all", year)));
		}
		case "contract/getContractListByPage": {
			int min = num(q("star_min"), 0), max = num(q("star_max"), 0);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject c : visible(u)) {
				JsonObject v = view(c);
				int star = num(s(v, "star"), 0);
				if (has(s(v, "destname") + s(v, "city") + s(v, "teamName"), "destname") && has(s(v, "cjlxs"), "cjlxs") && has(s(v, "tourist"), "tourist")
						&& has(s(v, "contractCode"), "contractCode") && has(s(v, "teamNumber"), "teamNumber")
						&& (q("contractType").isEmpty() || q("contractType").equals(s(v, "contractType")))
						&& s(v, "starttime").compareTo(date("startTime", "0")) >= 0 && s(v, "starttime").compareTo(date("endTime", "9")) <= 0
						&& (min == 0 && max == 0 || star > 0 && star >= min && (max == 0 || star <= max))) {
					rows.add(v);
				}
			}
			rows.sort((a, b) -> (s(b, "starttime") + s(b, "int_id")).compareTo(s(a, "starttime") + s(a, "int_id")));
			return page(rows);
		}
		case "urgentHelp/getUrgentHelpListByPage":
		case "urgentHelp/getUrgentHelpDetail": {
			boolean list = name.endsWith("ByPage");
			List<JsonObject> rows = new ArrayList<JsonObject>(), contracts = list ? visible(u) : null;
			for (JsonObject h : all("sos")) {
				JsonObject c = byKey("contracts", "int_id", s(h, "contract"));
				if (list ? contracts.contains(c) : s(h, "int_id").equals(q("int_id"))) {
					JsonObject v = view(c), a = agencyOf(c);
					if (!list) {
						h.addProperty("is_read", "1");
					}
					rows.add(o("int_id", s(h, "int_id"), "deptName", s(a, "name"), "location", s(h, "location"), "remark", s(h, "remark"),
							"create_time", day(num(h, "day")).format(DAY) + " " + s(h, "time"), "cjlxsPeople", s(v, "tourist"),
							"mobile", s(v, "mobile"), "is_read", s(h, "is_read"), "north", s(h, "north"), "east", s(h, "east")));
				}
			}
			if (list) {
				rows.sort((a, b) -> s(b, "create_time").compareTo(s(a, "create_time")));
				return page(rows);
			}
			return rows.isEmpty() ? reply(0, "救助信息不存在") : reply(1, OK, "result", rows.get(0));
		}
		case "guide/getGuideList":
		case "guide/getDetail": {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject g : all("guides")) {
				if (name.endsWith("List") || s(g, "int_id").equals(q("int_id"))) {
					JsonObject v = g.deepCopy();
					v.addProperty("lxs_jc", s(agencyOf(g), "jc"));
					rows.add(v);
				}
			}
			if (name.endsWith("List")) {
				rows.sort((a, b) -> num(a, "int_id") - num(b, "int_id"));
				return page(rows);
			}
			return rows.isEmpty() ? reply(0, "导游不存在") : reply(1, OK, "result", rows.get(0));
		}
		default:
			return null;
		}
	}

	private JsonObject page(List<JsonObject> rows) {
		int index = Math.max(1, num(q("pageIndex"), 1)), size = Math.max(1, num(q("pageSize"), 10));
		List<JsonObject> list = rows.subList(Math.min(rows.size(), (index - 1) * size), Math.min(rows.size(), index * size));
		return reply(1, OK, "result", o("pageIndex", index, "pageSize", size, "total", rows.size(),
				"pages", (rows.size() + size - 1) / size, "list", GSON.toJsonTree(list)));
	}

	// ------------------------------------------------ pages

	private String web(String page) {
		switch (page) {
		case "html/index.html": {
			Map<String, Integer> types = new TreeMap<String, Integer>(), status = new TreeMap<String, Integer>(),
					months = new TreeMap<String, Integer>(Collections.reverseOrder()), agencies = new TreeMap<String, Integer>();
			for (JsonObject c : all("contracts")) {
				JsonObject v = view(c);
				types.merge(s(v, "contractType"), 1, Integer::sum);
				status.merge(STATUS[num(c, "status")], 1, Integer::sum);
				months.merge(s(v, "sign_date").substring(0, 7), 1, Integer::sum);
				agencies.merge(s(v, "cjlxs"), 1, Integer::sum);
			}
			StringBuilder b = new StringBuilder("<h3>合同总数：" + all("contracts").size() + "</h3>");
			String[] titles = {"旅游类型", "合同状态", "签约月份", "组团社"};
			int k = 0;
			for (Map<String, Integer> m : Arrays.asList(types, status, months, agencies)) {
				b.append("<table>").append(tr("th", titles[k++], "合同数"));
				for (Map.Entry<String, Integer> e : m.entrySet()) {
					String key = e.getKey();
					b.append(tr("td", k < 4 ? key : "<a href=\"javascript:ncp.skipContractList('" + key + "')\">" + key + "</a>", e.getValue()));
				}
				b.append("</table>");
			}
			return html("合同分析", b.toString());
		}
		case "contract/contract_detail":
		case "contract/contract_detail_des": {
			for (JsonObject c : all("contracts")) {
				JsonObject v = view(c);
				if (s(v, "int_id").equals(q("contractId")) || s(v, "contractCode").equals(q("contractCode"))) {
					StringBuilder b = new StringBuilder("<table>");
					String[][] rows = {{"合同编号", "contractCode"}, {"合同名称", "contractName"}, {"旅游类型", "contractType"}, {"组团社", "cjlxs"},
							{"团队名称", "teamName"}, {"团号", "teamNumber"}, {"签约日期", "sign_date"}, {"出团日期", "starttime"}, {"返回日期", "endtime"},
							{"目的地", "destname"}, {"人数", "pnum"}};
					for (String[] r : rows) {
						b.append(tr("td", r[0], s(v, r[1])));
					}
					b.append(tr("td", "合同状态", STATUS[num(c, "status")])).append(tr("td", "评价", "1".equals(s(v, "is_eval")) ? s(v, "star") + "分" : "未评价"));
					b.append("</table><table>").append(tr("th", "游客", "性别", "证件号", "电话"));
					for (JsonElement m : c.getAsJsonArray("members")) {
						String[] t = strings(db.getAsJsonArray("people").get(m.getAsInt()));
						b.append(tr("td", t[0], t[2], t[5], t[4]));
					}
					return html("合同详情", b + "</table>" + itinerary(c));
				}
			}
			return html("合同详情", "<p>合同不存在</p>");
		}
		case "hotelData/index.html": {
			List<Object> head = new ArrayList<Object>(Arrays.asList("饭店", "星级")), sums = new ArrayList<Object>(Arrays.asList("合计", ""));
			StringBuilder rows = new StringBuilder();
			int[] total = new int[7];
			for (JsonObject h : all("hotels")) {
				List<Object> row = new ArrayList<Object>(Arrays.asList(s(h, "name"), s(h, "star") + "星"));
				int[] g = ints(h.get("guests"));
				for (int n = 6; n >= 0; n--) {
					row.add(g[n]);
					total[n] += g[n];
				}
				rows.append(tr("td", row.toArray()));
			}
			for (int n = 6; n >= 0; n--) {
				head.add(LocalDate.now().minusDays(n).format(MD));
				sums.add(total[n]);
			}
			return html("星级饭店住宿人数", "<p><a href=\"javascript:ncp.back()\">&lt; 返回</a></p><table>" + tr("th", head.toArray()) + rows
					+ tr("td", sums.toArray()) + "</table>");
		}
		case "yesterdayVisitors/index.html": {
			StringBuilder b = new StringBuilder("<table>").append(tr("th", "景区", "昨日游客", "今日游客"));
			for (JsonObject sc : all("scenics")) {
				b.append(tr("td", s(sc, "title"), count(s(sc, "scenicid"), 1), count(s(sc, "scenicid"), 0)));
			}
			return html("昨日游客", b.append(tr("td", "合计", cityCount(1), cityCount(0))) + "</table>");
		}
		default:
			return null;
		}
	}

	/** The itinerary page of a group (/wxykxxcjfx/client/line?id=). */
	private String line() {
		JsonObject c = byKey("contracts", "int_id", q("id"));
		if (c == null) {
			return html("行程", "<p>团队不存在</p>");
		}
		JsonObject v = view(c), g = db.getAsJsonArray("guides").get(num(c, "guide")).getAsJsonObject();
		return html(s(v, "teamname"), "<table>" + tr("td", "组团社", s(v, "cjlxs")) + tr("td", "导游", s(g, "name") + " " + s(g, "tel"))
				+ tr("td", "行程日期", s(v, "starttime") + " 至 " + s(v, "endtime")) + tr("td", "人数", s(v, "pnum")) + "</table>" + itinerary(c));
	}

	private String itinerary(JsonObject c) {
		StringBuilder b = new StringBuilder("<table>").append(tr("th", "日程", "日期", "行程安排"));
		JsonArray plan = routeOf(c).getAsJsonArray("plan");
		for (int i = 0; i < plan.size(); i++) {
			b.append(tr("td", "第" + (i + 1) + "天", day(num(c, "start") + i).format(DAY), plan.get(i).getAsString()));
		}
		return b + "</table>";
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + title
				+ "</title><style>body{font-family:sans-serif;margin:8px}table{border-collapse:collapse;width:100%;margin:8px 0}"
				+ "td,th{border:1px solid #ccc;padding:4px;font-size:14px}th{background:#eef}</style></head><body>" + body + "</body></html>";
	}

	private static String tr(String tag, Object... cells) {
		StringBuilder b = new StringBuilder("<tr>");
		for (Object cell : cells) {
			b.append('<').append(tag).append('>').append(cell).append("</").append(tag).append('>');
		}
		return b + "</tr>";
	}

	// ------------------------------------------------ weather, pictures

	/** The forecast of the city asked for (citykey), from today on; an unknown city is not found. */
	private JsonObject weather() {
		JsonObject city = db.getAsJsonObject("weather").getAsJsonObject(q("citykey"));
		if (city == null) {
			return null;
		}
		JsonArray forecast = new JsonArray();
		for (JsonElement e : city.getAsJsonArray("days")) {
			JsonObject d = e.getAsJsonObject();
			forecast.add(o("type", s(d, "type"), "high", "高温 " + s(d, "high") + "℃", "low", "低温 " + s(d, "low") + "℃"));
		}
		return o("status", 1000, "desc", "OK", "data", o("city", s(city, "city"), "aqi", s(city, "aqi"), "forecast", forecast));
	}

	/** A plain picture for every path the catalogue and the welcome images name. */
	private byte[] image(String path) throws IOException {
		boolean known = false;
		for (JsonObject sc : all("scenics")) {
			known |= path.equals(s(sc, "thumb")) || Arrays.asList(s(sc, "pic_name").split(",")).contains(path.replace("/pic_name/", ""));
		}
		for (JsonObject w : all("welcome")) {
			known |= path.equals(s(w, "picUrl"));
		}
		if (!known) {
			return null;
		}
		BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
		Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), path.hashCode() & 0x7f7f7f | 0x404040);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ------------------------------------------------ helpers

	private boolean codeOk(String phone, String code) {
		JsonObject c = db.getAsJsonObject("sms").getAsJsonObject(phone);
		return c != null && !code.isEmpty() && s(c, "code").equals(code) && c.get("expires").getAsLong() > System.currentTimeMillis();
	}

	/** Rows of names and counts with their share of the total, largest first. */
	private JsonArray ranked(int[] c, String nameKey, String numKey) {
		String[] names = strings(db.get("provinces"));
		JsonArray list = new JsonArray();
		for (int i : order(c)) {
			list.add(o(nameKey, names[i], numKey, c[i] + "", "rate", String.format(Locale.ROOT, "%.2f%%", 100.0 * c[i] / sum(c))));
		}
		return list;
	}

	/** Indexes of the non-zero counts, largest first. */
	private static List<Integer> order(int[] c) {
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < c.length; i++) {
			if (c[i] > 0) {
				list.add(i);
			}
		}
		list.sort((a, b) -> c[b] - c[a]);
		return list;
	}

	/** Splits a total by weights so that the parts add up to it exactly. */
	private static int[] split(int total, int[] weights) {
		int all = 0, acc = 0, done = 0;
		for (int w : weights) {
			all += w;
		}
		int[] parts = new int[weights.length];
		for (int i = 0; i < weights.length; i++) {
			acc += weights[i];
			int upTo = (int) Math.round((double) total * acc / all);
			parts[i] = upTo - done;
			done = upTo;
		}
		return parts;
	}

	/** Column sums of the rows from (inclusive) to (exclusive), clipped to the rows there are. */
	private static int[] sumRows(int[][] rows, int from, int to) {
		int[] r = new int[rows[0].length];
		for (int h = Math.max(0, from); h < Math.min(rows.length, to); h++) {
			for (int i = 0; i < r.length; i++) {
				r[i] += rows[h][i];
			}
		}
		return r;
	}

	private static int sum(int[] a) {
		int s = 0;
		for (int x : a) {
			s += x;
		}
		return s;
	}

	private static String change(int now, int before) {
		double r = before == 0 ? (now > 0 ? 100 : 0) : 100.0 * (now - before) / before;
		return (r >= 0 ? "+" : "") + String.format(Locale.ROOT, "%.2f%%", r);
	}

	private static int compareVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = num(i < x.length ? x[i] : "0", 0) - num(i < y.length ? y[i] : "0", 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static LocalDate day(int rel) {
		return LocalDate.now().plusDays(rel);
	}

	private static long millis(LocalDate d) {
		return d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/** Days before today of a date parameter; today when it is absent or unreadable. */
	private int agoParam(String key) {
		String d = date(key, "");
		return d.isEmpty() ? 0 : (int) ChronoUnit.DAYS.between(LocalDate.parse(d), LocalDate.now());
	}

	/** A date parameter (yyyy-M-d) as yyyy-MM-dd, or the fallback. */
	private String date(String key, String fallback) {
		try {
			return LocalDate.parse(q(key), DateTimeFormatter.ofPattern("yyyy-M-d")).format(DAY);
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	/** Whether the text contains the parameter (an absent parameter matches everything). */
	private boolean has(String text, String key) {
		return text.contains(q(key));
	}

	private String q(String key) {
		String v = p.get(key);
		return v == null || "null".equals(v) ? "" : v.trim();
	}

	private void form(String text) throws UnsupportedEncodingException {
		for (String pair : text == null ? new String[0] : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private List<JsonObject> all(String key) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : db.getAsJsonArray(key)) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	private JsonObject byKey(String list, String key, String value) {
		for (JsonObject o : all(list)) {
			if (s(o, key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	private static String s(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static int num(JsonObject o, String key) {
		return num(s(o, key), 0);
	}

	private static int num(String v, int fallback) {
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static int[] ints(JsonElement a) {
		return GSON.fromJson(a, int[].class);
	}

	private static String[] strings(JsonElement a) {
		return GSON.fromJson(a, String[].class);
	}

	/** A JSON object from key/value pairs. */
	private static JsonObject o(Object... kv) {
		JsonObject j = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			j.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v + ""));
		}
		return j;
	}

	/** The envelope: returnCode, the message under both spellings the client reads, and the fields. */
	private static JsonObject reply(int code, String msg, Object... kv) {
		JsonObject j = o("returnCode", code, "description", msg, "descrpition", msg);
		for (Map.Entry<String, JsonElement> e : o(kv).entrySet()) {
			j.add(e.getKey(), e.getValue());
		}
		return j;
	}
}
